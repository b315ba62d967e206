package com.lanrivia.common.ui.action;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.ui.image.CommonImages;
import com.lanrivia.common.ui.support.ISupport;
import com.lanrivia.eclipse.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Builds a mailto URL whose body carries product info and, when a status exists, its message and
 * stack traces.
 */
public class MailToTechSupport extends OpenBrowserAction {

	/**
	 * Each stack trace is cut to this many characters before " ... " is appended. Line separators
	 * are inserted afterwards, so the result can be longer.
	 */
	private static final int STACK_TRACE_MAX_LEN = 512;
	
	private ISupport support;
	
	public MailToTechSupport(ISupport support) {
		super(support.getProduct(), "&Technical Support",  //$NON-NLS-1$
				CommonImages.getImageDescriptor(1),
				"mailto:" + support.getProduct().getSupportEmailAddress()); //$NON-NLS-1$
		this.support = support;
		throw new UnsupportedOperationException("E-mail support has been removed from the product"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanrivia.common.ui.action.OpenBrowserAction#run()
	 */
	public void run() {
		// On carbon no mail client is launched. The user is only told where to send the files.
		if ( SWT.getPlatform().equals("carbon") ) { //$NON-NLS-1$
			// On carbon only tell the user where to send the test case and log file.
			MessageDialog.openInformation(
				null, "Contact Support", //$NON-NLS-1$
				"Please send a test case and your <workspace>/.metadata/.log file to " //$NON-NLS-1$
				+ getProduct().getSupportEmailAddress());
			return;
		}
		setURL(mailtoString());
		super.run();
	}

	public String mailtoString() {
		IProduct product = getProduct();
		IStatus status = null;
		if ( support != null ) {
			status = support.getLastStatus();
		}
		StringWriter stringWriter = new StringWriter();
		// The writer emits URL-encoded text directly. println writes "%0A" instead of the platform
		// line separator. A string with a leading tab has that tab replaced by four "%20". No
		// other characters are encoded.
		PrintWriter writer = new PrintWriter(stringWriter) {
			/*
			 * (non-Javadoc)
			 * @see java.io.PrintWriter#print(java.lang.String)
			 */
			public void print(String s) {
				if ( s.startsWith("\t") ) { //$NON-NLS-1$
					// a leading tab is written as encoded spaces
					super.print("%20%20%20%20"); //$NON-NLS-1$
					super.print(s.substring(1));
				} else {
					super.print(s);
				}
			}
			/*
			 * (non-Javadoc)
			 * @see java.io.PrintWriter#println()
			 */
			
			public void println() {
				write("%0A");		 //$NON-NLS-1$
			}
		};
		// Subject must come before "&Body=", because everything after "Body=" becomes the mail
		// body.
		writer.print("mailto:" + product.getSupportEmailAddress()); //$NON-NLS-1$
		writer.print("?Subject="); //$NON-NLS-1$
		writer.print(product.getName());
		writer.print(" "); //$NON-NLS-1$
		writer.print(product.getVersion());
		writer.print(" Support Request"); //$NON-NLS-1$
		writer.print("&Body="); //$NON-NLS-1$
		try {
			if ( status != null ) {
				writer.println("Please describe what you were doing when the exception occurred."); //$NON-NLS-1$
				writer.println("Include a test case and/or screen shots as appropriate."); //$NON-NLS-1$
				writer.println("Also attach your complete <workspace>/.metadata/.log file."); //   //$NON-NLS-1$ 
				writer.println();
			}
			support.printInfo(writer);
			writer.println("Priority: Standard"); //$NON-NLS-1$
			if ( status == null ) {
				writer.println("Log Included: No"); //$NON-NLS-1$
			} else {
				writer.println("Log Included: Yes"); //$NON-NLS-1$
				writer.println();
				writer.print(status.getMessage());
				Throwable ex = status.getException();
				writer.println();
				writer.println();
				writer.print(getExceptionString(ex, "%0A")); //$NON-NLS-1$
				/*
				 * Print the cause too so that we'll see the full story.
				 */
				try {
					// Only one level of cause is printed. Failures here are swallowed so that the
					// text built so far is still returned.
					if ( ex != null ) {
						ex = ex.getCause();
						if ( ex != null ) {
							writer.println();
							writer.println();
							writer.print(getExceptionString(ex, "%0A"));  //$NON-NLS-1$
						}
					}
				} catch (Throwable thr) {
				}
			}
		} catch (Throwable ex) {
			// On any failure the error is logged and the partly built string is returned.
			Logger.log(ex);
		}		
		return stringWriter.toString();
	}

	/**
	 * Returns "" for a null exception or on any failure. For example, a 700-character trace
	 * becomes its first 512 characters plus " ... ".
	 */
	private static String getExceptionString(Throwable ex, String lineSeparator) {
		String exceptionString = ""; //$NON-NLS-1$
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			if ( ex != null ) {
				ex.printStackTrace(ps);
			}
			ps.flush();
			baos.flush();
			exceptionString = baos.toString();
			if ( exceptionString.length() > STACK_TRACE_MAX_LEN ) {
				exceptionString = exceptionString.substring(0, STACK_TRACE_MAX_LEN) + " ... "; //$NON-NLS-1$
			}
			// Only a frame's line break and tab before "at " are replaced.
			exceptionString = replaceAll(exceptionString, "\\R\\tat ", lineSeparator + "%20%20%20%20at "); //$NON-NLS-1$
		} catch (Throwable thr) {
		}
		return exceptionString;
	}

	/**
	 * Replaces every match of <code>regex</code> in <code>input</code>;
	 * returns <code>input</code> unchanged if that fails.
	 */
	public static String replaceAll(String input, String regex, String replacement) {
		// Any failure, such as an invalid pattern or a "$" reference in the replacement that has
		// no matching group, returns the input unchanged.
		try {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(input);
			return matcher.replaceAll(replacement);
		} catch (Throwable e) {
		}
		return input;
	}

}

/*
 * A JFace action that opens a stored URL in an external program when run. The constructors replace
 * a null product with Products.SHARED and parse href through setURL. run passes the URL's external
 * form to browse, which chooses a route by SWT platform: Program.launch on win32, Program.launch
 * with an "open " prefix on cocoa, nothing on carbon, and a background thread running netscape or
 * firefox commands everywhere else. Static flags shared by all instances track whether a browser
 * is open and whether netscape is still tried.
 */
package com.lanrivia.common.ui.action;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.image.CommonImages;
import com.lanrivia.eclipse.debug.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class OpenBrowserAction extends Action {

	private IProduct product;
	private URL url;
	
	/**
	 * True only while the launcher thread waits on a browser process it started; while true, later
	 * URLs go to that browser through a remote command instead of a new process.
	 */
	static boolean _webBrowserOpened = false;
	/**
	 * Starts true and is set false when a netscape launch or any launcher step throws, after which
	 * launches use firefox.
	 */
	static boolean _useNetscape = true;
	
	/**
	 * Keeps the mailto failure in setURL to a single log entry across all instances.
	 */
	static boolean _mailtoExceptionLogged = false;

	public OpenBrowserAction(String text, String href) {
		this(null, text, href);
	}

	public OpenBrowserAction(IProduct product, String text, String href) {
		this(product, text, CommonImages.getImageDescriptor(0), href);
	}

	public OpenBrowserAction(String text, ImageDescriptor image, String href) {
		this(null, text, image, href);
	}

	public OpenBrowserAction(IProduct product, String text, ImageDescriptor image, String href) {
		super(text, image);
		this.product = product != null ? product : Products.SHARED;
		setURL(href);
	}

	public IProduct getProduct() {
		return product;
	}

	public URL getURL() {
		return url;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	/**
	 * A null href clears the URL; a malformed href is logged and leaves the previous URL in place.
	 */
	public void setURL(String href) {
		if ( href == null ) {
			this.url = null;
			return;
		}
		try {
			this.url = new URL(href);
		} catch (MalformedURLException e) {
			if ( href.startsWith("mailto:") ) { //$NON-NLS-1$
				// the mailto failure is logged only once
				if ( !_mailtoExceptionLogged ) {
					_mailtoExceptionLogged = true;
				    Logger.log("mailto protocol is unsupported: " + e.getMessage());  //$NON-NLS-1$
				}
				return;
			}
			Logger.log("Invalid URL spec: " + href, e); //$NON-NLS-1$
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		browse(getURL());
	}

	private void browse(URL url) {
		if ( url != null ) {
			browse(url.toExternalForm());
		}
	}

	private void browse(final String href) {
		if ( href == null ) {
			return;	// do nothing
		}
		
		// On win32, a false return or an exception is reported through asyncShowError, and the
		// method returns so no other route runs.
		if ( SWT.getPlatform().equals("win32") ) { //$NON-NLS-1$
			try {
				boolean result = Program.launch(href);
				if ( result == false ) {
					asyncShowError("Unable to open browser", null); //$NON-NLS-1$
				}
			} catch (Exception e) {
				asyncShowError("Unable to open browser:"+ e.getMessage(), e);  //$NON-NLS-1$
			}
			return;
		}		
		
		if ( SWT.getPlatform().equals("carbon") ) { //$NON-NLS-1$
			return;
		}
			
		if ( SWT.getPlatform().equals("cocoa") ) { //$NON-NLS-1$
            try {
                final boolean result = Program.launch("open " + href); //$NON-NLS-1$
                if (result == false) {
                    asyncShowError("Unable to open browser", null); //$NON-NLS-1$
                }
            } catch (final Exception e) {
                asyncShowError("Unable to open browser:" + e.getMessage(), e); //$NON-NLS-1$
            }
            return;
		}

		// On other platforms the work runs off the calling thread because waitFor below blocks
		// until the browser exits.
		Thread launcher = new Thread("Browser Launcher") { //$NON-NLS-1$
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Thread#run()
			 */
			public void run() {
				try {
					if ( _webBrowserOpened ) {
						if ( _useNetscape ) {
							Runtime.getRuntime().exec("netscape -remote openURL(" + href + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							Runtime.getRuntime().exec("mozilla-xremote-client -a firefox openURL(" + href + ", new-window)"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					} else {
						Process p;
						if ( _useNetscape ) {
							// If starting netscape throws, firefox is started instead and netscape
							// is dropped for later calls.
							try {
								p = Runtime.getRuntime().exec("netscape " + href); //$NON-NLS-1$
							} catch (Exception e) {
								// Netscape failed; use Firefox from now on
								_useNetscape = false;
								p = Runtime.getRuntime().exec("firefox " + href); //$NON-NLS-1$
							}
						} else {
							p = Runtime.getRuntime().exec("firefox " + href); //$NON-NLS-1$
						}
						_webBrowserOpened = true;
						// If waiting throws, firefox is started as a fallback and waited on in
						// turn.
						try {
							if ( p != null ) {
								p.waitFor();
							}
						} catch (Exception e) {
							// fall back to Firefox
							p = Runtime.getRuntime().exec("firefox " + href); //$NON-NLS-1$
							_webBrowserOpened = true;
							_useNetscape = false;
							try {
								if ( p != null ) {
									p.waitFor();
								}
							} catch (Exception e2) { 
								asyncShowError("Failed to open browser: " + e2.getMessage(), e2); //$NON-NLS-1$
							}
						} finally {
							// Runs however waiting ends, so the next call starts a new process
							// rather than sending a remote command.
							_webBrowserOpened = false;
						}
					}
				} catch (Exception ex) {
					_useNetscape = false;
					asyncShowError("Unable to open browser:" + ex.getMessage(), ex);  //$NON-NLS-1$
				}
			}
		};
		launcher.start();
	}

	/**
	 * Logs on the calling thread, then queues the dialog on the display thread with asyncExec, so
	 * the launcher thread can call it; the dialog shows fixed text, not msg.
	 */
	final void asyncShowError(String msg, Throwable ex) {
		Logger.log(msg, ex);
		Display.getDefault().asyncExec( new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				MessageDialog.openError(
						null, "Contact Support", "Please review your <workspace>/.metadata/.log file and post relevant portions on the appropriate support forum."); //$NON-NLS-1$	
			}
		});
	}
}

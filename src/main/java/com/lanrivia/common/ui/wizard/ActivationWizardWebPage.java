/*
 * Shows the outcome of a product registration and activation request made over the web.
 * createControl must run first: it builds the status labels and the response text box that the
 * other methods rewrite. startWebTransaction picks the product, creates the transaction, shows a
 * "contacting server" state, returns the transaction and queues processWebTransaction on the UI
 * thread. That method runs the transaction in a forked, cancelable wizard operation and then posts
 * setTransactionCompleted back to the UI thread. setTransactionCompleted fills in the final text
 * and schedules a refresh of the wizard buttons.
 */
package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.ISerialNumber;
import com.lanrivia.common.core.IWebProgressMonitor;
import com.lanrivia.common.core.IWebTransaction;
import com.lanrivia.common.core.License;
import com.lanrivia.eclipse.debug.Logger;
import com.swtdesigner.SWTResourceManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ActivationWizardWebPage extends WizardPage
{
	/**
	 * These widgets are created in createControl and later rewritten by startWebTransaction and
	 * setTransactionCompleted, so calling either of those before the control exists would fail on
	 * a null field.
	 */
	private Label       activationStateLabel;
	private Label       activationNotesLabel;
	private Label       serverResponseLabel;
	private Text        serverResponseField;

	//==========================================================
	// Constructors
	//==========================================================

	public ActivationWizardWebPage()
	{
		// The title and description set here show only until startWebTransaction replaces them.
		super("wizardPage");
		setTitle        ("result title");
		setDescription  ("result description");
	}


	//==========================================================
	// Overriden Methods
	//==========================================================

	public void createControl(Composite parent)
	{
		Composite container;

		container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout());
		setControl(container);

		activationStateLabel = new Label(container, SWT.NONE);
			activationStateLabel .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			activationStateLabel .setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
			activationStateLabel .setText("activation state");

		activationNotesLabel = new Label(container, SWT.NONE);
			activationNotesLabel .setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
			GridData activationNotesData = new GridData(GridData.FILL_HORIZONTAL);
			activationNotesData .horizontalIndent = 15;
			activationNotesLabel .setLayoutData(activationNotesData);
			activationNotesLabel .setText("activation notes\n2\n3\n4\n5\n6");

		serverResponseLabel = new Label(container, SWT.NONE);
			GridData serverResponseLabelData = new GridData(GridData.FILL_HORIZONTAL);
			serverResponseLabel .setLayoutData(serverResponseLabelData);
			serverResponseLabel .setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
			serverResponseLabel .setText("Response from the server:");

		// Read-only, wrapping, scrollable text that takes all remaining space;
		// setTransactionCompleted fills it with either the server message or the error message.
		serverResponseField = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			GridData serverResponseFieldData = new GridData(GridData.FILL_BOTH);
			serverResponseField.setLayoutData(serverResponseFieldData);
	}


	//==========================================================
	// Query Support
	//==========================================================

	public IWebTransaction startWebTransaction(ISerialNumber serialNumber, IProduct evalProduct, IProduct freeProduct) 
	{
		IProduct         product = null;
		boolean          free    = false;
		
		// The serial number's product wins, then the evaluation product, and only when both are
		// null is the free product used with free set to true. For example, with a null serial and
		// a non-null evalProduct, the transaction is built for evalProduct with free false.
		if      (serialNumber != null)
			product = serialNumber.getProduct();	
		else if (evalProduct  != null)
			product = evalProduct;
		else
		{
			product = freeProduct;
			free    = true;
		}

		final IWebTransaction transaction = License.newWebTransaction(product, serialNumber, free, null);
		
		setTitle      ("Activation In Progress");
		setDescription("The registration and activation process is in progress...");

		activationStateLabel.setText("Contacting web server");

		activationNotesLabel.setText(
			new StringBuffer("This product is contacting our web server (")
			.append(transaction.getWebServerAddress())
			.append(")\nto submit registration information and retrieve an activation key")
			.toString());

		// The response widgets stay hidden while the request runs; setTransactionCompleted shows
		// them again when it gets a non-null transaction.
		serverResponseLabel .setVisible(false);
		serverResponseField .setVisible(false);

		// Queuing this on the display lets this method return the transaction and the new labels
		// paint before the long operation starts.
		getShell().getDisplay().asyncExec(new Runnable() { public void run () { processWebTransaction(transaction);} });
		
		return transaction;
	}

	private void processWebTransaction(final IWebTransaction transaction)
	{
		try
		{
   			// Because fork is true, the runnable runs off the UI thread, and because cancelable is
   			// true, the monitor's cancel state reaches the transaction through the adapter below.
   			getContainer().run(true, true, new IRunnableWithProgress()
			{
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					// Wraps the JFace monitor in the product's own progress interface by
					// forwarding each of the four calls unchanged.
					transaction.process
					(
						new IWebProgressMonitor()
						{
							public void beginTask(String name, int totalWork) {monitor.beginTask(name, totalWork);}
							public void worked   (int work)                   {monitor.worked   (work);}
							public boolean isCanceled()                       {return monitor.isCanceled();}
							public void done()                                {monitor.done();}
						}
					);
  					
  					// Widgets can only be touched on the UI thread, so the completion update is
  					// posted there. It is reached only if process returns normally.
  					getShell().getDisplay().asyncExec(new Runnable() { public void run() {setTransactionCompleted(transaction); }});
				}
			});
		}
		catch (InvocationTargetException ite)
		{
			// A failure inside the operation arrives wrapped here; it is only logged, and the page
			// keeps its "contacting web server" text.
			Logger.log(ite);
		}
		catch (InterruptedException ie)
		{
			//a cancel is OK.
		}
	}

	/**
	 * Chooses one of four result displays: null transaction, error message, instant activation, or
	 * pending email activation. The button refresh is deferred through a short-lived thread either
	 * way.
	 */
	public void setTransactionCompleted(IWebTransaction transaction)
	{
		//Update the wizard buttons shortly afterwards from a low priority
		//background thread.
		
		Thread thread = new Thread("Update Buttons")
	    {
	        public void run()
	        {
	            // An interrupt only shortens the wait; the button update is still posted.
	            try {Thread.sleep(100);} catch (InterruptedException e) {}
	            getShell().getDisplay().asyncExec(new Runnable () { public void run () {getContainer().updateButtons();} });
	        }
	    };
	    thread.setPriority(Thread.MIN_PRIORITY);
	    thread.start();
	    
	    //Update the status of the dialog (regardless of whether we use the wait
	    //thread).
	    
		if (transaction == null)
		{
			// A null transaction is shown as a finished activation with the response area hidden.
			setTitle      ("Activation Complete");
			setDescription("The registration and activation process is complete...");
			
			activationStateLabel.setText("Activation complete");
				
			activationNotesLabel.setText("Click Finish to close this wizard");
			
			serverResponseLabel .setVisible(false);
			serverResponseField .setVisible(false);
		}
		else
		{
			serverResponseLabel .setVisible(true);
			serverResponseField .setVisible(true);
			
			// The error is checked first, so a transaction with an error message is reported as
			// incomplete even if it also claims instant activation.
			if (transaction.getErrorMessage() != null)
			{
				setTitle      ("Activation Incomplete");
				setDescription("Information concerning the registration and activation process...");
				
				activationStateLabel.setText("Web transaction error!");
				
				activationNotesLabel.setText(
					"There was an error attempting to interact with our server.\n" + 
					"* check your web connection using a web browser\n" + 
					"* click the Back button to try again\n" + 
					"* click the Next button to send email");
				
				serverResponseLabel .setText("Error message:");
				serverResponseField .setText(transaction.getErrorMessage());
			}
			else if (transaction.isInstantActivation())
			{
				setTitle      ("Activation Complete");
				setDescription("The registration and activation process is complete...");
				
				activationStateLabel.setText("Activation complete");
					
				activationNotesLabel.setText("\n" + "\n" + "Click Finish to close this wizard");
				
				serverResponseLabel .setText("Response from the server:");
				serverResponseField .setText(transaction.getMessage());
			}
			else
			{
				// No error and no instant activation means the key must come by email, so the
				// notes explain how to paste it in later.
				setTitle      ("Activation Incomplete");
				setDescription("Information concerning the registration and activation process...");
				
				activationStateLabel.setText("Activation process is not yet complete !");
				
				activationNotesLabel.setText(
					"Once you receive the email from our server,\n" + 
					"1) re-open this wizard,\n" + 
					"2) copy the activation key out of the email, and\n" + 
					"3) paste it into the activation key field on the first page of this wizard:");
				
				serverResponseLabel .setText("Response from the server:");
				serverResponseField .setText(transaction.getMessage());
			}
		}
	}
}

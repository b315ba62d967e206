/*
 * A wizard page shown in place of an operation the product cannot run in its current licensing
 * state. The constructors store the product, the operation name and an optional support object,
 * and build the description text. createControl lays out an explanatory body plus two buttons, and
 * both buttons close the wizard asynchronously before acting. The first button opens the
 * activation dialog and the second opens the product's purchase page in a browser. The page never
 * reports itself complete.
 */
package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.ui.action.OpenBrowserAction;
import com.lanrivia.common.ui.support.ISupport;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class UnsupportedPage extends WizardPage
{
	private final IProduct product;
	/**
	 * Stays null unless the three-argument constructor is used; it is handed to the activation
	 * dialog when the activate button is pressed.
	 */
	private ISupport support = null;
	
	private final String wizardOperation;
	
	//==========================================================
	// Constructors
	//==========================================================

	public UnsupportedPage(IProduct product, String wizardOperation)
	{
		super("wizardPage");
		this.product = product;
		this.wizardOperation = wizardOperation;
		
		setTitle        ("Unsupported Wizard");
		// The description is built from the same product state as the body text, so both read
		// "free version" or "until activated" together.
		setDescription  (getDescription(product, wizardOperation));
	}
	
	public UnsupportedPage(IProduct product, String wizardOperation, ISupport support)
	{
		this(product, wizardOperation);
		this.support = support;
	}


	//==========================================================
	// Overriden Methods
	//==========================================================

	public void createControl(Composite parent)
	{
		Composite  container = new Composite(parent, SWT.NULL);
		{
			container.setLayout(new GridLayout());
			setControl (container);
		}

		// This empty label and padding2 act only as vertical spacers around the body text.
		Label      padding1 = new Label(container, SWT.NONE);
		{
			GridData paddingData1 = new GridData(GridData.FILL_HORIZONTAL);
			padding1.setLayoutData(paddingData1);
		}

		Label      label       = new Label(container, SWT.NONE);
		{
			GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			label.setLayoutData(layoutData);
			label.setText(getBodyText(product, wizardOperation));
		}

		Label      padding2 = new Label(container, SWT.NONE);
		{
			GridData padding2Data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			padding2.setLayoutData(padding2Data);
		}

		
		// Holds the two buttons in two equal-width columns with no margins, aligned to the right
		// end of the page.
		Composite  buttons = new Composite(container, SWT.NONE);
		{
			GridData buttonsData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			buttons.setLayoutData(buttonsData);
			GridLayout buttonsLayout = new GridLayout();
			{
				buttonsLayout.makeColumnsEqualWidth   = true;
				buttonsLayout.marginWidth             = 0;
				buttonsLayout.marginHeight            = 0;
				buttonsLayout.numColumns              = 2;
			}
			buttons.setLayout(buttonsLayout);
		}

		Button activateButton = new Button(buttons, SWT.PUSH);
		{
			activateButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			activateButton.setText("   Activate Product...");
			activateButton.setAlignment(SWT.LEFT);
			activateButton.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected         (SelectionEvent e)
				{
					// The close is only queued, so the dialog call below runs first and the wizard
					// shell closes afterwards.
					closeWizardAsync();
					try
                    {
                        ActivationWizardDialog.openOneAsync(null, support);
                    }
                    catch (Throwable e2)
                    {
        				// Any throwable from the support-based call drops back to the overload
        				// that takes no support object.
        				ActivationWizardDialog.openOneAsync(null); //use the base licensing dialog
                    }
				}
				public void widgetDefaultSelected  (SelectionEvent e) {widgetSelected(e);}
			});
		}

		Button barnAndNoble = new Button(buttons, SWT.NONE);
		{
			barnAndNoble.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			barnAndNoble.setText("Buy It Now!");
			barnAndNoble.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected         (SelectionEvent e)
				{
					closeWizardAsync();

					Display.getDefault().asyncExec
					(
						new Runnable()
						{
							public void run()
							{
								// This runs from the queue after the shell close queued just
								// before it.
								new OpenBrowserAction("BuyItNow", product.getBuyItNowURL()).run();
							}
						}
					);
				}
				public void widgetDefaultSelected  (SelectionEvent e) {widgetSelected(e);}
			});
		}
	}


	//==========================================================
	// Wizard Support
	//==========================================================

	public boolean isPageComplete()
	{
		// Always false, so this page never counts as complete and cannot be the basis for
		// finishing the wizard.
		return false;
    }
	
	private void closeWizardAsync()
	{
		// Closing is deferred through the display queue rather than done inside the listener that
		// is still handling the button event.
		Display.getDefault().asyncExec
		(
			new Runnable()
			{
				public void run()
				{
					getContainer().getShell().close();
				}
			}
		);
	}
	

	//==========================================================
	// Presentation Support
	//==========================================================

	private static String getDescription(final IProduct product, String wizardOperation)
	{
		// For an operation "Export" on an enabled product named Foo this gives "Export is not
		// supported", a line break, then "   in the free version of Foo". For a product that is
		// not enabled, the second part is "   until Foo is properly activated."
		StringWriter  stringWriter = new StringWriter();
		PrintWriter   writer       = new PrintWriter(stringWriter);
		
		writer.print   (wizardOperation);
		writer.println (" is not supported");
		if (product.isAtLeastPartiallyEnabled())
		{
			writer.print("   in the free version of ");
			writer.print (product.getName());
		}
		else
		{
			writer.print("   until ");
			writer.print(product.getName());
			writer.print(" is properly activated.");
		}

		return stringWriter.toString();
	}
	
	/**
	 * With the same inputs, an enabled product gives "This wizard is not supported in the free
	 * version of Foo.", a newline, then "Export is only available in the professional edition.";
	 * otherwise the operation name is left out and the text ends "until Foo is properly
	 * activated."
	 */
	private static String getBodyText(final IProduct product, String wizardOperation)
	{
		StringWriter  stringWriter = new StringWriter();
		PrintWriter   writer       = new PrintWriter(stringWriter);
		
		
		writer.print("This wizard is not supported");
		if (product.isAtLeastPartiallyEnabled())
		{
		    writer.print   (" in the free version of ");
		    writer.print   (product.getName());
		    writer.print   (".\n");
		    writer.print   (wizardOperation);
		    writer.print   (" is only available in the professional edition.");
		}
		else
		{
			writer.print   (" until ");
			writer.print   (product.getName());
			writer.print   (" is properly activated.");
		}

		return stringWriter.toString();
	}
}

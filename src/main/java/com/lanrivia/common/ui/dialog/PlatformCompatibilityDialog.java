/*
 * Warns the user, through an AbstractDetailsDialog, when PlatformInfo reports a non-empty IDE
 * compatibility message. warnUserIfNecessary returns early if the message is empty or the suppress
 * preference in CommonUIPlugin is set. Otherwise it opens the dialog on the UI thread, either
 * directly or through asyncExec. The button bar gains a checkbox that writes that preference as
 * soon as it is toggled. The details area shows a provider line above a read-only text holding the
 * same message.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.PlatformInfo;
import com.lanrivia.common.ui.CommonUIPlugin;
import com.lanrivia.common.ui.image.DialogImage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PlatformCompatibilityDialog extends AbstractDetailsDialog {
	
	

	public PlatformCompatibilityDialog(Shell parentShell) {
		super(parentShell, "Incorrect version of product", DialogImage.WARNING, "At least one Acme product installed into this version of Eclipse was compiled and built for a different version of Eclipse.");
	}
	
	/**
	 * The checkbox is created before super adds the buttons, so it takes the leftmost cell.
	 * JFace's createButton increments numColumns for each button, so the increment here covers
	 * only the checkbox.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// increment the number of columns in the button bar
		GridLayout parentLayout = (GridLayout) parent.getLayout();
		parentLayout.numColumns++;
		parentLayout.makeColumnsEqualWidth = false;
		
		// Assumes the button bar carries GridData; making it fill and grab lets the bar span the
		// dialog width so the checkbox can stretch beside the buttons.
		GridData parentGridData = (GridData)parent.getLayoutData();
		parentGridData.horizontalAlignment = SWT.FILL;
		parentGridData.grabExcessHorizontalSpace = true;
		
		final Button checkbox = new Button(parent, SWT.CHECK);
		checkbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		checkbox.setText("Suppress &version warnings");
		checkbox.setSelection(CommonUIPlugin.getSuppressCompatibilityWarnings());
		checkbox.addSelectionListener(
			new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// The preference is written on each toggle, not on OK, so it takes effect even
					// if the dialog is dismissed another way.
					CommonUIPlugin.setSuppressCompatibilityWarnings(checkbox.getSelection());
				}
	
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection (for example the keyboard) is routed to the same handler.
					widgetSelected(e); 
				}
			}
		);
		
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected Control createDetailsArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridData panelGridData = new GridData(GridData.FILL_BOTH);
		panel.setLayoutData(panelGridData);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		

		// Order of creation sets the layout order: provider line above the message text.
		createProductInfoArea(panel);
		createDetailsViewer(panel);

		return panel;
	}
	
	protected Composite createProductInfoArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayoutData(new GridData());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		composite.setLayout(layout);

		Label providerLabel = new Label(composite, SWT.NONE);
		providerLabel.setText("Provider:");
		
		Label providerValue = new Label(composite, SWT.NONE);
		providerValue.setText("Acme Software");

		return composite;
	}
	
	@Override
	protected Control createDetailsViewer(Composite parent) {
		Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		text.setLayoutData(gd);

		// The same message that warnUserIfNecessary tests, so the text is never empty when shown
		// from there.
		text.setText(PlatformInfo.getIDECompatibilityWarningMessage());

		return text;
	}



	public static void warnUserIfNecessary() {
		// An empty message means the versions match and no dialog is needed.
		if(PlatformInfo.getIDECompatibilityWarningMessage().length() == 0) {
			// The IDE versions are compatible
			return;
		}
		if(CommonUIPlugin.getSuppressCompatibilityWarnings()) {
			return;
		}
		// Display.getCurrent is non-null only on the UI thread; other callers post the dialog to
		// the default display and return before it opens.
		if(Display.getCurrent() != null) {
			warnUser();
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					warnUser();
				}
			});
		}
	}
	
	private static void warnUser() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active workbench window the dialog opens with a null parent shell.
		Shell shell = (window != null) ? window.getShell() : null; 
		new PlatformCompatibilityDialog(shell).open();
	}
}

/*
 * A message dialog with an OK button and a Details toggle. The first press builds the subclass's
 * details area below the message, the next press disposes it, and every press resizes the shell to
 * fit. The shell is resizable, its title comes from the constructor, and its icon is the system
 * image of the given DialogImage. The area a subclass returns must carry GridData layout data,
 * because the toggle sets its horizontal span.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.ui.image.DialogImage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows an image and a message with OK and a Details button that shows and hides the area made by
 * createDetailsArea.
 */
public abstract class AbstractDetailsDialog extends IconAndMessageDialog {

	private final String title;
	private final DialogImage image;
	private Button detailsButton;
	private Control detailsArea;

	public AbstractDetailsDialog(Shell parentShell, String title, DialogImage image, String message) {
		super(parentShell);
		this.title = title;
		this.image = image;
		// message is the inherited field that IconAndMessageDialog reads in createMessageArea.
		this.message = message;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Image getImage() {
		return image.getImage(getShell().getDisplay());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Only the icon and message are built here; the details area is added on demand.
		return createMessageArea(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Kept so that buttonPressed can switch its label between show and hide.
		detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId != IDialogConstants.DETAILS_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		// The size is taken before the change so the shell never gets narrower when the details
		// are hidden.
		Point oldSize = getShell().getSize();
		if (detailsArea == null) {
			// getContents is the dialog's top composite; the new area is added to it and spans two
			// columns, so it sits below both the icon and the message.
			detailsArea = createDetailsArea((Composite) getContents());
			((GridData) detailsArea.getLayoutData()).horizontalSpan = 2;
			detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
		} else {
			detailsArea.dispose();
			detailsArea = null;
			detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The height follows the new content, while the width is the larger of the old and new
		// widths; for example, old 400 and new 350 keeps 400.
		getShell().setSize(new Point(Math.max(oldSize.x, newSize.x), newSize.y));
	}

	protected abstract Control createDetailsArea(Composite parent);

	protected abstract Control createDetailsViewer(Composite parent);
}

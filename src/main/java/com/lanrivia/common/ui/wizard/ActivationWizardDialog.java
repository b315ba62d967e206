package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.core.IActivationKey;
import com.lanrivia.common.ui.support.ISupport;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the product activation wizard, one at a time. Leaving the first page (or the personal
 * information page) for the web page starts a new web transaction.
 */
public class ActivationWizardDialog extends WizardDialog {

	private static ActivationWizardDialog openDialog;

	ActivationWizardDialog(Shell parentShell, ActivationWizard wizard) {
		super(parentShell, wizard);
	}

	public static void openOneAsync(Shell shell) {
		openOneAsync(shell, null);
	}

	/**
	 * Returns at once. When the wizard has closed, a support that is an IActivationWizardListener
	 * is told to update its activation state.
	 */
	public static void openOneAsync(final Shell shell, final ISupport support) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (openDialog != null) {
					openDialog.getShell().forceActive();
					return;
				}
				openDialog = new ActivationWizardDialog(shell, new ActivationWizard(support));
				try {
					openDialog.open();
				} finally {
					openDialog = null;
				}
				if (support instanceof IActivationWizardListener) {
					((IActivationWizardListener) support).updateActivationState();
				}
			}
		});
	}

	@Override
	protected void nextPressed() {
		ActivationWizard wizard = (ActivationWizard) getWizard();
		IWizardPage page = getCurrentPage();
		if (page == wizard.userInfoPage) {
			wizard.userInfoPage.saveContent();
		}
		if (page == wizard.firstPage || page == wizard.userInfoPage) {
			IWizardPage next = wizard.getNextPage(page);
			if (next == wizard.webPage || next == wizard.emailPage) {
				wizard.firstPage.saveContent();
			}
			if (next == wizard.webPage) {
				IActivationKey activationKey = wizard.firstPage.getActivationKey();
				if (activationKey != null && activationKey.isValid()) {
					wizard.webPage.setTransactionCompleted(null);
				} else {
					wizard.webPage.startWebTransaction(wizard.firstPage.getSerialNumber(), wizard.firstPage.getSelectedEvalProduct(), wizard.firstPage.getSelectedFreeProduct());
				}
			}
		}
		super.nextPressed();
	}
}

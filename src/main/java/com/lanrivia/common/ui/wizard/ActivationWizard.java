/*
 * Holds the four activation pages and picks the path through them from the first page's answers.
 * The path is the first page, then the user info page when the first page asks for it, then the
 * web page or the e-mail page. Finish is allowed only on those last two pages, and it saves the
 * first page's content.
 */
package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.ui.support.ISupport;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * The product activation wizard: the first page, the personal information page when it is asked
 * for, then the web page or the e-mail page.
 */
public class ActivationWizard extends Wizard {

	final ActivationWizardFirstPage firstPage;
	final ActivationWizardUserInfoPage userInfoPage = new ActivationWizardUserInfoPage();
	final ActivationWizardWebPage webPage = new ActivationWizardWebPage();
	/**
	 * Built in the constructor after firstPage, because it reads the first page's selections.
	 */
	final ActivationWizardEmailPage emailPage;

	public ActivationWizard(ISupport support) {
		firstPage = new ActivationWizardFirstPage(support);
		emailPage = new ActivationWizardEmailPage(firstPage);
		setWindowTitle("Product Activation");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		addPage(firstPage);
		addPage(userInfoPage);
		addPage(webPage);
		addPage(emailPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == firstPage && firstPage.showUserInfoPage()) {
			return userInfoPage;
		}
		if (page == firstPage || page == userInfoPage) {
			return firstPage.isEmailRegistration() ? emailPage : webPage;
		}
		// From the web page, Next leads to e-mail registration; the e-mail page has no next page.
		return page == webPage ? emailPage : null;
	}

	@Override
	public boolean canFinish() {
		IWizardPage page = getContainer().getCurrentPage();
		return page == webPage || page == emailPage;
	}

	@Override
	public boolean performFinish() {
		firstPage.saveContent();
		return true;
	}
}

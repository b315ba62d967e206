/*
 * Starts an Eclipse workbench with an empty window and one menu whose items open the plug-in's
 * activation wizard, license dialogs, unsupported-feature wizard, browser action and mail actions,
 * calling them as a product plug-in would. start creates the display and runs the workbench
 * through a chain of advisors: the workbench advisor makes a window advisor, which makes
 * ExampleActionBarAdvisor, which fills the menu. The display is disposed when the workbench
 * returns. Every menu item uses the static PRODUCT and SUPPORT, so each feature sees the same
 * product and the same support object.
 */
package com.lanrivia.example;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.action.MailToInfo;
import com.lanrivia.common.ui.action.MailToSales;
import com.lanrivia.common.ui.action.MailToTechSupport;
import com.lanrivia.common.ui.action.OpenBrowserAction;
import com.lanrivia.common.ui.dialog.ManageLicenseDialog;
import com.lanrivia.common.ui.support.ISupport;
import com.lanrivia.common.ui.wizard.ActivationWizardDialog;
import com.lanrivia.common.ui.wizard.UnsupportedPage;

import java.io.PrintWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The host's part: an empty workbench window whose Acme menu calls the plug-in's features as a product
 * plug-in would.
 */
public class ExampleApplication implements IApplication {

	/**
	 * Product passed to every menu item, either directly or through SUPPORT.
	 */
	static final IProduct PRODUCT = Products.DESIGNER_WBPRO;

	/**
	 * Minimal support object: it reports no last status, prints only the product's name and
	 * version, and offers whatever Products.getAllProducts returns for activation.
	 */
	static final ISupport SUPPORT = new ISupport() {
		public IProduct getProduct() { return PRODUCT; }
		public IStatus getLastStatus() { return null; }
		public void printInfo(PrintWriter writer) { writer.println(PRODUCT.getName() + " " + PRODUCT.getVersion()); }
		public IProduct[] getProductsToActivate() { return Products.getAllProducts(); }
	};

	/**
	 * Blocks until the workbench closes; a restart request from the workbench maps to
	 * EXIT_RESTART, and any other result maps to EXIT_OK.
	 */
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				// A null perspective id leaves the window with no initial perspective, so it opens
				// empty.
				public String getInitialWindowPerspectiveId() {
					return null;
				}

				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
							return new ExampleActionBarAdvisor(actionBars);
						}
					};
				}
			}) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			// Runs in finally, so the display is disposed even if the workbench throws.
			display.dispose();
		}
	}

	public void stop() {
	}

	static class ExampleActionBarAdvisor extends ActionBarAdvisor {
		ExampleActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		/**
		 * Looked up each time an item runs, so every dialog is parented to this window's current
		 * shell.
		 */
		private Shell shell() {
			return getActionBarConfigurer().getWindowConfigurer().getWindow().getShell();
		}

		/**
		 * Wraps a Runnable in a JFace Action with the given label, so each menu entry below takes
		 * one line.
		 */
		private static void add(IMenuManager menu, String text, Runnable job) {
			menu.add(new Action(text) {
				public void run() {
					job.run();
				}
			});
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			// The ampersand sets the menu's mnemonic letter; the second argument is the menu's id.
			MenuManager menu = new MenuManager("&Acme", "acme");
			menuBar.add(menu);
			// Returns at once: the wizard opens later on the UI thread, and choosing the item
			// again while a wizard is open only brings that wizard to the front.
			add(menu, "Activate Product...", () -> ActivationWizardDialog.openOneAsync(shell(), SUPPORT));
			add(menu, "Manage Licenses...", () -> ManageLicenseDialog.promptStore(shell()));
			add(menu, "Remove Licenses...", () -> ManageLicenseDialog.promptRemove(shell()));
			add(menu, "Unsupported Wizard...", () -> {
				// A throwaway wizard whose only page is UnsupportedPage; Finish simply closes it.
				Wizard wizard = new Wizard() {
					public boolean performFinish() {
						return true;
					}
				};
				wizard.setWindowTitle("Export");
				wizard.addPage(new UnsupportedPage(PRODUCT, "Export", SUPPORT));
				new WizardDialog(shell(), wizard).open();
			});
			add(menu, "Open Web Page", () -> new OpenBrowserAction(PRODUCT, "Buy It Now", PRODUCT.getBuyItNowURL()).run());
			add(menu, "Mail to Info", () -> new MailToInfo(PRODUCT).run());
			add(menu, "Mail to Sales", () -> new MailToSales(PRODUCT).run());
			add(menu, "Mail to Technical Support", () -> new MailToTechSupport(SUPPORT).run());
			add(menu, "Exit", () -> PlatformUI.getWorkbench().close());
		}
	}
}

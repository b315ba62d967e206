/*
 * Exercises the activation wizard and the unsupported-feature page in a live SWT display, against
 * the stub licence server started on a free loopback port for each test. Setup points the licence
 * directory at a temporary folder and the licence server property at that server. Each test opens
 * the wizard without blocking, fills widgets found by type and index, and advances with
 * nextPressed. It then checks the current page, error messages and what lands in the licence file.
 * Teardown closes the dialog, stops the server and clears the proxy system properties so none
 * reaches the next test.
 */
package com.lanrivia.common.ui.wizard;

import static com.lanrivia.common.ui.UiTestSupport.all;
import static com.lanrivia.common.ui.UiTestSupport.button;
import static com.lanrivia.common.ui.UiTestSupport.click;
import static com.lanrivia.common.ui.UiTestSupport.pumpUntil;
import static com.lanrivia.common.ui.UiTestSupport.whenOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.common.core.License;
import com.lanrivia.common.core.LicenseServer;
import com.lanrivia.common.core.Products;
import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActivationWizardTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private ActivationWizardDialog dialog;
	private ActivationWizard wizard;

	@Before
	public void startLicenceServer() throws Exception {
		// Creates the default Display on the test thread before any shell is built, making this
		// thread the SWT UI thread.
		Display.getDefault();
		System.setProperty("lanrivia.license.dir", folder.getRoot().getPath());
		// Port 0 lets the system pick a free port. The next line reads it back to build the URL
		// that WebTransaction reads from the property on each call.
		server = LicenseServer.start(0);
		System.setProperty("lanrivia.license.server", "http://localhost:" + server.getAddress().getPort() + "/activate");
	}

	@After
	public void stop() {
		// dialog stays null in tests that never call open, such as the unsupported-page test.
		if (dialog != null) dialog.close();
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.proxySet");
	}

	/**
	 * With blocking off, open returns at once, so the test can drive the widgets on its own
	 * thread.
	 */
	private void open() {
		wizard = new ActivationWizard(null);
		dialog = new ActivationWizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	/**
	 * Takes the index-th control of the type on the page. A control that is neither a Label nor a
	 * Text throws ClassCastException.
	 */
	private static String text(Control page, Class<? extends Control> type, int index) {
		Control control = all(page, type).get(index);
		return control instanceof Label ? ((Label) control).getText() : ((Text) control).getText();
	}

	/**
	 * BASIC_ISO_DATE gives the yyyyMMdd form that newProductKey parses from an activation key's
	 * third part.
	 */
	private static String daysFromNow(int days) {
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	@Test
	public void firstPageValidatesKeysAndChoosesProducts() {
		open();
		ActivationWizardFirstPage page = wizard.firstPage;
		Combo serialNumber = all(page.getControl(), Combo.class).get(0);
		Text activationKey = all(page.getControl(), Text.class).get(0);
		// The stub parses this text as a serial number even in lower case, but its isValid is
		// always false, and the page is expected to report a bad serial number.
		serialNumber.setText("rcpd-s-1234");
		assertEquals("Invalid serial number", page.getErrorMessage());
		assertFalse(page.isPageComplete());
		serialNumber.setText("");
		activationKey.setText("WBPRO-A-" + daysFromNow(-30) + "-X");
		assertEquals("Activation key has expired or is for an earlier version of Acme Designer WBPro", page.getErrorMessage());
		// A key expired 900 days ago expects the generic message rather than the expiry message
		// given at 30 days.
		activationKey.setText("WBPRO-A-" + daysFromNow(-900) + "-X");
		assertEquals("Invalid serial number or activation key", page.getErrorMessage());
		// With both fields empty there is no error, yet the page stays incomplete until a product
		// choice is clicked.
		activationKey.setText("");
		assertNull(page.getErrorMessage());
		assertFalse(page.isPageComplete());

		click(button(page.getControl(), "Acme Designer WBPro (limited functionality)"));
		assertTrue(page.isPageComplete());
		assertSame(Products.DESIGNER_WBPRO, page.getSelectedFreeProduct());
		// Choosing the evaluation product clears the free one, so the two choices exclude each
		// other.
		click(button(page.getControl(), "Acme RCP Developer"));
		assertSame(Products.RCP_DEVELOPER, page.getSelectedEvalProduct());
		assertNull(page.getSelectedFreeProduct());
	}

	@Test
	public void webRegistrationAsksForPersonalInformationThenShowsTheRefusalThenLeadsToEmail() {
		open();
		click(button(wizard.firstPage.getControl(), "Acme RCP Developer"));
		dialog.nextPressed();
		assertSame(wizard.userInfoPage, dialog.getCurrentPage());
		assertFalse(wizard.userInfoPage.isPageComplete());
		all(wizard.userInfoPage.getControl(), Text.class).get(0).setText("Ada Lovelace");
		// Once a name is entered, Next moves to the web page, which posts to the stub server.
		// pumpUntil processes events until the label shows the failure.
		dialog.nextPressed();
		assertSame(wizard.webPage, dialog.getCurrentPage());
		pumpUntil(() -> text(wizard.webPage.getControl(), Label.class, 0).equals("Web transaction error!"));
		String refusal = text(wizard.webPage.getControl(), Text.class, 0);
		// With no serial number, WebTransaction sends the product's eval id RCPD_EVAL and an empty
		// serial. The server answers 403 and echoes both, and that body becomes the error text.
		assertTrue(refusal, refusal.startsWith("Activation refused for product RCPD_EVAL, serial number ''"));
		// The typed name is expected in the active licence file, which is where UserInfo reads
		// user.name from.
		assertEquals("Ada Lovelace", License.getUserInfo().getName());

		dialog.nextPressed();
		assertSame(wizard.emailPage, dialog.getCurrentPage());
		String request = text(wizard.emailPage.getControl(), Text.class, 0);
		// The machine code depends on the host, so only the text around it is checked. The email
		// is empty because none was entered.
		assertTrue(request, request.startsWith("Product: Acme RCP Developer 7.2 (evaluation)\nSerial Number: \nMachine Code: "));
		assertTrue(request, request.endsWith("\nName: Ada Lovelace\nEmail: "));
	}

	@Test
	public void emailRegistrationDisablesTheProxyAndKeepsItsSettings() {
		// The name is stored before the wizard opens, and a single Next from the first page is
		// then expected to reach the email page.
		License.getUserInfo().setName("Ada Lovelace");
		open();
		Control page = wizard.firstPage.getControl();
		// By this test's use, Text index 1 is the proxy host and index 2 the proxy port; index 0
		// is the activation key.
		Text proxyHost = all(page, Text.class).get(1);
		proxyHost.setText("proxy.example");
		all(page, Text.class).get(2).setText("3128");
		click(button(page, "By email (may take up to 24 hours)"));
		assertFalse(proxyHost.isEnabled());
		click(button(page, "Acme Designer WBPro (limited functionality)"));
		dialog.nextPressed();
		assertSame(wizard.emailPage, dialog.getCurrentPage());
		assertEquals("Please send this request to sales@acme.example:", text(wizard.emailPage.getControl(), Label.class, 0));
		// getValue returns "" for a missing entry, so these checks fail unless the proxy settings
		// were written to the licence file despite the email choice.
		assertEquals("proxy.example", License.getLicenseFile().getValue("http.proxyHost"));
		assertEquals("3128", License.getLicenseFile().getValue("http.proxyPort"));
	}

	@Test
	public void unsupportedPageExplainsAndOpensTheActivationWizard() {
		Wizard unsupported = new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
		UnsupportedPage page = new UnsupportedPage(Products.RCP_DEVELOPER, "Export");
		unsupported.addPage(page);
		WizardDialog unsupportedDialog = new WizardDialog(null, unsupported);
		unsupportedDialog.setBlockOnOpen(false);
		unsupportedDialog.open();
		// System.lineSeparator keeps the expected description correct on every platform.
		assertEquals("Export is not supported" + System.lineSeparator() + "   until Acme RCP Developer is properly activated.", page.getDescription());
		assertEquals("This wizard is not supported until Acme RCP Developer is properly activated.", text(page.getControl(), Label.class, 1));

		// A one-element array lets the callback set a flag, since a lambda can only capture
		// effectively final locals.
		boolean[] opened = new boolean[1];
		whenOpen(ActivationWizardDialog.class, activation -> {
			opened[0] = true;
			activation.close();
		});
		click(button(page.getControl(), "   Activate Product..."));
		// Waits until the activation dialog has opened and been closed by the callback, and the
		// unsupported dialog's shell is gone. This shows that the button also closes the wizard it
		// sits in.
		pumpUntil(() -> opened[0] && unsupportedDialog.getShell() == null);
	}
}

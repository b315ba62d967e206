/*
 * Checks that the three mail actions refuse construction with UnsupportedOperationException. It
 * also checks that OpenBrowserAction shows a message dialog when no browser can be found, and
 * otherwise passes the URL to the browser. The browser case puts a shell script named firefox in
 * target/test-bin and reads back the argument the script recorded.
 */
package com.lanrivia.common.ui.action;

import static com.lanrivia.common.ui.UiTestSupport.pumpUntil;
import static com.lanrivia.common.ui.UiTestSupport.whenOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.support.ISupport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.MessageDialog;
import org.junit.Test;

public class ActionsTest {

	@Test
	public void mailActionsAreRemoved() {
		// A proxy that returns Products.SHARED from any method, so getProduct yields a product.
		ISupport support = (ISupport) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ISupport.class }, (proxy, method, args) -> Products.SHARED);
		Runnable[] constructors = { () -> new MailToInfo(Products.SHARED), () -> new MailToSales(Products.SHARED), () -> new MailToTechSupport(support) };
		for (Runnable constructor : constructors) {
			try {
				constructor.run();
				fail();
			} catch (UnsupportedOperationException e) {
				assertEquals("E-mail support has been removed from the product", e.getMessage());
			}
		}
	}

	/** Surefire puts target/test-bin first on the PATH; a firefox script there records its argument. */
	@Test
	public void openBrowserShowsAnErrorWithoutBrowserAndElseHandsTheUrlToFirefox() throws Exception {
		File bin = new File("target/test-bin");
		File firefox = new File(bin, "firefox");
		File url = new File(bin, "url");
		// Both files are deleted first, so the first run finds no browser and the recorded URL
		// comes only from the second run.
		firefox.delete();
		url.delete();
		String[] title = new String[1];
		whenOpen(MessageDialog.class, dialog -> {
			title[0] = dialog.getShell().getText();
			dialog.close();
		});
		// The dialog is closed from a timer by whenOpen, so this run finishes even if it blocks on
		// the dialog.
		new OpenBrowserAction("Buy", "https://acme.example/buy").run();
		pumpUntil(() -> title[0] != null);
		assertEquals("Contact Support", title[0]);

		bin.mkdirs();
		Files.writeString(firefox.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/url\"\n");
		firefox.setExecutable(true);
		new OpenBrowserAction(Products.RCP_DEVELOPER, "Buy", "https://acme.example/buy").run();
		// The script runs in its own process, so the test waits until its output file has content.
		pumpUntil(() -> url.length() > 0);
		assertEquals("https://acme.example/buy\n", Files.readString(url.toPath()));
	}
}

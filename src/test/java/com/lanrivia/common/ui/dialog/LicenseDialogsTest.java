/*
 * Drives the licence-management dialogs and the key sorters against two properties files in a
 * temporary folder. Setup writes the active and stored files and points lanrivia.license.dir at
 * that folder, so License resolves both files there. Each dialog test hands whenOpen the steps to
 * take on the dialog, then calls the static prompt method and compares file contents with comment
 * lines stripped. Every change is tried first with Cancel, which must leave both files as written,
 * and then with OK.
 */
package com.lanrivia.common.ui.dialog;

import static com.lanrivia.common.ui.UiTestSupport.button;
import static com.lanrivia.common.ui.UiTestSupport.click;
import static com.lanrivia.common.ui.UiTestSupport.whenOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanrivia.common.core.IProductKey;
import com.lanrivia.common.core.Products;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseDialogsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File active, stored;

	@Before
	public void writeLicenseFiles() throws Exception {
		// Must be set before any License call. License caches one LicenseFile per path and loads
		// the file only when that object is created, and a fresh folder per test gives new paths,
		// so keys never carry over between tests.
		System.setProperty("lanrivia.license.dir", folder.getRoot().getPath());
		active = folder.newFile("license.properties");
		stored = folder.newFile("license-store.properties");
		// Entries take the "key.<text>=" form that LicenseFile.add writes. RCPD-S-1234 parses as a
		// serial number and the WBPRO text as an activation key.
		Files.writeString(active.toPath(), "key.RCPD-S-1234=\nkey.WBPRO-A-20300101-X=\n");
		Files.writeString(stored.toPath(), "key.SHARED-S-77=\n");
	}

	/**
	 * Selecting a freshly parsed key in a viewer relies on ProductKey.equals, which compares key
	 * text only.
	 */
	private static IProductKey key(String text) {
		return Products.newProductKey(text);
	}

	private String read(File file) throws Exception {
		// Properties.store writes a comment line and a timestamp line, so they are removed before
		// comparing.
		return Files.readString(file.toPath()).replaceAll("#.*\n", "");
	}

	@Test
	public void promptStoreMovesAndDeletesKeysAndWritesBothFilesOnlyOnOk() throws Exception {
		whenOpen(ManageLicenseDialog.class, dialog -> {
			dialog.activeLicenseTableViewer.setSelection(new StructuredSelection(key("RCPD-S-1234")));
			click(button(dialog.getShell(), ">> Remove >>"));
			click(button(dialog.getShell(), "Cancel"));
		});
		ManageLicenseDialog.promptStore(null);
		assertEquals("key.RCPD-S-1234=\nkey.WBPRO-A-20300101-X=\n", read(active));
		assertEquals("key.SHARED-S-77=\n", read(stored));

		// Moves RCPD to the store, brings SHARED back and deletes WBPRO. The deleted key is
		// expected in neither file.
		whenOpen(ManageLicenseDialog.class, dialog -> {
			dialog.activeLicenseTableViewer.setSelection(new StructuredSelection(key("RCPD-S-1234")));
			click(button(dialog.getShell(), ">> Remove >>"));
			dialog.storedLicenseTableViewer.setSelection(new StructuredSelection(key("SHARED-S-77")));
			click(button(dialog.getShell(), "<<   Add   <<"));
			dialog.activeLicenseTableViewer.setSelection(new StructuredSelection(key("WBPRO-A-20300101-X")));
			click(button(dialog.getShell(), "Delete"));
			click(button(dialog.getShell(), "OK"));
		});
		ManageLicenseDialog.promptStore(null);
		assertEquals("key.SHARED-S-77=\n", read(active));
		assertEquals("key.RCPD-S-1234=\n", read(stored));
	}

	@Test
	public void promptRemoveWritesTheRestOnlyOnOk() throws Exception {
		// promptRemove opens DeleteLicenseDialog, which is why the callback is keyed on that
		// class.
		whenOpen(DeleteLicenseDialog.class, dialog -> {
			dialog.activeLicenseTableViewer.setSelection(new StructuredSelection(key("WBPRO-A-20300101-X")));
			click(button(dialog.getShell(), "Delete"));
			click(button(dialog.getShell(), "Cancel"));
		});
		ManageLicenseDialog.promptRemove(null);
		assertEquals("key.RCPD-S-1234=\nkey.WBPRO-A-20300101-X=\n", read(active));

		whenOpen(DeleteLicenseDialog.class, dialog -> {
			dialog.activeLicenseTableViewer.setSelection(new StructuredSelection(key("WBPRO-A-20300101-X")));
			click(button(dialog.getShell(), "Delete"));
			click(button(dialog.getShell(), "OK"));
		});
		ManageLicenseDialog.promptRemove(null);
		assertEquals("key.RCPD-S-1234=\n", read(active));
	}

	@Test
	public void sortersOrderByTextVersionAndDaysLeft() {
		DateTimeFormatter format = DateTimeFormatter.BASIC_ISO_DATE;
		IProductKey soon = key("WBPRO-A-" + LocalDate.now().plusDays(5).format(format) + "-X");
		// newProductKey matches the product id ignoring case, so "rcpd" still names RCP Developer
		// while its text stays lower case.
		IProductKey later = key("rcpd-A-" + LocalDate.now().plusDays(100).format(format) + "-Y");
		IProductKey never = key("SHARED-S-1");
		Object[] keys = { soon, never, later };
		new ProductKeyTextSorter().sort(null, keys);
		// later comes first although "r" sorts after "S" and "W" by plain char value, so the text
		// sorter is expected to ignore case.
		assertArrayEquals(new Object[] { later, never, soon }, keys);
		new ProductKeyVersionSorter().sort(null, keys);
		// Expects the SHARED key, whose product version is 1.0, ahead of the two 7.2 keys.
		assertArrayEquals(new Object[] { never, later, soon }, keys);
		new ProductKeyDaysLeftSorter().sort(null, keys);
		assertArrayEquals(new Object[] { soon, later, never }, keys);
	}
}

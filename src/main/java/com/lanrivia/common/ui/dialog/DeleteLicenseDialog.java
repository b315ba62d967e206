/*
 * A dialog that lists product keys in a sortable table allowing multiple selection; pressing
 * Delete removes the selected keys from the held array and refreshes the table. The constructor's
 * array is not changed: each removal builds a new array through
 * ProductKeyContentProvider.removeKey, and the caller reads the result from getActiveProductKeys.
 * Sorting starts by text and switches when a column header is clicked. OK and Cancel only close
 * the dialog, so the caller decides from the return code whether to use the remaining keys.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.IProductKey;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Lets the user delete keys from the active license file. The array is replaced by each Delete, so
 * after the dialog closes getActiveProductKeys returns what is left.
 */
public class DeleteLicenseDialog extends Dialog {

	/**
	 * Titles and widths are paired by index with the sorters built in createDialogArea, so all
	 * three arrays must keep the same length and order.
	 */
	private static final String[] COLUMN_TITLES = { "Text", "Version", "Days Left" };
	private static final int[] COLUMN_WIDTHS = { 265, 65, 65 };

	TableViewer activeLicenseTableViewer;
	private Button deleteButton;
	/**
	 * This array is replaced on each Delete, never modified in place.
	 */
	IProductKey[] activeProductKeys;

	public DeleteLicenseDialog(Shell parentShell, IProductKey[] activeProductKeys) {
		super(parentShell);
		this.activeProductKeys = activeProductKeys;
	}

	public IProductKey[] getActiveProductKeys() {
		return activeProductKeys;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		Label activeLicenseFileLabel = new Label(container, SWT.NONE);
		activeLicenseFileLabel.setText("Select the keys to delete from the Active License File:");

		activeLicenseTableViewer = new TableViewer(container, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		activeLicenseTableViewer.setSorter(new ProductKeyTextSorter());
		activeLicenseTableViewer.setLabelProvider(new ProductKeyTableLabelProvider());
		activeLicenseTableViewer.setContentProvider(new ProductKeyContentProvider());
		Table activeLicenseTable = activeLicenseTableViewer.getTable();
		activeLicenseTable.setHeaderVisible(true);
		activeLicenseTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// There is one sorter per column, in COLUMN_TITLES order; for example, clicking Version
		// sorts by version and then by text.
		final ViewerSorter[] sorters = { new ProductKeyTextSorter(), new ProductKeyVersionSorter(), new ProductKeyDaysLeftSorter() };
		for (int i = 0; i < COLUMN_TITLES.length; i++) {
			// Copied into a final local so that each column's listener captures its own sorter.
			final ViewerSorter sorter = sorters[i];
			TableColumn column = new TableColumn(activeLicenseTable, SWT.NONE);
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					activeLicenseTableViewer.setSorter(sorter);
				}
			});
			column.setWidth(COLUMN_WIDTHS[i]);
			column.setText(COLUMN_TITLES[i]);
		}
		// Delete is enabled only while at least one row is selected.
		activeLicenseTableViewer.addSelectionChangedListener(event -> deleteButton.setEnabled(!event.getSelection().isEmpty()));
		// The input is the key array itself; ProductKeyContentProvider returns it unchanged as the
		// table's elements.
		activeLicenseTableViewer.setInput(activeProductKeys);

		deleteButton = new Button(container, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) activeLicenseTableViewer.getSelection();
				// Each pass removes one entry equal to the selected key from a fresh copy, so
				// selecting two rows that hold equal keys removes two entries.
				for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
					activeProductKeys = ProductKeyContentProvider.removeKey((IProductKey) iter.next(), activeProductKeys);
				}
				// Resetting the input redraws the table from the new, shorter array.
				activeLicenseTableViewer.setInput(activeProductKeys);
			}
		});
		// The button starts disabled until the selection listener sees a selection.
		deleteButton.setEnabled(false);
		deleteButton.setText("Delete");
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 500 by 450 pixels, wide enough for the three columns (265 + 65 +
		// 65 = 395) plus margins.
		return new Point(500, 450);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Remove License Information");
	}
}

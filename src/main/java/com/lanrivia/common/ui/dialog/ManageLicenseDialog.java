/*
 * Lets the user move product keys between the active license file (from License.getLicenseFile)
 * and a second file from License.getTestLicenseFile, or delete them, working on in-memory arrays
 * until the dialog closes. promptStore reads both files through
 * ProductKeyContentProvider.readProductKeys and passes the arrays to the constructor. The Add,
 * Remove and Delete handlers replace the activeProductKeys and storedProductKeys fields, then
 * reset each viewer's input so the tables show the new arrays. On OK, promptStore reads those
 * fields back and writes each array to its file. promptRemove does the same round trip for the
 * active file alone, using DeleteLicenseDialog.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.ILicenseFile;
import com.lanrivia.common.core.IProductKey;
import com.lanrivia.common.core.License;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ManageLicenseDialog extends Dialog {
	
	/**
	 * Edits the active file's keys in a DeleteLicenseDialog and writes them back only when open
	 * returns Window.OK; Cancel or closing the window leaves the file as it was.
	 */
	public static void promptRemove(Shell shell) {
		ILicenseFile activeLicenseFile = License.getLicenseFile();
		
		DeleteLicenseDialog deleteLicenseDialog = new DeleteLicenseDialog(shell, ProductKeyContentProvider.readProductKeys(activeLicenseFile));
		
		if(deleteLicenseDialog.open() != Window.OK) {
			return;
		}
		IProductKey[] activeProductKeys = deleteLicenseDialog.getActiveProductKeys();
		
		ProductKeyContentProvider.writeProductKeys(activeLicenseFile, activeProductKeys);
	}
	
	
	/**
	 * Both files are read before the dialog opens, and after OK both are rewritten, active file
	 * first, even when no key was moved.
	 */
	public static void promptStore(Shell shell) {
		ILicenseFile activeLicenseFile = License.getLicenseFile();
		ILicenseFile testLicenseFile = License.getTestLicenseFile();
		
		ManageLicenseDialog manageLicenseDialog = new ManageLicenseDialog(shell, 
				ProductKeyContentProvider.readProductKeys(activeLicenseFile), 
				ProductKeyContentProvider.readProductKeys(testLicenseFile)
				);
		
		if(manageLicenseDialog.open() != Window.OK) {
			return;
		}
		
		// These reads happen after open has returned, so they see whatever arrays the button
		// handlers last assigned to the fields.
		IProductKey[] activeProductKeys = manageLicenseDialog.getActiveProductKeys();
		IProductKey[] storedProductKeys = manageLicenseDialog.getStoredProductKeys();
		
		ProductKeyContentProvider.writeProductKeys(activeLicenseFile, activeProductKeys);
		ProductKeyContentProvider.writeProductKeys(testLicenseFile, storedProductKeys);
	}

	/**
	 * Package-visible because the anonymous listeners of the other table and of the buttons read
	 * it.
	 */
	TableViewer storedLicenseTableViewer;
	private Button deleteButton;
	private Button removeButton;
	private Button addButton;
	private Table storedLicenseTable;
	TableViewer activeLicenseTableViewer;
	private Table activeLicenseTable;
	
	/**
	 * Working copies of the two key lists; each selected key handled by Add, Remove or Delete
	 * replaces these references with the arrays returned by ProductKeyContentProvider.
	 */
	IProductKey[] activeProductKeys;
	IProductKey[] storedProductKeys;

	/**
	 * Create the dialog
	 * @param parentShell
	 */
	ManageLicenseDialog(Shell parentShell, IProductKey[] activeProductKeys, IProductKey[] storedProductKeys) {
		super(parentShell);
		// Stored as passed; createDialogArea hands them to the viewers, so they must be set before
		// open builds the contents.
		this.activeProductKeys = activeProductKeys;
		this.storedProductKeys = storedProductKeys;
	}
	
	private IProductKey[] getActiveProductKeys() {
		return activeProductKeys;
	}
	
	private IProductKey[] getStoredProductKeys() {
		return storedProductKeys;
	}

	/**
	 * Create contents of the dialog
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Three-column grid: active table on the left, button panel in the middle, stored table on
		// the right, with heading rows laid out above them.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		
		{
			Label moveSerialNumbersLabel = new Label(container, SWT.NONE);
			GridData gd_moveSerialNumbersLabel = new GridData();
			// Spanning all three columns keeps the explanation on its own row instead of pushing
			// the headings into the wrong cells.
			gd_moveSerialNumbersLabel.horizontalSpan = 3;
			moveSerialNumbersLabel.setLayoutData(gd_moveSerialNumbersLabel);
			moveSerialNumbersLabel.setText("Move serial numbers and activation keys back and forth between the Active License File and an alternate storage location\nthat is not used by the system to determine whether a Acme product is licensed");
		}

		{
			// Empty spanning label used only as vertical spacing.
			Label blankLineLabel = new Label(container, SWT.NONE);
			GridData gd_blankLineLabel = new GridData();
			gd_blankLineLabel.horizontalSpan = 3;
			blankLineLabel.setLayoutData(gd_blankLineLabel);
		}
		
		{
			Label activeLicenseFileLabel = new Label(container, SWT.NONE);
			GridData gd_activeLicenseFileLabel = new GridData();
			activeLicenseFileLabel.setLayoutData(gd_activeLicenseFileLabel);
			activeLicenseFileLabel.setText("Active License File:");
		}
		
		{
			// Blank cell for the middle column, so the next heading lands in the third column
			// above the stored table.
			new Label(container, SWT.NONE);
		}

		{
			Label storedLicenseFileLabel = new Label(container, SWT.NONE);
			GridData gd_storedLicenseFileLabel = new GridData();
			storedLicenseFileLabel.setLayoutData(gd_storedLicenseFileLabel);
			storedLicenseFileLabel.setText("Alternate Storage Location (not used for licensing):");
		}

		{
			// The listener uses removeButton, deleteButton and storedLicenseTableViewer, which are
			// assigned further down this method, so it relies on selection events arriving only
			// after createDialogArea has finished.
			activeLicenseTableViewer = new TableViewer(container, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
			activeLicenseTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(final SelectionChangedEvent event) {
					// Selecting here clears any selection in the stored table; JFace's
					// setSelection fires that table's listener, which then disables Add. Only one
					// side ever has a selection after a user click.
					if(!event.getSelection().isEmpty() && !storedLicenseTableViewer.getSelection().isEmpty()) {
						storedLicenseTableViewer.setSelection(StructuredSelection.EMPTY);
					}
					// Remove depends only on this table, while Delete stays enabled when either
					// table has a selection.
					removeButton.setEnabled(!event.getSelection().isEmpty());
					deleteButton.setEnabled(!event.getSelection().isEmpty() || !storedLicenseTableViewer.getSelection().isEmpty());
				}
			});
			// Default order is by text; each header click installs a new sorter of that column's
			// kind, so clicking the same header twice gives no direction toggle.
			activeLicenseTableViewer.setSorter(new ProductKeyTextSorter());
			activeLicenseTableViewer.setLabelProvider(new ProductKeyTableLabelProvider());
			activeLicenseTableViewer.setContentProvider(new ProductKeyContentProvider());
			activeLicenseTable = activeLicenseTableViewer.getTable();
			activeLicenseTable.setHeaderVisible(true);
			final GridData gd_activeLicenseTable = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
			// Both tables grab excess space, so extra width and height are shared between them
			// while the middle panel keeps its natural size.
			gd_activeLicenseTable.grabExcessHorizontalSpace = true;gd_activeLicenseTable.grabExcessVerticalSpace = true;
			activeLicenseTable.setLayoutData(gd_activeLicenseTable);
			
			{
				TableColumn activeLicenseTextColumn = new TableColumn(activeLicenseTable, SWT.NONE);
				activeLicenseTextColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						activeLicenseTableViewer.setSorter(new ProductKeyTextSorter());
					}
				});
				activeLicenseTextColumn.setWidth(265);
				activeLicenseTextColumn.setText("Text");
			}
			
			{
				TableColumn activeLicenseVersionColumn = new TableColumn(activeLicenseTable, SWT.NONE);
				activeLicenseVersionColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						activeLicenseTableViewer.setSorter(new ProductKeyVersionSorter());
					}
				});
				activeLicenseVersionColumn.setWidth(65);
				activeLicenseVersionColumn.setText("Version");
			}
			
			{
				TableColumn activeLicenseExpirationColumn = new TableColumn(activeLicenseTable, SWT.NONE);
				activeLicenseExpirationColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						activeLicenseTableViewer.setSorter(new ProductKeyDaysLeftSorter());
					}
				});
				activeLicenseExpirationColumn.setWidth(65);
				activeLicenseExpirationColumn.setText("Days Left");
			}
			
			// Input is set last, after the content provider and columns exist, so the rows are
			// built against the finished table.
			activeLicenseTableViewer.setInput(activeProductKeys);
		}

		{
			// Single-column layout with zero margins stacks the buttons vertically between the
			// tables.
			Composite middleButtonPanel = new Composite(container, SWT.NONE);
			GridLayout middleButtonPanelLayout = new GridLayout();
			middleButtonPanelLayout.marginHeight = 0;
			middleButtonPanelLayout.marginWidth = 0;
			middleButtonPanel.setLayout(middleButtonPanelLayout);
			
			{
				addButton = new Button(middleButtonPanel, SWT.NONE);
				addButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// Moves each selected stored key to the active list: it is removed from
						// the stored array first, then added to the active one.
						final IStructuredSelection selection = (IStructuredSelection) storedLicenseTableViewer.getSelection();
						for(Iterator iter = selection.iterator(); iter.hasNext(); ) {
							IProductKey key = (IProductKey)iter.next();
							storedProductKeys = ProductKeyContentProvider.removeKey(key, storedProductKeys);
							activeProductKeys = ProductKeyContentProvider.addKey(key, activeProductKeys);
						}
						// Both inputs are reset because the handler replaced both arrays; the
						// viewers would otherwise still show the old ones.
						activeLicenseTableViewer.setInput(activeProductKeys);
						storedLicenseTableViewer.setInput(storedProductKeys);
					}
				});
				// Starts disabled; only the stored table's selection listener turns it on.
				addButton.setEnabled(false);
				final GridData gd_addButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
				addButton.setLayoutData(gd_addButton);
				addButton.setText("<<   Add   <<");
			}
			
			{
				removeButton = new Button(middleButtonPanel, SWT.NONE);
				removeButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// Mirror of Add: each selected active key is removed from the active array
						// and appended to the stored one.
						final IStructuredSelection selection = (IStructuredSelection) activeLicenseTableViewer.getSelection();
						for(Iterator iter = selection.iterator(); iter.hasNext(); ) {
							IProductKey key = (IProductKey)iter.next();
							activeProductKeys = ProductKeyContentProvider.removeKey(key, activeProductKeys);
							storedProductKeys = ProductKeyContentProvider.addKey(key, storedProductKeys);
						}
						activeLicenseTableViewer.setInput(activeProductKeys);
						storedLicenseTableViewer.setInput(storedProductKeys);
					}
				});
				removeButton.setEnabled(false);
				removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
				removeButton.setText(">> Remove >>");
			}
			
			{
				Label label = new Label(middleButtonPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
				GridData gd_label = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
				// The 75-pixel height hint puts a gap between the two move buttons and Delete.
				gd_label.heightHint = 75;
				label.setLayoutData(gd_label);
				label.setText("Label");
			}
			
			{
				deleteButton = new Button(middleButtonPanel, SWT.NONE);
				deleteButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// Removes the selected keys from whichever tables have a selection without
						// adding them anywhere. The keys leave the files only if the user then
						// presses OK in promptStore.
						IStructuredSelection selection;
						selection = (IStructuredSelection) activeLicenseTableViewer.getSelection();
						for(Iterator iter = selection.iterator(); iter.hasNext(); ) {
							IProductKey key = (IProductKey)iter.next();
							activeProductKeys = ProductKeyContentProvider.removeKey(key, activeProductKeys);
						}
						selection = (IStructuredSelection) storedLicenseTableViewer.getSelection();
						for(Iterator iter = selection.iterator(); iter.hasNext(); ) {
							IProductKey key = (IProductKey)iter.next();
							storedProductKeys = ProductKeyContentProvider.removeKey(key, storedProductKeys);
						}
						
						// Resets both viewers, since either array may have been replaced.
						activeLicenseTableViewer.setInput(activeProductKeys);
						storedLicenseTableViewer.setInput(storedProductKeys);
					}
				});
				deleteButton.setEnabled(false);
				deleteButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
				deleteButton.setText("Delete");
			}
		}

		{
			// Same setup as the active table, with Add instead of Remove enabled by its selection.
			storedLicenseTableViewer = new TableViewer(container, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
			storedLicenseTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(final SelectionChangedEvent event) {
					// Symmetric with the active table's listener, so a selection here clears the
					// active table and disables Remove through that table's listener.
					if(!event.getSelection().isEmpty() && !activeLicenseTableViewer.getSelection().isEmpty()) {
						activeLicenseTableViewer.setSelection(StructuredSelection.EMPTY);
					}
					addButton.setEnabled(!event.getSelection().isEmpty());
					deleteButton.setEnabled(!event.getSelection().isEmpty() || !activeLicenseTableViewer.getSelection().isEmpty());
				}
			});
			storedLicenseTableViewer.setSorter(new ProductKeyTextSorter());
			storedLicenseTableViewer.setLabelProvider(new ProductKeyTableLabelProvider());
			storedLicenseTableViewer.setContentProvider(new ProductKeyContentProvider());
			storedLicenseTable = storedLicenseTableViewer.getTable();
			storedLicenseTable.setHeaderVisible(true);
			final GridData gd_storedLicenseTable = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
			gd_storedLicenseTable.grabExcessHorizontalSpace = true;gd_storedLicenseTable.grabExcessVerticalSpace = true;
			storedLicenseTable.setLayoutData(gd_storedLicenseTable);
			
			{
				TableColumn storedLicenseTextColumn = new TableColumn(storedLicenseTable, SWT.NONE);
				storedLicenseTextColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						storedLicenseTableViewer.setSorter(new ProductKeyTextSorter());
					}
				});
				storedLicenseTextColumn.setWidth(265);
				storedLicenseTextColumn.setText("Text");
			}
			
			{
				TableColumn storedLicenseVersionColumn = new TableColumn(storedLicenseTable, SWT.NONE);
				storedLicenseVersionColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						storedLicenseTableViewer.setSorter(new ProductKeyVersionSorter());
					}
				});
				storedLicenseVersionColumn.setWidth(65);
				storedLicenseVersionColumn.setText("Version");
			}
			
			{
				TableColumn storedLicenseExpirationColumn = new TableColumn(storedLicenseTable, SWT.NONE);
				storedLicenseExpirationColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						storedLicenseTableViewer.setSorter(new ProductKeyDaysLeftSorter());
					}
				});
				storedLicenseExpirationColumn.setWidth(65);
				storedLicenseExpirationColumn.setText("Days Left");
			}
			
			// Stored keys shown only once the columns and providers are in place.
			storedLicenseTableViewer.setInput(storedProductKeys);
		}
		
		return container;
	}

	/**
	 * Create contents of the button bar
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, and its Window.OK return code is what both prompt methods
		// check before writing.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed pixel size; each table's columns total 265 + 65 + 65 = 395, so the two tables need
		// 790 pixels before the middle panel and margins.
		return new Point(950, 632);
	}

	/**
	 * Configure the shell
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Title shown in the window bar.
		newShell.setText("Manage License Information");
	}
}

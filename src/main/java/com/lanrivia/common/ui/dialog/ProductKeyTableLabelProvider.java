/*
 * Maps a key to the table's three columns: its text, its product's version and, for activation
 * keys only, the days until expiry. Every other key leaves that last cell empty, and no column
 * shows an image.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.IActivationKey;
import com.lanrivia.common.core.IProductKey;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The columns Text, Version and Days Left of a license table. Only activation keys expire.
 */
public class ProductKeyTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		IProductKey key = (IProductKey) element;
		switch (columnIndex) {
			case 0 :
				return key.getText();
			case 1 :
				return key.getProduct().getVersion();
			default :
				// Every column index above 1 lands here, so serial numbers show no day count.
				return key instanceof IActivationKey ? String.valueOf(key.getDaysUntilExpiration()) : ""; //$NON-NLS-1$
		}
	}
}

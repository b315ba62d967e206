/*
 * Orders product keys alphabetically by text, ignoring case; the version and days-left sorters
 * fall back to this order on ties.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.IProductKey;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts product keys by their text.
 */
public class ProductKeyTextSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return ((IProductKey) e1).getText().compareToIgnoreCase(((IProductKey) e2).getText());
	}
}

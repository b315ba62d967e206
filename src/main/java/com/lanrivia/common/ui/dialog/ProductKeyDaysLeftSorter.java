package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.IProductKey;

import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts product keys by the days left until they expire, then by text. Keys that never expire
 * come last.
 */
public class ProductKeyDaysLeftSorter extends ProductKeyTextSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = Integer.compare(((IProductKey) e1).getDaysUntilExpiration(), ((IProductKey) e2).getDaysUntilExpiration());
		return result != 0 ? result : super.compare(viewer, e1, e2);
	}
}

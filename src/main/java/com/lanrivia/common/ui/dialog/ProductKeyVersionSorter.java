/*
 * Orders keys by their product's version parsed as OSGi versions, so 3.10 sorts after 3.9, and
 * breaks ties with the case-insensitive text order.
 */
package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.IProductKey;

import org.eclipse.jface.viewers.Viewer;
import org.osgi.framework.Version;

/**
 * Sorts product keys by their product's version, then by text.
 */
public class ProductKeyVersionSorter extends ProductKeyTextSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = Version.parseVersion(((IProductKey) e1).getProduct().getVersion())
			.compareTo(Version.parseVersion(((IProductKey) e2).getProduct().getVersion()));
		return result != 0 ? result : super.compare(viewer, e1, e2);
	}
}

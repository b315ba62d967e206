package com.lanrivia.common.ui.action;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.ui.image.CommonImages;

/**
 * Opens the default mail viewer to send an info request e-mail.
 */
public class MailToInfo extends OpenBrowserAction {

	public MailToInfo(IProduct product) {
		super(
			product, "General &Information",  //$NON-NLS-1$
			CommonImages.getImageDescriptor(1),
			"mailto:" + product.getInfoEmailAddress() //$NON-NLS-1$
			+ "?Subject=" + product.getName() + " Info Request"); //$NON-NLS-1$ //$NON-NLS-2$
		// The superclass has already handled the mailto URL, but this line always throws, so
		// construction never completes.
		throw new UnsupportedOperationException("E-mail support has been removed from the product"); //$NON-NLS-1$
	}

}

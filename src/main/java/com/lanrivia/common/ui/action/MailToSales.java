package com.lanrivia.common.ui.action;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.ui.image.CommonImages;

/**
 * Invokes the default mail viewer to send a sales request e-mail.
 */
public class MailToSales extends OpenBrowserAction {

	public MailToSales(IProduct product) {
		super(
			product,
			"Product Sales",  //$NON-NLS-1$
			CommonImages.getImageDescriptor(1),
			"mailto:" + product.getSalesEmailAddress() //$NON-NLS-1$
			+ "?Subject=" + product.getName() + " Sales Request"); //$NON-NLS-1$ //$NON-NLS-2$
		// The superclass has already handled the mailto URL, but this line always throws, so
		// construction never completes.
		throw new UnsupportedOperationException("E-mail support has been removed from the product"); //$NON-NLS-1$
	}

}

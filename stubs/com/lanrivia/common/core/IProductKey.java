// Stand-in for the maker's core API (com.lanrivia.common.core), which no registry serves.
package com.lanrivia.common.core;

import java.util.Date;

public interface IProductKey {
	String getText();
	IProduct getProduct();
	String getProductId();
	boolean isValid();
	Date getExpiration();
	int getDaysUntilExpiration();
}

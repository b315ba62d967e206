package com.lanrivia.common.ui.support;

import com.lanrivia.common.core.IProduct;

import java.io.PrintWriter;

import org.eclipse.core.runtime.IStatus;

/**
 * Handed in by a product plug-in: the product, its last error and what it needs activated.
 */
public interface ISupport {
	public IProduct getProduct();

	public IStatus getLastStatus();

	public void printInfo(PrintWriter writer);

	public IProduct[] getProductsToActivate();
}

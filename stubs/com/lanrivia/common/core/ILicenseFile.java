// Stand-in for the maker's core API (com.lanrivia.common.core), which no registry serves.
package com.lanrivia.common.core;

public interface ILicenseFile {
	ISerialNumber[] getSerialNumbers();
	IActivationKey[] getActivationKeys();
	/** Returns whether the file changed. */
	boolean add(IProductKey key);
	boolean remove(IProductKey key);
	void saveContent();
	String getValue(String key);
	/** A null or empty value removes the entry; the file is written at once. */
	void putValue(String key, String value);
}

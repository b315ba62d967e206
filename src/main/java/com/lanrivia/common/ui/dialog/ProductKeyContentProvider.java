package com.lanrivia.common.ui.dialog;

import com.lanrivia.common.core.ILicenseFile;
import com.lanrivia.common.core.IProductKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of a license table: an IProductKey[] input. The static helpers read and write a license
 * file's keys and return new arrays, leaving their argument unchanged.
 */
public class ProductKeyContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return (IProductKey[]) inputElement;
	}

	public static IProductKey[] readProductKeys(ILicenseFile licenseFile) {
		List<IProductKey> keys = new ArrayList<IProductKey>(Arrays.asList(licenseFile.getSerialNumbers()));
		keys.addAll(Arrays.asList(licenseFile.getActivationKeys()));
		return keys.toArray(new IProductKey[keys.size()]);
	}

	/**
	 * Replaces the file's keys by the given ones and saves it.
	 */
	public static void writeProductKeys(ILicenseFile licenseFile, IProductKey[] keys) {
		for (IProductKey key : readProductKeys(licenseFile)) {
			licenseFile.remove(key);
		}
		for (IProductKey key : keys) {
			licenseFile.add(key);
		}
		licenseFile.saveContent();
	}

	public static IProductKey[] addKey(IProductKey key, IProductKey[] keys) {
		IProductKey[] result = Arrays.copyOf(keys, keys.length + 1);
		result[keys.length] = key;
		return result;
	}

	public static IProductKey[] removeKey(IProductKey key, IProductKey[] keys) {
		List<IProductKey> result = new ArrayList<IProductKey>(Arrays.asList(keys));
		result.remove(key);
		return result.toArray(new IProductKey[result.size()]);
	}
}

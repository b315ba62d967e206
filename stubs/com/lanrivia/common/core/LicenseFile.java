// Stand-in for the maker's licence file (com.lanrivia.common.core): product keys and values kept
// in a properties file, keys under "key.<text>".
package com.lanrivia.common.core;

import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

class LicenseFile implements ILicenseFile {
	private static final String KEY = "key.";

	private final File file;
	private final Properties properties = new Properties();

	LicenseFile(File file) {
		this.file = file;
		if (!file.exists()) return;
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Logger.log("Cannot read " + file, e);
		}
	}

	public synchronized ISerialNumber[] getSerialNumbers() {
		return keys(ISerialNumber.class).toArray(new ISerialNumber[0]);
	}

	public synchronized IActivationKey[] getActivationKeys() {
		return keys(IActivationKey.class).toArray(new IActivationKey[0]);
	}

	private <T> List<T> keys(Class<T> kind) {
		List<T> keys = new ArrayList<>();
		for (String name : new TreeSet<>(properties.stringPropertyNames())) {
			if (!name.startsWith(KEY)) continue;
			IProductKey key = Products.newProductKey(name.substring(KEY.length()));
			if (kind.isInstance(key)) keys.add(kind.cast(key));
		}
		return keys;
	}

	public synchronized boolean add(IProductKey key) {
		return properties.setProperty(KEY + key.getText(), "") == null;
	}

	public synchronized boolean remove(IProductKey key) {
		return properties.remove(KEY + key.getText()) != null;
	}

	public synchronized void saveContent() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "Acme license file");
		} catch (IOException e) {
			Logger.log("Cannot write " + file, e);
		}
	}

	public synchronized String getValue(String key) {
		return properties.getProperty(key, "");
	}

	public synchronized void putValue(String key, String value) {
		if (value == null || value.length() == 0) properties.remove(key);
		else properties.setProperty(key, value);
		saveContent();
	}
}

// Stand-in for the maker's licence store and web activation (com.lanrivia.common.core), which no
// registry serves. The licence files live in the folder named by the system property
// lanrivia.license.dir (default ~/.lanrivia); the licence server's address is the system property
// lanrivia.license.server (default http://localhost:8765/activate).
package com.lanrivia.common.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class License {

	private static final Map<File, LicenseFile> FILES = new HashMap<>();

	private License() {
	}

	/** The active license file, which decides whether a product is licensed. */
	public static ILicenseFile getLicenseFile() {
		return licenseFile("license.properties");
	}

	/** The alternate storage, not used for licensing. */
	public static ILicenseFile getTestLicenseFile() {
		return licenseFile("license-store.properties");
	}

	public static UserInfo getUserInfo() {
		return new UserInfo(getLicenseFile());
	}

	public static IWebTransaction newWebTransaction(IProduct product, ISerialNumber serialNumber, boolean free, Object context) {
		return new WebTransaction(product, serialNumber, free);
	}

	private static synchronized LicenseFile licenseFile(String name) {
		String dir = System.getProperty("lanrivia.license.dir", System.getProperty("user.home") + "/.lanrivia");
		return FILES.computeIfAbsent(new File(dir, name), LicenseFile::new);
	}
}

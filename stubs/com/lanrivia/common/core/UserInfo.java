// Stand-in for the maker's personal information record (com.lanrivia.common.core), kept in the
// active license file.
package com.lanrivia.common.core;

public class UserInfo {
	private final ILicenseFile licenseFile;

	UserInfo(ILicenseFile licenseFile) {
		this.licenseFile = licenseFile;
	}

	public String getName() {
		return licenseFile.getValue("user.name");
	}

	public void setName(String name) {
		licenseFile.putValue("user.name", name);
	}

	public String getEmailAddress() {
		return licenseFile.getValue("user.email");
	}

	public void setEmailAddress(String emailAddress) {
		licenseFile.putValue("user.email", emailAddress);
	}
}

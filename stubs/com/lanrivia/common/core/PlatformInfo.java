// Stand-in for the maker's platform check (com.lanrivia.common.core). The Eclipse version that
// the products were built for is stand-in product data: the system property
// lanrivia.product.builtFor, by default the running version.
package com.lanrivia.common.core;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public final class PlatformInfo {

	private PlatformInfo() {
	}

	/** "" when every installed product was built for the running Eclipse version. */
	public static String getIDECompatibilityWarningMessage() {
		Bundle workbench = Platform.isRunning() ? Platform.getBundle("org.eclipse.ui.workbench") : null;
		Version version = workbench == null ? Version.emptyVersion : workbench.getVersion();
		String running = version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
		String builtFor = System.getProperty("lanrivia.product.builtFor", running);
		StringBuilder message = new StringBuilder();
		for (IProduct product : Products.getAllProducts()) {
			if (product.isInstalled() && !builtFor.equals(running)) {
				message.append(product.getName()).append(' ').append(product.getVersion())
					.append(" was built for Eclipse ").append(builtFor)
					.append(", but the running Eclipse is ").append(running).append(".\n");
			}
		}
		return message.toString();
	}
}

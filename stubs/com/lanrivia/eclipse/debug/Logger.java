// Stand-in for the maker's logger (com.lanrivia.eclipse.debug): writes to the Eclipse platform log
// when a platform is running, else to standard error.
package com.lanrivia.eclipse.debug;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class Logger {
	private static final String PLUGIN_ID = "com.lanrivia.common.ui";

	private Logger() {
	}

	public static void log(Throwable exception) {
		log(exception.getMessage() == null ? exception.toString() : exception.getMessage(), exception);
	}

	public static void log(String message) {
		log(message, null);
	}

	public static void log(String message, Throwable exception) {
		if (Platform.isRunning()) {
			ILog.of(Platform.getBundle(PLUGIN_ID)).log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
			return;
		}
		System.err.println(message);
		if (exception != null) exception.printStackTrace();
	}
}

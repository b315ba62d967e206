/*
 * Bundle activator for the common UI plug-in. start stores the running instance in a static field
 * and starts a low-priority background thread that waits 20 seconds, then calls
 * PlatformCompatibilityDialog.warnUserIfNecessary. stop disposes SWTResourceManager resources
 * after the superclass stops. The static getter and setter read and write a boolean preference
 * through the stored instance, so they depend on start having run.
 */
package com.lanrivia.common.ui;

import com.lanrivia.common.ui.dialog.PlatformCompatibilityDialog;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CommonUIPlugin extends AbstractUIPlugin {

	private static final String PREF_SUPPRESS_COMPATIBILITY_WARNINGS =
		"suppressCompatibilityWarnings";

	private static CommonUIPlugin instance;

	public CommonUIPlugin() {
		super();
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must be set before the static preference accessors run; they dereference it without a
		// null check.
		instance = this;
		
		Thread thread = new Thread("Common Core UI Background Startup") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					Thread.sleep(20 * 1000); // wait 20 secs
					PlatformCompatibilityDialog.warnUserIfNecessary();
				} catch (InterruptedException e) {
					// can't do anything if we get interrupted
				} catch (NoClassDefFoundError e) {
					// can't do anything if we get shutdown
				}
			}
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		SWTResourceManager.dispose();
	}

	public static boolean getSuppressCompatibilityWarnings() {
		return instance.getPluginPreferences().getBoolean(PREF_SUPPRESS_COMPATIBILITY_WARNINGS);
	}

	public static void setSuppressCompatibilityWarnings(boolean value) {
		instance.getPluginPreferences().setValue(PREF_SUPPRESS_COMPATIBILITY_WARNINGS, value);
	}

}

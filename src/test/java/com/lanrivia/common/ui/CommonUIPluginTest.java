/*
 * Boots an OSGi framework through EclipseStarter with the plug-in's compiled classes and the jars
 * named by the bundles system property. It then calls the plug-in by reflection through its
 * bundle's class loader, so the classes used are the ones the framework resolved. The test checks
 * startup, when the compatibility warning is attempted, that the suppress preference survives a
 * restart, and that shutdown disposes fonts. Each test gets fresh configuration and workspace
 * areas in a temporary folder, and the framework is shut down after each test.
 */
package com.lanrivia.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the plug-in in Equinox, the framework alone, as Eclipse starts it, and calls it through
 * its bundle's own class loader.
 */
public class CommonUIPluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Bundle plugin;

	private void startPlatform() throws Exception {
		// target/classes is installed by reference and started, so the plug-in runs from the build
		// output.
		StringBuilder bundles = new StringBuilder("reference:file:" + new File("target/classes").getAbsolutePath() + "@start");
		for (File jar : new File(System.getProperty("bundles")).listFiles()) {
			// The framework jar is skipped because it is already on the test class path and runs
			// as the system bundle.
			if (jar.getName().startsWith("org.eclipse.osgi-")) continue;
			// Only the declarative services runtime is started explicitly; the other bundles are
			// just installed.
			bundles.append(",reference:file:").append(jar.getAbsolutePath()).append(jar.getName().startsWith("org.apache.felix.scr") ? "@start" : "");
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.configuration.area", new File(folder.getRoot(), "configuration").toURI().toString());
		properties.put("osgi.instance.area", new File(folder.getRoot(), "workspace").toURI().toString());
		// osgi.clean discards cached bundle state, so each start reads the bundle list afresh.
		properties.put("osgi.clean", "true");
		// eclipse.ignoreApp keeps EclipseStarter from running an application, and osgi.noShutdown
		// keeps the framework up after startup returns.
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().equals("com.lanrivia.common.ui")) plugin = bundle;
		}
	}

	private Object call(String className, String methodName, Object... arguments) throws Exception {
		for (Method method : plugin.loadClass(className).getMethods()) {
			// Invokes, as a static method, the first public method with a matching name and
			// argument count; overloads with the same count are not told apart.
			if (method.getName().equals(methodName) && method.getParameterCount() == arguments.length) return method.invoke(null, arguments);
		}
		throw new AssertionError(methodName);
	}

	private static final String PLUGIN = "com.lanrivia.common.ui.CommonUIPlugin";
	private static final String DIALOG = "com.lanrivia.common.ui.dialog.PlatformCompatibilityDialog";

	@After
	public void stopPlatform() throws Exception {
		// Cleared so that a builtFor value set by one test does not carry into the next.
		System.clearProperty("lanrivia.product.builtFor");
		EclipseStarter.shutdown();
	}

	@Test
	public void startWarnsOnlyWhenNeededKeepsTheSuppressPreferenceAndStopDisposesFonts() throws Exception {
		startPlatform();
		assertEquals(Bundle.ACTIVE, plugin.getState());
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("Common Core UI Background Startup")));
		call("org.eclipse.swt.widgets.Display", "getDefault");

		// Without the builtFor property, no warning is attempted, so the call returns quietly.
		call(DIALOG, "warnUserIfNecessary");
		// With the property set, the dialog tries to open and fails because no workbench exists;
		// that failure shows that a warning was attempted.
		System.setProperty("lanrivia.product.builtFor", "3.0.0");
		try {
			call(DIALOG, "warnUserIfNecessary");
			fail("the dialog opens over the workbench window");
		} catch (InvocationTargetException e) {
			assertEquals("Workbench has not been created yet.", e.getCause().getMessage());
		}
		assertEquals(false, call(PLUGIN, "getSuppressCompatibilityWarnings"));
		// Once warnings are suppressed, the call returns quietly even though the property is still
		// set.
		call(PLUGIN, "setSuppressCompatibilityWarnings", true);
		call(DIALOG, "warnUserIfNecessary");

		// A font from the shared resource manager, which is then expected to be disposed when the
		// framework stops.
		Object font = call("com.swtdesigner.SWTResourceManager", "getFont", "", 10, 1);
		EclipseStarter.shutdown();
		assertEquals(true, font.getClass().getMethod("isDisposed").invoke(font));

		// Uses the same temporary folder, so the preference saved before shutdown is read back.
		startPlatform();
		assertEquals(true, call(PLUGIN, "getSuppressCompatibilityWarnings"));
	}
}

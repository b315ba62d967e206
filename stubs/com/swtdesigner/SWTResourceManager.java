// Stand-in for the maker's SWT resource helper (com.swtdesigner): one cached Font per name, size
// and style on the current display, disposed together.
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Font> FONTS = new HashMap<>();

	public static synchronized Font getFont(String name, int size, int style) {
		return FONTS.computeIfAbsent(name + '|' + size + '|' + style,
			key -> new Font(Display.getCurrent(), name, size, style));
	}

	public static synchronized void dispose() {
		for (Font font : FONTS.values()) {
			font.dispose();
		}
		FONTS.clear();
	}
}

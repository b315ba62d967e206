package com.lanrivia.common.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives SWT as a user would, from the test's UI thread.
 */
public final class UiTestSupport {

	/** Runs the event loop until the condition holds; fails after 20 s. */
	public static void pumpUntil(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> {});
				display.sleep();
			}
		}
	}

	/** Runs the action once a window of the type is open; it runs from a timer, so also inside a blocking open(). */
	public static <T extends Window> void whenOpen(Class<T> type, Consumer<T> action) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && type.isInstance(shell.getData())) {
						action.accept(type.cast(shell.getData()));
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** The controls of the type below root, depth first. */
	public static <T> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) found.addAll(all(child, type));
		}
		return found;
	}

	public static Button button(Control root, String text) {
		for (Button button : all(root, Button.class)) {
			if (button.getText().equals(text)) return button;
		}
		throw new AssertionError("no button " + text);
	}

	/** Selects a radio button or check box, then sends the selection event. */
	public static void click(Button button) {
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}
}

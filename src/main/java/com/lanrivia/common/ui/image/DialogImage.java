package com.lanrivia.common.ui.image;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The system images a dialog can show beside its message.
 */
public enum DialogImage {
	WARNING(SWT.ICON_WARNING);

	private final int systemImage;

	private DialogImage(int systemImage) {
		this.systemImage = systemImage;
	}

	public Image getImage(Display display) {
		return display.getSystemImage(systemImage);
	}
}

package com.lanrivia.common.ui.image;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The icons of the common actions: 0 is the web link, 1 the mail icon.
 */
public class CommonImages {

	private static final String[] FILES = { "web.png", "mail.png" }; //$NON-NLS-1$ //$NON-NLS-2$

	public static ImageDescriptor getImageDescriptor(int index) {
		return ImageDescriptor.createFromFile(CommonImages.class, FILES[index]);
	}
}

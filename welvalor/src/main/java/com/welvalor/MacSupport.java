/*
 * Makes a Runnable run when the desktop's About menu item is chosen.
 */
package com.welvalor;

import java.awt.Desktop;

public class MacSupport {

	public static void setAboutHandler(Runnable about) {
		// The About event is discarded; only the Runnable runs.
		Desktop.getDesktop().setAboutHandler(e -> about.run());
	}

}

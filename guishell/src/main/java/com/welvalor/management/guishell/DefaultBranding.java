package com.welvalor.management.guishell;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * This class represents the client application branding, that is, the combination of colors, logos, and other visual effects that identify a client's appearance.
 * @see	PanShell
 */
public class DefaultBranding implements Serializable {

	public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/DefaultBranding.java,v 1.3 2016/05/26 13:45:25 builder Exp $";

	/**
	 * Both colors are packed ints, read back unchanged by getColorStart and getColorEnd; the
	 * getter docs describe them as the menu panel gradient in RGB format.
	 */
	int colorStart; // Starting color of control's color gradient
	int colorEnd; 	// Ending color of control's color gradient

	/**
	 * Every image field may be null, meaning that image is absent; the icon getters check for null
	 * before decoding.
	 */
	byte[] tabLogoBytes;
	byte[] tabBackgroundBytes;
	byte[] smallAppIcon;
	byte[] mediumAppIcon;

	/**
	 * Returns the background start color for menu panels
	 * @return int the background start color for menu panels
	 */
	public int getColorStart() {
		return colorStart;
	}

	/**
	 * Returns the background end color for menu panels in RGB format
	 * @return int the background end color for menu panels in RGB format
	 */
	public int getColorEnd() {
		return colorEnd;
	}

	/**
	 * Return the logo used for the shell tabs in the form of a byte array.
	 * @return byte[].
	 */
	public byte[] getTabLogoAsByteArray() {
		// Returns the field itself, not a copy, so changes the caller makes to the array show up
		// in this branding.
		return this.tabLogoBytes;
	}

	/**
	 * Return the logo used for the shell tabs in the form of an ImageIcon object.
	 * @return ImageIcon, or null if there is no logo
	 */
	public ImageIcon getTabLogoAsIcon() {
		if (this.tabLogoBytes == null)
			return null;
		// A new ImageIcon is decoded from the bytes on every call; callers that repaint often
		// should keep the result.
		return new ImageIcon(this.tabLogoBytes);
	}

	/**
	 * Return the background image used for the shell tabs in the form of a byte array.
	 * @return byte[]
	 */
	public byte[] getTabBackgroundAsByteArray() {
		return this.tabBackgroundBytes;
	}

	/**
	 * Return the background image used for the shell tabs in the form of an Image sutable for displaying on a GUI.
	 * @return ImageIcon, or null if there is no background image
	 */
	public ImageIcon getTabBackgroundAsIcon() {
		if (this.tabBackgroundBytes == null)
			return null;
		return new ImageIcon(this.tabBackgroundBytes);
	}

	public byte[] getSmallAppIconBytes() {
		return smallAppIcon;
	}

	public byte[] getMediumAppIconBytes() {
		return mediumAppIcon;
	}
}

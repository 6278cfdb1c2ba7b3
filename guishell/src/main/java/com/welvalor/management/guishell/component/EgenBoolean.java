package com.welvalor.management.guishell.component;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * this is boolean (checkbox) type data token used to get a user input that is boolean data.
 * 
 */
@SuppressWarnings("serial")
public class EgenBoolean extends JCheckBox {

	public EgenBoolean(boolean selected) {
		// Null text and help leave the label and tooltip unset, since setValue skips empty
		// strings.
		this(null, null, selected, false);
	}

	public EgenBoolean(String title) {
		this(title, null, false, false);
	}

	public EgenBoolean(String text, String help, boolean selected,
			boolean required) {
		setEnabled(true);
		// Not focusable, so keyboard traversal skips the checkbox.
		setFocusable(false);
		setBorderPaintedFlat(true);
		setHorizontalAlignment(SwingConstants.LEFT);
		setSelected(selected);
		setValue(text, help);
		// Force the height, allowing for border height 2@4 pixels above/below
		setPreferredSize(new Dimension(getPreferredSize().width, EgenStyle
				.scale(EgenStyle.STANDARD_HEIGHT)));
		// The 4-pixel top and bottom padding is scaled to match the forced standard height.
		setBorder(EgenStyle.createEmptyBorder(EgenStyle.scale(4), 0, EgenStyle
				.scale(4), 0));
	}

	/**
	 * Provide validatable content for this data token
	 * 
	 * @param text
	 * @param help
	 */
	public void setValue(String text, String help) {
		if (!EgenUtil.isEmptyString(text)) {
			setText(text);
		}

		if (!EgenUtil.isEmptyString(help)) {
			setToolTipText(help);
		}
	}

	/**
	 * This data type always has data.
	 * 
	 * @return boolean; false cannot happen.
	 */
	public boolean hasData() {
		// for a boolean, the value will always be false or true
		return true;
	}

}

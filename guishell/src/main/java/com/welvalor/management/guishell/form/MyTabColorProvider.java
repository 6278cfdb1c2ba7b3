/*
 * Colors tabs for a JideTabbedPane: the last tab, which PanTabbedPane keeps as its add tab, is
 * white, the selected tab and all other tabs use the style's colors, text is black, and every tab
 * uses the same gradient ratio.
 */
package com.welvalor.management.guishell.form;

import com.welvalor.management.guishell.component.EgenStyle;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;

class MyTabColorProvider implements JideTabbedPane.GradientColorProvider {
	private JideTabbedPane pane;
	private EgenStyle style;
	public MyTabColorProvider(JideTabbedPane pane) {
		this.pane = pane; 
		style = EgenStyle.getInstance();
	}
	public Color getBackgroundAt(int idx) {
		// This check comes first, so the last tab stays white even when it is selected.
		if (idx == pane.getTabCount()-1)
			return Color.WHITE;
		if (idx == pane.getSelectedIndex())
			return style.getSelectedTabColor();
		return style.getUnselectedTabColor();
	}
	public Color getForegroundAt(int idx) {
		return Color.BLACK;
	}
	public float getGradientRatio(int idx) {
		return 50f;
	}
	public Color getTopBackgroundAt(int idx) {
		return Color.WHITE;
	}
}

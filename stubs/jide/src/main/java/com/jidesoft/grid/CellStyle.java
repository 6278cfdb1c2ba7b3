// Stand-in for the JIDE class com.jidesoft.grid.CellStyle, written from the project's call sites.
package com.jidesoft.grid;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Icon, text and alignment of a cell; CellStyleTableHeader draws the ones a HeaderStyleModel gives for the header.
 */
public class CellStyle {
    private int horizontalAlignment = SwingConstants.CENTER;
    private int verticalAlignment = SwingConstants.CENTER;
    private Icon icon;
    private String text;

    public CellStyle() {
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

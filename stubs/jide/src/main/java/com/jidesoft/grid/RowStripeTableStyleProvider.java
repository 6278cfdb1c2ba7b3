// Stand-in for the JIDE class com.jidesoft.grid.RowStripeTableStyleProvider, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.Color;

/**
 * Alternating row backgrounds: row i gets colors[i % colors.length].
 */
public class RowStripeTableStyleProvider {
    private final Color[] colors;

    public RowStripeTableStyleProvider(Color[] colors) {
        this.colors = colors;
    }

    Color getBackgroundAt(int row) {
        return colors == null || colors.length == 0 ? null : colors[row % colors.length];
    }
}

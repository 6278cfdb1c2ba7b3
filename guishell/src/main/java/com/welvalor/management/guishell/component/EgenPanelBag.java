package com.welvalor.management.guishell.component;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A GridBag form: label/field rows in two columns, whole-width sections, and a filler that keeps
 * the rows at the top. With EgenStyle.isPanelLeftAlignment() the columns sit at the left of the
 * panel, otherwise they are centred.
 */
public class EgenPanelBag extends EgenPanelBase {

    /** The next free row. */
    private int row = 0;

    public EgenPanelBag() {
        super(null);
        setLayout(new GridBagLayout());
    }

    /**
     * Adds a row with the label in the first column and the field, as wide as the column, in the second.
     */
    public void addComp(JComponent label, JComponent field) {
        // Half the offset on every side puts neighbouring cells one full offset apart, e.g. an
        // offset of 8 gives insets of 4 and an 8-pixel gap.
        int gap = EgenStyle.getOffset() / 2;
        boolean left = EgenStyle.isPanelLeftAlignment();
        // A zero weight keeps the label column as wide as its widest label.
        add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
        // a weighted field column takes the spare width, which keeps the columns at the left
        add(field, new GridBagConstraints(1, row, 1, 1, left ? 1.0 : 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
        row++;
    }

    /**
     * Adds a component spanning the rest of the row, starting at column x; a negative y means the
     * next free row.
     */
    public void addComp(Component comp, int x, int y) {
        int r = y < 0 ? row : y;
        add(comp, new GridBagConstraints(x, r, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Row only moves forward. With row 3, y = 5 sets row to 6, while y = 1 leaves it at 3.
        row = Math.max(row, r + 1);
    }

    /**
     * Adds an empty row that takes the spare height.
     */
    public void addFiller() {
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        // This is the only cell with vertical weight, so it takes all spare height. Rows added
        // after it sit below the filler.
        add(filler, new GridBagConstraints(0, row++, GridBagConstraints.REMAINDER, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}

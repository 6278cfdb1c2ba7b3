// Stand-in for the JIDE class com.jidesoft.grid.QuickTableFilterField, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

import com.jidesoft.converter.ObjectConverterManager;

/**
 * A text field over a table model: its display model keeps only the rows where some searched column contains the
 * typed text, ignoring case. A hint is shown while the field is empty.
 */
public class QuickTableFilterField extends JTextField {
    private final DisplayModel displayModel;
    private String hintText;
    private boolean objectConverterManagerEnabled;
    /** model columns searched; null for all */
    private int[] columns;

    public QuickTableFilterField(TableModel model) {
        super(15);
        displayModel = new DisplayModel(model);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                displayModel.refresh();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                displayModel.refresh();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                displayModel.refresh();
            }
        });
    }

    /** The text a cell is matched by. */
    public String convertElementToString(Object value, int row, int column) {
        if (value == null) {
            return "";
        }
        return objectConverterManagerEnabled ? ObjectConverterManager.toString(value) : value.toString();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        repaint();
    }

    /** Whether cells are turned to text by the converters of ObjectConverterManager. */
    public void setObjectConverterManagerEnabled(boolean enabled) {
        this.objectConverterManagerEnabled = enabled;
        displayModel.refresh();
    }

    public void setSearchingColumnIndices(int[] columns) {
        this.columns = columns;
        displayModel.refresh();
    }

    public void setColumnIndices(int[] columns) {
        setSearchingColumnIndices(columns);
    }

    public TableModel getDisplayTableModel() {
        return displayModel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (hintText != null && getText().isEmpty() && !hasFocus()) {
            Insets insets = getInsets();
            g.setColor(Color.GRAY);
            g.setFont(getFont().deriveFont(java.awt.Font.ITALIC));
            g.drawString(hintText, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
        }
    }

    class DisplayModel extends TableModelWrapperUtils.Wrapper {
        DisplayModel(TableModel model) {
            super(model);
        }

        @Override
        int[] buildRows() {
            String text = getText() == null ? "" : getText().trim().toLowerCase();
            if (text.isEmpty()) {
                return allRows(model);
            }
            int[] shown = new int[model.getRowCount()];
            int count = 0;
            for (int row = 0; row < model.getRowCount(); row++) {
                if (matches(row, text)) {
                    shown[count++] = row;
                }
            }
            return java.util.Arrays.copyOf(shown, count);
        }

        private boolean matches(int row, String text) {
            int columnCount = columns == null ? model.getColumnCount() : columns.length;
            for (int i = 0; i < columnCount; i++) {
                int column = columns == null ? i : columns[i];
                if (column < model.getColumnCount()) {
                    String cell = convertElementToString(model.getValueAt(row, column), row, column);
                    if (cell != null && cell.toLowerCase().contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}

// Stand-in for the JIDE class com.jidesoft.grid.AutoFilterTableHeader, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table header with a filter button at the right edge of every auto-filterable column. Enabling the auto filter
 * puts the model from createFilterableTableModel into the table; the button pops up the column's possible values,
 * and choosing values shows only the rows holding them.
 */
public class AutoFilterTableHeader extends NestedTableHeader {
    static final int BUTTON_WIDTH = 14;
    static final String ALL = "(All)";

    private IFilterableTableModel filterModel;
    private boolean autoFilterEnabled;
    private boolean allowMultipleValues;

    public AutoFilterTableHeader(JTable table) {
        super(table);
        MouseAdapter buttonListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int column = buttonColumnAt(e);
                if (column >= 0) {
                    e.consume();
                    showFilterPopup(column);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // a click on a filter button does not sort
                if (buttonColumnAt(e) >= 0) {
                    e.consume();
                }
            }
        };
        addMouseListener(buttonListener);
    }

    /** Called when the auto filter is enabled; its result becomes the table's model. */
    protected IFilterableTableModel createFilterableTableModel(TableModel model) {
        return new FilterableTableModel(model);
    }

    public void setAutoFilterEnabled(boolean enabled) {
        autoFilterEnabled = enabled;
        if (enabled && filterModel == null && getTable() != null) {
            filterModel = createFilterableTableModel(TableModelWrapperUtils.stripSortAndFilter(getTable().getModel()));
            passAllowMultipleValues();
            getTable().setModel(filterModel);
        }
        repaint();
    }

    /** The header cells always take the look and feel's header colours, font and border. */
    public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
    }

    /** Whether a filter popup lets several values be checked; the filter model may decide per column. */
    public void setAllowMultipleValues(boolean allowMultipleValues) {
        this.allowMultipleValues = allowMultipleValues;
        passAllowMultipleValues();
    }

    private void passAllowMultipleValues() {
        if (filterModel instanceof FilterableTableModel) {
            ((FilterableTableModel) filterModel).allowMultipleValues = allowMultipleValues;
        }
    }

    private boolean hasButton(int viewColumn) {
        return autoFilterEnabled && filterModel != null && getTable() != null && viewColumn >= 0
                && filterModel.isColumnAutoFilterable(getTable().convertColumnIndexToModel(viewColumn));
    }

    private Rectangle buttonRect(int viewColumn) {
        Rectangle cell = getHeaderRect(viewColumn);
        return new Rectangle(cell.x + cell.width - BUTTON_WIDTH, cell.y, BUTTON_WIDTH, cell.height);
    }

    /** the view column whose filter button is under the event, or -1 */
    private int buttonColumnAt(MouseEvent e) {
        if (!isEnabled() || e.getButton() != MouseEvent.BUTTON1) {
            return -1;
        }
        int column = columnAtPoint(e.getPoint());
        return hasButton(column) && getResizingColumn() == null && buttonRect(column).contains(e.getPoint())
                ? column : -1;
    }

    private Set<Object> filterOf(int modelColumn) {
        return filterModel instanceof FilterableTableModel
                ? ((FilterableTableModel) filterModel).getFilter(modelColumn) : null;
    }

    private void setFilter(int modelColumn, Set<Object> values) {
        if (filterModel instanceof FilterableTableModel) {
            ((FilterableTableModel) filterModel).setFilter(modelColumn, values);
        }
        repaint();
    }

    /** A popup with "(All)" and every possible value of the column; several can be checked where allowed. */
    private void showFilterPopup(int viewColumn) {
        final int modelColumn = getTable().convertColumnIndexToModel(viewColumn);
        final Set<Object> current = filterOf(modelColumn);
        boolean multiple = filterModel.isAllowMultipleValues(modelColumn);
        JPopupMenu popup = new JPopupMenu();
        JMenuItem all = new JCheckBoxMenuItem(new AbstractAction(ALL) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setFilter(modelColumn, null);
            }
        });
        all.setSelected(current == null);
        popup.add(all);
        for (final Object value : filterModel.getPossibleValues(modelColumn, null)) {
            String text = value == null ? "" : value.toString();
            JMenuItem item;
            if (multiple) {
                item = new JCheckBoxMenuItem(new AbstractAction(text) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Set<Object> values = filterOf(modelColumn) == null
                                ? new HashSet<Object>() : new HashSet<Object>(filterOf(modelColumn));
                        if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
                            values.add(value);
                        } else {
                            values.remove(value);
                        }
                        setFilter(modelColumn, values.isEmpty() ? null : values);
                    }
                });
            } else {
                item = new JCheckBoxMenuItem(new AbstractAction(text) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setFilter(modelColumn, new HashSet<Object>(Collections.singleton(value)));
                    }
                });
            }
            item.setSelected(current != null && current.contains(value));
            popup.add(item);
        }
        Rectangle cell = getHeaderRect(viewColumn);
        popup.show(this, cell.x, cell.y + cell.height);
    }

    /** Draws the filter buttons: a small arrow, blue while the column is filtered. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (int column = 0; column < getColumnModel().getColumnCount(); column++) {
            if (!hasButton(column)) {
                continue;
            }
            Rectangle button = buttonRect(column);
            boolean filtered = filterOf(getTable().convertColumnIndexToModel(column)) != null;
            g.setColor(filtered ? Color.BLUE : Color.DARK_GRAY);
            int x = button.x + 3;
            int y = button.y + button.height / 2 - 2;
            g.fillPolygon(new int[]{x, x + 7, x + 3}, new int[]{y, y, y + 4}, 3);
        }
    }
}

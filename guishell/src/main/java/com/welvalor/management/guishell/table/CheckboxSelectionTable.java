/*
 * Swing table whose column 0 holds a checkbox per row, backed by a CheckboxSelectionTableModel
 * that keeps the checked state, while the table itself never draws row highlight. Mouse presses in
 * the body do shift-click range checking through the shared blockStart and shiftDown fields, and a
 * key listener clears shiftDown when Shift is released. A model listener keeps the header checkbox
 * icon in step with the rows. A header click handler checks or unchecks every visible row, pausing
 * that listener while it does so. The auto-filter header keeps column 0 unfilterable and stops
 * other columns from being dragged past it.
 */
package com.welvalor.management.guishell.table;

import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.EgenTextInfo;
import com.welvalor.management.guishell.util.FmtUtil;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.icons.CheckBoxIcon;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

@SuppressWarnings("unchecked")
public class CheckboxSelectionTable<E>
    extends BasicTable<E>
{
    /**
     * When false, clicks on the header checkbox are ignored; setEnabled keeps it equal to the
     * table's enabled state.
     */
    protected boolean headerEditable = true;
    final int COL_0_MINWIDTH = 80;
    /**
     * Minimum width of column 0; it starts at COL_0_MINWIDTH, only grows in
     * setCheckboxColumnHeaderText, and createTablePanel applies it again.
     */
    protected int col0Width = COL_0_MINWIDTH;
    /**
     * Header text up to this many pixels wide fits in the base minimum width; wider text adds the
     * excess.
     */
    final int COL_0_TEXTPADDING = 20;

    /**
     * View row of the first shift-press of a range, or -1 when no range is pending; shiftDown
     * stays true between the two presses.
     */
    protected int blockStart = -1;
    protected boolean shiftDown;
    public CheckboxSelectionTable(CheckboxSelectionTableModel model)
    {
        super(model);
        setTableSelectable(false);
       
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me)
            {
                int row = rowAtPoint(me.getPoint());
                if (shiftDown && blockStart > -1)
                {
                    // A click below the last row ends the range just past it, so the last row is
                    // in the range.
                    if (row == -1)
                        row = getRowCount();
                    // These two lines put the larger end in blockEnd and the smaller in
                    // blockStart: with blockStart 5 and a click on row 2, blockEnd is 5 and
                    // blockStart becomes 2.
                    int blockEnd = blockStart < row ? row : blockStart;
                    blockStart = blockStart < blockEnd ? blockStart : row;
                    List<Integer> selectionList = new ArrayList<Integer>();
                    // Only rows strictly between the two ends are checked here, each converted
                    // from view row to model row; with ends 2 and 6, rows 3, 4 and 5 are set, and
                    // a second click on the start row checks nothing.
                    for (int blockRow = blockStart + 1; blockRow < blockEnd; blockRow++)
                        selectionList.add(TableModelWrapperUtils.getActualRowAt(getModel(),blockRow));

                    for (Integer selectRow : selectionList)
                    {
                        // myModel is the unwrapped model and takes model rows, hence the
                        // conversion above; each write fires its own row update and selection
                        // event.
                        myModel.setValueAt(true, selectRow, 0);
                    }
                    blockStart = -1;
                    shiftDown = false;
                }
                else
                {
                    // Shift must be held on the first press; a press without Shift clears any
                    // pending range in the else branch.
                    shiftDown = me.isShiftDown();
                    if (shiftDown && !isRowChecked(row))
                    {
                        int modelRow = TableModelWrapperUtils.getActualRowAt(getModel(),row);
                        // A shift-press on an unchecked row unchecks every other model row, so the
                        // range that follows becomes the only checked set, and the press row is
                        // kept as the range start.
                        for (int clear = 0; clear < getDataList().size(); clear++)
                        {
                            if (modelRow != clear)
                                myModel.setValueAt(false, clear, 0);
                        }
                        shiftDown = true;
                        blockStart = row;
                    }
                    else
                        blockStart = -1;
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e)
            {
                // If Shift is released before the second press, that press takes the plain path
                // and resets blockStart to -1.
                if (e.getKeyCode() == KeyEvent.VK_SHIFT)
                    shiftDown = false;
            }
        });

        TableModelListener listener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                int viewColumn = convertColumnIndexToView(0);
                if ( viewColumn < 0 )
                    // checkbox column not in view
                    return;
                boolean hasUnselected = false;
                boolean hasSelected = false;
                // The scan stops once both a checked and an unchecked row are seen, since the
                // state is then mixed whatever the rest hold; an empty model leaves both flags
                // false and the icon unchecked.
                for ( int row = 0; row < model.getRowCount(); row++ ) {
                    Object value = model.getValueAt(row, viewColumn);
                    if ( value instanceof Boolean ) {
                        if ( ((Boolean)value).booleanValue() )
                            hasSelected = true;
                        else
                            hasUnselected = true;
                        if ( hasSelected && hasUnselected )
                            break;
                    }
                }
                // header icon state: 0 unselected, 1 selected, 2 mixed
                int state;
                if ( hasSelected && hasUnselected)
                    state = 2;
                else if ( hasSelected )
                    state = 1;
                else
                    state = 0;
                CellStyle style = model.getHeaderStyleAt(0, 0);

                // The header style is null when the model has column select off or not every
                // column is shown, and the icon is then left alone.
                if ( style!=null && style.getIcon() instanceof CheckBoxIcon ) {
                    ((CheckBoxIcon)style.getIcon()).setState(state);
                    getTableHeader().repaint();
                }
            }
        };

        model.addTableModelListener(listener);
        // initial state
        listener.tableChanged(null);
        
        AutoFilterTableHeader header = new AutoFilterTableHeader(this) {
            // The filter wrapper gives column 0 no auto-filter while every other column keeps one.
            protected IFilterableTableModel createFilterableTableModel(TableModel model) {
                return new FilterableTableModel(model){
                    private static final long serialVersionUID = 3712608251826078508L;
                    public boolean isColumnAutoFilterable(int column) {
                        if (column == 0)
                            return false;
                        return true;
                    }
                };
            }
            
            // offset is the distance from the pointer to the dragged header's left edge, -1 until
            // the first drag event of a gesture and reset on mouse release; col0Right is the right
            // edge of view column 0.
            int offset = -1,col0Right,rectLeft,currCol;
            protected void processMouseMotionEvent(MouseEvent e)
            {
                if (e.getID() == MouseEvent.MOUSE_DRAGGED)
                {
                    // A drag of column 0 itself is cancelled outright, so it cannot be moved.
                    if (isEnabled() && getReorderingAllowed() && getDraggedColumn() != null && getDraggedColumn().getModelIndex() == 0) 
                    {
                        setDraggedDistance(0);
                        setDraggedColumn(null);
                        return;
                    }
                    // limit drag for column to right of checkbox column
                    else if (isEnabled() && getReorderingAllowed() && getDraggedColumn() != null)
                    {
                        DefaultTableColumnModel defaultModel = (DefaultTableColumnModel) getColumnModel();
                        if (offset == -1)
                        {
                            TableColumn draggedColumn = getDraggedColumn();
                            col0Right = getHeaderRect(0).width;
                            currCol = defaultModel.getColumnIndex(draggedColumn.getIdentifier());
                            Rectangle hdrRect = getHeaderRect(currCol);
                            offset = e.getX() - hdrRect.x;
                        }
                        rectLeft = e.getX() - offset;
                        // Drag events that would put the dragged header's left edge at or left of
                        // column 0's right edge are swallowed. Example: column 0 is 80 wide and
                        // the press was 15 pixels into the header; the pointer at 90 gives a left
                        // edge of 75, so the event is dropped.
                        if (rectLeft <= col0Right)
                            return;
                    }
                }
                
                super.processMouseMotionEvent(e);
            }
            protected void processMouseEvent(MouseEvent e)
            {
                // Reset before the base handles the release, so the next drag measures a fresh
                // offset.
                if (e.getID() == MouseEvent.MOUSE_RELEASED)
                    offset = -1;
                super.processMouseEvent(e);
            }
        };
        // header height
        Dimension headerDim = header.getPreferredSize();
        headerDim.height = EgenStyle.scale(20);
        header.setPreferredSize(headerDim);
        header.setAutoFilterEnabled(true);
        header.setUseNativeHeaderRenderer(true);
        setTableHeader(header);
        // add click listener for checking all
        JideSwingUtilities.insertMouseListener(header, new MouseAdapter() {
            // Inserted at position 0 among the header's mouse listeners; only a click that hits
            // the header checkbox is consumed.
            public void mouseClicked(MouseEvent e)
            {
                if (!headerEditable)
                    return;
                
                if (e.getSource() instanceof CellStyleTableHeader) {
                    CellStyleTableHeader header = (CellStyleTableHeader) e.getSource();
                    Point p = e.getPoint();
                    TableColumnModel columnModel = header.getColumnModel();
                    int index = header.originalColumnAtPoint(p);
                    int rowIndex = 0;
                    int actualColumnIndex = 0;
                    int columnIndex = 0;
                    if (header.getTable() != null && index >= 0 && index < columnModel.getColumnCount()) {
                        TableModel actualTableModel = TableModelWrapperUtils.getActualTableModel(header.getTable().getModel(), HeaderStyleModel.class);
                        if (actualTableModel instanceof HeaderStyleModel && ((HeaderStyleModel) actualTableModel).isHeaderStyleOn()) {
                            rowIndex = header instanceof NestedTableHeader ? ((NestedTableHeader)header).getRowCount() - 1 : 0;
                            columnIndex = index;
                            int modelIndex = columnIndex >= 0 && columnIndex < header.getColumnModel().getColumnCount() ? header.getTable().convertColumnIndexToModel(columnIndex) : columnIndex;
                            // Maps the view column through any wrappers to the style model's
                            // column, so the lookup stays right after columns are moved.
                            actualColumnIndex = TableModelWrapperUtils.getActualColumnAt(header.getTable().getModel(), modelIndex, actualTableModel);
                            CellStyle style = ((HeaderStyleModel)actualTableModel).getHeaderStyleAt(rowIndex, actualColumnIndex);
                            Rectangle headerRect = header.getHeaderRect(index);
                            int textOffset = 0;
                            if (style != null) {
                                String headerText = style.getText();
                                if (headerText != null && headerText.length() > 0) {
                                    Font font = header.getFont();
                                    Rectangle2D r = font.getStringBounds(headerText, new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT));
                                    // The icon is taken to sit left of the text, with the two
                                    // centred in the cell, so its centre is the cell centre moved
                                    // left by half of the text width plus 11. Example: a cell at x
                                    // 0, 80 wide and 20 high, with text 29 wide, gives titleWidth
                                    // 40, offset 20 and centre (20, 10); with no text the centre
                                    // is the cell centre.
                                    int titleWidth = (int)r.getWidth() + 3 + 8;
                                    textOffset = titleWidth / 2;
                                }
                                Point hitPoint = new Point(headerRect.x + headerRect.width / 2 - textOffset, headerRect.y + headerRect.height / 2);
                                Icon icon = style.getIcon();
                                // The click counts only inside an icon-sized box around that
                                // centre; any other click in the header is not consumed.
                                if (icon instanceof CheckBoxIcon && p.x >= hitPoint.x - icon.getIconWidth() / 2 && p.x <= hitPoint.x + icon.getIconWidth() / 2 && p.y >= hitPoint.y - icon.getIconHeight() / 2 && p.y <= hitPoint.y + icon.getIconHeight() / 2) {
                                    // 0 unselected, 1 selected, 2 mixed
                                    int state = ((CheckBoxIcon)icon).getState();
                                    if (state == 2 || state == 0) {
                                        state = 1;
                                    }
                                    else if (state == 1) {
                                        state = 0;
                                    }
                                    // pause model listener while selecting all
                                    model.removeTableModelListener(listener);
                                    // With the listener paused, the rows can change without it
                                    // recomputing the icon mid-way; the icon is set directly below
                                    // instead.
                                    boolean allSelected = setSelectAll(state == 1);
                                    model.addTableModelListener(listener);
                                    e.consume();
                                    int newState = state;
                                    // Checking reports false when the filter hides some rows,
                                    // since those rows keep their state, so the icon then shows
                                    // mixed.
                                    if (state == 1 && !allSelected)
                                        newState = 2;
                                    ((CheckBoxIcon)icon).setState(newState);
                                }
                            }
                        }
                    }
                }            }
        }, 0);
        Checkbox4CellRenderer cellRenderer = new Checkbox4CellRenderer();
        TableColumn column = getColumnModel().getColumn(0);
        column.setMinWidth(col0Width);
        column.setCellRenderer(cellRenderer);
        // Column 0 gets the checkbox renderer and a centred checkbox editor, so a click edits the
        // Boolean the model reports for that column.
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellEditor(new DefaultCellEditor(checkBox));
        getColumnChooser().setHiddenColumns(new int[]{0});
        
        // Clears the checkbox column's header text; a null text leaves the width unchanged.
        setCheckboxColumnHeaderText(null);
        TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
        // The cast needs the header's default renderer to be a JLabel; header text then aligns
        // left.
        JLabel label = (JLabel) renderer;
        label.setHorizontalAlignment(SwingConstants.LEFT);
    }

    public JPanel createTablePanel(boolean hasFilter, int height, EgenTextInfo bannerInfo)
    {
        // Reapplies col0Width, which setCheckboxColumnHeaderText may have raised, after the base
        // class builds the panel.
        JPanel panel = super.createTablePanel(hasFilter, height, bannerInfo);
        TableColumn column = getColumnModel().getColumn(0);
        column.setMinWidth(col0Width);
        return panel;
    }

    // set header row checkbox header enabled state
    public void setHeaderEditable(boolean editable)
    {
        headerEditable = editable;
    }
    // set both enabled state
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        setHeaderEditable(enabled);
    }
    public void setCheckboxColumnHeaderText(String txt)
    {
        // Null when the model has column select off or not every column is shown; neither text nor
        // width then changes.
        CellStyle style = ((HeaderStyleModel)myModel).getHeaderStyleAt(0, 0);
        if (style == null)
            return;
        style.setText(txt);
        if (txt == null)
            return;
        // Text no wider than the padding leaves col0Width as it was, so the minimum only goes up.
        int txtExtent = FmtUtil.getTextExtent(txt);
        TableColumn column = getColumnModel().getColumn(0);
        if (txtExtent > COL_0_TEXTPADDING)
        {
            // Example: text 50 pixels wide with padding 20 adds 30 to the minimum width, for the
            // current text only.
            col0Width = COL_0_MINWIDTH + (txtExtent - COL_0_TEXTPADDING);
            column.setMinWidth(col0Width);
        }
    }

    /**
     * Listeners hear each single-row change made through the model's setValueAt, including range
     * clicks and header select-all.
     */
    public void addSelectionListener(ListSelectionListener l)
    {
        ((CheckboxSelectionTableModel)myModel).addSelectionListener(l);
    }

    public void setAllRenderers(TableCellRenderer cellRenderer)
    {
        // With hasFilter set, column 0 gets a fresh checkbox renderer and editor; the renderer
        // passed in goes only to columns 1 and up.
        if (hasFilter)
        {
            TableColumn column = getColumnModel().getColumn(0);
            Checkbox4CellRenderer checkRenderer = new Checkbox4CellRenderer();
            JCheckBox checkBox = new JCheckBox();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            column.setCellEditor(new DefaultCellEditor(checkBox));
            column.setCellRenderer(checkRenderer);
        }
        for (int i = 1;i < getColumnCount();i++)
            getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
    }
    // editable cells outside the checkbox column can only be edited on checked rows
    protected boolean fireEditingStarting(Object source, int row, int column)
    {
        if (column > 0)
        {
            // Column 0 is never blocked; in other columns, only cells the model calls editable are
            // refused, and only while their row is unchecked.
            if (!isRowChecked(row) && getModel().isCellEditable(row, column))
                return false;
        }
        return super.fireEditingStarting(source, row, column);
    }

    public List<E> getSelectedItems()
    {
        return ((CheckboxSelectionTableModel)myModel).getSelectedItems();
    }

    public boolean setSelectAll(boolean state)
    {
        return ((CheckboxSelectionTableModel) myModel).selectAll(state);
    }

    /**
     * Overrides JTable's highlight test, so no row is ever drawn as selected; the checked state is
     * read with isRowChecked.
     */
    public boolean isRowSelected(int row)
    {
        return false;
    }

    public boolean isRowChecked(int row)
    {
        // Maps a view row through the sort and filter wrappers to the model row before asking the
        // model.
        int actualRow = TableModelWrapperUtils.getActualRowAt(getModel(), row);
        return ((CheckboxSelectionTableModel) myModel).isRowSelected(actualRow);
    }

    public void setSelectItem(E selectItem, boolean state)
    {
        ((CheckboxSelectionTableModel) myModel).setSelectItem(selectItem,state);
    }

    public void setSelectedItems(java.util.List<E> items)
    {
        // Only checks the given items; other rows keep their state, and an item found in no row is
        // skipped.
        for (E selectItem : items)
            setSelectItem(selectItem, true);
    }

    public Map<E, Boolean> getSelectionMap()
    {
        return ((CheckboxSelectionTableModel) myModel).getSelectionMap();
    }

    public E getItemAt(int row)
    {
        // The row goes to the model unchanged, so it is a model row, not a view row.
        return (E) ((CheckboxSelectionTableModel) myModel).getItemAt(row);
    }

    class Checkbox4CellRenderer
        extends JCheckBox
        implements TableCellRenderer
    {
        public Checkbox4CellRenderer()
        {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setBackground(EgenStyle.getEgenTableBackgroundColor());
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Renders only model column 0; any other column gets no component.
            int modelColumn = table.convertColumnIndexToModel(column);
            if (modelColumn != 0) {
                return null;
            }
            setSelected(((Boolean) table.getValueAt(row,0)).booleanValue());
            // The box shows the checked state read from the table at this row, and it is greyed
            // when the cell is not editable.
            setEnabled(table.isCellEditable(row,column));
            setVerticalAlignment(SwingConstants.TOP);
            return this;
        }
    }

}

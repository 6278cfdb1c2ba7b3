/*
 * Gives every table a JIDE SortableTable with a shared look: striped rows, an auto-filter header
 * whose choices come from ColumnDescriptor enums, a column chooser popup, and helpers that map
 * display rows back to items of the wrapped RowTableModel. Column widths are worked out lazily:
 * while tableInitialized is false, each paint runs calculateColumnWidths over every view column,
 * caching widths by header title and giving the fill column the leftover width.
 * resetColumnMaxWidths clears those caches so the next paint measures again. createTablePanel
 * wraps the table in scroll panels, with an optional quick filter and banner, and resets widths on
 * resize.
 */
package com.welvalor.management.guishell.table;

import com.welvalor.management.guishell.component.ChangeEventAdapter;
import com.welvalor.management.guishell.component.EgenComponentIF;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.EgenTextInfo;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.FmtUtil;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.RowStripeTableStyleProvider;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.metal.MetalScrollBarUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * All tables should use this class to make them consistent visually.
 *
 */
public class BasicTable<E> extends SortableTable implements EgenComponentIF {

    /**
     * Created in the constructor; the column chooser customizer is registered on it, so header
     * right-clicks show the chooser menu.
     */
    protected TableHeaderPopupMenuInstaller headerPopupMenuInstaller;
    protected TableColumnChooserPopupMenuCustomizer columnChooser;
    /**
     * The data model holding the items; getModel() may be a filter or sort wrapper around it, so
     * display rows must go through TableModelWrapperUtils before indexing this model.
     */
    protected RowTableModel<E> myModel;
    protected MouseListener mouseListener;
    /**
     * Cached preferred width per header title, filled by calculateColumnWidths or initColumnWidth;
     * columns sharing a title share one entry.
     */
    protected HashMap<String, Integer> columnPrefWidthsMap;
    /**
     * Width last applied per header title by calculateColumnWidths, including the computed width
     * of the fill column.
     */
    protected HashMap<String, Integer> columnMaxWidthsMap;
    /**
     * Tooltip text keyed by model column index, filled from ColumnDescriptor.tooltip in
     * initialize.
     */
    protected HashMap<Integer, String> columnToolTips;
    /**
     * While false, paint measures every column again; it turns true once calculateColumnWidths has
     * run as many times as there are view columns, or on the resize timer's first tick.
     */
    protected boolean tableInitialized = false;
    /**
     * Model index of the column that takes leftover width; -1 means none, in which case
     * calculateColumnWidths stretches the last view column instead.
     */
    protected int fillColumn = -1;
    /**
     * Count of calculateColumnWidths calls since the last resetColumnMaxWidths, compared with the
     * column count to decide when measuring is done.
     */
    protected int initCount = 0;

    /**
     * Set after setData has sorted once by the column descriptors, so later data refreshes keep
     * the user's sort.
     */
    private boolean firstSort = false;
    /**
     * Set by initialize; the header's filter model indexes this array by column index, so
     * descriptors are expected in column order.
     */
    private ColumnDescriptor[] columnDescriptors;

    // flag to indicate if a column has been resized
    protected boolean columnResized = false;
    /**
     * When false, changeSelection ignores selection gestures and hasData always reports true.
     */
    protected boolean canSelect = true;
    /**
     * When true, setData skips the one-time sort by column descriptors.
     */
    protected boolean hasOverridenPrefs = false;
    /**
     * Opaque object kept for callers; nothing in this class reads it.
     */
    protected Object dataSource = null;
    protected boolean hasFilter = false;
    /**
     * Created by createTablePanel; scrollRowToVisible reads its scroll bars and expects the
     * vertical one to carry EgenTableScrollBarUi.
     */
    protected JScrollPane scrollPane;
    /**
     * Created once by createTablePanel when a filter is requested; initialize only limits its
     * searched columns if it already exists, so createTablePanel must come first for that to
     * apply.
     */
    protected QuickTableFilterField filterField;
    protected EgenTextInfo banner;
    protected JPanel registeredPanel = null;
    /**
     * Border put on the registered panel; its title shows the filtered row ratio or stays blank.
     */
    protected TitledBorder filterRatioBorder = null;
    /**
     * When false, registerPanel returns at once and no filter ratio is ever shown.
     */
    protected boolean showFilteredBreakdown = true;
    /**
     * Receives a change event on every selection change, fired by the selection listener added in
     * the constructor.
     */
    protected ChangeEventAdapter changeListeners = new ChangeEventAdapter();
    /**
     * Turns on extra console dumps of the column model and fill column calculations.
     */
    public boolean dbg = false;
    protected ListSelectionListener lsl;

    public BasicTable(RowTableModel<E> model) {
        // No frozen columns, popup flag off and selection mode -1.
        this(model, new int[0], false, -1);
    }

    public BasicTable(RowTableModel<E> model, int[] freezeColumn, boolean isPopupActive, int selectionMode) {
        super(model);
        // Gives a BasicTableModel a back reference to this table before any other setup.
        if (model instanceof BasicTableModel) {
            ((BasicTableModel) model).setTable(this);
        }

        myModel = model;
        columnPrefWidthsMap = new HashMap<String, Integer>();
        columnMaxWidthsMap = new HashMap<String, Integer>();
        columnToolTips = new HashMap<Integer, String>();

        // given the columns that have to be frozen ...
        TableUtil.setFreezeColumn(this, freezeColumn);

        // AUTO_RESIZE_OFF to provide a horizontal scrollbar
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // set table row color
        if (EgenStyle.useAlternatingTableRowColoring()) {
            setFillsGrids(true);   // fill out grid on non-populated data rows
            setFillsViewportWithStripe(true);  // fill out view rows with stripes
            // Colors cycle per row, so rows alternate between the alternate and the normal row
            // color.
            setTableStyleProvider(
                new RowStripeTableStyleProvider(new Color[]{EgenStyle.getAlternateTableRowColor(),
                    EgenStyle.getNormalTableRowColor()}));
        } else {
            // Without striping, the empty area below the rows gets no grid lines.
            setFillsGrids(false);
        }

        // filter model offers the enum values of enum columns as the possible filter values
        AutoFilterTableHeader header = new AutoFilterTableHeader(this) {
            // The filter model wraps myModel, not the model argument, so header filters always see
            // the raw data columns.
            protected IFilterableTableModel createFilterableTableModel(TableModel model) {
                return new FilterableTableModel(BasicTable.this.myModel) {
                    // Multi-value selection is offered only for columns whose descriptor lists
                    // enum constants; columns past the descriptor array, or before initialize, get
                    // single values.
                    public boolean isAllowMultipleValues(int colIdx) {
                        if (BasicTable.this.columnDescriptors != null
                                && colIdx < BasicTable.this.columnDescriptors.length) {
                            ColumnDescriptor desc = BasicTable.this.columnDescriptors[colIdx];
                            Enum[] enums = desc.enums;
                            if (enums != null) {
                                return true;
                            }
                        }
                        return false;
                    }

                    public boolean isColumnAutoFilterable(int column) {
                        // Every column gets an auto-filter dropdown.
                        return true;
                    }

                    @Override
                    public Object[] getPossibleValues(int colIdx, Comparator comparator) {
                        if (BasicTable.this.columnDescriptors != null
                                && colIdx < BasicTable.this.columnDescriptors.length) {
                            ColumnDescriptor desc = BasicTable.this.columnDescriptors[colIdx];
                            Enum[] enums = desc.enums;
                            if (enums != null) {
                                return enums;
                            }
                        }
                        return super.getPossibleValues(colIdx, comparator);
                    }
                };
            }
        };

        header.setAutoFilterEnabled(true);
        header.setUseNativeHeaderRenderer(true);
        header.setAllowMultipleValues(true);

        setTableHeader(header);
        header.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The header reports a resizing column only when the press lands on a column
                    // edge, so a plain header click does not count as a manual resize.
                    TableColumn tableColumn = ((JTableHeader) e.getSource()).getResizingColumn();
                    if (tableColumn != null) {
                        // Once set, the vertical scroll bar listener in createTablePanel no longer
                        // resets column widths, so a user's manual widths are not overwritten.
                        columnResized = true;
                    }
                    super.mousePressed(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    super.mouseReleased(e);
                }
            }
        );

        // The table fills the viewport height, so clicks below the last row still reach the
        // table's mouse listener that clears the selection.
        setFillsViewportHeight(true);
        // Subclasses may override getMouseAdapter and return null to leave out the
        // clear-on-empty-click behavior.
        MouseListener mouseListener = getMouseAdapter();
        if (mouseListener != null) {
            addMouseListener(mouseListener);
        }
        // Sort order numbers are hidden in the header when several columns are sorted.
        setShowSortOrderNumber(false);

        headerPopupMenuInstaller = new TableHeaderPopupMenuInstaller(this);
        columnChooser = new TableColumnChooserPopupMenuCustomizer() {
            @Override
            public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
                // The library first fills the popup; the loop below then edits its entries.
                super.customizePopupMenu(header, popup, clickingColumn);

                for (Component comp : popup.getComponents()) {
                    // The reset entry is removed, so users cannot restore default columns from the
                    // menu.
                    if ("TableColumnChooser.resetColumns".equals(comp.getName())) {
                        popup.remove(comp);
                    } else if (comp instanceof JCheckBoxMenuItem) {
                        ((JCheckBoxMenuItem)comp).addActionListener(
                            new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Deferred to the event queue so the width reset runs after
                                    // the chooser has shown or hidden the column; widths are then
                                    // measured again for the new column set.
                                    SwingUtilities.invokeLater(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                resetColumnMaxWidths();
                                            }
                                        }
                                    );
                                }
                            }
                        );
                    }
                }
                // Relies on the popup having at least one entry, as getComponent(-1) would throw
                // on an empty popup.
                int numComponents = popup.getComponentCount();
                Component lastComp = popup.getComponent(numComponents - 1);
                if (lastComp instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem)lastComp;
                    String text = item.getText();
                    // Only the trailing entry whose text is exactly "More..." is relabeled.
                    if ("More...".equals(text)) {
                        item.setText("Choose Columns...");
                    }
                }

            }
        };
        headerPopupMenuInstaller.addTableHeaderPopupMenuCustomizer(columnChooser);

        // Base row height of 20 scaled for the display; calculateRowHeight never returns less than
        // this.
        setRowHeight(EgenStyle.scale(20));
        // Lets rows grow to their content, which makes the table call calculateRowHeight per row.
        setRowAutoResizes(true);
        addSelectionListener(
            new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // The event source is this selection listener, not the table; nothing is fired
                    // when no change listeners are registered.
                    if (changeListeners.hasChangeListeners()) {
                        changeListeners.fireChangeEvent(this);
                    }
                }
            }
        );

        // left justify the header titles
        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    // Deferred to the event queue, so it runs after construction returns; the cast
                    // assumes the header's default renderer is a JLabel and would throw otherwise.
                    TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
                    JLabel label = (JLabel)renderer;
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
        );
    }

    protected MouseAdapter getMouseAdapter() {
        // The click flag is per adapter: a press below the last row sets it and the matching
        // release decides whether to clear.
        return new MouseAdapter() {
            boolean click;
            @Override
            public void mouseReleased(MouseEvent e) {
                // The selection is cleared only when both press and release fall outside any row;
                // pressing below the rows and releasing on a row leaves the selection alone.
                if (click && rowAtPoint(new Point(e.getX(), e.getY())) < 0) {
                    ListSelectionModel sm = getSelectionModel();
                    // Anchor and lead are reset too, so keyboard navigation does not resume from
                    // the old rows.
                    sm.setAnchorSelectionIndex(-1);
                    sm.setLeadSelectionIndex(-1);
                    clearSelection();
                }
                click = false;
            }
            @Override
            public void mousePressed(MouseEvent e) {
                int row  = rowAtPoint(new Point(e.getX(), e.getY()));
                if (row < 0) {
                    click = true;
                }
            }
        };
    }

    /**
     * Returns the raw row count when the displayed model shows fewer rows, else -1; for example 7
     * displayed of 20 gives 20, 20 of 20 gives -1, and no BasicTableModel gives -1.
     */
    private int getMax(TableModel model, TableModel rModel) {
        if (rModel == null) {
            return -1;
        }
        int max = rModel.getRowCount();
        return model.getRowCount() == max ? -1 : max;
    }

    /**
     * register functionality - the registered panel can be updated to show a filtered breakdown state. We include the panel name in the update.
     *
     * @param panel
     */
    public void registerPanel(JPanel panel) {

        if (!showFilteredBreakdown) {
            return;
        }

        if (panel == null) {
            return;
        }
        registeredPanel = panel;
        // Finds the BasicTableModel inside myModel's wrappers; if there is none, getMax always
        // yields -1 and no ratio is shown.
        TableModel rModel = TableModelWrapperUtils.getActualTableModel(myModel, BasicTableModel.class);

        int lMax = getMax(getModel(), rModel);
        int lCount = getModel().getRowCount();

        Border empty = EgenStyle.createEmptyBorder(2, 0, 0, 0);   // top left bot right
        // A blank title reserves room on the border so the panel does not shift when a ratio
        // appears.
        filterRatioBorder = new TitledBorder(empty, "   ", TitledBorder.CENTER, TitledBorder.BELOW_TOP);
        filterRatioBorder.setTitleColor(Color.BLUE);

        registeredPanel.setBorder(filterRatioBorder);
        // Shows the current state at once, before any model event.
        updateRegisteredPanel(lCount, lMax);
        // and again on every change, such as a filter applied later
        getModel().addTableModelListener((e) -> updateRegisteredPanel(getModel().getRowCount(), getMax(getModel(), rModel)));
    }

    /**
     * Updates the registered panel border with the filtered row ratio
     *
     * @param count
     * @param max
     */
    private void updateRegisteredPanel(int count, int max) {

        // Nothing to update before registerPanel has stored a panel.
        if (registeredPanel == null) {
            return;
        }

        // update the panel border with the filter info
        if (max == -1 || count == max) {
            filterRatioBorder.setTitle("  ");
            registeredPanel.revalidate();
            registeredPanel.repaint();
        } else {
            String name = registeredPanel.getName();
            if (name == null) {
                name = "";
            }
            String msg = String.format("Filtered View: %s (%d/%d)", name, count, max);
            filterRatioBorder.setTitle(msg);
            registeredPanel.revalidate();
            registeredPanel.repaint();
        }
    }

    /**
     * Helper to determin if view is filtered
     * @return
     */
    public boolean isViewFiltered() {
        // Any filter that hides rows makes the displayed count differ from the raw count, for
        // example 7 against 20 returns true.
        if (getModel() == null) {
            return false;
        }
        // Compares with the BasicTableModel found inside myModel's wrappers.
        TableModel rModel = TableModelWrapperUtils.getActualTableModel(myModel, BasicTableModel.class);
        return getModel().getRowCount() != rModel.getRowCount();
    }


    @Override
    protected int calculateRowHeight(int row) {
        int h = getRowHeight();
        int h2 = 0;

        try {
            // Failures in the library's measure are printed and the fixed height is used instead.
            h2 = super.calculateRowHeight(row);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception in calculateRowHeight: " + e.getMessage());
        }
        return Math.max(h, h2);
    }

    public void setFillColumn(int col) {
        // Expects a model column index, the same meaning as ColumnDescriptor.index.
        fillColumn = col;
    }

    /**
     * Returns the selected items; with remove true it also rebuilds the data from every model row
     * that is not selected and hands it to setData, which throws for models other than
     * BasicTableModel.
     */
    public List<E> getSelectedItems(boolean remove) {
        List<E> itemList = getSelectedItems();

        if (!remove) {
            return itemList;
        }

        // remove selected items from the data source
        List<E> rowItemList = new ArrayList<E>();
        // These are display rows, which may be sorted or filtered, so each is mapped to its model
        // row below; for example with rows shown in reverse, display rows 0 and 2 of four map to
        // model rows 3 and 1.
        int[] selectedIndices = getSelectedRows();
        // in model rows, so the rows a filter hides are kept too
        for (int j=0; j<selectedIndices.length; j++) {
            selectedIndices[j] = TableModelWrapperUtils.getActualRowAt(getModel(), selectedIndices[j]);
        }

        // add row if it is not in the selected idx list
        for (int i=0; i<myModel.getRowCount(); i++) {
            boolean found = false;
            for (int j : selectedIndices) {
                if (i==j) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                rowItemList.add(myModel.getItemAt(i));
            }
        }
        
        // update model with new state after remove
        E[] array = (E[]) rowItemList.toArray(new Object[rowItemList.size()]);
        setData(array);

        return itemList;
    }

    public List<E> getSelectedItems() {
        // Items come back in display order, each mapped through getTheActualRowAt to its model
        // item.
        List<E> itemList = new ArrayList<E>();
        for (int x = 0; x < getRowCount(); x++) {
            if (isRowSelected(x)) {
                itemList.add(getTheActualRowAt(x));
            }
        }
        return itemList;
    }

    public void addSelectionListener(ListSelectionListener l) {
        // Added to the current selection model; a later selection model replacement would not
        // carry it.
        getSelectionModel().addListSelectionListener(l);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.removeChangeListener(listener);
    }

    public void setModel(RowTableModel<E> model) {
        // Only this overload updates myModel; setModel with a plain TableModel, as in
        // createFilterField, changes the display model while myModel keeps the data model that
        // view rows are mapped back to.
        myModel = model;
        super.setModel(model);
    }

    public QuickTableFilterField createFilterField() {
        // create frozen filter
        QuickTableFilterField filterField = new QuickTableFilterField(getModel()) {
            @Override
            public String convertElementToString(Object o, int r, int c) {
                // Dates are matched against their FmtUtil text, so typed text can match the
                // formatted date and not Date.toString.
                if (o instanceof Date) {
                    long ms = ((Date)o).getTime();
                    return FmtUtil.formatDate(ms);
                }
                return super.convertElementToString(o, r, c);
            }
        };
        filterField.setHintText("Type here to filter");
        filterField.setObjectConverterManagerEnabled(true);
        // Replacing the model may rebuild the table columns, which is why createTablePanel saves
        // and restores the column model around this call.
        setModel(new FilterableTableModel(filterField.getDisplayTableModel()));

        return filterField;
    }

    /**
     * Create a table panel default parameters
     * @return
     */
    public JPanel createTablePanel() {
        // No filter, no count, no banner, unwrapped, and the default height of 100 scaled.
        return createTablePanel(false, false, 0, null);
    }

    /**
     * Exposes the protected scrollByUnit so scrollRowToVisible can nudge the vertical bar by one
     * unit.
     */
    class EgenTableScrollBarUi extends MetalScrollBarUI {
        public EgenTableScrollBarUi() {
            super();
        }

        public void bumpScrollbar(int direction) {
            scrollByUnit(direction);
        }
    }

    /**
     * Create a table panel with the count enabled
     *
     * @param hasFilter
     * @param height
     *
     * @return
     */
    public JPanel createTablePanel(boolean hasFilter, int height, EgenTextInfo bannerInfo) {
        // Unwrapped, with the count flag on.
        return createTablePanel(hasFilter, true, height, bannerInfo);
    }

    public JPanel createTablePanel(boolean hasFilter, boolean enableCount, int height, EgenTextInfo bannerInfo) {
        return createTablePanel(hasFilter, enableCount, height, bannerInfo, false);
    }

    public JPanel createTablePanel(boolean hasFilter, boolean enableCount, int height, EgenTextInfo bannerInfo,
        boolean wrapped) {
        // Stored for subclasses; the rest of this method uses the parameter.
        this.hasFilter = hasFilter;

        // Columns are captured with their renderers and editors in view order before the model
        // swap, then put back so custom renderers, editors and hidden columns survive it.
        if (hasFilter) {
            // save table column model
            class ColumnInfo {
                TableColumn column;
                TableCellRenderer renderer;
                TableCellEditor editor;
                int index;

                public ColumnInfo(TableColumn column, TableCellRenderer renderer, TableCellEditor editor, int index) {
                    this.column = column;
                    this.renderer = renderer;
                    this.editor = editor;
                    this.index = index;
                }
            }

            List<ColumnInfo> colInfos = new ArrayList<ColumnInfo>();
            Enumeration<TableColumn> colEnum = getColumnModel().getColumns();
            while (colEnum.hasMoreElements()) {
                TableColumn col = colEnum.nextElement();

                colInfos.add(new ColumnInfo(col, col.getCellRenderer(), col.getCellEditor(), col.getModelIndex()));
            }

            // if null create it
            if (filterField == null) {
                filterField = createFilterField();
            }

            // restore table column model
            TableColumnModel newColumnModel = new DefaultTableColumnModel();
            for (ColumnInfo info : colInfos) {
                info.column.setCellRenderer(info.renderer);
                info.column.setCellEditor(info.editor);
                newColumnModel.addColumn(info.column);
            }
            setColumnModel(newColumnModel);
        }

        if (bannerInfo != null) {
            // A banner above the table is drawn with a raised border.
            bannerInfo.setBorderRaised();
        }

        JPanel tablePanel = new JPanel(new BorderLayout());
        JPanel scrollPanel = new JPanel(new BorderLayout());

        ScrollablePanel scrollablePanel;
        // Wrapped mode puts the table inside a ScrollablePanel; as the table is then not the
        // viewport view, its header is added above the scroll pane by hand and horizontal
        // scrolling is turned off.
        if (wrapped) {
            scrollablePanel = new ScrollablePanel();
            scrollablePanel.setLayout(new BorderLayout(0, 0));
            scrollablePanel.add(this, BorderLayout.CENTER);

            scrollPane = new JScrollPane(scrollablePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setBorder(null);
            scrollPanel.add(getTableHeader(), BorderLayout.NORTH);
            scrollPanel.add(scrollPane, BorderLayout.CENTER);
            scrollPanel.setBorder(new LineBorder(Color.gray, 1, false));
        } else {
            scrollablePanel = null;
            // Unwrapped mode makes the table the viewport view, so the scroll pane shows its
            // header itself.
            scrollPane = new JScrollPane(this);
        }

        // A height of zero or less means 100, which is then scaled like the minimum size.
        height = height > 0 ? height : 100;
        scrollPane.setPreferredSize(EgenStyle.scaleDimension(new Dimension(scrollPane.getPreferredSize().width, height)));
        scrollPane.setMinimumSize(EgenStyle.scaleDimension(new Dimension(50, 50)));
        scrollPane.getViewport().setBackground(EgenStyle.getEgenTableBackgroundColor());

        // Debounced width reset: the first tick after a reset only marks the table initialized and
        // waits one more 100 ms interval; the next tick resets widths, refreshes the table and
        // then updates the wrapped scroll policy, and the timer stops itself.
        final Timer resizeTimer = new Timer(100,
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    // first tick only marks the table initialized and waits another interval
                    if (!tableInitialized) {
                        ((Timer)e.getSource()).restart();
                        tableInitialized = true;
                        return;
                    }

                    // Clearing the width caches sets tableInitialized back to false, so the next
                    // paint measures every column for the new size.
                    resetColumnMaxWidths();
                    // An event over the whole model makes the table treat every row as changed and
                    // repaint.
                    tableChanged(new TableModelEvent(myModel));
                    SwingUtilities.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Run later so the scroll policy is computed from the refreshed
                                // row heights and layout.
                                updateTableScrolling(tablePanel, scrollablePanel);
                            }
                        }
                    );
                    ((Timer)e.getSource()).stop();
                }
            }
        );

        tablePanel.addComponentListener(
            new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Every resize restarts the countdown, so a burst of resize events leads to
                    // one reset after the last of them.
                    if (!resizeTimer.isRunning()) {
                        resizeTimer.start();
                    } else {
                        resizeTimer.restart();
                    }
                }
            }
        );

        JScrollBar vScroll = scrollPane.getVerticalScrollBar();
        // The custom UI is needed by scrollRowToVisible, which casts the vertical bar's UI to it.
        vScroll.setUI(new EgenTableScrollBarUi());  // overriding scrollbar
        vScroll.addAdjustmentListener(
            new AdjustmentListener() {
                // Tracks the last seen visibility of the vertical bar for this listener, so only
                // appear or disappear changes trigger a reset.
                boolean visible = false;

                @Override
                public void adjustmentValueChanged(final AdjustmentEvent e) {
                    // Ignores events while the user is still dragging the bar.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    SwingUtilities.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                // When the bar appears or disappears the viewport width changes by
                                // the bar's width, so widths are measured again unless a column
                                // was resized by hand or given a fixed width.
                                if (vScroll.isVisible() && !visible && !columnResized) {
                                    visible = true;
                                    if (dbgTableName != null) {
                                        System.out.println("       ScrollBar visible");
                                    }
                                    resetColumnMaxWidths();
                                } else if (!vScroll.isVisible() && visible && !columnResized) {
                                    visible = false;
                                    if (dbgTableName != null) {
                                        System.out.println("       ScrollBar NOT visible");
                                    }
                                    resetColumnMaxWidths();
                                }
                            }
                        }
                    );
                }
            }
        );

        tablePanel.setBackground(EgenStyle.getEgenStandardBackgroundColor());

        if (bannerInfo != null) {
            // With a banner, the quick filter sits on the banner's east side; without one, it gets
            // its own panel on the north edge, aligned east.
            if (hasFilter) {
                bannerInfo.addEast(filterField);
            }
            tablePanel.add(bannerInfo, BorderLayout.NORTH);
        } else if (hasFilter) {
            JPanel filterPanel = new JPanel(new BorderLayout());
            filterPanel.add(filterField, BorderLayout.EAST);
            tablePanel.add(filterPanel, BorderLayout.NORTH);
        }

        // The north component, if any, is added first, which updateTableScrolling relies on when
        // it reads component 0.
        tablePanel.add(wrapped ? scrollPanel : scrollPane, BorderLayout.CENTER);
        // If the panel has not been laid out yet its height is 0, so tracking is off and the bar
        // is set to always; the resize timer calls this again once the panel has a size.
        updateTableScrolling(tablePanel, scrollablePanel);
        return tablePanel;
    }

    void updateTableScrolling(JPanel tablePanel, ScrollablePanel scrollablePanel) {
        // Only wrapped panels have a ScrollablePanel; unwrapped tables keep the scroll pane's
        // default policy.
        if (scrollablePanel == null) {
            return;
        }

        // Sums the heights of all displayed rows, which can differ per row since rows resize to
        // their content.
        int tableHeight = 0;
        for(int i=0; i<getModel().getRowCount(); i++) {
            tableHeight += getCellRect(i, 0, true).height;
        }

        int headerHeight = getTableHeader().getHeight();
        // A second child means a banner or filter panel sits above the table, and its height is
        // taken off the room left for rows.
        if (tablePanel.getComponentCount() > 1) {
            headerHeight += tablePanel.getComponent(0).getBounds().height;
        }

        int panelHeight = tablePanel.getBounds().height;
        int adjPanelHeight = panelHeight - headerHeight;

        // For example a 300 pixel panel with a 25 pixel header and a 30 pixel banner leaves 245;
        // ten rows of 20 use 200, so the panel stretches to the viewport and the bar is hidden,
        // while fifteen rows use 300 and force the bar always on.
        boolean track = adjPanelHeight > tableHeight;
        scrollablePanel.track = track;

        scrollPane.setVerticalScrollBarPolicy(track ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER : ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Refreshes the scroll pane and table so the new policy takes effect.
        scrollPane.updateUI();
        updateUI();
    }

    /**
     * Viewport child for wrapped tables: it always matches the viewport width and matches its
     * height only when track says the rows fit.
     */
    public class ScrollablePanel extends JPanel implements Scrollable {
        boolean track;

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 10;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A block scroll moves one visible height or width less 10 pixels, leaving 10 pixels
            // of overlap; a 400 pixel tall view moves 390.
            return (orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width) - 10;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return track;
        }
    }

    public TableColumnChooserPopupMenuCustomizer getColumnChooser() {
        return columnChooser;
    }

    public TableHeaderPopupMenuInstaller getHeaderPopupMenuInstaller() {
        return headerPopupMenuInstaller;
    }

    public E getItemAt(int row) {
        // Takes a model row index with no view conversion, unlike getTheActualRowAt.
        return myModel.getItemAt(row);
    }

    public void setDataSource(Object datasource) {
        dataSource = datasource;
    }

    public Object getDataSource() {
        return dataSource;
    }

    public List<E> getDataList() {
        return myModel.getDataList();
    }

    /**
     * setData() is used by feature to refresh table contents
     * @param data
     */
    public void setData(E[] data) {

        if (myModel != null) {
            if (myModel instanceof BasicTableModel) {
                ((BasicTableModel)myModel).setData(data);
            } else {
                throw new UnsupportedOperationException();
            }
        }
        // The descriptor sort runs on the first setData after initialize; calls made before
        // initialize do not use up the one-time sort.
        if (!firstSort && columnDescriptors != null && !hasOverridenPrefs) {
            TableUtil.sortColumns(this, columnDescriptors);
            firstSort = true;
        }
    }

    public void initialize(ColumnDescriptor[] cds) {
        // Hidden columns are also made invisible; hidden ones are handed to the column chooser as
        // its hidden list, while every invisible column is hidden in the table.
        columnDescriptors = cds;

        int index = 0;
        List<Integer> hiddenCols = new ArrayList<Integer>();
        List<Integer> invisibleCols = new ArrayList<Integer>();
        List<Integer> unhiddenCols = new ArrayList<Integer>();

        for (ColumnDescriptor cd : cds) {
            // track hidden cols first, the columns are actually made hidden later
            if (cd.hidden) {
                hiddenCols.add(cd.index);
                cd.visible = false;
            } else {
                unhiddenCols.add(cd.index);
            }

            if (!cd.visible) {
                invisibleCols.add(cd.index);
            }

            if (cd.width > 0) {
                // Seeds the width cache by heading, which also marks columns as resized and stops
                // the scroll bar listener's resets.
                initColumnWidth(cd.heading, cd.width);
            }

            if (cd.minWidth > 0) {
                // Looked up by model index among the columns currently in the column model.
                getModelTableColumnAt(cd.index).setMinWidth(cd.minWidth);
            }

            if (cd.maxWidth > 0) {
                getModelTableColumnAt(cd.index).setMaxWidth(cd.maxWidth);
            }

            if (cd.tooltip != null) {
                columnToolTips.put(new Integer(cd.index), cd.tooltip);
            }

            if (cd.fillColumn) {
                // fillColumn takes the descriptor's array position, while calculateColumnWidths
                // compares it with model indexes; the two agree when descriptors are listed in
                // model-index order.
                fillColumn = index;
            }

            ++index;
        }

        // initialize column chooser with the hidden columns
        if (hiddenCols.size() > 0) {
            // setHiddenColumns
            int[] cols = new int[hiddenCols.size()];
            int i = 0;
            for (Integer col : hiddenCols) {
                cols[i++] = col;
            }

            columnChooser.setHiddenColumns(cols);
        }

        if (invisibleCols.size() > 0) {
            // hide columns
            int[] cols = new int[invisibleCols.size()];
            int i = 0;
            for (Integer col : invisibleCols) {
                cols[i++] = col;
            }

            TableColumnChooser.hideColumns(this, cols);
        }

        // Only non-hidden columns, visible or merely invisible, are searched by the quick filter,
        // and only when the filter field already exists.
        if (filterField != null && unhiddenCols.size() > 0) {
            int[] cols = new int[unhiddenCols.size()];
            int i = 0;
            for (Integer col : unhiddenCols) {
                cols[i++] = col;
            }

            filterField.setSearchingColumnIndices(cols);
            filterField.setColumnIndices(cols);
        }

        // make sure the filters of a filterable model are applied
        TableModel tableModel = this.getModel();
        if (tableModel instanceof FilterableTableModel) {
            FilterableTableModel f = (FilterableTableModel)tableModel;
            // Turns on the header filters of a FilterableTableModel display model.
            f.setFiltersApplied(true);
        }
    }

    /**
     * Converts the list to an array and hands it to removeColumns.
     */
    public void removeColumnsByIndex(List<Integer> removeCols) {
        // initialize column chooser with the hidden columns so add to chooser
        int[] cols = new int[removeCols.size()];
        int i = 0;
        for (Integer col : removeCols) {
            cols[i++] = col;
        }

        removeColumns(cols);
    }

    public void removeColumns(int[] cols) {
        // initialize column chooser with the hidden columns so add to chooser
        removeFromColumnChooser(cols);
        TableColumnChooser.hideColumns(this, cols);
    }

    public void resetHiddenColumns() {
        // Restores the default column set, then empties the chooser's hidden list so every column
        // appears in the chooser again.
        TableColumnChooser.resetColumnsToDefault(this);
        if (columnChooser != null) {
            columnChooser.setHiddenColumns(new int[0]);
        }
    }

    public void removeFromColumnChooser(List<Integer> removeCols) {
        int[] cols = new int[removeCols.size()];
        int i = 0;
        for (Integer col : removeCols) {
            cols[i++] = col;
        }

        // Delegates to the array overload, which passes the columns to the chooser as its hidden
        // list.
        removeFromColumnChooser(cols);
    }

    public void removeFromColumnChooser(int[] cols) {
        if (columnChooser != null) {
            columnChooser.setHiddenColumns(cols);
        }
    }

    public String getToolTipText(int col) {
        // The key is the model column index; columns without a descriptor tooltip give null.
        return columnToolTips.get(col);
    }

    public E getTheActualRowAt(int viewRowIndex) {
        // Maps the display row through every wrapper to the underlying row, then reads the item
        // from myModel.
        int actualRow = TableModelWrapperUtils.getActualRowAt(getModel(), viewRowIndex);
        return myModel.getItemAt(actualRow);
    }

    public TableColumn getModelTableColumnAt(int index) {
        // Searches the current column model, so columns hidden from the view are not found and
        // null is returned.
        Enumeration<TableColumn> colEnum = getColumnModel().getColumns();
        while (colEnum.hasMoreElements()) {
            TableColumn tcol = colEnum.nextElement();
            int modelIndex = tcol.getModelIndex();
            if (modelIndex == index) {
                return tcol;
            }
        }

        return null;
    }

    public E getItemAtPoint(java.awt.Point point) {
        // Returns null when more than one row is selected; counting stops as soon as a second
        // selected row is seen.
        int selected = 0;

        for (int row = 0; row < getRowCount(); row++) {
            if (this.isRowSelected(row)) {
                selected++;
            }

            if (selected > 1) {
                return null;
            }
        }

        // The row under the point is used whether or not it is selected; a point below the rows
        // gives null.
        int viewRowIndex = rowAtPoint(point);
        if (viewRowIndex == -1) {
            return null;
        }

        return getTheActualRowAt(viewRowIndex);
    }

    public List<E> getAllItems() {
        // Returns only displayed rows, in display order, so filtered-out items are left out.
        List<E> itemList = new ArrayList<E>();
        if (getRowCount() != 0) {
            for (int i = 0; i < getRowCount(); i++) {
                itemList.add(getTheActualRowAt(i));
            }
        }
        return itemList;
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // Selection gestures that reach this method are ignored while canSelect is false; direct
        // selection model calls, as in setSelectedItems, still apply.
        if (canSelect) {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    public void setTableSelectable(boolean selectable) {
        canSelect = selectable;
    }

    public void setTableSortable(boolean sortable) {
        // Assumes a SortableTableModel somewhere in the display model's wrapper chain.
        SortableTableModel sortableTableModel = (SortableTableModel)TableModelWrapperUtils.getActualTableModel(getModel(), SortableTableModel.class);
        sortableTableModel.setSortable(sortable);
    }

    @Override
    protected boolean fireEditingStarting(Object o, int row, int column) {
        return super.fireEditingStarting(o, row, column);
    }

    public void setSelectedItems(List<E> items) {

        // The old selection is always cleared; a null list leaves nothing selected.
        getSelectionModel().clearSelection();
        if (items == null) {
            return;
        }

        // we are getting row numbers for view, so get index of actual row
        Vector<Integer> idxVector = new Vector<Integer>();

        // Each item is matched by equals against displayed rows, and only its first matching row
        // is taken; the scan costs items times rows.
        for (E nextSelecting : items) {

            for (int i = 0; i < getRowCount(); i++) {
                E next = getTheActualRowAt(i);
                int actualRow = TableModelWrapperUtils.getActualRowAt(myModel, i);
                if (next != null && next.equals(nextSelecting)) {
                    idxVector.add(actualRow);
                    break;
                }
            }
        }

        // select the row we want
        for (Integer idx : idxVector) {
            // Each collected index is converted to a view row before being added to the selection.
            int rowIndex = convertRowIndexToView(idx);
            getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
        }

        // nothing matched: reset the selection
        if (idxVector.size() == 0 && getRowCount() != 0) {
            // Selecting row 0 and then clearing leaves the anchor and lead at row 0 with nothing
            // selected, so keyboard navigation starts from the top.
            getSelectionModel().setSelectionInterval(0, 0);
            getSelectionModel().clearSelection();
        }
    }

    public void setAllRenderers(TableCellRenderer cellRenderer) {
        // Applies to the columns currently in the view; columns hidden at the time keep their old
        // renderer.
        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }
    }

    public void resetColumnMaxWidths() {
        if (dbgTableName != null) {
            System.out.println("        resetColumnMaxWidths");
        }
        // Dropping both caches and the flag makes the next paint measure every column again; this
        // also drops widths seeded by initColumnWidth, so those columns are then measured from
        // content.
        columnPrefWidthsMap.clear();
        columnMaxWidthsMap.clear();
        initCount = 0;
        tableInitialized = false;
        if (dbg) {
            System.out.println("\nresetColumnMaxWidths - Column Model");
            System.out.println("fill column " + fillColumn);
            Enumeration<TableColumn> tableCols = getColumnModel().getColumns();
            while (tableCols.hasMoreElements()) {
                TableColumn tableCol = tableCols.nextElement();
                String name = (String)tableCol.getIdentifier();
                int index = tableCol.getModelIndex();
                int viewIndex = convertColumnIndexToView(index);
                System.out.println(index + " " + name + " vIndex=" + viewIndex);
            }
            System.out.println("\n");
        }
    }

    /**
     * Lower bound on the width given to a column that is not the fill column.
     */
    protected int horizCellPadding = 4;

    @Override
    public void paint(Graphics g) {
        // catch case where column resizes before memberTable is initialized
        if (!tableInitialized) {
            // Each paint before initialization measures every view column; one full pass brings
            // initCount up to the column count, after which paints skip measuring until the next
            // reset.
            for (int x = 0; x < this.getColumnCount(); x++) {
                calculateColumnWidths(this, -1, x);
            }
        }
        super.paint(g);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Labels are top-aligned so text stays at the top of rows that grew taller for other
        // cells.
        if (renderer instanceof JLabel) {
            ((JLabel)renderer).setVerticalAlignment(SwingConstants.TOP);
        }

        // Rendering failures are printed and give null instead of propagating.
        try {
            return super.prepareRenderer(renderer, row, column);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * When non-null, width measuring and scroll bar changes are printed to the console.
     */
    public String dbgTableName = null;

    /**
     * this method is used to print messages that should provide more info about operation for debugging
     * - a non-null name turns the debug output on
     * @param name
     */
    public void setDbgTableName(String name) {
        dbgTableName = name;
    }

    /**
     * Measures view column col and sets its width: the cached width for its title is used if
     * present, else it is the larger of the title width and the widest rendered cell, and columns
     * from the fill column onward also recompute the fill column's width; the component passed in
     * is returned unchanged.
     */
    protected Component calculateColumnWidths(Component comp, int row, int col) {
        TableColumn tableColumn = getColumnModel().getColumn(col);
        // Header values are expected to be Strings; they key both width caches.
        String headerTitle = (String)tableColumn.getHeaderValue();
        Font font = getFont();

        // A missing or zero cache entry triggers measuring; widths seeded by initColumnWidth skip
        // it.
        if (columnPrefWidthsMap.get(headerTitle) == null || columnPrefWidthsMap.get(headerTitle) == 0) {
            // measure header string width, add space for JIDE sort arrow, if present
            Rectangle2D r = font.getStringBounds(headerTitle, new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT));
            // Title width is the text width plus 12, plus 8 more when the column is sortable; a 50
            // pixel title in a sortable column gives 70.
            int titleWidth = (int)r.getWidth() + 12;
            SortableTableModel sortableTableModel = (SortableTableModel)TableModelWrapperUtils.getActualTableModel(getModel(), SortableTableModel.class);
            boolean isSorted = sortableTableModel.isColumnSortable(col);
            int sortWidgetWidth = isSorted ? 8 : 0;
            titleWidth += sortWidgetWidth;
            tableColumn.setPreferredWidth(titleWidth);

            if (dbgTableName != null) {
                System.out.println("##### Table " + dbgTableName + " font=" + font.getName() + " " + font.getSize() + " column=" + headerTitle + "  titleWidth=" + titleWidth + "  col=" + col);
            }

            int rowCount = getRowCount();
            int contentMaxWidth = 0;

            // Measures every displayed row, so rows hidden by a filter do not affect the width.
            for (int k = 0; k < rowCount; k++) {
                TableCellRenderer renderer = tableColumn.getCellRenderer();
                if (renderer == null) {
                    // Falls back to the table's renderer for the column; rows with no renderer at
                    // all are skipped.
                    renderer = getCellRenderer(row, col);
                    if (renderer == null && k == 0 && dbgTableName != null) {
                        System.out.println("        tableColumn renderer is null");
                    }
                    if (renderer == null) {
                        continue;
                    }
                }

                Component renderComp = renderer.getTableCellRendererComponent(this, getValueAt(k, col), false, false, k, col);
                if (!(renderComp instanceof JLabel)) {
                    if (dbgTableName != null) {
                        System.out.println("        rowValue=" + getValueAt(k, col).toString() + "  class=" + getValueAt(k, col).getClass().getSimpleName() + "  contentMaxWidth=" + contentMaxWidth);
                    }
                } else {
                    if (dbgTableName != null) {
                        System.out.println("        renderer=" + renderer.getClass().getName());
                    }
                }


                int compWidth = 0;
                int iconWidth = 0;
                String renderString = "test";
                // Labels outside column 0 are sized from their text plus 10, their icon, and
                // another 10; a label with 80 pixels of text and a 16 pixel icon gives 116.
                if (col != 0 && renderComp instanceof JLabel) {
                    renderString = ((JLabel)renderComp).getText();
                    int stringWidth = renderString == null ? 0 : FmtUtil.getTextExtent(renderString) + 10;
                    Icon icon = ((JLabel)renderComp).getIcon();
                    iconWidth = icon == null ? 0 : icon.getIconWidth();
                    compWidth = stringWidth + iconWidth + 10;

                } else if (renderComp instanceof JList) {
                    // List renderers take the widest string of the cell value, which must then be
                    // a List of Strings.
                    List<String> renderList = (List<String>)getValueAt(k, col);
                    for (String listString : renderList) {
                        int stringWidth = renderString == null ? 0 : FmtUtil.getTextExtent(listString);
                        compWidth = Math.max(compWidth, stringWidth);
                        renderString = listString;
                    }

                } else {
                    // Any other component, including labels in column 0, uses its preferred width
                    // plus 12.
                    compWidth = renderComp.getPreferredSize().width + 12;
                }

                // The column margin on both sides is added; with a margin of 1, the 116 above
                // becomes 118.
                compWidth += getColumnModel().getColumnMargin() * 2;
                contentMaxWidth = Math.max(contentMaxWidth, compWidth);

                if (dbgTableName != null) {
                    System.out.println("        rowText= " + renderString + "  compWidth=" + compWidth + "  iconWidth=" + iconWidth + "  contentMaxWidth=" + contentMaxWidth);
                }
            }

            // The cached width is the larger of title and content, so a column is never narrower
            // than its title.
            int columnMaxWidth = Math.max(titleWidth, contentMaxWidth);

            columnPrefWidthsMap.put(headerTitle, columnMaxWidth);

            if (dbgTableName != null) {
                System.out.println("       col " + col + " title=" + headerTitle + " title-pref=" + titleWidth + " prefWidth=" + columnMaxWidth);
            }
        }

        // adjust for possible filler column hidden - need to reset by an amount to convert actual to visible
        Enumeration<TableColumn> colEnum = getColumnModel().getColumns();
        int actualIndex = 0;
        int fillColAdjustment = 0;
        while (colEnum.hasMoreElements()) {
            TableColumn tcol = colEnum.nextElement();
            int modelIndex = tcol.getModelIndex();
            if (modelIndex == fillColumn) {
                // The offset between the fill column's view position and its model index; a fill
                // column with model index 5 shown at view position 3 gives -2.
                fillColAdjustment = actualIndex - modelIndex;
                break;
            }
            actualIndex++;
        }

        // if filler column is visible then correct its visible position (modified by number of hidden columns ahead of it)
        int adjustedFillCol = columnVisible(fillColumn) ? fillColumn + fillColAdjustment : getColumnModel().getColumnCount() - 1;

        if (dbg) {
            System.out.println("adjusted fillColumn = " + adjustedFillCol);
        }

        if (col != adjustedFillCol) {
            // Non-fill columns get their cached width, at least horizCellPadding, as both
            // preferred and current width.
            int maxWidth = Math.max(horizCellPadding, columnPrefWidthsMap.get(headerTitle));
            int currMax = columnMaxWidthsMap.get(headerTitle) == null ? 0 : columnMaxWidthsMap.get(headerTitle);
            columnMaxWidthsMap.put(headerTitle, maxWidth);
            tableColumn.setPreferredWidth(columnMaxWidthsMap.get(headerTitle));
            tableColumn.setWidth(columnMaxWidthsMap.get(headerTitle));

            if (dbgTableName != null) {
                System.out.println("             currMax=" + currMax + "max=new-pref=" + columnMaxWidthsMap.get(headerTitle));
            }
        }

        TableColumnModel columnModel = getColumnModel();
        int columnCount = columnModel.getColumnCount();
        // The parent is the viewport or the ScrollablePanel, so the fill width follows the visible
        // width.
        int tableWidth = this.getParent().getWidth();

        if (dbgTableName != null) {
            System.out.println("       tableWidth " + tableWidth);
        }

        int incrementalWidth = 0;
        // The fill width is recomputed when measuring the fill column or any column after it, so
        // in a left-to-right pass the last recomputation sees every other column's width.
        if (col >= adjustedFillCol) {
            // handle the fill column resize
            TableColumn fillTableColumn = getColumnModel().getColumn(adjustedFillCol);
            String fillColumnTitle = (String)fillTableColumn.getHeaderValue();

            for (int i = 0; i < columnCount; i++) {
                if (i != adjustedFillCol) {
                    incrementalWidth += columnModel.getColumn(i).getPreferredWidth();
                }
            }

            // The fill column gets the remaining width but never less than its measured width;
            // with a parent of 800 and other columns of 150, 200 and 120, it gets 330, while a
            // measured width of 400 keeps it at 400 and the table scrolls.
            int newWidth = Math.max(tableWidth - incrementalWidth, columnPrefWidthsMap.get(fillColumnTitle));
            columnMaxWidthsMap.put(fillColumnTitle, newWidth);

            // Only the preferred width is set here; the table's layout turns it into the actual
            // width.
            fillTableColumn.setPreferredWidth(columnMaxWidthsMap.get(fillColumnTitle));

            if (dbgTableName != null) {
                System.out.println("     fillCol max=new-pref=" + columnMaxWidthsMap.get(fillColumnTitle));
            }
        }

        // Counts calls, not distinct columns, so any columnCount calls since the last reset mark
        // the table initialized.
        initCount++;
        if (dbg) {
            System.out.println("calculateColumnWidths  columnCount " + columnCount + "  initCount " + initCount);
        }
        if (initCount >= columnCount) {
            tableInitialized = true;
        }

        if (dbgTableName != null && tableInitialized) {
            System.out.println("     ----------------------------------------- done");
        }

        return comp;
    }


    /**
     * The sum is recomputed on every change of the model current at this call; each call adds
     * another listener, and the label is filled at once when there are rows.
     */
    public void linkSum(JLabel label, ImageMgr icon, String name, int col) {
        if (icon != null) {
            label.setIcon(icon.getSmallIcon());
        }
        // Indents the label by a scaled 10 pixels on the left.
        label.setBorder(new EmptyBorder(0, EgenStyle.scale(10), 0, 0));
        getModel().addTableModelListener((e) -> setSumLabel(label, name, col));
        if (getRowCount() != 0) {
            setSumLabel(label, name, col);
        }
    }


    /**
     * Sums column col over the displayed rows, reading each value from myModel at its mapped row,
     * and shows the total after name in the label, or hides the label when no cell holds a number.
     */
    private void setSumLabel(JLabel label, String name, int col) {
        TableModel model = getModel();
        String prefix = "";
        String suffix = "";
        double sum = 0;

        boolean dot = false;
        boolean set = false;
        // Each cell's text is split into a non-digit prefix, a number with its minus sign and
        // grouping commas, and a suffix. The prefix and suffix of the first number are reused for
        // the total. For example, "$3.50" and "$1.25" give "$4.75"; text that is no number counts
        // for nothing.
        Pattern p = Pattern.compile("([^\\d]*?)(-?[\\d.,]+)(.*)");
        for (int x = 0; x < model.getRowCount(); x++) {
            int row = TableModelWrapperUtils.getActualRowAt(model, x);
            // A null cell becomes the text "null", which holds no digits and so does not match.
            String value = String.valueOf(myModel.getValueAt(row, col));
            Matcher m = p.matcher(value);
            if (m.matches()) {
                try {
                    // Grouping commas are dropped before parsing, so "1,200" adds 1200.
                    sum += Double.parseDouble(m.group(2).replace(",", ""));
                } catch (NumberFormatException e) {
                    // Text that matches but is no valid number, such as "1.2.3", is skipped and
                    // does not supply the prefix or suffix.
                    continue;
                }
                if (!set) {
                    set = true;
                    // A dot in the first numeric cell decides the total's format for all rows.
                    dot = value.contains(".");
                    prefix = m.group(1);
                    suffix = m.group(3);
                }
            }
        }

        if (set) {
            String value;
            if (dot) {
                // With a dot the total gets two decimals, so "$3.50" and "$1.25" give "$4.75".
                value = String.format("%s%.02f", prefix, sum) + suffix;
            } else {
                // Without a dot the total is cut to an integer, so "12" and "3" give "15" and
                // "1,200" prints as "1200".
                value = prefix + ((int)sum) + suffix;
            }

            label.setText(name + " (" + value + ")");
            label.setVisible(true);
        } else {
            // The label is hidden when no displayed cell holds a number, including when there are
            // no rows.
            label.setVisible(false);
        }
    }

    /**
     * See if a given col is visible - used for FILL column analysis
     *
     * @param col
     * @return
     */
    protected boolean columnVisible(int col) {
        // -1 means no fill column was set.
        if (col == -1) {
            return false;
        }

        TableColumnChooser.getAllHiddenColumns(this);
        // The result is compared with the fill column's model index.
        Set<Integer> visibleCols = TableColumnChooser.getVisibleColumns(this);
        return visibleCols.contains(col);
    }

    public void initColumnWidth(String columnTitle, int width) {
        // The width is used as the column's cached width, so calculateColumnWidths skips measuring
        // that title; setting columnResized also stops the scroll bar listener's width resets.
        columnPrefWidthsMap.put(columnTitle, width);
        columnResized = true;
    }

    @Override
    public boolean hasData() {
        List<E> selected = getSelectedItems();

        // Tables that cannot be selected always report data; others need at least one selected
        // row.
        if (!canSelect) {
            return true;
        }

        return (selected != null && selected.size() > 0);
    }

    /**
     * No longer used.
     *
     * @param use
     */
    @Deprecated
    public void setUseFillColumn(boolean use) {
    }

    @Override
    public void scrollRowToVisible(int row) {
        super.scrollRowToVisible(row);
        final int currRow = row;

        SwingUtilities.invokeLater(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                JScrollBar vertScroll = scrollPane.getVerticalScrollBar();
                JScrollBar horizScroll = scrollPane.getHorizontalScrollBar();
                // Requires createTablePanel to have run, as it creates scrollPane and installs
                // this scroll bar UI.
                EgenTableScrollBarUi scrollBarUI = (EgenTableScrollBarUi)vertScroll.getUI();
                // handle case where scrolling near last row (last row partially hidden), but for horizontally scrollable tables only
                if (currRow > 0 && horizScroll != null && currRow == getRowCount() - 1) {
                    scrollBarUI.bumpScrollbar(1);
                }
            }
        });
    }

    /**
     * Cells are joined with commas and each line ends with the platform line separator.
     */
    final String SEPARATOR_STR = ",";
    final String NEWLINE_STR = System.getProperty("line.separator");

    /**
     * Create a formated string of the table data ready for use with Clipboard
     * @return
     */
    public String formatForClipboard() {
        TableModel tableModel = this.getModel();
        StringBuffer stringBuffer = new StringBuffer();

        if (tableModel != null) {
            String cell = null;
            int rowCount = tableModel.getRowCount();

            TableColumnModel colModel = this.getColumnModel();
            int colModelCount = colModel.getColumnCount();

            if (colModelCount > 0) {

                // by default, include all
                int startCol = 0;
                // Every view column is exported, in view order.
                int endCol = colModelCount;

                HashMap<Integer, TableCellRenderer> rendererMap = new HashMap<Integer, TableCellRenderer>();
                HashMap<Integer, Integer> columnMap = new HashMap<Integer, Integer>();

                for (int col = startCol; col < endCol; col++) {
                    TableColumn tableCol = colModel.getColumn(col);
                    int actualCol = tableCol.getModelIndex();
                    // Maps each view column to its model index, which the display model's
                    // getValueAt expects.
                    columnMap.put(col, actualCol);

                    TableCellRenderer renderer = tableCol.getCellRenderer();
                    if (renderer != null)
                        rendererMap.put(col, renderer);

                    cell = (String)tableCol.getHeaderValue();
                    if (col > 0)
                        stringBuffer.append(SEPARATOR_STR);

                    stringBuffer.append(cell);
                }

                stringBuffer.append(NEWLINE_STR);

                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < endCol; col++) {

                        cell = "";
                        int actualColumn = columnMap.get(col);
                        try {
                            TableCellRenderer renderer = rendererMap.get(col);
                            Object cellValue = tableModel.getValueAt(row, actualColumn);

                            if (renderer != null) {
                                // A column's own renderer supplies the text that users see, such
                                // as formatted dates or numbers.
                                Component comp = renderer.getTableCellRendererComponent(this, cellValue, false, true, row, col);

                                if ((comp instanceof JLabel) && (((JLabel)comp).getText() != null)) {
                                    cell = ((JLabel)comp).getText();
                                } else {    // check expected types
                                    // When the renderer gives no label text, only String and
                                    // Boolean values are kept; other types export as empty cells.
                                    if (cellValue instanceof String) {
                                        cell = (String)cellValue;
                                    } else if (cellValue instanceof Boolean) {
                                        cell = cellValue.toString();
                                    }
                                }
                            } else {
                                // Without a column renderer the value's toString is used; a null
                                // value fails here and becomes an empty cell.
                                cell = cellValue.toString();
                            }

                        } catch (Exception e) {
                            // Any failure leaves the cell empty instead of stopping the export.
                            System.out.println("tableRowCol " + col + " format error");

                            cell = null;
                        } // Skip this col

                        if (cell == null) {
                            cell = "";
                        }

                        // replace any imbedded commas with spaces
                        if (cell.contains(SEPARATOR_STR)) {
                            StringBuffer buf = new StringBuffer(cell);
                            for (int i = 0; i < buf.length(); i++) {
                                if (buf.charAt(i) == SEPARATOR_STR.charAt(0)) {
                                    buf.setCharAt(i, ' ');
                                }
                            }
                            cell = buf.toString();
                        }

                        if (col > 0)
                            stringBuffer.append(SEPARATOR_STR);

                        stringBuffer.append(cell);
                    }

                    stringBuffer.append(NEWLINE_STR);
                }
            }
        }

        return stringBuffer.toString();
    }
}

/*
 * Drives a CheckboxSelectionTable on the Swing event thread: it builds the table in a visible
 * frame, sends synthetic mouse events to its header and body, and reads back the rows in view
 * order and the checked items. Each table test first calls show, which fills a fresh Model with
 * the same three items. close runs after each test, clears any open popup path and disposes the
 * frame. onEdt carries exceptions and errors thrown on the event thread back to the JUnit thread,
 * so assertion failures inside a task fail the test.
 */
package com.welvalor.management.guishell.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.grid.QuickTableFilterField;
import com.welvalor.management.guishell.GuiDriver;

/**
 * CheckboxSelectionTable over a CheckboxSelectionTableModel of three items, shown in a frame: header sort, auto
 * filter, select-all header checkbox, quick filter field and column chooser.
 */
class CheckboxSelectionTableTest {

    /** items are {name, kind}; column 0 is the checkbox, 1 the name, 2 the kind */
    static class Model extends CheckboxSelectionTableModel<String[]> {
        /**
         * The titles of columns 1 and 2 are the texts the column chooser test expects its popup to
         * offer.
         */
        Model() {
            super(new String[] {"", "Name", "Kind"});
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The cast relies on the superclass giving the whole item array for the data columns.
            // Column 0 holds the check state and passes through, and other columns index the item
            // at column - 1; for example, column 2 of bob gives fruit.
            Object value = super.getValueAt(row, column);
            return column == 0 ? value : ((String[]) value)[column - 1];
        }
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so test bodies can call methods that
     * declare Exception.
     */
    interface EdtTask {
        void run() throws Exception;
    }

    /**
     * invokeAndWait would wrap a thrown failure in InvocationTargetException, so the task's own
     * Exception or Error is caught on the event thread. It is stored in a one-element array the
     * lambda can write, then rethrown unchanged on the caller's thread.
     */
    static void onEdt(EdtTask task) throws Exception {
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        // The two catch blocks are exclusive, so at most one of the two slots is set.
        if (failure[0] != null) {
            throw failure[0];
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    /**
     * The tests compare these exact array objects with what the table returns. The order carol,
     * alice, bob is unsorted, so a sort shows.
     */
    final String[] carol = {"carol", "fruit"};
    final String[] alice = {"alice", "veg"};
    final String[] bob = {"bob", "fruit"};
    Model model;
    CheckboxSelectionTable<String[]> table;
    JFrame frame;

    /**
     * hasFilter goes to createTablePanel; the quick filter tests pass true and then search the
     * frame for the QuickTableFilterField.
     */
    void show(boolean hasFilter) throws Exception {
        onEdt(() -> {
            model = new Model();
            model.enableColumnSelect(true);
            table = new CheckboxSelectionTable<>(model);
            table.setData(new String[][] {carol, alice, bob});
            frame = new JFrame();
            frame.add(table.createTablePanel(hasFilter, 200, null));
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        // This empty task is queued after setVisible, so it runs only after events already queued
        // by showing the frame are processed, and header rectangles are sized before tests measure
        // them.
        onEdt(() -> { });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            // An open popup leaves a selected path in the shared MenuSelectionManager; clearing it
            // keeps one test's menu from reaching the next.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // frame is null when a test never calls show, as in the sum test.
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    /**
     * Reading through the table rather than the model gives names in view order, after sorting and
     * filtering.
     */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add((String) table.getValueAt(row, 1));
        }
        return names;
    }

    /**
     * Dispatches a header event directly, with no robot. A negative xFromRight aims at the cell's
     * horizontal centre; otherwise the point is that many pixels left of its right edge, so 5
     * lands inside the 14-pixel filter button. popupTrigger also switches the button to BUTTON3.
     */
    void mouse(int id, int viewColumn, int xFromRight, boolean popupTrigger) {
        JTableHeader header = table.getTableHeader();
        Rectangle cell = header.getHeaderRect(viewColumn);
        // For a cell at x 150 and width 100, a negative xFromRight gives 200, and 5 gives 245.
        int x = xFromRight < 0 ? cell.x + cell.width / 2 : cell.x + cell.width - xFromRight;
        header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), 0, x, cell.height / 2, 1,
                popupTrigger, popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /** the popup now shown, and its check box item with the given text clicked */
    void choose(String text) {
        // Element 0 is the popup the last header event opened. If no menu is open, the path is
        // empty, indexing throws and the test fails.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        for (Component item : popup.getComponents()) {
            // doClick(0) fires the item's action at once, with no pressed-look delay.
            if (item instanceof JCheckBoxMenuItem && text.equals(((JCheckBoxMenuItem) item).getText())) {
                ((JCheckBoxMenuItem) item).doClick(0);
            }
        }
        // The item's action has already changed the filter or the columns; this only closes the
        // menu.
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    @Test
    void headerClickSortsAutoFilterHidesAndSelectAllChecksVisibleRows() throws Exception {
        show(false);
        onEdt(() -> {
            assertEquals(Arrays.asList("carol", "alice", "bob"), names());
            // The first click sorts ascending and the second descending.
            mouse(MouseEvent.MOUSE_CLICKED, 1, -1, false);
            assertEquals(Arrays.asList("alice", "bob", "carol"), names());
            mouse(MouseEvent.MOUSE_CLICKED, 1, -1, false);
            assertEquals(Arrays.asList("carol", "bob", "alice"), names());

            // the filter button of "Kind", then the value "fruit"
            mouse(MouseEvent.MOUSE_PRESSED, 2, 5, false);
            // Checking fruit leaves it as the column's only filter value, which hides alice's veg
            // row while the descending sort stays.
            choose("fruit");
            assertEquals(Arrays.asList("carol", "bob"), names());

            // the header checkbox of column 0 checks the two rows shown, not the hidden one
            mouse(MouseEvent.MOUSE_CLICKED, 0, -1, false);
            // List equality compares these arrays by identity, so the table must hand back the
            // original item objects.
            assertEquals(Arrays.asList(carol, bob), table.getSelectedItems());
            assertEquals(Arrays.asList("carol", "bob"), names());

            // unchecking a shown row reaches the right item through the sort and filter
            table.setValueAt(false, 1, 0);
            // Under the descending sort and the filter, view row 1 is bob, but bob is model row 2.
            // The view index must pass through both layers to reach him.
            assertEquals(Collections.singletonList(carol), table.getSelectedItems());
            // isRowChecked takes view rows: row 0 is carol, still checked.
            assertTrue(table.isRowChecked(0));
            assertFalse(table.isRowChecked(1));
        });
    }

    @Test
    void quickFilterFieldNarrowsRows() throws Exception {
        show(true);
        onEdt(() -> {
            QuickTableFilterField field = find(frame.getContentPane());
            // Matching ignores case: BO keeps only bob.
            field.setText("BO");
            assertEquals(Arrays.asList("bob"), names());
            // getTheActualRowAt maps a view row back to its item array.
            assertEquals(bob, table.getTheActualRowAt(0));
            // Empty text removes the filter, and all three rows show again.
            field.setText("");
            assertEquals(3, table.getRowCount());
        });
    }

    @Test
    void removingTheSelectedRowKeepsTheRowsTheFilterHides() throws Exception {
        show(true);
        onEdt(() -> {
            QuickTableFilterField field = find(frame.getContentPane());
            field.setText("BO");
            // With BO typed, view row 0 is bob, who is model row 2.
            table.setRowSelectionInterval(0, 0);
            // The assertion below shows that passing true takes the selected item out of the data;
            // only bob goes, though carol and alice were hidden at the time.
            table.getSelectedItems(true);
            field.setText("");
            // With the filter gone, the data still holds the hidden rows in their first order.
            assertEquals(Arrays.asList(carol, alice), table.getDataList());
        });
    }

    /**
     * The press goes 5 pixels into column 1 with the shift mask set; the caller's y alone picks
     * the row, so a y past the last row lands below all rows.
     */
    void shiftPress(int y) {
        Rectangle cell = table.getCellRect(0, 1, true);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.SHIFT_DOWN_MASK, cell.x + 5, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void shiftClicksOnARowAndBelowTheLastRowCheckTheRowsBetween() throws Exception {
        show(false);
        onEdt(() -> {
            // The assertion below expects alice and bob only, so this first shift press on row 0
            // leaves carol unchecked.
            shiftPress(table.getCellRect(0, 1, true).y + 2);
            // With rows of height h, row 2 starts at 2h and ends at 3h, so y = 4h lies below the
            // last row.
            shiftPress(table.getCellRect(2, 1, true).y + table.getRowHeight() * 2);
            assertEquals(Arrays.asList(alice, bob), table.getSelectedItems());
        });
    }

    @Test
    void deselectingAllAsksOnceWhenTheModelNags() throws Exception {
        show(false);
        onEdt(() -> {
            // Nagging is switched on only after all rows are checked, so this call asks nothing.
            table.setSelectAll(true);
            model.setNagDeselect(true, "Clear the choices?");
        });
        // The call runs apart from this thread so that this thread is free to find and answer the
        // confirmation dialog.
        CompletableFuture<Boolean> all = GuiDriver.later(() -> table.setSelectAll(false));
        GuiDriver.click(GuiDriver.window(JDialog.class, "Acknowledge Action", null), "Yes");
        // get waits at most ten seconds, so an unanswered dialog fails the test instead of hanging
        // it.
        assertFalse(all.get(10, TimeUnit.SECONDS));
        onEdt(() -> assertEquals(Collections.emptyList(), table.getSelectedItems()));
    }

    /** a plain table of one-value rows */
    static class Rows extends BasicTableModel<String[]> {
        /**
         * A single Amount column with no checkbox column, so cells index the item array directly.
         */
        Rows() {
            super(new String[] {"Amount"});
        }

        @Override
        public Object getValueAt(int row, int column) {
            return ((String[]) dataList.get(row))[column];
        }
    }

    @Test
    void sumAddsNegativeAndGroupedAmountsAndNoDataEmptiesTheTable() throws Exception {
        onEdt(() -> {
            Rows rows = new Rows();
            BasicTable<String[]> amounts = new BasicTable<>(rows);
            amounts.setData(new String[][] {{"$1,000.50"}, {"$-0.50"}, {"$5.00"}});
            JLabel sum = new JLabel();
            // The label reads Total and the sum in brackets, with the dollar sign kept and no
            // grouping: 1000.50 - 0.50 + 5.00 = 1005.00.
            amounts.linkSum(sum, null, "Total", 0);
            assertEquals("Total ($1005.00)", sum.getText());
            // listeners hear of the emptied table
            amounts.setData(null);
            assertEquals(0, amounts.getRowCount());
            // An empty table hides the sum label instead of showing zero.
            assertFalse(sum.isVisible());
            // setData is expected to cope with a model whose list was set to null.
            rows.setDataList(null);
            amounts.setData(new String[][] {{"7"}});
            // Plain input without a sign or decimals gives a total without them.
            assertEquals("Total (7)", sum.getText());
        });
    }

    /**
     * Depth-first search for the first QuickTableFilterField, null if none; when a nested
     * container holds one, that container is searched again to return it.
     */
    static QuickTableFilterField find(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof QuickTableFilterField) {
                return (QuickTableFilterField) child;
            }
            if (child instanceof Container && find((Container) child) != null) {
                return find((Container) child);
            }
        }
        return null;
    }

    @Test
    void columnChooserHidesColumnAndResetShowsIt() throws Exception {
        show(false);
        onEdt(() -> {
            // A button-3 popup-trigger press at the header centre opens the column chooser; the
            // filter popup reacts only to button 1 inside the filter button.
            mouse(MouseEvent.MOUSE_PRESSED, 1, -1, true);
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            List<String> offered = new ArrayList<>();
            for (Component item : popup.getComponents()) {
                if (item instanceof JCheckBoxMenuItem) {
                    offered.add(((JCheckBoxMenuItem) item).getText());
                }
                // The chooser must not offer a reset item, so hidden columns come back through
                // resetHiddenColumns.
                assertFalse("TableColumnChooser.resetColumns".equals(item.getName()));
            }
            // column 0 is kept out of the chooser
            assertEquals(Arrays.asList("Name", "Kind"), offered);
            choose("Kind");
            // getColumnCount counts view columns, so hiding Kind drops it from 3 to 2.
            assertEquals(2, table.getColumnCount());
            assertFalse(table.columnVisible(2));

            table.resetHiddenColumns();
            assertEquals(3, table.getColumnCount());
            assertTrue(table.columnVisible(2));
        });
    }
}

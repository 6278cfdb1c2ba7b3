package com.welvalor.management.guishell.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.grid.QuickTableFilterField;

/**
 * CheckboxSelectionTable over a CheckboxSelectionTableModel of three items, shown in a frame: header sort, auto
 * filter, select-all header checkbox, quick filter field and column chooser.
 */
class CheckboxSelectionTableTest {

    /** items are {name, kind}; column 0 is the checkbox, 1 the name, 2 the kind */
    static class Model extends CheckboxSelectionTableModel<String[]> {
        Model() {
            super(new String[] {"", "Name", "Kind"});
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object value = super.getValueAt(row, column);
            return column == 0 ? value : ((String[]) value)[column - 1];
        }
    }

    interface EdtTask {
        void run() throws Exception;
    }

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
        if (failure[0] != null) {
            throw failure[0];
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    final String[] carol = {"carol", "fruit"};
    final String[] alice = {"alice", "veg"};
    final String[] bob = {"bob", "fruit"};
    CheckboxSelectionTable<String[]> table;
    JFrame frame;

    void show(boolean hasFilter) throws Exception {
        onEdt(() -> {
            Model model = new Model();
            model.enableColumnSelect(true);
            table = new CheckboxSelectionTable<>(model);
            table.setData(new String[][] {carol, alice, bob});
            frame = new JFrame();
            frame.add(table.createTablePanel(hasFilter, 200, null));
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        onEdt(() -> { });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
        });
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add((String) table.getValueAt(row, 1));
        }
        return names;
    }

    void mouse(int id, int viewColumn, int xFromRight, boolean popupTrigger) {
        JTableHeader header = table.getTableHeader();
        Rectangle cell = header.getHeaderRect(viewColumn);
        int x = xFromRight < 0 ? cell.x + cell.width / 2 : cell.x + cell.width - xFromRight;
        header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), 0, x, cell.height / 2, 1,
                popupTrigger, popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /** the popup now shown, and its check box item with the given text clicked */
    void choose(String text) {
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        for (Component item : popup.getComponents()) {
            if (item instanceof JCheckBoxMenuItem && text.equals(((JCheckBoxMenuItem) item).getText())) {
                ((JCheckBoxMenuItem) item).doClick(0);
            }
        }
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    @Test
    void headerClickSortsAutoFilterHidesAndSelectAllChecksVisibleRows() throws Exception {
        show(false);
        onEdt(() -> {
            assertEquals(Arrays.asList("carol", "alice", "bob"), names());
            mouse(MouseEvent.MOUSE_CLICKED, 1, -1, false);
            assertEquals(Arrays.asList("alice", "bob", "carol"), names());
            mouse(MouseEvent.MOUSE_CLICKED, 1, -1, false);
            assertEquals(Arrays.asList("carol", "bob", "alice"), names());

            // the filter button of "Kind", then the value "fruit"
            mouse(MouseEvent.MOUSE_PRESSED, 2, 5, false);
            choose("fruit");
            assertEquals(Arrays.asList("carol", "bob"), names());

            // the header checkbox of column 0 checks the two rows shown, not the hidden one
            mouse(MouseEvent.MOUSE_CLICKED, 0, -1, false);
            assertEquals(Arrays.asList(carol, bob), table.getSelectedItems());
            assertEquals(Arrays.asList("carol", "bob"), names());

            // unchecking a shown row reaches the right item through the sort and filter
            table.setValueAt(false, 1, 0);
            assertEquals(Collections.singletonList(carol), table.getSelectedItems());
            assertTrue(table.isRowChecked(0));
            assertFalse(table.isRowChecked(1));
        });
    }

    @Test
    void quickFilterFieldNarrowsRows() throws Exception {
        show(true);
        onEdt(() -> {
            QuickTableFilterField field = find(frame.getContentPane());
            field.setText("BO");
            assertEquals(Arrays.asList("bob"), names());
            assertEquals(bob, table.getTheActualRowAt(0));
            field.setText("");
            assertEquals(3, table.getRowCount());
        });
    }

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
            mouse(MouseEvent.MOUSE_PRESSED, 1, -1, true);
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            List<String> offered = new ArrayList<>();
            for (Component item : popup.getComponents()) {
                if (item instanceof JCheckBoxMenuItem) {
                    offered.add(((JCheckBoxMenuItem) item).getText());
                }
                assertFalse("TableColumnChooser.resetColumns".equals(item.getName()));
            }
            // column 0 is kept out of the chooser
            assertEquals(Arrays.asList("Name", "Kind"), offered);
            choose("Kind");
            assertEquals(2, table.getColumnCount());
            assertFalse(table.columnVisible(2));

            table.resetHiddenColumns();
            assertEquals(3, table.getColumnCount());
            assertTrue(table.columnVisible(2));
        });
    }
}

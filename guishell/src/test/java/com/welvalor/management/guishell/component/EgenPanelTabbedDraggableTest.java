/*
 * Checks tab dragging in EgenPanelTabbedDraggable with synthetic mouse events on a shown frame. A
 * subclass logs each removeTabAt and each mouse click, so the log shows that neither a drag nor
 * removeOnlyTabAt goes through removeTabAt. titles reports each tab in order and marks the
 * closable ones with "x".
 */
package com.welvalor.management.guishell.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EgenPanelTabbedDraggableTest {

    private final List<String> log = new ArrayList<String>();
    private EgenPanelTabbedDraggable tabs;

    /**
     * The event lands 3 pixels inside the tab's bounds; only a BUTTON1 event carries the
     * button-1-down modifier mask.
     */
    private void mouse(int id, int index, int button) {
        Rectangle r = tabs.getBoundsAt(index);
        tabs.dispatchEvent(new MouseEvent(tabs, id, 0, button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : 0,
            r.x + 3, r.y + 3, 1, false, button));
    }

    private String titles() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A closable tab's title gets "x" appended, so "Ax" means tab A is closable.
            sb.append(tabs.getTitleAt(i)).append(tabs.isTabClosableAt(i) ? "x " : " ");
        }
        return sb.toString().trim();
    }

    @Test
    void draggingReordersWithoutRemoveTabAtAndKeepsTheLastTabLast() throws Exception {
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            tabs = new EgenPanelTabbedDraggable("test") {
                @Override
                public void removeTabAt(int index) {
                    log.add("removeTabAt " + index);
                    super.removeTabAt(index);
                }

                @Override
                public void handleMouseClicked(MouseEvent e) {
                    log.add("clicked " + getTabAtLocation(e.getX(), e.getY()));
                }
            };
            for (String t : new String[] { "A", "B", "C", "+" }) {
                tabs.addTab(t, new JLabel(t));
            }
            // The "+" tab must stay last, so a drop on it lands just before it.
            tabs.setForbidDropBeyondLast(true);
            // Only tab A is closable, so its "x" follows it through the reorder.
            tabs.setClosableAt(0, true, "Stop", "Close", "Close A?");
            frame.add(tabs);
            frame.setSize(500, 200);
            frame.setVisible(true);
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Pressing on A, dragging over C and then onto "+", and releasing there moves A to
                // index 2, giving "B C Ax +", and the moved tab is the one selected.
                mouse(MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1);
                mouse(MouseEvent.MOUSE_DRAGGED, 2, MouseEvent.NOBUTTON);
                mouse(MouseEvent.MOUSE_DRAGGED, 3, MouseEvent.NOBUTTON);
                mouse(MouseEvent.MOUSE_RELEASED, 3, MouseEvent.BUTTON1);
                assertEquals("B C Ax +", titles());
                assertEquals(2, tabs.getSelectedIndex());

                // The right click on tab 1 reaches handleMouseClicked, which logs "clicked 1".
                mouse(MouseEvent.MOUSE_CLICKED, 1, MouseEvent.BUTTON3);
                // This removes B without calling removeTabAt, so the log holds only the click.
                tabs.removeOnlyTabAt(0);
                assertEquals("C Ax +", titles());
            });
            // Read after invokeAndWait returns, so all the logging above has already happened.
            assertEquals(List.of("clicked 1"), log);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}

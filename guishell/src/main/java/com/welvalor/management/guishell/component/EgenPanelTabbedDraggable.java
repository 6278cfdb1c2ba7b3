package com.welvalor.management.guishell.component;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * A JideTabbedPane whose tabs the user can drag with the left mouse button to reorder them, and
 * whose tabs can get a close button that asks for confirmation.
 * <p>
 * Moving a tab never goes through removeTabAt(int), which subclasses override to release what
 * the tab holds: it uses the superclass's removal, like removeOnlyTabAt. Mouse clicks on the tabs
 * are passed to handleMouseClicked.
 */
public class EgenPanelTabbedDraggable extends JideTabbedPane {

    /**
     * Read by canMove on every drag step, so a change takes effect at the next pointer move.
     */
    private boolean forbidDropBeyondLast = false;

    /** Confirmation title and question of each closable tab, by tab component. */
    private final Map<Component, String[]> closeQuestions = new HashMap<Component, String[]>();

    /** The tab being dragged, or -1. */
    private int dragIndex = -1;

    /**
     * @param tabKey the name of this pane
     */
    public EgenPanelTabbedDraggable(String tabKey) {
        setName(tabKey);
        // Close buttons are switched on for the pane. insertTab marks every new tab not closable,
        // so only tabs given a button through setClosableAt show one.
        setShowCloseButton(true);
        setShowCloseButtonOnTab(true);
        setCloseAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // the pane passes the component of the tab whose close button was pressed
                int index = (e.getSource() instanceof Component)
                    ? indexOfComponent((Component) e.getSource()) : getSelectedIndex();
                // A source that is not one of this pane's tabs gives -1, as does having no
                // selection, and then nothing closes.
                if (index >= 0) {
                    confirmClose(index);
                }
            }
        });

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the left button starts a drag. A negative index from getTabAtLocation keeps
                // the drag off until the next press.
                dragIndex = SwingUtilities.isLeftMouseButton(e) ? getTabAtLocation(e.getX(), e.getY()) : -1;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragIndex < 0) {
                    return;
                }
                // Each drag event moves the tab onto the tab under the pointer, and dragIndex
                // follows it, so a long drag moves the tab step by step.
                int target = getTabAtLocation(e.getX(), e.getY());
                if (canMove(dragIndex, target)) {
                    moveTab(dragIndex, target);
                    dragIndex = target;
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragIndex = -1;
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                handleMouseClicked(e);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Called for every mouse click on the pane; subclasses override it (e.g. for a popup menu).
     */
    public void handleMouseClicked(MouseEvent e) {
    }

    /**
     * When true no tab can be dropped on the last tab, and the last tab cannot be dragged: it is
     * kept last (e.g. an "Add" tab).
     */
    public void setForbidDropBeyondLast(boolean forbid) {
        forbidDropBeyondLast = forbid;
    }

    /**
     * Gives the tab a close button (or takes it away). Pressing it asks the yes/no question and,
     * on yes, calls removeTabAt.
     *
     * @param tooltip the close button's tooltip
     */
    public void setClosableAt(int index, boolean closable, String tooltip, String confirmTitle,
                              String confirmQuestion) {
        setTabClosableAt(index, closable);
        if (closable) {
            // Keyed by component, so the question follows the tab when it is moved. The close
            // action is shared, so its SHORT_DESCRIPTION is whichever tooltip was set last.
            closeQuestions.put(getComponentAt(index), new String[] { confirmTitle, confirmQuestion });
            getCloseAction().putValue(Action.SHORT_DESCRIPTION, tooltip);
        } else {
            closeQuestions.remove(getComponentAt(index));
        }
    }

    /**
     * Removes the tab only, through the superclass: an override of removeTabAt(int) is not called.
     */
    public void removeOnlyTabAt(int index) {
        closeQuestions.remove(getComponentAt(index));
        super.removeTabAt(index);
    }

    /**
     * New tabs have no close button until setClosableAt gives them one.
     */
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        setTabClosableAt(indexOfComponent(component), false);
    }

    private void confirmClose(int index) {
        String[] question = closeQuestions.get(getComponentAt(index));
        if (question == null
            || EgenDialog.doYesNoQuestionPopup(this, question[0], question[1])) {
            removeTabAt(index);
        }
    }

    /**
     * Rejects a pointer off the tabs and a move onto itself. With four tabs and the last one
     * fixed, 0 to 2 passes, but 0 to 3 and 3 to 0 do not.
     */
    private boolean canMove(int from, int to) {
        if (from < 0 || to < 0 || from == to) {
            return false;
        }
        int last = getTabCount() - 1;
        return !forbidDropBeyondLast || (from < last && to < last);
    }

    /**
     * Moves a tab with everything set on it; the component stays the same.
     */
    private void moveTab(int from, int to) {
        Component comp = getComponentAt(from);
        String title = getTitleAt(from);
        Icon icon = getIconAt(from);
        Icon disabledIcon = getDisabledIconAt(from);
        String tip = getToolTipTextAt(from);
        boolean enabled = isEnabledAt(from);
        Color background = getBackgroundAt(from);
        Color foreground = getForegroundAt(from);
        Component tabComponent = getTabComponentAt(from);
        boolean closable = isTabClosableAt(from);
        boolean selected = getSelectedIndex() == from;

        // This uses the superclass removal, so a subclass override of removeTabAt does not release
        // a tab that is only moving.
        super.removeTabAt(from);
        // The index counts after the removal. With four tabs, moving 0 to 2 removes tab 0 and then
        // inserts at 2, between the old tabs 2 and 3.
        insertTab(title, icon, comp, tip, to);
        setDisabledIconAt(to, disabledIcon);
        setEnabledAt(to, enabled);
        setBackgroundAt(to, background);
        setForegroundAt(to, foreground);
        setTabComponentAt(to, tabComponent);
        // insertTab has just reset the tab to not closable, so the saved flag is put back after
        // it.
        setTabClosableAt(to, closable);
        if (selected) {
            setSelectedIndex(to);
        }
    }
}

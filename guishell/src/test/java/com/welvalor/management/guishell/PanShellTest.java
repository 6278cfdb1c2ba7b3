/*
 * Starts the shell once through PanShell.main and then drives that one window through eleven
 * tests, which run in the order set by @Order. Before main runs, start clears the saved
 * preferences, stores a master password and adds two saved connections. Test 1 sets the static
 * shell, and every later test uses it. State also carries from test to test: test 2 adds tabs,
 * test 3 closes one of them, and test 4 leaves the cycle delay at 7. Fake connections come from
 * pan(). The offline set and the listeners map let a test switch a connection's state. All Swing
 * access goes through call, edt or later, which run it on the event thread.
 */
package com.welvalor.management.guishell;

import static com.welvalor.management.guishell.GuiDriver.call;
import static com.welvalor.management.guishell.GuiDriver.edt;
import static com.welvalor.management.guishell.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.component.EgenString;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.form.masterlogin.MasterLoginDialog;
import com.welvalor.management.guishell.form.options.OptionsSecurityForm;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.table.CheckboxSelectionTable;
import com.welvalor.management.guishell.util.PreferencesManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The shell jobs, through PanShell.main: each test drives the window main opened, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class PanShellTest {

    /**
     * Null until test 1 logs in; every later test reads it.
     */
    static PanShell shell;
    /**
     * Built when the class loads, so the same proxies can be registered in test 2 and unloaded or
     * removed in test 3.
     */
    static IPanConnection one = pan("one");
    static IPanConnection two = pan("two");

    /**
     * Runs on the test thread. The shell is first made on the event thread, and the connection
     * settings are stored before main reads them.
     */
    @BeforeAll
    static void start() throws Exception {
        // Preferences live under target/ (surefire argLine): each run starts without any.
        if (System.getProperty("java.util.prefs.userRoot") != null)
            for (String node : Preferences.userRoot().childrenNames())
                Preferences.userRoot().node(node).removeNode();
        PanShell.readProps();
        // The shell first, on the event thread, as main makes it; then the saved settings.
        edt(PanShell::getInstance);
        ConnectionManager cm = ConnectionManager.getInstance();
        // Test 1 types this same text into the login dialog.
        cm.setMasterPassword("secret", false);
        // With this flag set, main opens a MasterLoginDialog before the shell frame.
        cm.setUseMasterPassword(true);
        // These two entries are the saved history that test 5 trims: alice is removed and bob
        // stays.
        cm.addConnection("http", "127.0.0.1", 0, "alice", "pw", "egenpcd", null);
        cm.addConnection("http", "localhost", 0, "bob", "pw", "egenpcd", null);
        // The dialogs and frame this opens are found by polling in the tests.
        PanShell.main(new String[0]);
    }

    @Test
    @Order(1)
    void startAsksTheMasterPasswordThenShowsMenuAndAddTab() throws Exception {
        // The dialog is looked for off the event thread, because it may not be showing yet.
        MasterLoginDialog login = window(MasterLoginDialog.class, d -> true);
        edt(() -> find(login, JPasswordField.class, f -> true).setText("secret"));
        edt(() -> button(login, "OK").doClick());
        // Waiting for both conditions avoids reading the frame's title and menus before the login
        // has finished.
        waitFor(() -> !login.isShowing() && PanShell.frame.isShowing());
        shell = PanShell.getInstance();

        assertEquals("Vendor", PanShell.frame.getTitle());
        List<String> menus = new ArrayList<String>();
        JMenuBar bar = PanShell.frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i) != null)
                menus.add(bar.getMenu(i).getText());
        assertEquals(List.of("File", "Edit", "Tools", "Help"), menus);
        assertNotNull(call(() -> find(bar, JButton.class, b -> true)), "vendor logo button");
        // A method reference evaluates shell.getTabs() on the test thread at once; only
        // getTabCount runs on the event thread.
        assertEquals(1, call(shell.getTabs()::getTabCount));
        assertEquals("Add Connection", ((AbstractButton) call(() -> shell.getTabs().getTabComponentAt(0))).getText());
    }

    /**
     * The connections are registered under host/path/user keys before their tabs are added; tests
     * 3 and 8 look tabs up by the same keys.
     */
    @Test
    @Order(2)
    void rotateConnectionsMovesTheSelection() throws Exception {
        // Registered and shown from this (non-event) thread, as the login worker does.
        PanConnectionMgr.getInstance().addConnection("127.0.0.1/egenpcd/one", one);
        PanConnectionMgr.getInstance().addConnection("127.0.0.1/egenpcd/two", two);
        shell.addNewPan("127.0.0.1", "egenpcd", "one", one);
        shell.addNewPan("127.0.0.1", "egenpcd", "two", two);
        assertTrue(shell.hasTab("127.0.0.1", "egenpcd", "two"));
        // Three tabs: the Add Connection tab plus one and two.
        assertEquals(3, call(shell.getTabs()::getTabCount));
        assertEquals("Server two", call(() -> shell.getTabs().getTitleAt(1)));
        // The most recently added pan is the current connection.
        assertEquals(two, call(shell::getCurrentConnection));

        // A delay of 1 makes the selection reach index 0 before waitFor gives up after 10 seconds.
        PreferencesManager.getInstance().setCycleDelay(1);
        JMenuItem rotate = menuItem("Tools", "Rotate Connections");
        edt(rotate::doClick);
        waitFor(() -> shell.getTabs().getSelectedIndex() == 0);
        edt(rotate::doClick);
    }

    /**
     * Depends on test 2: tabs one and two must still be open.
     */
    @Test
    @Order(3)
    void panMgrUnloadRemoveAndBranding() throws Exception {
        // Unloading keeps the tab under its key but replaces its content with a JLabel showing the
        // message.
        shell.unload(one, "Server went away");
        int idx = call(() -> shell.getTabs().getTabIndexByKey("127.0.0.1/egenpcd/one"));
        assertEquals("Server went away", ((JLabel) call(() -> shell.getTabs().getComponentAt(idx))).getText());

        shell.removePanTab(two);
        assertFalse(shell.hasTab("127.0.0.1", "egenpcd", "two"));
        // After two is removed, only the Add Connection tab and one's tab remain.
        assertEquals(2, call(shell.getTabs()::getTabCount));

        DefaultBranding branding = shell.getDefaultBranding();
        assertEquals(0x4A627D, branding.getColorStart());
        assertEquals(16, branding.getTabLogoAsIcon().getIconWidth());
        assertNotNull(branding.getSmallAppIconBytes());
    }

    /**
     * The options are set through the dialog's own fields, so the test checks that OK writes them
     * to the stores.
     */
    @Test
    @Order(4)
    void optionsSavesItsSettings() throws Exception {
        FormDialog options = openOptions();
        // The first EgenString found in the dialog is the cycle delay field, which the assertion
        // below reads back as 7.
        edt(() -> find(options, EgenString.class, f -> true).setValue("7"));
        edt(() -> find(options, JCheckBox.class, c -> "Restore Connections on startup".equals(c.getText())).setSelected(true));
        edt(() -> button(options, "OK").doClick());
        waitFor(() -> !options.isShowing());

        assertEquals(7, PreferencesManager.getInstance().getCycleDelay());
        assertTrue(ConnectionManager.getInstance().getAutoConnectAtStartup());
    }

    /**
     * Edit History opens a second modal dialog on top of Options.
     */
    @Test
    @Order(5)
    void editHistoryRemovesTheCheckedEntries() throws Exception {
        FormDialog options = openOptions();
        // Clicked through invokeLater, because the modal dialog it opens would otherwise block
        // this thread.
        later(() -> button(options, "Edit History").doClick());
        // The history dialog is also a FormDialog; only the table inside it tells it apart from
        // Options.
        FormDialog history = window(FormDialog.class, d -> find(d, CheckboxSelectionTable.class, t -> true) != null);
        @SuppressWarnings("unchecked")
        CheckboxSelectionTable<ConnectionManager.Connection> table = find(history, CheckboxSelectionTable.class, t -> true);
        // Rows are checked through the table model instead of by mouse clicks; each checked row is
        // removed on OK.
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++)
                if ("alice".equals(table.getItemAt(row).user))
                    table.setSelectItem(table.getItemAt(row), true);
        });
        edt(() -> button(history, "OK").doClick());
        waitFor(() -> !history.isShowing());
        // Options is cancelled, yet the history removal remains, so it must be saved when the
        // history dialog's OK is pressed.
        edt(() -> button(options, "Cancel").doClick());

        List<String> users = new ArrayList<String>();
        for (ConnectionManager.Connection c : ConnectionManager.getInstance().getPreviousConnections())
            users.add(c.user);
        assertEquals(List.of("bob"), users);
    }

    @Test
    @Order(6)
    void aboutHoldsTheVersion() throws Exception {
        later(menuItem("Help", "About")::doClick);
        JDialog about = window(JDialog.class, d -> "About Vendor Cloud Console".equals(d.getTitle()));
        JList<?> lines = find(about, JList.class, l -> true);
        List<Object> text = new ArrayList<Object>();
        for (int i = 0; i < lines.getModel().getSize(); i++)
            text.add(lines.getModel().getElementAt(i));
        // The dialog is disposed before the assertion, so a failed check does not leave it open
        // for later tests.
        edt(about::dispose);
        assertTrue(text.contains("1.0.0 (build 1)"), text.toString());
    }

    @Test
    @Order(7)
    void helpTopicOpensItsPage() throws Exception {
        later(menuItem("Help", "Getting Started")::doClick);
        // Any showing frame except the shell frame is taken as the help window.
        JFrame help = window(JFrame.class, f -> f != PanShell.frame);
        // The PCD shell's Getting Started is the Overview topic.
        waitFor(() -> find(help, JTextComponent.class, t -> t.getText().contains("This window manages one server")) != null);
        // a link on a help page opens its topic as further help
        JEditorPane page = call(() -> find(help, JEditorPane.class, p -> true));
        // The event carries only a description and no URL, so the browser must resolve the page
        // name against the directory of the current page.
        edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "shell_getting_started.html")));
        JFrame linked = window(JFrame.class, f -> f != PanShell.frame && f != help);
        waitFor(() -> find(linked, JTextComponent.class, t -> t.getText().contains("each in its own tab")) != null);
        edt(help::dispose);
        edt(linked::dispose);

        // the PAN shell's form dialogs have a Help button that opens the form's topic
        shell.getShellOptions().setProperty("gui.default", "egengui");
        // The finally block restores egenpcd, so later tests again see the PCD shell.
        try {
            FormDialog options = openOptions();
            later(() -> button(options, "Help...").doClick());
            // The help frame is titled with its topic's title, which is how this one is found.
            JFrame topic = window(JFrame.class, f -> f != PanShell.frame && f.getTitle().equals("Options"));
            edt(topic::dispose);
            edt(() -> button(options, "Cancel").doClick());
        } finally {
            shell.getShellOptions().setProperty("gui.default", "egenpcd");
        }
    }

    @Test
    @Order(8)
    void restoredOutOfContactConnectionGetsItsViewOnceConnected() throws Exception {
        // Marked offline before restorePan, so isConnected returns false when the shell checks it.
        IPanConnection three = pan("three");
        offline.add("three");
        shell.restorePan("127.0.0.1", "egenpcd", "three", three);
        int idx = call(() -> shell.getTabs().getTabIndexByKey("127.0.0.1/egenpcd/three"));
        assertEquals("127.0.0.1 is out of contact.", ((JLabel) call(() -> shell.getTabs().getComponentAt(idx))).getText());

        offline.remove("three");
        // Calls the PmListener that the shell registered through addPmListener, as a real
        // connection would once it comes back.
        listeners.get("three").connected(three);
        // Once connected, the placeholder label is replaced by the panel named by PanelClass.
        assertTrue(call(() -> shell.getTabs().getComponentAt(idx)) instanceof View);
        assertEquals("Server three", call(() -> shell.getTabs().getTitleAt(idx)));
        shell.removeTab("127.0.0.1", "egenpcd", "three");
        assertFalse(shell.hasTab("127.0.0.1", "egenpcd", "three"));
    }

    @Test
    @Order(9)
    void editMenuCutsAndPastesOnTheFocusedField() throws Exception {
        // The field is added to the shell so that the Edit menu's actions act on a focused
        // component inside it.
        JTextField field = new JTextField("copy me");
        edt(() -> {
            shell.add(field, java.awt.BorderLayout.NORTH);
            shell.revalidate();
            field.selectAll();
            field.requestFocus();
        });
        // Cut and Paste act on the focus owner, so the menu items are clicked only once focus has
        // arrived.
        waitFor(field::isFocusOwner);
        edt(menuItem("Edit", "Cut")::doClick);
        assertEquals("", call(field::getText));
        edt(menuItem("Edit", "Paste")::doClick);
        // A second paste must insert the same text again, so pasting leaves the clipboard contents
        // in place.
        edt(menuItem("Edit", "Paste")::doClick);
        assertEquals("copy mecopy me", call(field::getText));
        edt(() -> shell.remove(field));
    }

    @Test
    @Order(10)
    void selectedServerHelpActionsJoinTheHelpMenuOfThePanShell() throws Exception {
        // Only the egengui shell adds the selected server's help actions to the Help menu.
        PanShell.getInstance().getShellOptions().setProperty("gui.default", "egengui");
        try {
            // The key matches host/path/user, and the tab is given the registered instance.
            PanConnectionMgr.getInstance().addConnection("127.0.0.1/egenpcd/four", pan("four"));
            shell.addNewPan("127.0.0.1", "egenpcd", "four", PanConnectionMgr.getInstance().getPanConnection("127.0.0.1/egenpcd/four"));
            assertEquals("Help for four", menuItem("Help", "Help for four").getText());
        } finally {
            PanShell.getInstance().getShellOptions().setProperty("gui.default", "egenpcd");
        }
    }

    @Test
    @Order(11)
    void addIsRefusedAtTheTabLimit() throws Exception {
        // A limit one below the current tab count makes the next add exceed it.
        shell.getShellOptions().setProperty("max.connections", "" + (call(shell.getTabs()::getTabCount) - 1));
        try {
            later(menuItem("File", "Add Connection...")::doClick);
            JDialog limit = window(JDialog.class, d -> "Connection Limit Reached".equals(d.getTitle()));
            edt(() -> button(limit, "OK").doClick());
        } finally {
            // Reset to 6 even when the dialog was not found.
            shell.getShellOptions().setProperty("max.connections", "6");
        }
    }

    // ---- helpers

    static final Set<String> offline = ConcurrentHashMap.newKeySet();
    /**
     * Filled from whichever thread calls addPmListener and read by the tests, hence a concurrent
     * map; it keys by user like offline.
     */
    static final Map<String, IPanConnection.PmListener> listeners = new ConcurrentHashMap<String, IPanConnection.PmListener>();

    /** A connection whose class loader names View as its PanelClass. */
    static IPanConnection pan(String user) {
        // Returns the same PanelClass text for any resource name, so whatever the shell reads
        // through this loader names View.
        ClassLoader cl = new ClassLoader(PanShellTest.class.getClassLoader()) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return new ByteArrayInputStream(("PanelClass=" + View.class.getName()).getBytes());
            }
        };
        // Methods not handled in the switch, such as toString and the void ones, return null.
        return (IPanConnection) Proxy.newProxyInstance(cl, new Class<?>[] { IPanConnection.class }, (p, m, a) -> {
            switch (m.getName()) {
            case "getHost": return "127.0.0.1";
            case "getPath": return "egenpcd";
            case "getUser": return user;
            case "getPanName": return "Server " + user;
            // Reads the offline set on each call, so a test can take a connection offline or bring
            // it back.
            case "isConnected": return !offline.contains(user);
            case "addPmListener":
                listeners.put(user, (IPanConnection.PmListener) a[0]);
                return null;
            case "getStateIcon": return ImageMgr.CONNECT.getSmallIcon();
            case "getHelpActions": return List.of(new AbstractAction("Help for " + user) {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                }
            });
            // Identity hashCode and equals keep each proxy distinct as a map key and in
            // assertEquals.
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            default: return null;
            }
        });
    }

    /**
     * Test 8 checks that a connected tab holds a View.
     */
    public static class View extends JPanel {
        public View(IPanConnection pan) {
        }
    }

    /**
     * Options is modal, so it is opened through invokeLater and found by the OptionsSecurityForm
     * it contains.
     */
    static FormDialog openOptions() throws Exception {
        later(menuItem("Tools", "Options...")::doClick);
        return window(FormDialog.class, d -> find(d, OptionsSecurityForm.class, f -> true) != null);
    }

    /**
     * Runs on the event thread; an AssertionError thrown there reaches the test wrapped by
     * invokeAndWait.
     */
    static JMenuItem menuItem(String menu, String item) throws Exception {
        return call(() -> {
            JMenuBar bar = PanShell.frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                // Only menus with that text are searched; null items, such as separators, are
                // skipped.
                for (int j = 0; m != null && menu.equals(m.getText()) && j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && item.equals(m.getItem(j).getText()))
                        return m.getItem(j);
            }
            // Reached only when no menu holds an item with that text.
            throw new AssertionError(menu + " > " + item);
        });
    }

    /**
     * Returns null when no button has that text, so a later doClick on it throws a
     * NullPointerException.
     */
    static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Searches depth-first from the children of c, and c itself is never tested. Unlike
     * GuiDriver.find, it is also called off the event thread.
     */
    static <T> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, p);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends Window> T window(Class<T> type, Predicate<T> p) throws Exception {
        while (true) {
            T found = call(() -> {
                for (Window w : Window.getWindows())
                    if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w)))
                        return type.cast(w);
                return null;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        }
    }

    /** For clicks that open a modal dialog. */
    static void later(Runnable r) {
        // Unlike GuiDriver.later, the caller gets no future with the result.
        SwingUtilities.invokeLater(r);
    }
}

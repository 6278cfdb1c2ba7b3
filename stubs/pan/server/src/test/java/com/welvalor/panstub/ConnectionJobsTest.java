package com.welvalor.panstub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.actions.ApplicationActionManager;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.ConnectionManager.Connection;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.JarManager;
import com.welvalor.management.guishell.connection.PanClassLoader;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.PanTabbedPane;
import com.welvalor.management.guishell.form.login.LoginPanel;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The connection jobs of the shell's real classes against the stand-in server on a free loopback port; the plug-in
 * comes only from the served jar (target/jars), never from the test class path. In order, on one shell.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class ConnectionJobsTest {

    static final String PATH = "egenpcd";
    static final String PANEL = "com.welvalor.management.gui.pcd.PcdPanel";
    static StandInServer server;
    static String host;
    static String key = "127.0.0.1/" + PATH + "/admin";
    static PanTabbedPane tabs;

    @BeforeAll
    static void start() throws Exception {
        for (String node : Preferences.userRoot().childrenNames())
            Preferences.userRoot().node(node).removeNode();
        // JarManager's data dir (user.home is under target/) starts empty too
        File dataDir = new File(System.getProperty("user.home"), ".panmgr");
        if (dataDir.exists())
            try (Stream<Path> files = Files.walk(dataDir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        server = new StandInServer(0, PATH, new File(System.getProperty("panstub.jars")), "admin", "secret");
        server.start();
        host = "127.0.0.1:" + server.getPort();
        PanShell.readProps();
        edt(() -> {
            PanShell.frame = new JFrame();
            PanShell.frame.add(PanShell.getInstance());
            tabs = PanShell.getInstance().getTabs();
        });
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** The login form as the Add dialog shows it, filled in and submitted. */
    static class Login extends LoginPanel {
        Login(String host, String user, String pw) {
            super(null);
            hostAddress.setSelectedItem(host);
            username.setValue(user);
            password.setValue(pw);
        }

        void go() throws Exception {
            submitAsync();
        }
    }

    @Test
    @Order(1)
    void addConnectionDownloadsTheJarsAndShowsThePluginView() throws Exception {
        call(() -> new Login(host, "admin", "secret")).go();
        waitFor(() -> PANEL.equals(view(key).getClass().getName()));

        assertTrue(view(key).getClass().getClassLoader() instanceof PanClassLoader);
        assertThrows(ClassNotFoundException.class, () -> Class.forName(PANEL));
        File dataDir = new File(JarManager.getInstance().getDataDir());
        assertTrue(dataDir.getPath().startsWith(System.getProperty("user.home")));
        assertEquals(1, new File(dataDir, "pcd-gui.jar").list().length);
        assertTrue(new File(dataDir, "jars.data").exists());

        IPanConnection pan = PanConnectionMgr.getInstance().getPanConnection(key);
        assertTrue(pan.isConnected());
        assertEquals(StandInServer.NAME, pan.getPanName());
        assertEquals(1, server.getSessions().size());
        Connection saved = only(ConnectionManager.getInstance().getConnections());
        assertEquals(server.getUuid(), saved.uuid);
        assertEquals("admin", only(ConnectionManager.getInstance().getPreviousConnections()).user);
        // a path after the host is the one logged in to, else the default one
        assertEquals("egengui", call(() -> new Login("127.0.0.1/egengui", "admin", "secret").getPath()));
        assertEquals(PATH, call(() -> new Login(host, "admin", "secret").getPath()));
    }

    @Test
    @Order(2)
    void failedLoginsGiveNoTabAndSaveNothing() throws Exception {
        call(() -> new Login(host, "bob", "wrong")).go();
        waitFor(() -> !PanShell.getInstance().hasTab("127.0.0.1", PATH, "bob"));
        dispose(dialog("Login to 127.0.0.1"));
        // a host where no server listens
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        call(() -> new Login("localhost:" + closed, "bob", "secret")).go();
        waitFor(() -> status(dialog("Login to localhost")).contains("Connection refused"));
        dispose(dialog("Login to localhost"));
        assertFalse(PanShell.getInstance().hasTab("localhost", PATH, "bob"));
        // the same user at the same host a second time: the tab and its connection stay
        IPanConnection first = PanConnectionMgr.getInstance().getPanConnection(key);
        call(() -> new Login(host, "admin", "secret")).go();
        waitFor(() -> status(dialog("Login to 127.0.0.1")).contains("already managing user admin at host 127.0.0.1"));
        dispose(dialog("Login to 127.0.0.1"));
        assertSame(first, PanConnectionMgr.getInstance().getPanConnection(key));

        assertNull(PanConnectionMgr.getInstance().getPanConnection("127.0.0.1/" + PATH + "/bob"));
        assertEquals(1, ConnectionManager.getInstance().getConnections().size());
        assertEquals(1, ConnectionManager.getInstance().getPreviousConnections().size());
        assertEquals(1, server.getSessions().size());
    }

    @Test
    @Order(3)
    void reloadKeepsTheTabAndReplacesTheConnection() throws Exception {
        PanConnectionMgr pcm = PanConnectionMgr.getInstance();
        IPanConnection old = pcm.getPanConnection(key);
        int index = call(() -> tabs.getTabIndexByKey(key));
        Component oldView = view(key);

        old.reload("Reload requested");
        waitFor(() -> !old.isConnected() && pcm.getPanConnection(key) != null
                && view(key) != oldView && PANEL.equals(view(key).getClass().getName()));

        assertNotSame(old, pcm.getPanConnection(key));
        assertTrue(pcm.getPanConnection(key).isConnected());
        assertNull(pcm.getPanConnection(key + " reload"));
        assertEquals(index, (int) call(() -> tabs.getTabIndexByKey(key)));
        assertEquals(1, server.getSessions().size());
    }

    @Test
    @Order(4)
    void closingTheTabLogsOutAndForgetsTheConnection() throws Exception {
        IPanConnection pan = PanConnectionMgr.getInstance().getPanConnection(key);
        edt(() -> tabs.removeTabAt(tabs.getTabIndexByKey(key)));

        assertFalse(pan.isConnected());
        assertTrue(server.getSessions().isEmpty());
        assertNull(PanConnectionMgr.getInstance().getPanConnection(key));
        assertTrue(ConnectionManager.getInstance().getConnections().isEmpty());
        assertEquals(1, ConnectionManager.getInstance().getPreviousConnections().size());
    }

    @Test
    @Order(5)
    void restoreAtStartBringsBackReachableServersAndDropsThoseWhoseLoginThrows() throws Exception {
        ConnectionManager cm = ConnectionManager.getInstance();
        cm.addConnection("http", "127.0.0.1", server.getPort(), "admin", "secret", PATH, null);
        cm.addConnection("http", "localhost", server.getPort(), "admin", "wrong", PATH, null);
        cm.setAutoConnectAtStartup(true);

        edt(ApplicationActionManager::doAutoConnect);
        JDialog warning = dialog("Warning");
        waitFor(() -> view(key) != null && PANEL.equals(view(key).getClass().getName()));
        dispose(warning);
        dispose(dialog("Restore Connections"));

        assertFalse(PanShell.getInstance().hasTab("localhost", PATH, "admin"));
        assertEquals(List.of("127.0.0.1"), cm.getConnections().stream().map(c -> c.ipAddr).collect(Collectors.toList()));
        assertTrue(PanConnectionMgr.getInstance().getPanConnection(key).isConnected());
    }

    @Test
    @Order(6)
    void newerServerOffersRestartAndRefusesTheLogin() throws Exception {
        File jars = new File("target/newer-jars");
        jars.mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(jars, "pcd-gui.jar")))) {
            out.putNextEntry(new ZipEntry("panmanager.ver"));
            out.write("major=99\nminor=0\ncompatibility=0\nbuild=1\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        StandInServer newer = new StandInServer(0, PATH, jars, "admin", "secret");
        newer.start();
        try {
            CompletableFuture<Boolean> offered = CompletableFuture.supplyAsync(() -> {
                try {
                    JDialog offer = dialog("Client Update Required");
                    edt(() -> find(offer, "No").doClick());
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            Exception e = assertThrows(Exception.class, () -> PanConnectionMgr.getInstance().createConnection(
                    null, "localhost", newer.getPort(), "admin", "secret", PATH, null, false));
            assertEquals("Server requires later version of client", e.getMessage());
            assertTrue(offered.get());
            assertTrue(newer.getSessions().isEmpty());
            assertNull(PanConnectionMgr.getInstance().getPanConnection("localhost/" + PATH + "/admin"));
        } finally {
            newer.stop();
            for (File f : jars.listFiles())
                Files.delete(f.toPath());
        }
    }

    // helpers

    static <T> T only(List<T> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    static Component view(String key) throws Exception {
        return call(() -> {
            int i = tabs.getTabIndexByKey(key);
            return i < 0 ? null : tabs.getComponentAt(i);
        });
    }

    /** The texts the dialog shows, joined. */
    static String status(Component c) {
        StringBuilder text = new StringBuilder(c instanceof JLabel ? ((JLabel) c).getText() + "\n"
                : c instanceof JProgressBar ? ((JProgressBar) c).getString() + "\n" : "");
        if (c instanceof java.awt.Container)
            for (Component child : ((java.awt.Container) c).getComponents())
                text.append(status(child));
        return text.toString();
    }

    static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    static AbstractButton find(java.awt.Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof java.awt.Container) {
                AbstractButton b = find((java.awt.Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    static void dispose(Window w) throws Exception {
        edt(w::dispose);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        while (!Boolean.TRUE.equals(condition.call()))
            Thread.sleep(100);
    }

    static <T> T call(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null)
            throw thrown[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}

package com.welvalor.panstub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenEditableCombo;
import com.welvalor.management.guishell.component.EgenName;
import com.welvalor.management.guishell.component.EgenPassword;
import com.welvalor.management.guishell.connection.ConnectionManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The applet job: hosted as the plug-in did, against the stand-in server on a free loopback port. */
@Timeout(60)
class AppletHostTest {

    @Test
    void appletLogsInToItsDocumentBaseAndSavesNothing() throws Exception {
        for (String node : Preferences.userRoot().childrenNames())
            Preferences.userRoot().node(node).removeNode();
        StandInServer server = new StandInServer(0, ConnectionJobsTest.PATH, new File(System.getProperty("panstub.jars")),
                "admin", "secret");
        server.start();
        try {
            List<?> history = ConnectionManager.getInstance().getPreviousConnections();
            URL base = new URL("http://127.0.0.1:" + server.getPort() + "/" + ConnectionJobsTest.PATH + "/");
            JFrame[] window = new JFrame[1];
            SwingUtilities.invokeLater(() -> window[0] = AppletHost.host(base));

            JDialog add = ConnectionJobsTest.dialog("Add Connection");
            ConnectionJobsTest.edt(() -> {
                assertTrue(all(add, EgenEditableCombo.class).stream().noneMatch(Component::isShowing));
                all(add, EgenName.class).get(0).setValue("admin");
                all(add, EgenPassword.class).get(0).setValue("secret");
                ConnectionJobsTest.find(add, "OK").doClick();
            });
            String key = "127.0.0.1/" + ConnectionJobsTest.PATH + "/admin";
            ConnectionJobsTest.tabs = PanShell.getInstance().getTabs();
            ConnectionJobsTest.waitFor(() -> ConnectionJobsTest.view(key) != null
                    && ConnectionJobsTest.PANEL.equals(ConnectionJobsTest.view(key).getClass().getName()));

            assertTrue(PanShell.isAppletMode);
            assertNull(PanShell.frame);
            // Edit, Tools and Help on top of the applet, no File menu
            assertEquals(3, (int) ConnectionJobsTest.call(() -> all(window[0], JMenuBar.class).get(0).getMenuCount()));
            assertEquals(1, server.getSessions().size());
            assertTrue(ConnectionManager.getInstance().getConnections().isEmpty());
            assertEquals(history.size(), ConnectionManager.getInstance().getPreviousConnections().size());
        } finally {
            server.stop();
        }
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }
}

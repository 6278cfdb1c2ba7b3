package com.welvalor.management.guishell.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvalor.management.guishell.PanShell;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/** The login history of a first start: its own JVM, so ConnectionManager is built here. */
class ConnectionHistoryTest {

    /**
     * Formats each entry as user@host/path. A seeded entry has an empty user.
     */
    private static List<String> history(ConnectionManager cm) throws Exception {
        List<String> entries = new ArrayList<String>();
        for (ConnectionManager.Connection c : cm.getPreviousConnections())
            entries.add(c.user + "@" + c.ipAddr + "/" + c.path);
        return entries;
    }

    @Test
    void seededFromTheSettingsThenTenNewestFirst() throws Exception {
        // Removes every preference node so the manager finds no saved history.
        for (String node : Preferences.userRoot().childrenNames())
            Preferences.userRoot().node(node).removeNode();
        PanShell.readProps();
        // The shell settings name the hosts; no jars were downloaded yet.
        Field props = PanShell.class.getDeclaredField("props");
        props.setAccessible(true);
        ((Properties) props.get(null)).setProperty("default.history", "127.0.0.1, localhost");
        new File(PanShell.getDataDir(), "jars.data").delete();

        ConnectionManager cm = ConnectionManager.getInstance();
        // Seeded entries follow the order of the setting and get the path egenpcd.
        assertEquals(List.of("@127.0.0.1/egenpcd", "@localhost/egenpcd"), history(cm));

        // A login to a seeded host takes its entry over.
        cm.addConnection("http", "localhost", 0, "bob", "pw", "egenpcd", null);
        assertEquals(List.of("bob@localhost/egenpcd", "@127.0.0.1/egenpcd"), history(cm));
        // Edit History removes the ticked entry, this one too.
        cm.removeConnections(cm.getPreviousConnections().subList(0, 1));
        assertEquals(List.of("@127.0.0.1/egenpcd"), history(cm));

        List<String> expected = new ArrayList<String>();
        // Eleven logins after the remaining seed make twelve entries, so two are dropped to keep
        // ten.
        for (int i = 0; i <= 10; i++) {
            // The pause gives each login a later timestamp, so the newest-first order is well
            // defined.
            Thread.sleep(5);
            cm.addConnection("http", "127.0.0.1", 0, "u" + i, "pw", "egengui", null);
            expected.add(0, "u" + i + "@127.0.0.1/egengui");
        }
        // The seed without a timestamp goes first, then the oldest login.
        expected.remove("u0@127.0.0.1/egengui");
        assertEquals(expected, history(cm));
        // the last login is the one the Add dialog offers first
        assertEquals("u10", cm.getPrevConnection().user);
        assertEquals("pw", cm.getPreviousConnections().get(0).password);

        // Closing a tab keeps its history (moved to the top) or drops it.
        Thread.sleep(5);
        // true keeps u1's entry and moves it to the top. false drops u10's entry.
        cm.removeConnection("127.0.0.1", "egengui", "u1", true);
        cm.removeConnection("127.0.0.1", "egengui", "u10", false);
        expected.remove("u10@127.0.0.1/egengui");
        expected.remove("u1@127.0.0.1/egengui");
        expected.add(0, "u1@127.0.0.1/egengui");
        assertEquals(expected, history(cm));
        // Of the twelve logins, bob, u1 and u10 have been removed, which leaves nine.
        assertEquals(9, cm.getConnections().size());
        cm.removeAllConnections();
    }
}

/*
 * Checks how the shared ConnectionManager singleton stores login passwords under a master
 * password, and how it reacts when the stored master changes while the shell runs. Each test calls
 * PanShell.readProps before getInstance. The first test removes its two connections in a finally
 * block, so they do not stay in the stored history even when an assertion fails. The second test
 * answers a modal dialog through GuiDriver, so the guard check must run off the test thread.
 */
package com.welvalor.management.guishell.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.GuiDriver;
import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.util.EncryptUtil;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

class ConnectionManagerTest {

    private static final String HOST = "127.0.0.1";
    private static final String PATH = "egenpcd";

    /**
     * Matches on user and HOST only, not on path, so the first entry for that user wins. A missing
     * entry fails the test with an AssertionError instead of returning null.
     */
    private static ConnectionManager.Connection find(ConnectionManager cm, String user) throws Exception {
        for (ConnectionManager.Connection c : cm.getConnections()) {
            if (user.equals(c.user) && HOST.equals(c.ipAddr)) {
                return c;
            }
        }
        throw new AssertionError("no connection for " + user);
    }

    /**
     * Reads the raw "password" bytes from the connection's preferences node and decodes them as
     * UTF-8. This shows the saved form, not the decoded password; with no stored value the null
     * default makes the String constructor throw.
     */
    private static String stored(ConnectionManager cm, String user) {
        return new String(cm.getConnectionNode(HOST, PATH, user).getByteArray("password", null), StandardCharsets.UTF_8);
    }

    @Test
    void passwordsAreSavedUnderTheMasterAndReencodedWhenItIsDropped() throws Exception {
        PanShell.readProps();
        ConnectionManager cm = ConnectionManager.getInstance();
        try {
            // The master is set and validated before any connection is added, so both passwords
            // below are saved under it.
            cm.setMasterPassword("m1", false);
            cm.validateMasterPassword("m1");
            assertThrows(Exception.class, () -> cm.validateMasterPassword("m2"));

            cm.addConnection("https", HOST, 0, "own-a", "pw-a", PATH, null);
            // an empty login field gives a null password
            cm.addConnection("https", HOST, 0, "own-b", null, PATH, null);
            assertEquals("pw-a", find(cm, "own-a").password);
            // A null password reads back as the empty string, not null.
            assertEquals("", find(cm, "own-b").password);
            // Under a master the stored bytes carry the "aes-gcm$" prefix, not the password text.
            assertTrue(stored(cm, "own-a").startsWith("aes-gcm$"));

            // Dropping the master leaves the in-memory password readable and rewrites the stored
            // bytes into the EncryptUtil.encode form.
            cm.setMasterPassword(null, false);
            assertEquals("pw-a", find(cm, "own-a").password);
            assertArrayEquals(EncryptUtil.encode("pw-a"), cm.getConnectionNode(HOST, PATH, "own-a").getByteArray("password", null));
        } finally {
            cm.removeConnection(HOST, PATH, "own-a", false);
            cm.removeConnection(HOST, PATH, "own-b", false);
        }
    }

    @Test
    void aMasterPasswordChangedOrRemovedByAnotherCopyBlocksTheActions() throws Exception {
        PanShell.readProps();
        ConnectionManager cm = ConnectionManager.getInstance();
        // With the master set, turned on and validated, the guard starts out reporting it valid.
        cm.setMasterPassword("m1", false);
        cm.setUseMasterPassword(true);
        cm.validateMasterPassword("m1");
        assertFalse(ConnectionManager.checkMasterPasswordInvalid());

        // Writing a different master straight into the shell's preferences node acts like another
        // running copy changing it behind this one.
        Preferences root = Preferences.userRoot().node(PanShell.getInstance().getPreferencesPath());
        root.putByteArray("master", EncryptUtil.encodePassword("m2").getBytes(StandardCharsets.UTF_8));
        assertGuardRefuses();
        // Removing the stored master must block the actions as well.
        root.remove("master");
        assertGuardRefuses();
    }

    private static void assertGuardRefuses() throws Exception {
        // The check opens a modal "Master Password Incorrect" dialog, so it runs through later
        // while this thread clicks OK. The result must then be true within ten seconds.
        CompletableFuture<Boolean> invalid = GuiDriver.later(ConnectionManager::checkMasterPasswordInvalid);
        GuiDriver.click(GuiDriver.window(JDialog.class, "Master Password Incorrect", null), "OK");
        assertTrue(invalid.get(10, TimeUnit.SECONDS));
    }
}

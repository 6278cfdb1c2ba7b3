/*
 * Fills the user preferences tree with nodes of several older versions and of another application,
 * then builds the shell once, as startup does. PreferencesManager must create its own version's
 * node, seeded from the newest older PanMgr node, including nested per-host nodes. Settings that
 * node lacks fall back to PreferencesManager's defaults. discardOldPreferences then removes every
 * other PanMgr node but keeps the foreign node and its own settings.
 */
package com.welvalor.management.guishell.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvalor.management.guishell.PanShell;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A first start of this version (1.0.0) finds the settings of older versions: its own JVM, so
 * PreferencesManager is built here for the first time.
 */
class PreferencesManagerTest {

    private static void older(String node, int width) {
        Preferences.userRoot().node(node).putInt("app-width", width);
    }

    @Test
    void firstStartCopiesTheNewestOlderVersionAndDiscardDropsTheOthers() throws Exception {
        Preferences userRoot = Preferences.userRoot();
        // Removing every existing node keeps leftovers from earlier runs from changing which
        // version counts as newest.
        for (String node : userRoot.childrenNames())
            userRoot.node(node).removeNode();
        older("PanMgr", 100);
        older("PanMgr-0.9.0", 900);
        older("PanMgr-0.10.0", 1000);
        userRoot.node("PanMgr-0.10.0").putInt("cycle-delay", 12);
        userRoot.node("PanMgr-0.10.0/pan-preferences/127.0.0.1").putInt("pan-horiz-divider-location", 250);
        // A major of 8 ranks below every other major, so this node is passed over despite its
        // higher number; the egen2 node is not chosen either.
        older("PanMgr-8.5.0", 850);
        older("PanMgr-egen2", 2000);
        older("Other-3.0.0", 3000);

        // As main does: the shell is made on the event thread and reaches its preferences.
        PanShell.readProps();
        SwingUtilities.invokeAndWait(PanShell::getInstance);
        PreferencesManager pm = PreferencesManager.getInstance();
        assertEquals("PanMgr-1.0.0", pm.getRoot().name());
        // The width comes from 0.10.0: parts compare as numbers, so 10 is above 9.
        assertEquals(1000, pm.getWidth());
        assertEquals(PreferencesManager.APP_HEIGHT, pm.getHeight());
        assertEquals(12, pm.getCycleDelay());
        // The divider location was copied from the older per-host node, while the missing vertical
        // one takes the default.
        assertEquals(250, pm.getPanPreferences("127.0.0.1").horizDivLoc);
        assertEquals(PreferencesManager.PAN_VERTICAL_DIV_LOC, pm.getPanPreferences("127.0.0.1").verticalDivLoc);

        pm.discardOldPreferences();
        assertEquals(new TreeSet<String>(List.of("Other-3.0.0", "PanMgr-1.0.0")), new TreeSet<String>(Arrays.asList(userRoot.childrenNames())));
        assertEquals(12, pm.getCycleDelay());
        // Cleans up the foreign node the test created; the current version's node stays.
        userRoot.node("Other-3.0.0").removeNode();
    }
}

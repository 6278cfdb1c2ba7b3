/*
 * Checks that HelpMgr maps a class with no help entry to its NYI topic, and that three topic pages
 * exist as resources beside HelpMgr.
 */
package com.welvalor.management.guishell.resources.help;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class HelpMgrTest {

    @Test
    void mapToHelpFallsBackToNyiAndTopicsHavePages() {
        assertSame(HelpMgr.NYI, HelpMgr.mapToHelp("com.example.NoHelpForm", null));
        for (String page : new String[] { "shell_getting_started.html", "shell_add_pan.html", "nyi.html" }) {
            // getResource resolves each page name relative to HelpMgr's package.
            assertNotNull(HelpMgr.class.getResource(page), page);
        }
    }
}

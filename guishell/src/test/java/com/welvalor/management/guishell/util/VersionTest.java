/*
 * Checks that Version parses three or four dot-separated integers, with the fourth taken as the
 * build; that versions compare part by part as numbers, ignoring the build; and that malformed
 * strings are rejected.
 */
package com.welvalor.management.guishell.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parsesAndComparesVersions() {
        Version v = new Version("2.1.3.45");
        assertEquals("2.1.3 (build 45)", v.toString());
        assertEquals(0, new Version("2.1.3").getBuild());
        assertTrue(v.compareTo(new Version("2.1.4")) < 0);
        // Numeric comparison puts 2 below 10.
        assertTrue(v.compareTo(new Version("10.0.0")) < 0);
        // a major of 8 is older than any other major
        assertTrue(new Version("8.9.9").compareTo(new Version("2.0.0")) < 0);
        // Builds 45 and 99 compare equal.
        assertEquals(0, v.compareTo(new Version("2.1.3.99")));
        // Fewer than three parts, or a part that is not a number, throws.
        assertThrows(IllegalArgumentException.class, () -> new Version("2.1"));
        assertThrows(IllegalArgumentException.class, () -> new Version("2.x.1"));
    }
}

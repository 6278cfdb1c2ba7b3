/*
 * Checks that ComplexComparator orders digit runs by numeric value, so eth2 precedes eth10, and
 * that a1 sorts before a1b.
 */
package com.welvalor.management.guishell.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComplexComparatorTest {

    @Test
    void digitRunsCompareByNumber() {
        List<String> names = new ArrayList<>(Arrays.asList("eth10", "eth2", "a1b", "a1", "eth1"));
        names.sort(new ComplexComparator());
        assertEquals(Arrays.asList("a1", "a1b", "eth1", "eth2", "eth10"), names);
        // As plain text, 9 would sort after 10.
        assertTrue(ComplexComparator.doCompare("9", "10") < 0);
    }
}

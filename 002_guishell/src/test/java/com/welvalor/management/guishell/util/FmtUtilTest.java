package com.welvalor.management.guishell.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** FmtUtil's formats go through PrintfFormat (C printf semantics). */
class FmtUtilTest {

    @Test
    void formatsCapacitySizesAndClocks() {
        assertEquals(" 1.5GB", FmtUtil.formatCapacity(1536));
        assertEquals("12.0GB", FmtUtil.formatCapacity(12 * 1024));
        assertEquals("2GB", FmtUtil.formatSizeLowPrecision(2 * FmtUtil.GB));
        assertEquals("1024MB", FmtUtil.formatSizeLowPrecision((long) (1023.6 * FmtUtil.MB)));
        assertEquals("1.5GB", FmtUtil.formatSize(3 * FmtUtil.GB / 2));
        assertEquals("800MHz", FmtUtil.formatClock(800000000L));
        assertEquals("2.4GHz", FmtUtil.formatClock(2400000000L));
    }

    @Test
    void gSwitchesToExponentFormForLargeAndSmallValues() {
        assertEquals("1.23457e+06KB", new PrintfFormat("%gKB").sprintf(1234567.0));
        assertEquals("0.0001", new PrintfFormat("%g").sprintf(0.0001));
        assertEquals("1e-05", new PrintfFormat("%g").sprintf(0.00001));
        assertEquals("-2.50 |", new PrintfFormat("%-6.2f|").sprintf(-2.5));
    }
}

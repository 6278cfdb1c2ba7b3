/*
 * Pins the exact text FmtUtil gives for capacities, sizes, clock rates and dates, including the
 * out-of-range inputs that yield NA or an empty string. It also checks which memory and clock
 * entries parse back to whole megabytes and megahertz, and covers the list, line-splitting and
 * colour helpers.
 */
package com.welvalor.management.guishell.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** FmtUtil's formats go through PrintfFormat (C printf semantics). */
class FmtUtilTest {

    @Test
    void formatsCapacitySizesAndClocks() {
        // formatCapacity takes megabytes: 1536 is 1.5GB, padded with a leading space, while 12288
        // gives 12.0GB.
        assertEquals(" 1.5GB", FmtUtil.formatCapacity(1536));
        assertEquals("12.0GB", FmtUtil.formatCapacity(12 * 1024));
        assertEquals("2GB", FmtUtil.formatSizeLowPrecision(2 * FmtUtil.GB));
        // 1023.6 MB is below a gigabyte, so the unit stays MB and the rounded figure shows 1024.
        assertEquals("1024MB", FmtUtil.formatSizeLowPrecision((long) (1023.6 * FmtUtil.MB)));
        assertEquals("1.5GB", FmtUtil.formatSize(3 * FmtUtil.GB / 2));
        // formatClock takes hertz: 800000000 is 800MHz, and 2400000000 is 2.4GHz.
        assertEquals("800MHz", FmtUtil.formatClock(800000000L));
        assertEquals("2.4GHz", FmtUtil.formatClock(2400000000L));
    }

    @Test
    void gSwitchesToExponentFormForLargeAndSmallValues() {
        // %g keeps six significant digits and switches to exponent form for exponents of 6 or
        // more, or below -4: 1234567 becomes 1.23457e+06 and 0.00001 becomes 1e-05, while 0.0001
        // stays fixed.
        assertEquals("1.23457e+06KB", new PrintfFormat("%gKB").sprintf(1234567.0));
        assertEquals("0.0001", new PrintfFormat("%g").sprintf(0.0001));
        assertEquals("1e-05", new PrintfFormat("%g").sprintf(0.00001));
        // The minus flag left-justifies in width 6, so -2.50 gets one trailing space.
        assertEquals("-2.50 |", new PrintfFormat("%-6.2f|").sprintf(-2.5));
    }

    @Test
    void outOfRangeValuesShowAsNotAvailable() {
        // Zero capacity is NA, yet zero bytes at low precision is 0b, and a negative clock gives
        // an empty string.
        assertEquals(FmtUtil.NA, FmtUtil.formatCapacity(0));
        assertEquals("512MB", FmtUtil.formatCapacity(512));
        assertEquals(FmtUtil.NA, FmtUtil.formatSize(-1));
        assertEquals("0b", FmtUtil.formatSizeLowPrecision(0));
        // getFormattedValueGB takes gigabytes, so 0.5 shows as 512MB.
        assertEquals("512MB", FmtUtil.getFormattedValueGB(0.5f));
        assertEquals("", FmtUtil.formatClock(-1));
        assertEquals(FmtUtil.NA, FmtUtil.formatDate(-1));
        assertEquals(FmtUtil.NA, FmtUtil.formatDateNoTime(null));
    }

    @Test
    void datesUseTheShortUsFormat() {
        // GregorianCalendar months count from zero, so 11 is the twelfth month; the output is
        // month/day/two-digit year on a 24-hour clock.
        long ms = new GregorianCalendar(2026, 11, 2, 15, 4, 5).getTimeInMillis();
        assertEquals("12/02/26 15:04:05", FmtUtil.formatDate(ms));
        assertEquals("12/02/26", FmtUtil.formatDateNoTime(ms));
    }

    @Test
    void memoryAndClockEntriesParseToMbAndMhzOrAreRejected() {
        // Input is trimmed and the unit ignores case; GB multiplies by 1024, and a bare number
        // means megabytes.
        assertEquals(2048, FmtUtil.validateSize(" 2gb "));
        assertEquals(512, FmtUtil.validateSize("512MB"));
        assertEquals(300, FmtUtil.validateSize("300"));
        assertEquals(2000, FmtUtil.validateClock("2GHz"));
        assertEquals(800, FmtUtil.validateClock("800mhz"));
        // Rejected are null, a unit alone, a space before the unit, negatives and fractions.
        for (String bad : new String[] { null, "GB", "2 GB", "-1", "1.5GB" })
            assertThrows(IllegalArgumentException.class, () -> FmtUtil.validateSize(bad), bad);
        assertThrows(IllegalArgumentException.class, () -> FmtUtil.validateClock("fast"));
    }

    /**
     * Breaks fall at newlines, at spaces before the segment length, or mid-word when a word is too
     * long: abcdefghij at length 8 gives abcdefgh and ij. The blank line comes back as a one-space
     * entry.
     */
    @Test
    void stringAsListBreaksAtNewlinesSpacesOrTheSegmentLength() {
        // EgenDialog splits long messages into lines this way.
        assertEquals(Arrays.asList("one two", " three", " ", "abcdefgh", "ij"),
                FmtUtil.stringAsList("one two three\n\nabcdefghij", 8));
        // toListString joins with bare commas, and toList splits arrayToCommaSeparated output back
        // into its items.
        assertEquals("a,b,3", FmtUtil.toListString(new Object[] { "a", "b", 3 }));
        assertEquals(Arrays.asList("a", "b"), FmtUtil.toList(GuiUtilities.arrayToCommaSeparated(new Object[] { "a", "b" })));
        // Alpha is dropped; red, green and blue appear as two hex digits each.
        assertEquals("#0080FF", FmtUtil.colorAsHexString(new Color(0, 128, 255, 10)));
    }
}

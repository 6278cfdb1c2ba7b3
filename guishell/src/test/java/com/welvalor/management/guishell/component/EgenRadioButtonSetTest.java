/*
 * Checks that EgenRadioButtonSet maps values to buttons: nothing is selected at first, setValue
 * selects the button for a known value, and an unknown value leaves no selection, so getValue
 * returns null.
 */
package com.welvalor.management.guishell.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EgenRadioButtonSetTest {

    @Test
    void setValueSelectsTheMatchingButtonAndAnUnknownValueClears() {
        EgenRadioButtonSet<Integer> set =
            new EgenRadioButtonSet<Integer>(4, new String[] { "Normal", "2X", "3X", "4X" }, new Integer[] { 1, 2, 3, 4 });
        assertNull(set.getValue());
        set.setValue(3);
        assertEquals(3, set.getValue());
        set.setValue(2);
        assertEquals(2, set.getValue());
        // 9 is not among the four values, so the selection is cleared.
        set.setValue(9);
        assertNull(set.getValue());
    }
}

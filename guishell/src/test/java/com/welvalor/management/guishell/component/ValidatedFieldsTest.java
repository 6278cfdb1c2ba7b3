/*
 * Exercises the validated input fields on their own, the way a form checks them through
 * isFieldValid and isComplexValid. The tests cover required and disabled strings, a character
 * filter, change-listener notification, name rules, and a password pair linked through
 * PasswordValidator. They also cover enum and editable combos and a trimmed text area, each
 * reading the tooltips that explain an invalid value.
 */
package com.welvalor.management.guishell.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.component.validation.PasswordValidator;
import com.welvalor.management.guishell.component.validation.PasswordValidator.FieldKey;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.jupiter.api.Test;

/** The validated input fields as a form uses them: AbstractForm asks isFieldValid and isComplexValid. */
class ValidatedFieldsTest {

    @Test
    void requiredStringIsInvalidUntilFilledAndValidOnceDisabled() {
        // The true flag makes this field required: while empty it is invalid, and the valid
        // button's tooltip says so.
        EgenString field = new EgenString(null, true);
        List<Object> changes = new ArrayList<Object>();
        field.addChangeListener(e -> changes.add(e.getSource()));
        assertFalse(field.isFieldValid());
        assertEquals("Required Field", field.validButton.getToolTipText());

        // The value is trimmed to "host", one change event names the field as its source, and the
        // tooltip is cleared.
        field.setValue("  host  ");
        assertTrue(field.isFieldValid());
        assertEquals("host", field.getValue());
        assertEquals(List.of(field), changes);
        assertNull(field.validButton.getToolTipText());

        // Text that is only blanks reads as null, which fails the required check.
        field.setValue("   ");
        assertNull(field.getValue());
        assertFalse(field.isFieldValid());

        // A disabled field is cleared and counts as valid.
        field.setValue("x");
        field.setEnabled(false);
        assertNull(field.getValue());
        assertTrue(field.isFieldValid());
    }

    @Test
    void documentFilterDropsAnInsertWithADisallowedCharacter() {
        EgenString digits = new EgenString("12", false);
        digits.setDocumentFilter("0123456789");
        digits.textField.setCaretPosition(2);
        // "3a" contains a character outside the allowed digits, so the whole insert is dropped,
        // not just the "a".
        digits.textField.replaceSelection("3a");
        assertEquals("12", digits.getValue());
        digits.textField.replaceSelection("34");
        assertEquals("1234", digits.getValue());
        assertTrue(digits.isFieldValid());

        // a listener may remove itself while notified, and the others are still told
        List<String> seen = new ArrayList<String>();
        digits.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                seen.add("once");
                // The listener removes itself during notification; the "always" listener added
                // after it must still be told of the same change.
                digits.removeChangeListener(this);
            }
        });
        digits.addChangeListener(e -> seen.add("always"));
        digits.setValue("56");
        assertEquals(List.of("once", "always"), seen);
        // the filter lets a clear through
        digits.setValue(null);
        // A null value clears the text to empty, and the digit filter does not block that.
        assertEquals("", digits.textField.getText());
    }

    @Test
    void nameChecksItsFirstCharacterTheRestAndTheLength() {
        EgenName name = new EgenName("", true);
        assertFalse(name.isFieldValid());
        // A leading '.', letters, digits, '_' and '-' are all accepted.
        name.setValue(".a_b-c9");
        assertTrue(name.isFieldValid());

        // '_' may appear inside a name but not as its first character.
        name.setValue("_ab");
        assertFalse(name.isFieldValid());
        assertEquals("Start character: '_' is not letter, digit, or '.'", name.textField.getToolTipText());
        name.setValue("a b");
        assertFalse(name.isFieldValid());
        assertEquals("Character: ' ' is not letter, digit or any of '._-'", name.textField.getToolTipText());

        // A name exactly MAX_NAME_LENGTH long is valid; one more character fails with the
        // 32-character message.
        String max = "n".repeat(EgenName.MAX_NAME_LENGTH);
        name.setValue(max);
        assertTrue(name.isFieldValid());
        assertEquals("Enter valid Name/ID", name.textField.getToolTipText());
        name.setValue(max + "n");
        assertFalse(name.isFieldValid());
        assertEquals("Name is longer than 32 characters max", name.textField.getToolTipText());
    }

    @Test
    void passwordValidatorFlagsTheConfirmationOnAMismatch() {
        // As MasterPasswordPanel wires its two fields.
        EgenPassword password = new EgenPassword(null, true);
        EgenPassword confirm = new EgenPassword(null, true);
        PasswordValidator validator = new PasswordValidator();
        // The primary and secondary fields are registered as a pair, so a change in either one
        // re-checks the match.
        validator.addField(FieldKey.PRIMARY, password);
        validator.addField(FieldKey.SECONDARY, confirm);

        password.setValue("secret");
        confirm.setValue("secreT");
        // Each field is valid on its own; the mismatch shows only as a complex error, and only on
        // the confirmation field.
        assertTrue(confirm.isFieldValid());
        assertFalse(confirm.isComplexValid());
        assertTrue(password.isComplexValid());
        assertEquals("Password field values must match", confirm.textField.getToolTipText());

        confirm.setValue("secret");
        assertTrue(confirm.isComplexValid());
        // Changing the first field re-checks the pair.
        password.setValue("other");
        assertFalse(confirm.isComplexValid());
        // An emptied field is a field error; the complex error is cleared.
        confirm.setValue(null);
        assertFalse(confirm.isFieldValid());
        // A null confirmation fails its own required check, while the pair check no longer reports
        // a mismatch.
        assertTrue(confirm.isComplexValid());
    }

    @Test
    void enumChoiceSelectsTypesAndReplacesItsChoices() {
        // The first choice is selected at start.
        EgenEnumChoice choice = new EgenEnumChoice(new String[] { "small", "medium", "large" });
        List<Object> changes = new ArrayList<Object>();
        choice.addChangeListener(e -> changes.add(e));
        assertEquals("small", choice.getSelectedChoice());

        choice.setSelectedChoice("large");
        assertEquals(2, choice.getSelectedChoiceIndex());
        // Selecting "large" fires exactly one change event.
        assertEquals(1, changes.size());
        // Typable by default: text outside the choices is kept but is no data.
        choice.setSelectedChoice("huge");
        assertEquals("huge", choice.getSelectedChoice());
        assertFalse(choice.hasData());
        // Read only: a value outside the choices is ignored.
        choice.setReadOnly(true);
        choice.setSelectedChoice("medium");
        choice.setSelectedChoice("huge");
        assertEquals("medium", choice.getSelectedChoice());

        // New choices select the first one, and null empties the list, so the index becomes -1.
        choice.setChoices(new String[] { "a", "b" });
        assertEquals("a", choice.getSelectedChoice());
        choice.setChoices(null);
        assertEquals(0, choice.getItemCount());
        assertEquals(-1, choice.getSelectedChoiceIndex());
    }

    @Test
    void editableComboValidatesThroughItsFieldAndTakesTypedText() {
        // As LoginPanel builds its host combo; the history fills it later.
        EgenEditableCombo<EgenString> hosts = new EgenEditableCombo<EgenString>(new EgenString(null, true), null);
        assertNull(hosts.getValue());
        assertFalse(hosts.isFieldValid());

        hosts.addItem("127.0.0.1");
        hosts.addItem("localhost");
        hosts.setSelectedIndex(1);
        assertEquals("localhost", hosts.getValue());
        assertTrue(hosts.isFieldValid());

        // Typed text goes into the combo on focus loss; the selected item keeps the trailing
        // space, while getValue trims it.
        hosts.field.setValue("127.0.0.2 ");
        for (FocusListener l : hosts.field.textField.getFocusListeners())
            l.focusLost(new FocusEvent(hosts.field.textField, FocusEvent.FOCUS_LOST));
        assertEquals("127.0.0.2 ", hosts.getSelectedItem());
        assertEquals("127.0.0.2", hosts.getValue());
    }

    @Test
    void textAreaValueIsTrimmedOrNull() {
        // The value is trimmed at both ends, keeping the inner newline, and blank text reads as
        // null with no data, firing a change.
        EgenText text = new EgenText("  line one\nline two  ", "help");
        List<Object> changes = new ArrayList<Object>();
        text.addChangeListener(e -> changes.add(e));
        assertEquals("line one\nline two", text.getValue());
        text.setValue(" \n ");
        assertNull(text.getValue());
        assertFalse(text.hasData());
        assertFalse(changes.isEmpty());
    }
}

package com.welvalor.management.guishell.component;

import javax.swing.JPasswordField;

/**
 * A masked EgenString: the same validation, required marker and value handling, in a
 * JPasswordField.
 */
public class EgenPassword extends EgenString {

    public EgenPassword(Object initial, boolean required) {
        // Supplies a JPasswordField, so EgenString does not create a plain JTextField.
        super(new JPasswordField(), initial, required);
    }
}

package com.welvalor.management.guishell.component;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * component for entry of a name or ID, with a maximum length as
 * specified in {@link #MAX_NAME_LENGTH}
 * 
 */
public class EgenName extends EgenString {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenName.java,v 1.2 2016/02/05 14:37:06 dblack Exp $";
    public static final String EXTRA_LEGAL_STRING = "_.-";
    /**
     * Length is checked only after every character has passed.
     */
    public static final int MAX_NAME_LENGTH = 32;
    protected String requiredErrorStr = "Name required";

    // always reports no error; validation is done by the input verifier
    public boolean error(String error) {
        return false;
    }

    public EgenName(String text) {
        this(text, false);
    }

    public void setRequiredErrorString(String str) {
        requiredErrorStr = str;
    }

    public EgenName(String text, boolean isRequired) {
        this(text, isRequired, null);
    }

    public EgenName(String text, boolean isRequired, String requiredStr) {
        super(text, isRequired);
        setTooltipDefault("Enter valid Name/ID");
        if (requiredStr != null) {
            setRequiredErrorString(requiredStr);
        }
        setInputVerifier(new InputVerifier() {
            // Focus can always leave the field, even while verify reports an error.
            public boolean shouldYieldFocus(JComponent component) {
                return true;
            }

            public boolean verify(JComponent input) {
                // A non-null empty value is not caught here and makes chars[0] throw.
                String value = getValue();
                if (value == null) {
                    setError("Name must be specified");
                    return false;
                }

                // first char requires alpha check or '.'
                char[] chars = value.toCharArray();
                // The first character must be a letter, digit or '.'; '_' and '-' are allowed only
                // after it.
                char firstChar = chars[0];
                if (!Character.isLetterOrDigit(firstChar) && firstChar != '.') {
                    setError("Start character: '" + firstChar + "' is not letter, digit, or '.'");
                    return false;
                }

                // subsequent characters
                char ch;
                for (int i = 1; i < value.length(); i++) {
                    ch = chars[i];
                    if (!Character.isLetterOrDigit(ch)) {
                        // if it is not alpha or digit, we need to check if it specified in legal specials chars or not
                        if (EXTRA_LEGAL_STRING.indexOf(ch) < 0) {
                            setError("Character: '" + ch + "' is not letter, digit or any of '._-'");
                            return false;
                        }
                    }
                }

                // length max test
                if (value.length() > MAX_NAME_LENGTH) {
                    setError("Name is longer than " + MAX_NAME_LENGTH + " characters max");
                    return false;
                }

                return true;
            }
        });
    }
}

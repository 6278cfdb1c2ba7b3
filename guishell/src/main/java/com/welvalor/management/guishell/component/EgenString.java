package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.component.validation.ComplexValidator;
import com.welvalor.management.guishell.component.validation.Validatable;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.resources.messages.MessagesBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * General-purpose, single-line string editor, specifically EgenString.
 * Provides validation and some related features.
 *
 * It provides:
 * <ul>
 * <li> Optional input verifier.
 * <li> Visual indication of required field
 * <li> Visual indication of valid input
 * <li> Tooltip value display
 * </ul>
 *
 */
public class EgenString extends JPanel implements Validatable {
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenString.java,v 1.5 2015/04/06 18:29:16 jdoe Exp $";

    protected EgenStyle style = EgenStyle.getInstance();
    protected MessagesBundle msgBundle = MessagesBundle.getInstance();
    protected ChangeEventAdapter changeListeners = new ChangeEventAdapter();

    protected JTextField textField; // is installed into us as a component
    protected String initialValue;
    protected boolean textSetting = false;

    protected boolean fieldValidValue;
    protected boolean required;
    protected boolean cplxValidValue = true;
    protected JButton validButton; // provides a valid/required/invalid display
    protected String tooltipString;
    protected String allowedCharacters = null;
    protected boolean validCharacters = true;

    protected boolean clearOnDisable = true; // clear the value when disabled
    protected ComplexValidator complexValidator;

    protected final int DEFAULT_WIDTH = EgenStyle.scale(200);
    protected final int DEFAULT_HEIGHT = EgenStyle.scale(20);

    /**
     * Delegates with no supplied text field, so a new JTextField is created, and the field is
     * optional.
     */
    public EgenString(Object initial) {
	this(null, initial, false); // 1 parameter
    }

    public EgenString(Object initial, boolean required) {
	this(null, initial, required); // 2 parameters
    }

    /**
     * Builds the panel: the text field on the left and a small borderless icon button on the
     * right. The button shows the valid, required or invalid state. If field is null, a new
     * JTextField is created.
     */
    public EgenString(JTextField field, Object initial, boolean isReq) {

	textField = ((field == null) ? new JTextField() : field);
	textField.setToolTipText("");
	int width = DEFAULT_WIDTH;
	int minWidth = EgenStyle.scale(100);
	int height = DEFAULT_HEIGHT;
	// Button size comes from DEFAULT_HEIGHT. At scale factor 1, height 20 gives an 11 x 16 button,
	// and the panel's preferred width is 200 + 11 + 2 = 213.
	int button_w = DEFAULT_HEIGHT - 9;
	int button_h = DEFAULT_HEIGHT - 4;
	
	textField.setOpaque(false);
	// The panel draws the line border, so the text field's own border is removed. This makes field
	// and button look like one box.
	textField.setBorder(null);
	this.setBorder(new LineBorder(Color.gray));
	this.setPreferredSize( new Dimension( width+button_w+2, height ) );
	textField.setPreferredSize( new Dimension( width, height ) ) ;
	textField.setMinimumSize( new Dimension( minWidth, height ) );

	this.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();

	// add textField
	gbc.gridx = 0;
	gbc.gridy = 0;
	// The 2-pixel left inset keeps the text off the panel's line border.
	gbc.insets = new Insets(0, 2, 0, 0);
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	add(textField, gbc);

	// add valid button display

	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 0.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);

	validButton = new JButton();
	validButton.setFocusable(false);
	validButton.setContentAreaFilled(false);
	validButton.setBorder(null);
	validButton.setFocusPainted(false);
	validButton.setPreferredSize( new Dimension( button_w, button_h ) );
	validButton.setMaximumSize( new Dimension( button_w, button_h ) );
	validButton.setMinimumSize( new Dimension( button_w, button_h ) );
	validButton.setToolTipText("validButton Tooltip");
	add(validButton, gbc);

	required = isReq;
	// An optional field starts valid. A required field starts invalid until it has text.
	fieldValidValue = true; // default is valid (if optional)
	if (isReq) {
	    fieldValidValue = false;
	}

	setPreferredSize( new Dimension( width+button_w+2, height ) );
	EgenUtil.setStyle(this);
	textField.setBackground( EgenStyle.getEgenTextBackgroundColor() );
	textField.setMargin(new Insets(0, 0, 0, 0));
	textField.setHorizontalAlignment(SwingConstants.LEFT);

	// set initial value if provided
	if (initial != null) {
	    // Runs before the document listener is added, so the initial text fires no change
	    // listeners. setText still validates it.
	    setValue(initial.toString()); // string value
	    setInitialValue(initial.toString()); // string value
	}

	EgenUtil.installEditMenu(textField);

	// Document Listener
	textField.getDocument().addDocumentListener(new DocumentListener() {
		public void changedUpdate(DocumentEvent e) {
		    validateValue();
		    updateListeners(e);
		}

		public void insertUpdate(DocumentEvent e) {
		    validateValue();
		    updateListeners(e);
		}

		public void removeUpdate(DocumentEvent e) {
		    // setText clears the old text before inserting the new text. While textSetting is set,
		    // that intermediate removal neither validates nor notifies. The insert that follows
		    // does both, or setText itself when nothing is inserted.
		    if (!textSetting) {
			validateValue();
			updateListeners(e);
		    }
		}

	    });// DocumentListener

	// InputVerifier
	textField.setInputVerifier(new InputVerifier() {
		// Always yields focus, so invalid text never traps the cursor in the field.
		public boolean shouldYieldFocus(JComponent input) {
		    return true;
		}

		public boolean verify(JComponent input) {
		    // additional validation code here
		    return true;
		}
	    });// InputVerifier

	textField.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent e) {
		renderValid();
	    }

	    @Override
	    public void focusLost(FocusEvent e) {
		renderValid();
	    }
	});

	// Validated now so a required, empty field shows the required icon at once. An optional field
	// already renders as valid.
	if (required) {
	    validateValue();
	}

    }// constructor

    // ---------------------------------------------------------------------------
    // EgenStringDataInfo
    // ---------------------------------------------------------------------------

    // initial string value, compared against by isInitial()
    public void setInitialValue(String initialV) {
	initialValue = initialV;
    }

    public void setRequired(boolean required) {
	this.required = required;
    }

    public void setClearOnDisable(boolean setting) {
	clearOnDisable = setting;
    }

    // store a tooltip, used always when setTooltip() is called with null
    public void setTooltipDefault(String tipString) {
	tooltipString = tipString;
	setTooltip(tipString);
    }

    /**
     * Also makes the given text the default. validateValue later restores it by calling
     * setTooltip(null).
     */
    public void setToolTipText(String tipString) {
	setTooltipDefault(tipString);
    }

    // call with null parameter to restore default tooltip
    public void setTooltip(String tipString) {
        // A null argument restores the default stored by setTooltipDefault.
        textField.setToolTipText( tipString == null ? tooltipString : tipString);
    }

    // pass-through methods
    @Override
    public void setInputVerifier(InputVerifier inputVerifier) {
	textField.setInputVerifier(inputVerifier);
    }

    @Override
    public InputVerifier getInputVerifier() {
	return textField.getInputVerifier();
    }

    // pass-through methods
    public Document getDocument() {
	return textField.getDocument();
    }

    public void setDisabledTextColor(Color c) {
	textField.setDisabledTextColor(c);
    }

    public void setEditable(boolean b) {
	textField.setEditable(b);
    }

    @Override
    public void setEnabled(boolean b) {
	textField.setEnabled(b);
	// Enabled uses the standard background and disabled uses the dialog background, so a disabled
	// field blends into the dialog.
	this.setBackground( b ? EgenStyle.getEgenStandardBackgroundColor() : EgenStyle.getDialogBackgroundColor());
	textField.setBackground( b ? EgenStyle.getEgenStandardBackgroundColor() : EgenStyle.getDialogBackgroundColor());
	// The value is cleared before validation, so listeners see the emptied value. A disabled field
	// always validates as valid.
	if (!b && clearOnDisable)
	    this.setValue(null);
	validateValue();
	// Listeners are notified with no document event. updateListeners does not use the event.
	updateListeners(null);
    }

    public void setColumns(int n) {
	textField.setColumns(n);
    }

    // ---------------------------------------------------------------------------
    // EgenStringComponent
    // ---------------------------------------------------------------------------

    public void selectAll() {
	textField.selectAll();
    }

    @Override
    public synchronized void addFocusListener(FocusListener l) {
	textField.addFocusListener(l);
    }

    @Override
    public synchronized void removeFocusListener(FocusListener l) {
	textField.removeFocusListener(l);
    }

    @Override
    public void requestFocus() {
	textField.requestFocus();
    }

    @Override
    public boolean hasFocus() {
	return textField.hasFocus();
    }

    // ---------------------------------------------------------------------------
    // EgenStringValidator
    // ---------------------------------------------------------------------------

    public boolean isRequired() {
	return required;
    }

    @Override
    public boolean isEnabled() {
	return textField.isEnabled();
    }

    public boolean isInitial() {
	// Counts empty text as initial, as well as text equal to initialValue. This compares raw text
	// without trimming.
	return (textField.getText() == null || textField.getText().equals("") || textField.getText().equals(initialValue));
    }

    public void setComplexValidator(ComplexValidator cplVal) {
	complexValidator = cplVal;
    }

    /**
     * Validate the entire value for various criteria
     * including input verifier (if present), required status
     * complex validator, allowed characters
     */
    public void validateValue() {

	// clear tooltip
	setTooltip(null);

	// Trimmed text, or null if empty. Only the character check uses this copy.
	String text = getValue();

	// validate characters if necessary
	if (allowedCharacters != null) {
	    // An empty optional field passes the character check. An empty required field fails it,
	    // because stringCharsValid returns false for null.
	    if (!required && text == null) {
		validCharacters = true;
	    } else {
		validCharacters = stringCharsValid(text);
	    }
	}

	if (!isEnabled()) {
	    // If disabled (i.e. off form), always be valid (no error).
	    fieldValidValue = true;
	}

	else {
	    if (EgenUtil.isEmptyString(getValue())) {
		// if the string(s) are empty, we are valid if we are
		// not required
		fieldValidValue = !required;
	    }

	    else {
		// text is not empty, validate with our inputverifier if we have one
		InputVerifier verifier = getInputVerifier();
		// The verifier receives the text field, not this panel.
		fieldValidValue = (verifier == null ? true : verifier.verify(textField));
	    }
	}

	// Then validate with our complexValidator (if present) to set cplxValidValue
	if (complexValidator != null) {
	    if (complexValidator.fieldsValid()) {
		complexValidator.validate();
	    }
	    complexValidator.renderValid();
	} else {
	    renderValid();
	}

    }// validate

    public void setError(String stat) {
	setTooltip(stat);
    }

    public void setComplexError(String valueStatus) {
	setError(valueStatus);
	// A null status means the complex check passed and restores the default tooltip.
	cplxValidValue = (valueStatus == null);
    }

    public boolean isFieldValid() {
	// A disabled field always reports valid, whatever its flags hold.
	return (isEnabled() ? (validCharacters && fieldValidValue) : true);
    }

    public boolean isComplexValid() {
	return cplxValidValue;
    }

    public void renderValid() {
	// Checks raw text, so whitespace-only text goes to the validity branches, even though getValue
	// returns null for it.
	if (textField.getText().isEmpty()) {
	    setButtonState( (required && textField.isEnabled()) ? 1 : 0 );
	}
	else if (fieldValidValue && validCharacters && cplxValidValue) {
	    setButtonState(0); // valid
	} else {
	    // An enabled invalid field shows state 2 while focused and state 3 otherwise. The focus
	    // listener re-renders whenever focus changes.
	    setButtonState( (!textField.isEnabled()) ? 0 : textField.hasFocus() ? 2 : 3 );
	}
    }

    // flag a validity state
    public void renderValid000(boolean valid) {

	Color requiredBkgnd = new Color(255, 255, 128);
	Color errBkgnd = new Color(255, 150, 150);

	
	if (valid || textField.getText().isEmpty() ) {
	    textField.setBackground( ( required && textField.isEnabled() ) ? requiredBkgnd : errBkgnd );
	}
	else {
	    textField.setBackground( (!textField.isEnabled()) ? requiredBkgnd : errBkgnd );
	}
    }

    // 0 = valid, 1 = required, 2 = invalid with focus, 3 = invalid
    protected void setButtonState(int stat) {
	// States: 0 shows no icon; 1 shows the required icon; 2 shows the RECONNECTING icon; 3 shows
	// the critical icon. Any other value renders as 3.
	validButton.setIcon( ((stat == 0) ? null : ( (stat == 1) ? ImageMgr.REQUIRED_FIELD.getSmallIcon() :
						 ( ( (stat == 2) ? ImageMgr.RECONNECTING.getSmallIcon() :
						     ImageMgr.TREE_HEALTH_CRITICAL.getSmallIcon() ) ) ) ) );
	validButton.setToolTipText( ((stat == 0) ? null : ( (stat == 1) ? "Required Field" : "Field invalid" ) ) );
    }

    public void addChangeListener(ChangeListener l) {
	changeListeners.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
	changeListeners.removeChangeListener(l);
    }

    protected void updateListeners(DocumentEvent event) {
	// The event is always this panel. The document event is not passed on.
	if (changeListeners.hasChangeListeners()) {
	    changeListeners.fireChangeEvent(this);
	}
    }

    protected boolean stringCharsValid(String text) {
	// Null counts as invalid. Every character must appear somewhere in allowedCharacters. For
	// example, with "0123456789", "12a" is rejected at 'a'.
	if (text == null)
	    return false;
	for (char c : text.toCharArray()) {
	    if (!allowedCharacters.contains(String.valueOf(c))) {
		return false;
	    }
	}
	return true;
    }

    // ---------------------------------------------------------------------------
    // EgenString-specific functions
    // ---------------------------------------------------------------------------

    // return string with whitespace trimmed, null if empty
    public String getValue() {
	// Any exception while reading the text yields null, the same as empty.
	try {
	    String val = getText();
	    if (EgenUtil.isEmptyString(val)) {
		return null;
	    }
	    return val.trim();
	} catch (Exception e) {
	    return null;
	}
    }

    public String getText() {
	return (textField.getText());
    }

    public void setValue(Object input) {
	if (input != null)
	    setValue(input.toString());
	else
	    setText(null);
    }

    public void setValue(String input) {
	// Empty input clears the field rather than setting an empty string.
	if (!EgenUtil.isEmptyString(input)) {
	    setText(input);
	} else {
	    setText(null);
	}
    }

    public void setText(String t) {
	// The flag must be reset before validateValue. Otherwise later user deletions would be
	// ignored.
	// A clear has no insert to follow the quiet removal, so listeners are told here.
	boolean clearing = (t == null || t.length() == 0) && textField.getDocument().getLength() > 0;
	textSetting = true; // workaround for setText insist on firing document
	// events with delete range > 0
	textField.setText(t);
	textSetting = false;
	validateValue();
	if (clearing)
	    updateListeners(null);
    }

    public void setAllowedCharacters(String allowedChars) {
	allowedCharacters = allowedChars;
    }

    /**
     * This also sets allowedCharacters, so validation agrees with the filter. An insert or paste
     * containing any disallowed character is dropped whole, not trimmed.
     */
    public void setDocumentFilter(String allowedChars) {
	allowedCharacters = allowedChars;
	DocumentFilter documentFilter = new DocumentFilter() {
		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
		    throws BadLocationException {
		    if (stringCharsValid(string)) {
			super.insertString(fb, offset, string, attr);
		    }
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		    throws BadLocationException {
		    // null text only removes, as setText(null) clears the field
		    if (text == null || stringCharsValid(text)) {
			super.replace(fb, offset, length, text, attrs);
		    }
		}
	    };
	((AbstractDocument) textField.getDocument()).setDocumentFilter(documentFilter);
    }

}// class EgenString

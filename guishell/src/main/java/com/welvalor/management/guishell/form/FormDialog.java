/*
 * Hosts a Form in a dialog with an OK, Cancel and optional Help button row, and gives the form a
 * FormContainer through which it can close the dialog, raise it, show messages or errors, and set
 * a busy state. The constructor builds the buttons first; setForm must come later, because it
 * installs those buttons, takes the title from the form, wraps the form's component in a padded
 * panel, then packs and centers the dialog. OK submits through the form and closes only when
 * submit succeeds, while for error forms OK simply closes. For AbstractForm instances the OK
 * button's enabled state follows the form's validity through a change listener.
 */
package com.welvalor.management.guishell.form;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenButton;
import com.welvalor.management.guishell.component.EgenButtonPanel;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.EgenTrackableWindow;
import com.welvalor.management.guishell.util.GuiUtilities;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormDialog extends JDialog implements EgenTrackableWindow {

	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton helpButton;
	
	protected Form form;
	
	/**
	 * One border shared by every dialog: an outer 8-pixel empty margin around a raised bevel;
	 * error forms get no border.
	 */
	private static Border formBorder = createFormBorder(); 

	/**
	 * Modal, with a null title, so setForm needs the form to supply a preferred title unless
	 * setTitle is called first.
	 */
	public FormDialog(Frame parent, Image iconImage) {
		this(parent, null, iconImage, true);
	}

	public FormDialog(Frame parent, Image iconImage, boolean modal) {
		this(parent, null, iconImage, modal);
	}

	public FormDialog(Frame parent, String formTitle, Image iconImage) {
		this(parent, formTitle, iconImage, true);
	}

	/**
	 * Buttons exist before any form is set; their listeners read the form field only when clicked,
	 * so setForm must run before the dialog is shown.
	 */
	public FormDialog(Frame parent, String formTitle, Image iconImage, boolean modal) {
		super(parent, formTitle, modal);
		setIconImage(iconImage);
		createButtons();
		// Closing from the window frame disposes the dialog without calling submit, the same as
		// Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we){
				dispose();
			}
		});
	}
	
	/**
	 * Order matters: the container and buttons come first, installButtons reads isErrorForm, and
	 * pack runs only after the form component is added.
	 */
	public void setForm(Form theForm) {
		form = theForm;
		form.setContainer(formContainer);
		installButtons();
		
		// OK enables only while isFormValid is true; the listener keeps it current and the direct
		// call below sets the first state before any change event.
		if (form instanceof AbstractForm) { 
			final AbstractForm theAbstractForm = (AbstractForm)theForm;
			theAbstractForm.initValidation(theAbstractForm);
			theAbstractForm.addChangeListener(new ChangeListener() { 
				public void stateChanged(ChangeEvent e) { 
					okButton.setEnabled(theAbstractForm.isFormValid()); 
				} 
			});
			okButton.setEnabled(theAbstractForm.isFormValid());
		}

		String ftitle = form.getPreferredTitle();
		// A null preferred title keeps the existing dialog title; if neither exists,
		// IllegalArgumentException is thrown before anything is laid out.
		if (ftitle == null) {
			if (getTitle() == null)
				throw new IllegalArgumentException("No title, and form did not supply one");
		}
		else {
			setTitle(ftitle);
		}
		
		JPanel bp = new JPanel(new BorderLayout());
		bp.setBackground(EgenStyle.getDialogBorderBackgroundColor());
		if (!form.isErrorForm()) {
			bp.setBorder(formBorder);
		}
		
		// The component gets 8-pixel padding and is non-opaque, so the panel behind it with the
		// border background color fills the area.
		JComponent comp = form.getComponent();
		comp.setBackground(EgenStyle.getDialogBackgroundColor());
		comp.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		comp.setOpaque(false);
		bp.add(comp, BorderLayout.CENTER);
		getContentPane().add(bp, BorderLayout.CENTER);
		
		//-- size to the preferred size of the contents
		pack();
		GuiUtilities.centerWindow(this, (Window)getParent());
		// The packed size becomes the minimum, so the dialog cannot be resized smaller than its
		// content.
		setMinimumSize(getPreferredSize());
	}

	/**
	 * Same steps as setForm, without the AbstractForm validation wiring, and it centers over the
	 * parent cast to Frame instead of Window.
	 */
	public void setFormXX(Form theForm) {
		form = theForm;
		form.setContainer(formContainer);
		installButtons();
		
		String ftitle = form.getPreferredTitle();
		if (ftitle == null) {
			if (getTitle() == null)
				throw new IllegalArgumentException("No title, and form did not supply one");
		}
		else {
			setTitle(ftitle);
		}
		
		JPanel bp = new JPanel(new BorderLayout());
		bp.setBackground(EgenStyle.getDialogBorderBackgroundColor());
		if (!form.isErrorForm()) {
			bp.setBorder(formBorder);
		}
		
		JComponent comp = form.getComponent();
		comp.setBackground(EgenStyle.getDialogBackgroundColor());
		comp.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		comp.setOpaque(false);
		bp.add(comp, BorderLayout.CENTER);
		getContentPane().add(bp, BorderLayout.CENTER);
		
		//-- size to the preferred size of the contents
		pack();
		GuiUtilities.centerWindow(this, (Frame)getParent());
		setMinimumSize(getPreferredSize());
	}

	/**
	 * Adds 2 pixels to the preferred width and pins minimum and maximum to that size, e.g. a 60x24
	 * preferred size becomes a fixed 62x24.
	 */
	protected final JButton createButton(String title, String toolTip, char mnemonic) {
		EgenButton button = new EgenButton(title);
		button.setToolTipText(toolTip);
		button.setMnemonic(mnemonic);
		Dimension newDim = button.getPreferredSize();
		newDim.setSize(newDim.width+2, newDim.height);
		button.setPreferredSize(newDim);
		button.setMinimumSize(newDim);
		button.setMaximumSize(newDim);
		
		return button;
	}
	
	protected void createButtons() {
		//-- create OK, Cancel and Help buttons
		createOkButton("OK", null);
		createCancelButton("Cancel", "Cancel this dialog");
		createHelpButton("Help...", "Invoke help");
		
		// Enter in the dialog triggers OK.
		rootPane.setDefaultButton(okButton);
	}
	
	/**
	 * The action command is the button text; on an error form OK only closes, otherwise okAction
	 * decides whether to submit.
	 */
	protected final void createOkButton(String buttonText, String buttonToolTip) {
		okButton = createButton(buttonText, buttonToolTip, 'o');
		okButton.setEnabled(true);
		okButton.setActionCommand(buttonText);
		okButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (form.isErrorForm()) {
						dispose();
					}
					else {
						okAction(ae);
					}
				}
			} );
	}
	
	protected final void createCancelButton(String buttonText, String buttonToolTip) {
		cancelButton = createButton(buttonText, buttonToolTip, 'C');
		// Lets Cancel take focus even when an input verifier on the focused field rejects its
		// value.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	protected final void createHelpButton(String buttonText, String buttonToolTip) {
		//we don't want a help button in pcd shell.
		if (PanShell.getInstance().isPcdShell()) {
			// helpButton stays null here, and installButtons skips it.
			return;
		}
		helpButton = createButton(buttonText, buttonToolTip, 'H');
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				form.help();
			}
		});
	}

	
	/**
	 * Requires form to be set, since the Cancel button is left out for error forms, which then
	 * show only OK and, if present, Help.
	 */
	protected void installButtons() {
		JPanel jp = new JPanel();
		jp.setMinimumSize(new Dimension(320, 37));
		getContentPane().add(jp, BorderLayout.SOUTH);
		if (okButton != null) {
			jp.add(okButton, null);
		}
		if (!form.isErrorForm() && cancelButton != null) {
			jp.add(cancelButton, null);
		}
		if (helpButton != null) {
			jp.add(helpButton, null);
		}
		
		EgenButtonPanel.setButtonWidths(jp, 65);
	}
	
	private static Border createFormBorder() {
		Border l = BorderFactory.createEmptyBorder(8, 8, 8, 8); 
		Border r = BorderFactory.createRaisedBevelBorder();
		return BorderFactory.createCompoundBorder(l, r);
	}
	
	/**
	 * ok button handling
	 *
	 */
	private void okAction(ActionEvent ae) {
		// Both branches require canSubmit; the unfocused branch also drops events whose modifiers
		// have BUTTON1_MASK set.
		if (okButton.hasFocus()) {
			//-- button has focus, submit if the form allows it
			if (!form.canSubmit())
				return;
		}
		else {
			//-- button does not have focus, ignore events whose modifiers include BUTTON1_MASK
			if ((ae.getModifiers() & InputEvent.BUTTON1_MASK) > 0)
				return;
			//-- otherwise submit only if the form can currently submit
			if (!form.canSubmit())
				return;
		}
		// Reached only after canSubmit passed; the dialog closes only when submit returns true.
		if (form.submit()) 
			dispose();
	}
	/**
	 * Callbacks the form uses to drive this dialog; created with the instance, so it is ready
	 * before setForm passes it to the form.
	 */
	private final FormContainer formContainer = new FormContainer() {
		public void done() {
			dispose();
		}
		
		public void forceToTop() {
			setAlwaysOnTop(true);
		}
		
		// The exception is printed, then its message, prefixed with "Error: ", goes to the error
		// dialog.
		public void exception(Exception e) {
			e.printStackTrace();
			error("Error: " + e.getMessage());
		}
		
		// Wraps at the dialog width less 50 pixels, e.g. 600-pixel text in a 400-pixel dialog gets
		// 350 / column width columns.
		class BalloonLabel extends MultilineLabel {
			public BalloonLabel(String text) {
				super(text);
				
				//-- limit the width to the dialog's width
				int w = getFontMetrics(getFont()).stringWidth(text);
				
				w = Math.min(w, FormDialog.this.getWidth()-50);
				
				setColumns(w/getColumnWidth());
			}
			
		}
		
		public void setBusy(boolean busy) {
			GuiUtilities.setBusy(FormDialog.this, busy);
		}

		public void message(String message) {
			// Uses the first of the window's icon images, which the constructor set from
			// iconImage.
			ImageIcon ii =  new ImageIcon(getIconImages().get(0));
			EgenDialog.showMessageDialog(FormDialog.this, message, getTitle(), JOptionPane.INFORMATION_MESSAGE, ii);
		}
		public void error(String message) {
			EgenDialog.error(getTitle(), message);
		}
		public void warning(String message) {
			EgenDialog.warn(getTitle(), message);
		}
	};
	
    //
    // Trackable window data
    //
    protected String trackPan;
    protected String trackId;
    protected String trackType;
	/**
	 * Values are stored as given and returned unchanged by the three getters; all are null until
	 * this is called.
	 */
	public void setTrackableData(String panId, String instanceId, String type) {
		trackPan = panId;
		trackId = instanceId;
		trackType = type;
	}
	public String getTrackablePanId() {
		return trackPan;
	}
	public String getTrackableInstanceId() {
		return trackId;
	}
	public String getTrackableType() {
		return trackType;
	}
	


}

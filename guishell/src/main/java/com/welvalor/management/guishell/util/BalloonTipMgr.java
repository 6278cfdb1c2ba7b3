package com.welvalor.management.guishell.util;

import com.jidesoft.tooltip.BalloonTip;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A simple Balloon Tip Manager.  Displays/Hides a BalloonTip based on key strokes
 * or a changes to a JTextField.  Mouse Clicks on a balloonTip hide it as well.
 */
public class BalloonTipMgr {
	public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/util/BalloonTipMgr.java,v 1.1 2014/06/09 17:55:46 devuser2 Exp $";

	/**
	 * One tip is shared by the whole application, so showing it on one component hides it from the
	 * previous one. The visible flag makes sure listeners are removed only once.
	 */
	static BalloonTip balloonTip;
	static boolean visible;
	static JComponent component;

	/* Class to listen for a key to be pressed and the balloon tip
	 * is hidden if any key but <Enter> is presed.
	 */
	static KeyListener keyListener = new KeyAdapter() {
		@Override
        public void keyTyped(KeyEvent e) {
			int keyChar = e.getKeyChar();
			// The typed character is compared with VK_ENTER, which is '\n'. Enter leaves the tip
			// showing, and any other key hides it.
			if (keyChar != KeyEvent.VK_ENTER) {
				hideBalloonTip();
			}
		}
	};

	/* Class to listen for clicks on the balloon tip and then hide it.
	 */
	static MouseListener mouseListener = new MouseAdapter() {
		@Override
        public void mouseClicked(MouseEvent e) {
			hideBalloonTip();
		}
	};

	/* Class to listen for changes to a JTextField's document and
	 * the balloon tip is hidden if typed text.
	 */
	static DocumentListener documentListener = new DocumentListener() {
		@Override
        public void insertUpdate(DocumentEvent e) {
			System.out.println("insertUpdate");
			hideBalloonTip();						
		}

		// Deleting text leaves the tip showing. Only insertions and attribute changes hide it.
		@Override
        public void removeUpdate(DocumentEvent e) {
		}

		@Override
        public void changedUpdate(DocumentEvent e) {
			hideBalloonTip();						
		}
	};

	static {
		balloonTip = new BalloonTip();
		balloonTip.addMouseListener(mouseListener);
	}

	/**
	 * This shows the balloon tip. It also adds listeners to the component
	 * to listen for the balloon tip to be hidden
	 * @param comp to show the tip on.
	 * @param msg tip message.
	 */
	public static void showBalloonTip(JComponent comp, String msg) {

		// Hide balloon if shown already.
		BalloonTipMgr.hideBalloonTip();

		// update component to associate balloon tip too.
		BalloonTipMgr.component = comp;

		// add listeners that hide the balloon tip again.
		component.addKeyListener(keyListener);  // every component
		// Text components also get a document listener, so text entered by any means hides the
		// tip.
		if (component instanceof JTextComponent) { // for text components also.
			((JTextComponent)component).getDocument().addDocumentListener(documentListener);
		}

		// display the balloonTip.
		balloonTip.setContent(new JLabel(msg));
		// The tip is placed 20 pixels across from the component's origin.
		balloonTip.show(component, 20, 0);
		System.out.println("BalloonTip Visible");
		visible = true;
		// Focus moves to the component so its key listener receives the next keystroke.
		component.requestFocus();
	}

	/**
	 * Hide the ballon tip.  It also removes the listeners.
	 */
	public static void hideBalloonTip() {
		// Calling this while nothing is shown does nothing, so it is safe to call at any time. The
		// component field keeps pointing at the last component used.
		if (visible) {
			component.removeKeyListener(keyListener);
			if (component instanceof JTextComponent) {
				((JTextComponent)component).getDocument().removeDocumentListener(documentListener);
			}

			BalloonTipMgr.balloonTip.hide();
			System.out.println("BalloonTip Hidden");
			visible = false;
		}
	}
}

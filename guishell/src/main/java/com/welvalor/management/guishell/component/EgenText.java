/*
 * Shows editable text in a scrollable JTextArea and forwards every document insert, remove or
 * change to the ChangeListeners held in changeListeners, with the text area as the event source.
 * Text read through getValue is trimmed, or null when EgenUtil.isEmptyString rejects it. setValue
 * clears the area for a null or empty value.
 */
package com.welvalor.management.guishell.component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Desc:<br>
 * This component is simply JTextArea nest in a scrollable pane.
 */
public class EgenText extends JScrollPane implements EgenComponentIF {
  public static final String RCSID =
    "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenText.java,v 1.2 2014/01/25 01:27:27 jdoe Exp $";

  /**
   * Default size used by the two-argument constructor: 8 rows by 22 columns.
   */
  public static final int ROW_COUNT = 8;
  public static final int COL_COUNT = 22;

  protected JTextArea text = null;
  protected ChangeEventAdapter changeListeners = new ChangeEventAdapter();

  public EgenText(String txt, String help) {
    this(txt, help, ROW_COUNT, COL_COUNT);
  }

  public EgenText(String txt, String help, int row, int col) {
    EgenUtil.setStyle(this);

    text = new JTextArea(row, col);
    EgenUtil.setStyle(text);
    // Must follow creation of text, since setReadOnly dereferences it.
    setReadOnly(false);

    // add the JTextArea to this scroll pane
    getViewport().add(text);

    if (!EgenUtil.isEmptyString(txt)) {
      text.setText(txt);
      // setText leaves the caret at the end, so the caret is reset to 0 to show the top of the
      // initial text.
      gotoTop();
    }

    if (!EgenUtil.isEmptyString(help)) {
      text.setToolTipText(help);
    }

    // Registered after the initial text is set, so that text produces no event through this
    // listener.
    text.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent event) {
        updateListeners(event);
      }

      public void insertUpdate(DocumentEvent event) {
        updateListeners(event);
      }

      public void removeUpdate(DocumentEvent event) {
        updateListeners(event);
      }

      private void updateListeners(DocumentEvent event) {
        // Firing is skipped when no listener is registered.
        if (changeListeners.hasChangeListeners()) {
          changeListeners.fireChangeEvent(text);
        }
      }
    });
  }

  public void setReadOnly(boolean flag) {
    text.setEditable(!flag);
  }

  public void setLineWrap(boolean flag) {
    text.setLineWrap(flag);
  }

  /**
   * Moves the caret to the start of the text so the top is shown.
   */
  public void gotoTop() {
    if (text != null) {
      text.setCaretPosition(0);
    }
  }

  public String getValue() {
    try {
      // Only the returned copy is trimmed, so "  ab " yields "ab" while the area keeps its spaces;
      // any exception here also yields null.
      String val = text.getText();
      if (EgenUtil.isEmptyString(val)) {
        return null;
      }
      return val.trim();
    } catch (Exception e) {
      return null;
    }
  }

  public void setValue(Object obj) {
    if (obj != null) {
      // Non-null objects go through toString into the String overload, so its empty check applies
      // to them too.
      setValue(obj.toString());
    } else {
      text.setText(null);
    }
  }

  public void setValue(String txt) {
    if (!EgenUtil.isEmptyString(txt)) {
      text.setText(txt);
    } else {
      text.setText(null);
    }
  }

  public boolean hasData() {
    // True exactly when getValue returns non-null.
    if (getValue() == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Can be used to expose the underlying TextArea.
   */
  public JTextArea getTextArea() {
    return text;
  }

  public void addChangeListener(ChangeListener listener) {
    changeListeners.addChangeListener(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    changeListeners.removeChangeListener(listener);
  }

} // end main EgenText class

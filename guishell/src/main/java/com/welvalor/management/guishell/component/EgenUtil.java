/*
 * Static Swing helpers for the GUI shell. They provide a shared placeholder table model, string
 * and array checks, and styling and border setters driven by EgenStyle values. They also swap
 * pages inside a frame, applet or panel, export text (CSV, system properties, reflective field
 * dumps), and hide or show table columns. The methods keep no state of their own beyond the
 * constant fields. Some helpers build on others: setAutoBorder dispatches to the four border
 * setters, and installEditMenu wires the standard cut, copy and paste editor actions into a
 * right-click popup.
 */
package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.resources.messages.MessagesBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class EgenUtil {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenUtil.java,v 1.4 2015/07/25 18:02:07 devuser1 Exp $";
    /**
     * Platform line separator, used by getDebugInfo and getClassData; toCSV writes "\n" instead.
     */
    public static final String EOL                     = System.getProperty("line.separator");

    /**
     * One shared model with a single "Message" column and a single "No Data" row, for tables that
     * have nothing to show. Every caller of getEmptyTableModel gets this same instance, and its
     * cell always reads "No Data" because the default setValueAt of AbstractTableModel changes
     * nothing.
     */
    public static final AbstractTableModel EMPTY_TABLE = new AbstractTableModel() {
        public int getRowCount() {
            return 1;
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int column) {
            return "Message";
        }

        public Object getValueAt(int row, int column) {
            return "No Data";
        }
    };

    /**
     * Selects column 0, the only column of EMPTY_TABLE.
     */
    public static final int[]           EMPTY_TABLE_COLUMN_SELECTION = {0};

    public static AbstractTableModel getEmptyTableModel() {
        return EMPTY_TABLE;
    }

    /**
     * Whitespace-only text counts as empty, so " \t" returns true the same as null or "".
     */
    public static boolean isEmptyString(String txt) {
        if (txt == null || txt.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for null or zero length; an array holding only nulls, such as {null}, is not empty.
     */
    public static boolean isEmptyArray(Object[] array) {
        if (array == null || array.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Masking with 0x00FFFFFF drops the alpha byte. Six digits always, so pure blue gives
     * "#0000FF".
     */
    public static String toHtmlColor(Color color) {
        return String.format("#%06X", color.getRGB() & 0x00FFFFFF);
    }

    /**
     * Sets the same tip on c and walks its children depth-first; a child that is not a JComponent
     * is skipped along with everything under it.
     */
    public static void setRecursiveToolTip(JComponent c, String text) {
        c.setToolTipText(text);
        for (Component cc : c.getComponents()) {
            if (cc instanceof JComponent) {
                setRecursiveToolTip((JComponent) cc, text);
            }
        }
    }

    /**
     * Applies EgenStyle's edit background and foreground colors with the common font; setBaseStyle
     * below differs only in using the base background and normal foreground.
     */
    public static void setStyle(Component component) {
        component.setBackground(EgenStyle.getEditBgColor());
        component.setForeground(EgenStyle.getEditFgColor());
        component.setFont(EgenStyle.getFont());
    }

    public static void setBaseStyle(Component component) {
        component.setBackground(EgenStyle.getBgColor());
        component.setForeground(EgenStyle.getNormalColor());
        component.setFont(EgenStyle.getFont());
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Uses name(), so the strings match the constant identifiers even when toString is overridden,
     * and keep the order of values.
     */
    public static <T extends Enum<T>> String[] enumToStringArray(T[] values) {
        int i = 0;
        String[] result = new String[values.length];
        for (T value : values) {
            result[i++] = value.name();
        }
        return result;
    }

    /**
     * Replaces whatever a frame, applet or panel shows with page: for a frame or applet the
     * content pane is cleared, for a panel the panel itself. Nothing happens if either argument is
     * null; any other Container type is left unchanged but is still validated and repainted.
     */
    public static void reloadPage(Container parent, Component page) {
        if (parent == null || page == null) {
            return;
        } else {
            if (parent instanceof JApplet) {
                ((JApplet) parent).getContentPane().removeAll();
                LayoutManager layout = ((JApplet) parent).getContentPane().getLayout();
                // Under BorderLayout, CENTER makes the page take all the remaining space; other
                // layouts get a plain add.
                if (layout instanceof BorderLayout) {
                    ((JApplet) parent).getContentPane().add(page, BorderLayout.CENTER);
                } else {
                    ((JApplet) parent).getContentPane().add(page);
                }
            } else if (parent instanceof JFrame) {
                ((JFrame) parent).getContentPane().removeAll();
                LayoutManager layout = ((JFrame) parent).getContentPane().getLayout();
                if (layout instanceof BorderLayout) {
                    ((JFrame) parent).getContentPane().add(page, BorderLayout.CENTER);
                } else {
                    ((JFrame) parent).getContentPane().add(page);
                }
            } else if (parent instanceof JPanel) {
                ((JPanel) parent).removeAll();
                LayoutManager layout = ((JPanel) parent).getLayout();
                if (layout instanceof BorderLayout) {
                    ((JPanel) parent).add(page, BorderLayout.CENTER);
                } else {
                    ((JPanel) parent).add(page);
                }
            }

            // Removing and adding children does not relayout a visible container by itself, so
            // validate lays out the new page and repaint clears the old one from the screen.
            parent.validate();
            parent.repaint();
        }
    }

    /**
     * Overwrites the file. A failure reaches the caller, and the file is closed either way.
     */
    public static void saveFile(String filename, String message) throws IOException {
        // FileWriter encodes with the platform default charset.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
            out.write(message);
        }
    }

    /**
     * Builds comma-plus-space separated text: an optional title line, a header line, then one line
     * per model row. With title "T", columns A and B, showRow true and one row (x, y), the result
     * is "T\nRow, A, B\n0, x, y\n". Row numbers start at 0, cells are written through toString
     * with no quoting, and a null cell prints as "null".
     */
    public static String toCSV(String title, TableModel model, boolean showRow) {
        StringBuffer buffer = new StringBuffer();
        int numCols = model.getColumnCount();

        if (!isEmptyString(title)) {
            buffer.append(title + "\n");
        }

        if (showRow) {
            buffer.append("Row");
        }

        for (int j = 0; j < numCols; j++) {
            // The separator goes before every column except the first, unless the Row column
            // already took the first position.
            if (j > 0 || showRow) {
                buffer.append(", ");
            }
            buffer.append(model.getColumnName(j));
        }
        buffer.append("\n");

        for (int i = 0; i < model.getRowCount(); i++) {
            if (showRow) {
                buffer.append(i);
            }
            for (int j = 0; j < numCols; j++) {
                if (j > 0 || showRow) {
                    buffer.append(", ");
                }
                buffer.append(model.getValueAt(i, j));
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

    // methods to get properties for debug
    public static String getDebugInfo() {
        StringBuffer buf = new StringBuffer();
        Properties p = System.getProperties();
        Enumeration<?> enumeration = p.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = p.getProperty(key);
            buf.append(key + " = " + value + EOL);
        }

        return buf.toString();
    }

    /**
     * Adds fields declared in the current class and all super classes.
     *
     * @param c
     *            is the Class of the instance.
     * @param fields
     *            is the Collection to populate with fields found.
     */
    private static void addDeclaredAndInheritedFields(Class<?> c, Collection<Field> fields) {
        // Fields of the subclass come first, then each superclass in turn up to Object, whose null
        // superclass ends the recursion; static and private fields are included.
        fields.addAll(Arrays.asList(c.getDeclaredFields()));
        Class<?> superClass = c.getSuperclass();
        if (superClass != null) {
            addDeclaredAndInheritedFields(superClass, fields);
        }
    }

    /**
     * Dumps every field of obj, including inherited, private and static ones, as "(type)name =
     * value" lines, optionally wrapped in HTML heading and list tags. Returns null for a null obj;
     * a null title just leaves out the title line.
     */
    public static String getClassData(String title, Object obj, boolean html) {
        if (obj == null) {
            return null;
        }
        String fVal = "";
        String fieldName;
        Class<?> typeClass;
        String fieldType;
        Class<?> c = obj.getClass();
        StringBuffer buf = new StringBuffer();
        Collection<Field> fields = new ArrayList<Field>();
        addDeclaredAndInheritedFields(c, fields);

        if (title != null) {
            if (html) {
                buf.append("<H3>" + title + "</H3>" + EOL);
            } else {
                buf.append(title + EOL);
            }
        }

        if (html) {
            buf.append("<H4>Class " + c.getName() + "</H4>" + EOL);
            buf.append("<UL>" + EOL);
        } else {
            buf.append("Class " + c.getName() + EOL);
        }

        for (Field field : fields) {
            // Lifts Java access checks so private and inherited fields can be read.
            field.setAccessible(true);
            fieldName = field.getName();
            typeClass = field.getType();
            fieldType = typeClass.getName();

            // A field that is null, or whose read or toString throws, is shown with an empty value
            // instead of stopping the dump.
            try {
                fVal = "";
                if (field.get(obj) != null) {
                    fVal = field.get(obj).toString();
                }
            } catch (Exception e) {
                fVal = "";
            }

            if (html) {
                buf.append("<LI><B>(" + fieldType + ")" + fieldName + "</B> = <I>" + fVal + "</I></LI>" + EOL);
            } else {
                buf.append("(" + fieldType + ")" + fieldName + " = " + fVal + EOL);
            }

        }

        if (html) {
            buf.append("</UL>" + EOL);
        }

        return buf.toString();
    }

    /**
     * Returns a new array with a's elements followed by b's, so {"x"} and {"y","z"} give
     * {"x","y","z"}; neither argument may be null, since both lengths are read.
     */
    public static String[] concatStringArrays(String[] a, String[] b) {
        final int aLen = a.length;
        final int bLen = b.length;
        final String[] c = new String[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Picks a border from the title text. Null gives none, and blank gives an etched line with
     * padding. The word "null" in any case and with surrounding spaces gives padding only, so "
     * Null " maps to setSpaceBorder. Anything else gives a titled border. A null comp is ignored.
     */
    public static void setAutoBorder(JComponent comp, String title) {
        if (comp != null) {
            if (title == null) {
                setNoBorder(comp);
            } else if (title.trim().equals("")) {
                setLineBorder(comp);
            } else if (title.trim().toLowerCase().equals("null")) {
                setSpaceBorder(comp);
            } else {
                setTitleBorder(comp, title);
            }
        }
    }

    public static void setNoBorder(JComponent comp) {
        if (comp != null) {
            comp.setBorder(null);
        }
    }

    /**
     * The padding on each side is EgenStyle.getOffset() pixels.
     */
    public static void setSpaceBorder(JComponent comp) {
        if (comp != null) {
            comp.setBorder(BorderFactory.createEmptyBorder(EgenStyle.getOffset(),
                                                           EgenStyle.getOffset(),
                                                           EgenStyle.getOffset(),
                                                           EgenStyle.getOffset()));
        }
    }

    public static void setLineBorder(JComponent comp) {
        if (comp != null) {
            comp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                              BorderFactory.createEmptyBorder(EgenStyle.getOffset(),
                                                                                              EgenStyle.getOffset(),
                                                                                              EgenStyle.getOffset(),
                                                                                              EgenStyle.getOffset())));
        }
    }

    public static void setTitleBorder(JComponent comp, String title) {
        if (comp == null) {
            return;
        }

        // A blank title leaves the component's current border untouched.
        if (!EgenUtil.isEmptyString(title)) {
            // The padding added inside the titled frame keeps content clear of the etched line and
            // title text.
            TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
            border.setTitleColor(EgenStyle.getNormalColor());
            border.setTitleFont(EgenStyle.getFont());
            comp.setBorder(BorderFactory.createCompoundBorder(border,
                                                              BorderFactory.createEmptyBorder(EgenStyle.getOffset(),
                                                                                              EgenStyle.getOffset(),
                                                                                              EgenStyle.getOffset(),
                                                                                              EgenStyle.getOffset())));
        }
    }

    /**
     * Draws a diagonal gradient from the start color at the top-left corner to the end color at
     * the bottom-right, sized to the component's current bounds; at zero width or height nothing
     * is filled.
     */
    public static void fillBackgroundGradient(JComponent comp) {
        if (comp == null) {
            return;
        }

        // Non-opaque, so the component itself does not paint a solid background.
        comp.setOpaque(false);
        Paint paint = new GradientPaint(0, 0, EgenStyle.getGradientStartColor(), comp.getWidth(),
            comp.getHeight(), EgenStyle.getGradientEndColor());
        Graphics2D gradient2d = (Graphics2D) comp.getGraphics();
        gradient2d.setPaint(paint);
        gradient2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());
        // getGraphics hands back a new context owned by the caller, so it is disposed after the
        // fill.
        gradient2d.dispose();
    }

    /**
     * get column width of specified index in table.
     * If columnIndex is not within the range, returns -1
     *
     * @param table
     * @param columnIndex
     */
    public static int getTableColumnWidth(JTable table, int columnIndex) {
        // Returns the column's maximum width, the value showTableColumn and hideTableColumn set,
        // so after hideTableColumn this gives 0.
        if (columnIndex > -1 && columnIndex < table.getColumnModel().getColumnCount()) {
            TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
            return tableColumn.getMaxWidth();
        }
        return -1;
    }

    /**
     * set pixel width of specified column index in table to given value
     *
     * @param table
     * @param columnIndex
     * @param width
     */
    public static void showTableColumn(JTable table, int columnIndex, int width) {
        if (columnIndex > -1 && columnIndex < table.getColumnModel().getColumnCount()) {
            TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
            tableColumn.setMinWidth(0);
            // The maximum width caps the column, so a width of 80 lets it size up to 80 pixels.
            tableColumn.setMaxWidth(width);
            // Setting the preferred width again makes TableColumn clamp it into the new minimum to
            // maximum range.
            tableColumn.setPreferredWidth(tableColumn.getPreferredWidth());
        }
    }

    /**
     * hide specified column index in table
     *
     * @param table
     * @param columnIndex
     */
    public static void hideTableColumn(JTable table, int columnIndex) {
        if (columnIndex > -1 && columnIndex < table.getColumnModel().getColumnCount()) {
            TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
            tableColumn.setMinWidth(0);
            // With minimum and maximum both 0 the column collapses to zero pixels; it stays in the
            // column model, so its index and model data are kept.
            tableColumn.setMaxWidth(0);
            tableColumn.setPreferredWidth(tableColumn.getPreferredWidth());
        }
    }

    /**
     * Gives the text component a right-click popup with cut, copy and paste. The menu is built
     * anew on each release of button 3, so each item's enabled state matches the selection and
     * editability at that moment.
     */
    public static void installEditMenu(final JTextComponent comp) {
        comp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    JTextComponent component = (JTextComponent) e.getComponent();
                    MessagesBundle msg = MessagesBundle.getInstance();
                    JPopupMenu menu = new JPopupMenu();
                    EgenMenuItem item =
                                        new EgenMenuItem(msg.getString("cut"), ImageMgr.CUT.getSmallIcon(), 'u',
                                                         KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
                    // DefaultEditorKit's actions act on the text component that last had focus,
                    // not on the menu item that fires them.
                    item.addActionListener(new DefaultEditorKit.CutAction());
                    // Cut needs an editable, enabled field and a non-empty selection; copy below
                    // needs only the selection, paste only editable and enabled.
                    item.setEnabled(component.isEditable() && component.isEnabled()
                                                && (component.getSelectionStart() != component.getSelectionEnd()));
                    menu.add(item);
                    item =
                           new EgenMenuItem(msg.getString("copy"), ImageMgr.COPY.getSmallIcon(), 'C',
                                            KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
                    item.addActionListener(new DefaultEditorKit.CopyAction());
                    item.setEnabled(component.getSelectionStart() != component.getSelectionEnd());
                    menu.add(item);
                    item =
                           new EgenMenuItem(msg.getString("paste"), ImageMgr.PASTE.getSmallIcon(), 'P',
                                            KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
                    item.addActionListener(new DefaultEditorKit.PasteAction());
                    item.setEnabled(component.isEditable() && component.isEnabled());
                    menu.add(item);
                    // The popup opens at the click point, in the component's coordinates.
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }
}

/*
 * Lists previous connections in a checkbox table and, on submit, passes the checked ones to
 * ConnectionManager for removal from the history. The constructor builds the table from the given
 * list and then starts form initialization, where init adds an explanatory banner above the table.
 * A private renderer turns each Connection into per-column display text. The nested Dialog wraps
 * the form in a FormDialog so that callers like the options form can open it with just a frame, a
 * list and an icon.
 */
package com.welvalor.management.guishell.form.options;

import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.ConnectionManager.Connection;
import com.welvalor.management.guishell.form.AbstractForm;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.table.CheckboxSelectionTable;
import com.welvalor.management.guishell.table.CheckboxSelectionTableModel;
import com.welvalor.management.guishell.util.FmtUtil;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RemoveConnectionsPanel extends AbstractForm {

    private List<Connection> allConnections;
    private CheckboxSelectionTable<Connection> connectionsTable;
    private List<Connection> selectedConnections = new ArrayList<>();

    public RemoveConnectionsPanel(List<Connection> conns) {
        this.allConnections = conns;
        // The table is built before doInit, so init can place the banner above it in the same
        // form.
        this.add(this.createConnectionsTable());

        this.doInit();
    }

    @Override
    protected void initAsync() throws Exception {}

    @Override
    protected void init() {
        String msg =
                "Clear previous Connections from Connection history. " + "Cleared Connections will not be visible in login "
                        + "selection or used during auto-reconnect.";

        ImageIcon icon = ImageMgr.getDeleteVariation(ImageMgr.CONNECT.getMediumIcon());
        Bling bling = new Bling(msg, icon);
        this.add(bling, BorderLayout.NORTH);
    }

    @Override
    public String getPreferredTitle() {
        return "Clear Connection History";
    }

    @Override
    protected void submitAsync() throws Exception {
        // Passes whatever rows are checked at submit time, which may be an empty list.
        final List<Connection> conns = this.connectionsTable.getSelectedItems();
        ConnectionManager.getInstance().removeConnections(conns);
    }

    protected JPanel createConnectionsTable() {
        final String[] cols = new String[] { "", "Connection", "Last Used" };
        final CheckboxSelectionTableModel<Connection> connectionsTableModel =
                new CheckboxSelectionTableModel<ConnectionManager.Connection>(cols) {
                    public Class<?> getColumnClass(int column) {
                        // Maps the view column to the model column, so the reported type stays
                        // tied to the data: 0 is the checkbox, 1 the connection and 2 the
                        // last-used time. Any other column falls back to the parent's type.
                        final int modelColumn = TableModelWrapperUtils.getActualColumnAt(this, column);

                        switch (modelColumn) {
                        case 0:
                            return Boolean.class;

                        case 1:
                            return Connection.class;

                        case 2:
                            return Long.class;

                        default:
                            return super.getColumnClass(column);
                        }
                    }
                };

        connectionsTableModel.enableColumnSelect(true);
        this.connectionsTable = new CheckboxSelectionTable<Connection>(connectionsTableModel);
        // The list is copied into an array sized to match before it is handed to the table.
        this.connectionsTable.setData(this.allConnections.toArray(new Connection[this.allConnections.size()]));
        this.connectionsTable.setAllRenderers(new ConnectionRenderer());

        final JPanel tablePanel = this.connectionsTable.createTablePanel(false, EgenStyle.scale(300), null);
        tablePanel.setBorder(EgenStyle.createEmptyBorder(10, 0, 0, 0));

        return tablePanel;
    }

    private class ConnectionRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            final DefaultTableCellRenderer renderer =
                    (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                            column);
            // Switches on the model column so the text follows the data and not the on-screen
            // position.
            final int modelColumn = table.convertColumnIndexToModel(column);
            final Connection connection = (Connection) value;

            switch (modelColumn) {
            case 1:
                String user = connection.user;
                String ipAddr = connection.ipAddr;
                renderer.setText(user + ("".equals(user) ? "" : "@") + ipAddr);
                break;

            case 2:
                final long timestamp = connection.timestamp;
                // Only a positive timestamp is formatted, as a date without time; 0 or a negative
                // value shows N/A.
                if (timestamp > 0)
                    renderer.setText(FmtUtil.formatDateNoTime(timestamp));
                else
                    renderer.setText("N/A");
                break;
            }

            // Columns other than 1 and 2 keep the default text set by the parent renderer.
            return renderer;
        }
    }

    public static class Dialog extends FormDialog {
        public Dialog(JFrame frame, List<Connection> conns, ImageIcon icon) {
            super(frame, icon.getImage());
            try {
                // An exception while building the form is printed and swallowed, so the dialog is
                // still constructed.
                this.setForm(new RemoveConnectionsPanel(conns));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

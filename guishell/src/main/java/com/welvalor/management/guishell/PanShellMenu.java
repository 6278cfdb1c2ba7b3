/*
 * Builds the application menu bar for a PanShell: File, Edit, Tools and Help menus whose items
 * hand off to ApplicationActionManager, the current connection, the options form and HelpMgr
 * topics. The constructor picks the Help entries by shell kind, registers the About action with
 * both the menu and an optional platform handler loaded by reflection, and installs the bar on the
 * frame if one is given. updateHelpActions later rebuilds the Help menu around the items kept in
 * fields, and about() assembles the text shown in the About dialog.
 */
package com.welvalor.management.guishell;

import com.welvalor.management.guishell.actions.ApplicationActionManager;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.component.EgenMenu;
import com.welvalor.management.guishell.component.EgenMenuItem;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.form.options.OptionsSecurityForm;
import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.resources.messages.MessagesBundle;
import com.welvalor.management.guishell.util.GuiUtilities;
import com.jidesoft.utils.Lm;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

/**
 * PanShellMenu defines the menu displayed for this application frame.
 */
@SuppressWarnings("serial")
public class PanShellMenu extends JMenuBar {
    
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/PanShellMenu.java,v 1.26 2016/08/18 18:54:44 builder Exp $";

    private MessagesBundle msgBundle = MessagesBundle.getInstance();
    /**
     * Kept as fields so updateHelpActions can put these items back after clearing the Help menu;
     * welvalorMenuItem stays null unless the shell is a pan shell.
     */
    private EgenMenuItem gettingStartedMenuItem = null;
    private EgenMenuItem welvalorMenuItem = null;
    private EgenMenuItem aboutMenuItem = null;
    private EgenMenu helpMenu = null;
    /**
     * Items created from the actions passed to the latest updateHelpActions call; cleared and
     * refilled on each call.
     */
    private List<JMenuItem> helpAddons = new ArrayList<JMenuItem>();

    /**
     * Constructor that builds the File, Edit, Tools and Help menus.
     * 
     * @param shell the shell the menu acts on
     * @param frame the frame to install the menu bar on, or null
     */
    public PanShellMenu(final PanShell shell, JFrame frame) {

        // File
        EgenMenu fileMenu = new EgenMenu(msgBundle.getString("file"), ImageMgr.FILE.getSmallIcon(), 'F');

        //Add Pan
        ImageIcon icon = ImageMgr.getCreateVariation(ImageMgr.getSmall("addconnection"));
        // The label is built from the usertype property once, here, so a later change to that
        // property does not relabel the item.
        EgenMenuItem menuItem = new EgenMenuItem("Add "+PanShell.get("usertype")+"...", icon, 'A', KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
        menuItem.addAction(new Runnable() {
            @Override
            public void run() {
                ApplicationActionManager.addPanAction();
            }
        });
        fileMenu.add(menuItem);

        icon = ImageMgr.REFRESH.getSmallIcon();
        menuItem = new EgenMenuItem("Reload "+PanShell.get("usertype"), icon, 'A', KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));
        menuItem.addAction(new Runnable() {
            @Override
            public void run() {
                // With no current connection the action does nothing; otherwise the connection
                // itself performs the reload.
                IPanConnection conn = shell.getCurrentConnection();
                if (conn == null)
                    return;
                conn.reload("Reload requested");
            }
        });
        fileMenu.add(menuItem);

        GuiUtilities.addMenuSeparator(fileMenu);

        //Exit
        menuItem = new EgenMenuItem("Exit", ImageMgr.ALERT.getSmallIcon(), 'x', KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
        menuItem.addAction(new Runnable() {
            @Override
            public void run() {
                ApplicationActionManager.exitAppAction();
            }
        });
        fileMenu.add(menuItem);

        // Edit
        EgenMenu editMenu = new EgenMenu(msgBundle.getString("edit"), ImageMgr.EDIT.getSmallIcon(), 'E');

        menuItem = new EgenMenuItem(msgBundle.getString("cut"), ImageMgr.CUT.getSmallIcon(), 'u', KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
        // The standard text actions act on the text component that has focus, so these items work
        // in any editable field without further wiring.
        menuItem.addActionListener(new DefaultEditorKit.CutAction());
        editMenu.add(menuItem);

        menuItem = new EgenMenuItem(msgBundle.getString("copy"), ImageMgr.COPY.getSmallIcon(), 'C', KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
        menuItem.addActionListener(new DefaultEditorKit.CopyAction());
        editMenu.add(menuItem);

        menuItem = new EgenMenuItem(msgBundle.getString("paste"), ImageMgr.PASTE.getSmallIcon(), 'P', KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
        menuItem.addActionListener(new DefaultEditorKit.PasteAction());
        editMenu.add(menuItem);

        // Tools
        EgenMenu toolMenu = new EgenMenu(msgBundle.getString("tools"), ImageMgr.TOOLS.getSmallIcon(), 'T');
        menuItem = new EgenMenuItem("Options...", ImageMgr.ToolsOptions.getSmallIcon(), 'O', null);
        menuItem.addAction(new Runnable() {
            @Override
            public void run() {
                // The options dialog opens only when the master password check returns false;
                // otherwise the action stops here.
                if ( ConnectionManager.checkMasterPasswordInvalid() )
                    return;
                OptionsSecurityForm optionsPanel = new OptionsSecurityForm();
                FormDialog dialog = new FormDialog(PanShell.frame, ImageMgr.OPTIONS.getSmallIcon().getImage());
                dialog.setForm(optionsPanel);
                dialog.setVisible(true);
            }
        });
        toolMenu.add(menuItem);
        
        JCheckBoxMenuItem cycle = new JCheckBoxMenuItem("Rotate Connections");
        // Selecting the check box passes true and clearing it passes false; the shell is looked up
        // through getInstance rather than the constructor argument.
        cycle.addItemListener( e -> PanShell.getInstance().cycleConnections(e.getStateChange() == ItemEvent.SELECTED));
        toolMenu.add(cycle);

        // Help
        helpMenu = new EgenMenu(msgBundle.getString("help"), ImageMgr.HELP.getSmallIcon(), 'H');
        // Pan shells get a Getting Started topic plus a vendor help item; other shells get a
        // single Getting Started item that opens the overview topic instead.
        if ( shell.isPanShell() ) {
            gettingStartedMenuItem = new EgenMenuItem("Getting Started", ImageMgr.DOC.getSmallIcon(), 'G', null);
            gettingStartedMenuItem.addAction(new Runnable() {
                @Override
                public void run() {
                    HelpMgr.SHELL_GETTING_STARTED.showHelp();
                }
            });
            helpMenu.add(gettingStartedMenuItem);

            welvalorMenuItem = new EgenMenuItem("Vendor", ImageMgr.EGENERAFAVICON.getSmallIcon(), null, null);
            welvalorMenuItem.addAction(new Runnable() {
                @Override
                public void run() {
                    HelpMgr.WELVALOR.showHelp();
                }
            });
            helpMenu.add(welvalorMenuItem);
        } else {
            gettingStartedMenuItem = new EgenMenuItem("Getting Started", ImageMgr.DOC.getSmallIcon(), 'G', null);
            gettingStartedMenuItem.addAction(new Runnable() {
                @Override
                public void run() {
                    HelpMgr.PCD_OVERVIEW.showHelp();
                }
            });
            helpMenu.add(gettingStartedMenuItem);
        }

        // Chosen by isPcdShell, which is a separate test from the isPanShell check used for the
        // Help items above.
        String aboutTitleSuffix = PanShell.getInstance().isPcdShell() ? " Cloud Console" : " Client";
        aboutMenuItem =  new EgenMenuItem("About", ImageMgr.getSmall("favicon"), 'A', null);
        // One Runnable serves both the menu item and the platform About handler, so both show the
        // same dialog; about() runs on each click, so the text reflects the version and properties
        // at that moment.
        Runnable about = () -> EgenDialog.showMessageDialog(frame, about(), "About " + PanShell.get("title") + aboutTitleSuffix, JOptionPane.INFORMATION_MESSAGE, ImageMgr.getMedium("brandicon"));
        setAboutHandler(about);
        aboutMenuItem.addAction(about);
        helpMenu.add(aboutMenuItem);

        // File menu is shown only outside applet mode
        if ( shell.isAppletMode() == false )
            this.add(fileMenu);

        // Menus appear left to right in the order added: File when present, then Edit, Tools and
        // Help.
        this.add(editMenu);
        this.add(toolMenu);
        this.add(helpMenu);
        
        // A null frame, as passed by the applet entry point, leaves placing the bar to the caller.
        if (frame != null) {
            frame.setJMenuBar(this);
        }
    }

    void updateHelpActions(List<Action> newHelpActions) {
        // Returns without change for the cloud console shell, whose Help menu keeps the items
        // built by the constructor.
        if ( PanShell.getInstance().isPcdShell() ) return;

        // A null list is treated as empty, which strips any earlier add-on items and leaves only
        // the fixed entries.
        if ( newHelpActions == null )
            newHelpActions = new ArrayList<Action>();
        helpMenu.removeAll();
        if ( gettingStartedMenuItem != null )
            helpMenu.add(gettingStartedMenuItem);
        if ( welvalorMenuItem != null )
            helpMenu.add(welvalorMenuItem);
        // Rebuilt order: Getting Started, the vendor item if present, each new action, a separator
        // only when at least one action was added, then About last. For example, two actions give
        // Getting Started, vendor, action one, action two, separator, About.
        boolean separator = false;
        helpAddons.clear();
        for ( Action action : newHelpActions ) {
            JMenuItem item = new EgenMenuItem(action);
            helpMenu.add(item);
            helpAddons.add(item);
            separator = true;
        }
        if (separator) {
            helpMenu.addSeparator();
        }
        helpMenu.add(aboutMenuItem);
    }

    protected String about() {
        String welvalorCopyright = "Copyright Vendor Inc.";
        boolean isPCD = PanShell.getInstance().isPcdShell();

        // A null version simply leaves the version line out of the text.
        String version = PanShell.version == null ? null : PanShell.version.toString();
        String title = PanShell.get("title");
        // A missing title property falls back to a default here; the dialog title built in the
        // constructor reads the property without this fallback.
        if (title == null){
            title = "Vendor";
        }
        String clientName = isPCD ? "Cloud Console" : "Client";
        title = title +" "+clientName;

        String top = title+"\n";
        if (version != null){
            top = top + version+"\n";
        }
        top = top + welvalorCopyright + "\n";
        // The about message is added, set off by a blank line, only when the property is present
        // and non-empty.
        String aboutMessage = PanShell.get("about.message");
        if (aboutMessage != null && !"".equals(aboutMessage)){
            top = top + "\n"+ aboutMessage+"\n";
        }

        String acks = "Acknowledgements:\n";
        String javaVersion = "Java Version: " + System.getProperty("java.version");
        // This JVM property reports the data model width, so a value of 64 adds " 64-bit" to the
        // Java line; when the JVM does not report it the suffix is skipped.
        String bits = System.getProperty("sun.arch.data.model");
        if (bits != null) {
            javaVersion = javaVersion +" "+bits+"-bit";
        }
        acks = acks + javaVersion + " openjdk.java.net\n";
        String jideVersion = "JIDE Version: " + Lm.getProductVersion();
        acks = acks+ jideVersion + " www.jidesoft.com\n";
        String jgoodies = "JGoodies Looks: www.jgoodies.com";
        acks = acks + jgoodies + "\n";
        String awake = "AwakeFile: www.awake-file.org";
        acks = acks + awake + "\n";
        String fatcow = "Fatcow Icons: www.fatcow.com";
        acks = acks + fatcow + "\n";
        String crystal = "Crystal Icons: www.everaldo.com";
        acks = acks + crystal + "\n";
        String famfam = "Famfamfam Silk icons: www.famfamfam.com/lab/icons/silk/";
        acks = acks + famfam + "\n";
        String jfreechart = "JFreeChart: www.jfree.org";
        acks = acks + jfreechart + "\n";
        String jcraft = "JCraft: www.jcraft.org";
        acks = acks + jcraft + "\n";
        // The colour picker credit is listed only for the cloud console shell.
        if ( PanShell.getInstance().isPcdShell() ) {
            String colorPicker = "ColorPicker: javagraphics.java.net";
            acks = acks + colorPicker + "\n";
        }
        // The result is the header block, a blank line, the acknowledgement list and two trailing
        // newlines.
        return top + "\n" + acks + "\n\n";
    } 

    private static void setAboutHandler(Runnable handler) {
        try {
            // The helper class is looked up by name so this class runs without it; if the class or
            // method is absent, or the call throws, the failure is swallowed and only the menu
            // item offers About.
            Class<?> cl = Class.forName("com.welvalor.MacSupport");
            cl.getMethod("setAboutHandler", Runnable.class).invoke(null, handler);
        } catch ( Throwable e ) {
            // ignore
        }
    }

    public JButton createWelvalorLogoButton() {
        // The button is made transparent, borderless and without a focus outline so only the logo
        // image shows on the menu bar.
        final JButton logo = new JButton(ImageMgr.WELVALOR_LOGO2.getImageIcon(163));
        logo.setOpaque(false);
        logo.setContentAreaFilled(false);
        logo.setBorder(null);
        logo.setFocusPainted(false);
        logo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GuiUtilities.displayURL("http://www.vendor.example");
            }
        });
        // Adds the logo after whatever menus are already on the bar and returns it so the caller
        // can adjust it further.
        this.add(logo);
        return logo;
    }
}

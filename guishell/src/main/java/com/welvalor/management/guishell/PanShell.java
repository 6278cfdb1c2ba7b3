package com.welvalor.management.guishell;

import com.welvalor.management.guishell.actions.ApplicationActionManager;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.IPanMgr;
import com.welvalor.management.guishell.connection.JarManager;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.PanTabbedPane;
import com.welvalor.management.guishell.form.options.Laf;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.GuiUtilities;
import com.welvalor.management.guishell.util.PreferencesManager;
import com.welvalor.management.guishell.util.SavePanMgrFrameData;
import com.welvalor.management.guishell.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * PanShell is the main class and window of the pan manager gui: a tab per managed connection,
 * showing the view that connection's server supplies, and the services the server GUIs use.
 */
@SuppressWarnings("serial")
public class PanShell extends JPanel implements IPanMgr {

    /** The main window; null in applet mode. */
    public static JFrame frame = null;
    /**
     * Set to true by PanShellApplet.init before the settings are read and the shell is created;
     * main never sets it.
     */
    public static boolean isAppletMode = false;
    /** Developer modes of PanConnectionMgr, set by the -local and -direct start flags. */
    public static boolean localClasses = false;
    public static boolean directClasses = false;
    /**
     * Built when the class initialises, from the loader that loaded PanShell; getPreferencesPath
     * uses its base string.
     */
    public static Version version = new Version(PanShell.class.getClassLoader());

    /**
     * Looked up relative to PanShell's package, so the file must sit beside this class on the
     * class path.
     */
    private static final String SETTINGS = "panshell.properties";
    private static final String PREFERENCES_BASE = "PanMgr";

    /**
     * One table for the whole process; getShellOptions hands out this same object, so every server
     * GUI sees any change made to it.
     */
    private static Properties props = new Properties();
    private static PanShell instance = null;
    private static boolean demoMode = false;

    private final PanTabbedPane tabs;
    private PanShellMenu menu = null;
    /**
     * Has no action of its own; server GUIs add listeners through getMinuteTimer. It fires every
     * 60000 ms once the constructor starts it.
     */
    private final Timer minuteTimer = new Timer(60 * 1000, null);
    /**
     * Delay 0 and not started here; cycleDelayChanged sets the real delay and starts it.
     */
    private final Timer cycleTimer = new Timer(0, e -> nextConnection());
    private boolean cycling = false;
    /** The connection shown last time, selected again when it is restored. */
    private final String lastViewed;

    /** Tab key and view of each connection shown in a tab; released by cleanupPan. */
    private final Map<IPanConnection, String> keys = Collections.synchronizedMap(new HashMap<IPanConnection, String>());
    /**
     * Synchronized because showPan, unload, reload and the PmListener run on worker threads as
     * well as the event thread.
     */
    private final Map<IPanConnection, Component> views = Collections.synchronizedMap(new HashMap<IPanConnection, Component>());

    /**
     * The instance is published first, because the preferences read below call back into
     * getInstance().
     */
    private PanShell() {
        super(new BorderLayout());
        instance = this;
        // The scale is set before the look and feel is installed and before any child component is
        // made.
        EgenStyle.setScaleFactor(getUIScaleFactor());
        String lastViewed = null;
        try {
            String lafClass = ConnectionManager.getInstance().getSelectedUImgr();
            Laf laf = null;
            // The last look and feel whose class name matches wins; with no match, installLaf is
            // given null.
            for (Laf l : Laf.getLafs()) {
                if (l.getClassName().equals(lafClass))
                    laf = l;
            }
            Laf.installLaf(laf);
            lastViewed = ConnectionManager.getInstance().getLastViewedConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.lastViewed = lastViewed;

        tabs = new PanTabbedPane("PanShell", null);
        // Every selection change, including a tab added as selected, saves the key and updates the
        // Help menu.
        tabs.addChangeListener(e -> selectionChanged());
        add(tabs, BorderLayout.CENTER);
        minuteTimer.start();
        try {
            // During construction frame is still null, so only the tab logo is set here; main
            // calls updateBranding again once the frame exists.
            updateBranding();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the standalone shell. Flags: -local and -direct pick PanConnectionMgr's developer
     * class modes, -demo runs in demo mode.
     */
    public static void main(String[] args) throws Exception {
        List<String> flags = Arrays.asList(args);
        localClasses = flags.contains("-local");
        directClasses = flags.contains("-direct");
        demoMode = flags.contains("-demo");
        // Must come before getInstance, because the constructor's branding decodes color.start and
        // color.end from these settings.
        readProps();
        SwingUtilities.invokeLater(() -> {
            try {
                PanShell shell = getInstance();
                frame = new JFrame(get("title"));
                PreferencesManager pm = PreferencesManager.getInstance();
                frame.setSize(pm.getWidth(), pm.getHeight());
                // An x of APP_X means no position was saved, so the window is centred.
                if (pm.getX() == PreferencesManager.APP_X)
                    frame.setLocationRelativeTo(null);
                else
                    frame.setLocation(GuiUtilities.getVisiblePoint(pm.getX(), pm.getY(), frame.getWidth(), frame.getHeight(), frame.getGraphicsConfiguration()));
                frame.addComponentListener(new SavePanMgrFrameData());
                // Closing the window is File > Exit.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        ApplicationActionManager.exitAppAction();
                    }
                });
                frame.getContentPane().add(shell, BorderLayout.CENTER);
                // menu stays null until here; selectionChanged skips the Help menu update while it
                // is null.
                shell.menu = new PanShellMenu(shell, frame);
                shell.menu.createWelvalorLogoButton();
                // Second call, now that frame is set, so the window icons are applied too.
                shell.updateBranding();
                // Shown before the master login so its dialog has a visible owner.
                frame.setVisible(true);

                // Ends with status 1 before any connection is made; doMasterLogin also returns
                // false when it throws.
                if (!ApplicationActionManager.doMasterLogin())
                    System.exit(1);
                ApplicationActionManager.doAutoConnect();
                ApplicationActionManager.doAutoAddPan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the shell, creating it on first use.
     */
    public static synchronized PanShell getInstance() {
        // The constructor assigns instance itself, so the new object is not stored here. A call
        // made from the same thread during construction gets the half-built shell, because the
        // lock is reentrant.
        if (instance == null)
            new PanShell();
        return instance;
    }

    public static PanShell createAppletInstance() {
        return getInstance();
    }

    /**
     * Loads the shell settings (panshell.properties beside this class).
     */
    public static void readProps() throws Exception {
        // A missing file gives a null stream, and Properties.load then throws
        // NullPointerException, which readProps passes on.
        try (InputStream in = PanShell.class.getResourceAsStream(SETTINGS)) {
            props.load(in);
        }
    }

    public static String get(String key) {
        return props.getProperty(key);
    }

    /**
     * The directory the shell classes were loaded from; the host of a downloaded shell.
     * @param noSlash true to leave off the trailing "/"
     */
    public static String getCodeBase(boolean noSlash) {
        String base = PanShell.class.getProtectionDomain().getCodeSource().getLocation().toString();
        // Example: "file:/opt/app/lib/shell.jar" gives "file:/opt/app/lib/". A class directory
        // "file:/opt/app/classes/" gives "file:/opt/app/", because the search starts one character
        // before the end and so skips the trailing slash.
        base = base.substring(0, base.lastIndexOf('/', base.length() - 2) + 1);
        return noSlash ? base.substring(0, base.length() - 1) : base;
    }

    public static String getDataDir() {
        return JarManager.getInstance().getDataDir();
    }

    public static int getUIScaleFactor() {
        try {
            return ConnectionManager.getInstance().getUIScaleFactor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the factor; it takes effect at the next start.
     */
    public static void setUIScaleFactor(int factor) throws Exception {
        ConnectionManager.getInstance().setUIScaleFactor(factor);
    }

    public static boolean isJava9() {
        // "1.8" gives false; "9", "11" or "17" give true.
        return !System.getProperty("java.specification.version").startsWith("1.");
    }

    public PanTabbedPane getTabs() {
        return tabs;
    }

    public boolean isPanShell() {
        // Suffix tests on gui.default; one value can satisfy at most one of isPanShell and
        // isPcdShell.
        return get("gui.default").endsWith("gui");
    }

    public boolean isPcdShell() {
        return get("gui.default").endsWith("pcd");
    }

    public boolean isAppletMode() {
        return isAppletMode;
    }

    @Override
    public boolean isDemoMode() {
        try {
            return demoMode || ConnectionManager.getInstance().getDemoMode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The host the shell was downloaded from (applet or web start), or null for a local shell.
     */
    public String getDownloadHost() {
        URL base = PanShell.class.getProtectionDomain().getCodeSource().getLocation();
        return base.getProtocol().startsWith("http") ? base.getHost() : null;
    }

    public String getBasePreferencesPath() {
        return PREFERENCES_BASE;
    }

    @Override
    public String getPreferencesPath() {
        // A separate preferences node for each version base string, under the PanMgr prefix.
        return PREFERENCES_BASE + "-" + version.getBaseString();
    }

    // Tabs and connections. These are called from worker threads too.

    private static String key(String host, String path, String user) {
        return host + "/" + path + "/" + user;
    }

    public boolean hasTab(String host, String path, String user) {
        // Reads the tab pane on the event thread and blocks the caller until the answer is back.
        return fromEdt(() -> tabs.getTabIndexByKey(key(host, path, user)) >= 0);
    }

    public void addConnectingTab(String host, String path, String user, boolean restore) {
        final String key = key(host, path, user);
        // The tab is selected only for a manual add; restored connections do not take the
        // selection.
        onEdt(() -> tabs.addNewTab(key, host, key, ImageMgr.PROGRESS.getSmallIcon(), placeholder("Connecting..."), !restore));
    }

    public void addNewPan(String host, String path, String user, IPanConnection pan) throws Exception {
        showPan(key(host, path, user), pan, true);
    }

    /**
     * Like addNewPan for a saved connection; one that is not connected shows as out of contact.
     */
    public void restorePan(String host, String path, String user, IPanConnection pan) throws Exception {
        final String key = key(host, path, user);
        if (pan.isConnected()) {
            showPan(key, pan, false);
        } else {
            // The key is stored before the listener is added, so a connected event can find it.
            // views has no entry, so connected builds the view.
            keys.put(pan, key);
            pan.addPmListener(listener);
            onEdt(() -> tabs.addNewTab(key, host, key, pan.getStateIcon(), placeholder(host + " is out of contact."), false));
        }
        // onEdt has waited for the tab to be added, so the index lookup finds it.
        if (key.equals(lastViewed))
            onEdt(() -> tabs.setSelectedIndex(tabs.getTabIndexByKey(key)));
    }

    public void removeTab(String host, String path, String user) {
        final String key = key(host, path, user);
        onEdt(() -> {
            int idx = tabs.getTabIndexByKey(key);
            if (idx >= 0)
                tabs.removeTabAt(idx, false);
        });
    }

    public IPanConnection getCurrentConnection() {
        String key = tabs.getPanKeyFromIndex(tabs.getSelectedIndex());
        return key == null ? null : PanConnectionMgr.getInstance().getPanConnection(key);
    }

    /**
     * Puts the server's view in the tab: an instance of the PanelClass named in the
     * egenshell.properties of the connection's class loader, made with the connection.
     */
    private void showPan(final String key, final IPanConnection pan, final boolean select) throws Exception {
        Properties shell = new Properties();
        ClassLoader cl = pan.getClass().getClassLoader();
        // Read through the connection's own class loader, so each server's classes name their own
        // view class. That class needs a public constructor taking an IPanConnection.
        try (InputStream in = cl.getResourceAsStream("egenshell.properties")) {
            shell.load(in);
        }
        // The view is made on the calling thread; only adding the tab runs on the event thread.
        final Component view = (Component) cl.loadClass(shell.getProperty("PanelClass"))
                .getConstructor(IPanConnection.class).newInstance(pan);
        // The listener is added only when the connection had no key yet, so showing a restored
        // connection later does not register it twice.
        if (keys.put(pan, key) == null)
            pan.addPmListener(listener);
        views.put(pan, view);
        onEdt(() -> {
            tabs.addNewTab(key, pan.getPanName(), key, tabIcon(pan, select), view, select);
            if (select)
                selectionChanged();
        });
    }

    private static Component placeholder(String text) {
        return new JLabel(text, SwingConstants.CENTER);
    }

    private static Icon tabIcon(IPanConnection pan, boolean focus) {
        Icon icon = pan.getApplicationTabIcon(focus);
        return icon != null ? icon : pan.getStateIcon();
    }

    /**
     * Refreshes the tab of a connection: a restored connection gets its view once connected.
     */
    private final IPanConnection.PmListener listener = new IPanConnection.PmListener() {
        public void connected(IPanConnection pan) {
            // A connection that already has a view only needs its title and icon refreshed. One
            // restored out of contact gets its view built now, unselected.
            if (views.containsKey(pan)) {
                refresh(pan);
                return;
            }
            try {
                showPan(keys.get(pan), pan, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void disconnected(IPanConnection pan) {
            refresh(pan);
        }

        public void updated(IPanConnection pan, boolean panChanged) {
            refresh(pan);
        }
    };

    private void refresh(final IPanConnection pan) {
        final String key = keys.get(pan);
        // A connection released by cleanupPan has no tab left to refresh.
        if (key == null)
            return;
        onEdt(() -> {
            int idx = tabs.getTabIndexByKey(key);
            if (idx < 0)
                return;
            tabs.setTitleAt(idx, pan.getPanName());
            tabs.setIconAt(idx, tabIcon(pan, idx == tabs.getSelectedIndex()));
        });
    }

    /**
     * Remembers the selected connection and shows its help actions in the Help menu.
     */
    private void selectionChanged() {
        String key = tabs.getPanKeyFromIndex(tabs.getSelectedIndex());
        // No connection key: nothing is selected, or the selected tab has none.
        if (key == null)
            return;
        try {
            ConnectionManager.getInstance().setLastViewedConnection(key);
            IPanConnection pan = PanConnectionMgr.getInstance().getPanConnection(key);
            if (pan != null && menu != null)
                menu.updateHelpActions(pan.getHelpActions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanupPan(IPanConnection pan) {
        // After this, refresh ignores the connection because it finds no key; the listener stays
        // registered.
        keys.remove(pan);
        views.remove(pan);
    }

    /**
     * Closes every connection, saves the preferences and ends the program.
     */
    public void allDone(JFrame frame) {
        PanConnectionMgr.getInstance().closeConnections();
        try {
            PreferencesManager.getInstance().persist();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Starts the same program again, with the same command line, then ends this one.
     */
    public void restart() throws Exception {
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<String>();
        // Throws NoSuchElementException when the platform cannot report the executable; missing
        // arguments become an empty list.
        command.add(info.command().get());
        command.addAll(Arrays.asList(info.arguments().orElse(new String[0])));
        // The new process inherits this one's standard streams and is started before this one
        // exits.
        new ProcessBuilder(command).inheritIO().start();
        allDone(frame);
    }

    public void offerToRestart(String protocol, String host, int port, String path, String newVersion, String currentVersion) throws Exception {
        String msg = "The server at " + host + " requires client version " + newVersion
                + ".  This client is version " + currentVersion + ".  Restart now?";
        if (fromEdt(() -> EgenDialog.doYesNoQuestionPopup(frame, "Client Update Required", msg)))
            restart();
    }

    /**
     * Starts or stops moving the selection through the connection tabs.
     */
    public void cycleConnections(boolean on) {
        cycling = on;
        cycleDelayChanged();
    }

    /**
     * Takes the rotate time from the preferences; 0 stops the rotation.
     */
    public void cycleDelayChanged() {
        onEdt(() -> {
            // The preference is in seconds, so 30 becomes 30000 ms. The initial delay is set as
            // well, so the first move also waits the full period.
            int delay = PreferencesManager.getInstance().getCycleDelay() * 1000;
            cycleTimer.setDelay(delay);
            cycleTimer.setInitialDelay(delay);
            // restart resets the countdown, so a changed delay starts a fresh period.
            if (cycling && delay > 0)
                cycleTimer.restart();
            else
                cycleTimer.stop();
        });
    }

    private void nextConnection() {
        // Assumes the Add tab is last. Example: 3 connections plus Add gives count 3, and from
        // index 2 the selection goes to (2 + 1) % 3 = 0. With only the Add tab, nothing moves.
        int count = tabs.getTabCount() - 1; // not the Add tab
        if (count > 0)
            tabs.setSelectedIndex((tabs.getSelectedIndex() + 1) % count);
    }

    // IPanMgr

    @Override
    public Timer getMinuteTimer() {
        return minuteTimer;
    }

    @Override
    public JFrame getFrame() {
        return frame;
    }

    @Override
    public String getSelectedLanguage() throws Exception {
        return ConnectionManager.getInstance().getSelectedLanguage();
    }

    /**
     * Closes the tab of the connection as its close button does, without asking.
     */
    @Override
    public void removePanTab(IPanConnection pan) {
        final String key = keys.get(pan);
        onEdt(() -> {
            int idx = tabs.getTabIndexByKey(key);
            if (idx >= 0)
                tabs.removeTabAt(idx);
        });
    }

    /**
     * The tab stays and shows the reason in place of the view.
     */
    @Override
    public void unload(IPanConnection pan, String reason) {
        final String key = keys.get(pan);
        // Only the view goes; the key and listener stay, so a later connected event builds a fresh
        // view in the same tab.
        views.remove(pan);
        // Same key, so the tab keeps its place and shows the reason in place of the view.
        onEdt(() -> tabs.addNewTab(key, pan.getPanName(), key, pan.getStateIcon(), placeholder(reason), false));
    }

    /**
     * Updates the jars and logs in again with the connection's own host, path, user and
     * password; the new view goes in the same tab and the old connection is closed.
     */
    @Override
    public void reload(final IPanConnection pan, String reason) {
        // Host, path and user are recovered from the key in that order.
        final String key = keys.get(pan);
        final String[] parts = key.split("/");
        // The tab shows the reason while the reload runs on its own thread.
        unload(pan, reason);
        new Thread("Reload " + key) {
            public void run() {
                PanConnectionMgr pcm = PanConnectionMgr.getInstance();
                // The old connection waits under "<key> reload" until the new one is shown.
                pcm.removeConnection(key);
                pcm.addConnection(key + " reload", pan);
                try {
                    // Protocol and port come from the old connection's URL; URL.getPort is -1 when
                    // the URL names no port.
                    URL url = new URL(pan.getUrl());
                    // A new login rather than a restore, with no uuid; the user is part 2 and the
                    // path part 1.
                    IPanConnection next = pcm.createConnection(url.getProtocol(), parts[0], url.getPort(),
                            parts[2], pan.getPassword(), parts[1], null, false);
                    showPan(key, next, true);
                    // The old connection is closed only after the new view is in the tab.
                    pcm.closeConnection(key + " reload");
                } catch (Throwable t) {
                    // Any Throwable, including errors while loading the new classes, puts the old
                    // connection back under its own key and shows the failure in the tab.
                    t.printStackTrace();
                    pcm.removeConnection(key + " reload");
                    pcm.addConnection(key, pan);
                    unload(pan, "Reload failed: " + t.getMessage());
                }
            }
        }.start();
    }

    @Override
    public boolean jarsChanged(IPanConnection pan) throws Exception {
        return JarManager.getInstance().updatejars(new URL(pan.getUrl()));
    }

    @Override
    public Properties getShellOptions() {
        return props;
    }

    @Override
    public void updateBranding() throws Exception {
        final DefaultBranding branding = getDefaultBranding();
        onEdt(() -> {
            tabs.setLogoImage(branding.getTabLogoAsIcon());
            // frame is null during construction and in applet mode.
            if (frame != null)
                frame.setIconImages(Arrays.asList(new ImageIcon(branding.getSmallAppIconBytes()).getImage(),
                        new ImageIcon(branding.getMediumAppIconBytes()).getImage()));
        });
    }

    /**
     * The colours come from the settings color.start and color.end, the images from ImageMgr.
     */
    @Override
    public DefaultBranding getDefaultBranding() throws Exception {
        DefaultBranding branding = new DefaultBranding();
        // Integer.decode accepts "0x", "#" and decimal forms: "0xFF8000" and "#FF8000" both give
        // 16744448.
        branding.colorStart = Integer.decode(get("color.start"));
        branding.colorEnd = Integer.decode(get("color.end"));
        // Demo mode shows a different tab logo; main reads the -demo flag before the shell is
        // built.
        branding.tabLogoBytes = png(isDemoMode() ? ImageMgr.TABLOGO_DEMO_MODE.getSmallIcon() : ImageMgr.TABLOGO.getSmallIcon());
        branding.smallAppIcon = png(ImageMgr.getSmall("favicon"));
        branding.mediumAppIcon = png(ImageMgr.getMedium("favicon"));
        return branding;
    }

    private static byte[] png(ImageIcon icon) throws Exception {
        // ARGB keeps the icon's transparency in the PNG. A width or height of zero or less, such
        // as -1 from an image that failed to load, makes this constructor throw.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * Runs Swing work on the event thread and waits for it.
     */
    private static void onEdt(final Job job) {
        fromEdt(() -> {
            job.run();
            return null;
        });
    }

    /**
     * Runs Swing work on the event thread and waits for its result, passing on what it throws.
     */
    private static <T> T fromEdt(Callable<T> job) {
        FutureTask<T> task = new FutureTask<T>(job);
        try {
            // invokeAndWait throws an Error when called from the event thread, so work already
            // there runs directly.
            if (SwingUtilities.isEventDispatchThread())
                task.run();
            else
                SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (ExecutionException e) {
            // Unchecked exceptions and errors reach the caller as they were; a checked one is
            // wrapped once.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

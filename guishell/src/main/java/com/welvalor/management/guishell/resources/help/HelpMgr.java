package com.welvalor.management.guishell.resources.help;

import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.component.EgenHtmlBrowser;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.Dimension;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Help topics. Each topic is an HTML page shown in an EgenHtmlBrowser inside a non-modal frame
 * (EgenDialog.modelessPopup). The shell's pages are resources beside this class; links in them
 * open further help windows (context-sensitive mode of the browser). NYI is the topic for
 * anything without help of its own.
 */
public class HelpMgr {

    public static final HelpMgr SHELL_GETTING_STARTED = new HelpMgr("SHELL_GETTING_STARTED", "shell_getting_started.html", "Getting Started");
    public static final HelpMgr WELVALOR = new HelpMgr("WELVALOR", "welvalor.html", "Vendor");
    public static final HelpMgr PCD_OVERVIEW = new HelpMgr("PCD_OVERVIEW", "pcd_overview.html", "Overview");
    public static final HelpMgr SHELL_ADD_PAN = new HelpMgr("SHELL_ADD_PAN", "shell_add_pan.html", "Add a Connection");
    public static final HelpMgr SHELL_MASTER_LOGIN = new HelpMgr("SHELL_MASTER_LOGIN", "shell_master_login.html", "Master Password Login");
    public static final HelpMgr SHELL_MASTER_PASSWORD = new HelpMgr("SHELL_MASTER_PASSWORD", "shell_master_password.html", "Master Password");
    public static final HelpMgr SHELL_OPTIONS = new HelpMgr("SHELL_OPTIONS", "shell_options.html", "Options");
    public static final HelpMgr NYI = new HelpMgr("NYI", "nyi.html", "Help Not Yet Available");

    private final String tag;
    private final String url;
    private final String title;
    /** Shown instead when url cannot be read; null for the built-in topics. */
    private final HelpMgr base;

    private HelpMgr(String tag, String page, String title) {
        // getResource returns null for a missing page, and String.valueOf turns that into the text
        // "null" rather than a null url.
        this(tag, String.valueOf(HelpMgr.class.getResource(page)), title, null);
    }

    private HelpMgr(String tag, String url, String title, HelpMgr base) {
        this.tag = tag;
        this.url = url;
        this.title = title;
        this.base = base;
    }

    /**
     * The topic for a class without a topic of its own (the forms that have one return it from
     * AbstractForm.getHelp()): NYI. Never null.
     *
     * @param className fully qualified class name
     * @param context not used; callers pass null
     */
    public static HelpMgr mapToHelp(String className, Object context) {
        return NYI;
    }

    /**
     * A topic for any page URL; if that page cannot be read, base is shown instead.
     */
    public static HelpMgr makeCustomHelp(String url, HelpMgr base, String title) {
        // The url also serves as the tag, so toString of a custom topic returns its url.
        return new HelpMgr(url, url, title, base);
    }

    public JFrame showHelp() {
        return showHelp(title);
    }

    public JFrame showHelp(String frameTitle) {
        // Only custom topics have a base, so built-in topics skip the readability check. A base
        // that is itself custom may fall back again.
        if (base != null && !readable(url)) {
            return base.showHelp(frameTitle);
        }
        EgenHtmlBrowser browser = new EgenHtmlBrowser("null", url, false);
        // links on the page open as further help topics relative to this page
        browser.setCSHmode(url.substring(0, url.lastIndexOf('/')));
        browser.setSize(new Dimension(EgenStyle.scale(600), EgenStyle.scale(450)));
        return EgenDialog.modelessPopup(frameTitle, ImageMgr.HELP, browser);
    }

    private static boolean readable(String url) {
        // Opening the stream is the whole test, and it is repeated on every showHelp. Any failure,
        // including a malformed url, counts as unreadable.
        try (InputStream in = new URL(url).openStream()) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The topic's tag, e.g. "NYI". */
    @Override
    public String toString() {
        return tag;
    }
}

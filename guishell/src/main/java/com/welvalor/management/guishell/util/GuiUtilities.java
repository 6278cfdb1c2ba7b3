package com.welvalor.management.guishell.util;

import com.welvalor.management.guishell.Logger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Contains static methods which implement common functionality used by the
 * GUI
 */
public class GuiUtilities {
    /** logger */
    private static Logger logger = Logger.l;
    
	/**
	 * Snap the given point to the currently used virtual screen. The virtual screen
	 * may be a combination of multiple physical displays.
	 *
	 * @return a point guaranteed to be within the bounds of the visible portion
	 * of the display.
	 */
	public static Point getVisiblePoint(int x, int y, int w, int h, GraphicsConfiguration gc) {
		// Clamps to the left and top edges first and then to the right and bottom; if w or h is
		// larger than the screen, the point ends up left of or above the screen origin.
		Rectangle s = gc.getBounds();
		x = Math.max(s.x, x);
		y = Math.max(s.y, y);
		x = (x+w) > s.x+s.width  ? s.x+s.width-w : x;
		y = (y+h) > s.y+s.height ? s.y+s.height-h : y;
		return new Point(x,y);
	}

    /**
     * sets the location of a dialog box such that it appears centered
     * relative to its parent and within parent screen bounds
     *
     * @param child A component that will be centered inside parent
     * @param parent The window that the child will be centered within
     */
    public static void centerWindow(Component child, Window parent) {

    	Point parentPoint;
    	Dimension parentSize;
    	if (null == parent) {
    		parentPoint = new Point(0,0);
            // if the parent is null, then the root window should be used.
    		parentSize = child.getGraphicsConfiguration().getBounds().getSize();
    	} else {
    		parentPoint = parent.getLocation();
    		parentSize = parent.getSize();
    	}
        Dimension childSize = child.getSize();
        int x = parentPoint.x + parentSize.width/2 - childSize.width/2;
        int y = parentPoint.y + parentSize.height/2 - childSize.height/2;

        // Centering alone can push the child off screen, for example near a display edge, so it is
        // pulled back inside the child's own screen bounds.
        Point point = getVisiblePoint(x, y,
        								(int) childSize.getWidth(),
        								(int) childSize.getHeight(),
        								child.getGraphicsConfiguration());
        child.setLocation(point.x, point.y);
    }

    /**
     * A single shared listener, so remove in setBusy finds the same instance that add registered.
     */
    private static final MouseAdapter mouseAdapter = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            // empty - gobble the event
        }
    };

    /**
     * Must be called with busy true and false in pairs: each busy call adds the listener again and
     * each idle call removes only one copy.
     */
    public static void setBusy(Component component, Component glass, boolean busy) {

    	if (busy) {
    		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		component.addMouseListener(mouseAdapter);
    		if (null != glass) {
        		glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        		glass.addMouseListener(mouseAdapter);
    		}
    	} else {
    		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		component.removeMouseListener(mouseAdapter);
    		if (null != glass) {
        		glass.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        		glass.removeMouseListener(mouseAdapter);
    		}
    	}

		// The glass pane becomes visible only while busy so that it catches clicks over the whole
		// window.
		if (null != glass) {
    		glass.setVisible(busy);
		}
    }

    public static void setBusy(JWindow component, boolean busy) {
        setBusy(component, component.getGlassPane(), busy);
    }

	public static void setBusy(JDialog component, boolean busy) {
		setBusy(component, component.getGlassPane(), busy);
	}

	/**
	 * No glass pane is passed, so only this component gets the wait cursor.
	 */
	public static void setBusy(JComponent component, boolean busy) {
		// Override behavior for general panels so making them busy does not
		// make the containing dialog busy.  This is needed to ensure we can
		// make specific panels busy on the screen in the main dialog window.
		setBusy(component, null, busy);
	}

	/**
	 * sets the busy state of the component.
	 */
	public static void setBusy(RootPaneContainer component, boolean busy) {
	    if (component != null) {
            // The cursor goes on the root pane and the glass pane blocks input; a null container
            // is ignored.
            setBusy(component.getRootPane(), component.getGlassPane(), busy);
	    }
	}

    /**
     * creates a compound border with both
     * a title and an empty border.
     *
     * @param title the title of the border
     */
    public static CompoundBorder createCompoundBorder(String title) {
        Border emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);

        return BorderFactory.createCompoundBorder(titledBorder, emptyBorder);
    }

    /**
     * Adds a menu separator to the given menu.
     */
    public static void addMenuSeparator(JMenu menu) {
        if (menu != null) {
            menu.add(new JSeparator());
        }
    }

	/**
	 * Returns a boolean indicating whether the OS is MacOSX
	 */
	public static boolean isMacOSX() {
		// Throws NullPointerException if the os.name property is missing.
		return System.getProperty("os.name").equals("Mac OS X");
	}

	/**
	 * Returns a boolean indicating whether the OS is one of the Windows operating systems
	 */
	public static boolean isWindowsOS() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	/**
	 * Open the given URL in the user's default web browser
	 */
	public static void displayURL(String url) {

		boolean windows = isWindowsOS();
		boolean macosx = isMacOSX();

		String cmd = null;
		try {
			if (windows) 	{
				// The URL is added to a single command string that exec splits on whitespace, so a
				// URL with spaces is broken up into separate arguments.
				cmd = "rundll32 url.dll,FileProtocolHandler " + url;
			}
			else if (macosx) {
				cmd = "open " + url;
			}
			else  {
				//prepare for Linux
				String launch = getBrowserLaunchCommand();
				// If no browser was found launch is null and the command becomes "null <url>",
				// which exec fails on and the IOException is logged.
				cmd = launch + " " + url;
			}
			Runtime.getRuntime().exec(cmd);
		}
		catch (IOException ex) {
			String msg = String.format("Could not invoke browser, command=%s. Error: %s", cmd, ex.getMessage());
			logger.error( msg, ex );
		}
	}

	/**
	 * Pick whichever web browser, from a given set of web browsers, is installed on the current platform.
	 */
	public static String getBrowserLaunchCommand() {
		String command = null;
		try {
			//get a runtime environment
			Runtime runtime = Runtime.getRuntime();
			//list all the browsers
			String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
			String browser = null;
			// Stops at the first browser in list order that which can find, with a zero exit
			// status meaning found.
			for (int i=0; i<browsers.length && browser == null; i++)  {
				if (runtime.exec( new String[] {"which", browsers[i]}).waitFor() == 0) {
					browser = browsers[i];
				}
			}
			if( browser == null ) {
					throw new Exception("Couldn't find browser");
			}
			else { //if we could get the browser's Launch
				command = browser;
			}
		}
		catch (Exception ex) {
			// Any failure, including an interrupted waitFor, is only logged, and null is returned.
			logger.error( ex.getMessage() );
		}
		return command;
	}

	/**
	 * Convert a collection of objects into a comma separated String.
	 *
	 */
	public static String arrayToCommaSeparated(Collection<?> objectCollection) {
	    // A null collection throws NullPointerException, unlike the array overload which gives an
	    // empty string.
	    int size = objectCollection.size();
	    Object[] oa = objectCollection.toArray(new Object[size]);

	    return arrayToCommaSeparated(oa);
	}

	/**
	 * Convert an array of objects into a comma separated String.
	 *
	 * @param objectArray an array of objects such as Strings.
	 * @return a String of the form object1.toString(), object2.toString(), ...
	 */
	public static String arrayToCommaSeparated(Object[] objectArray) {
	    return arrayToDelimitSeparated(objectArray, ", ");
	}

    /**
     * Convert an array of objects to a delimiter separated String.
     *
     * @param objectArray an array of objects such as Strings
     * @param delimiter the string which separates the elements of the array
     * @return a String of the form object1delimiterobject2delimiter...
     */
	public static String arrayToDelimitSeparated(Object[] objectArray, String delimiter) {
        StringBuilder str = new StringBuilder();
        if (objectArray != null) {
            int size = objectArray.length;

            for (int i = 0; i < size; i++) {
                // No delimiter after the last element; null elements appear as "null".
                str.append(String.valueOf(objectArray[i])).append(i+1 < size ? delimiter : "");
            }
        }

        return str.toString();
	}

	public static long byteStringToLong(String strValue){
		// remove colons
		strValue = strValue.replace(":", "");
		// Parsed as base-16 hex, so "00:1A:2B" gives 6699; more than 16 hex digits, or values at
		// or above 2^63, throw NumberFormatException.
		return Long.valueOf(strValue, 16);
	}

	/**
	 * Run the given Runnable r off the UI event thread, but do not return until the task is complete
	 * (i.e. a synchronous operation as far as the caller is concerned).  This is accomplished by creating
	 * a secondary event loop that allows further processing to occur in the event thread while it waits
	 * for the given task (r).
	 *
	 * @param c not used
	 * @param r the task to run off the event thread
	 */
    public static void runOffEventThread(final RootPaneContainer c, final Runnable r) {
        EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // The secondary loop keeps dispatching events while enter() blocks, so the UI stays live
        // while the caller waits.
        final SecondaryLoop loop = eq.createSecondaryLoop();
        final Thread t = new Thread("Async thread") {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // retry until the secondary loop accepts the exit request
                    while (!loop.exit()) {}
                }
            }
        };
        // The worker is started before enter(); the retry loop above covers a task that finishes
        // before the loop is running.
        t.start();
        // Blocks until the worker calls exit, even if the task throws.
        loop.enter();
    }
}

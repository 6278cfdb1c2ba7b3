package com.welvalor.management.guishell.resources.icons;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenStyle;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * This enum class consists of Panopticon GUI icons.  We typically load the icon via
 * its symbolic name (e.g., DELETE, EDIT, etc.) because it makes it easier to tell what
 * kind of icon it is.  However, the actual icon file is defined by the value after the
 * symbolic name.
 * <br>
 * In some cases (e.g., window icons), we load the image by the filename directly,
 * because those images do not end up in this particular enum.
 * <br>
 * The icons are kept in 16x16, 32x32 and 48x48 folders, with others in misc.  An icon can
 * be overlaid with a "create" image or "delete" image.
 *
 * @version $Revision: 1.24 $
 */
public enum ImageMgr {
	ADD("add.png"),
	ADDPAN("addpan.png"),
	AGENT_AVAILABLE("agentAvail.png"),
	AGENT_UNAVAILABLE("agentUnavail.png"),
	ALERT("critical.png"),
	/**
	 * Several constants share one file, e.g. ALERTS and ALERT_BASE. They share icons but are
	 * separate enum names for "egen:" lookups.
	 */
	ALERTS("alert-base.png"),
	ALERT_ADVISORY_OVERLAY_UPPER("alert-info-upper.png"),
	ALERT_BASE("alert-base.png"),
	ALERT_CRITICAL_OVERLAY_UPPER("alert-critical-upper.png"),
	ALERT_OK_OVERLAY_UPPER("alert-ok-upper.png"),
	ALERT_WARNING_OVERLAY_UPPER("alert-warning-upper.png"),
	APPDELETE("appdelete.png"),
	APPRESTORE("apprestore.png"),
	ALLOCATE("allocate.png"),
	ARCHIVE("archives.png"),
	ARCHIVES("archives.png"),
	/**
	 * A size of 20 matches no folder, so these icons are always scaled from a larger file.
	 */
	BACK("back.png", 20),
	BACKDISABLED("backDisabled.png", 20),
	BACKGROUND("background.png"),
	BUG("bug.png"),
	BOOT("boot.png"),
	BOOTORDER("bootorder.png"),
	BOOTED_STATE("booted.png"), 		// (48x48) indicates that the pnode's infrastructure is in the booted state
	BOOTING_STATE("booting.png"),		// (48x48) indicates that the pnode's infrastructure is in the booting state
	BRANDLOGO("welvalor.png"), 			// branded by the CUSTOMER.LOGO panshell token in options.pan
	CANCEL("cancel.png"), 				// X
	CHART("chart.png"), 				// (16x16) online
	CHECK("check.png"), 				// plain check mark (such as a task info dialog)
	CHASSIS("chassis.png"),
	CHGPASSWORD("lock_add.png"),
	COLOR("colorwheel.png"),
	COMPLETE("complete.png"),

	/**
	 * CONFIGURE is the image used when we have a maintenance state.  
	 * This image, when in the list, will be a 'configure' image (a hammer)
	 */
	CONFIGURE("configure.png"), 		// (16x16) indicates that the pnode infrastructure is in maintenance state (configure mode)
	CONNECT("connect.png"), 			// pnode connected
	CONSOLE("serialcons.png"),
	CONSOLE_VGA("vgacons.png"),
	COPY("copy.png"), 					// (16x16) vnetwork or vpath copy
	CREATE("create.png"), 				// (48x48) indicates that the pnode's infrastructure is in the create state
	CREATE_OVERLAY_LOWER("createOverlay.png"),
	CUT("cut.png"),
	DISCOVER("discover.png"),
	DELETE("delete.png"), 				// indicates that the pnode's infrastructure is in the delete state
	DELETE_OVERLAY_LOWER("deleteOverlay.png"),
	DESKTOP("desktop.png"),
	DIALOG_ERROR("dialogerror.png"), 	// (48x48) error message dialog icon
	DIALOG_INFO("dialoginfo.png"), 		// (48x48) information message dialog icon
	DIALOG_WARN("dialogwarn.png"), 		// (48x48) warning message dialog icon
	DISABLE("disable.png"),
	DISCONNECTED("link_break.png"), 	// pnode disconnected
	DOC("doc.png"), 					// (48x48)
	DOMAIN("domain.png"), 				// (16x16)
	DR("dr.png"), 						// (16x16)(48x48)
	DR_EXCLUDE("drexclude.png"), 		// (16x16)(48x48)
	DR_INCLUDE("drinclude.png"), 		// (16x16)(48x48)
	EDIT("edit.png"),
	WELVALOR("welvalor.png"), 			// branded by the CUSTOMER.LOGO panshell token in options.pan
	/** Welvalor logo */
	EGENERAFAVICON("favicon.png"),
	WELVALOR_LOGO("egeneralogo1.png"), 	// Welvalor logo 1
	WELVALOR_LOGO2("egeneralogo2.png"), 	// Welvalor logo 2
	EJECT("eject.png"),
	EMAIL_GET("emailget.png"),
	ENABLE("enable.png"),
	ETH_VSWITCH("ethvswitch.png"),
	ETH_UPLINK("ethuplink.png"),
	EVENTS("event-base.png"),
	EVENT_BASE("event-base.png"),
	EVENT_SEV_ADVISORY("events-info.png"),
	EVENT_SEV_CRITICAL("events-critical.png"),
	EVENT_SEV_ERROR("events-critical.png"),
	EVENT_SEV_INFO("events-info.png"),
	EVENT_SEV_NONE("greenok.png"),
	EVENT_SEV_WARNING("events-warning.png"),
	FABRIC("fabric.png", 16), 			// (16x16)(48x48)
	/** Panopticon logo */
	FAVICON("favicon.png", 16),
	FC_UPLINK("fcuplink.png"),
	FC_VSWITCH("fcvswitch.png"),
	FILE("file.png"),
	FILTER("filter.png"),
	FOLDER("folder.png"),
	FORCE("hammer.png"),
	FORWARD("forward.png", 20),
	FORWARDDISABLED("forwardDisabled.png", 20),
	FUJITSU_LOGO("fujitsu.png"),
	FUJITSU_PNODE("fujitsu-pnode.gif"), // (16x16)(32x32)
	GROUP("group.png"), 				// a group of host definitions
	HEARTBEAT_ENHANCED("heartGreen.png"),
	HEARTBEAT_BASIC("heartBlue.png"),
	HEARTBEAT_UNAVAILABLE("heartYellow.png"),
	HEARTBEAT_UNMANAGED("heartBlack.png"),  //(!enabled)
	HEARTBEAT_MANAGED("heartOpenGray.png"),
	HEARTBEAT_UNKNOWN("heartGray.png"),
	HELP("help.png"),
	HEALTH_ADVISORY("events-info.png"),
	HEALTH_ADVISORY_OVERLAY_LOWER("events-info-overlay.png"),
	EVENT_ADVISORY_OVERLAY_UPPER("events-info-overlay-upper.png"),
	EVENT_OK_OVERLAY_UPPER("events-ok-overlay-upper.png"),
	EVENT_WARNING_OVERLAY_UPPER("events-warning-overlay-upper.png"),
	HEALTH_CRITICAL("events-critical.png"),
	HEALTH_CRITICAL_OVERLAY_LOWER("events-critical-overlay.png"),
	EVENT_CRITICAL_OVERLAY_UPPER("events-critical-overlay-upper.png"),
	HEALTH_WARNING("events-warning.png"),
	HEALTH_WARNING_OVERLAY_LOWER("events-warning-overlay.png"),
	HEALTH_INITIALIZING("initializing.png"),
	HEALTH_GOOD("greenok.png"),
	HP_LOGO("hp.png"),
	HP_PNODE("hp-pnode.gif"), 			// (16x16)(32x32)
	IBM_LOGO("ibm.png"),
	IBM_PNODE("ibm-pnode.gif"), 		// (16x16)(32x32)
	ICON("icon.png"), 					// (16x16) a plain icon image
	IMPORT("import.png"),
	/**
	 * Size 256 matches no folder either, so this file is scaled to 256 from whichever folder holds
	 * it.
	 */
	INFORMATION("info256.png", 256),
	INFORMATION16("info.png"),
	INSERVICE("inservice.png"), // pnode in service
	INTNET("intnet.png"),
	KEY("licenses.png"), 		// (16x16) keys
	LINUX("linux.png"),
	LICENSE("license.png"), 	// a single license
	LICENSEs("license.png"), 	// (16x16) licenses
	LOCK("lock.png"), 			// (16x16) vswitch/fc secured
	LOCKGREEN("lockgreen.png"), // (16x16) vswitch/fc secured, and in the "green state", that is, plugged in
	LOGIN("login.png"), 		// 	logging into a Panopticon manager server
	LPAN("lpan.png"), 			// (16x16) new icon for lpans
	LUN("lun.png"), 			// (16x16) a lun within a path
	MAC("mac.png"),
	MAINTENANCE("maintenance.png"), 	// pnode in maintenance
	MEDIAIMAGE("mediaimage.png"),
	MEDIAINSERT("mediainsert.png"),
	MODIFY("modify.png"), 			// (16x16) "edit" looking
	NEC_LOGO("nec.png"), 			// (16x16) (32x32)
	NEC_PNODE("nec-pnode.gif"), 	// (16x16) (32x32)
	NETWORKING("networking.png"),	// (16x16)
	NMI("nmi.png"), 				// (16x16)
	OK("greenok.png"),
	OPTIONS("options.png"),	 		// (16x16)
	OUTOFSERVICE("outofservice.png"), // pnode out of service
	OVERVIEW("launch_screen.png"), 	// overview screen (96x96)
	BLANKTAB("blanktab.png"), 		// Welvalor Panopticon (200x35) tab
	PAN("pan.png"),
	PANOPSERVER("panopserver.png"), // (16x16), an Welvalor Panopticon server
	PARTNER("partner.png"), 		// (16x16)
	PASTE("paste.png"), 			// (16x16) "paste" look
	PNODE("pnode.png"), 			// (48x48) the physical node
	PNODEEJECT("pnodeeject.png"), 	// (32x32)
	PNODEINSERT("pnodeinsert.png"), // (32x32)
	PSERVER("pserver.png"),
	PACKAGES("packages.png"),
	PAN_LOGO("panlogo.png"),
	PNODEPOOL("pool.png"),
	PORT_ETHERNET("port-ethernet.png"),
	PORT_FC("port-fc.png"),
	POWEROFF("shutdown.png"), // (48x48) indicates that the pnode is in a off power state
	PROGRESS("progress.png"), 			// spinning icon
	QUESTION16("question.png", 16),
	REBOOT("reboot.png"), 	// (48x48) indicates that the pnode is in a rebooting power state
	REBOOTING_STATE("rebooting.png"), 	// (48x48) indicates that the pnode's infra is in rebooting state
	RECONNECTING("reconnecting.gif"),
	REFRESH("refresh.png"), 			// (16x16)
	RELOCATE("relocate.png"), 			// (16x16)
	REQUIRED_FIELD("asteriskGray.png"), // the "required field" image in the lower right hand of a edit dialog panel
	RESCAN("rescan.png"),
	ROLE("role.png"),
	RUNNING("running.png"), // (48x48) indicates that the pnode is in a running power state
	SAVE("save.png"), 		// (16x16)
	SAVESTATE("savestate.png"), // (16x16)
	SCHEDULE("schedule.png"),
	SECURITY("security.png"), // (16x16)
	SELECT("select.png"), 	// (16x16) selected indicator (this image provides a screen mask over an existing image)
	SNMP("snmp.png"), 		// (16x16)
	SHUTDOWN("shutdown.png"), 			// (16x16)
	SHUTDOWN_STATE("shutdownstate.png"), 	// (48x48) indicates that the pnode infrastructure is in shutdown state
	SHUTTING_DOWN_STATE("shuttingdown.png"), 	// (48x48) indicates that the pnode infrastructure is in shutting down state
	STARTUP("startup.png"), // (16x16)
	STORAGE("storage.png"), // (16x16)
	STORAGEARRAY("storagearray.png"), // (16x16)
	STORAGEARRAY_MAN("manualarray.png"), // (16x16) -- manual storage array
	STORAGEDOMAIN("storagedomain.png"), // (16x16) - this is a storage domain
	STORAGEGROUPS("storagegroups.png"), // (16x16) - this is a collection of group managements
	STORAGEGROUP("storagegroup.png"), // (16x16) - this is a storage group
	STORAGEHOST("storagehost.png"), // (16x16) - this is a host
	SWITCH("switch.png"), 	// for fibre channel switches (if you see ethswitches, you know we've lost our way)
							// (16x16)
	TABLE("table.png"), 	// (16x16)
	TABLOGO("egentablogo.png"), 		// (16x16) shown at the top of the main view on reboot, etc. non-Demomode normal-color Panopticon icon
	TABLOGO_DEMO_MODE("egentablogoDemoMode.png"), 	// (16x16) shown at the top of the main view on reboot, etc. Demo Mode styled Panopticon icon
	TASK("task.png"),
	TASK_PENDING("pending.png"), 	// task pending
	TOOLS("tools.png"),
	TREE_HEALTH_CRITICAL("treeCritical.png"), // (16x16) for the tree in the nav panel
	ToolsOptions("toolsoptions.png"),
	UNLOCKED("unlocked.png", 16), 	// an "unlocked" look
	UNKNOWN("unknown.png", 16), 	// unknown image
	UPLINK("uplink.png"), 			// (16x16)
	USER("user.png"), 				// (16x16) usermanagement
	VIEWS("views.png"), 			// (16x16)
	VLAN("vlan.png"),
	VSWITCH("vswitch.png"),
	WARN("warn.png"),
	WINDOWS("windowsXP.png"), 		// (16x16) view management
	WIZARD("wizard.png"), 			// (32x32)
	WORLD("world.png"),
	WWN("wwn.png"),
	XTERITYLOGO("xteritylogo.png"), // Xterity logo
	XTERITY("xterity.png"), 		// Xterity branded global logo (16x16)
	XTERITYBLANKTAB("xterityback.png"), // Xterity Panopticon (200x35) tab
	XTERITYFAVICON("xterityfavicon.png", 16), // Xterity branded Panopticon logo
	;

	/** Icon file folders -- do NOT change these */
	private static String icons16x16 = "16x16";
	private static String icons32x32 = "32x32";
	private static String icons48x48 = "48x48";
	private static String iconsMisc = "misc";

	/**
	 * Every resize and scale below uses this one hint, so changing it changes the quality and
	 * speed of all scaled icons.
	 */
	private static int SCALE_METHOD = Image.SCALE_FAST;
	/**
	 * Insertion order matters: a LinkedHashMap keeps 48, 32, 16, 1, so every scan over keySet()
	 * tries the largest folder first and the misc folder (key 1) last. A HashMap here would lose
	 * that order.
	 */
	private static Map<Integer, String> iconSizes = new LinkedHashMap<Integer, String>();
	/**
	 * Keys are "<size>/<filename>", with -1 as the size for "default size", e.g. "16/egen:help" or
	 * "-1/pics/a.png". Null icons are stored too, so a failed load is not retried. Access goes
	 * through the synchronized static methods.
	 */
	private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

	static {
		iconSizes.put(48, icons48x48);
		iconSizes.put(32, icons32x32);
		iconSizes.put(16, icons16x16);
		iconSizes.put(1, iconsMisc);
	}

	public enum PlatformType {
		UNKNOWN,
		SIMULATED,
		WELVALOR,
		FUJITSU,
		DELL,
		HP,
		IBM,
		IBMBC,
		IBMFS,
		NECSB,
		NECFS
	}

	private int defaultSize = -1;
	private String filename;
	public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/resources/icons/ImageMgr.java,v 1.24 2016/10/24 18:31:30 builder Exp $";

	private static Logger logger = Logger.getLogger(ImageMgr.class.getName());
	private static EgenStyle style = EgenStyle.getInstance();

	/**
	 * Creates an image entry for a file name
	 * 
	 * @param filename
	 *            the image file name
	 */
	ImageMgr(String filename) {
		// -1 means the entry has no preferred size, and getImageIcon() then takes the first file
		// found, largest folder first.
		this(filename, -1);
	}

	/**
	 * Creates an image entry for a file name
	 * 
	 * @param filename
	 *            the image file name
	 * @param defaultSize
	 *            the default size of the image to use
	 */
	ImageMgr(String filename, int defaultSize) {
		this.filename = filename;
		this.defaultSize = defaultSize;
	}

	/**
	 * Looks up the file behind a symbolic name through the "image." + name key, e.g. name "help"
	 * reads key "image.help". A missing key or any failure while loading falls back to the UNKNOWN
	 * icon at the same size, so callers get an icon rather than an exception.
	 */
	public static synchronized ImageIcon get(String name, int size) {
		String key = "image." + name;
		String filename = PanShell.get(key);
		if (filename == null) {
			System.out.println("No image file for key: " + key);
			return ImageMgr.UNKNOWN.getImageIcon(size);
		} else {
			try {
				return ImageMgr.getByFilename(filename, size);
			} catch (Throwable t) {
				System.out.println("Get Image from file for " + name + ": "
						+ t.getMessage());
				t.printStackTrace();
				return ImageMgr.UNKNOWN.getImageIcon(size);
			}
		}
	}

	/**
	 * -1 selects the default size for the file; for "egen:" names that is the constant's
	 * defaultSize.
	 */
	public static synchronized ImageIcon get(String name) {
		return ImageMgr.get(name, -1);
	}
	
	public static synchronized ImageIcon getSmall(String name) {
		// Sizes come from the shared style, so the icons follow whatever size it configures.
		return ImageMgr.get(name, style.getSmallIconSize());
	}
	public static synchronized ImageIcon getMedium(String name) {
		return ImageMgr.get(name, style.getMediumIconSize());
	}
	
	public static synchronized byte[] getImageFileBytes(String filename) throws Exception {
		if (filename == null) {
			throw new Exception("null filename");
		}
		URL url = null;
		
		// The same "egen:" rule as in getByFilename. The folders are scanned largest first, and
		// the first folder that holds the file supplies the bytes.
		if (filename.startsWith("egen:")) {
			int off = filename.indexOf(':');
			String s = filename.substring(off + 1);
			ImageMgr[] imgs = ImageMgr.values();
			for (ImageMgr im : imgs) {
				if (im.name().equalsIgnoreCase(s)) {
					String fn = im.getFilename();
					for (Integer key : iconSizes.keySet()) {
						String path = iconSizes.get(key);
						url = ImageMgr.class.getResource(path + "/" + fn);
						if (url != null) {
							break;
						}
					}
					// Stops at the first matching constant. If no folder holds the file, url stays
					// null.
					break;
				}
			}
		} else if (filename.startsWith("http:") || filename.startsWith("https:")) {
			try {
				url = new URL(filename);
			} catch (Exception ignore) {
				System.err.println("Invalid http(s) URL: " + filename);
			}
		} else {
			try {
				// Paths without a scheme are resolved against the code base, e.g. "pics/a.png"
				// becomes "<codebase>/pics/a.png".
				url = new URL(PanShell.getCodeBase(true) + "/" + filename);
			} catch (Exception ignore) {
				System.err.println("Invalid URL: " + filename);
			}
		}
		if (url == null) {
			throw new Exception("No such image: " + filename);
		}
		InputStream inputStream = null;

		try {
			inputStream = url.openStream();
			if (inputStream == null) {
				throw new Exception("Cannot obtain inputStream");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1 KB chunks until end of stream, so the whole resource is held in memory
			// before the bytes are returned.
			byte[] buf = new byte[1024];
			int n;
			while ((n = inputStream.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed on both success and failure. Errors from close are ignored so
			// they cannot hide the original exception.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable t) {}
			}
		}
	}

	/**
	 * Gets an image icon for a particular size.<br>
	 *
	 * @param filename
	 *            file to load, if starts with "http:" or "https:", we try to use it as that
	 *            kind of URL, otherwise, we load the file relative to PanShell.getCodeBase(true)
	 * @param size
	 *            the desired size, specify -1 for the default size.  If we don't have this image
	 *            in the set, we'll pick an image in another size, and resize it to the requested
	 */
	public static synchronized ImageIcon getByFilename(String filename, int size) {
		if (filename == null) {
			return UNKNOWN.getImageIcon(size);
		}

		// Check the cache first
		ImageIcon icon = cache.get("" + size + "/" + filename);
		if (icon != null) {
			return icon;
		}
		// "egen:NAME" addresses a built-in constant, matched case-insensitively against the enum
		// name, e.g. "egen:help" resolves to HELP. An unmatched name throws, and get(String, int)
		// turns that into the UNKNOWN icon.
		if (filename.startsWith("egen:")) {
			int off = filename.indexOf(':');
			String s = filename.substring(off + 1);
			ImageMgr[] imgs = ImageMgr.values();
			for (ImageMgr im : imgs) {
				if (im.name().equalsIgnoreCase(s)) {
					// -1 is passed through getImageIcon() so the constant's own defaultSize
					// applies, e.g. size 20 for BACK.
					icon = size == -1 ? im.getImageIcon() : im.getImageIcon(size);
					cache.put("" + size + "/" + filename, icon);
					return icon;
				}
			}
			throw new RuntimeException("No such builtin image: " + s);
		}

		URL url = null;

		// Try to find an image in another standard size, and resize to that size
		if (size != -1) {
			ImageIcon defaultSizeIcon = cache.get("-1/" + filename);
			if (defaultSizeIcon != null) {
				icon = resize(defaultSizeIcon, size);
				cache.put("" + size + "/" + filename, icon);
				return icon;
			}
		}

		if (filename.startsWith("http:") || filename.startsWith("https:")) {
			try {
				url = new URL(filename);
			} catch (Exception ignore) {
				System.err.println("Invalid http(s) URL: " + filename);
			}
			if (url != null) {
				icon = new ImageIcon(url);
			}
		} else {
			try {
				url = new URL(PanShell.getCodeBase(true) + "/" + filename);
			} catch (Exception ignore) {
				System.err.println("Invalid URL: " + filename);
			}
			if (url != null) {
				icon = new ImageIcon(url);
			}
		}
		if (icon == null) {
			System.out.println("No Icon for " + filename);
		} else if (size != -1) {
			// the file has its own size; a requested size is made by resizing it
			icon = resize(icon, size);
		}
		// Stored even when icon is null, so the "No Icon" message is printed only on the first
		// miss for a given size and file.
		cache.put("" + size + "/" + filename, icon);
		return icon;
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return this.filename;
	}

	public JLabel getSmallJLabel() {
		return new JLabel(getImageIcon(style.getSmallIconSize()));
	}

	/**
	 * Gets the default size for this {@link ImageMgr}
	 *
	 * @return the defaultSize
	 */
	public int getDefaultSize() {
		return defaultSize;
	}

	/**
	 * Loads an ImageIcon from the Panopticon package
	 * @param path relative path within the jar file, without leading slash -- one of
	 * 16x16, 32x32, 48x48, or misc
	 * @return image icon (or null if not found)
	 */
	private ImageIcon createImageIcon(String path) {
		// A null folder, for example from an unlisted size, means "not found" instead of a lookup
		// on "null/<filename>".
		if (path == null) {
			return null;
		}
		// The path is relative to this class's package, e.g. "16x16/add.png". A missing file gives
		// null rather than throwing.
		URL resourceUrl = ImageMgr.class.getResource(path + "/" + filename);
		if (resourceUrl == null) {
			return null;
		}
		return new ImageIcon(resourceUrl);
	}
	/**
	 * Gets an icon for this image, at its defined default size
	 */
	public ImageIcon getImageIcon() {
		return getImageIcon(this.defaultSize);
	}

	/**
	 * Gets an icon for this image. Looks for the exact correct size, and if we don't have this size, we'll
	 * take the largest size we can find.
	 *
	 * @param size
	 *            the desired size, -1 indicates any size
	 */
	public ImageIcon getImageIcon(int size) {
		// Lookup order: the exact-size folder, then folders from largest to smallest, then misc.
		// For example, BACK (default size 20) has no "20" folder, so the 48x48 file is used if
		// present and scaled down to 20.
		try {
			ImageIcon icon = null;
			/*
			 * Preferred lookup order is support icon of same size -> largest icon (good for resizing) -> misc.
			 */
			String iconFolder = null;
			if (size > 0) {
				iconFolder = iconSizes.get(size);
				if (iconFolder != null) {
					icon = createImageIcon(iconFolder);
				}
			}
			if (icon == null) {
				for (Integer sz : iconSizes.keySet()) {
					// This skips only the folder already tried for an exact size. For size -1 or
					// an unlisted size such as 20, no key matches, so every folder is scanned.
					if (sz == size) {
						continue; // ignore since we already looked and failed.
					}
					iconFolder = iconSizes.get(sz);
					icon = createImageIcon(iconFolder);
					if (icon != null) {
						break;
					}
				}
			}
			if (icon != null) {
				// Icons are treated as square, and the larger side counts as the size. A 48x32
				// image counts as 48.
				int actualSize = Math.max(icon.getIconWidth(), icon.getIconHeight());
				if (size == -1 || size == actualSize) {
					// any size, or the found icon already has the requested size: use it unscaled.
					return createImageIcon(iconFolder);
				} else {
					// otherwise scale the found icon to the requested size.
					return resize(icon, size);
				}
			}
		} catch (Throwable t) {
			logger.info("Error getting icon for " + filename + " in size " + size);
			t.printStackTrace();
		}
		logger.info("No icon resource for " + filename + " in size " + size);
		// UNKNOWN returns null instead of recursing into itself. Without this check, a missing
		// unknown.png would recurse without end.
		if (this == UNKNOWN) {
			return null;
		} else {
			return UNKNOWN.getImageIcon(size);
		}
	}

	/**
	 * Gets the image icon for this image,
	 * at a small size.
	 *
	 * @return image icon, if it exists
	 */
	public ImageIcon getSmallIcon() {
		return getImageIcon(style.getSmallIconSize());
	}
	
	public ImageIcon getMediumIcon() {
		return getImageIcon(style.getMediumIconSize());
	}
	/**
	 * Gets the image icon for this image,
	 * at a large size.
	 *
	 * @return image icon, if it exists
	 */
	public ImageIcon getLargeIcon() {
		return getImageIcon(style.getLargeIconSize());
	}
	public ImageIcon getBiggestIcon() {
		return getImageIcon(style.getBiggestIconSize());
	}

	/**
	 * This routine uses the java internal image scaling to resize an icon.
	 *
	 * @param imageIcon
	 *            the icon
	 * @param width
	 *            the target width
	 * @return resized image
	 */
	public static ImageIcon resize(ImageIcon imageIcon, int width) {
		// A height of -1 keeps the aspect ratio, so only the width is fixed. For example, a 48x32
		// image resized to 16 becomes 16x10 (rounded).
		return new ImageIcon(imageIcon.getImage().getScaledInstance(width, -1, SCALE_METHOD));
	}

	/**
	 * Scales the size of an Image by a particular factor.
	 *
	 * @param imageIcon
	 *            the ImageIcon
	 * @param scaleFactor
	 *            integer scale factor
	 * @return scaled image icon
	 */
	public static ImageIcon scale(ImageIcon imageIcon, int scaleFactor) {
		// Factors of zero or less are treated as 1, which returns the icon unchanged.
		if (scaleFactor <= 0) {
			scaleFactor = 1;
		}
		Image image = imageIcon.getImage();
		int width = imageIcon.getIconWidth();

		int dw = width * scaleFactor;
		// When the width does not change, the same instance is returned rather than a scaled copy.
		if (dw == width) {
			return imageIcon;
		}
		return new ImageIcon(image.getScaledInstance(dw, -1, SCALE_METHOD));
	}

	private static ImageIcon getVariation(ImageIcon imageIcon, ImageMgr overlayImage) {
		try {
			// get the requested size from base image
			int iconSize = Math.max(imageIcon.getIconWidth(), imageIcon.getIconHeight());

			// get or scale the overlay icon to the required size
			ImageIcon sImageIcon = null;

			// 16 and 32 are tried first as exact overlay sizes. Any other size, such as 48 or 20,
			// falls through to the medium icon scaled to iconSize.
			if (iconSize == 16) {
				sImageIcon = overlayImage.getImageIcon(16);
			} else if (iconSize == 32) {
				sImageIcon = overlayImage.getImageIcon(32);
			}
			if (sImageIcon == null) {
				ImageIcon imgIcon = overlayImage.getMediumIcon();
				if (imgIcon != null) {
					sImageIcon = resize(imgIcon, iconSize);
				}
			}

			// Without an overlay the base icon is returned unchanged rather than null. Null is
			// returned only when an error is thrown.
			if (sImageIcon == null) {
				System.out.println("No overlay for " + iconSize + " for " + imageIcon);
				return imageIcon;
			} else {
				// get the overlay icon using the requested area
				return overlay(imageIcon, sImageIcon, iconSize);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * This draws the create overlay over the base icon, sized from the base icon's larger side.
	 */
	public static ImageIcon getCreateVariation(ImageIcon imageIcon) {
		return getVariation(imageIcon, CREATE_OVERLAY_LOWER);
	}

	/**
	 * This draws the delete overlay over the base icon, sized from the base icon's larger side.
	 */
	public static ImageIcon getDeleteVariation(ImageIcon imageIcon) {
		return getVariation(imageIcon, DELETE_OVERLAY_LOWER);
	}

	/**
	 * Constructs an ImageIcon overlaying both images to be the same area.
	 *
	 * @param bicon
	 *            the base image, that is, picture for actual item
	 * @param oicon
	 *            the oicon to overlay on the bicon
	 * @param size
	 *            the area (which must be the same as the icon sizes, 16, 32 or 48)
	 * @return composite image
	 */
	public static ImageIcon overlay(ImageIcon bicon, ImageIcon oicon, int size) {
		// A null overlay returns the base icon itself, not a copy.
		if (oicon == null) {
			return bicon;
		}
		try {
			// The canvas is size x size with an alpha channel, so the overlay's transparent parts
			// show the base beneath it. Both images are drawn at the top-left corner, so any part
			// larger than size is clipped.
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) img.getGraphics();
			g2d.drawImage(bicon.getImage(), 0, 0, null);
			// The overlay is drawn second so that it sits on top of the base image.
			g2d.drawImage(oicon.getImage(), 0, 0, null);
			return new ImageIcon(img);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
}

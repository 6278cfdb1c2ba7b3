package com.welvalor.management.guishell.util;

import com.welvalor.management.guishell.component.EgenStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * general utilities that are useful in multiple locations
 *
 */
public final class FmtUtil {
	public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/util/FmtUtil.java,v 1.5 2016/03/30 00:16:58 devuser Exp $";

	public static final String NA = "N/A";

	public static final long KB = 1024;
	public static final long MB = 1024*KB;
	public static final long GB = 1024*MB;

	public static final long KHZ = 1000;
	public static final long MHZ = 1000000;
	public static final long GHZ = 1000000000;

	// formatters configured per JavaDoc of PrintfFormat

	private static final PrintfFormat fmtCp = new PrintfFormat("%4.1fGB");

	private static final PrintfFormat fmtGHz = new PrintfFormat("%gGHz");
	private static final PrintfFormat fmtMHz = new PrintfFormat("%gMHz");

	private static final PrintfFormat fmtGB = new PrintfFormat("%gGB");
	private static final PrintfFormat fmtKB = new PrintfFormat("%gKB");
	private static final PrintfFormat fmtMB = new PrintfFormat("%gMB");

	public static final String DATE_FORMAT = "MM/dd/yy HH:mm:ss";
	public static final String DATE_FORMAT_NO_TIME = "MM/dd/yy";

	private static SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
    private static SimpleDateFormat dateFormatterNoTime = new SimpleDateFormat(DATE_FORMAT_NO_TIME);

	/**
	 * format a capacity in MB as GB or MB
	 *
	 */
	public static String formatCapacity(int capacity) {
		// Zero and negative capacities are both shown as N/A rather than "0MB".
		if (capacity <= 0) {
			return NA;
		}

		// The int is widened to long before multiplying, so values up to Integer.MAX_VALUE MB do
		// not overflow; e.g. 2048 becomes 2147483648 bytes, exactly 2 GB.
		long realSize = (capacity * MB);

		// Anything under 1 GB, i.e. 1..1023 MB, stays in whole MB with no decimals.
		if (realSize >= GB) {
			double gb = ((double) realSize)/GB;
			// Shows one decimal place, so 1536 MB prints as " 1.5GB" with the width padded to four
			// characters.
			return fmtCp.sprintf(gb);
		}

		return capacity+"MB";
	}

	/**
	 * format a number of bytes as a very abbreviated String
	 *
	 */
	public static String formatSizeLowPrecision(long bytes) {
		// Zero is a valid size and prints as "0b"; only negative input maps to N/A.
		if(bytes < 0)
			return NA;

		double bytesValue = bytes;

		if(bytes >= GB) {
			// Rounded to a whole unit, so 1.6 GB shows as 2 GB; the unit choice uses the unrounded
			// byte count, so 1023.6 MB stays in MB and shows as 1024MB.
			long gb = Math.round(bytesValue/GB);
			return fmtGB.sprintf(gb);
		} else if(bytes >= MB) {
			long mb = Math.round(bytesValue/MB);
			return fmtMB.sprintf(mb);
		} else if(bytes >= KB) {
			long kb = Math.round(bytesValue/KB);
			return fmtKB.sprintf(kb);
		} else {
			return bytes+"b";
		}
	}

	public static String getFormattedValueGB(float value) {
		// The float product is truncated toward zero when cast to long, so fractions of a byte are
		// dropped; e.g. 0.5f gives 536870912 bytes, shown as 512MB.
		long bytes = (long) (value * GB);

		return formatSize(bytes);
	}

	/**
	 * Scale is the byte multiplier for value, e.g. MB or GB from this class.
	 */
	public static String getFormattedValue(float value, long scale) {
		long bytes = (long) (value * scale);

		return formatSize(bytes);
	}

	/**
	 * format a number of bytes as a human readable String
	 *
	 */
	public static String formatSize(long bytes) {
		if(bytes < 0)
			return NA;

		if(bytes >= GB) {
			// Kept to two decimals by round(), so 1.5 GB prints through %g as 1.5 in GB.
			double gb = round(((double) bytes)/GB);
			return fmtGB.sprintf(gb);
		} else if(bytes >= MB) {
			double mb = round(((double) bytes)/MB);
			return fmtMB.sprintf(mb);
		} else if(bytes >= KB) {
			double kb = round(((double) bytes)/KB);
			return fmtKB.sprintf(kb);
		} else {
			return bytes+"b";
		}
	}

	/**
	 * format clock speed in Hz to clock speed in GHz or MHz
	 * based on precision
	 *
	 */
	public static String formatClock(long clockSpeed) {
		// Negative clock speeds return an empty string, unlike the size formatters which return
		// N/A.
		if(clockSpeed < 0)
			return "";

		if(clockSpeed >= GHZ) {
			double ghz = round((double) clockSpeed/(GHZ));
			return fmtGHz.sprintf(ghz);
		} else {
			// Every speed below 1 GHz, including zero, is shown in MHz; e.g. 800000000 Hz becomes
			// 800MHz.
			double mhz = round((double) clockSpeed/MHZ);
			return fmtMHz.sprintf(mhz);
		}
	}

	/**
	 * round a double to two decimal places
	 *
	 */
	private static double round(double d) {
		// Scaling by 100 before Math.round keeps two decimals: 1.23456 becomes 123.456, rounds to
		// 123, and gives back 1.23.
		d = d * 100;
		long intPart = Math.round(d);
		return ((double) intPart)/100;
	}

	/**
	 * helper method to take a human-entered string specifying memory in the
	 * form #MB or #GB or # and return the size in MB.
	 *
	 */
	public static int validateSize(String ram)
		throws IllegalArgumentException {
		boolean gb = false;
        String tmpRAM = null;
        int mbSize = -1;
		boolean exception = false;
        if (ram != null) {
	       	tmpRAM = ram.trim().toUpperCase();

	        // The suffix is matched after trim and upper-casing, so "2gb", " 2 GB" and "2Gb" are
	        // all accepted, but the space in " 2 GB" stays and parsing then fails.
	        if(tmpRAM.endsWith("GB")) {
	    		gb = true;
	    		tmpRAM = tmpRAM.substring(0,tmpRAM.length()-2);
	        } else if(tmpRAM.endsWith("MB")) {
	        	tmpRAM = tmpRAM.substring(0,tmpRAM.length()-2);
	        }
		}

        try {
			// A null or suffix-only input reaches here as null or empty and fails to parse, which
			// the finally block turns into IllegalArgumentException.
			mbSize = Integer.parseInt(tmpRAM);
			if(gb) {
				// No overflow check: a large enough GB value wraps negative and is rejected below,
				// while a smaller overflow can wrap to a positive wrong size.
				mbSize = 1024 * mbSize;
	    	}
		} catch(NumberFormatException nfe) {
			exception = true;
		} finally {
			// Any parse failure or negative result is reported as the same
			// IllegalArgumentException; a bare number with no suffix is taken as MB.
			if(exception || mbSize < 0) {
				throw new IllegalArgumentException("Badly formed memory specification");
			}
		}

       	return mbSize;
	}

	/**
	 * helper method to take a human-entered string specifying clock speed in the
	 * form #MHz or #GHz
	 *
	 */
	public static int validateClock(String clock)
		throws IllegalArgumentException {
		boolean ghz = false;
        String tmpClock = null;
        int mhzClock = -1;
		boolean exception = false;
        if (clock != null) {
	       	tmpClock = clock.trim().toUpperCase();

	        if (tmpClock.endsWith("GHZ")) {
	    		ghz = true;
	    		tmpClock = tmpClock.substring(0,tmpClock.length()-3);
	        } else if (tmpClock.endsWith("MHZ")) {
	        	tmpClock = tmpClock.substring(0,tmpClock.length()-3);
	        }
		}
		try{
			mhzClock = Integer.parseInt(tmpClock);
			if(ghz) {
	    		// GHz is converted with a factor of 1000, not 1024, so "2GHz" returns 2000.
	    		mhzClock = 1000 *  mhzClock;
	    	}
		} catch(NumberFormatException nfe) {
			exception = true;
		} finally {
			// A missing suffix means MHz; malformed or negative input gives one
			// IllegalArgumentException.
			if (exception || mhzClock < 0) {
				throw new IllegalArgumentException("Badly formed clock specification");
			}
		}
       	return mhzClock;
	}

	/**
	 * Convert an array to a comma separated string of its elements.
	 *
	 */
	public static String toListString(Object[] arr) {
		// A null array is not handled here and fails in Arrays.asList before reaching the
		// collection overload.
		return toListString(Arrays.asList(arr));
	}

	/**
	 * Convert a collection to a comma separated string of its elements.
	 *
	 */
	@SuppressWarnings("rawtypes")
	public static String toListString(Collection col) {
		if (col == null || col.size() == 0) {
			return "";
		}
		StringBuilder buf = new StringBuilder();


		// keep track of elements for inserting prefix characters to separate
		// collection items and avoid an extra character on the last entry
		boolean first = true;

		for (Iterator iter = col.iterator(); iter.hasNext(); ) {
			if (!first) {
				// Items are joined with a bare comma and no space, which toList below does not
				// split on.
				buf.append(",");
			}
			buf.append(String.valueOf(iter.next()));
			first = false;
		}

		return buf.toString();
	}

	/**
	 * Convert a comma separated string into a List
	 *
	 */
	public static List<String> toList(String str) {
		if(str == null) {
			return null;
		}
		// Splits only on comma followed by a space, the format arrayToCommaSeparated produces; the
		// returned list is fixed-size.
		String[] arr = str.split(", ");
		return Arrays.asList(arr);
	}

	/**
	 * Format the given date value in a standard format, for example: MM/dd/yy HH:mm:ss
	 *
	 */
	public static String formatDate(long ms) {

		// -1 is the marker for no date; any other value, including 0, is formatted as a real time.
		if(ms == -1)
			return NA;

		return formatDate(new Date(ms));
	}

    /**
     * Format the given date value in a standard format, for example: MM/dd/yy
     */
	public static String formatDateNoTime(long ms){
        if(ms == -1)
            return NA;

        return formatDateNoTime(new Date(ms));
    }

	/**
	 * Format the given date value in a standard format, for example: MM/dd/yy HH:mm:ss
	 *
	 */
	public static String formatDate(Date date) {
		if(date == null)
			return NA;

		// The shared SimpleDateFormat is not synchronized, so concurrent callers can corrupt each
		// other's output; any error yields N/A.
		try {
			return dateFormatter.format(date);
		} catch (Throwable t) {
			return NA;
		}
	}

    /**
     * Format the given date value in a standard format, for example: MM/dd/yy
     */
    public static String formatDateNoTime(Date date){
        if(date == null)
            return NA;

        try {
            return dateFormatterNoTime.format(date);
        } catch (Throwable t) {
            return NA;
        }
    }

	/**
	 * Returns the width in pixels for the given string if
	 * painted using the default font used by this Shell.
	 *
	 */
	public static int getTextExtent( String text ){
		Font font = EgenStyle.getFont();
		Rectangle2D r = font.getStringBounds( text, new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT));
		// The width is cut down to an int before the 12-pixel margin is added.
		return (int)(r.getWidth())+12;  // add 12 pixels as a margin
	}

	/**
	 * Returns the height in pixels for the given string if
	 * painted using the default font used by this Shell.
	 *
	 */
	public static int getTextHeight( String text ){
		Font font = EgenStyle.getFont();
		Rectangle2D r = font.getStringBounds( text, new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT));
		return (int)(r.getHeight());
	}

	/**
	 * partitions the input string into a list with
	 * each string segment having a length less than or equal to the specified segment length
	 *
	 */

	public static List<String> stringAsList(String inputString, final int segmentLength) {
		if (inputString == null) {
			return null;
		}
		List<String> segments = new ArrayList<>();
		while (inputString.length() > 0) {
			// Each pass looks at no more than segmentLength characters at a time.
			int scanLength = inputString.length() > segmentLength ? segmentLength : inputString.length();
			String tempSegment = inputString.substring(0, scanLength);
			
			int newlineIndex = tempSegment.indexOf('\n'); // break on first unix newline character found
			
			int tempLength;
			if (newlineIndex != -1) {
				tempLength = newlineIndex;
			} else if(tempSegment.length() < segmentLength) {
				tempLength = tempSegment.length();
			} else{
				 // Breaks at the last space in a full window; the space stays at the start of the
				 // next segment.
				 tempLength = tempSegment.lastIndexOf(' ');
				 // no usable space to break on: cut at the segment length
				 if (tempLength <= 0 && scanLength > 0) {
					 tempLength = scanLength;
				 }
			}
			String segment = inputString.substring(0, tempLength);
			// Empty lines from consecutive newlines are stored as a single space so every entry
			// has some text.
			segments.add(segment.isEmpty() ? " " : segment);
			if (newlineIndex == -1) {
				inputString = inputString.substring(tempLength);
			} else {
				// Skips the newline itself so it appears in no segment.
				inputString = inputString.substring(tempLength+1);
			}
		}
		return segments;
	}
	
	/**
	 * Returns hex representation of some color suitable for html.
	 *
	 * e.g., Color.BLACK would be returend as "#000000"
	 *
	 */
	public static String colorAsHexString( Color color) {
		int rgb = color.getRGB();			
		// The mask drops the alpha byte so only six hex digits of RGB remain.
		return String.format("#%06X", (0xFFFFFF & rgb));
	}

}

/*
 * Holds a product version made of major, minor, compatibility and build numbers, built from the
 * panmanager.ver properties resource of a class loader, from integers, or from a dotted string.
 * Equality, ordering and hashing use only major, minor and compatibility, while the full variants
 * also weigh the build. Ordering ranks a major of 8 below every other major.
 */
package com.welvalor.management.guishell.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

public class Version implements Comparable<Version>, Serializable
{
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/util/Version.java,v 1.1 2013/08/30 18:36:09 devuser Exp $";

    public static final String VERSION_FILE = "panmanager.ver";

    /**
     * Fields start at -1 or empty; each constructor that returns normally fills in the numbers and
     * sets hasVersionInfo to true, and only the resource constructor sets user and date.
     */
    private int major = -1;
    private int minor = -1;
    private int compatibility = -1;
    private int build = -1;
    private String date = "";
    private String user = "";
    private boolean hasVersionInfo = false;
    private Properties props = new Properties();

    /**
     * A missing resource or a read failure becomes IllegalArgumentException, and the stream is
     * closed either way before any value is parsed.
     */
    public Version(ClassLoader source) throws IllegalArgumentException
    {
        // read the version file
        InputStream in = source.getResourceAsStream(VERSION_FILE);

        if (in == null)
            throw new IllegalArgumentException(VERSION_FILE + " resource file not found");

        try
        {
            props.load(in);
        }
        catch (IOException ioe)
        {
            throw new IllegalArgumentException(VERSION_FILE + " resource file failed to load");
        }
        finally
        {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception ex){}
            }
        }

        // extract the data from the file
        setVersionInfo();
    }

    public Version(int major, int minor, int compatibility)
    {
        this(major, minor, compatibility, 0);
    }

    public Version(int major, int minor, int compatibility, int build)
    {
        setMajor(major);
        setMinor(minor);
        setCompatibility(compatibility);
        setBuild(build);
        setHasVersionInfo(true);
    }

    public Version(String version) throws IllegalArgumentException
    {
        StringTokenizer st = new StringTokenizer(version, ".");

        int tokens = st.countTokens();

        if (tokens != 4 && tokens != 3)
            throw new IllegalArgumentException("Badly formed version: " + version);

        try
        {
            setMajor(Integer.parseInt(st.nextToken()));
            setMinor(Integer.parseInt(st.nextToken()));
            setCompatibility(Integer.parseInt(st.nextToken()));

            // build is optional!
            setBuild(tokens == 4 ? Integer.parseInt(st.nextToken()) : 0);
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("Non numeric version data: " + version);
        }

        setHasVersionInfo(true);
    }

    /**
     * Requires integer major, minor, compatibility and build keys; a missing key falls back to an
     * empty string, which fails parsing and throws with that text, while user and date stay empty
     * if absent.
     */
    private void setVersionInfo() throws IllegalArgumentException
    {
        String majorStr = props.getProperty("major", "");

        try
        {
            setMajor(Integer.parseInt(majorStr));
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("badly formed major value: " + majorStr);
        }

        String minorStr = props.getProperty("minor", "");

        try
        {
            setMinor(Integer.parseInt(minorStr));
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("badly formed minor value: " + minorStr);
        }

        String compStr = props.getProperty("compatibility", "");

        try
        {
            setCompatibility(Integer.parseInt(compStr));
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("badly formed compatibility value: " + compStr);
        }

        String buildStr = props.getProperty("build", "");

        try
        {
            setBuild(Integer.parseInt(buildStr));
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("badly formed build value: " + buildStr);
        }

        setUser(props.getProperty("user", ""));
        setDate(props.getProperty("date", ""));
        setHasVersionInfo(true);
    }

    public boolean getHasVersionInfo()
    {
        return hasVersionInfo;
    }

    private void setHasVersionInfo(boolean hasVersionInfo)
    {
        this.hasVersionInfo = hasVersionInfo;
    }

    public int getMajor()
    {
        return major;
    }

    private void setMajor(int major)
    {
        this.major = major;
    }

    public int getMinor()
    {
        return minor;
    }

    private void setMinor(int minor)
    {
        this.minor = minor;
    }

    public int getCompatibility()
    {
        return compatibility;
    }

    private void setCompatibility(int compatibility)
    {
        this.compatibility = compatibility;
    }

    public int getBuild()
    {
        return build;
    }

    private void setBuild(int build)
    {
        this.build = build;
    }

    public String getUser()
    {
        return user;
    }

    private void setUser(String user)
    {
        this.user = user;
    }

    public String getDate()
    {
        return date;
    }

    private void setDate(String date)
    {
        this.date = date;
    }

    /**
     * Build is ignored, so 3.2.1 build 4 equals 3.2.1 build 9, and hashCode uses the same three
     * fields to stay consistent.
     */
    public boolean equals(Object o)
    {
        if (o == this)
            return true;

        if (!(o instanceof Version))
            return false;

        // compare only the 'build all' fields!

        Version other = (Version)o;
        return (getMajor() == other.getMajor() && getMinor() == other.getMinor() &&
                getCompatibility() == other.getCompatibility());
    }

    /**
     * The cast runs only after equals succeeds, which already required a Version, so any other
     * argument returns false instead of throwing.
     */
    public boolean fullEquals(Object o)
    {
        // compare the build fields too!
        return equals(o) && getBuild() == ((Version)o).getBuild();
    }

    /**
     * Major 8 sorts below any other major whatever the other fields, so 8.9.9 is less than 1.0.0;
     * otherwise the first nonzero difference of major, minor, then compatibility is returned, so
     * 3.2.1 against 3.4.0 gives -2.
     */
    public int compareTo(Version other)
    {
        // first compare the 'build all' fields

        // if major is 8, our compareTo() says this is less than anything else
        if (getMajor() == 8 && other.getMajor() != 8) return -1;
        if (getMajor() != 8 && other.getMajor() == 8) return  1;


        int majDiff = getMajor() - other.getMajor();

        if (majDiff != 0)
            return majDiff;

        int minDiff = getMinor() - other.getMinor();

        if (minDiff != 0)
            return minDiff;

        return getCompatibility() - other.getCompatibility();
    }

    public int fullCompareTo(Version other)
    {
        int compareTo = compareTo(other);

        if (compareTo != 0)
            return compareTo;

        return getBuild() - other.getBuild();
    }

    /**
     * Since ^ binds looser than + and *, this is (37+17*major) ^ (13+11*minor) ^
     * (7+5*compatibility); for 1.2.3 that is 54 ^ 35 ^ 22 = 3.
     */
    public int hashCode()
    {
        return 37+17*getMajor()^13+11*getMinor()^7+5*getCompatibility();
    }

    public int fullHashCode()
    {
        return 3+2*hashCode()^getBuild();
    }

    public String getVersionString()
    {
        return getBaseString() + "." + getBuild();
    }

    public String toString()
    {
        return getBaseString() + " (build " + getBuild() + ")";
    }

    /**
     * The builder and build date are appended only when non-empty.
     */
    public String fullToString()
    {
        String date = getDate();
        String user = getUser();

        return (toString() + (("".equals(user)) ? "" : " built by " + user) +
                (("".equals(date)) ? "" : " built on " + date));
    }

    public String getBaseString()
    {
        return getMajor() + "." + getMinor() + "." + getCompatibility();
    }
}

/*
 * Settings record for one table column, with public fields read and written directly; identity and
 * ordering rest on index alone.
 */
package com.welvalor.management.guishell.table;

public class ColumnDescriptor
    implements Comparable<ColumnDescriptor>
{
    public static final String
            RCSID = "$Header: /home/cvsroot/panmgr/gui/src/com/welvalor/management/gui/table/ColumnDescriptor.java,v 1.4 2014/10/13 14:15:48 devuser Exp $";

    public int index;
    public String heading;
    public int width = -1;
    public int minWidth = -1;
    public int maxWidth = -1;
    public boolean hidden = false;
    public boolean visible = true;
    public int sortOrder = -1;
    public boolean ascending = true;
    public boolean autoFilterable = true;
    public String id;
    public String tooltip;
    public boolean showToolTip = false;
    public boolean fillColumn = false;
    public Enum[] enums = null;

    public ColumnDescriptor()
    {
    }

    public ColumnDescriptor(String name, int index)
    {
        heading = name;
        this.index = index;
    }

    /**
     * Only index is compared, so two descriptors for the same column index are equal whatever
     * their headings, widths or flags.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof ColumnDescriptor)) {
            return false;
        }

        ColumnDescriptor other = (ColumnDescriptor) o;
        return index == other.index;
    }

    public int hashCode()
    {
        return index;
    }

    /**
     * Matches equals and hashCode: sorting a list of descriptors orders them by index, with equal
     * indices comparing as 0.
     */
    public int compareTo(ColumnDescriptor c)
    {
        return index - c.index;
    }

}

/*
 * Orders strings so embedded numbers compare by value. doCompare walks both strings one run at a
 * time, getPart cutting off each longest run of digits or of non-digits, and compare delegates to
 * doCompare.
 */
package com.welvalor.management.guishell.util;

import java.util.Comparator;

public class ComplexComparator implements Comparator<String> {
    
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/util/ComplexComparator.java,v 1.1 2013/09/05 11:36:49 devuser1 Exp $";

    /**
     * Requires start < s.length(). The run holds at least one character, so the caller's position
     * always advances.
     */
    private static String getPart(String s, int start) {
        // Get a group of digits or non-digits
        StringBuilder sb = new StringBuilder();
        char c = s.charAt(start);
        boolean isDigit = Character.isDigit(c);
        sb.append(c);
        start++;
        while (start < s.length()) {
            c = s.charAt(start);
            if (Character.isDigit(c) != isDigit) {
                break;
            }
            sb.append(c);
            start++;
        }
        return sb.toString();
    }

    /**
     * When either string runs out, the difference of the total lengths decides, so an empty string
     * sorts first.
     */
    public static int doCompare(String s1, String s2) {
        int s1pos = 0;
        int s2pos = 0;
        // Compare group by group while both strings have groups left
        while (s1pos < s1.length() && s2pos < s2.length()) {
            // Get the next group of digits/non-digits
            String s1part = getPart(s1, s1pos);
            s1pos += s1part.length();
            String s2part = getPart(s2, s2pos);
            s2pos += s2part.length();
            // Compare them
            if (Character.isDigit(s1part.charAt(0)) && Character.isDigit(s2part.charAt(0))) {
                // special compare if all digits
                int ret = s1part.length() - s2part.length();
                // A longer digit run counts as larger, so "file9" sorts before "file10" (1 - 2 =
                // -1), and "007" sorts after "10". Digit runs of equal length compare digit by
                // digit, which matches numeric order.
                if (ret != 0) return ret;
                for (int x = 0;x < s1part.length();x++) {
                    ret = s1part.charAt(x) - s2part.charAt(x);
                    if (ret != 0) return ret;
                }
            } else {
                // string compare
                int ret = s1part.compareTo(s2part);
                // Letter runs, or a digit run met by letters, use plain String order.
                if (ret != 0) return ret;
            }
        }
        // At shortest prefix.  Shortest wins
        return s1.length() - s2.length();
    }

    @Override
    public int compare(String s1, String s2) {
        return doCompare(s1, s2);
    }
}

/*
 * Prints timestamped messages to standard output through one shared instance, l, since the
 * constructor is package-private. Each message starts with the current time in DATE_FORMAT, and
 * Date.toString is used instead if formatting throws. info, warn and error always print, error
 * with a Throwable also prints its stack trace, and debug prints only after setDebugEnabled(true).
 */
package com.welvalor.management.guishell;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger allows client code to send log messages to the console.
 */
public class Logger {

    public static final String DATE_FORMAT = "MM/dd/yyyy:HH:mm:ss:z";
    private SimpleDateFormat dateFmt = new SimpleDateFormat(DATE_FORMAT);
    private boolean debugEnabled = false;

    Logger() {
        // prevent instantiation
    }

    public void setDebugEnabled(boolean debug) {
        this.debugEnabled = debug;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public void info(String msg) {
        System.out.println(formatMessage(msg));
    }

    public void warn(String msg) {
        // Here the label comes before the timestamp, whereas error puts it after.
        System.out.println("Shell Warning: " + formatMessage(msg));
    }

    public void error(String msg) {
        System.out.println(formatMessage("Shell Error: "+msg));
    }

    public void error(String msg, Throwable t) {
        System.out.println(formatMessage("Shell Error: "+msg));
        t.printStackTrace();
    }

    public void debug(String msg) {
        if (this.debugEnabled)
            System.out.println(formatMessage("Shell Debug:" + msg));
    }

    private String getDateAsString() {
        Date date = new Date();
        try {
            return dateFmt.format(date);
        } catch (Exception e) {
        }
        return date.toString();
    }

    private String formatMessage(String msg) {
        return getDateAsString() + ":" + msg;
    }
    public static Logger l = new Logger();
}

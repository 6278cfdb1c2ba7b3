package com.welvalor.management.guishell.connection;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a server's GUI plug-in from its downloaded jars (JarManager.getJars).
 * <p>
 * The jars come first for the server's classes and for resources such as egenshell.properties
 * and panmanager.ver, so the shell reads the server's copies and not its own. The shell's own
 * types (com.welvalor.management.guishell.*, e.g. IPanConnection) and the JDK always come from
 * the parent, so a plug-in class can be cast to the shell's interfaces.
 */
public class PanClassLoader extends URLClassLoader {

    private static final String SHELL_PACKAGE = "com.welvalor.management.guishell.";

    public PanClassLoader(URL[] jars, ClassLoader parent) {
        super(jars, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> cl = findLoadedClass(name);
            // Shell classes skip this child-first lookup and go parent-first through
            // super.loadClass. That keeps IPanConnection a single type on both sides of the cast.
            if (cl == null && !name.startsWith(SHELL_PACKAGE)) {
                try {
                    // the JDK's classes
                    cl = ClassLoader.getPlatformClassLoader().loadClass(name);
                } catch (ClassNotFoundException e) {
                    // The jars are searched only after the platform loader fails, so a jar cannot
                    // replace a JDK class.
                    try {
                        cl = findClass(name);
                    } catch (ClassNotFoundException e2) {
                        // not in the jars: the parent's
                    }
                }
            }
            // Reached for shell classes and for names the jars lack; the usual parent delegation
            // applies.
            if (cl == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(cl);
            }
            return cl;
        }
    }

    @Override
    public URL getResource(String name) {
        // The jars are searched first, then the normal parent-first lookup.
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }
}

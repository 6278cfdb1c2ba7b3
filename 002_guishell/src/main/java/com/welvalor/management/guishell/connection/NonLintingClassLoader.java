package com.welvalor.management.guishell.connection;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Base of the shell's URL class loaders (LocalGUIClassLoader, PanClassLoader): a plain
 * URLClassLoader over the given URLs with the given parent (null for the bootstrap loader only).
 */
public class NonLintingClassLoader extends URLClassLoader {

    public NonLintingClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}

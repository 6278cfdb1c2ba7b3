/*
 * Class loader over the JVM's own class path with a null parent, so classes under the two listed
 * package prefixes are defined again by this loader, separate from any copies the application
 * loader holds. Every other class is delegated to the parent passed in. It also answers
 * egenshell.properties with generated text naming PcdConnection as MainClass and PcdPanel as
 * PanelClass.
 */
package com.welvalor.management.guishell.connection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class LocalGUIClassLoader extends URLClassLoader {

  public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/LocalGUIClassLoader.java,v 1.8 2015/08/17 17:09:56 rsmith Exp $";
  private final ClassLoader parent;
  private final String path;
  /**
   * Prefixes are matched with a trailing dot, so only these packages and their subpackages are
   * loaded here, not packages that merely share the prefix text.
   */
  private static String[] packageNames = { "com.welvalor.management.gui", "com.welvalor.management.web.service.connector" };

  public LocalGUIClassLoader(String path, ClassLoader parent) throws Exception {
    super(getClassPathURLs(), null);
    this.path = path;
    this.parent = parent;
  }
  
  @Override
  public InputStream getResourceAsStream(String name) {
    if ("egenshell.properties".equals(name)) {
      String prefix = "com.welvalor.management.gui.pcd.Pcd";
      String properties = "MainClass=" + prefix + "Connection\n" + "PanelClass=" + prefix + "Panel\n";
      return new ByteArrayInputStream(properties.getBytes());
    }
    // Other resources are looked up in the bootstrap loader and then the class path URLs, never in
    // the given parent, since the superclass parent is null.
    return super.getResourceAsStream(name);
  }

  private static URL[] getClassPathURLs() throws Exception {
    Set<URL> urls = new LinkedHashSet<URL>();
    String cp = System.getProperty("java.class.path");
    StringTokenizer st = new StringTokenizer(cp, File.pathSeparator);
    while (st.hasMoreTokens()) {
      File file = new File(st.nextToken());
      urls.add(file.toURI().toURL());
    }
    URL[] array = new URL[urls.size()];
    return urls.toArray(array);
  }

  @Override
  public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
    Class<?> cl = findLoadedClass(name); //first check if class was already loaded
    if (cl != null) {
      return cl;
    }
    //check if class is in any of the given packages
    for (String packageName : packageNames) {
      if (name.startsWith(packageName + ".")) {
        return findClass(name);
      }
    }
    // delegate to parent classloader
    return parent.loadClass(name);
  }

}

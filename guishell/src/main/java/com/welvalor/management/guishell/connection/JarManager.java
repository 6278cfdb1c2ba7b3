/*
 * Keeps a per-user cache of jar files that servers publish, with one directory per jar name and
 * one file per MD5. updatejars reads a server's jar list, downloads each name and checksum pair
 * not yet cached, and records the list for that server. getJars then turns a recorded list into
 * file URLs. Jars shared between servers are reference-counted, so a file is deleted only when no
 * recorded list names it. The lists persist in jars.data through Java serialization, and the
 * counts are rebuilt from them at startup.
 */
package com.welvalor.management.guishell.connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class JarManager {

  public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/JarManager.java,v 1.8 2015/08/14 13:29:24 rsmith Exp $";
  private static JarManager instance;
  private String dataDir;
  /**
   * Maps a server key (host followed by URL path) to an ordered map of jar name to MD5 hex; this
   * is the only state written to jars.data.
   */
  private Map<String, Map<String, String>> jars;

  /**
   * Counts how many server lists reference each "md5-jarName" id; for example, two servers both
   * listing a.jar with MD5 X give "X-a.jar" a count of 2.
   */
  private Map<String, Integer> usages;

  private JarManager() {
    String os = System.getProperty("os.name");
    boolean win = os.toLowerCase().startsWith("windows");
    // On Windows the cache lives in PanMgr under APPDATA, or under the roaming folder in the user
    // home if APPDATA is unset; elsewhere it lives in .panmgr in the home directory.
    if (win) {
      String dir = System.getenv("APPDATA");
      if (dir == null) {
        dir = System.getProperty("user.home") + "\\AppData\\Roaming";
      }
      dataDir = dir + "\\PanMgr";
    }
    else {
      dataDir = System.getProperty("user.home") + "/.panmgr";
    }
    new File(dataDir).mkdirs();
    File file = new File(getJarsFile());
    if (file.exists()) {
      // If the file cannot be read, load only prints the error and leaves jars null, which the
      // next check replaces with an empty map.
      load();
    }
    if (jars == null) {
      jars = new HashMap<String, Map<String, String>>();
    }
    usages = new HashMap<String, Integer>();
    // Counts are rebuilt from the restored lists, so a jar kept by several servers survives until
    // each of them drops it.
    for (Map<String, String> map : jars.values()) {
      for (String name : map.keySet()) {
        String id = map.get(name) + "-" + name;
        Integer usage = usages.get(id);
        usage = usage == null ? new Integer(0) : usage;
        usages.put(id, usage + 1);
      }
    }
  }
  
  public String getDataDir() {
	  return dataDir;
  }

  private String getJarsFile() {
    return dataDir + File.separator + "jars.data";
  }
  
  public static synchronized JarManager getInstance() {
    if (instance == null) {
      instance = new JarManager();
    }
    return instance;
  }

  private void save() throws IOException {
    try (
      OutputStream os = new FileOutputStream(getJarsFile());
      ObjectOutputStream oos = new ObjectOutputStream(os);
    ) {
      oos.writeObject(jars);
    }
  }

  @SuppressWarnings("unchecked")
  private void load() {
    try (
      InputStream input = new FileInputStream(getJarsFile());
      ObjectInputStream objectIn = new ObjectInputStream(input);
    ) {
      jars = (Map<String, Map<String, String>>) objectIn.readObject();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * Resolves dataDir/jarName/md5.jar and rejects any jar name whose canonical path leaves the data
   * directory, such as one containing "..". Jar names come from the server's list.
   */
  private File getJarFile(String jarName, String md5) throws IOException {
    File base = new File(dataDir).getCanonicalFile();
    File file = new File(new File(dataDir + File.separator + jarName), md5 + ".jar");
    if (!file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
      throw new IOException("Invalid jar name " + jarName);
    }
    return file;
  }

  private Socket getSocket(URL url) throws Exception {
    // Uses the URL's explicit port, or the protocol default (80 for http, 443 for https).
    int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    if ("https".equals(url.getProtocol())) {
      SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(url.getHost(), port);
      // the certificate must name the host, as HttpsURLConnection checks it
      SSLParameters params = socket.getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(params);
      return socket;
    }
    return new Socket(url.getHost(), port);
  }

  /**
   * Sends a plain HTTP/1.0 GET for the URL path plus "/" plus jarName on a raw socket, then writes
   * the body to the cache file while hashing it.
   */
  private void downloadJar(URL url, String jarName, String md5) throws Exception {
    File file = getJarFile(jarName, md5);
    try (
      Socket socket = getSocket(url);
      OutputStream requestOut = socket.getOutputStream();
      ) {
      // send GET
      String line = "GET " + url.getPath() + "/" + jarName + " HTTP/1.0\r\n\r\n";
      requestOut.write(line.getBytes("ISO-8859-1"));
      requestOut.flush();
      // read header
      try (
        InputStream responseStream = socket.getInputStream();
        InputStreamReader isr = new InputStreamReader(responseStream, "ISO-8859-1");
        BufferedReader in = new BufferedReader(isr);
        ) {
        line = in.readLine();
        if (line == null) {
          throw new IOException("Empty response");
        }
        StringTokenizer st = new StringTokenizer(line);
        String response = st.nextToken(); //skip http version
        response = st.nextToken(); //httpresponse
        if (!"200".equals(response)) {
          throw new IOException("HTTP response" + response);
        }
        int size = -1;
        while (true) {
          line = in.readLine();
          if (line == null || line.equals("")) {
           break;
          }
          int colonIndex = line.indexOf(':');
          String key = line.substring(0, colonIndex);
          if ("Content-Length".equalsIgnoreCase(key)) {
            // The value is taken from two characters after the colon, which expects exactly one
            // space, as in "Content-Length: 1024".
            size = Integer.parseInt(line.substring(colonIndex + 2));
          }
        }
        file.getParentFile().mkdirs();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (OutputStream out = new DigestOutputStream(new FileOutputStream(file), digest)) {
          // without a Content-Length the jar ends where the server closes the connection
          boolean toEnd = size == -1;
          char[] buffer = new char[toEnd ? 8192 : size];
          while (toEnd || size > 0) {
            int len = in.read(buffer);
            if (len == -1) {
              if (toEnd) {
                break;
              }
              throw new IOException("Connection closed before the end of " + jarName);
            }
            // The reader decodes ISO-8859-1, which maps each byte to exactly one char, so encoding
            // back with the same charset restores the original bytes before they are hashed and
            // written.
            out.write(new String(buffer, 0, len).getBytes("ISO-8859-1"));
            size -= len;
          }
        }
        // a jar that is not the one the server listed is never kept
        if (!md5.equalsIgnoreCase(HexFormat.of().formatHex(digest.digest()))) {
          file.delete();
          throw new IOException("Checksum mismatch for " + jarName);
        }
      }
    }
  }

  /**
   * Returns true and saves when the server's list differs from the recorded one, and false when it
   * is unchanged. Downloads happen while the list is read, so a failed fetch or download throws
   * and leaves jars, usages and jars.data as they were, though files downloaded before the failure
   * stay on disk.
   */
  public synchronized boolean updatejars(URL url) throws Exception {
    String path = url.getPath();
    URL jarsUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), path + "/jars");
    // The key holds no protocol or port; for example, host "srv" and path "/app" give "srv/app".
    String jarsKey = url.getHost() + path;
    Map<String, String> oldMap = jars.get(jarsKey);
    if (oldMap == null) {
      oldMap = new LinkedHashMap<String, String>();
    }
    Map<String, String> newMap = new LinkedHashMap<String, String>();
    HttpURLConnection uc = (HttpURLConnection) jarsUrl.openConnection();
    uc.setConnectTimeout(10000);
    uc.setReadTimeout(10000);
    try {
      try (
        InputStream is = uc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader in = new BufferedReader(isr);
        ) {
        String line = null;
        while ((line = in.readLine()) != null) {
          StringTokenizer st = new StringTokenizer(line);
          String jarName = st.nextToken();
          String md5 = st.nextToken();
          String id = md5 + "-" + jarName;
          if (!usages.containsKey(id)) {
            downloadJar(url, jarName, md5);
          }
          newMap.put(jarName, md5);
        }
      }
    }
    finally {
      uc.disconnect();
    }
    if (newMap.equals(oldMap)) { //no changes
      return false;
    }
    // increment usage for new jars
    for (String jarName : newMap.keySet()) {
      String md5 = newMap.get(jarName);
      if (!md5.equals(oldMap.get(jarName))) {
        String id = md5 + "-" + jarName;
        Integer usage = usages.get(id);
        usage = usage == null ? new Integer(0) : usage;
        usages.put(id, usage + 1);
      }
    }
    // decrement usage for old jars
    for (String jarName : oldMap.keySet()) {
      String md5 = oldMap.get(jarName);
      if (!md5.equals(newMap.get(jarName))) {
        String id = md5 + "-" + jarName;
        Integer usage = usages.get(id);
        // A missing count is treated as 1. When the count reaches zero, the id is removed and the
        // file deleted; otherwise the count just drops by one.
        usage = usage == null ? new Integer(1) : usage;
        if (usage - 1 == 0) {
          usages.remove(id);
          File file = getJarFile(jarName, md5);
          file.delete();
        }
        else {
          usages.put(id, usage - 1);
        }
      }
    }
    jars.put(jarsKey, newMap);
    save();
    return true;
  }
  
  /**
   * The key is host + "/" + path, so path is given without its leading slash to match what
   * updatejars stored; for example, "srv" and "app" find "srv/app". Throws when no list was
   * recorded, and the URLs keep the list's order.
   */
  public synchronized URL[] getJars(String host, String path) throws Exception {
    String jarsKey = host + "/" + path;
    Map<String, String> map = jars.get(jarsKey);
    if (map == null) {
      throw new Exception("No jar data for " + jarsKey);
    }
    Set<URL> urls = new LinkedHashSet<URL>();
    for (String jarName : map.keySet()) {
      String md5 = map.get(jarName);
      File file = getJarFile(jarName, md5);
      urls.add(file.toURI().toURL());
    }
    URL[] array = new URL[urls.size()];
    return urls.toArray(array);
  }
}

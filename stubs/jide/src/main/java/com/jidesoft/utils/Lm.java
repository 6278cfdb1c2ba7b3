// Stand-in for the JIDE class com.jidesoft.utils.Lm, written from the project's call sites.
package com.jidesoft.utils;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import com.jidesoft.swing.JideSwingUtilities;

/**
 * Reports the version of the open source JIDE jar in use.
 */
public class Lm {
    private static final String POM_PROPERTIES = "META-INF/maven/com.jidesoft/jide-oss/pom.properties";

    private Lm() {
    }

    /**
     * The version recorded in the jar that holds JideSwingUtilities: its Maven pom.properties, else its manifest's
     * Implementation-Version; "unknown" when neither says.
     */
    public static String getProductVersion() {
        try {
            File jar = new File(JideSwingUtilities.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (JarFile jarFile = new JarFile(jar)) {
                ZipEntry entry = jarFile.getEntry(POM_PROPERTIES);
                if (entry != null) {
                    Properties properties = new Properties();
                    try (InputStream in = jarFile.getInputStream(entry)) {
                        properties.load(in);
                    }
                    if (properties.getProperty("version") != null) {
                        return properties.getProperty("version");
                    }
                }
                if (jarFile.getManifest() != null) {
                    String version = jarFile.getManifest().getMainAttributes().getValue("Implementation-Version");
                    if (version != null) {
                        return version;
                    }
                }
            }
        } catch (Exception e) {
            // not loaded from a readable jar
        }
        return "unknown";
    }
}

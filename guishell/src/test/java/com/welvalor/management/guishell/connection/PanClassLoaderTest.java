/*
 * Compiles a small plug-in class at run time, packs it into a jar with an egenshell.properties
 * naming it and a panmanager.ver of its own, and loads it through PanClassLoader with the test's
 * loader as parent. The checks: the plug-in class is defined by PanClassLoader itself, while
 * IPanConnection resolves to the parent's Class object. A resource present in both places is read
 * from the jar.
 */
package com.welvalor.management.guishell.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanClassLoaderTest {

    private static final String PLUGIN = "com.welvalor.management.gui.test.Plugin";

    /**
     * Each entry must be closed before the next putNextEntry.
     */
    private static void put(JarOutputStream jar, String name, byte[] data) throws Exception {
        jar.putNextEntry(new JarEntry(name));
        jar.write(data);
        jar.closeEntry();
    }

    @Test
    void serverClassesAndResourcesComeFromTheJarShellTypesFromTheParent(@TempDir Path dir) throws Exception {
        // a server plug-in class that looks up the shell's interface from its own loader
        Path src = dir.resolve("Plugin.java");
        // The plug-in returns either the Class it found or the exception, so a failed lookup shows
        // up as a failed assertSame and not as an error thrown inside the loader.
        Files.writeString(src, "package com.welvalor.management.gui.test;\n"
            + "public class Plugin implements java.util.function.Supplier<Object> {\n"
            + "  public Object get() { try { return Class.forName(\"" + IPanConnection.class.getName() + "\"); }"
            + " catch (Exception e) { return e; } }\n}\n");
        // Needs a JDK: getSystemJavaCompiler returns null on a plain runtime. A run result of 0
        // means compilation succeeded, and the null streams use the standard ones.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));

        Path jarFile = dir.resolve("server.jar");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(jarFile))) {
            // The entry name is the binary class name with dots turned into slashes, plus
            // ".class".
            put(jar, PLUGIN.replace('.', '/') + ".class",
                Files.readAllBytes(dir.resolve("com/welvalor/management/gui/test/Plugin.class")));
            put(jar, "egenshell.properties", ("MainClass=" + PLUGIN + "\n").getBytes(StandardCharsets.UTF_8));
            // the shell has a panmanager.ver of its own: the server's must win
            put(jar, "panmanager.ver", "major=7\n".getBytes(StandardCharsets.UTF_8));
        }

        try (PanClassLoader cl = new PanClassLoader(new URL[] { jarFile.toUri().toURL() }, getClass().getClassLoader())) {
            Properties props = new Properties();
            try (InputStream in = cl.getResourceAsStream("egenshell.properties")) {
                props.load(in);
            }
            Class<?> plugin = cl.loadClass(props.getProperty("MainClass"));
            // The plug-in exists only in the jar, so its class must be defined by this loader.
            assertSame(cl, plugin.getClassLoader());
            @SuppressWarnings("unchecked")
            Supplier<Object> instance = (Supplier<Object>) plugin.getDeclaredConstructor().newInstance();
            // The same Class object means shell types are shared with the plug-in, not loaded
            // again from the jar.
            assertSame(IPanConnection.class, instance.get());

            Properties ver = new Properties();
            try (InputStream in = cl.getResourceAsStream("panmanager.ver")) {
                ver.load(in);
            }
            // "7" can only come from the jar's copy, which proves the jar is searched ahead of the
            // parent for this resource.
            assertEquals("7", ver.getProperty("major"));
        }
    }
}

/*
 * Serves a jar listing and a jar body from an HTTP server on the loopback address, with no
 * Content-Length, and checks that updatejars keeps a jar only when its bytes match the MD5 listed
 * for it. The listing sits in a one-element array, so the handler serves whatever the test puts
 * there later.
 */
package com.welvalor.management.guishell.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** The jar download of a login (JarManager.updatejars) from a server that sends no Content-Length. */
class JarManagerTest {

    @Test
    void aJarIsKeptOnlyWhenItMatchesItsListedChecksum() throws Exception {
        // The nanoTime suffix gives the jar new bytes, and so a new checksum, on each run.
        byte[] jar = ("jar " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        // Each listing line is a jar name, a space, then the lowercase hex MD5 of its bytes.
        String[] listing = { "a.jar " + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(jar)) };
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/p/", ex -> {
            // Requests ending in /jars get the listing; any other path under /p/ gets the jar
            // bytes.
            byte[] body = ex.getRequestURI().getPath().endsWith("/jars") ? listing[0].getBytes(StandardCharsets.UTF_8) : jar;
            // length 0: the body ends where the connection closes
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            URL url = new URL("http", "127.0.0.1", server.getAddress().getPort(), "/p");
            JarManager jm = JarManager.getInstance();
            assertTrue(jm.updatejars(url));
            assertArrayEquals(jar, Files.readAllBytes(Path.of(jm.getJars("127.0.0.1", "p")[0].toURI())));

            // a jar whose bytes are not the listed ones is refused and not kept
            String other = "0".repeat(32);
            // Thirty-two zeros form a valid hex MD5 that the served bytes do not match.
            listing[0] = "b.jar " + other;
            assertThrows(IOException.class, () -> jm.updatejars(url));
            // The test expects a kept jar to sit at dataDir/b.jar/<checksum>.jar, so that path
            // must be absent.
            assertFalse(new File(new File(jm.getDataDir(), "b.jar"), other + ".jar").exists());
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Runs the shell's first start and its File > Exit in a child JVM, since exiting ends the whole
 * process. The test method starts that JVM on this class's main and checks its exit code and
 * printed markers. main drives the GUI: it waits for the Add dialog with its login panel, cancels
 * it, and registers a stub connection that prints LOGOUT when logged out. It then clicks Exit, and
 * exit code 3 after a 30 second sleep marks an Exit that never ended the process.
 */
package com.welvalor.management.guishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.form.login.LoginPanel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A first start opens the Add dialog by itself, and File > Exit closes the connections and ends
 * the program. allDone calls System.exit, so the shell runs in a JVM of its own (main below).
 */
class ShellExitTest {

    @Test
    void firstStartAddsAConnectionAndExitClosesConnectionsAndEnds() throws Exception {
        String target = new File("target").getAbsolutePath();
        // The child reuses this JVM's java binary and classpath, keeps preferences and user.home
        // in directories under target, and exports java.desktop's sun.swing package to classpath
        // code.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + target + "/prefs-exit", "-Duser.home=" + target + "/home-exit",
                "--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", ShellExitTest.class.getName())
                .redirectErrorStream(true).start();
        // waitFor returns false if the child is still alive after 60 seconds, which is well past
        // the child's own 30 second fallback.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // Standard error is merged into this stream, so the assertion messages below carry the
        // child's full output.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the Exit path can give 0, because main's own fallback ends with 3.
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("ADD DIALOG") && out.contains("LOGOUT"), out);
    }

    public static void main(String[] args) throws Exception {
        PanShell.main(new String[0]);
        FormDialog add = PanShellTest.window(FormDialog.class, d -> PanShellTest.find(d, LoginPanel.class, f -> true) != null);
        System.out.println("ADD DIALOG");
        GuiDriver.edt(() -> PanShellTest.button(add, "Cancel").doClick());
        // Every proxied call returns null except hashCode, which returns 1; a null for an int
        // result would fail when unboxed, so the manager could not hash the proxy.
        PanConnectionMgr.getInstance().addConnection("127.0.0.1/egenpcd/one", (IPanConnection) Proxy.newProxyInstance(
                ShellExitTest.class.getClassLoader(), new Class<?>[] { IPanConnection.class }, (pan, m, a) -> {
                    if (m.getName().equals("logout"))
                        System.out.println("LOGOUT");
                    return m.getName().equals("hashCode") ? 1 : null;
                }));
        PanShellTest.later(PanShellTest.menuItem("File", "Exit")::doClick);
        // If Exit works, the JVM ends during this sleep; otherwise the exit code 3 fails the test.
        Thread.sleep(30000);
        System.exit(3);
    }
}

package com.welvalor.panstub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.PanConnectionMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The shell's -local and -direct modes take the plug-in from the class path instead of the served jar. Each runs
 * in a JVM of its own (main below) started with the plug-in jar on its class path, as a developer starts it.
 */
class ClassModesTest {

    @Test
    void localAndDirectModesLoadThePluginFromTheClassPath() throws Exception {
        StandInServer server = new StandInServer(0, "egenpcd", new File(System.getProperty("panstub.jars")), "admin", "secret");
        server.start();
        try {
            assertTrue(run("-local", server.getPort()).endsWith(StandInServer.NAME + " LocalGUIClassLoader"));
            assertTrue(run("-direct", server.getPort()).endsWith(StandInServer.NAME + " AppClassLoader"));
        } finally {
            server.stop();
        }
    }

    static String run(String mode, int port) throws Exception {
        String target = new File("target").getAbsolutePath();
        String cp = System.getProperty("java.class.path") + File.pathSeparator
                + new File(System.getProperty("panstub.jars"), "pcd-gui.jar");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                "-Djava.util.prefs.userRoot=" + target + "/prefs" + mode, "-Duser.home=" + target + "/home" + mode,
                "--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", ClassModesTest.class.getName(), mode, "" + port)
                .redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    public static void main(String[] args) throws Exception {
        PanShell.main(new String[] { args[0] });
        IPanConnection pan = PanConnectionMgr.getInstance().createConnection("http", "127.0.0.1", Integer.valueOf(args[1]),
                "admin", "secret", "egenpcd", null, false);
        System.out.println(pan.getPanName() + " " + pan.getClass().getClassLoader().getClass().getSimpleName());
        System.exit(0);
    }
}

// Stand-in for the browser's applet plug-in that hosted PanShellApplet: NOT a browser. It only gives the applet a
// stub whose document base and code base are the URL on the command line, puts it in a window and calls init()
// and then start(); everything else is the shell's own applet code.
package com.welvalor.panstub;

import com.welvalor.management.guishell.PanShellApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Usage: AppletHost http://127.0.0.1:8080/egenpcd/
 */
@SuppressWarnings("removal")
public class AppletHost {

    public static void main(String[] args) throws Exception {
        URL base = new URL(args[0]);
        SwingUtilities.invokeLater(() -> host(base));
    }

    /** Hosts the applet in a window as the plug-in did; on the event thread, start() shows the Add dialog. */
    public static JFrame host(URL base) {
        PanShellApplet applet = new PanShellApplet();
        // Unlike a browser's plug-in, this stub gives no applet parameters and a null
        // AppletContext, and ignores resize requests.
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return base;
            }

            public URL getCodeBase() {
                return base;
            }

            public String getParameter(String name) {
                return null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame(base.toString());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(1000, 700);
        applet.init();
        frame.setVisible(true);
        applet.start();
        return frame;
    }
}

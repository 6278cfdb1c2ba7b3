package com.welvalor.management.guishell.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketControllerTest {

    @Test
    void closeAllClosesTheHostsSocketsAndNewSocketsStillWork() throws Exception {
        SocketController controller = SocketController.getSocketController();
        // Port 0 picks a free port. The clients a and b are plain new Socket calls, yet closeAll
        // must still close them.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
             Socket a = new Socket("127.0.0.1", server.getLocalPort());
             Socket peerA = server.accept();
             Socket b = new Socket("127.0.0.1", server.getLocalPort());
             Socket peerB = server.accept()) {
            // The timeouts make a read fail after five seconds, instead of hanging, if a
            // connection stays open.
            peerA.setSoTimeout(5000);
            peerB.setSoTimeout(5000);

            controller.closeAll("127.0.0.1");

            // the far ends see the connections closed
            assertEquals(-1, peerA.getInputStream().read());
            assertEquals(-1, peerB.getInputStream().read());

            // One byte, 42, is sent through a socket made after closeAll to show the host is not
            // blocked.
            try (Socket c = new Socket("127.0.0.1", server.getLocalPort());
                 Socket peerC = server.accept()) {
                c.getOutputStream().write(42);
                peerC.setSoTimeout(5000);
                assertEquals(42, peerC.getInputStream().read());
            }
        }
    }
}

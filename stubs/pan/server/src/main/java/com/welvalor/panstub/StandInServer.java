// Stand-in for the management server the shell connects to: NOT the real server. It only serves the GUI jars
// and answers the login and logout calls that the stand-in plug-in (com.welvalor.management.gui.pcd) makes.
package com.welvalor.panstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves on 127.0.0.1 only:
 * GET /path/jars (one "jarName md5" line per jar of the folder), GET /path/jarName (its bytes, with a Content-Length),
 * POST /path/login (user=..&password=..: name, uuid, version, session; 403 for a wrong pair),
 * POST /path/logout (session=..).
 */
public class StandInServer {

    public static final String NAME = "Stand-in server";
    public static final String VERSION = "0.1.0";

    private final HttpServer server;
    private final File jarDir;
    private final String user;
    private final String password;
    private final String uuid = UUID.randomUUID().toString();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public StandInServer(int port, String path, File jarDir, String user, String password) throws IOException {
        this.jarDir = jarDir;
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + path + "/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUuid() {
        return uuid;
    }

    public Set<String> getSessions() {
        return sessions;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String ctx = ex.getHttpContext().getPath();
            String name = ex.getRequestURI().getPath().substring(ctx.length());
            if (name.equals("jars")) {
                StringBuilder sb = new StringBuilder();
                for (File jar : jars()) {
                    sb.append(jar.getName()).append(' ').append(md5(jar)).append('\n');
                }
                send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("login") || name.equals("logout")) {
                Map<String, String> form = form(ex);
                if (name.equals("logout")) {
                    sessions.remove(String.valueOf(form.get("session")));
                    send(ex, 200, new byte[0]);
                } else if (user.equals(form.get("user")) && password.equals(form.get("password"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.add(session);
                    String body = "name=" + NAME + "\nuuid=" + uuid + "\nversion=" + VERSION + "\nsession=" + session + "\n";
                    send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 403, "Invalid user or password".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                File jar = Arrays.stream(jars()).filter(f -> f.getName().equals(name)).findFirst().orElse(null);
                if (jar == null) {
                    send(ex, 404, new byte[0]);
                } else {
                    send(ex, 200, Files.readAllBytes(jar.toPath()));
                }
            }
        } finally {
            ex.close();
        }
    }

    private File[] jars() {
        File[] jars = jarDir.listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars == null) return new File[0];
        Arrays.sort(jars);
        return jars;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                         URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Arguments: --port 8080 --path egenpcd --jars folder --user admin:secret */
    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        String[] up = opts.getOrDefault("--user", "admin:secret").split(":", 2);
        StandInServer s = new StandInServer(Integer.parseInt(opts.getOrDefault("--port", "8080")),
                opts.getOrDefault("--path", "egenpcd"), new File(opts.getOrDefault("--jars", "jars")), up[0], up[1]);
        s.start();
        System.out.println("Stand-in server (not the real server) on http://127.0.0.1:" + s.getPort() + "/"
                + opts.getOrDefault("--path", "egenpcd"));
    }
}

/*
 * A small HTTP/1.1 server on the loopback address. A daemon thread accepts one connection at a
 * time, records the request line, skips the headers, and writes the fixed status and body before
 * closing. A proxied request line holds the full target URL, so tests can read from requests where
 * a client meant to go.
 */
package com.brabenex.jfcc;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// An HTTP server on 127.0.0.1 that answers every request with one status and body; it also serves as a proxy.
public class LocalServer implements Closeable {
    /**
     * The server thread writes this list and the test thread reads it, hence a copy-on-write list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public LocalServer(final int status, final byte[] body) throws IOException {
        // Port 0 lets the OS pick a free port; 10 is the accept backlog.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    requests.add(in.readLine());
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // Closing the server socket makes accept throw, which ends the thread; any
                    // other I/O error ends it too.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

// Stand-in for the app's backend: the push socket (port 8898) that keeps who is online and pushes notices to them.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each connection says "login.online user_id N" (and later "login.offline user_id N"), one command a
 * line. A push is one JSON text written alone; pushes to one connection are spaced apart, since the
 * app reads each chunk it receives as one JSON object.
 */
public class PushServer {
    public static final int PORT = 8898;

    private final ServerSocket server;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();

    public PushServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    new Connection(server.accept());
                } catch (IOException e) {
                    // closed
                }
            }
        }, "standin-push");
        accept.setDaemon(true);
        accept.start();
    }

    public boolean isOnline(int userId) {
        for (Connection c : connections) {
            if (c.takesPushes(userId)) return true;
        }
        return false;
    }

    /** Queues one push to each of the user's connections. */
    public void send(int userId, String json) {
        for (Connection c : connections) {
            if (c.takesPushes(userId)) c.send(json);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Connection c : connections) c.close();
    }

    /**
     * One app connection. The app's screens keep theirs open for pushes; the presence service ends its
     * command with an empty line, reads one line back and closes, so it only reports.
     */
    private class Connection implements Runnable {
        final Socket socket;
        volatile int userId;
        volatile boolean reportOnly;
        final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "standin-push-write");
            t.setDaemon(true);
            return t;
        });

        Connection(Socket socket) {
            this.socket = socket;
            connections.add(this);
            Thread t = new Thread(this, "standin-push-read");
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] words = line.trim().split("\\s+");
                    if (words.length == 3 && words[1].equals("user_id") && words[2].matches("\\d+")) {
                        int id = Integer.parseInt(words[2]);
                        if (words[0].equals("login.online")) {
                            userId = id;
                        } else if (words[0].equals("login.offline")) {
                            for (Connection c : connections) {
                                if (c.userId == id) c.userId = 0;
                            }
                        }
                    } else if (line.trim().isEmpty() && !reportOnly) {
                        reportOnly = true;
                        send(userId != 0 ? "online" : "offline");
                    }
                    if (!QUIET && !line.trim().isEmpty()) System.out.println("[standin] push socket: " + line.trim());
                }
            } catch (IOException e) {
                // connection gone
            }
            close();
        }

        boolean takesPushes(int id) {
            return !reportOnly && id != 0 && userId == id;
        }

        void send(String json) {
            writer.execute(() -> {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(300);
                } catch (IOException | InterruptedException e) {
                    close();
                }
            });
        }

        void close() {
            connections.remove(this);
            writer.shutdown();
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static final boolean QUIET = Boolean.getBoolean("standin.quiet");
}

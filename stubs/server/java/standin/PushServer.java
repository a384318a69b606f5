// Stand-in for the app's backend: the push socket (port 8898) that keeps who is online and pushes notices to them.
package standin;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each connection says "login.online user_id N" (and later "login.offline ..."), one command a line;
 * each speaks for itself only, so a late offline line of an old connection leaves the app's next one
 * online. A push is one JSON text on a line of its own, written alone (at most 4096 bytes); pushes to
 * one connection are spaced apart.
 */
public class PushServer {
    public static final int PORT = 8898;

    private final ServerSocket server;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    /** The command lines received, in order (as printed). */
    public final List<String> lines = new CopyOnWriteArrayList<>();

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

    /**
     * Queues {"data": notice} to each of the user's connections when it is at most 4096 bytes.
     * The first written marks the notice delivered, under lock (the Store's); else it stays for
     * user.chat_list.
     */
    public void send(int userId, JsonObject notice, Object lock) {
        JsonObject message = new JsonObject();
        message.add("data", notice);
        byte[] bytes = (message + "\n").getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 4096) return;
        for (Connection c : connections) {
            if (c.takesPushes(userId)) c.push(userId, notice, bytes, lock);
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
     * command with an empty line, reads one line back (its own online or offline) and closes, so it
     * only reports.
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
                int reported = 0;
                for (String line; (line = in.readLine()) != null; ) {
                    String[] words = line.trim().split("\\s+");
                    if (words[0].equals("login.offline")) {
                        reported = userId = 0;
                    } else if (words[0].equals("login.online") && words.length == 3 && words[1].equals("user_id")
                            && words[2].matches("\\d+")) {
                        reported = Integer.parseInt(words[2]);
                        // The presence service's empty line follows at once: only a command that ends its input takes pushes.
                        if (!in.ready()) userId = reported;
                    } else if (line.trim().isEmpty() && !reportOnly) {
                        reportOnly = true;
                        send(reported != 0 ? "online" : "offline");
                    }
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                        if (!QUIET) System.out.println("[standin] push socket: " + line.trim());
                    }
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

        /** Writes a push unless its notice went out meanwhile or this connection no longer takes the user's pushes. */
        void push(int id, JsonObject notice, byte[] bytes, Object lock) {
            writer.execute(() -> {
                try {
                    synchronized (lock) {
                        if (notice.has("delivered") || !takesPushes(id)) return;
                        OutputStream out = socket.getOutputStream();
                        out.write(bytes);
                        out.flush();
                        notice.addProperty("delivered", true);
                    }
                    Thread.sleep(300);
                } catch (IOException | InterruptedException e) {
                    close();
                }
            });
        }

        void close() {
            userId = 0;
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

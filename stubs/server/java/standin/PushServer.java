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
import java.util.Map;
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
    private final Map<Integer, Connection> online = new ConcurrentHashMap<>();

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
        return online.containsKey(userId);
    }

    /** Queues one push to the user's connection. */
    public void send(int userId, String json) {
        Connection c = online.get(userId);
        if (c != null) c.send(json);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Connection c : online.values()) c.close();
        online.clear();
    }

    private class Connection implements Runnable {
        final Socket socket;
        final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "standin-push-write");
            t.setDaemon(true);
            return t;
        });

        Connection(Socket socket) {
            this.socket = socket;
            Thread t = new Thread(this, "standin-push-read");
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] words = line.trim().split("\\s+");
                    if (words.length == 3 && words[1].equals("user_id") && words[2].matches("\\d+")) {
                        if (words[0].equals("login.online")) {
                            online.put(Integer.parseInt(words[2]), this);
                        } else if (words[0].equals("login.offline")) {
                            online.remove(Integer.parseInt(words[2]));
                        }
                    }
                    if (!QUIET && !line.trim().isEmpty()) System.out.println("[standin] push socket: " + line.trim());
                }
            } catch (IOException e) {
                // connection gone
            }
            close();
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
            online.values().removeIf(c -> c == this);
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

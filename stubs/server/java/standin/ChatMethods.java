// Stand-in for the app's backend: the chat method (messages between two users).
package standin;

final class ChatMethods {
    private ChatMethods() {
    }

    static void register(ApiServer server) {
    }
}

// Stand-in for the app's backend: the act methods (activities, applying, comments).
package standin;

final class ActMethods {
    private ActMethods() {
    }

    static void register(ApiServer server) {
    }
}

// Stand-in for the app's backend: the bp methods (business plans).
package standin;

final class BpMethods {
    private BpMethods() {
    }

    static void register(ApiServer server) {
    }
}

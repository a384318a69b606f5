// Stand-in for the app's backend: the proj methods (projects, their comments and follows).
package standin;

final class ProjMethods {
    private ProjMethods() {
    }

    static void register(ApiServer server) {
    }
}

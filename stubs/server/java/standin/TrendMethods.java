// Stand-in for the app's backend: the trend methods (feed, trend pages, praise, comments, posting, sharing).
package standin;

final class TrendMethods {
    private TrendMethods() {
    }

    static void register(ApiServer server) {
    }
}

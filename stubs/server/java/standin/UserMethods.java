// Stand-in for the app's backend: the user, sms and sys methods (accounts, sessions, profiles, follows).
package standin;

final class UserMethods {
    private UserMethods() {
    }

    static void register(ApiServer server) {
    }
}

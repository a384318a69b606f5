// Stand-in for the app's backend: config.get_list and city.get_list, the static option tables and city list.
package standin;

final class ConfigMethods {
    private ConfigMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        server.register("config.get_list", fields -> store.config.deepCopy());
        server.register("city.get_list", fields -> store.cities.deepCopy());
    }
}

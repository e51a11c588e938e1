/* Stand-in server: registers the routes of every Api class of stubs/server (one line each). */
package stubserver;

final class Apis {

    private Apis() {}

    static void registerAll() {
        // ContentApi.register();
    }
}

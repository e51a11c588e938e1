/* Stand-in server: registers the routes of every Api class of stubs/server (one line each). */
package stubserver;

final class Apis {

    private Apis() {}

    static void registerAll() {
        ArticleApi.register();
        PlaceSearchApi.register();
        AccountApi.register();
        UploadApi.register();
        ContentApi.register();
        ServiceApi.register();
        MediaApi.register();
    }
}

package standin;

/**
 * Starts the stand-in server once for the whole test run and points the app's API and the
 * statistics SDK at it through their settings.
 */
public final class Servers {

    private static StandInServer server;

    private Servers() {
    }

    public static synchronized StandInServer get() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("fortnite.api.url", server.url());
            System.setProperty("staticslio.url", server.url() + "stat/");
        }
        return server;
    }
}

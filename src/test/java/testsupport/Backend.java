package testsupport;

import backend.BackendServer;

/**
 * One back-end stand-in for the tests of a sandbox, on a free port, with the settings that point the app at it
 * set before the app's classes read them.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            String base = server.baseUrl();
            String host = base.substring(0, base.length() - 1);
            System.setProperty("egodrug.api.url", base);
            System.setProperty("ylzpay.url", host);
            System.setProperty("ylzpayment.url", host + "/ylzpayment");
            System.setProperty("egodrug.barcode.url", host);
        }
        return server;
    }
}

/*
 * The setting that points the app's placeholder hosts at the stand-in server on this machine: a
 * URL stream handler that sends every http and https request for a host other than this machine
 * to the stub server as plain http, naming the original host in X-Stub-Host. So no run or test
 * reaches any other host, and the app's URLs stay as they are.
 */
package stubserver;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class StubNetwork {

    private StubNetwork() {}

    static synchronized void install(int port) {
        System.setProperty("stub.port.active", String.valueOf(port));
        if (System.getProperty("stub.network.installed") != null) {
            return;
        }
        try {
            // made before the factory is set, so this URL keeps the JDK's own http handler
            final URL jdkHttp = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if (!"http".equals(protocol) && !"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return open(jdkHttp, u);
                    }

                    @Override
                    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                        return open(jdkHttp, u);
                    }

                    @Override
                    protected int getDefaultPort() {
                        return "https".equals(protocol) ? 443 : 80;
                    }
                };
            });
            System.setProperty("stub.network.installed", "true");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static URLConnection open(URL jdkHttp, URL u) throws IOException {
        String host = u.getHost();
        boolean local = host.equals("127.0.0.1") || host.equals("localhost");
        String port = local && u.getPort() > 0 ? String.valueOf(u.getPort()) : System.getProperty("stub.port.active");
        URL target = new URL(jdkHttp, "http://127.0.0.1:" + port + (u.getFile().isEmpty() ? "/" : u.getFile()));
        URLConnection connection = target.openConnection(Proxy.NO_PROXY);
        connection.setRequestProperty("X-Stub-Host", local ? "localhost" : host);
        connection.setRequestProperty("X-Stub-Scheme", u.getProtocol());
        return connection;
    }
}

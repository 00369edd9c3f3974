/*
 * Stand-in for the barcode decoder's licence servers, which can't be reached here: symefen's
 * licence and activation server (LicenseConfig.getServerUrl: auth/connect, activator/request,
 * activator/validate, aus/lic/getter) and zalbevan's activation server (SDKUtils:
 * .../validate.json). It refuses every request: no token, no licence, no activation, no count. The
 * clients reach it through the system properties symefen.license.url, symefen.license.test.url
 * and zalbevan.activation.url (see pointAt); the fixed addresses in the code stay their defaults
 * and are never called. There is no setting that makes it grant anything.
 *
 *     java -cp <test classpath> licencestub.LicenceServer [port]
 */
package licencestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenceServer {
    /** symefen's answer to every call: result 1 (refused), no token, no licence. */
    static final String SYMEFEN_REFUSAL = "{\"result\":1,\"token\":\"\",\"checkValue\":\"refused\"}";
    /** zalbevan's answer: no activations left for this app id and device. */
    static final String ZALBEVAN_REFUSAL =
            "{\"availableNum\":\"0\",\"rspcod\":\"01\",\"rspmsg\":\"refused\",\"activateStatus\":\"0\"}";

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private LicenceServer(HttpServer server) {
        this.server = server;
    }

    private static LicenceServer shared;

    /**
     * One server for the whole run, started on a free port and pointed at (pointAt) on the first
     * call: the clients keep the address they first read.
     */
    public static synchronized LicenceServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            shared.pointAt();
        }
        return shared;
    }

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public static LicenceServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        LicenceServer licence = new LicenceServer(http);
        http.createContext("/", licence::answer);
        http.start();
        return licence;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** symefen's base URL on this server (it ends with '/', as the client joins paths to it). */
    public String symefenUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** zalbevan's activation URL on this server. */
    public String zalbevanUrl() {
        return "http://127.0.0.1:" + port() + "/pay/tms/qrscan/validate.json";
    }

    /** Sets the system properties the decoder's clients read, so they call this server. */
    public void pointAt() {
        System.setProperty("symefen.license.url", symefenUrl());
        System.setProperty("symefen.license.test.url", symefenUrl());
        System.setProperty("zalbevan.activation.url", zalbevanUrl());
    }

    /** The requests taken so far, "METHOD path?query" each. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read(new byte[4096]) != -1) {
                // the request is read and dropped: nothing in it changes the answer
            }
        }
        String body = path.endsWith("validate.json") ? ZALBEVAN_REFUSAL : SYMEFEN_REFUSAL;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.err.println("[licence-server] refused " + exchange.getRequestMethod() + " " + path);
    }

    public static void main(String[] args) throws Exception {
        LicenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
        System.out.println("licence server stand-in (refuses everything) on " + server.symefenUrl());
        Thread.currentThread().join();
    }
}

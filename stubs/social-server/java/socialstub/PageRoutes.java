// The web pages the app opens in WebViewActivity: the my tab's user agreement and privacy policy
// (http://app.example/yh.html, /ys.html) and the login screens' policy and terms pages (http://policy.example/ys.html,
// /terms.html). The app loads them from here when the system property social.pages.url is this server's URL + "/pages"
// (com.vallanor.app.WebPages): GET /pages/<host>/<page>.
package socialstub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import socialstub.SocialServer.Raw;
import socialstub.SocialServer.Request;

class PageRoutes {
    /** Host/page -> {title, text}. */
    static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("app.example/yh.html", new String[]{"User Agreement",
                "By using this app you agree to post only your own pictures and words, and to treat other users with respect."});
        PAGES.put("app.example/ys.html", new String[]{"Privacy Policy",
                "We keep your profile, posts and follows to run the service. We never sell them."});
        PAGES.put("policy.example/ys.html", new String[]{"Privacy Policy",
                "We keep your mobile number to sign you in and your posts to show them to others."});
        PAGES.put("policy.example/terms.html", new String[]{"Terms of Service",
                "An account belongs to one person. Posts that break the law are removed."});
    }

    private final SocialServer _server;

    PageRoutes(SocialServer server) {
        _server = server;
    }

    void register() {
        _server.rawRoute("GET", "/pages/app.example/", this::page);
        _server.rawRoute("GET", "/pages/policy.example/", this::page);
    }

    private Object page(Request request) {
        String[] page = PAGES.get(request.path.substring("/pages/".length()).toLowerCase());
        if (page == null) {
            return new Raw(404, "text/html; charset=utf-8",
                    "<html><head><title>Not found</title></head><body>No such page</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head>"
                + "<body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}

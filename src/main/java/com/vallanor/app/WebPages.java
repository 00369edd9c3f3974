package com.vallanor.app;

/**
 * Where the fixed web pages live (the menu's terms and privacy pages, http://app.example/..., and
 * the login screens' policy pages, http://policy.example/...). By default they load from those
 * fixed hosts. When the system property "social.pages.url" gives a base URL, a page of one of those
 * hosts loads from base + "/" + host + its path instead, e.g. http://app.example/yh.html from
 * http://127.0.0.1:8091/pages/app.example/yh.html with the base http://127.0.0.1:8091/pages.
 */
public final class WebPages {

    public static final String PROPERTY_BASE_URL = "social.pages.url";
    /**
     * The hosts of the fixed pages the screens open.
     */
    public static final String[] FIXED_HOSTS = {"app.example", "policy.example"};

    private WebPages() {
    }

    /**
     * The address to load for url: url itself unless it is a page of a fixed host and the base is set.
     */
    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY_BASE_URL);
        if (url == null || base == null || base.trim().isEmpty()) {
            return url;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        for (String host : FIXED_HOSTS) {
            for (String scheme : new String[]{"http://", "https://"}) {
                String prefix = scheme + host;
                if (url.startsWith(prefix + "/") || url.equals(prefix)) {
                    String path = url.substring(prefix.length());
                    return base + "/" + host + (path.isEmpty() ? "/" : path);
                }
            }
        }
        return url;
    }
}

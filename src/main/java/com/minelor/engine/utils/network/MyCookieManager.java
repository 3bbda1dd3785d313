/*
 * Keeps the cookies for HttpURLConnection requests in one java.net.CookieManager per instance.
 * storeCookies records the Set-Cookie headers of a finished response. setCookies adds the matching
 * stored cookies to a new request, so a caller uses one instance across its requests. Both methods
 * log failures and carry on instead of throwing.
 */
package com.minelor.engine.utils.network;

import android.text.TextUtils;

import com.minelor.engine.utils.system.DebugUtil;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the cookies that responses set and sends the matching ones with later requests.
 */
public class MyCookieManager {
    private static final String TAG = "MyCookieManager";
    /**
     * A null store makes CookieManager use its in-memory default. ACCEPT_ALL keeps cookies from
     * any host.
     */
    private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public void storeCookies(HttpURLConnection connection) {
        try {
            // Call this once the response headers are available. A URL that cannot become a URI
            // throws URISyntaxException, which is caught and logged.
            cookieManager.put(connection.getURL().toURI(), connection.getHeaderFields());
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    public void setCookies(HttpURLConnection connection) {
        try {
            // CookieManager.get returns a map whose "Cookie" entry lists the stored cookies that
            // match this URI.
            List<String> cookies = cookieManager.get(connection.getURL().toURI(),
                    new HashMap<String, List<String>>()).get("Cookie");
            if (cookies != null && !cookies.isEmpty()) {
                // This must run before the connection connects, because setting a request property
                // afterwards throws IllegalStateException, which is then only logged.
                connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }
}

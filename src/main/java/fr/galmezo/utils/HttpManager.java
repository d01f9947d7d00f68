package fr.galmezo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls of the app: GET, POST of JSON, PUT and DELETE, each answering the reply body as text.
 * Cookies are kept between calls, so a login opens a session for the calls after it. When the system
 * property geco.server is set (for example http://127.0.0.1:8089), the scheme, host and port of every
 * URL are replaced by it, path and query kept. A reply status of 400 or more throws an IOException.
 */
public class HttpManager {

    private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public String getStringFromURL(String url) throws IOException, URISyntaxException, UnrecoverableKeyException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return request("GET", url, null);
    }

    public String getStringFromURL(String url, String json) throws IOException, URISyntaxException {
        return request("POST", url, json);
    }

    public String getStringPutFromURL(String url, String json) throws IOException, URISyntaxException {
        return request("PUT", url, json);
    }

    public String getStringDeleteFromURL(String url) throws IOException, URISyntaxException {
        return request("DELETE", url, null);
    }

    private String request(String method, String url, String json) throws IOException, URISyntaxException {
        URI uri = new URI(url);
        String server = System.getProperty("geco.server");
        if (server != null && server.length() > 0) {
            uri = new URI(server + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, List<String>> e : cookies.get(uri, conn.getRequestProperties()).entrySet()) {
                for (String value : e.getValue()) {
                    conn.addRequestProperty(e.getKey(), value);
                }
            }
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            cookies.put(uri, conn.getHeaderFields());
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + method + " " + uri);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

// The launcher's and tests' stand-in for a user filling a WebView page's form and sending it.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads a page's first form with simple patterns, as much HTML as the gateway stand-in writes. */
public final class Browser {
    private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private Browser() {}

    /**
     * Loads pageUrl, fills its first form's inputs with the typed values (adding any the form
     * lacks), sends it as the form says (POST urlencoded, or GET) and returns the answer's body.
     */
    public static String submit(String pageUrl, Map<String, String> typed) throws IOException {
        String page = fetch(new URL(pageUrl), "GET", null);
        Matcher form = FORM.matcher(page);
        if (!form.find()) throw new IOException("no form on " + pageUrl);
        Map<String, String> formAttrs = attrs(form.group(1));
        Map<String, String> fields = new LinkedHashMap<>();
        // Only input tags are read, unlike a browser, which would also send select and textarea
        // fields.
        Matcher input = INPUT.matcher(form.group(2));
        while (input.find()) {
            Map<String, String> a = attrs(input.group(1));
            String type = a.getOrDefault("type", "text").toLowerCase();
            if (a.containsKey("name") && !type.matches("submit|button|reset|image")) {
                fields.put(a.get("name"), a.getOrDefault("value", ""));
            }
        }
        if (typed != null) fields.putAll(typed);

        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(f.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), StandardCharsets.UTF_8));
        }
        URI action = URI.create(pageUrl).resolve(formAttrs.getOrDefault("action", ""));
        if ("post".equalsIgnoreCase(formAttrs.get("method"))) {
            return fetch(action.toURL(), "POST", query.toString());
        }
        String base = action.toString().replaceFirst("[?#].*$", "");
        return fetch(new URL(query.length() == 0 ? base : base + "?" + query), "GET", null);
    }

    private static String fetch(URL url, String method, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection(); // HttpsURLConnection for https
        try {
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) throw new IOException("HTTP " + status + " from " + url);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (in) {
                in.transferTo(buf);
            }
            // A browser would show an error page, but here any status of 400 or more throws with
            // the body in the message.
            if (status >= 400) throw new IOException("HTTP " + status + " from " + url + ": " + buf);
            return buf.toString(StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static Map<String, String> attrs(String tag) {
        Map<String, String> a = new LinkedHashMap<>();
        Matcher m = ATTR.matcher(tag);
        while (m.find()) {
            String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            a.put(m.group(1).toLowerCase(), unescape(v));
        }
        return a;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }
}

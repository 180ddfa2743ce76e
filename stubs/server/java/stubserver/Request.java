/* Part of the stand-in backend (see StubServer): one HTTP request, its parameters and uploaded files. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    /** the path with repeated slashes folded ("//api/x" -> "/api/x") */
    public final String path;
    /** query and form parameters (form bodies may come not URL-encoded: raw UTF-8, '&' and '+' inside values) */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** multipart file parts: part name -> bytes (repeated names get "#2", "#3"... suffixes) */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, true);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            boolean encoded = type != null && type.contains("x-www-form-urlencoded");
            parseForm(new String(body, StandardCharsets.UTF_8), encoded);
        }
    }

    public String get(String name) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    public String get(String name, String def) {
        String v = get(name);
        return v == null ? def : v;
    }

    private void parseForm(String s, boolean encoded) {
        // a value runs up to the next "&name=" so that raw '&' inside a value (not URL-encoded) survives
        String[] parts = s.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)");
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String k = part.substring(0, eq), v = part.substring(eq + 1);
            if (encoded || looksEncoded(v)) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                    // keep it raw
                }
            }
            params.put(k, v);
        }
    }

    private static boolean looksEncoded(String v) {
        return v.matches(".*%[0-9A-Fa-f]{2}.*");
    }

    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(headers, "name");
            if (name == null) continue;
            String fileName = attr(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName == null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                String key = name;
                for (int i = 2; files.containsKey(key); i++) key = name + "#" + i;
                files.put(key, bytes);
                fileNames.put(key, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

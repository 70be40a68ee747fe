/*
 * Part of the backend stand-in (see BackendStandIn): a stand-in for the app's backend, for tests and
 * local runs. This class is one request as the stand-in received it: method, path, query, headers,
 * body and the parsed form/JSON/multipart fields. Tests read it through BackendStandIn.lastRequest().
 */
package org.belsaria.pashanhu.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInRequest {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] body;

        Part(String name, String filename, String contentType, byte[] body) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final long receivedAt;
    private final Map<String, List<String>> headers;
    private final Map<String, String> query;
    private final byte[] body;
    private Map<String, String> form;
    private JSONObject json;
    private List<Part> parts;

    StandInRequest(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.receivedAt = System.currentTimeMillis();
        Map<String, List<String>> h = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null) {
                h.computeIfAbsent(e.getKey().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).addAll(e.getValue());
            }
        }
        this.headers = Collections.unmodifiableMap(h);
        this.query = Collections.unmodifiableMap(parseUrlEncoded(rawQuery));
        this.body = body;
    }

    /** First value of a header (case-insensitive), or null. */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public String query(String name) {
        return query.get(name);
    }

    public Map<String, String> queryParameters() {
        return query;
    }

    public byte[] body() {
        return body.clone();
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Fields of a form-urlencoded body (empty for other bodies). */
    public synchronized Map<String, String> form() {
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
                    ? Collections.unmodifiableMap(parseUrlEncoded(bodyText())) : Collections.emptyMap();
        }
        return form;
    }

    /** A JSON object body (empty object for an empty or non-object body). */
    public synchronized JSONObject json() {
        if (json == null) {
            String text = bodyText().trim();
            JSONObject parsed = null;
            if (text.startsWith("{")) {
                try {
                    parsed = JSON.parseObject(text);
                } catch (RuntimeException ignored) {
                    // not JSON: treated as empty
                }
            }
            json = parsed != null ? parsed : new JSONObject();
        }
        return json;
    }

    /** A value sent as form field, JSON member or query parameter, in that order. */
    public String param(String name) {
        String value = form().get(name);
        if (value == null && json().containsKey(name)) {
            Object v = json().get(name);
            value = v == null ? null : String.valueOf(v);
        }
        if (value == null) {
            value = query(name);
        }
        return value;
    }

    /** Parts of a multipart/form-data body (empty for other bodies). */
    public synchronized List<Part> parts() {
        if (parts == null) {
            parts = Collections.unmodifiableList(parseMultipart());
        }
        return parts;
    }

    public Part part(String name) {
        for (Part p : parts()) {
            if (name.equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private List<Part> parseMultipart() {
        List<Part> result = new ArrayList<>();
        String type = header("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return result;
        }
        String boundary = null;
        for (String param : type.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = param.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return result;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            result.add(toPart(start, end));
            pos = next;
        }
        return result;
    }

    private Part toPart(int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int bodyStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = end;
            bodyStart = end;
        }
        String headerText = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String contentType = null;
        for (String line : headerText.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-type")) {
                contentType = value;
            } else if (key.equals("content-disposition")) {
                name = dispositionValue(value, "name");
                filename = dispositionValue(value, "filename");
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body, bodyStart, Math.max(0, end - bodyStart));
        return new Part(name, filename, contentType, out.toByteArray());
    }

    private static String dispositionValue(String disposition, String key) {
        for (String item : disposition.split(";")) {
            item = item.trim();
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = item.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private int skipLineBreak(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : "?" + query);
    }
}

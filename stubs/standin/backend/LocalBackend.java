// Stand-in for the app's HTTP back ends, which no outside host serves here: one small HTTP server
// in the app's own process, on the loopback address and the port of the setting backend_base_url
// (res/values/backend.xml). It answers the cloud functions (CloudFunctions, on the Firestore and
// Realtime Database stand-ins), the server time (getTimestamp), the public-IP service (ipify: the
// caller's address), OpenAI chat completions (a plain stand-in: the note comes back as written),
// Brevo/SendinBlue e-mail, contact and tag calls, IFTTT hooks and the external document server
// (each kept in files/http-outbox.jsonl, one JSON line a call), and Storage download URLs (the
// Storage stand-in's files; the tutorial's sample files as plain placeholders made on request).
// Started by the Firebase stand-ins (com.google.firebase.standin.Backend) the first time the app
// touches its back end.
package standin.backend;

import android.util.Log;

import com.google.firebase.standin.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves one request per connection and closes it: a daemon thread accepts sockets, each gets its
 * own thread, and route() runs under the CALLS lock, so two calls never touch the stores at once.
 */
public final class LocalBackend {
    private static final String TAG = "LocalBackend";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean started;
    private static boolean starting;
    /** Calls are answered one at a time (each function reads, then writes the stores). */
    private static final Object CALLS = new Object();
    /** Tokens the document server handed out. */
    private static final Set<String> tokens = new HashSet<>();

    private LocalBackend() {}

    /**
     * Starts the server once per process when the setting names this machine; later calls return
     * at once (a re-entrant call, from Backend.baseUrl() below, too).
     */
    public static void ensureStarted() {
        if (started) return;
        synchronized (LocalBackend.class) {
            if (started || starting) return;
            starting = true;
            try {
                URI base = URI.create(Backend.baseUrl());
                int port = base.getPort() > 0 ? base.getPort() : 80;
                if (!"127.0.0.1".equals(base.getHost()) && !"localhost".equals(base.getHost())) return;
                ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                Thread t = new Thread(() -> acceptLoop(server), "local-backend");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                Log.e(TAG, "Cannot listen on the port of " + Backend.baseUrl(), e);
            } finally {
                started = true;
            }
        }
    }

    private static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "local-backend-call");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                Log.e(TAG, "accept failed", e);
                return;
            }
        }
    }

    // ---- HTTP ----

    /** One call: method, path (decoded, without the leading "/"), query, headers, body. */
    static final class Request {
        String method;
        String path;
        String rawTarget;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String remote;

        /** The first value of the query parameter, or null when absent; empty counts as null. */
        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() throws JSONException {
            return new JSONObject(text().isEmpty() ? "{}" : text());
        }
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Response json(int code, Object json) {
            return new Response(code, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response error(int code, String message) {
            try {
                return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Request r = read(in);
            if (r == null) return;
            r.remote = socket.getInetAddress().getHostAddress();
            Response resp;
            try {
                synchronized (CALLS) {
                    resp = route(r);
                }
            } catch (Exception e) {
                Log.e(TAG, r.method + " /" + r.path + " failed", e);
                resp = Response.error(500, String.valueOf(e.getMessage()));
            }
            write(socket.getOutputStream(), r, resp);
        } catch (IOException e) {
            Log.e(TAG, "call failed", e);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString("UTF-8");
    }

    private static Request read(InputStream in) throws IOException {
        String first = line(in);
        String[] parts = first.split(" ");
        if (parts.length < 2) return null;
        Request r = new Request();
        r.method = parts[0];
        r.rawTarget = parts[1];
        for (String h; !(h = line(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        int q = r.rawTarget.indexOf('?');
        String rawPath = q < 0 ? r.rawTarget : r.rawTarget.substring(0, q);
        r.path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8").replaceAll("^/+", "");
        if (q >= 0) {
            for (String pair : r.rawTarget.substring(q + 1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
                copy(in, body, size);
            while (!line(in).isEmpty()) { /* trailers */ }
        } else if (r.headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(r.headers.get("content-length")));
        }
        r.body = body.toByteArray();
        return r;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int k = in.read(buf, 0, Math.min(buf.length, n));
            if (k < 0) throw new IOException("Body cut short");
            out.write(buf, 0, k);
            n -= k;
        }
    }

    private static void write(OutputStream out, Request r, Response resp) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.code).append(resp.code < 300 ? " OK" : " Error").append("\r\n");
        h.append("Content-Type: ").append(resp.type).append("\r\n");
        h.append("Content-Length: ").append(resp.code == 204 ? 0 : resp.body.length).append("\r\n");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(r.method) && resp.code != 204) out.write(resp.body);
        out.flush();
    }

    // ---- routes ----

    private static Response route(Request r) throws Exception {
        String p = r.path;
        // ipify answers with the bare address as plain text unless asked with format=json; this
        // stub always answers JSON {"ip": ...} and ignores the query.
        if (p.isEmpty()) return Response.json(200, new JSONObject().put("ip", r.remote)); // ipify
        if (p.startsWith("functions/") || p.startsWith("functions-dev/"))
            return CloudFunctions.call(p.substring(p.indexOf('/') + 1), r);
        if (p.equals("v1/chat/completions")) return chatCompletion(r);
        if (p.startsWith("v3/")) return brevo(r);
        if (p.startsWith("trigger/")) return ifttt(r);
        if (p.startsWith("gateway/api/")) return documentServer(r);
        if (p.startsWith("v0/b/")) return storage(r);
        return Response.error(404, "No such service: /" + p);
    }

    /** The server time, as the app writes times (one line of JSON: {"timestamp": "..."}). */
    static Response timestamp() throws JSONException {
        String now = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(new Date());
        return Response.json(200, new JSONObject().put("timestamp", now));
    }

    /** Chat completion: the reply is the text of the last user message (no model runs here). */
    private static Response chatCompletion(Request r) throws JSONException {
        if (!"POST".equals(r.method)) return Response.error(405, "POST only");
        JSONObject req = r.json();
        JSONArray messages = req.optJSONArray("messages");
        String note = null;
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if ("user".equals(m.optString("role"))) note = m.optString("content");
        }
        if (note == null) return Response.error(400, "'messages' must hold a user message");
        JSONObject message = new JSONObject().put("role", "assistant").put("content", note);
        // The public chat completions API names this field finish_reason and adds fields such as
        // object and usage; this stub writes finishReason and leaves those out.
        JSONObject choice = new JSONObject().put("index", 0).put("message", message).put("finishReason", "stop");
        return Response.json(200, new JSONObject().put("id", "chatcmpl-" + randomId(12))
                .put("model", req.optString("model", "")).put("created", System.currentTimeMillis() / 1000)
                .put("choices", new JSONArray().put(choice)));
    }

    /** Brevo (SendinBlue): transactional e-mails, contacts, tag events, kept in the outbox. */
    private static Response brevo(Request r) throws JSONException, IOException {
        // Brevo rejects a key it does not know; this stub accepts any value as long as the api-key
        // header is present.
        if (r.headers.get("api-key") == null) return Response.error(401, "Key not found");
        Object body;
        try {
            body = r.body.length == 0 ? JSONObject.NULL : new JSONObject(r.text());
        } catch (JSONException e) {
            return Response.error(400, "Invalid JSON: " + e.getMessage());
        }
        long n = outbox("brevo", r, body);
        if (r.path.equals("v3/smtp/email")) {
            if (!(body instanceof JSONObject) || ((JSONObject) body).optJSONObject("sender") == null)
                return Response.error(400, "sender is missing");
            return Response.json(201, new JSONObject().put("messageId", "<" + n + "." + randomId(8) + "@local>"));
        }
        if (r.path.equals("v3/contacts") && "POST".equals(r.method)) return Response.json(201, new JSONObject().put("id", n));
        // Brevo answers reads such as GET on contacts with data; this stub answers every call not
        // matched above with an empty 204, GETs included.
        return new Response(204, "application/json", new byte[0]);
    }

    /** IFTTT webhooks: trigger/<event>/with/key/<key>, kept in the outbox. */
    private static Response ifttt(Request r) throws JSONException, IOException {
        String[] seg = r.path.split("/");
        // IFTTT checks the webhook key; this stub takes any key segment and only checks the shape
        // of the path.
        if (seg.length < 5 || !"with".equals(seg[2]) || !"key".equals(seg[3]))
            return Response.error(404, "Unknown hook");
        outbox("ifttt", r, r.body.length == 0 ? JSONObject.NULL : new JSONObject(r.text()));
        return new Response(200, "text/plain", ("Congratulations! You've fired the " + seg[1] + " event").getBytes(StandardCharsets.UTF_8));
    }

    /** The external document server: a token for the credentials, then uploads kept in the outbox. */
    private static Response documentServer(Request r) throws JSONException, IOException {
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        if (r.path.endsWith("/authenticate/generatejwt/v2")) {
            if (!text.contains("name=\"username\"") || !text.contains("name=\"password\""))
                return Response.error(401, "username and password are required");
            String token = randomId(32);
            tokens.add(token);
            Response resp = Response.json(200, new JSONObject().put("id", token));
            resp.headers.put("Set-Cookie", "SID=" + randomId(16) + "; Path=/gateway; HttpOnly");
            return resp;
        }
        if (r.path.matches("gateway/api/[^/]+/sites/[^/]+/children")) {
            String auth = r.headers.get("authorization");
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) return Response.error(401, "Invalid token");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"filedata\"; filename=\"([^\"]*)\"").matcher(text);
            if (!m.find()) return Response.error(400, "filedata is missing");
            String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            long n = outbox("documents", r, new JSONObject().put("site", r.path.split("/")[4]).put("fileName", name).put("bytes", r.body.length));
            return Response.json(200, new JSONObject().put("entry", new JSONObject().put("id", "doc-" + n).put("name", name).put("isFile", true)));
        }
        return Response.error(404, "Unknown document server call");
    }

    /** Storage download URLs: the Storage stand-in's files; tutorial samples made on request. */
    private static Response storage(Request r) throws IOException {
        // Firebase Storage download URLs serve the file only with alt=media and check the token
        // parameter, otherwise returning JSON metadata; this stub ignores both and returns the
        // bytes for any query.
        String path = Backend.storagePathOf("http://local/" + r.rawTarget.replaceAll("^/+", ""));
        if (path == null || path.isEmpty()) return Response.error(400, "Bad object URL");
        File f = new File(Backend.storageDir(), path);
        String type = URLConnection.guessContentTypeFromName(f.getName());
        if (type == null) type = "application/octet-stream";
        if (f.isFile()) return new Response(200, type, Backend.readBytes(new FileInputStream(f)));
        if (path.startsWith("___file_app/")) return sample(f.getName(), type);
        return Response.error(404, "Object does not exist at location: " + path);
    }

    /** Placeholder sample files of the tutorial: a one-page PDF, or a plain-coloured PNG image. */
    private static Response sample(String name, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            com.lowagie.text.Document doc = new com.lowagie.text.Document();
            com.lowagie.text.pdf.PdfWriter.getInstance(doc, out);
            doc.open();
            doc.add(new com.lowagie.text.Paragraph("Sample report (placeholder): " + name));
            doc.close();
            return new Response(200, "application/pdf", out.toByteArray());
        }
        if (!type.startsWith("image/")) return Response.error(404, "No sample " + name);
        int w = 64, h = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int shade = 96 + Math.abs(name.hashCode() % 96); // one plain colour per sample
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(shade / 2); raw.write(shade); raw.write(200); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Response(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- files ----

    /**
     * Appends the call to files/http-outbox.jsonl ({"n","time","service","method","path","query",
     * "body"}) and returns its number (1 for the first call kept).
     */
    static long outbox(String service, Request r, Object body) throws JSONException, IOException {
        File f = Backend.file("http-outbox.jsonl");
        long n = 1;
        if (f.isFile()) for (byte b : Backend.readBytes(new FileInputStream(f))) if (b == '\n') n++;
        JSONObject q = new JSONObject();
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) q.put(e.getKey(), new JSONArray(e.getValue()));
        appendLine(f, new JSONObject().put("n", n).put("time", System.currentTimeMillis()).put("service", service)
                .put("method", r.method).put("path", "/" + r.path).put("query", q).put("body", body));
        return n;
    }

    static void appendLine(File f, JSONObject line) throws IOException {
        File parent = f.getParentFile();
        if (parent != null) parent.mkdirs();
        try (Writer w = new FileWriter(f, true)) {
            w.write(line.toString());
            w.write('\n');
        }
    }

    static String randomId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }
}

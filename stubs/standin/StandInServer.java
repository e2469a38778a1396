// A stand-in for the merchant backend, Qiniu's upload service and Baidu's geocoder, none of which can
// be reached here: one small HTTP proxy on 127.0.0.1 that answers every request itself, routed by path
// (the host is ignored). CONNECT tunnels get TLS from stubs/standin/standin.p12, whose certificate
// names every host the app calls. Areas add their endpoints in their own register(StandInServer).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInServer {
    /** Gets the request's parameters (query, form or JSON body merged) and returns the JSON answer. */
    public interface Handler {
        Object handle(JSONObject p) throws Exception;
    }

    /** For answers that are not plain JSON (uploads, files). */
    public interface RawHandler {
        Response handle(Request r) throws Exception;
    }

    public static class Request {
        public String method, path, query = "";
        public final Map<String, String> headers = new HashMap<>(); // names in lower case
        public byte[] body = new byte[0];

        public JSONObject params() throws JSONException {
            JSONObject p = new JSONObject();
            form(p, query);
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("x-www-form-urlencoded")) {
                form(p, text);
            } else if (text.startsWith("{")) {
                JSONObject b = new JSONObject(text);
                for (java.util.Iterator<String> it = b.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, b.get(k));
                }
            }
            return p;
        }

        private static void form(JSONObject p, String s) throws JSONException {
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** The parts of a multipart/form-data body by name, as bytes. */
        public Map<String, byte[]> multipart() {
            Map<String, byte[]> m = new LinkedHashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.getOrDefault("content-type", ""));
            if (!b.find()) return m;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.substring(0, h));
                if (!n.find()) continue;
                String v = part.substring(h + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                m.put(n.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
            }
            return m;
        }
    }

    public static class Response {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Response json(int status, Object o) {
            Response r = new Response();
            r.status = status;
            r.body = String.valueOf(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private static StandInServer instance;
    public final int port;
    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final Map<String, RawHandler> routes = new ConcurrentHashMap<>();
    private final boolean verbose = Boolean.getBoolean("standin.verbose");

    /** Starts the server once per JVM and points the proxy and trust store settings at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            instance = new StandInServer(0);
            String port = String.valueOf(instance.port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", Store.file("standin.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return instance;
    }

    /** For a person: java ... standin.StandInServer [port], then curl -x 127.0.0.1:PORT http://x/standin/... */
    public static void main(String[] args) throws Exception {
        System.setProperty("standin.verbose", "true");
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on 127.0.0.1:" + s.port);
        Thread.currentThread().join();
    }

    public StandInServer(int port) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(Store.file("standin.p12"))) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new RuntimeException("stand-in server cannot start", e);
        }
        this.port = server.getLocalPort();
        AccountApi.register(this);
        QiniuApi.register(this);
        GeoApi.register(this);
        OrderApi.register(this);
        PriceApi.register(this);
        ShopApi.register(this);
        RoomApi.register(this);
        SeatApi.register(this);
        PromoApi.register(this);
        UserApi.register(this);
        Thread t = new Thread(this::accept, "standin-accept");
        t.setDaemon(true);
        t.start();
    }

    public void route(String path, Handler h) {
        routes.put(path, r -> Response.json(200, h.handle(r.params())));
    }

    /** A path ending in "*" matches every path that starts with what comes before it. */
    public void routeRaw(String path, RawHandler h) {
        routes.put(path, h);
    }

    /** The usual answers: {"code":0,"msg":"成功","data":data} and {"code":code,"msg":msg}. */
    public static JSONObject ok(Object data) {
        return data == null ? json("code", 0, "msg", "成功") : json("code", 0, "msg", "成功", "data", data);
    }

    public static JSONObject fail(int code, String msg) {
        return json("code", code, "msg", msg);
    }

    /** json("a", 1, "b", "x") is {"a":1,"b":"x"}. */
    public static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Socket s = socket;
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                String[] first = line.split(" ");
                Request r = new Request();
                r.method = first[0];
                String l;
                while ((l = readLine(in)) != null && !l.isEmpty()) {
                    int c = l.indexOf(':');
                    if (c > 0) r.headers.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
                }
                if (r.method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    // Unlike a real forward proxy, which would open a tunnel to the host and port
                    // named in the CONNECT line, this one ignores that target and ends the TLS
                    // itself with the certificate of standin.p12. It then goes back to the same
                    // loop and reads plain HTTP requests from the decrypted stream, so every HTTPS
                    // call is answered by the local routes.
                    SSLSocket ssl = (SSLSocket) tls.createSocket(s, "127.0.0.1", port, true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    s = ssl;
                    in = ssl.getInputStream();
                    out = ssl.getOutputStream();
                    continue;
                }
                String target = first.length > 1 ? first[1] : "/";
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    int slash = target.indexOf('/', target.indexOf("//") + 2);
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                int q = target.indexOf('?');
                r.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) r.query = target.substring(q + 1);
                if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                r.body = readBody(in, r.headers);
                Response resp = dispatch(r);
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection"))
                        || (first.length > 2 && first[2].equals("HTTP/1.0"));
                StringBuilder h = new StringBuilder("HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : " Error") + "\r\n");
                h.append("Content-Type: ").append(resp.type).append("\r\n");
                h.append("Content-Length: ").append(resp.body.length).append("\r\n");
                h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n");
                for (Map.Entry<String, String> e : resp.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!r.method.equals("HEAD")) out.write(resp.body);
                out.flush();
                if (close) break;
            }
        } catch (IOException e) {
            if (verbose) System.err.println("standin: connection ended: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Response dispatch(Request r) {
        RawHandler h = routes.get(r.path);
        if (h == null && r.path.length() > 1 && r.path.endsWith("/")) h = routes.get(r.path.substring(0, r.path.length() - 1));
        int best = -1;
        if (h == null) {
            for (Map.Entry<String, RawHandler> e : routes.entrySet()) {
                String k = e.getKey();
                if (k.endsWith("*") && r.path.startsWith(k.substring(0, k.length() - 1)) && k.length() > best) {
                    best = k.length();
                    h = e.getValue();
                }
            }
        }
        if (verbose) System.err.println("standin: " + r.method + " " + r.path + (r.query.isEmpty() ? "" : "?" + r.query)
                + " " + new String(r.body, 0, Math.min(r.body.length, 300), StandardCharsets.UTF_8));
        if (h == null) {
            System.err.println("standin: 404 no endpoint for " + r.method + " " + r.path);
            return Response.json(404, fail(404, "no endpoint " + r.path));
        }
        try {
            synchronized (Store.class) {
                return h.handle(r);
            }
        } catch (Exception e) {
            System.err.println("standin: 500 at " + r.path);
            e.printStackTrace();
            return Response.json(500, fail(500, e.toString()));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("chunked body cut short");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) {
                        String trailer = readLine(in);
                        if (trailer == null || trailer.isEmpty()) break;
                    }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }
}

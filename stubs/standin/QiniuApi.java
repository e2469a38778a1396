// Part of the stand-in server (see StandInServer): Qiniu's upload service as qiniu-android-sdk 7.3.3
// uses it (the AutoZone lookup at uc.qbox.me, then the multipart form upload), and the files served
// back at the URL the backend hands out for a key (Store.imageUrl). Stand-in-only: setDown(true) makes the
// upload service answer 503 until setDown(false) (GET /standin/qiniu?down=true|false for a person).
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QiniuApi {
    static final String AK = "StandInAccessKey", SK = "StandInSecretKey", BUCKET = "telnebex";
    private static volatile boolean down;

    static void register(StandInServer s) {
        // Ignores the ak and bucket query parameters and always answers these fixed hosts, where
        // Qiniu answers the zone of the bucket asked for.
        s.route("/v1/query", p -> StandInServer.json("ttl", 86400,
                "http", StandInServer.json("up", new org.json.JSONArray()
                        .put("http://upload.qbox.me").put("http://up.qbox.me").put("-H up.qbox.me http://127.0.0.1"),
                        "io", new org.json.JSONArray().put("http://iovip.qbox.me")),
                "https", StandInServer.json("up", new org.json.JSONArray().put("https://up.qbox.me"),
                        "io", new org.json.JSONArray().put("https://iovip.qbox.me"))));
        s.routeRaw("/", QiniuApi::upload);
        s.route("/standin/qiniu", p -> {
            setDown(p.optBoolean("down"));
            return StandInServer.json("down", down);
        });
        s.routeRaw("/file/*", r -> {
            byte[] f = Store.files.get(r.path.substring("/file/".length()));
            if (f == null) return StandInServer.Response.json(404, StandInServer.json("error", "file not found"));
            StandInServer.Response resp = new StandInServer.Response();
            resp.type = f.length > 3 && f[1] == 'P' && f[2] == 'N' ? "image/png" : "image/jpeg";
            resp.body = f;
            return resp;
        });
    }

    /** An upload token in Qiniu's form: AK:sign:urlsafe-base64(policy with scope and deadline). */
    public static String token() {
        String policy = StandInServer.json("scope", BUCKET, "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        String enc = b64(policy.getBytes(StandardCharsets.UTF_8));
        return AK + ":" + sign(enc) + ":" + enc;
    }

    /** Stand-in-only: Qiniu's upload service goes down (uploads answer 503) or comes back up. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static StandInServer.Response upload(StandInServer.Request r) throws Exception {
        if (down) return answer(503, StandInServer.json("error", "service unavailable"));
        if (!r.method.equals("POST")) return answer(405, StandInServer.json("error", "only POST"));
        Map<String, byte[]> parts = r.multipart();
        String token = text(parts.get("token"));
        String[] t = token.split(":");
        // Any scope passes here: only the access key, the HMAC-SHA1 signature and the deadline are
        // checked, while Qiniu also rejects a token whose scope does not cover the bucket.
        if (t.length != 3 || !t[0].equals(AK) || !t[1].equals(sign(t[2]))) return answer(401, StandInServer.json("error", "bad token"));
        JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        if (policy.optLong("deadline") < System.currentTimeMillis() / 1000) return answer(401, StandInServer.json("error", "token out of date"));
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) return answer(400, StandInServer.json("error", "file is empty"));
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!text(parts.get("crc32")).equals(String.valueOf(crc.getValue()))) return answer(406, StandInServer.json("error", "crc32 not match"));
        }
        String hash = etag(file);
        String key = parts.containsKey("key") ? text(parts.get("key")) : hash;
        // Overwrites any file already stored under the key, whereas Qiniu refuses different
        // content under an existing key (file exists) unless the token's scope names that key.
        Store.files.put(key, file);
        return answer(200, StandInServer.json("hash", hash, "key", key));
    }

    private static StandInServer.Response answer(int status, JSONObject body) {
        StandInServer.Response resp = StandInServer.Response.json(status, body);
        resp.type = "application/json";
        resp.headers.put("X-Reqid", Long.toHexString(System.nanoTime()));
        return resp;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Qiniu's etag: SHA-1 of each 4 MB block, prefixed 0x16 (one block) or 0x96 (SHA-1 of the blocks' SHA-1s). */
    static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        byte[] one = null;
        int n = 0;
        for (int off = 0; off < data.length || n == 0; off += block, n++) {
            MessageDigest d = MessageDigest.getInstance("SHA-1");
            d.update(data, off, Math.min(block, data.length - off));
            one = d.digest();
            all.update(one);
        }
        byte[] sha = n == 1 ? one : all.digest();
        byte[] out = new byte[21];
        out[0] = (byte) (n == 1 ? 0x16 : 0x96);
        System.arraycopy(sha, 0, out, 1, 20);
        return b64(out);
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}

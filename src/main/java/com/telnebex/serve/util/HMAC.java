/*
 * Signs request data with HMAC-SHA256 under a fixed key and renders digests as lowercase hex. Md5
 * also uses hex.
 */
package com.telnebex.serve.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des 请求签名: sign = HMAC-SHA256(SECRET, 参数串 + 时间戳), 32字节小写十六进制
 */
public class HMAC {
    //应用证书ID和密钥(占位值)
    public static String CERTIFICATEID = "telnebex-merchant-app";
    private static String SECRET = "telnebex-merchant-secret";

    public static String HMACSHA256(String data, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The timestamp is appended after the data before signing, and any crypto failure is
            // rethrown as IllegalStateException.
            return hex(mac.doFinal((data + timestamp).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking with 0xff turns a negative byte into 0..255, so each byte yields exactly two
            // digits, e.g. -1 gives ff and 10 gives 0a.
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}

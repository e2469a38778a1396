/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits via HMAC.hex.
 */
package com.telnebex.serve.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Des MD5加密, 返回32位小写十六进制
 */
public class Md5 {
    public static String MD5(String s) {
        try {
            // A null s throws NullPointerException here.
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return HMAC.hex(b);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

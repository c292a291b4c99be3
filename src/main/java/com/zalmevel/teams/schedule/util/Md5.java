/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 hex characters.
 */
package com.zalmevel.teams.schedule.util;

import java.security.MessageDigest;

/**
 * MD5 digest as lower-case hex.
 */
public class Md5 {

    public static String encodeByMd5(String content) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(content.getBytes("utf-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff mask makes byte -1 print as ff, not ffffffff. %02x keeps the leading
            // zero, so 0x0a becomes 0a.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}

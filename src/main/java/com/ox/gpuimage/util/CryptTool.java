/*
 * Applies XOR to bytes keyed by a password's UTF-8 bytes, and the String variants carry the result
 * as Base64 text. XOR undoes itself, so each decrypt repeats its encrypt step exactly. Every
 * variant returns null when an exception is caught.
 */
package com.ox.gpuimage.util;

public class CryptTool {


    public static byte[] xor(byte[] content, byte onebyte) {
        byte[] result = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            result[i] = ((byte) (content[i] ^ onebyte));
        }
        return result;
    }


    /**
     * Folds each seed byte in turn over the whole array, so the result equals one XOR with all
     * seed bytes XORed together; for example, seed {0x0F, 0xF0} acts like 0xFF.
     */
    public static byte[] xor(byte[] content, byte[] seed) {
        // With an empty seed, the input array itself is returned, not a copy.
        byte[] result = content;
        for (int i = 0; i < seed.length; i++) {
            result = xor(result, seed[i]);
        }
        return result;
    }


    public static String encrypt(String string, String password) {
        String educatString = null;
        try {
            educatString = Base64.encodeBytes(xor(string.getBytes("utf-8"), password.getBytes("utf-8")));
        } catch (Exception e) {
        }

        return educatString;
    }


    public static String decrypt(String string, String password) {
        String educatString = null;
        try {
            byte[] bytes = xor(Base64.decode(string), password.getBytes("utf-8"));
            educatString = new String(bytes, "utf-8");
        } catch (Exception e) {
        }

        return educatString;
    }


    public static byte[] encrypt(byte[] bytes, String password) {

        byte[] out = null;
        try {
            out = xor(bytes, password.getBytes("utf-8"));
        } catch (Exception e) {
        }
        return out;
    }


    public static byte[] decrypt(byte[] bytes, String password) {
        byte[] out = null;
        try {
            out = xor(bytes, password.getBytes("utf-8"));
        } catch (Exception e) {
        }
        return out;
    }
}

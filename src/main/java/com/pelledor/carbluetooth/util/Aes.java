package com.pelledor.carbluetooth.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
    // Encrypts data with the given key; returns upper-case hex, or null on failure
    public static String encrypt(String key, String data) {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
            return toHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String toHex(byte[] bytes) {
        // A string buffer
        StringBuilder sbu = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // Take out every byte
            int iByte = bytes[i] & 0xff;
            // Turned to hexadecimal,String
            String strHex = Integer.toHexString(iByte);
            // Pad to two digits
            if (strHex.length() == 1) {
                strHex = "0" + strHex;
            }
            sbu.append(strHex);
        }
        return sbu.toString().toUpperCase().trim();
    }
}

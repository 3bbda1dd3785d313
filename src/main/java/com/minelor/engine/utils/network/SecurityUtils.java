/*
 * Encoding, hashing and AES helpers that report failure by logging and then returning null, an
 * empty string or the input, rather than throwing. aesEncrypt and aesDecrypt do the cipher work:
 * they use CBC when an IV is given and ECB when it is null. The string helpers wrap them with
 * Base64, UTF-8 and URL encoding. The default helpers take their key from the native
 * NetUtils.fuck(), so they depend on the native library behind it.
 */
package com.minelor.engine.utils.network;

import android.util.Base64;

import com.minelor.engine.utils.system.DebugUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    private static final String TAG = "SecurityUtils";

    public static String EncodeBase64(String raw) {
        // getBytes uses the platform default charset, and NO_WRAP keeps the output on one line
        // with no trailing newline.
        return Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The key must be 16, 24 or 32 bytes (AES-128, -192 or -256), and a non-null IV must be
     * exactly 16 bytes. A failed check or cipher error returns null instead of throwing.
     */
    public static byte[] aesDecrypt(byte[] contentData, byte[] keyData, byte[] ivData) {
        byte[] result = null;

        // check key bits
        if (keyData == null || (keyData.length != 16 && keyData.length != 24 && keyData.length != 32)) {
            DebugUtil.LogErr(TAG, "key's bit length is not 128/192/256");
            return result;
        }

        // check iv bits
        if (ivData != null) {
            // iv字节数
            int ivByteLength = ivData.length;
            if (ivByteLength != 16) {
                DebugUtil.LogErr(TAG, "iv's bit length is not 16");
                return result;
            }
        }

        try {
            Cipher cipher;
            if (ivData != null) {
                SecretKeySpec keySpec = new SecretKeySpec(keyData, "AES/CBC/PKCS7Padding");
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivData));
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(keyData, "AES/ECB/PKCS7Padding");
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            }
            // doFinal also strips the PKCS7 padding, so a wrong key or corrupt data can fail here;
            // the exception is logged and result stays null.
            result = cipher.doFinal(contentData);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }

        return result;
    }

    public static String aesDecryptFromBase64(byte[] base64Data, byte[] keyData) {
        byte[] iv = new byte[16]; // 偏移向量为16位0
        String dst = "";
        try {
            // If aesDecrypt returns null, the String constructor throws NullPointerException and
            // dst stays empty.
            dst = new String(aesDecrypt(Base64.decode(base64Data, Base64.DEFAULT), keyData, iv), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugUtil.LogException(TAG, e);
        } catch (NullPointerException e) {
            DebugUtil.LogException(TAG, e);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        // A plaintext that is the literal text "null" comes back empty, the same as a failure.
        if (dst.equals("null")) {
            dst = "";
        }

        return dst;
    }

    public static String aesDefaultDecrypt(byte[] encryptedData) {
        byte[] iv = new byte[16]; // 偏移向量为16位0
        String dst = "";
        try {
            // encryptedData must already be raw ciphertext, because nothing here URL-decodes or
            // Base64-decodes it, unlike the output of aesDefaultEncrypt.
            dst = new String(aesDecrypt(encryptedData, NetUtils.fuck().getBytes(), iv), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugUtil.LogException(TAG, e);
        } catch (NullPointerException e) {
            DebugUtil.LogException(TAG, e);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        if (dst.equals("null")) {
            dst = "";
        }

        return dst;
    }

    public static String aesDefaultEncrypt(String raw, String key) {
        String dst = "";
        // A null or empty key selects the native default, the same key that aesDefaultDecrypt
        // uses.
        if (key == null || key.length() == 0) {
            key = NetUtils.fuck();
        }

        try {
            byte[] iv = new byte[16]; // 偏移向量为16位0
            // The Base64 text is URL-encoded next because '+', '/' and '=' are reserved in query
            // strings; for example "a+b=" becomes "a%2Bb%3D".
            dst = Base64.encodeToString(aesEncrypt(raw.getBytes(), key.getBytes(), iv), Base64.NO_WRAP);
            dst = urlEncode(dst);
        } catch (NullPointerException e) {
            DebugUtil.LogException(TAG, e);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        if (dst.equals("null")) {
            dst = "";
        }

        return dst;
    }

    /**
     * Applies the same key and IV rules as aesDecrypt, but returns null on bad sizes without
     * logging.
     */
    public static byte[] aesEncrypt(byte[] contentData, byte[] keyData, byte[] ivData) {
        // check key bits
        if (keyData == null || (keyData.length != 16 && keyData.length != 24 && keyData.length != 32)) {
            return null;
        }

        // check iv bits
        if (ivData != null) {
            // iv字节数
            int ivByteLength = ivData.length;
            if (ivByteLength != 16) {
                return null;
            }
        }

        byte[] result = null;
        try {
            Cipher cipher;
            if (ivData != null) {
                SecretKeySpec keySpec = new SecretKeySpec(keyData, "AES/CBC/PKCS7Padding");
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivData));
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(keyData, "AES/ECB/PKCS7Padding");
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            }
            result = cipher.doFinal(contentData);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }

        return result;
    }

    public static String md5Encode(String buffer) {
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }

        // Each char keeps only its low 8 bits, so 'é' (U+00E9) is hashed as byte 0xE9 while '中'
        // (U+4E2D) is hashed as 0x2D.
        char[] cbuffer = buffer.toCharArray();
        byte[] bufferArray = new byte[cbuffer.length];

        for (int i = 0; i < cbuffer.length; ++i) {
            bufferArray[i] = (byte) cbuffer[i];
        }

        byte[] array = md.digest(bufferArray);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            int b = (array[i]) & 0xFF;
            // Pads single-digit bytes: 0x0A gives "0" plus "a", which becomes "0A" after the final
            // toUpperCase, so the result is always 32 uppercase hex characters.
            if (b < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString().toUpperCase();
    }

    public static String urlDecode(String str) {
        String dst = str;
        try {
            // The one-argument decoder uses the platform default charset; a malformed escape such
            // as "%zz" throws IllegalArgumentException, and the input is returned unchanged.
            dst = URLDecoder.decode(str);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return dst;
    }

    public static String urlEncode(String str) {
        String dst = str;
        try {
            // Spaces become "+" and reserved characters become %XX escapes in the platform default
            // charset; on failure the input is returned unchanged.
            dst = URLEncoder.encode(str);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return dst;
    }
}

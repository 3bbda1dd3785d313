/*
 * Exercises the NetUtils and SecurityUtils encoding and AES helpers under Robolectric. It checks
 * fixed Base64, MD5 and URL-coding vectors, AES round trips with and without an IV, and null
 * results on bad key or IV sizes. It also covers the default-key helpers, whose key comes from a
 * NetUtils static method that EngineKey shadows to return KEY, only in the test that names it.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.network.SecurityUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class CryptoTest extends GameTest {
    /**
     * Sixteen ASCII bytes, the AES-128 key length.
     */
    public static final String KEY = "0123456789abcdef";

    /** An engine with a key of its own; the real one stays hidden. */
    @Implements(NetUtils.class)
    public static class EngineKey {
        @Implementation
        protected static String fuck() {
            return KEY;
        }
    }

    @Test
    public void base64Md5AndUrlCoding() {
        assertEquals("aGk=", NetUtils.EncodeBase64("hi"));
        // MD5 comes back as 32 upper-case hex digits.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", NetUtils.md5Encode("abc"));
        // Form-style coding: a space becomes + while & and = are percent-escaped.
        assertEquals("a+b%26c%3Dd", NetUtils.urlEncode("a b&c=d"));
        assertEquals("a b&c=d", NetUtils.urlDecode("a+b%26c%3Dd"));
    }

    @Test
    public void aesRoundTripsAndKeyChecks() {
        byte[] key = KEY.getBytes();
        byte[] iv = new byte[16];
        byte[] cbc = NetUtils.aesEncrypt("secret".getBytes(), key, iv);
        // "secret" is 6 bytes, padded up to one 16-byte block.
        assertEquals(16, cbc.length);
        assertArrayEquals("secret".getBytes(), NetUtils.aesDecrypt(cbc, key, iv));
        // A null IV takes the other cipher path, and the round trip still holds.
        byte[] ecb = NetUtils.aesEncrypt("secret".getBytes(), key, null);
        assertArrayEquals("secret".getBytes(), NetUtils.aesDecrypt(ecb, key, null));
        // Bad sizes give null rather than an exception: a 5-byte key, an 8-byte IV, or a 32-byte
        // key applied to data made with the 16-byte key.
        assertNull(NetUtils.aesEncrypt("secret".getBytes(), "short".getBytes(), iv));
        assertNull(NetUtils.aesDecrypt(cbc, key, new byte[8]));
        assertNull(NetUtils.aesDecrypt(cbc, "0123456789abcdef0123456789abcdef".getBytes(), iv));

        // The default output is URL-encoded Base64, so it is URL-decoded before
        // aesDecryptFromBase64.
        String sent = NetUtils.aesDefaultEncrypt("{\"a\":1}", KEY);
        assertEquals("{\"a\":1}", NetUtils.aesDecryptFromBase64(NetUtils.urlDecode(sent).getBytes(), KEY));
        // Without the engine's key nothing decrypts.
        assertEquals("", NetUtils.aesDefaultDecrypt(cbc));
        // A null key yields an empty string.
        assertEquals("", SecurityUtils.aesDefaultEncrypt("x", null));
    }

    @Test
    @Config(shadows = EngineKey.class)
    public void defaultKeyComesFromEngine() {
        // With the shadow, aesDefaultDecrypt uses KEY and a 16-byte IV and returns text.
        assertEquals("secret", NetUtils.aesDefaultDecrypt(NetUtils.aesEncrypt("secret".getBytes(), KEY.getBytes(), new byte[16])));
        assertEquals(NetUtils.aesDefaultEncrypt("x", KEY), SecurityUtils.aesDefaultEncrypt("x", ""));
    }
}

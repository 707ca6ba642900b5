package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's encryption helpers: AES/ECB/PKCS5Padding.
 */
public class EncryptUtils {
    /**
     * The key is the Base64 text of a 16-, 24- or 32-byte AES key; any other key throws. The
     * result is Base64.
     */
    public static String encryptWithEncodeBase64UTF8(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}

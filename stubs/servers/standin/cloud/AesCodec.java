// Stand-in helper: the cloud side of the app's AesCrypto (AES/CBC/NoPadding, text zero-padded to 16 bytes, Base64), with the same placeholder key and IV.
package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCodec {
    /** The placeholder key of the app's AesCrypto; only its first 16 bytes are used there too. */
    static final byte[] KEY = Arrays.copyOf("YOUR_AES_KEY_PLACEHOLDER_32CHARS".getBytes(StandardCharsets.UTF_8), 16);
    static final byte[] IV = "0123456789ABCDEF".getBytes(StandardCharsets.UTF_8);

    private AesCodec() {
    }

    public static String encrypt(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, padded));
    }

    /** Decrypts Base64 text (line breaks allowed) and drops the zero padding and surrounding blanks. */
    public static String decrypt(String base64) {
        byte[] data = Base64.getMimeDecoder().decode(base64.trim());
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8).trim();
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }
}

package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's parameter encryption read back (common/AES on the phone): an encrypted call sends
 * tId as AES(tIdkey, the user's tId) and its own fields as AES(tId, value),
 * AES-256/ECB/PKCS5 under a key padded with '0', in Base64.
 */
public class Crypt {
	/** The app's AES.tIdkey. */
	static final String T_ID_KEY = "YOUR_AES_KEY_PLACEHOLDER";

	/**
	 * The caller's tId, decrypted; as sent when it does not decrypt; null when absent. (Some
	 * calls send encrypted fields without encrypt=1, so the fields are tried either way.)
	 */
	public static String tId(Server.Request r) {
		String t = r.p("tId");
		if (t == null)
			return null;
		String plain = decrypt(T_ID_KEY, t);
		return plain == null ? t : plain;
	}

	/**
	 * A field in plain text: decrypted with the caller's tId when it reads back, else the value
	 * as sent (some fields go plain even in encrypted calls).
	 */
	public static String p(Server.Request r, String key) {
		String v = r.p(key);
		if (v == null || v.length() == 0)
			return v;
		String t = tId(r);
		String plain = t == null ? null : decrypt(t, v);
		return plain == null ? v : plain;
	}

	public static String decrypt(String password, String base64) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key(password));
			byte[] data = Base64.getMimeDecoder().decode(base64.trim());
			return new String(c.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encrypt(String password, String text) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key(password));
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "";
		}
	}

	/** The same key as AES.getKey on the phone. */
	private static SecretKeySpec key(String password) {
		byte[] keyBytes = new byte[32];
		Arrays.fill(keyBytes, (byte) 0);
		while (password.length() < keyBytes.length)
			password += "0";
		if (password.length() > keyBytes.length)
			password = password.substring(0, keyBytes.length - 1);
		byte[] pb = password.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(pb, 0, keyBytes, 0, Math.min(pb.length, keyBytes.length));
		return new SecretKeySpec(keyBytes, "AES");
	}
}

/*
 * Provides AES/ECB encryption with Base64 text for string fields, chiefly the profile tId, using
 * the key string held in tIdkey. Every cipher key comes from getKey, which pads or trims the key
 * string into a 32-byte AES-256 key. encrypt and desEncrypt print and rethrow failures. encode
 * instead returns an empty string for empty input and an empty result when it catches a cipher
 * exception.
 */
package com.velvatra.honey.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	public  static String tIdkey = "YOUR_AES_KEY_PLACEHOLDER";

	public AES() {}

	/**
	 * Encrypts the text's bytes in the platform default charset and returns Base64 with DEFAULT
	 * flags, which may include line breaks.
	 */
	public static String encrypt(String password, String text) throws Exception {
        String txt = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(password));
            byte[] outData = cipher.doFinal(text.getBytes());
            txt = Base64.encodeToString(outData, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return txt;
    }

    /**
     * Base64-decodes the input, decrypts with the key from getKey and reads the plaintext as
     * UTF-8; failures are printed and rethrown.
     */
    public static String desEncrypt(String password, String encryptedData) throws Exception {
        String desData = null;
        try{
            byte[] encryptedData1 = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(password));
            byte[] decryptedData = cipher.doFinal(encryptedData1);
            desData = new String(decryptedData, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return desData;
    }

	/**
	 * Encrypt string
	 *
	 * @param password Key string
	 * @param stringToEncode String to encrypt
	 * @return Encrypted string
	 * @throws NullPointerException
	 */


	public static String encode(String password, String stringToEncode)
			throws NullPointerException {
		if (password.length() == 0 || password == null) {
			throw new NullPointerException("Please give Password");
		}
		if (stringToEncode.length() == 0 || stringToEncode == null) {
			return "";
		}
		String base64 = "";
		try {
			SecretKeySpec key = getKey(password);
			byte[] clearText = stringToEncode.getBytes("UTF8");
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The exceptions below are only printed, so a failed encryption returns the empty
			// base64 value.
			base64 = Base64.encodeToString(cipher.doFinal(clearText),
					Base64.DEFAULT);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return base64;
	}

	/**
	 * Generate key
	 *
	 * @param password Key string
	 * @return Returns an encryption key
	 * @throws UnsupportedEncodingException
	 */


	private static SecretKeySpec getKey(String password)
			throws UnsupportedEncodingException {
		// 256 bits gives a 32-byte key, so AES-256 is used.
		int keyLength = 256;
		byte[] keyBytes = new byte[keyLength / 8];
		// explicitly fill with zeros
		Arrays.fill(keyBytes, (byte) 0x0);



		// Short key strings are right-padded with the character '0'; for example "abc" becomes
		// "abc" followed by 29 '0' characters, 32 bytes in all.
		while (password.length() < keyBytes.length) {
			password += "0";
		}



		if (password.length() > keyBytes.length) {
			password = password.substring(0, keyBytes.length-1);
		}

		byte[] passwordBytes = password.getBytes("UTF-8");
		// Copies at most 32 bytes, since multi-byte UTF-8 characters can make the byte array
		// longer than the character count; any unfilled tail stays zero.
		int length = passwordBytes.length < keyBytes.length ? passwordBytes.length
				: keyBytes.length;
		System.arraycopy(passwordBytes, 0, keyBytes, 0, length);
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		return key;
	}

	/**
	 * Reads the current profile's tId, so ResourceManager.mMyProfile must be set first.
	 */
	public static String getTId() {
		return encode(tIdkey, ResourceManager.mMyProfile.tId);
	}

	public static String getTId_Login(String tId) {
		return encode(tIdkey, tId);
	}

	/**
	 * Turns an encrypted tId from getTId or getTId_Login back into plain text.
	 */
	public static String getRealTId(String encryptedtId) throws Exception {
		return  desEncrypt(tIdkey, encryptedtId);
	}

}

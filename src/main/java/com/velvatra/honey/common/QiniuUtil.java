/*
 * Builds an upload token for the storage SDK. It decrypts the key pair from
 * QueryUtils.accessIDKey, writes a put policy with scope "video" and a deadline one day ahead,
 * URL-safe Base64 encodes it and signs it with HMAC-SHA1. The result has the form
 * accessKey:signature:policy. The decrypted keys go into static fields that createMac reads, so
 * they must be set before sign is called. A null key array or any exception yields an empty
 * string.
 */
package com.velvatra.honey.common;

import com.qiniu.android.utils.StringUtils;
import com.qiniu.android.utils.UrlSafeBase64;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QiniuUtil {

	/**
	 * Overwritten on every successful decrypt, so they hold the keys from the latest token
	 * request.
	 */
	public static String AccessKey = null;
	public static String SecertKey = null;
    
    public static String getUploadToken() {
    	
    	String uploadToken = "";
    	
		// keys[0] is the encrypted access key and keys[1] the encrypted secret.
		String[] keys = QueryUtils.accessIDKey();
		if(keys !=null)
		{
			try {
				AccessKey = AES.desEncrypt(AES.tIdkey, keys[0]);
				SecertKey = AES.desEncrypt(AES.tIdkey, keys[1]);
				
				// The deadline is in Unix seconds plus 86400: if the current time is
				// 1,700,000,000, the deadline is 1,700,086,400.
				long lastTime = System.currentTimeMillis()/1000L + 3600 * 24;
				
				String putPolicy = "{\"scope\":\""+"video"+"\",\"deadline\":" + lastTime + "}";
				String encodedPutPolicy = UrlSafeBase64.encodeToString(StringUtils.utf8Bytes(putPolicy));
				// The signature covers the encoded policy bytes, not the raw JSON.
				String encodedSign = sign(StringUtils.utf8Bytes(encodedPutPolicy));
				uploadToken = AccessKey + ":" + encodedSign + ":" + encodedPutPolicy;
			} catch (Exception e) {
			}
		}
		return uploadToken;
	}
    
    /**
     * A new Mac is keyed with the current SecertKey on each call; security errors are rethrown as
     * IllegalArgumentException, which the catch in getUploadToken turns into an empty token.
     */
    private static Mac createMac() {
        try {
            byte[] sk = StringUtils.utf8Bytes(SecertKey);
            SecretKeySpec secretKeySpec = new SecretKeySpec(sk, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);
            return mac;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }
    
    private static String sign(byte[] data) {
        Mac mac = createMac();
        String encodedSign = UrlSafeBase64.encodeToString(mac.doFinal(data));
        return encodedSign;
    }
}

/*
 * Sends edits to the signed-in user's profile and status to the server as form-encoded POST
 * requests, one blocking call per field, and copies each accepted change into the in-memory
 * profile held by ResourceManager.mMyProfile. Each method builds the same base form fields: a tId
 * from AES.getTId(), the user id run through AES.encode keyed by the profile's tId, and encrypt=1.
 * It then opens its own DefaultHttpClient with ten-second connect and read timeouts and shuts that
 * client down in finally. A call succeeds only when the HTTP status is 200 and the JSON reply
 * holds resp_code 0. Android rejects network I/O on the main thread, so callers must run these
 * from a background thread.
 */
package com.velvatra.honey.httpUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.db.UserProfileDB;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds only static request methods and no state of its own; the shared state is
 * ResourceManager.mMyProfile, which these methods read for tId and userId and write after the
 * server accepts a change.
 */
public class UpdataUtils {

	/**
	 * Posts content as the user's status text. On resp_code 0 it stores the same text in
	 * mMyProfile.signature, so the local profile matches the server without fetching it again.
	 */
	public static boolean updateUserStatus(Context context,String content) {
		boolean isSucc = false;
		// The URL is SERVER_ADDRESS with a path appended directly, so SERVER_ADDRESS must end with
		// a slash for the path to join correctly; every method here depends on this.
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserStatus.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The profile is read before the try block, so a null mMyProfile throws out of the method
		// instead of being turned into a false result.
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			// The form entity percent-encodes values as UTF-8, so non-ASCII text in content
			// arrives intact. 10 * 1000 gives 10,000 ms, used both for opening the connection and
			// for each wait on the socket.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			// execute blocks until a reply arrives. A timeout or connection error throws into the
			// catch, which yields false.
			HttpResponse httpResponse = client.execute(httpPost);
			// Any status other than 200 skips parsing entirely and leaves isSucc false; the body
			// is read and parsed as JSON only on 200.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				// getInt throws if resp_code is missing or not numeric, and the catch reports that
				// as failure.
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// The local field changes only after the server accepts, so a rejected or
					// failed call leaves mMyProfile as it was.
					ResourceManager.mMyProfile.signature=content;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			// A new client is built for every call, and shutting down its connection manager here
			// releases its connections whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same request and check flow as updateUserStatus, posting to
	 * updateUserFavorite.json; accepted content is copied into mMyProfile.favorite.
	 */
	public static boolean updateUserFavorite(Context context,String content) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserFavorite.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// Assigned only on resp_code 0; any other code falls to the else branch with
					// the profile untouched.
					ResourceManager.mMyProfile.favorite=content;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same request flow, posting to updateUserJob.json; accepted content goes into
	 * mMyProfile.job.
	 */
	public static boolean updateUserJob(Context context,String content) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserJob.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					ResourceManager.mMyProfile.job=content;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same request flow, posting to updateUserHometown.json. The accepted value is
	 * written to mMyProfile.city, so code that reads the hometown locally must look at that field.
	 */
	public static boolean updateUserHometown(Context context,String content) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserHometown.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					ResourceManager.mMyProfile.city=content;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same request flow, posting to updateUserNickname.json; accepted content becomes
	 * mMyProfile.nickname.
	 */
	public static boolean updateUserNickname(Context context,String content) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserNickname.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					ResourceManager.mMyProfile.nickname=content;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Posts the birthday text, then takes two values from an accepted reply. It stores content as
	 * mMyProfile.birthday and the integer in body.message as mMyProfile.age, so the local age
	 * comes from the server rather than being worked out on the device.
	 */
	public static boolean updateUserBirthday(Context context,String content) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserBirthday.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// A resp_code 0 reply with no body object throws here before any profile field
					// is written, so the method returns false.
					JSONObject jsonObject=json.getJSONObject("body");
					ResourceManager.mMyProfile.birthday=content;
					ResourceManager.mMyProfile.age=jsonObject.getInt("message");
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same request flow, posting to updateUserAboutMe.json; accepted content becomes
	 * mMyProfile.aboutMe.
	 */
	public static boolean updateUserAboutMe(Context context,String content) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserAboutMe.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					ResourceManager.mMyProfile.aboutMe=content;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Sends an integer code under the form name type instead of free text. type+"" turns, for
	 * example, 2 into "2". There is no range check here, so any int is sent as given.
	 */
	public static boolean updateUserInterestdIn(Context context,int type) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserInterestdIn.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("type", type+""));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// Stores the int exactly as sent, so mMyProfile.interestedIn holds the value
					// the server accepted.
					ResourceManager.mMyProfile.interestedIn=type;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same integer flow as updateUserInterestdIn, posting to
	 * updateUserMarriageStatus.json and storing the code in mMyProfile.marriageStatus.
	 */
	public static boolean updateUserMarriageStatus(Context context,int type) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserMarriageStatus.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("type", type+""));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// Written only after resp_code 0, keeping the cached code in step with the
					// server.
					ResourceManager.mMyProfile.marriageStatus=type;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	/**
	 * Follows the same integer flow, posting to updateUserSex.json; the accepted code is stored in
	 * mMyProfile.sex.
	 */
	public static boolean updateUserSex(Context context,int type) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserSex.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("type", type+""));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					ResourceManager.mMyProfile.sex=type;
					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	
	/**
	 * Uploads a bitmap as Base64 text inside the form body. On success it replaces
	 * mMyProfile.profileThumb with the string in body.message of the reply. A null context or
	 * bitmap returns false before any encoding or network work.
	 */
	public static boolean updateUserPicture(final Context context,Bitmap bmp) {
		boolean isSucc=false;
		if(context==null||bmp==null){
			return isSucc;
		}
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateUserPicture.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 80 here. The image is held in
		// memory as a bitmap, then as a byte array, then as a Base64 string before it is sent.
		bmp.compress(Bitmap.CompressFormat.PNG, 80, os);
		byte[] data = os.toByteArray();
		// Base64 grows the data by about a third, so a 30,000-byte PNG becomes about 40,000
		// characters. DEFAULT also inserts line breaks, and the form encoding percent-encodes
		// those along with '+', '/' and '='.
		String data1 = Base64.encodeToString(data, Base64.DEFAULT);
		params.add(new BasicNameValuePair("pictureData", data1));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			// This method has no else branch; on a non-zero resp_code or a non-200 status, isSucc
			// simply keeps its initial false.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject jsonObject=json.getJSONObject("body");
					// The thumbnail reference is whatever string the server returns, not anything
					// derived from the uploaded bitmap on the device.
					ResourceManager.mMyProfile.profileThumb=jsonObject.getString("message");
					isSucc = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	
	
	/**
	 * Sends a dynamic's id and returns whether the server accepted it; a success changes no local
	 * state. It reads mMyProfile for tId and userId like the profile setters do.
	 */
	public static boolean updateDynamicCreateTime(int dynamicId) {
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateDynamicCreateTime.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, ResourceManager.mMyProfile.userId)));
		// dynamicId+"" turns the int into decimal text before encoding, so 42 becomes "42". It is
		// encoded with the same profile tId key as the user id.
		params.add(new BasicNameValuePair("dynamicId",
				AES.encode(tId, dynamicId+"")));
		params.add(new BasicNameValuePair("encrypt", "1"));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {

					isSucc = true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	
	
	
	
	
	/**
	 * Reports a status for the given userId, adding location and notification details when status
	 * is 1. An accepted reply updates the shield flag and chat permission in the profile, the
	 * database and shared preferences, and broadcasts MYCHATMANAGER_ACTION intents on some
	 * outcomes. A null or empty userId returns false without a request.
	 */
	public static boolean updateStatus(final Context mContext,String userId,int status,double lng,double lat,String cityName){
		boolean isSucc=false;
		if(userId==null||userId.equals("")){
			return isSucc;
		}
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateStatus.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Only tId comes from the stored profile here. The user id comes from the argument, so the
		// encoded id can differ from mMyProfile.userId.
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("status", status+""));
		// Only status 1 adds lng, lat, cityName, isJpush, basicStyle and deviceType; any other
		// status sends just tId, userId, encrypt and status. Doubles become text by concatenation,
		// so 116.4 becomes "116.4".
		if(status==1){
			params.add(new BasicNameValuePair("lng", lng+""));
			params.add(new BasicNameValuePair("lat", lat+""));
			params.add(new BasicNameValuePair("cityName",cityName));
			params.add(new BasicNameValuePair("isJpush", "1"));
			// This runs before the try block, so a null mContext with status 1 throws out of the
			// method instead of returning false.
			int basicStyle = SharedPreferencesUtils.getNotificationState(mContext.getApplicationContext());
			params.add(new BasicNameValuePair("basicStyle", basicStyle+""));
			params.add(new BasicNameValuePair("deviceType", "1"));
		}
		
		
		
		
		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// success is reported once resp_code is 0, even if reading the body fails later
					isSucc = true;
					// A missing body or missing isShield throws to the outer catch. That skips
					// both the shield update and the whole chat block below.
					JSONObject jsonObject=json.getJSONObject("body");
					
					ResourceManager.mMyProfile.isShield=jsonObject.getInt("isShield");
					UserProfileDB.instance().updateUserProfileforShield();
					// Only isShield 1 sends a broadcast. A value of 0 still updates the profile
					// and calls updateUserProfileforShield, but notifies no one.
					if(ResourceManager.mMyProfile.isShield==1){
						Intent mIntent = new Intent(MainParameter.MYCHATMANAGER_ACTION);
						mIntent.putExtra("isShield", true);	
						mContext.sendBroadcast(mIntent);
					}
					
				// The chat fields are parsed in their own try, so a reply lacking chatType,
				// toUserId or createTime keeps the shield update. The error is swallowed without
				// logging.
				try{
					int chatType=jsonObject.getInt("chatType");
					// chatType is saved before it is tested, so every value, not only 1,
					// overwrites the stored chat authority.
					SharedPreferencesUtils.saveChatAuthority(mContext, chatType);
					if(chatType==1){
						int toUserId=jsonObject.getInt("toUserId");
						// When toUserId is -1, the else branch deletes contact 0 and saves "-1"
						// with a null second argument through saveChatTypeStr.
						if(toUserId!=-1){
							String createTime=jsonObject.getString("createTime");
							String mUserId=SharedPreferencesUtils.getChatType_toUserId(mContext);
							String mCreateTime=SharedPreferencesUtils.getChatType_createTime(mContext);
							// Both values are compared as strings against the saved pair. For
							// example, toUserId 17 with createTime T matches only if preferences
							// hold "17" and the same T. A mismatch in either one broadcasts
							// isLastContact=false; a match sends nothing.
							boolean isEqual=(toUserId+"").equals(mUserId)&&createTime.equals(mCreateTime);
							if(!isEqual){
								Intent mIntent = new Intent(MainParameter.MYCHATMANAGER_ACTION);
								mIntent.putExtra("isLastContact", false);	
								mContext.sendBroadcast(mIntent);
							}
							
						}else{
							ContactsDB.instance().deleteContact(0);
							SharedPreferencesUtils.saveChatTypeStr(mContext, "-1", null);
						}
					}
				}catch(Exception ex){
					
				}
					
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return isSucc;
	}
	
	/**
	 * Updates a channel's name and introduction for the given user id and returns whether the
	 * server accepted it; nothing local changes on success. userId is passed in rather than read
	 * from the profile, but tId still comes from mMyProfile.
	 */
	public static boolean updateChannel(int channelId,String userId,String name,String introduction){
		boolean isSucc=false;
		
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/updateChannel.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// channelId is sent as plain decimal text, while userId goes through AES.encode.
		params.add(new BasicNameValuePair("channelId", channelId+""));
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
        // A null name leaves the field out of the form entirely rather than sending it empty;
        // introduction is added whatever its value.
        if(name!=null){
        	params.add(new BasicNameValuePair("name", name));
        }
		
		params.add(new BasicNameValuePair("introduction", introduction));
		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10 * 1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSucc=true;
				} else {
					isSucc = false;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			// Shuts the client down on every path, matching the other methods, since each call
			// builds its own client.
			client.getConnectionManager().shutdown();
		}
		
		return isSucc;
	}
	
	
	

}

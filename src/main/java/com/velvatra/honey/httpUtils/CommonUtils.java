package com.velvatra.honey.httpUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserCount;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.db.UserProfileDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder of static request methods only; it has no fields, so all state it reads or writes lives
 * in ResourceManager, the database singletons and shared preferences.
 */
public class CommonUtils {
	
	/**
	 * Asks the server to record that fromUserId follows mUserProfile, returning true only for HTTP
	 * 200 with resp_code 0; on success the followed profile is added to ContactsDB and the reply's
	 * createTime is saved for that user. context must be an Activity when the two ids match,
	 * because that path casts it to post a Toast.
	 */
	public static boolean followUser(final Context context, String fromUserId,
			UserProfile mUserProfile) {

		boolean isFollowed = false;
		// Following oneself is refused locally: a Toast is posted on the UI thread and false comes
		// back without any network request.
		if (fromUserId.equals(mUserProfile.userId)) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "无需关注自己哦", Toast.LENGTH_SHORT).show();
				}
			});
			return isFollowed;
		}

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/followUser.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The profile's tId is the key handed to AES.encode below, while AES.getTId() goes out as
		// its own field; mMyProfile is read here, before the try, so a null profile throws to the
		// caller instead of returning false.
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		
		params.add(new BasicNameValuePair("fromUserId", AES
				.encode(tId, fromUserId)));
		params.add(new BasicNameValuePair("toUserId", AES.encode(tId,
				mUserProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();

		try {

			// The form body is URL-encoded as UTF-8, so non-ASCII values are sent as
			// percent-encoded UTF-8 bytes.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// Connect and read timeouts are both 10000 ms, so a stalled server makes execute throw
			// after about ten seconds, and the catch below turns that into false.
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			// A status other than 200 skips parsing and leaves the result false; only resp_code 0
			// in the JSON body counts as success.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isFollowed = true;
					// The contact is stored before body is read. If the reply lacks a body object,
					// getJSONObject throws into the outer catch and the method returns false even
					// though the contact was already added.
					ContactsDB.instance().addContactFromFollow(mUserProfile);
					JSONObject jsonObject = json.getJSONObject("body");
					
					try {
						// createTime gets ".0" appended before saving, e.g. a value of 1234 is
						// stored as 1234.0; any failure in this block, such as a missing key, is
						// swallowed so the follow still returns true.
						String apiChatType = jsonObject.getString("createTime");
						String createTime = apiChatType+".0";
 						// A null context is accepted on this path; the preference write is then
 						// skipped.
 						if (context != null) {
							SharedPreferencesUtils.saveChatTypeStr(context,
									mUserProfile.userId, createTime);
						}
					} catch (Exception e) {
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including the early return in the catch, so each one-off client
			// releases its connections; none are reused across calls.
			httpClient_.getConnectionManager().shutdown();
		}

		return isFollowed;
	}
	
	/**
	 * Asks the server to drop the follow from fromUserId to toUserId; on success the unfollowed
	 * user's feeds are removed from FeedsDB and the contact from ContactsDB. Returns false without
	 * a request when toUserId equals MainParameter.SYSTEM_ID_00; a null toUserId throws before the
	 * request is built.
	 */
	public static boolean cancelAttentedUser(String fromUserId, String toUserId) {
		boolean isSucc = false;
		if (toUserId.equals(MainParameter.SYSTEM_ID_00))
			return isSucc;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/cancelAttentedUser.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("fromUserId", AES
				.encode(tId, fromUserId)));
		params.add(new BasicNameValuePair("toUserId", AES.encode(tId, toUserId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				// The two local deletions run only after resp_code 0, so a failed or timed-out
				// request leaves cached feeds and contacts untouched.
				if (resultCode == 0) {
					isSucc = true;
					
					//1.关注列表取关删除其动态
					FeedsDB.instance().deleteAllFeedswithUserId(toUserId);
					
					//2.删除取关人的聊天记录
					ContactsDB.instance().deleteContactFromFollow(toUserId);
					
				} else {
					// 返回错误代码
					String errMessage = json.getString("resp_msg");
					// A non-zero resp_code logs the server's resp_msg; if that key is missing,
					// getString throws and the catch returns false, the same result.
					Log.e("....cancelAttentedUser...", errMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSucc;
	}
	
	/**
	 * Deletes post dynamicId owned by userId on the server and returns true on resp_code 0; no
	 * local cache is changed here, so updating displayed lists is left to the caller.
	 */
	public static boolean deleteDynamic(String userId, int dynamicId,
			int channelId) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/deleteDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("dynamicId", AES.encode(tId,
				String.valueOf(dynamicId))));
		params.add(new BasicNameValuePair("encrypt", "1"));
		// channelId 0 leaves the field out entirely; any other value is sent as plain text rather
		// than through AES.encode.
		if (channelId != 0) {
			params.add(new BasicNameValuePair("channelId", String
					.valueOf(channelId)));
		}
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Praises post dynamicId for userId; on success mMyProfile.likeCount is raised in memory and
	 * the praise tracking for task 1009 is advanced. Unlike the DynamicsPhotos overload, nothing
	 * is written to UserProfileDB.
	 */
	public static boolean praiseForDynamic(Context mContext, String userId,
			int dynamicId) {
		boolean isSucc = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/praiseForDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("dynamicId", AES.encode(tId,
				String.valueOf(dynamicId))));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// isSucc is set right after the count and the catch does not reset it, so an
					// error during the task 1009 bookkeeping below still returns true.
					ResourceManager.mMyProfile.likeCount++;
					isSucc = true;

					// Tracking runs only while TasksDB reports status 0 for task 1009; the praised
					// post ids are kept as a string list in shared preferences.
					if (TasksDB.instance().queryTaskCompleteStatus(1009) == 0) {
						ArrayList<String> dynamicIds = SharedPreferencesUtils
								.getTaskPraiseList(mContext);
						// An id is added only while the list holds fewer than 10 and does not
						// contain it, so praising the same post twice counts once. Example: 9
						// stored ids plus new id 42 gives 10 and is saved; praising 42 again
						// leaves the list as it is.
						if (dynamicIds.size() < 10
								&& !dynamicIds.contains(String
										.valueOf(dynamicId))) {
							dynamicIds.add(String.valueOf(dynamicId));
							SharedPreferencesUtils.saveTaskPraiseList(mContext,
									dynamicIds);
						}
						// Exactly 10 ids sets task 1009 to status 1; since this check sits outside
						// the add branch, a list already at 10 also sets it on any later praise
						// while the status is still 0.
						if (dynamicIds.size() == 10) {
							TasksDB.instance().updateTaskCompleteStatus(1009, 1);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSucc;
	}
	
	/**
	 * Same request as the int overload but takes the post object: on success it marks
	 * mDynamicsPhotos.isPraise as 1, stores the post through UserProfileDB.addDynamics under the
	 * current user with 1 as the second argument, and saves the raised likeCount with
	 * updateUserProfile.
	 */
	public static boolean praiseForDynamic(Context mContext, String userId,
			final DynamicsPhotos mDynamicsPhotos) {
		boolean isSucc = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/praiseForDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("dynamicId", AES.encode(tId,
				String.valueOf(mDynamicsPhotos.dynamicId))));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// As in the int overload, isSucc is true before the database and task writes,
					// so a failure in them is printed but the method still returns true.
					isSucc = true;
					ResourceManager.mMyProfile.likeCount++;

					// The caller's object is changed in place, so anything holding the same
					// instance sees isPraise 1 after a successful call.
					mDynamicsPhotos.isPraise = 1;

					// The post is recorded first and the profile row rewritten next; both follow
					// the likeCount increment, so the stored profile carries the new count.
					UserProfileDB.instance().addDynamics(
							ResourceManager.mMyProfile.userId, 1,
							mDynamicsPhotos);
					UserProfileDB.instance().updateUserProfile(
							ResourceManager.mMyProfile);
					
					// Same 10-entry tracking of task 1009 as the int overload, keyed by
					// mDynamicsPhotos.dynamicId.
					if (TasksDB.instance().queryTaskCompleteStatus(1009) == 0) {
						ArrayList<String> dynamicIds = SharedPreferencesUtils
								.getTaskPraiseList(mContext);
						if (dynamicIds.size() < 10
								&& !dynamicIds.contains(String
										.valueOf(mDynamicsPhotos.dynamicId))) {
							dynamicIds.add(String.valueOf(mDynamicsPhotos.dynamicId));
							SharedPreferencesUtils.saveTaskPraiseList(mContext,
									dynamicIds);
						}
						if (dynamicIds.size() == 10) {
							TasksDB.instance().updateTaskCompleteStatus(1009, 1);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSucc;
	}

	/**
	 * Withdraws a praise: on success likeCount is lowered, the post is removed from UserProfileDB
	 * and the profile is saved. The praise id list in shared preferences is left alone, so an id
	 * already counted toward task 1009 stays counted.
	 */
	public static boolean cancelPraiseForDynamic(String userId, int dynamicId) {
		boolean isSucc = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/cancelPraiseForDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("dynamicId", AES.encode(tId,
				String.valueOf(dynamicId))));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSucc = true;

					// The decrement happens only after the server confirms, mirroring the
					// increment in praiseForDynamic, so the count stays balanced when both calls
					// succeed.
					ResourceManager.mMyProfile.likeCount--;
					// Only dynamicId is set on this new object; no other field of the original
					// post is available here.
					DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos();
					mDynamicsPhotos.dynamicId = dynamicId;
					UserProfileDB.instance().deleteDynamics(
							ResourceManager.mMyProfile.userId, mDynamicsPhotos);

					UserProfileDB.instance().updateUserProfile(
							ResourceManager.mMyProfile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSucc;
	}

	/**
	 * Publishes a new post as multipart form data with an optional JPEG image and returns true on
	 * resp_code 0; it targets a .action endpoint instead of the client-method JSON paths, but the
	 * reply is checked the same way.
	 */
	public static boolean createDynamic(String userId, Bitmap bmp,
			String introduction, int isComment) {
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/createDynamic.action");

		// 添加参数
		MultipartEntity mutiEntity = new MultipartEntity();
		try {
			String tId = ResourceManager.mMyProfile.tId;

			// Each text part is a StringBody with an explicit UTF-8 charset so non-ASCII
			// introduction text survives the multipart encoding.
			mutiEntity.addPart(
					"tId",
					new StringBody(AES.getTId(),
							Charset.forName(HTTP.UTF_8)));

			
			mutiEntity.addPart("userId", new StringBody(AES.encode(tId, userId),
					Charset.forName(HTTP.UTF_8)));
			mutiEntity.addPart("encrypt", new StringBody("1", Charset
					.forName(HTTP.UTF_8)));
			mutiEntity.addPart("introduction", new StringBody(introduction, Charset
					.forName(HTTP.UTF_8)));
			mutiEntity.addPart("isComment", new StringBody(String
					.valueOf(isComment), Charset.forName(HTTP.UTF_8)));

			// A null bitmap sends a text-only post; otherwise the image is compressed in memory to
			// JPEG at quality 80 and attached under pictureData with the file name android.jpg.
			if (bmp != null) {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, bao);

				ByteArrayBody bab = new ByteArrayBody(bao.toByteArray(),
						"android.jpg");

				// 添加照片参数
				mutiEntity.addPart("pictureData", bab);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(mutiEntity);

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	
	/**
	 * 评论动态
	 * 
	 * @param userId
	 * @param dynamicId
	 * @return 如果成功返回评论的id，失败返回“”，服务器返回-1时返回“-1”
	 */
	public static String commentForDynamic(String userId, int dynamicId,
			String content, String replyUserId, String replyNickname) {

		// Any resp_code other than 0 and -1 also yields "". mMyProfile must be loaded, since its
		// tId is read before the try.
		String tId = ResourceManager.mMyProfile.tId;
		String commentId = "";
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/commentForDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("dynamicId", AES.encode(tId,
				String.valueOf(dynamicId))));
		// content is sent as plain text; String.valueOf turns a null content into the text null
		// instead of throwing.
		params.add(new BasicNameValuePair("content", String.valueOf(content)));
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("encrypt", "1"));
		// Reply fields are added only for a reply target: an empty replyUserId or one equal to "0"
		// gives a top-level comment. replyUserId must not be null, since length() is called on it
		// before the try.
		if (replyUserId.length() > 0 && !replyUserId.equals("0")) {
			params.add(new BasicNameValuePair("replyUserId", AES.encode(tId,
					replyUserId)));

			params.add(new BasicNameValuePair("replyNickname", replyNickname));
		}
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {

					// commentId is read as an int and turned into text, e.g. 315 becomes "315"; a
					// missing body or key throws into the catch, which resets the result to "".
					JSONObject jsonObject = json.getJSONObject("body");
					commentId = String
							.valueOf(jsonObject.getInt("commentId"));

				} else if (resultCode == -1) {
					commentId = "-1";
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			commentId = "";
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return commentId;

	}
	
	/**
	 * Reports user toUserId on behalf of fromUserId with free-text content and returns true on
	 * resp_code 0; nothing local changes.
	 */
	public static boolean reportUser(String fromUserId, String toUserId,
			String content) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/reportUser.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("fromUserId", AES
				.encode(tId, fromUserId)));

		params.add(new BasicNameValuePair("toUserId", AES.encode(tId, toUserId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	
	/**
	 * Reports post dynamicId with the reason in content, then posts a success or failure Toast on
	 * the UI thread once the request is over and returns the same result, so context must be an
	 * Activity.
	 */
	public static boolean reportDynamic(final Context context,
			String userId, int dynamicId, String content) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/reportDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));

		params.add(new BasicNameValuePair("dynamicId", AES.encode(tId,
				String.valueOf(dynamicId))));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		// The result is copied into a final local so the anonymous Runnable can capture it.
		final boolean isSucc = isSuccess;

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, isSucc ? "举报成功" : "举报失败",
						Toast.LENGTH_SHORT).show();
			}
		});

		return isSuccess;
	}
	
	/**
	 * Withdraws a post report. It sends userId and dynamicId as plain text with no tId or encrypt
	 * field and reads nothing from ResourceManager, so it runs without a loaded profile.
	 */
	public static boolean cancelReportDynamic(String userId, int dynamicId) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/cancelReportDynamic.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userId", userId));

		params.add(new BasicNameValuePair("dynamicId", String
				.valueOf(dynamicId)));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Blocks toUserId for fromUserId; on success the id is also added to ResourceManager's block
	 * list, so the in-memory list reflects the change without another request.
	 */
	public static boolean blockUser(final String fromUserId, String toUserId) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/blockUser.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String tId = ResourceManager.mMyProfile.tId;
		
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("fromUserId", AES
				.encode(tId, fromUserId)));

		params.add(new BasicNameValuePair("toUserId", AES.encode(tId, toUserId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					ResourceManager.addBlockUser(toUserId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	
	/**
	 * Reverses blockUser: on success toUserId is removed from ResourceManager's block list; a
	 * failed request leaves that list unchanged.
	 */
	public static boolean cancleBlockUser(String fromUserId, String toUserId) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/cancleBlockUser.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("fromUserId", AES
				.encode(tId, fromUserId)));

		params.add(new BasicNameValuePair("toUserId", AES.encode(tId, toUserId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					ResourceManager.removeBlockUser(toUserId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Tells the server that userId is logging out and returns true on resp_code 0; no local
	 * session, profile or preference data is cleared here.
	 */
	public static boolean logout(Context mContext, String userId) {
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/logout.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Uploads one bitmap as JPEG at quality 80 and returns a two-element array, index 0 holding
	 * thumbUrl and index 1 pictureUrl. Both stay null when the request fails, the status is not
	 * 200 or resp_code is non-zero, so element 0 being null marks failure.
	 */
	public static String[] uploadFile(Bitmap bmp) {

		String[] photoUrls = new String[2];

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/uploadFile.action");

		// 添加参数
		MultipartEntity mutiEntity = new MultipartEntity();

		// With a null bitmap nothing is attached, and the empty multipart body is still posted.
		if (bmp != null) {
			try {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, bao);

				ByteArrayBody bab = new ByteArrayBody(bao.toByteArray(),
						"android.jpg");

				// 添加照片参数
				mutiEntity.addPart("pictureData", bab);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(mutiEntity);

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				System.out.println(strResult);

				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// The URLs sit at the top level of the reply, not under body as in most other
					// calls here; if the second key is missing, index 0 is already set when the
					// catch runs.
					photoUrls[0] = json.getString("thumbUrl");
					photoUrls[1] = json.getString("pictureUrl");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return photoUrls;
	}

	/**
	 * Uploads an audio file under the part name file and returns voiceUrl from the reply, or "" on
	 * any failure. If the file does not exist, no part is added and an empty body is still posted.
	 */
	public static String voiceChat(File file) {

		String voiceUrl = "";
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/voiceChat.action");

		// 添加参数
		MultipartEntity mutiEntity = new MultipartEntity();
		try {
			if (file.exists()) {
				FileBody bin = new FileBody(file);
				mutiEntity.addPart("file", bin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(mutiEntity);

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					voiceUrl = json.getString("voiceUrl");
				}
			}
		} catch (Exception e) {
			voiceUrl = "";
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return voiceUrl;
	}

	public static String createMedia(File file) {

		// Starts as null, unlike the "" in voiceChat, so callers of the two upload methods test
		// for failure differently.
		String mediaUrl = null;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/createMedia.action");

		// 添加参数
		MultipartEntity mutiEntity = new MultipartEntity();
		try {
			if (file.exists()) {
				FileBody bin = new FileBody(file);
				mutiEntity.addPart("file", bin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(mutiEntity);

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			// No resp_code check here: a 200 reply that holds a mediaUrl key is taken as success,
			// and one without it throws and yields null.
			httpResponse = httpClient_.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);

				mediaUrl = json.getString("mediaUrl");

			}
		} catch (Exception e) {
			mediaUrl = null;
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return mediaUrl;
	}

	/**
	 * Sends a heartbeat for userId and, on success, stores UserCount.isNeedBeeAnim() for the
	 * reply's man and woman counts into ResourceManager.isNeedBeeAnim, then calls
	 * MyApplication.getInstance().homeCallbackTo with 9 and null. A null or empty userId returns
	 * false without a request.
	 */
	public static boolean heartBeat(final Context context, String userId) {

		boolean isSuccess = false;

		if (userId == null || userId.length() == 0)
			return isSuccess;

		// The whole request, building the params included, sits inside the try, so errors there
		// also end as false. userId is sent raw with no tId or encrypt field, and nothing from
		// mMyProfile is read.
		HttpClient httpClient_ = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
					+ "HC_APPClient/client-method/heartBeat.json");

			// 添加参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			HttpResponse httpResponse;

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);

				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

					JSONObject jsonObject = json.getJSONObject("body");
					int manCount = jsonObject.getInt("manCount");
					int womanCount = jsonObject.getInt("womanCount");
					// Only the isNeedBeeAnim() result is kept; the counts themselves are not
					// stored.
					UserCount mUserCount = new UserCount(manCount, womanCount);
					ResourceManager.isNeedBeeAnim = mUserCount.isNeedBeeAnim();
					
					// The callback fires after the flag is updated, so a listener reading it sees
					// the new value; it runs on whatever thread called heartBeat.
					MyApplication.getInstance().homeCallbackTo(9, null);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Reports a chat state of the given type for the current user, returning false at once for a
	 * null context. type 1 adds the user's sex and ResourceManager.sesseionid, type 2 adds
	 * chatUserId, and other types send only userId and type.
	 */
	public static boolean chatStatus(Context context, int type,
			String chatUserId) {
		if (context == null)
			return false;
		
		String userId = null;

		boolean isSuccess = false;

		// If the in-memory profile is gone, it is rebuilt from the login id kept in shared
		// preferences and from UserProfileDB before use, so this call runs where other methods
		// would throw on a null mMyProfile.
		if (ResourceManager.mMyProfile == null) {
			userId = SharedPreferencesUtils.getLoginUserId(context.getApplicationContext());
			ResourceManager.mMyProfile = new UserProfile();
			UserProfileDB.instance().queryUserProfile(userId,
					ResourceManager.mMyProfile);
		}

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/chatStatus.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// userId goes out as plain text here, not through AES.encode.
		params.add(new BasicNameValuePair("userId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		if (type == 2) {
			params.add(new BasicNameValuePair("chatUserId", chatUserId));
		}
		if (type == 1) {
			params.add(new BasicNameValuePair("sex", String
					.valueOf(ResourceManager.mMyProfile.sex)));
			params.add(new BasicNameValuePair("sessionId",
					ResourceManager.sesseionid));
		}
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// This call uses 6000 ms timeouts instead of the 10000 ms used elsewhere, so it gives
			// up sooner on a slow server.
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 6000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);

				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	/**
	 * 提升积分等级
	 * @param type
	 * @return
	 */
	public static boolean createLimitScore(int type) {
		// Sends type for the current user and, on success, copies score and level from the first
		// entry of body.scoreLevel into mMyProfile.score and mMyProfile.grade. An empty scoreLevel
		// array makes get(0) throw, which ends in false with the profile unchanged.
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/createLimitScore.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId",  AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject result = json.getJSONObject("body");
					JSONArray arrayjsoArray = result.getJSONArray("scoreLevel");
					// Only element 0 is read; any further entries in scoreLevel are ignored.
					JSONObject jsonObject__ = (JSONObject) arrayjsoArray.get(0);
					
					ResourceManager.mMyProfile.score = jsonObject__.getInt("score");
					ResourceManager.mMyProfile.grade = jsonObject__.getInt("level");
					isSucc = true;
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucc =false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}
		
		return isSucc;
	}

	/**
	 * Claims the score for a task from the same createLimitScore endpoint, sending plain userId
	 * and taskId with no tId or encrypt field. Returns the awarded score or -1 on failure, and on
	 * success sets the task to status 2 in TasksDB.
	 */
	public static int createLimitScoreForTask(int taskId) {
		int score = -1;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/createLimitScore.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("taskId", String.valueOf(taskId)));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject result = json.getJSONObject("body");
					score = result.getInt("score");
					// The status is written only after score was read, so a reply without
					// body.score leaves the task as it was and returns -1.
					TasksDB.instance().updateTaskCompleteStatus(taskId, 2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			score = -1;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return score;
	}

	/**
	 * 设置任务为未完成
	 * 
	 * @param userId
	 * @param taskId
	 * @return
	 */
	public static boolean setTaskNotDone(String userId, int taskId) {

		// Asks the server to reset taskId for userId and, on success, sets its local TasksDB
		// status to 0 to match.
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/setTaskNotDone.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("taskId", String.valueOf(taskId)));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					// Status 0 is the value praiseForDynamic checks before it tracks task 1009, so
					// resetting that task re-enables its tracking.
					TasksDB.instance().updateTaskCompleteStatus(taskId, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * 领取勋章
	 */
	public static boolean claimMedal(final int taskId) {

		// Claims the medal tied to taskId: the task id is turned into the server's type code, and
		// on success the task goes to status 2 and the matching medal field on mMyProfile is set
		// to 1.
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/claimMedal.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		// Task id to type: 999 gives 1001, 1000 gives 1002, 997 gives 1003, 996 gives 1004, 995
		// gives 1005, 998 gives 2001. Any other taskId sends no type field at all.
		switch (taskId) {

		case 999:
			params.add(new BasicNameValuePair("type", "1001"));
			break;
		case 1000:
			params.add(new BasicNameValuePair("type", "1002"));
			break;
		case 997:
			params.add(new BasicNameValuePair("type", "1003"));
			break;
		case 996:
			params.add(new BasicNameValuePair("type", "1004"));
			break;
		case 995:
			params.add(new BasicNameValuePair("type", "1005"));
			break;
		case 998:
			params.add(new BasicNameValuePair("type", "2001"));
			break;
		default:
			break;
		}

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;

					// Example: taskId 997 sends type 1003 and, on resp_code 0, sets task 997 to
					// status 2 and medalLeader to 1; an unmapped id still gets status 2 but no
					// medal field. The two switches have to be kept in step when a medal is added.
					TasksDB.instance().updateTaskCompleteStatus(taskId, 2);
					switch (taskId) {
					case 999:
						ResourceManager.mMyProfile.photoMedal = 1;
						break;
					case 1000:
						ResourceManager.mMyProfile.fanMedal = 1;
						break;
					case 997:
						ResourceManager.mMyProfile.medalLeader = 1;
						break;
					case 996:
						ResourceManager.mMyProfile.medalCavalier = 1;
						break;
					case 995:
						ResourceManager.mMyProfile.medalHero = 1;
						break;
					case 998:
						ResourceManager.mMyProfile.tempMedal = 1;
						break;
					default:
						break;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Deletes commentId on the server for userId; the comment id goes through AES.encode like the
	 * user id. Nothing local changes and the reply is not printed.
	 */
	public static boolean deleteComment(String userId, String commentId) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/deleteComment.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("commentId", AES.encode(tId,
				commentId)));
		params.add(new BasicNameValuePair("encrypt", "1"));

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * 举报评论
	 * 
	 * @param userId
	 * @param reportedUserId
	 * @param commentId
	 * @return
	 */
	public static boolean reportComment(String userId, String reportedUserId,
			String commentId, String content) {

		// The user id, commentId and reportedUserId are all encoded with the profile's tId;
		// content goes out as plain text. Returns true on resp_code 0 and changes nothing locally.
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/reportComment.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("commentId", AES.encode(tId,
				commentId)));
		params.add(new BasicNameValuePair("reportedUserId", AES.encode(tId,
				reportedUserId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("content", content));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	
	/**
	 * Sends the current user's chatType and returns true on resp_code 0. For chatType 1 it also
	 * compares the server's toUserId and createTime with the pair saved in shared preferences to
	 * decide on a refresh broadcast.
	 */
	public static boolean setChatType(Context mContext, int chatType) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/setChatType.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("chatType", String.valueOf(chatType)));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					// body is read for every chatType, so a reply without it throws into the outer
					// catch and the method returns false even though resp_code was 0.
					JSONObject jsonObject = json.getJSONObject("body");
					if (chatType == 1) {
						// Failures in this block, such as a missing toUserId or createTime key,
						// are swallowed, so the result stays true.
						try {
							int toUserId = jsonObject.getInt("toUserId");
							// A toUserId of -1 skips the comparison and deletes the contact with
							// id 0 from ContactsDB.
							if (toUserId != -1) {
								String createTime = jsonObject
										.getString("createTime");
								final String mUserId = SharedPreferencesUtils
										.getChatType_toUserId(mContext);
								final String mCreateTime = SharedPreferencesUtils
										.getChatType_createTime(mContext);
								// 与本地记录的会话不一致时通知刷新会话列表
								if (!(String.valueOf(toUserId).equals(mUserId) && createTime
										.equals(mCreateTime))) {
									// Fires when either value differs, e.g. a stored toUserId of
									// 12 that matches the server but with a different createTime
									// still triggers it; the stored pair is not updated here.
									Intent mIntent = new Intent(
											MainParameter.MYCHATMANAGER_ACTION);
									mIntent.putExtra("isLastContact", false);
									mContext.sendBroadcast(mIntent);

								}
							} else {
								ContactsDB.instance().deleteContact(0);

							}

						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	
	/**
	 * Saves userNote as the current user's note about userId; loginUserId carries the current user
	 * and userId the target, both encoded, and nothing is stored locally.
	 */
	public static boolean setUserNote(Context mContext, String userId, String userNote) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/setUserNote.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("loginUserId", AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("userNote", userNote));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess= false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}
	
	/**
	 * 签到
	 * @param userId
	 * @return 获得的积分，失败返回-1
	 */
	public static int sign(String userId) {
		// On success the awarded points are added to mMyProfile.score in memory, e.g. a score of
		// 200 with a reply of 5 becomes 205; the profile is not written to UserProfileDB here.
		int flag = -1;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/sign.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject result = json.getJSONObject("body");
					flag = result.getInt("score");
					ResourceManager.mMyProfile.score += flag;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = -1;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return flag;
	}
	
	/**
	 * 设置距离显示
	 * @param mContext
	 * @param userId
	 * @param showType 显示类型
	 * @return
	 */
	public static boolean setShowDistance(Context mContext, String userId, int showType) {

		// Sends showType for userId and returns true on resp_code 0; the choice is not saved
		// locally, so callers keep their own copy.
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/setShowDistance.json");

		// 添加参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("showType", String.valueOf(showType)));
		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess= false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Follows channelId for userId, sets ResourceManager.isFollowNewChanneled on success, and then
	 * posts a success or failure Toast on the UI thread, so context must be an Activity.
	 */
	public static boolean followChannel(final Context context, String userId,
			int channelId) {

		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/followChannel.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("channelId", String
				.valueOf(channelId)));

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					// This flag is set to true only here and in removeFollowChannel; nothing in
					// this file sets it back to false.
					ResourceManager.isFollowNewChanneled = true;

				} else {
					isSuccess = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		final boolean flag = isSuccess;
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, flag ? "关注频道成功!" : "关注频道失败!",
						Toast.LENGTH_SHORT).show();
			}
		});
		return isSuccess;

	}

	/**
	 * 取消关注频道
	 * 
	 * @param context
	 * @param userId
	 * @param channelId
	 * @return
	 */
	public static boolean removeFollowChannel(final Context context,
			String userId, int channelId) {

		// Mirror of followChannel: same fields, same flag set on success and a Toast afterwards;
		// only the endpoint and the Toast text differ.
		boolean isSuccess = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/removeFollowChannel.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));
		params.add(new BasicNameValuePair("channelId", String
				.valueOf(channelId)));

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					ResourceManager.isFollowNewChanneled = true;

				} else {
					isSuccess = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		final boolean flag = isSuccess;
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, flag ? "取消关注频道成功!" : "取消关注频道失败!",
						Toast.LENGTH_SHORT).show();
			}
		});
		return isSuccess;

	}

	/**
	 * 从成员中设为黑名单
	 * 
	 * @param context
	 * @param channelId
	 * @param userId
	 * @return
	 */
	public static boolean blockUserByChannel(final Context context,
			int channelId, String userId) {
		// Refuses to blacklist oneself with a Toast and no request; otherwise sends the block and
		// returns the result without any Toast, unlike followChannel.
		boolean flag = false;
		if (ResourceManager.mMyProfile.userId.equals(userId)) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "不要拉黑自己哦", Toast.LENGTH_SHORT).show();
				}
			});
			return flag;
		}

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/blockUserByChannel.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// channelId is sent as plain text; only the user id is encoded.
		params.add(new BasicNameValuePair("channelId", String
				.valueOf(channelId)));
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// The raw reply is logged under the tag TAG and also printed to standard output.
				Log.i("TAG", "频道 移入黑名单" + strResult);
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}
		return flag;
	}

	/**
	 * Removes userId from the blacklist of channelId; same body as blockUserByChannel but with no
	 * self check and no Context, so no Toast is shown.
	 */
	public static boolean removeBlackUserByChannel(int channelId, String userId) {

		boolean flag = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/removeBlackUserByChannel.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channelId", String
				.valueOf(channelId)));
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("encrypt", "1"));

		HttpResponse httpResponse;

		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.i("TAG", "频道 解除黑名单" + strResult);
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return flag;
	}

	/**
	 * 频道  添加管理员
	 * 
	 * @return 频道管理信息
	 */
	public static UserProfile addChannelAdmin(Context mContext,
			String addUserId, int channelId) {
		
		//添加新的管理员
		UserProfile mUserProfile= new UserProfile();
		
		// Makes addUserId an admin of channelId with the current user as the requester, and
		// returns a UserProfile holding userId, signature, nickname and profileThumb from
		// body.channelAdmin. The method never returns null: failure shows up only as fields left
		// unfilled.
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/addChannelAdmin.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId,
				ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("addUserId", AES.encode(tId,
				addUserId)));
		params.add(new BasicNameValuePair("channelId", String
				.valueOf(channelId)));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject mChannelManagerInfo = json
							.getJSONObject("body");
					JSONObject mjson = mChannelManagerInfo
							.getJSONObject("channelAdmin");
					
					// Fields are set one by one, so if a later key such as profileThumb is
					// missing, the earlier ones are already filled when the catch runs.
					mUserProfile.userId = mjson.getString("userId");
					mUserProfile.signature = mjson.getString("signature");
					mUserProfile.nickname = mjson.getString("nickname");
					mUserProfile.profileThumb = mjson.getString("profileThumb");
					
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return mUserProfile;
	}

	/**
	 * 频道  删除指定管理员
	 *@param deleteUserId 被删除的用户
	 * @return 删除是否成功
	 */
	public static boolean removeChannelAdmin(Context mContext,
			String deleteUserId, int channelId) {

		// Removes deleteUserId from the admins of channelId with the current user as the
		// requester; returns true only on resp_code 0 and changes nothing locally.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/removeChannelAdmin.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId,
				ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("deleteUserId", AES.encode(tId,
				deleteUserId)));
		params.add(new BasicNameValuePair("channelId", String
				.valueOf(channelId)));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return flag;
	}
	
	/**
	 * 设置勋章类型
	 * 
	 * @param mContext
	 * @param medalType    勋章类型
	 * @return
	 */
	public static boolean setMedalType(Context mContext, int medalType) {
		// On success medalType is copied into mMyProfile in memory only; the database copy of the
		// profile is not updated here.
		boolean isSuccess = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/setMedalType.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId", AES.encode(tId, ResourceManager.mMyProfile.userId)));
		params.add(new BasicNameValuePair("medalType",
				String.valueOf(medalType)));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					isSuccess = true;
					ResourceManager.mMyProfile.medalType = medalType;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * 绑定手机号
	 * 
	 * @param mContext
	 * @param cellphone
	 *            手机号
	 * @return
	 */
	public static boolean bindingCellphone(final Context mContext,
			String userId, String cellphone) {
		// Binds cellphone to userId. resp_code 0 saves the number in shared preferences and
		// returns true; any other code posts a Toast saying the number is already in use, which
		// needs mContext to be an Activity, and returns false. Non-200 replies and exceptions fall
		// through to false.
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/bindingCellphone.json");
		String tId = ResourceManager.mMyProfile.tId;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		
		params.add(new BasicNameValuePair("userId", AES.encode(tId, userId)));
		params.add(new BasicNameValuePair("cellphone", cellphone));
		HttpResponse httpResponse;
		HttpClient httpClient_ = new DefaultHttpClient();
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient_.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient_.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			httpResponse = httpClient_.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					SharedPreferencesUtils.saveCellPhone(mContext, cellphone);

				} else {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, "该手机号码已被使用", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Returning inside the try still runs the finally, so the client is shut down on
				// this path too.
				return resultCode == 0 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient_.getConnectionManager().shutdown();
		}
		return false;
	}
}

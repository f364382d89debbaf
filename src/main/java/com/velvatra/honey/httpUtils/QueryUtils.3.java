package com.velvatra.honey.httpUtils;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUtils {

	// 【获取动态图片评论】
	public static boolean getDynamicPageComments(int dynamicId, int pageIndex,
			int pageSize, List<Comment> mlist) {
		boolean flag = false;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getDynamicPageComments.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The profile is read before the try block, so ResourceManager.mMyProfile must be set; if
		// it is null, the NullPointerException leaves the method instead of returning false.
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		try {
			// The form is sent as UTF-8, and both the connect and the read timeout are 10000 ms.
			// Any timeout falls into the catch and returns false.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					// The flag is set before the body is parsed. A later parse error still returns
					// false through the catch, but any comments already appended stay in mlist.
					flag = true;
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						// Entries whose userId is 0 are skipped, so mlist can grow by fewer items
						// than the array holds.
						if (jsonObject_.getInt("userId") != 0) {
							Comment mComment = new Comment();
							mComment.commentId = jsonObject_
									.getInt("commentId") + "";
							mComment.userId = jsonObject_.getInt("userId") + "";
							mComment.nickname = jsonObject_
									.getString("nickname").replaceAll(
											"\r|\n", "");
							mComment.profileThumb = jsonObject_
									.getString("profileThumb");
							mComment.createTime = jsonObject_
									.getString("createTime");
							mComment.content = jsonObject_
									.getString("content");
							mComment.replyNickname = jsonObject_
									.getString("replyNickname");
							mComment.replyUserId = jsonObject_
									.getString("replyUserId");
							// userNote is optional. If it is missing, the stack trace is printed
							// and the comment is still added without it.
							try {
								mComment.userNote = jsonObject_
										.getString("userNote");

							} catch (Exception e) {
								e.printStackTrace();
							}

							mlist.add(mComment);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return flag;
	}

	// 【获取发现页面用户】
	public static ArrayList<Explore> getExplores(String userId, int sex,
			int city, String timestamp, int size, int photoCount) {
		ArrayList<Explore> mlist = new ArrayList<Explore>();
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getExplores.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("photoCount", photoCount + ""));
		// A null timestamp leaves the parameter out entirely rather than sending an empty value.
		if (timestamp != null)
			params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("size", size + ""));
		// Coordinates are sent only when city is positive and a location is available. Otherwise
		// the request carries no longitude or latitude.
		if (city > 0 && MapUtils.getLocation() != null) {
			params.add(new BasicNameValuePair("longitude", MapUtils
					.getLocation().getLongitude()
					+ ""));
			params.add(new BasicNameValuePair("latitude", MapUtils
					.getLocation().getLatitude()
					+ ""));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						if (jsonObject_.getInt("userId") != 0) {
							Explore mExplore = new Explore();
							mExplore.userId = jsonObject_.getInt("userId") + "";
							mExplore.nickname = jsonObject_
									.getString("nickname").replaceAll("\r|\n",
											"");
							mExplore.profileThumb = jsonObject_
									.getString("profileThumb");
							mExplore.score = jsonObject_.getInt("score");
							mExplore.city = jsonObject_.getString("city");
							mExplore.signature = jsonObject_.getString(
									"signature").replaceAll("\r|\n", "");

							mExplore.sex = jsonObject_.getInt("sex");
							mExplore.photoCount = jsonObject_
									.getInt("photoCount");
							mExplore.activityTime = jsonObject_
									.getString("activityTime");
							mExplore.isLike = jsonObject_.getInt("isLike");
							mExplore.status = jsonObject_.getInt("status");
							// These fields share one try block, so the first missing or mistyped
							// field leaves it and skips every field after it. Those fields keep
							// their defaults.
							try {
								mExplore.grade = jsonObject_.getInt("grade");
								mExplore.fanMedal = jsonObject_
										.getInt("fanMedal");
								mExplore.photoMedal = jsonObject_
										.getInt("photoMedal");
								mExplore.longitude = jsonObject_
										.getDouble("longitude");
								mExplore.latitude = jsonObject_
										.getDouble("latitude");
								mExplore.showDistance = jsonObject_
										.getInt("showDistance");
								mExplore.tempMedal = jsonObject_
										.getInt("tempMedal");
								mExplore.medalLeader = jsonObject_
										.getInt("medalLeader");
								mExplore.medalCavalier = jsonObject_
										.getInt("medalCavalier");
								mExplore.medalHero = jsonObject_
										.getInt("medalHero");
								mExplore.medalType=jsonObject_.getInt("medalType");

							} catch (Exception e) {
							}
							JSONArray jsonArray_dynamics = jsonObject_
									.getJSONArray("dynamics");
							mExplore.DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
							// The list is always padded to exactly four entries. Slots past the
							// end of "dynamics" get a blank thumbUrl and default fields, and
							// dynamics beyond the fourth are ignored.
							for (int j = 0; j < 4; j++) {
								DynamicsPhotos dp = new DynamicsPhotos();
								if (j < jsonArray_dynamics.length()) {
									JSONObject jsonObject_dynamics = (JSONObject) jsonArray_dynamics
											.get(j);
									dp.dynamicId = jsonObject_dynamics
											.getInt("dynamicId");
									dp.thumbUrl = jsonObject_dynamics
											.getString("thumbUrl");
									dp.pictureUrl = jsonObject_dynamics
											.getString("pictureUrl");
									dp.content = jsonObject_dynamics
											.getString("content");
									dp.isPraise = jsonObject_dynamics
											.getInt("isPraise");
									dp.likeCount = jsonObject_dynamics
											.getInt("likeCount");
									dp.commentCount = jsonObject_dynamics
											.getInt("commentCount");
									// Like state, status and all medal fields come from the user
									// object, not from the dynamic, so all four slots share them.
									dp.isLike = mExplore.isLike;
									// As above, the first absent field stops the rest of this
									// block, and dynamicType, mediaUrl and watermark are the last
									// to be read.
									try {
										dp.isComment = jsonObject_dynamics
												.getInt("isComment");
										dp.status = mExplore.status;
										dp.grade = jsonObject_.getInt("grade");
										dp.fanMedal = jsonObject_
												.getInt("fanMedal");
										dp.photoMedal = jsonObject_
												.getInt("photoMedal");
										dp.tempMedal = jsonObject_
												.getInt("tempMedal");
										dp.medalLeader = jsonObject_
												.getInt("medalLeader");
										dp.medalCavalier = jsonObject_
												.getInt("medalCavalier");
										dp.medalHero = jsonObject_
												.getInt("medalHero");
										dp.medalType = jsonObject_
												.getInt("medalType");
										dp.dynamicType=jsonObject_dynamics.getInt("dynamicType");
										dp.mediaUrl=jsonObject_dynamics.getString("mediaUrl");
										dp.watermark=jsonObject_dynamics.getInt("watermark");
									} catch (Exception e) {
									}

								} else {
									dp.thumbUrl = "";
								}
								mExplore.DynamicsPhotos_list.add(dp);
							}
							if (photoCount != 0
									|| mExplore.DynamicsPhotos_list.size() != 0)
								mlist.add(mExplore);
						}
					}
				}
			}
		} catch (Exception e) {
			// On failure the list is returned with whatever users were parsed before the error,
			// which may be none.
			e.printStackTrace();
		}
		return mlist;
	}

	// 【获取在线总人数】
	public static int getTotalUserOnline() {
		int online_count = 0;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTotalUserOnline.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			// The request has an empty form body. Any failure, non-200 status or non-zero
			// resp_code returns 0.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject jsonObject = json.getJSONObject("body");
					online_count = jsonObject.getInt("totalCount");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return online_count;
	}

	// 【获取屏蔽用户列表】
	public static int getBlockUsers(String userId, int pageIndex, int pageSize,
			ArrayList<UserProfile> mlist) {
		// -1 marks failure: the default when the status is not 200 or resp_code is non-zero, and
		// the value returned on any exception.
		int users_total_count = -1;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getBlockUsers.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					// The total is read before the users array, so it reflects the whole list
					// rather than this page. A missing total aborts before any user is added.
					users_total_count = jsonObject.getInt("users_total_count");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						if (jsonObject_.getInt("userId") != 0) {
							UserProfile mUserProfile = new UserProfile();
							mUserProfile.userId = jsonObject_.getInt("userId")
									+ "";
							mUserProfile.nickname = jsonObject_.getString(
									"nickname").replaceAll("\r|\n", "");
							mUserProfile.profileThumb = jsonObject_
									.getString("profileThumb");
							mUserProfile.userNote = jsonObject_
									.getString("userNote");
							// Users are appended to the caller's list, which is never cleared
							// here, so repeated pages accumulate.
							mlist.add(mUserProfile);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Users added before the error remain in mlist even though -1 is returned.
			return -1;
		}
		return users_total_count;
	}

	// 【获取用户头像地址】
	public static String getProfileUrl(String userId) {
		String ProfileUrl = "";
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getProfileUrl.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject jsonObject = json.getJSONObject("body");
					// The URL is taken from the "message" field of the body. On any failure the
					// method returns "".
					ProfileUrl = jsonObject.getString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProfileUrl;
	}

	// 【获取是否合法用户】
	public static boolean getSimplifyUser(String userId) {
		boolean flag = false;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getSimplifyUser.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("userId", userId));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				// Only resp_code is checked and the body is ignored. Any error, non-200 status or
				// other code gives false.
				if (resultCode == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 【获取动态详情】
	public static boolean getDynamicsDetail(String userId, int dynamicId,
			Feed mFeed) {
		boolean flag = false;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getDynamicsDetail.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				// A resp_code of -1 counts as success and marks the feed with userId "-1" instead
				// of filling it, so callers must check for that value.
				if (resultCode == -1) {
					flag = true;
					mFeed.userId = "-1";
					return flag;
				}
				if (resultCode == 0) {
					flag = true;
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
					// Only the first dynamic is read. An empty array throws, and the catch turns
					// that into false.
					JSONObject jsonObject_ = (JSONObject) jsonArray.get(0);
					if (jsonObject_.getInt("userId") != 0) {
						mFeed.userId = jsonObject_.getInt("userId") + "";
						mFeed.nickname = jsonObject_.getString("nickname")
								.replaceAll("\r|\n", "");
						mFeed.pictureUrl = jsonObject_.getString("pictureUrl");
						mFeed.profileThumb = jsonObject_
								.getString("profileThumb");
						mFeed.thumbUrl = jsonObject_.getString("thumbUrl");
						mFeed.createTime = jsonObject_.getString("createTime");
						mFeed.likeCount = jsonObject_.getInt("likeCount");
						mFeed.commentCount = jsonObject_.getInt("commentCount");
						mFeed.dynamicId = jsonObject_.getInt("dynamicId");
						mFeed.content = jsonObject_.getString("content");
						mFeed.isPraise = jsonObject_.getInt("isPraise");
						mFeed.isReport = jsonObject_.getInt("isReport");
						// If mFeed.channel is null, the NullPointerException ends this block, so
						// dynamicType, mediaUrl and watermark stay unset.
						try {
							mFeed.isComment = jsonObject_.getInt("isComment");
							mFeed.userNote = jsonObject_.getString("userNote");
							mFeed.tempMedal = jsonObject_.getInt("tempMedal");
							mFeed.channel.name = jsonObject_.getString("channelName");
							mFeed.channel.channelId =jsonObject_.getInt("channelId");
							mFeed.dynamicType=jsonObject_.getInt("dynamicType");
							mFeed.mediaUrl=jsonObject_.getString("mediaUrl");
							mFeed.watermark=jsonObject_.getInt("watermark");

						} catch (Exception e) {
						}

						JSONArray comments_jsonArray = jsonObject_
								.getJSONArray("comments");
						// Existing comments are cleared first, so the feed ends up holding only
						// this response's comments.
						mFeed.comments.clear();
						for (int j = 0; j < comments_jsonArray.length(); j++) {
							JSONObject comments_jsonObject = (JSONObject) comments_jsonArray
									.get(j);
							Comment mComment = new Comment();
							mComment.nickname = comments_jsonObject.getString(
									"nickname").replaceAll("\r|\n", "");
							mComment.content = comments_jsonObject
									.getString("content");
							// Unlike getDynamicPageComments, ids are read with getString here and
							// entries with userId 0 are not filtered out.
							mComment.userId = comments_jsonObject
									.getString("userId");
							mComment.profileThumb = comments_jsonObject
									.getString("profileThumb");
							mComment.createTime = comments_jsonObject
									.getString("createTime");
							mComment.replyNickname = comments_jsonObject
									.getString("replyNickname");
							mComment.replyUserId = comments_jsonObject
									.getString("replyUserId");
							mComment.commentId = comments_jsonObject
									.getString("commentId");
							try {
								mComment.userNote = comments_jsonObject
										.getString("userNote");
							} catch (Exception e) {
							}

							mFeed.comments.add(mComment);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Fields of mFeed set before the error stay set even though false is returned.
			return false;
		}
		return flag;
	}
}

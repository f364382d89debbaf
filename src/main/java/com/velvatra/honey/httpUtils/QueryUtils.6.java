package com.velvatra.honey.httpUtils;

import android.util.Log;

import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
 * Static helpers that send HTTP POST requests to the server for channel and
 * dynamic data, then parse the JSON responses into channel, user and feed
 * objects.
 */
public class QueryUtils {

	/**
	 * 获取新的图片频道
	 */
	public static boolean getNewChannels(String timestamp, int size,
			ArrayList<Channel> list) {
		// Returns true once the server answers 200 with resp_code 0. That flag is set before the
		// channels are parsed, so a parse failure partway through still returns true, with only
		// the earlier channels appended to list. Failures are caught and logged, never thrown. The
		// call blocks on the network, so run it off the UI thread.
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/getNewChannels.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// This runs before the try, so a null ResourceManager.mMyProfile throws to the caller
		// instead of returning false.
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		// A null timestamp drops the parameter entirely rather than sending an empty value.
		if (timestamp != null) {
			params.add(new BasicNameValuePair("timestamp", timestamp));
		}
		params.add(new BasicNameValuePair("size", size + ""));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			// Each call builds its own client; connecting and each socket read may wait up to
			// 10000 ms (10 s).
			HttpClient client = new DefaultHttpClient();
			// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(strResult);
				int resp_code = jsonObject.getInt("resp_code");
				if (resp_code == 0) {
					sign = true;
					JSONObject mJsonObject = jsonObject.getJSONObject("body");
					JSONArray mJsonArray = mJsonObject.getJSONArray("channels");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject channel = (JSONObject) mJsonArray.get(i);
						Channel mChannel = new Channel();
						mChannel.name = channel.getString("name");// 名称
						mChannel.introduction = channel
								.getString("introduction");// 简介
						mChannel.reason = channel.getString("reason");
						mChannel.iconUrl = channel.getString("iconUrl");// 图标地址
						mChannel.photoCount = channel.getInt("photoCount");// 图片数量
						mChannel.channelId = channel.getInt("channelId");
						mChannel.isLike = channel.getInt("isLike");// 是否喜欢
						mChannel.status = channel.getInt("status");// 频道状态
						mChannel.updateTime = channel.getString("updateTime");// 频道更新日期
						mChannel.userId = channel.getString("userId");// 频道创建者
						list.add(mChannel);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;

	}

	/**
	 * 获取我关注的频道
	 */
	public static String getFollowChannels(String followUserId, int pageIndex,
			int pageSize, ArrayList<Channel> mList, boolean isFilter) {
		// Returns the body's coverUrl, or null when the request fails, the status is not 200 or
		// resp_code is non-zero. If the channels array fails after coverUrl is read, the catch
		// still returns that coverUrl with mList only partly filled. Channels are appended after
		// any entries already in mList.
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/getFollowChannels.json";
		HttpPost httpPost = new HttpPost(url);
		String coverUrl = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));

		params.add(new BasicNameValuePair("userId", followUserId));

		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());

				Log.i("TAG", "strResult" + "" + strResult + "");

				JSONObject jsonObject = new JSONObject(strResult);
				int resp_code = jsonObject.getInt("resp_code");
				if (resp_code == 0) {
					JSONObject mJsonObject = jsonObject.getJSONObject("body");
					coverUrl = mJsonObject.getString("coverUrl");
					JSONArray mJsonArray = mJsonObject.getJSONArray("channels");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject channel = (JSONObject) mJsonArray.get(i);
						Channel mChannel = new Channel();
						mChannel.name = channel.getString("name");// 名称
						mChannel.introduction = channel
								.getString("introduction");// 简介
						mChannel.reason = channel.getString("reason");// 频道推荐
						mChannel.iconUrl = channel.getString("iconUrl");// 图标地址
						mChannel.photoCount = channel.getInt("photoCount");// 图片数量
						mChannel.channelId = channel.getInt("channelId");
						mChannel.isLike = channel.getInt("isLike");// 是否喜欢
						mChannel.status = channel.getInt("status");// 频道状态
						mChannel.updateTime = channel.getString("updateTime");// 频道更新日期
						mChannel.userId = channel.getString("userId");// 频道创建者

						// when filtering, only channels with a non-zero status are kept
						if (isFilter) {
							if (mChannel.status != 0) {
								mList.add(mChannel);
							}
						} else {
							mList.add(mChannel);
						}
					}
					return coverUrl;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coverUrl;

	}

	/**
	 * 获取最新的图片
	 */
	public static boolean newFirstChannel(ArrayList<Channel> templist) {
		// Sets thumbUrl on the given channels in place. True means the server answered 200 with
		// resp_code 0, even when no thumbnail matched any channel.
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/newFirstChannel.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String channelIds = "";
		// Joins the ids with commas; ids 3, 7 and 12 give "3,7,12" once the trailing comma is cut.
		// An empty list sends an empty string.
		for (int i = 0; i < templist.size(); i++) {
			channelIds += templist.get(i).channelId + ",";
		}
		if (channelIds.length() > 0) {
			channelIds = channelIds.substring(0, channelIds.length() - 1);
		}
		params.add(new BasicNameValuePair("channelIds", channelIds));

		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				Log.i("TAG", "获取最新的图片123 " + strResult);
				JSONObject jsonObject = new JSONObject(strResult);
				int resp_code = jsonObject.getInt("resp_code");
				if (resp_code == 0) {
					sign = true;
					JSONObject mJsonObject = jsonObject.getJSONObject("body");
					JSONArray mJsonArray = mJsonObject.getJSONArray("dynamics");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject mJsonObject01 = (JSONObject) mJsonArray
								.get(i);
						Log.i("TAG",
								"执行了吗 channelId"
										+ mJsonObject01.getInt("channelId"));
						Log.i("TAG", "templist.get(i).channelId"
								+ templist.get(i).channelId);
						// Dynamics are matched to channels by channelId. Only the first channel
						// with that id gets the thumbUrl, dynamics with unknown ids are ignored,
						// and unmatched channels keep their previous thumbUrl.
						for (int j = 0; j < templist.size(); j++) {
							if (templist.get(j).channelId == mJsonObject01
									.getInt("channelId")) {
								Log.i("TAG",
										"获取最新的图片 url"
												+ mJsonObject01
														.getString("thumbUrl"));
								templist.get(j).thumbUrl = mJsonObject01
										.getString("thumbUrl");
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;

	}

	/**
	 * 创建频道
	 */
	public static boolean createChannel(String contentName, String contentBody,
			String selectUserId) {
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/createChannel.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", contentName));
		params.add(new BasicNameValuePair("introduction", contentBody));
		// The userId is passed through AES.encode keyed with the profile's tId, and encrypt=1 is
		// sent with it. The tId parameter itself comes from AES.getTId(), not from the profile.
		String mtId = ResourceManager.mMyProfile.tId;
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(mtId, selectUserId)));
		params.add(new BasicNameValuePair("encrypt", 1 + ""));

		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				Log.i("TAG", "strResult" + strResult);
				JSONObject jsonObject = new JSONObject(strResult);
				int resp_code = jsonObject.getInt("resp_code");
				if (resp_code == 0) {
					sign = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return sign;

	}

	/**
	 * 获取channelDetail频道详情
	 * 
	 * @param channelId
	 * @param mChannel
	 */
	public static boolean channelDetail(int channelId, Channel mChannel) {
		// Writes the details into the caller's mChannel rather than returning a new one. On a
		// parse failure, fields read before it are already overwritten, and the method still
		// returns true.
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/channelDetail.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("channelId", channelId + ""));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());

				Log.i("TAG", "strResult" + strResult);

				JSONObject jsonObject = new JSONObject(strResult);
				int resp_code = jsonObject.getInt("resp_code");
				if (resp_code == 0) {
					sign = true;
					JSONObject mJsonObject = jsonObject.getJSONObject("body");
					JSONObject channel = mJsonObject.getJSONObject("channel");
					mChannel.userId = channel.getString("userId");// 频道创建者
					mChannel.channelId = channel.getInt("channelId");
					mChannel.name = channel.getString("name");// 名称
					mChannel.nickname = channel.getString("nickname");// 频道创建人昵称
					mChannel.introduction = channel.getString("introduction");// 简介
					mChannel.blockCount = channel.getInt("blockCount");
					mChannel.channelPersonCount = channel
							.getInt("channelPersonCount");// 频道人数
					mChannel.photoCount = channel.getInt("photoCount");// 图片数量
					mChannel.isLike = channel.getInt("isLike");// 是否喜欢
					mChannel.pictureUrl = channel.getString("pictureUrl");
					mChannel.reason = channel.getString("reason");// 频道推荐简介
					mChannel.iconUrl = channel.getString("iconUrl");// 图标地址
					mChannel.status = channel.getInt("status");// 频道状态
					mChannel.updateTime = channel.getString("updateTime");// 频道更新日期

					mChannel.channelAdminNum = channel.getInt("channelAdminNum");// 频道管理员数量
					JSONArray mJsonArray = channel
							.getJSONArray("channelAdmins");
					// Cleared first so repeated calls on the same Channel replace the admin list
					// instead of appending to it.
					mChannel.channelAdmins.clear();
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject comments_jsonObject = (JSONObject) mJsonArray
								.get(i);
						UserProfile mUserProfile = new UserProfile();
						// Line breaks are stripped from nicknames; signature and the other fields
						// are kept as sent.
						mUserProfile.nickname = comments_jsonObject
								.getString("nickname").replaceAll("\r|\n", "");
						mUserProfile.signature = comments_jsonObject
								.getString("signature");
						mUserProfile.userId = comments_jsonObject
								.getString("userId");
						mUserProfile.profileThumb = comments_jsonObject
								.getString("profileThumb");
						mUserProfile.userId = comments_jsonObject
								.getString("userId");
						mChannel.channelAdmins.add(mUserProfile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;

	}

	/**
	 * 获取频道动态
	 */
	public static boolean getChannelDynamics(String mchannelId,
			String createTime, int pageSize, ArrayList<Feed> mlist) {
		// Starts true and is cleared only in the catch. A non-200 status or non-zero resp_code
		// therefore returns true and adds nothing to mlist.
		boolean sign = true;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/getChannelDynamics.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("channelId", mchannelId));
		params.add(new BasicNameValuePair("size", pageSize + ""));
		// createTime must not be null: this check runs outside the try, so null throws to the
		// caller. An empty string omits the timestamp.
		if (createTime.length() > 0) {
			params.add(new BasicNameValuePair("timestamp", createTime));
		}
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());

				JSONObject jsonObject = new JSONObject(strResult);
				int resp_code = jsonObject.getInt("resp_code");
				if (resp_code == 0) {
					sign = true;
					JSONObject mJsonObject = jsonObject.getJSONObject("body");
					try {
						// dynamics_total_count is optional; when it is missing, the shared
						// ResourceManager value keeps whatever it held before.
						ResourceManager.dynamics_total_count = mJsonObject
								.getInt("dynamics_total_count");
					} catch (Exception e) {
					}
					JSONArray mJsonArray = mJsonObject.getJSONArray("dynamics");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject channel = (JSONObject) mJsonArray.get(i);
						// Entries whose userId is 0 are skipped. userId is read as a number and
						// stored as its decimal string, e.g. 42 becomes "42".
						if (channel.getInt("userId") != 0) {

							Feed mFeed = new Feed();
							mFeed.userId = channel.getInt("userId") + "";
							mFeed.nickname = channel.getString("nickname")
									.replaceAll("\r|\n", "");// 昵称
							mFeed.pictureUrl = channel.getString("pictureUrl");
							mFeed.profileThumb = channel
									.getString("profileThumb");
							mFeed.thumbUrl = channel.getString("thumbUrl");// 动态略缩图
							mFeed.createTime = channel.getString("createTime");// 动态时间
							mFeed.likeCount = channel.getInt("likeCount");// 赞的个数
							mFeed.commentCount = channel.getInt("commentCount");// 评论的个数
							mFeed.dynamicId = channel.getInt("dynamicId");// 动态ID
							mFeed.content = channel.getString("content");// 动态内容
							mFeed.isPraise = channel.getInt("isPraise");// 是否赞
							mFeed.isReport = channel.getInt("isReport");// 是否被举报过
							mFeed.status = channel.getInt("status");// 动态状态
							mFeed.isLike = channel.getInt("isLike");
							// These fields share one try and are read in this order. The first
							// missing key leaves that field and every later field in the block at
							// its default, while the feed is still added. A key that must be read
							// on its own needs its own try.
							try {

								mFeed.isComment = channel.getInt("isComment");
								mFeed.userNote = channel.getString("userNote");// 用户备注
								mFeed.grade = channel.getInt("grade");// 用户等级
								mFeed.photoMedal = channel.getInt("photoMedal");
								mFeed.fanMedal = channel.getInt("fanMedal");
								mFeed.tempMedal = channel.getInt("tempMedal");
								mFeed.medalLeader = channel.getInt("medalLeader");
								mFeed.medalCavalier = channel
										.getInt("medalCavalier");
								mFeed.medalHero = channel.getInt("medalHero");
								mFeed.medalType = channel.getInt("medalType");// 勋章等级
								mFeed.dynamicType = channel.getInt("dynamicType");// 动态类型

								mFeed.mediaUrl = channel.getString("mediaUrl");

								mFeed.watermark = channel.getInt("watermark");

								mFeed.city = channel.getString("city");// 城市
							} catch (Exception e) {
							}

							JSONArray comments_jsonArray = channel
									.getJSONArray("comments");
							mFeed.comments.clear();
							Comment mComment;
							for (int j = 0; j < comments_jsonArray.length(); j++) {
								JSONObject comments_jsonObject = (JSONObject) comments_jsonArray
										.get(j);
								mComment = new Comment();
								mComment.nickname = comments_jsonObject
										.getString("nickname").replaceAll(
												"\r|\n", "");
								mComment.content = comments_jsonObject
										.getString("content");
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
								// userNote is optional per comment; a missing key leaves it at its
								// default and the comment is still added.
								try {
									mComment.userNote = comments_jsonObject
											.getString("userNote");
								} catch (Exception e) {
								}
								mFeed.comments.add(mComment);
							}
							mlist.add(mFeed);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sign = false;
		}
		return sign;

	}

}

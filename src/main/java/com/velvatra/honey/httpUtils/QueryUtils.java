/*
 * Wraps the app server's JSON-over-HTTP API as blocking static calls. Each method builds form
 * parameters, posts them with its own DefaultHttpClient limited to 10-second connect and read
 * timeouts, and parses a reply envelope whose resp_code must be 0 before its body is read. Results
 * come back as return values, fill caller-supplied lists and objects in place, or land in shared
 * static state in ResourceManager, Task, TasksDB, StickerDB and SharedPreferencesUtils. Many calls
 * read the logged-in user's id from ResourceManager.mMyProfile, so that profile must be set first.
 * Every call does network I/O on the calling thread, so Android requires callers to run these
 * methods off the main thread.
 */
package com.velvatra.honey.httpUtils;

import android.content.Context;
import android.util.Log;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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
import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.DistanceUtils;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.HotBodys;
import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.MediaMusic;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.StickerDB;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.task.Task;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import zy.com.youmi.honey.common.Sticker;
import zy.com.youmi.honey.common.StickerGroup;
import zy.com.youmi.honey.common.StickerSonGroup;
import zy.com.youmi.honey.util.ACache;

/**
 * Holds only static request methods and declares no fields of its own. Any state these calls
 * change belongs to the objects and classes they write into, so two calls share nothing except
 * that external state.
 */
public class QueryUtils {

	/**
	 * 查询用户详情
	 */
	public static boolean userDetail(UserProfile mUserProfile) {
		// Fills the caller's mUserProfile in place from the first users entry of userDetail.json,
		// sending the profile's own userId and the logged-in user's id. The method returns true as
		// soon as resp_code is 0, even when the returned userId is 0; in that case no field is
		// touched. It returns false on a non-zero resp_code, a missing required key, or an I/O
		// error. Fields assigned before a failing getInt or getString stay overwritten.
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/userDetail.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",mUserProfile.userId));
		// The +"" turns the logged-in id into a String, so a null id is sent as the text "null"
		// instead of failing here.
		params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId+""));
		JSONObject jsonObject_ = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Both limits are in milliseconds. 10000 ms bounds the connect and each wait for
			// incoming data separately, so a reply that trickles in slowly can take longer than
			// ten seconds in total.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			//拿到返回的HttpResponse的对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				//得到的结果
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// The reply is an envelope: resp_code 0 means success and the payload sits under
				// body. A non-zero code comes with resp_msg, which is logged before returning.
				JSONObject json = new JSONObject(strResult);
				//查询失败
				if(json.getInt("resp_code")!=0){
					String errMessage = json.getString("resp_msg");
					Log.e("...userDetail....", errMessage);
					return false;
				}
				isSucc = true;
				JSONObject jsonObject = json.getJSONObject("body");
				JSONArray jsonArray = jsonObject.getJSONArray("users");
				// Only users[0] is read. An empty array makes get(0) throw, and the catch turns
				// that into false.
				jsonObject_ = (JSONObject)jsonArray.get(0);
				// A userId of 0 marks an empty result. The method returns true at once without
				// touching the profile and skips the optional block below. The finally clause
				// still runs and shuts the client down.
				if(jsonObject_.getInt("userId")==0){
					return isSucc;
				}	
				
				mUserProfile.userId = jsonObject_.getInt("userId")+"";
				// Line breaks are stripped from nickname and signature. The pattern \r|\n removes
				// each character separately, so "a\r\nb" becomes "ab".
				mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
				mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
				mUserProfile.score = jsonObject_.getInt("score");
				mUserProfile.grade = jsonObject_.getInt("grade");
				mUserProfile.city = jsonObject_.getString("city");
				mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
				mUserProfile.sex = jsonObject_.getInt("sex");
				mUserProfile.age = jsonObject_.getInt("age");
				mUserProfile.aboutMe = jsonObject_.getString("aboutMe");
				mUserProfile.photoCount = jsonObject_.getInt("photoCount");
				mUserProfile.likeCount = jsonObject_.getInt("likeCount");
				// The server key is InterestedIn, with a capital I, unlike the other keys. It must
				// stay spelled this way; a mismatch makes getInt throw and the whole call returns
				// false.
				mUserProfile.interestedIn = jsonObject_.getInt("InterestedIn");
				mUserProfile.marriageStatus = jsonObject_.getInt("marriageStatus");
				mUserProfile.birthday = jsonObject_.getString("birthday");
				mUserProfile.favorite = jsonObject_.getString("favorite");
				mUserProfile.job = jsonObject_.getString("job");
				mUserProfile.isLike = jsonObject_.getInt("isLike");
				mUserProfile.status = jsonObject_.getInt("status");
				mUserProfile.isShield = jsonObject_.getInt("isShield");
				mUserProfile.isBlock =jsonObject_.getInt("isBlock");
				mUserProfile.activityTime = jsonObject_.getString("activityTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// finally runs after every return above as well, so the client's connection manager is
			// released on each path, including the early returns.
			httpClient.getConnectionManager().shutdown();
		}
		// The note and medal fields are read after the main try, so a missing key here cannot turn
		// a successful call into false. Reading stops at the first missing key, and later fields
		// keep whatever values the profile already had.
		try {
			mUserProfile.userNote = jsonObject_.getString("userNote");
			mUserProfile.fanMedal = jsonObject_.getInt("fanMedal");
			mUserProfile.photoMedal = jsonObject_.getInt("photoMedal");
			mUserProfile.tempMedal = jsonObject_.getInt("tempMedal");
			mUserProfile.medalLeader = jsonObject_.getInt("medalLeader");
			mUserProfile.medalCavalier = jsonObject_.getInt("medalCavalier");
			mUserProfile.medalHero = jsonObject_.getInt("medalHero");
			mUserProfile.medalType = jsonObject_.getInt("medalType");
			
		} catch (Exception e) {
		}
		return isSucc;
	}
	/**
	 * 查询用户详情
	 */
	public static UserProfile userDetail(String userId) {
		// Sends the same request as the in-place overload but builds and returns a fresh
		// UserProfile. Failure is never signalled by null. After a server error, a userId 0
		// result, a parse failure or an I/O error, the caller gets a profile with default values,
		// or a partly filled one if parsing stopped midway. Callers therefore have to inspect the
		// profile's fields, such as userId, to tell success apart.
		UserProfile mUserProfile = new UserProfile();
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/userDetail.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId+""));
		JSONObject jsonObject_ = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			//拿到返回的HttpResponse的对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				//得到的结果
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				//查询失败
				if(json.getInt("resp_code")!=0){
					String errMessage = json.getString("resp_msg");
					Log.e("...userDetail....", errMessage);
					return mUserProfile;
				}
				JSONObject jsonObject = json.getJSONObject("body");
				JSONArray jsonArray = jsonObject.getJSONArray("users");
				// Only the first users entry is used. An empty array throws here, and the caller
				// receives the default profile.
				jsonObject_ = (JSONObject)jsonArray.get(0);
				if(jsonObject_.getInt("userId")==0){
					return mUserProfile;
				}	
				mUserProfile.userId = jsonObject_.getInt("userId")+"";
				mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
				mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
				mUserProfile.score = jsonObject_.getInt("score");
				mUserProfile.city = jsonObject_.getString("city");
				mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
				mUserProfile.sex = jsonObject_.getInt("sex");
				mUserProfile.age = jsonObject_.getInt("age");
				mUserProfile.aboutMe = jsonObject_.getString("aboutMe");
				mUserProfile.photoCount = jsonObject_.getInt("photoCount");
				mUserProfile.likeCount = jsonObject_.getInt("likeCount");
				mUserProfile.interestedIn = jsonObject_.getInt("InterestedIn");
				mUserProfile.marriageStatus = jsonObject_.getInt("marriageStatus");
				mUserProfile.birthday = jsonObject_.getString("birthday");
				mUserProfile.favorite = jsonObject_.getString("favorite");
				mUserProfile.job = jsonObject_.getString("job");
				mUserProfile.isLike = jsonObject_.getInt("isLike");
				mUserProfile.status = jsonObject_.getInt("status");
				mUserProfile.isShield = jsonObject_.getInt("isShield");
				mUserProfile.activityTime = jsonObject_.getString("activityTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return mUserProfile;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// In this overload isBlock is optional and read together with the note and medal fields,
		// whereas the in-place overload requires it. Reading stops at the first missing key.
		try {
			mUserProfile.isBlock =jsonObject_.getInt("isBlock");
			mUserProfile.userNote = jsonObject_.getString("userNote");
			mUserProfile.fanMedal = jsonObject_.getInt("fanMedal");
			mUserProfile.photoMedal = jsonObject_.getInt("photoMedal");
			mUserProfile.tempMedal = jsonObject_.getInt("tempMedal");
			mUserProfile.medalLeader = jsonObject_.getInt("medalLeader");
			mUserProfile.medalCavalier = jsonObject_.getInt("medalCavalier");
			mUserProfile.medalHero = jsonObject_.getInt("medalHero");
			mUserProfile.medalType = jsonObject_.getInt("medalType");
		} catch (Exception e) {
		}
	
		return mUserProfile;
	}
	//查询用户的动态照片
	public static boolean getUserDynamicsPhotos(String loginUserId,String userId, int pageIndex,int pageSize,ArrayList<DynamicsPhotos> templist) {
		// Appends one DynamicsPhotos per element of body.dynamics to templist without clearing it,
		// so a caller that pages through results accumulates them. The method returns true once
		// resp_code is 0. A parse or I/O error afterwards flips the result to false, but photos
		// added before the error stay in templist.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/getUserDynamicsPhotos.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",loginUserId));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("pageIndex",pageIndex+""));
		params.add(new BasicNameValuePair("pageSize",pageSize+""));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			//添加请求的参数
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			//拿到返回的HttpResponse的对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				//得到的结果
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				//查询失败
				if(json.getInt("resp_code")!=0){
					return false;
				}
				flag = true;
				JSONObject jsonObject = json.getJSONObject("body");
				JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
					DynamicsPhotos dp = new DynamicsPhotos();
					dp.dynamicId = jsonObject_.getInt("dynamicId");
					dp.thumbUrl = jsonObject_.getString("thumbUrl");
					dp.pictureUrl = jsonObject_.getString("pictureUrl");
					dp.content = jsonObject_.getString("content");
					dp.isPraise = jsonObject_.getInt("isPraise");
					dp.likeCount = jsonObject_.getInt("likeCount");
					dp.commentCount = jsonObject_.getInt("commentCount");
					dp.createTime = jsonObject_.getString("createTime");
					// Everything from isComment on is optional. The first missing key ends this
					// block silently, and the photo is still added with whatever fields were read
					// so far.
					try {
						dp.isComment =jsonObject_.getInt("isComment");//当动态为评论时，被动态主评论次数 
						 dp.userNote =jsonObject_.getString("userNote");
						 // status is first copied from whichever cached profile matches userId:
						 // the logged-in user's or ResourceManager.mUserProfile. The server's
						 // status read a few lines down overwrites it. The cached value therefore
						 // survives only when reading stops in between, for example when grade,
						 // photoMedal or fanMedal is missing.
						 if(userId.equals(ResourceManager.mMyProfile.userId)){
								dp.status = ResourceManager.mMyProfile.status;
							}else if(userId.equals(ResourceManager.mUserProfile.userId)){
								dp.status = ResourceManager.mUserProfile.status;
							}
						dp.grade =jsonObject_.getInt("grade");//用户等级

						dp.photoMedal =jsonObject_.getInt("photoMedal");//魅力勋章：0：没有、1：有

						dp.fanMedal =jsonObject_.getInt("fanMedal");//是否有会员勋章（1：有、0：没有）

						 dp.status =jsonObject_.getInt("status");//是否关注（0：关注、1：未关注互相关注：3、被关注：2）

						dp.tempMedal =jsonObject_.getInt("tempMedal");//是否有颜值勋章（1：有、0：没有）
						 dp.channel.channelId =jsonObject_.getInt("channelId");//发布频道ID
						 dp.channel.name =jsonObject_.getString("channelName");//频道名称

						dp.medalLeader =jsonObject_.getInt("medalLeader");//领主勋章（是否领主）

						dp.medalCavalier =jsonObject_.getInt("medalCavalier");//骑士勋章（是否骑士）

						dp.medalHero =jsonObject_.getInt("medalHero");//英雄勋章（是否英雄）

						dp.medalType =jsonObject_.getInt("medalType");//佩戴某个勋章（1：领主，2：骑士，3：英雄，0：无）

						dp.dynamicType = jsonObject_.getInt("dynamicType");
						 dp.mediaUrl=jsonObject_.getString("mediaUrl");
						 dp.watermark=jsonObject_.getInt("watermark");//是否图片有水印 0没有 1有
						  
					} catch (Exception e) {
					}
					// Each parsed element is appended even if its optional block failed early, so
					// templist grows by exactly the length of the dynamics array.
					templist.add(dp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return flag;
	}
	//查询赞过我的人的动态照片
	public static boolean getPraisePhotos(String userId, int pageIndex,int pageSize,ArrayList<DynamicsPhotos> templist) {
		// Parses the praise list the same way as getUserDynamicsPhotos, with three differences:
		// createTime and channel data are not read, and status comes only from the server. Results
		// are appended to templist. The method returns true on resp_code 0 and false after any
		// exception, keeping partial results.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/getPraisePhotos.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("pageIndex",pageIndex+""));
		params.add(new BasicNameValuePair("pageSize",pageSize+""));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			//添加请求的参数
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			//拿到返回的HttpResponse的对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				//得到的结果
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				//查询失败
				if(json.getInt("resp_code")!=0){
					return false;
				}
				flag = true;
				JSONObject jsonObject = json.getJSONObject("body");
				JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
					DynamicsPhotos dp = new DynamicsPhotos();
					dp.dynamicId = jsonObject_.getInt("dynamicId");
					dp.thumbUrl = jsonObject_.getString("thumbUrl");
					dp.pictureUrl = jsonObject_.getString("pictureUrl");
					dp.content = jsonObject_.getString("content");
					dp.isPraise = jsonObject_.getInt("isPraise");
					dp.likeCount = jsonObject_.getInt("likeCount");
					dp.commentCount = jsonObject_.getInt("commentCount");
					try {
						dp.isComment =jsonObject_.getInt("isComment");//当动态为评论时，被动态主评论次数 
						 dp.userNote =jsonObject_.getString("userNote");
						dp.status =jsonObject_.getInt("status");//是否关注（0：关注、1：未关注互相关注：3、被关注：2）						

						dp.grade =jsonObject_.getInt("grade");//用户等级

						dp.photoMedal =jsonObject_.getInt("photoMedal");//魅力勋章：0：没有、1：有

						dp.fanMedal =jsonObject_.getInt("fanMedal");//是否有会员勋章（1：有、0：没有）
						dp.tempMedal =jsonObject_.getInt("tempMedal");//是否有颜值勋章（1：有、0：没有）

						dp.medalLeader =jsonObject_.getInt("medalLeader");//领主勋章（是否领主）

						dp.medalCavalier =jsonObject_.getInt("medalCavalier");//骑士勋章（是否骑士）

						dp.medalHero =jsonObject_.getInt("medalHero");//英雄勋章（是否英雄）

						dp.medalType =jsonObject_.getInt("medalType");//佩戴某个勋章（1：领主，2：骑士，3：英雄，0：无）

						dp.dynamicType = jsonObject_.getInt("dynamicType");
						 dp.mediaUrl=jsonObject_.getString("mediaUrl");
						 dp.watermark=jsonObject_.getInt("watermark");//是否图片有水印 0没有 1有
						  
					} catch (Exception e) {
					}
					templist.add(dp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return flag;
	}
	//查询喜欢的人或者我喜欢的人
		public static int getFollowUsers(Context context,String userId, int pageIndex,int pageSize,ArrayList<UserProfile> mlist) {
			// Returns the server's users_total_count, which counts the whole list rather than this
			// page. It returns -1 on a non-zero resp_code, on any exception, and also on a non-200
			// HTTP status, because the initial value is then never replaced.
			int users_total_count = -1;
			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/getFollowUsers.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",userId));
			params.add(new BasicNameValuePair("pageIndex",pageIndex+""));
			params.add(new BasicNameValuePair("pageSize",pageSize+""));
			HttpClient httpClient = new DefaultHttpClient();
			try {
				//添加请求的参数
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				//拿到返回的HttpResponse的对象
				HttpResponse httpResponse = httpClient.execute(httpPost);
				//连接成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					//得到的结果
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject json = new JSONObject(strResult);
					//查询失败
					if(json.getInt("resp_code")!=0){
						return -1;
					}
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					// The total is read before the loop. A malformed entry later still makes the
					// method return -1 even though the total was known, and users already appended
					// stay in mlist.
					users_total_count = jsonObject.getInt("users_total_count");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
						// Entries with userId 0 are skipped, so mlist may grow by fewer users than
						// the page size or the array length.
						if(jsonObject_.getInt("userId")==0){
							continue;
						}	
						UserProfile mUserProfile = new UserProfile();
						mUserProfile.userId = jsonObject_.getInt("userId")+"";
						mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
						mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
						mUserProfile.score = jsonObject_.getInt("score");
						mUserProfile.city = jsonObject_.getString("city");
						mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
						mUserProfile.isLike = jsonObject_.getInt("isLike");
						mUserProfile.status = jsonObject_.getInt("status");
						try {
							// Only for the first entry of the page (i == 0), and only when a
							// Context is supplied, its createTime is stored under its userId
							// through saveChatTypeStr. A null context skips this side effect. If
							// createTime is missing, the save is skipped too, because the read
							// throws first and ends the optional block.
							mUserProfile.createTime = jsonObject_.getString("createTime");
							if(i==0&&context!=null){
								SharedPreferencesUtils.saveChatTypeStr(context,mUserProfile.userId,mUserProfile.createTime);
							}
							mUserProfile.userNote = jsonObject_.getString("userNote");
							mUserProfile.grade =jsonObject_.getInt("grade");//用户等级
							mUserProfile.photoMedal =jsonObject_.getInt("photoMedal");//魅力勋章：0：没有、1：有
							mUserProfile.fanMedal =jsonObject_.getInt("fanMedal");//是否有会员勋章（1：有、0：没有）
							mUserProfile.tempMedal =jsonObject_.getInt("tempMedal");//是否有颜值勋章（1：有、0：没有）
							mUserProfile.medalLeader =jsonObject_.getInt("medalLeader");//领主勋章（是否领主）
							mUserProfile.medalCavalier =jsonObject_.getInt("medalCavalier");//骑士勋章（是否骑士）
							mUserProfile.medalHero =jsonObject_.getInt("medalHero");//英雄勋章（是否英雄）
							mUserProfile.medalType =jsonObject_.getInt("medalType");//佩戴某个勋章（1：领主，2：骑士，3：英雄，0：无）
							  
						} catch (Exception e) {
						}
						mlist.add(mUserProfile);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return users_total_count;
		}


    /**
     * 获取粉丝列表
     * 
     * @param userId 用户id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static int getFans(String userId, int pageIndex, int pageSize, ArrayList<UserProfile> mlist) {
        // Works like getFollowUsers against the fans endpoint, without the preference side effect.
        // The three returns in the try all yield users_total_count, which stays -1 unless the body
        // was parsed. The result is therefore the total on success and -1 on a non-zero resp_code,
        // a non-200 status or an exception.
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFans.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        int users_total_count = -1;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("body");
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    users_total_count = jsonObject.getInt("users_total_count");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Users with id 0 are dropped. Only the note and medal fields inside the
                        // inner try are optional; any other missing key ends the call with -1.
                        if (jsonObject_.getInt("userId") != 0) {
                            UserProfile mUserProfile = new UserProfile();
                            mUserProfile.userId = jsonObject_.getInt("userId") + "";
                            mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
                            mUserProfile.score = jsonObject_.getInt("score");
                            mUserProfile.city = jsonObject_.getString("city");
                            mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
                            mUserProfile.isLike = jsonObject_.getInt("isLike");
                            mUserProfile.status = jsonObject_.getInt("status");
                            try {
                                mUserProfile.userNote = jsonObject_.getString("userNote");
                                mUserProfile.grade = jsonObject_.getInt("grade");
                                mUserProfile.photoMedal = jsonObject_.getInt("photoMedal");
                                mUserProfile.fanMedal = jsonObject_.getInt("fanMedal");
                                mUserProfile.tempMedal = jsonObject_.getInt("tempMedal");
                                mUserProfile.medalLeader = jsonObject_.getInt("medalLeader");
                                mUserProfile.medalCavalier = jsonObject_.getInt("medalCavalier");
                                mUserProfile.medalHero = jsonObject_.getInt("medalHero");
                                mUserProfile.medalType = jsonObject_.getInt("medalType");
                            } catch (Exception e) {
                            }
                            mlist.add(mUserProfile);
                        }
                    }
                    return users_total_count;
                }
                return users_total_count;
            }
            return users_total_count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 获取好友列表
     * 
     * @param userId 用户id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static int getFriends(String userId, int pageIndex, int pageSize, ArrayList<UserProfile> mlist) {
        // Has the same shape as getFans against getFriends.json. It appends users with a non-zero
        // id to mlist and returns the whole list's users_total_count, or -1 on any failure. Users
        // added before an exception stay in mlist.
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFriends.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        int users_total_count = -1;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("body");
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    users_total_count = jsonObject.getInt("users_total_count");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        if (jsonObject_.getInt("userId") != 0) {
                            UserProfile mUserProfile = new UserProfile();
                            mUserProfile.userId = jsonObject_.getInt("userId") + "";
                            mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
                            mUserProfile.score = jsonObject_.getInt("score");
                            mUserProfile.city = jsonObject_.getString("city");
                            mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
                            mUserProfile.isLike = jsonObject_.getInt("isLike");
                            mUserProfile.status = jsonObject_.getInt("status");
                            try {
                                mUserProfile.userNote = jsonObject_.getString("userNote");
                                mUserProfile.grade = jsonObject_.getInt("grade");
                                mUserProfile.photoMedal = jsonObject_.getInt("photoMedal");
                                mUserProfile.fanMedal = jsonObject_.getInt("fanMedal");
                                mUserProfile.tempMedal = jsonObject_.getInt("tempMedal");
                                mUserProfile.medalLeader = jsonObject_.getInt("medalLeader");
                                mUserProfile.medalCavalier = jsonObject_.getInt("medalCavalier");
                                mUserProfile.medalHero = jsonObject_.getInt("medalHero");
                                mUserProfile.medalType = jsonObject_.getInt("medalType");
                            } catch (Exception e) {
                            }
                            mlist.add(mUserProfile);
                        }
                    }
                    return users_total_count;
                }
                return users_total_count;
            }
            return users_total_count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 搜索用户
     * 
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static boolean searchUsers(String key, int pageIndex, int pageSize, ArrayList<UserProfile> mlist) {
        // Returns true only when resp_code is 0, and appends matching users to mlist. No total
        // count and no medal fields are read here. Every listed field is required, so one
        // incomplete user ends the call with false while users added before it remain.
        boolean ret = false;
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
                + "HC_APPClient/client-method/searchUsers.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", ResourceManager.mMyProfile.userId + ""));
        // key must not be null, because equals is called on it before the try block and a null key
        // throws to the caller. An empty key is sent as a keyword pair whose value is null rather
        // than the empty string.
        if (key.equals("")) {
            params.add(new BasicNameValuePair("keyword", null));
        } else {
            params.add(new BasicNameValuePair("keyword", key + ""));
        }
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    ret = true;
                    JSONObject body = json.getJSONObject("body");
                    JSONArray jsonArray = body.getJSONArray("users");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        if (jsonObject_.getInt("userId") != 0) {
                            UserProfile mUserProfile = new UserProfile();
                            mUserProfile.userId = jsonObject_.getInt("userId") + "";
                            mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
                            mUserProfile.score = jsonObject_.getInt("score");
                            mUserProfile.city = jsonObject_.getString("city");
                            mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
                            mUserProfile.isLike = jsonObject_.getInt("isLike");
                            mUserProfile.status = jsonObject_.getInt("status");
                            mlist.add(mUserProfile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * 获取关系值
     */
    public static int userRelationShip(String fromUserId, String toUserId) {
        // Returns the relation value found in body.message as an int. It returns -1 if the
        // request, the status check, the envelope or the parse fails. Exceptions are printed and
        // swallowed, so -1 is the only failure signal.
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
                + "HC_APPClient/client-method/userRelationShip.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fromUserId", fromUserId));
        params.add(new BasicNameValuePair("toUserId", toUserId));
        int mRelationShip = -1;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                // The raw reply is also printed to standard output before it is parsed.
                System.out.println(strResult);
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("body");
                    // message is read with getInt, so the server must send a number or a numeric
                    // string. Any other value throws and leaves the result at -1.
                    mRelationShip = jsonObject.getInt("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return mRelationShip;
    }

    /**
     * 获取动态列表
     * 
     * @param userId 用户id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static boolean getFeeds(String userId, int pageIndex, int pageSize, ArrayList<Feed> mlist) {
        // Appends Feed objects, each carrying its inline comments, to mlist. It also stores the
        // server's dynamics_total_count in the shared ResourceManager field, where other code can
        // read it after the call. An exception during parsing or I/O makes the method return
        // false, and feeds added before it remain in mlist.
        boolean ret = true;
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFeeds.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    ret = true;
                    JSONObject body = json.getJSONObject("body");
                    // The total is required here and is overwritten on each successful call. The
                    // field holds the value from whichever of getFeeds, getChannelDynamics,
                    // getChannelUserDynamics or getRecommendDynamics last wrote it.
                    ResourceManager.dynamics_total_count = body.getInt("dynamics_total_count");
                    JSONArray jsonArray = body.getJSONArray("dynamics");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Dynamics whose author id is 0 are skipped, so mlist may grow by fewer
                        // entries than the array holds.
                        if (jsonObject_.getInt("userId") != 0) {
                            Feed mFeed = new Feed();
                            mFeed.userId = jsonObject_.getInt("userId") + "";
                            mFeed.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mFeed.pictureUrl = jsonObject_.getString("pictureUrl");
                            mFeed.profileThumb = jsonObject_.getString("profileThumb");
                            mFeed.thumbUrl = jsonObject_.getString("thumbUrl");
                            mFeed.createTime = jsonObject_.getString("createTime");
                            mFeed.likeCount = jsonObject_.getInt("likeCount");
                            mFeed.commentCount = jsonObject_.getInt("commentCount");
                            mFeed.dynamicId = jsonObject_.getInt("dynamicId");
                            mFeed.content = jsonObject_.getString("content");
                            mFeed.isPraise = jsonObject_.getInt("isPraise");
                            mFeed.isReport = jsonObject_.getInt("isReport");
                            mFeed.status = jsonObject_.getInt("status");
                            try {
                                mFeed.isComment = jsonObject_.getInt("isComment");
                                mFeed.userNote = jsonObject_.getString("userNote");
                                mFeed.grade = jsonObject_.getInt("grade");
                                mFeed.photoMedal = jsonObject_.getInt("photoMedal");
                                mFeed.fanMedal = jsonObject_.getInt("fanMedal");
                                mFeed.tempMedal = jsonObject_.getInt("tempMedal");
                                mFeed.channel.name = jsonObject_.getString("channelName");
                                mFeed.channel.channelId = jsonObject_.getInt("channelId");
                                mFeed.medalLeader = jsonObject_.getInt("medalLeader");
                                mFeed.medalCavalier = jsonObject_.getInt("medalCavalier");
                                mFeed.medalHero = jsonObject_.getInt("medalHero");
                                mFeed.medalType = jsonObject_.getInt("medalType");
                                mFeed.dynamicType = jsonObject_.getInt("dynamicType");
                                mFeed.mediaUrl = jsonObject_.getString("mediaUrl");
                                mFeed.watermark = jsonObject_.getInt("watermark");
                                mFeed.city = jsonObject_.getString("city");
                                mFeed.registerTime = jsonObject_.getString("registerTime");
                                mFeed.isLike = jsonObject_.getInt("isLike");
                            } catch (Exception e) {
                            }
                            // comments is required: a dynamic without it makes getJSONArray throw
                            // and ends the whole call with false. The list is cleared first, so
                            // the Feed holds exactly the comments of this reply.
                            JSONArray comments_jsonArray = jsonObject_.getJSONArray("comments");
                            mFeed.comments.clear();
                            for (int j = 0; j < comments_jsonArray.length(); j++) {
                                JSONObject comments_jsonObject = (JSONObject)comments_jsonArray.get(j);
                                Comment mComment = new Comment();
                                mComment.nickname = comments_jsonObject.getString("nickname").replaceAll("\r|\n", "");
                                mComment.content = comments_jsonObject.getString("content");
                                // Ids are read with getString here, which turns numeric JSON
                                // values into text. A commentId of 42 becomes "42", the same
                                // string form that getDynamicsComments builds with getInt plus "".
                                mComment.userId = comments_jsonObject.getString("userId");
                                mComment.profileThumb = comments_jsonObject.getString("profileThumb");
                                mComment.createTime = comments_jsonObject.getString("createTime");
                                mComment.replyNickname = comments_jsonObject.getString("replyNickname");
                                mComment.replyUserId = comments_jsonObject.getString("replyUserId");
                                mComment.commentId = comments_jsonObject.getString("commentId");
                                try {
                                    mComment.userNote = comments_jsonObject.getString("userNote");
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
            ret = false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * 获取评论列表
     * 
     * @param dynamicId 动态Id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static boolean getDynamicsComments(int dynamicId, int pageIndex, int pageSize, List<Comment> mlist) {
        // Appends comments from users with a non-zero id to mlist without clearing it first.
        // Returns true only when resp_code is 0 and every entry parsed; an exception resets the
        // result to false, leaving any comments already added in place.
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
                + "HC_APPClient/client-method/getDynamicsComments.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        boolean ret = false;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    ret = true;
                    JSONObject body = json.getJSONObject("body");
                    JSONArray jsonArray = body.getJSONArray("comments");
                    // the server lists comments newest first; add them oldest first
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        if (jsonObject_.getInt("userId") != 0) {
                            Comment mComment = new Comment();
                            // commentId and userId are read with getInt and turned into strings,
                            // so the server must send numbers or numeric strings here. A
                            // non-numeric id throws and ends the call with false.
                            mComment.commentId = jsonObject_.getInt("commentId") + "";
                            mComment.userId = jsonObject_.getInt("userId") + "";
                            mComment.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mComment.profileThumb = jsonObject_.getString("profileThumb");
                            mComment.createTime = jsonObject_.getString("createTime");
                            mComment.content = jsonObject_.getString("content");
                            mComment.replyNickname = jsonObject_.getString("replyNickname");
                            mComment.replyUserId = jsonObject_.getString("replyUserId");
                            mlist.add(mComment);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }



	// 【获取动态图片评论】
	public static boolean getDynamicPageComments(int dynamicId, int pageIndex,
			int pageSize, List<Comment> mlist) {
		// Fetches a comment page for one dynamic, sent with the logged-in user's id. Entries are
		// appended in the server's order; getDynamicsComments walks the array backwards instead. A
		// missing userNote only prints a stack trace, and the comment is still added.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getDynamicPageComments.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
					flag = true;
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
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
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}

	// 【获取发现页面用户】
	public static ArrayList<Explore> getExplores(String userId, int sex,
			int city, String timestamp, int size, int photoCount) {
		// Always returns a list, never null. The list is empty on any failure and partly filled if
		// an error strikes midway. Each user becomes an Explore whose DynamicsPhotos_list has
		// exactly four slots, for a fixed-size preview.
		ArrayList<Explore> mlist = new ArrayList<Explore>();
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getExplores.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("photoCount", photoCount + ""));
		// A null timestamp leaves the parameter out of the form entirely. A non-null value is sent
		// as given.
		if (timestamp != null)
			params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("size", size + ""));
		// Coordinates are sent only when city is positive and MapUtils has a location. getLocation
		// is called again for the longitude and for the latitude, rather than read once.
		if (city > 0 && MapUtils.getLocation() != null) {
			params.add(new BasicNameValuePair("longitude", MapUtils
					.getLocation().getLongitude()
					+ ""));
			params.add(new BasicNameValuePair("latitude", MapUtils
					.getLocation().getLatitude()
					+ ""));
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
							// The preview always gets four slots. With two dynamics in the reply,
							// slots 0 and 1 are filled from them, and slots 2 and 3 are
							// placeholders whose thumbUrl is the empty string. Dynamics beyond the
							// fourth are ignored.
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
									// Follow state, status, grade and medals for each preview
									// photo are copied from the owning user's entry, jsonObject_,
									// not from the dynamic. Every photo of one user therefore
									// shows the same values.
									dp.isLike = mExplore.isLike;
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
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return mlist;
	}

	// 【获取在线总人数】
	public static int getTotalUserOnline() {
		// Returns body.totalCount, or 0 on any failure. A genuine count of zero and a failed
		// request look the same to the caller.
		int online_count = 0;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTotalUserOnline.json");
		// No parameters are needed, yet an empty url-encoded form is still attached to the POST.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return online_count;
	}

	// 【获取屏蔽用户列表】
	public static int getBlockUsers(String userId, int pageIndex, int pageSize,
			ArrayList<UserProfile> mlist) {
		// Appends blocked users with only id, nickname, thumbnail and note. Returns
		// users_total_count, or -1 when an exception occurs. On a non-200 status or a non-zero
		// resp_code the initial -1 is returned.
		int users_total_count = -1;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getBlockUsers.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
							// userNote is required in this list. An entry without it throws and
							// the call returns -1, keeping the users already added.
							mUserProfile.userNote = jsonObject_
									.getString("userNote");
							mlist.add(mUserProfile);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return users_total_count;
	}

	// 【获取用户头像地址】
	public static String getProfileUrl(String userId) {
		// Returns body.message as the avatar URL, or an empty string on any failure; the raw reply
		// is also printed to standard output.
		String ProfileUrl = "";
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getProfileUrl.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
					ProfileUrl = jsonObject.getString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return ProfileUrl;
	}

	// 【获取是否合法用户】
	public static boolean getSimplifyUser(String userId) {
		// Returns true only when resp_code is 0. The body is not read, so the answer is only
		// whether the server accepted this user id for the logged-in user.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getSimplifyUser.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("userId", userId));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}

	// 【获取动态详情】
	public static boolean getDynamicsDetail(String userId, int dynamicId,
			Feed mFeed) {
		// Has three outcomes. resp_code -1 returns true with mFeed.userId set to "-1", so callers
		// can recognise that case. resp_code 0 fills mFeed from the first dynamic and its
		// comments. Anything else, or any exception, returns false. A userId of 0 in the reply
		// leaves mFeed untouched while still returning true.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(
				MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getDynamicsDetail.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
				// The -1 code is checked before the success code and returns early. The finally
				// clause still shuts the client down.
				if (resultCode == -1) {
					flag = true;
					mFeed.userId = "-1";
					return flag;
				}
				if (resultCode == 0) {
					flag = true;
					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
					// Only the first dynamic is read. An empty array throws, and the call returns
					// false.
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
						// Only isComment, userNote, tempMedal, the channel fields and the media
						// fields are read as optional here. Grade, the other medals and status are
						// not read by this call, so those fields of mFeed keep their previous
						// values.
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
						// mFeed belongs to the caller and may still hold comments from an earlier
						// load. Clearing the list first keeps it from duplicating comments.
						mFeed.comments.clear();
						for (int j = 0; j < comments_jsonArray.length(); j++) {
							JSONObject comments_jsonObject = (JSONObject) comments_jsonArray
									.get(j);
							Comment mComment = new Comment();
							mComment.nickname = comments_jsonObject.getString(
									"nickname").replaceAll("\r|\n", "");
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
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}



	/**
	 * 图片赞列表
	 */
	public static boolean getDynamicPraiseUsers(String userId,int dynamicId,int pageIndex,int pageSize,ArrayList<UserProfile> mlist) {
		// This list call clears mlist once resp_code is 0, so each successful call replaces the
		// previous contents instead of appending. On failure the old contents are kept.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getDynamicPraiseUsers.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("dynamicId", dynamicId+""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			// These string keys are the literal names behind
			// CoreConnectionPNames.CONNECTION_TIMEOUT and SO_TIMEOUT, so the limits match those of
			// the methods that use the constants.
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					flag = true;
					mlist.clear();
					JSONObject jsonObject = json.getJSONObject("body");

					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						if (jsonObject_.getInt("userId") != 0) {
							UserProfile mUserProfile = new UserProfile();
							mUserProfile.userId = jsonObject_.getInt("userId") + "";
							mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
							mUserProfile.isLike = jsonObject_.getInt("isLike");
							// The praise time is stored in createTimeForPraise rather than
							// createTime. signature and userNote below are optional, and a missing
							// one only prints a stack trace.
							mUserProfile.createTimeForPraise = jsonObject_.getString("createTime");
							try{
							mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
							mUserProfile.userNote = jsonObject_.getString("userNote");
							}catch(Exception e){
								e.printStackTrace();
							}
							mlist.add(mUserProfile);
						}
					}

					return flag;
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}
	
	public static String getUsersStatus(String userIds,String sessionId){
		// Refreshes ResourceManager.statusMaps with one userId-to-status entry per returned user.
		// Returns the server's sessionId, or an empty string on failure. userIds is sent as a
		// single string exactly as the caller built it.
		String flag = "";
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getUsersStatus.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userIds", userIds));
		params.add(new BasicNameValuePair("sessionId", sessionId));
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					JSONObject jsonObject = json.getJSONObject("body");

					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						if (jsonObject_.getInt("userId") != 0) {

							String userId = jsonObject_.getInt("userId")+"";
							int status = jsonObject_.getInt("status");
							// put replaces any earlier status for the same id, so the map keeps
							// only the latest value. Entries for users absent from this reply are
							// left as they were.
							ResourceManager.statusMaps.put(userId, status);
						}
					}
					// sessionId is read only after the loop. A malformed user entry therefore
					// makes the method return an empty string, while the map updates made before
					// it remain.
					flag = jsonObject.getString("sessionId");
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}
	/**
	 * 首页刷新检查
	 */
	public static boolean getFirstResultByFeed(Context context,String userId) {
		// Compares the newest feed and recommendation dynamic ids from the server with the ids
		// stored in preferences. Each id that changed is saved and triggers its own home-screen
		// callback: 301 for the feed, 303 for recommendations. Returns true when resp_code is 0,
		// whether or not anything changed.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFirstResultByFeed.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					flag = true;
					JSONObject jsonObject = json.getJSONObject("body");
					int newFirstFeedDynamicId = jsonObject.getInt("dynamicId");
					int newRecommendDynamicId = jsonObject.getInt("recommendDynamicId");
					int lastFeedDynamicId = SharedPreferencesUtils.getLastFeedDynamicId(context);
					// Any difference counts, not only a larger id. The new id is saved before the
					// callback fires, so a repeat check against the same reply finds nothing new.
					// Example: stored 120, server 125, so 125 is saved and callback 301 fires
					// once; the next identical reply fires nothing.
					if (newFirstFeedDynamicId != lastFeedDynamicId) {
						SharedPreferencesUtils.saveLastFeedDynamicId(context, newFirstFeedDynamicId);
						// 通知首页刷新
						MyApplication.getInstance().homeCallbackTo(301, null);
					}

					int lastRecommendDynamicId = SharedPreferencesUtils.getLastRecommendDynamicId(context);
					if (newRecommendDynamicId != lastRecommendDynamicId) {
						SharedPreferencesUtils.saveLastRecommendDynamicId(context, newRecommendDynamicId);

						// 通知首页刷新
						MyApplication.getInstance().homeCallbackTo(303, null);
					}

				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}
	
	
	//用户照片总数
	public static int getTotalPictures(String userId){
		// Returns body.totalCount, or -1 on any failure. A non-200 status or a non-zero resp_code
		// falls through to the initial -1.
		int totalcount = -1;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTotalPictures.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

	
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());

				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {

					JSONObject jsonObject = json.getJSONObject("body");
					totalcount = jsonObject.getInt("totalCount");
					// Returning inside try still runs the finally clause, so the client is shut
					// down before the count reaches the caller.
					return totalcount;
					
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
			totalcount = -1;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return totalcount;
	}
	
	//用户喜欢总数
	public static int getLikeCount(String userId){
		// Has the same shape as getTotalPictures against getLikeCount.json: body.totalCount on
		// success, -1 otherwise.
		int totalcount = -1;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getLikeCount.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());

				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {

					JSONObject jsonObject = json.getJSONObject("body");
					totalcount = jsonObject.getInt("totalCount");
					return totalcount;
					
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
			totalcount = -1;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return totalcount;
	}
	
	
	//获取热门数据
    public static boolean getHotDynamics(String loginUserId,int pageIndex,int pageSize,ArrayList<HotBodys> templist) {
 		// Appends HotBodys entries tagged with bodytype 0 to templist. getCandidates fills the
 		// same type with bodytype 1, so a list mixing both can tell the two kinds apart. Returns
 		// true on resp_code 0 and false after an exception, keeping entries already added.
 		boolean flag = false;
 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getHotDynamics.json");

 		List<NameValuePair> params = new ArrayList<NameValuePair>();
 		params.add(new BasicNameValuePair("loginUserId", loginUserId));
 		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
 		params.add(new BasicNameValuePair("pageSize", pageSize+""));
 		
 		HttpClient httpClient = new DefaultHttpClient();
 		try {
 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 			httpPost.setEntity(entity);
 			httpClient.getParams().setParameter("http.connection.timeout", 10000);
 			httpClient.getParams().setParameter("http.socket.timeout", 10000);
 			HttpResponse httpResp = httpClient.execute(httpPost);
 			if (httpResp.getStatusLine().getStatusCode() == 200) {
 				String strResult = EntityUtils.toString(httpResp.getEntity());
 				JSONObject json = new JSONObject(strResult);
 				int resultCode = json.getInt("resp_code");
 				if (resultCode == 0) {
 					flag = true;
 					JSONObject jsonObject = json.getJSONObject("body");
					JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject_ =(JSONObject) jsonArray.get(i);
						HotBodys hb = new HotBodys();
						// The bodytype tag is set before any field is read, so even an entry whose
						// optional block failed carries it.
						hb.bodytype= 0;
						hb.userId = jsonObject_.getString("userId");
						hb.nickname = jsonObject_.getString("nickname");
						hb.pictureUrl = jsonObject_.getString("pictureUrl");
						hb.isPraise = jsonObject_.getInt("isPraise");
						hb.status = jsonObject_.getInt("status");
						hb.dynamicId = jsonObject_.getInt("dynamicId");
						hb.profileThumb = jsonObject_.getString("profileThumb");
						hb.likeCount = jsonObject_.getInt("likeCount");
						hb.classfyId = jsonObject_.getInt("classfyId");
						hb.classfyName = jsonObject_.getString("classfyName");
						//用户等级，勋章，动态类型（可缺省）
						try{
							hb.grade = jsonObject_.getInt("grade");
							
							hb.photoMedal = jsonObject_.getInt("photoMedal");
							hb.fanMedal = jsonObject_.getInt("fanMedal");
							hb.tempMedal = jsonObject_.getInt("tempMedal");
							hb.medalLeader = jsonObject_.getInt("medalLeader");
							hb.medalCavalier = jsonObject_.getInt("medalCavalier");
							hb.medalHero = jsonObject_.getInt("medalHero");
							
							hb.medalType = jsonObject_.getInt("medalType");
							hb.dynamicType = jsonObject_.getInt("dynamicType");
							hb.mediaUrl = jsonObject_.getString("mediaUrl");
							hb.watermark = jsonObject_.getInt("watermark");
							hb.isLike = jsonObject_.getInt("isLike");
						}catch(Exception e){
							
						}
						templist.add(hb);
					}
 					return flag;
 				}
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 			flag = false;
 		} finally {
 			httpClient.getConnectionManager().shutdown();
 		}
 		return flag;
 	}
	
	    //获取推荐数据
 	    public static boolean getCandidates(String loginUserId,int pageIndex,int pageSize,ArrayList<HotBodys> templist) {
 	 		// Candidate users arrive as HotBodys tagged bodytype 1. Title, fanCount and photoCount
 	 		// are required; grade and the medal fields are optional. Results are appended to
 	 		// templist.
 	 		boolean flag = false;
 	 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getCandidates.json");

 	 		List<NameValuePair> params = new ArrayList<NameValuePair>();
 	 		params.add(new BasicNameValuePair("loginUserId", loginUserId));
 	 		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
 	 		params.add(new BasicNameValuePair("pageSize", pageSize+""));
 	 		
 	 		HttpClient httpClient = new DefaultHttpClient();
 	 		try {
 	 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 	 			httpPost.setEntity(entity);
 	 			httpClient.getParams().setParameter("http.connection.timeout", 10000);
 	 			httpClient.getParams().setParameter("http.socket.timeout", 10000);
 	 			HttpResponse httpResp = httpClient.execute(httpPost);
 	 			if (httpResp.getStatusLine().getStatusCode() == 200) {
 	 				String strResult = EntityUtils.toString(httpResp.getEntity());
 	 				JSONObject json = new JSONObject(strResult);
 	 				int resultCode = json.getInt("resp_code");
 	 				if (resultCode == 0) {
 	 					flag = true;
 	 					JSONObject jsonObject = json.getJSONObject("body");
 						JSONArray jsonArray = jsonObject.getJSONArray("users");
 						
 						for(int i=0;i<jsonArray.length();i++){
 							JSONObject jsonObject_ =(JSONObject) jsonArray.get(i);
 							HotBodys hb = new HotBodys();
 							hb.bodytype= 1;
 							hb.userId = jsonObject_.getString("userId");
 							hb.nickname = jsonObject_.getString("nickname");
 							hb.pictureUrl = jsonObject_.getString("pictureUrl");
 							hb.isLike = jsonObject_.getInt("isLike");
 							hb.score = jsonObject_.getInt("score");
 							hb.sex = jsonObject_.getInt("sex");
 							hb.age = jsonObject_.getInt("age");
 							hb.title = jsonObject_.getString("title");
 							
 							hb.status = jsonObject_.getInt("status");
 							hb.fanCount = jsonObject_.getInt("fanCount");
 							hb.photoCount = jsonObject_.getInt("photoCount");
 							try{
 								hb.grade = jsonObject_.getInt("grade");
 								hb.photoMedal = jsonObject_.getInt("photoMedal");
 								hb.fanMedal = jsonObject_.getInt("fanMedal");
 								hb.tempMedal = jsonObject_.getInt("tempMedal");
 								
 								hb.medalLeader = jsonObject_.getInt("medalLeader");
 								hb.medalCavalier = jsonObject_.getInt("medalCavalier");
 								hb.medalHero = jsonObject_.getInt("medalHero");
 								
 								hb.medalType = jsonObject_.getInt("medalType");
 							}catch(Exception e){
 								
 							}
 							templist.add(hb);
 						}
 	 					return flag;
 	 				}
 	 			}
 	 		} catch (Exception e) {
 	 			e.printStackTrace();
 	 			flag = false;
 	 		} finally {
 	 			httpClient.getConnectionManager().shutdown();
 	 		}
 	 		return flag;
 	 	}

 	    /**
 	     * 获取任务完成结果
 	     */
 	    public static boolean getTasksDone(Context context,String userId,int pageIndex,int pageSize){
 	    	// Syncs task completion from the server into TasksDB and preferences. For the daily
 	    	// tasks, a finish time from an earlier day resets the task. The lifetime task 1006 is
 	    	// marked done with status 2. Every other task stores its finishTime. Returns true when
 	    	// resp_code is 0, even if no task was listed.
 	    	boolean flag = false;
 	 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTasksDone.json");

 	 		List<NameValuePair> params = new ArrayList<NameValuePair>();
 	 		params.add(new BasicNameValuePair("userId", userId));
 	 		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
 	 		params.add(new BasicNameValuePair("pageSize", pageSize+""));
 	 		
 	 		HttpClient httpClient = new DefaultHttpClient();
 	 		try {
 	 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 	 			httpPost.setEntity(entity);
 	 			httpClient.getParams().setParameter("http.connection.timeout", 10000);
 	 			httpClient.getParams().setParameter("http.socket.timeout", 10000);
 	 			HttpResponse httpResp = httpClient.execute(httpPost);
 	 			if (httpResp.getStatusLine().getStatusCode() == 200) {
 	 				String strResult = EntityUtils.toString(httpResp.getEntity());
 	 				JSONObject json = new JSONObject(strResult);
 	 				int resultCode = json.getInt("resp_code");
 	 				if (resultCode == 0) {
 	 					flag = true;
 	 					JSONObject jsonObject = json.getJSONObject("body");
 						JSONArray jsonArray = jsonObject.getJSONArray("tasks");
 						
 						for(int i=0;i<jsonArray.length();i++){
 							JSONObject jsonObject_ =(JSONObject) jsonArray.get(i);
 							
 							int task_id = jsonObject_.getInt("taskId");
 							String finishTime = jsonObject_.getString("finishTime");
 							
 							//每日任务：1008/1007/1009/1010
 							if(task_id==1008||task_id==1007||task_id==1009||task_id==1010){
 								// localTime is today's date string from Util.getCurDay. A
 								// finishTime that starts with it counts as done today.
 								String localTime = Util.getCurDay();	
 								// A reset happens only when finishTime does not start with today's
 								// date and Util.isTimeNew(current date, finishTime) is also true.
 								// In every other case finishTime is stored as the completion
 								// record.
 								if(!finishTime.startsWith(localTime)&&Util.isTimeNew(Util.getCurDate(), finishTime)){
 				    				//重置任务表服务器上的任务完成情况
 			    					if(TasksDB.instance().queryTaskCompleteStatus(1009)>0){
 			    						 // Before the reset, the stored praise list is cleared if
 			    						 // TasksDB reports task 1009 with a status above 0. This
 			    						 // check is made for 1009 no matter which of the four
 			    						 // daily tasks is being reset.
 			    						 SharedPreferencesUtils.clearTaskPraiseList(context);
 			    					}
 			    					// The boolean returned by setTaskNotDone is ignored here.
 			    					// Processing continues with the next task either way.
 			    					setTaskNotDone(task_id);
 			    				}
 			    				else{
 			    					// Daily tasks finished today, or not judged new by
 			    					// Util.isTimeNew, keep their server finish time in TasksDB.
 			    					TasksDB.instance().updateTaskCompleteStatus(task_id, finishTime);
 			    				}
 							}
 							
 							//终身任务1006
 							else if(task_id==1006){
 								//点赞任务完成，本地标记为true
 								SharedPreferencesUtils.saveTask_SayLoveTo(context, true);
 								// Task 1006 ignores the server's finishTime. It is stored with the
 								// int status 2 through the other overload of
 								// updateTaskCompleteStatus, after its flag is saved in
 								// preferences.
 								TasksDB.instance().updateTaskCompleteStatus(task_id, 2);
 							}
 							else{
 								TasksDB.instance().updateTaskCompleteStatus(task_id, finishTime);
 							}
 						}
 	 					return flag;
 	 				}
 	 			}
 	 		} catch (Exception e) {
 	 			e.printStackTrace();
 	 			flag = false;
 	 		} finally {
 	 			httpClient.getConnectionManager().shutdown();
 	 		}
 	 		return flag;

 	    }
 	    /**
 	     * Delegates to CommonUtils with the logged-in user's id, so it depends on
 	     * ResourceManager.mMyProfile being set.
 	     */
 	    private static boolean setTaskNotDone(int task_id){
 	    	return CommonUtils.setTaskNotDone(ResourceManager.mMyProfile.userId,task_id);
 	    }
 	    
 	   public static boolean getTempTask(){
	    	// Loads the server's temporary-task values into the static fields Task.medalId and
	    	// Task.isShow, which other code reads afterwards. Returns true on resp_code 0. If
	    	// isShow is missing, medalId has already been updated while the call reports false.
	    	boolean flag = false;
	 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTempTask.json");

	 		List<NameValuePair> params = new ArrayList<NameValuePair>();
	 		
	 		HttpClient httpClient = new DefaultHttpClient();
	 		try {
	 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
	 			httpPost.setEntity(entity);
	 			httpClient.getParams().setParameter("http.connection.timeout", 10000);
	 			httpClient.getParams().setParameter("http.socket.timeout", 10000);
	 			HttpResponse httpResp = httpClient.execute(httpPost);
	 			if (httpResp.getStatusLine().getStatusCode() == 200) {
	 				String strResult = EntityUtils.toString(httpResp.getEntity());
	 				JSONObject json = new JSONObject(strResult);
	 				int resultCode = json.getInt("resp_code");
	 				if (resultCode == 0) {
	 					flag = true;
	 					JSONObject jsonObject = json.getJSONObject("body");
						// Both values come straight from the body and replace whatever the static
						// fields held before; nothing here resets them on failure.
						Task.medalId = jsonObject.getInt("medalId");
						Task.isShow = jsonObject.getInt("isShow");
	 				}
	 			}
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 			flag = false;
	 		} finally {
	 			httpClient.getConnectionManager().shutdown();
	 		}
	 		return flag;
 	    }


	
	
	// 查询获得勋章
	public static boolean getUserMedals(String userId) {
		// Turns the user's medal state into TasksDB rows: an earned flag (1) becomes status 2, any
		// other value 0, and the counts become task progress. Example: photoMedal 1, fanMedal 0
		// and fanCount 37 give task 999 status 2, and task 1000 status 0 with progress 37.
		boolean isSucc = false;
		
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getUserMedals.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userId", userId));

		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

			HttpResponse httpResponse = client.execute(httpPost);
			// HttpStatus.SC_OK is 200, the same check the other methods write as a literal.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());

				JSONObject jsonObject = new JSONObject(strResult);

				int resultCode = jsonObject.getInt("resp_code");
				if (resultCode == 0) {
					isSucc = true;

					JSONObject body = jsonObject.getJSONObject("body");
					int photoMedal = body.getInt("photoMedal");//偶像勋章 1 已获取 0未获取
					int fanMedal = body.getInt("fanMedal");//骑兵勋章
					int fanCount = body.getInt("fanCount");//粉丝数量
					// dayNum is stored as the progress of task 999, the same task whose status
					// comes from photoMedal.
					int dayNum = body.getInt("dayNum");
					
					//更新头像的任务状态
					TasksDB.instance().updateTaskCompleteStatus(999,(photoMedal == 1) ? 2 : 0 );
					
					//更新粉丝的任务状态
					TasksDB.instance().updateTaskCompleteStatus(1000,(fanMedal == 1) ? 2 : 0 );
					//更新粉丝的任务进度
					TasksDB.instance().updateTaskSchedule_completion_quantity(1000, fanCount);
					//更新头像调整的任务进度
					TasksDB.instance().updateTaskSchedule_completion_quantity(999, dayNum);
					
					// All four values are read before any update runs. A missing flag therefore
					// skips every update in this block. When all are present, tasks 997, 996 and
					// 995 each get the same progress value, maxChannelUserNum.
					try 
					{
					    int medalLeader = body.getInt("medalLeader");//领袖勋章 1 已获取 0未获取
					    int medalCavalier = body.getInt("medalCavalier");//骑兵勋章
					    int medalHero = body.getInt("medalHero");//英雄勋章
					    int maxChannelUserNum = body.getInt("maxChannelUserNum");//最大的圈子粉丝数量
						
					    //更新兑换勋章的任务进度
					    TasksDB.instance().updateTaskCompleteStatus(997,(medalLeader == 1) ? 2 : 0 );
					    TasksDB.instance().updateTaskCompleteStatus(996,(medalCavalier == 1) ? 2 : 0 );
					    TasksDB.instance().updateTaskCompleteStatus(995,(medalHero == 1) ? 2 : 0 );
					
					    TasksDB.instance().updateTaskSchedule_completion_quantity(997, maxChannelUserNum);
					    TasksDB.instance().updateTaskSchedule_completion_quantity(996, maxChannelUserNum);
					    TasksDB.instance().updateTaskSchedule_completion_quantity(995, maxChannelUserNum);
					}
					catch (Exception e) 
					{
						// 勋章字段缺失或更新失败时跳过, 不影响查询结果
					}

				} else {	
					isSucc = false;
				}
			} else {
				isSucc = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return isSucc;
	}
	
	
	
	// 查询某一个关系的总人数
	// type: 1 喜欢的圈子 2 粉丝 3 朋友
		public static int userRelasionShipNum(String userId,int type ) {

			// Returns the count for type 1 (likeCount), 2 (fanCount) or 3 (friendCount), or -1 on
			// failure. Any other type still sends the request, but no branch matches, so it
			// returns -1 even when the server answers with code 0.
			int total = -1;

			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/userRelasionShipNum.json");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("type", "" + type));

			HttpClient client = new DefaultHttpClient();
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jsonObject = new JSONObject(strResult);

					int resultCode = jsonObject.getInt("resp_code");
					if (resultCode == 0) {
                         JSONObject body = jsonObject.getJSONObject("body");
						
						 if(type == 1)
						 {
							 total = body.getInt("likeCount");//喜欢的圈子总数
						 }
						 else if(type == 2)
						 {
							 total = body.getInt("fanCount");//粉丝总数
						 }
						 else if(type == 3)
						 {
							 total = body.getInt("friendCount");//朋友总数
						 }
						
						
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				total = -1;
			} finally {
				client.getConnectionManager().shutdown();
			}

			return total;
		}
	
	// 获取贴纸信息
		public static boolean getPastersTop(int fatherid ,int top , ArrayList<Sticker> mTopStickers)
		{
			 // Fetches up to top stickers of group fatherid into mTopStickers. The list is cleared
			 // before the request, so after a failure the caller has an empty list or only the
			 // stickers parsed before the error, never stale ones.
			 boolean isSucc = false;
			 mTopStickers.clear();
			
			 HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getPastersTop.json");
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("fatherId",""+fatherid));
				params.add(new BasicNameValuePair("num",""+top));


				
				HttpClient client = new DefaultHttpClient();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

					HttpResponse httpResponse = client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());

						JSONObject jsonObject = new JSONObject(strResult);
						int resultCode = jsonObject.getInt("resp_code");
						if (resultCode == 0) {
							isSucc = true;
							
							JSONArray jsonArray = jsonObject.getJSONObject("body").getJSONArray("allPasters");
							
							for (int i = 0; i < jsonArray.length(); i++) 
							{
								JSONObject itemObject = (JSONObject) jsonArray.get(i);								
                                
								Sticker dp = new Sticker();
								
								dp.pasterName = itemObject.getString("pasterName");
								dp.sonId      = itemObject.getInt("sonId");
								dp.pictureUrl = itemObject.getString("pictureUrl");
								dp.pasterUrl  = itemObject.getString("pasterUrl");
								dp.fatherId   = itemObject.getInt("fatherId");
								dp.fatherName = itemObject.getString("fatherName");
								dp.sonName    = itemObject.getString("sonName");
								dp.pasterId   = itemObject.getInt("pasterId");
								
								// isShare 0 never needs sharing. A sticker that requires sharing
								// is marked as not needing it once StickerDB records it as already
								// shared.
								dp.isNeedShare = itemObject.getInt("isShare") != 0;
								if(dp.isNeedShare && StickerDB.instance().isStickerHasShared(dp.pasterId))
									dp.isNeedShare = false;
								
							    mTopStickers.add(dp);

							}
						}
						else 
						{
							isSucc = false;
						}
					}
			}
			catch (Exception ex) 
			{
			   	ex.printStackTrace();
			   	isSucc = false;
		    }
			finally
			{
				client.getConnectionManager().shutdown();
			}
			return isSucc;
		}
		
	// 获取贴纸分组等信息
		public static boolean getPasters(Context mContext,ArrayList<StickerGroup> templist) {
//			将贴纸分组等信息存放到sharedpreference中
			boolean result = false;
			// Downloads the full sticker catalogue, saves the raw reply for getPastersFromLocal,
			// and appends one StickerGroup per top-level group to templist. Each group holds
			// sub-groups and their stickers. No parameters are posted and the HTTP status is not
			// examined; resp_code alone decides success.
			ACache mCache = ACache.get(mContext);
			HttpClient client = new DefaultHttpClient();
			try {

				HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
						+ "HC_APPClient/client-method/getPasters.json");

				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = client.execute(httpPost);

					String strResult = EntityUtils.toString(httpResponse.getEntity());
					
					if (mCache.getAsString("msg") == null) {
						mCache.put("msg", strResult);
					}
					if (strResult == null && mCache.getAsString("msg") != null) {
						strResult = mCache.getAsString("msg");
					}
					JSONObject jsonObject = new JSONObject(strResult);					
					int resultCode = jsonObject.getInt("resp_code");

					if (resultCode == 0) {
						result = true;
					    // The raw JSON is saved before it is parsed into groups. A later parse
					    // failure therefore still leaves the full reply saved while this call
					    // returns false.
					    SharedPreferencesUtils.saveStickerLibJson(mContext, strResult);
					 	JSONObject body = jsonObject.getJSONObject("body");
					 	JSONArray jsonArray = body.getJSONArray("allPasters");
					 	for (int i = 0; i < jsonArray.length(); i++) 
					 	{
					 		JSONObject itemObj = (JSONObject) jsonArray.get(i);
					 		StickerGroup group = new StickerGroup();				 		
					 		group.groupId=itemObj.getInt("fatherId");
					 		group.groupName=itemObj.getString("fatherName");
					 		JSONArray itemArray = itemObj.getJSONArray("sonPasters");
					 		for(int j = 0; j < itemArray.length(); j++)
					 		{
					 			JSONObject itemChildObj = (JSONObject) itemArray.get(j);
					 			StickerSonGroup stickerSonGroup = new StickerSonGroup();
					 			stickerSonGroup.sonId   = itemChildObj.getInt("sonId");
					 			stickerSonGroup.sonName = itemChildObj.getString("sonName");
					 			JSONArray itemChildArray = itemChildObj.getJSONArray("pasters");
					 			for(int k=0; k<itemChildArray.length(); k++)
					 			{
					 				JSONObject stickerObj = (JSONObject) itemChildArray.get(k);
					 				Sticker stick = new Sticker();
					 				stick.pasterId =stickerObj.getInt("pasterId");
					 				stick.pasterName = stickerObj.getString("pasterName");
					 				stick.pasterUrl = stickerObj.getString("pasterUrl");
					 				stick.pictureUrl = stickerObj.getString("pictureUrl");
					 				// The server's downloadNum is stored as useCount. The share
					 				// flag below follows the same StickerDB rule as getPastersTop.
					 				stick.useCount = stickerObj.getInt("downloadNum");
					 				
					 				//是否需要分享
					 				stick.isNeedShare = stickerObj.getInt("isShare") != 0;
					 				if(stick.isNeedShare && StickerDB.instance().isStickerHasShared(stick.pasterId))
					 				    stick.isNeedShare = false;
					 				
					 				stickerSonGroup.stickerList.add(stick);								 				
					 			}
					 			group.stickerSonList.add(stickerSonGroup);
					 		}
					 		templist.add(group);					 		
					 	}					 						 	
					}
				}
			 catch (Exception e) {				
				e.printStackTrace();
				result = false;
			} finally {
				client.getConnectionManager().shutdown();
			}
			return result;
		}

		public static void getPastersFromLocal(Context mContext, ArrayList<StickerGroup> templist) {
			// Rebuilds the same three-level group tree as getPasters from the JSON it saved,
			// without network access. Nothing is added when no copy is saved or its resp_code is
			// non-zero. A parse error stops adding, and groups already appended stay in templist.
			String strResult = SharedPreferencesUtils
					.getStickerLibJson(mContext);
			try {
				JSONObject jsonObject = null;
				if (strResult != null) {
					jsonObject = new JSONObject(strResult);
					int resultCode = jsonObject.getInt("resp_code");
					if (resultCode != 0) {
						return;
					}
				} else {
					return;
				}
				
				SharedPreferencesUtils.saveStickerLibJson(mContext,strResult);
				JSONObject body = jsonObject.getJSONObject("body");

				JSONArray jsonArray = body.getJSONArray("allPasters");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = (JSONObject) jsonArray.get(i);
					StickerGroup group = new StickerGroup();
					group.groupId = itemObj.getInt("fatherId");
					group.groupName = itemObj.getString("fatherName");
					JSONArray itemArray = itemObj.getJSONArray("sonPasters");
					for (int j = 0; j < itemArray.length(); j++) {
						JSONObject itemChildObj = (JSONObject) itemArray.get(j);
						StickerSonGroup stickerSonGroup = new StickerSonGroup();
						stickerSonGroup.sonId = itemChildObj.getInt("sonId");
						stickerSonGroup.sonName = itemChildObj.getString("sonName");
						JSONArray itemChildArray = itemChildObj
								.getJSONArray("pasters");
						for (int k = 0; k < itemChildArray.length(); k++) {
							JSONObject stickerObj = (JSONObject) itemChildArray
									.get(k);
							Sticker stick = new Sticker();
							stick.pasterId = stickerObj.getInt("pasterId");
							stick.pasterName = stickerObj.getString("pasterName");
							stick.pasterUrl = stickerObj.getString("pasterUrl");
							stick.pictureUrl = stickerObj.getString("pictureUrl");
							stick.useCount = stickerObj.getInt("downloadNum");

							// 是否需要分享
							stick.isNeedShare = stickerObj.getInt("isShare") != 0;
							if (stick.isNeedShare && StickerDB.instance().isStickerHasShared(stick.pasterId))
								stick.isNeedShare = false;

							stickerSonGroup.stickerList.add(stick);
						}
						group.stickerSonList.add(stickerSonGroup);
					}
					templist.add(group);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	//查询版本
		public static String pasterVersion()
		{
			 // Returns body.version as a string. On any failure it returns an empty string, so an
			 // empty result cannot be told apart from an empty version. The raw reply is printed
			 // to standard output.
			 String mReturn="";
			 
			 HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/pasterVersion.json");
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				HttpClient client = new DefaultHttpClient();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

					HttpResponse httpResponse = client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());

						
						
						System.out.println(strResult);
						
						JSONObject jsonObject = new JSONObject(strResult);

						int resultCode = jsonObject.getInt("resp_code");
						if (resultCode == 0) {
							
							
							JSONObject body = jsonObject.getJSONObject("body");
							
							 mReturn = body.getString("version");
							
						}
					}
			}
			catch (Exception ex) 
			{
			   	ex.printStackTrace();
		    }
			finally
			{
				client.getConnectionManager().shutdown();
			}
			return mReturn;
		}
		
		//获的默认圈子
		public static boolean getRecommendChannels(int bigChannel_top,int channel_top,ArrayList<Channel> arrayList,ArrayList<Channel> arrayList01) 
		{
			// Fills two caller lists from channels[0]. listChannels entries, with full details, go
			// to arrayList. bigChannels entries, with only id, name, picture and like state, go to
			// arrayList01. result becomes true only after both loops finish, so a partial parse
			// returns false even though some channels were already added.
			boolean result = false;

			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getRecommendChannels.json");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId));
			params.add(new BasicNameValuePair("bigChannelCount",bigChannel_top+""));
			params.add(new BasicNameValuePair("listChannelCount",channel_top+""));
			HttpClient client = new DefaultHttpClient();
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					Log.i("TAG", "strResult"+strResult);
					JSONObject jsonObject = new JSONObject(strResult);
					int resultCode = jsonObject.getInt("resp_code");
					if (resultCode == 0) {
						JSONObject body = jsonObject.getJSONObject("body");
						
						JSONArray jsonArray = body.getJSONArray("channels");
						// Only the first element of channels is used; an empty array throws and
						// the call returns false.
						JSONObject itemObject = (JSONObject) jsonArray.get(0);
						
						
                        JSONArray jsonArrayTemp = itemObject.getJSONArray("listChannels");
						
                        for (int i = 0; i < jsonArrayTemp.length(); i++) 
						{
							JSONObject itemObjectTemp = (JSONObject) jsonArrayTemp.get(i);                             
                            
                            Channel dp = new Channel();//为数据类创建一个对象
  	
  							dp.name =            itemObjectTemp.getString("name");	
  							dp.introduction =    itemObjectTemp.getString("introduction");
  							dp.reason =          itemObjectTemp.getString("reason");
  							dp.iconUrl = itemObjectTemp.getString("iconUrl");
  							dp.photoCount =      itemObjectTemp.getInt("photoCount");
  							
  							dp.channelId =       itemObjectTemp.getInt("channelId");	
  							dp.isLike =          itemObjectTemp.getInt("isLike");
  							dp.status =          itemObjectTemp.getInt("status");
  							dp.updateTime =      itemObjectTemp.getString("updateTime");
  							dp.userId =          itemObjectTemp.getString("userId");
  							
  							arrayList.add(dp);
						}
                        
                        
                        
                        
                        jsonArrayTemp = itemObject.getJSONArray("bigChannels");
						
						for (int i = 0; i < jsonArrayTemp.length(); i++) 
						{
							JSONObject itemObjectTemp = (JSONObject) jsonArrayTemp.get(i);                             
							
                            Channel dp = new Channel();//为数据类创建一个对象
                            
                            dp.channelId = itemObjectTemp.getInt("channelId");
                            dp.name = itemObjectTemp.getString("name");	
                            dp.pictureUrl = itemObjectTemp.getString("pictureUrl");
							dp.isLike = itemObjectTemp.getInt("isLike");
							arrayList01.add(dp);
						}
                        
						 result = true;
					}
				}
			} catch (Exception e) {				
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		
		
		
		//获得更多圈子推荐
		public static ArrayList<Channel>getRecommendChannels(int bigChannel_top,int channel_top,ArrayList<Channel> followList) 
		{
			// Sends the same request as the boolean overload but returns only listChannels,
			// dropping any channel whose channelId already appears in followList. Example:
			// followList holds ids 4 and 9 and the reply lists 4, 7 and 9, so the result is [7]. A
			// null followList keeps every channel. Failures return whatever was gathered so far,
			// possibly an empty list.
			ArrayList<Channel> mlist=new ArrayList<Channel>();
			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getRecommendChannels.json");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId));
			params.add(new BasicNameValuePair("bigChannelCount",bigChannel_top+""));
			params.add(new BasicNameValuePair("listChannelCount",channel_top+""));
			HttpClient client = new DefaultHttpClient();
			try 
			{
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(strResult);
					int resultCode = jsonObject.getInt("resp_code");
					if (resultCode == 0) 
					{
						JSONObject body = jsonObject.getJSONObject("body");
						
						JSONArray jsonArray = body.getJSONArray("channels");
						
						JSONObject itemObject = (JSONObject) jsonArray.get(0);
                        JSONArray jsonArrayTemp = itemObject.getJSONArray("listChannels");
                        
						
						
                        for (int i = 0; i < jsonArrayTemp.length(); i++) 
						{
							JSONObject itemObjectTemp = (JSONObject) jsonArrayTemp.get(i);                             
							
                            Channel dp = new Channel();//为数据类创建一个对象
  	
  							dp.name  =           itemObjectTemp.getString("name");	
  							dp.introduction =    itemObjectTemp.getString("introduction");
  							dp.reason =          itemObjectTemp.getString("reason");
  							dp.iconUrl =         itemObjectTemp.getString("iconUrl");
  							dp.photoCount =      itemObjectTemp.getInt("photoCount");
  							
  							dp.channelId =       itemObjectTemp.getInt("channelId");	
  							dp.isLike =          itemObjectTemp.getInt("isLike");
  							dp.status =          itemObjectTemp.getInt("status");
  							dp.updateTime =      itemObjectTemp.getString("updateTime");
  							dp.userId =          itemObjectTemp.getString("userId");
  							
  							// The inner scan does not stop at the first match. The cost is the
  							// size of followList times the number of channels returned.
  							if(followList != null )
  							{
  								boolean isExsit = false;
  								for (int j = 0; j < followList.size(); j++)
  								{
									if(followList.get(j).channelId == dp.channelId)
									{
										isExsit = true;
									}
								}
  								if(!isExsit)
  								mlist.add(dp);
  							}
							else
							{
							   mlist.add(dp);
							}				
						}
					}
				}
			} catch (Exception e) {				
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return mlist;
		}
	



	/**
	 * 获取新的图片频道
	 */
	public static boolean getNewChannels(String timestamp, int size,
			ArrayList<Channel> list) {
		// Appends new channels to list; a null timestamp leaves the cursor out. Returns true once
		// resp_code is 0. The result stays true even if a later entry fails to parse, because the
		// catch does not reset it, and the list then holds only the entries parsed before the
		// error.
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/getNewChannels.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		if (timestamp != null) {
			params.add(new BasicNameValuePair("timestamp", timestamp));
		}
		params.add(new BasicNameValuePair("size", size + ""));
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			// Each call builds its own client; connecting and each socket read may wait up to
			// 10000 ms (10 s).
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
		} finally {
			client.getConnectionManager().shutdown();
		}
		return sign;

	}

	/**
	 * 获取我关注的频道
	 */
	public static String getFollowChannels(String followUserId, int pageIndex,
			int pageSize, ArrayList<Channel> mList, boolean isFilter) {
		// Returns the body's coverUrl and appends the followed channels to mList. null means the
		// request or the envelope failed. A parse error after coverUrl was read still returns that
		// URL, with a partial list.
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
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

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
					// coverUrl is read before the channels. Its presence is therefore required:
					// without it nothing is added and null is returned.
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
		} finally {
			client.getConnectionManager().shutdown();
		}
		return coverUrl;

	}

	/**
	 * 获取最新的图片
	 */
	public static boolean newFirstChannel(ArrayList<Channel> templist) {
		// Sends the ids of templist's channels as one comma-separated string and writes each
		// returned thumbUrl into the matching channel in place. Example: ids 3 and 7 build "3,7,",
		// and the trailing comma is cut to give "3,7".
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/newFirstChannel.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String channelIds = "";
		for (int i = 0; i < templist.size(); i++) {
			channelIds += templist.get(i).channelId + ",";
		}
		// An empty templist skips the trim and sends channelIds as the empty string.
		if (channelIds.length() > 0) {
			channelIds = channelIds.substring(0, channelIds.length() - 1);
		}
		params.add(new BasicNameValuePair("channelIds", channelIds));

		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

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
						// This log pairs positions in the reply and in templist only for display.
						// The match below goes by channelId, so the order of the reply does not
						// matter.
						if (i < templist.size())
							Log.i("TAG", "templist.get(i).channelId"
									+ templist.get(i).channelId);
						// Only the first channel with a matching id gets the thumbnail, because of
						// the break. A channel absent from the reply keeps its old thumbUrl.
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
		} finally {
			client.getConnectionManager().shutdown();
		}
		return sign;

	}

	/**
	 * 创建频道
	 */
	public static boolean createChannel(String contentName, String contentBody,
			String selectUserId) {
		// Creates a channel named contentName with introduction contentBody. Returns true only
		// when resp_code 0 comes back; exceptions are printed and give false.
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/createChannel.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", contentName));
		params.add(new BasicNameValuePair("introduction", contentBody));
		String mtId = ResourceManager.mMyProfile.tId;
		// The selected user id is sent through AES.encode keyed with the logged-in profile's tId,
		// alongside AES.getTId() and the flag encrypt=1.
		params.add(new BasicNameValuePair("tId", AES.getTId()));
		params.add(new BasicNameValuePair("userId",
				AES.encode(mtId, selectUserId)));
		params.add(new BasicNameValuePair("encrypt", 1 + ""));

		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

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

		} finally {
			client.getConnectionManager().shutdown();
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
		// parse failure, fields read before it are already overwritten, and the method
		// returns false.
		boolean sign = false;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/channelDetail.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("channelId", channelId + ""));
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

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
					// channelAdmins is cleared before refilling, so repeated loads into the same
					// Channel do not duplicate administrators.
					mChannel.channelAdmins.clear();
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject comments_jsonObject = (JSONObject) mJsonArray
								.get(i);
						UserProfile mUserProfile = new UserProfile();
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
			sign = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return sign;

	}

	/**
	 * 获取频道动态
	 */
	public static boolean getChannelDynamics(String mchannelId,
			String createTime, int pageSize, ArrayList<Feed> mlist) {
		// Appends the channel's dynamics, with their inline comments, to mlist.
		// dynamics_total_count is optional here: it is copied into ResourceManager only when
		// present, while getFeeds requires it. Returns false when parsing or I/O throws.
		boolean sign = true;
		String url = MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/client-method/getChannelDynamics.json";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("loginUserId",
				ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("channelId", mchannelId));
		params.add(new BasicNameValuePair("size", pageSize + ""));
		// createTime must not be null, because length() is called on it before the try. An empty
		// string leaves the timestamp cursor out.
		if (createTime.length() > 0) {
			params.add(new BasicNameValuePair("timestamp", createTime));
		}
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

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
					// A missing total is ignored, leaving ResourceManager.dynamics_total_count at
					// the value from the previous call.
					try {
						ResourceManager.dynamics_total_count = mJsonObject
								.getInt("dynamics_total_count");
					} catch (Exception e) {
					}
					JSONArray mJsonArray = mJsonObject.getJSONArray("dynamics");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject channel = (JSONObject) mJsonArray.get(i);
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
							// isLike is required here, outside the optional block; a dynamic
							// without it ends the call with false.
							mFeed.isLike = channel.getInt("isLike");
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
		} finally {
			client.getConnectionManager().shutdown();
		}
		return sign;

	}


	
	/**
	 * Parses feeds the same way as getChannelDynamics, restricted to one user's posts inside one
	 * channel. The optional total is again copied into ResourceManager.dynamics_total_count, and
	 * results are appended to mlist.
	 */
	public static boolean getChannelUserDynamics(String userId, String channelId, String timestamp, int size, ArrayList<Feed> mlist) {

		boolean result = true;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getChannelUserDynamics.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		// timestamp must not be null, because length() is called on it outside the try. An empty
		// one leaves the cursor out.
		if(timestamp.length() > 0) params.add(new BasicNameValuePair("timestamp", timestamp));
		
		HttpClient client = new DefaultHttpClient();
		try {	
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					result = true;
				
					JSONObject jsonObject = json.getJSONObject("body");
					
					
					try
					{
						ResourceManager.dynamics_total_count = jsonObject.getInt("dynamics_total_count");
					}catch(Exception ex)
					{
						
					}
					
					
					
					JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						
						if(jsonObject_.getInt("userId") != 0)
						{
							Feed mFeed = new Feed();
							mFeed.userId = ""+jsonObject_.getInt("userId");
							mFeed.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							mFeed.pictureUrl = jsonObject_.getString("pictureUrl");
							mFeed.profileThumb = jsonObject_.getString("profileThumb");
							mFeed.thumbUrl = jsonObject_.getString("thumbUrl");
							mFeed.createTime = jsonObject_.getString("createTime");
							mFeed.likeCount = jsonObject_.getInt("likeCount");
							mFeed.commentCount = jsonObject_.getInt("commentCount");
							mFeed.dynamicId = jsonObject_.getInt("dynamicId");	
							mFeed.content = jsonObject_.getString("content");
							mFeed.isPraise = jsonObject_.getInt("isPraise");
							mFeed.isReport = jsonObject_.getInt("isReport");
							mFeed.status = jsonObject_.getInt("status");
							
							try
							{
								mFeed.isComment = jsonObject_.getInt("isComment");
								mFeed.userNote = jsonObject_.getString("userNote");
								mFeed.grade = jsonObject_.getInt("grade");
								mFeed.photoMedal = jsonObject_.getInt("photoMedal");
								mFeed.fanMedal = jsonObject_.getInt("fanMedal");
								mFeed.tempMedal = jsonObject_.getInt("tempMedal");
								mFeed.medalLeader = jsonObject_.getInt("medalLeader");
								mFeed.medalCavalier = jsonObject_.getInt("medalCavalier");
								mFeed.medalHero = jsonObject_.getInt("medalHero");
								mFeed.medalType = jsonObject_.getInt("medalType");
								
								mFeed.dynamicType = jsonObject_.getInt("dynamicType");	
								mFeed.mediaUrl = jsonObject_.getString("mediaUrl");
								mFeed.watermark = jsonObject_.getInt("watermark");	
							}catch(Exception ex)
							{
								
							}
							
							
							
							JSONArray comments_jsonArray = jsonObject_.getJSONArray("comments");
							mFeed.comments.clear();
							for(int j = 0 ; j < comments_jsonArray.length(); j ++)
							{
								JSONObject comments_jsonObject = (JSONObject) comments_jsonArray.get(j);
								
								Comment mComment = new Comment();
								mComment.nickname = comments_jsonObject.getString("nickname").replaceAll("\r|\n", "");
								mComment.content = comments_jsonObject.getString("content");
								mComment.userId = comments_jsonObject.getString("userId");
								mComment.profileThumb = comments_jsonObject.getString("profileThumb");	
								mComment.createTime = comments_jsonObject.getString("createTime");
								mComment.replyNickname = comments_jsonObject.getString("replyNickname");
								mComment.replyUserId = comments_jsonObject.getString("replyUserId");
								mComment.commentId = comments_jsonObject.getString("commentId");
								try
								{
								mComment.userNote = comments_jsonObject.getString("userNote");	
								}catch(Exception ex)
								{
									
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
			
				result = false;

		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * Appends the user's channels to mlist. Each channel carries a dynamicsList preview holding
	 * dynamic ids, thumbnails and media fields. Returns false when parsing or I/O throws.
	 */
	public static boolean getUserChannels(String userId, int pageIndex, int pageSize, int photoCount, ArrayList<Channel> mlist) {
		boolean result = true;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getUserChannels.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("photoCount", String.valueOf(photoCount)));
		
		HttpClient client = new DefaultHttpClient();
		try {

	
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					result = true;
				
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("channels");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						
						// Channels whose owner id is 0 are skipped. The name has its line breaks
						// stripped, like nicknames elsewhere.
						if(jsonObject_.getInt("userId") != 0)
						{
							Channel mChannel = new Channel();
							mChannel.channelId = jsonObject_.getInt("channelId");
							mChannel.userId = "" + jsonObject_.getInt("userId");
							mChannel.name = jsonObject_.getString("name").replaceAll("\r|\n", "");
							mChannel.introduction = jsonObject_.getString("introduction");
							mChannel.iconUrl = jsonObject_.getString("iconUrl");
							mChannel.photoCount = jsonObject_.getInt("photoCount");
							
							//频道相关动态列表
							JSONArray mJsonArray = jsonObject_.getJSONArray("dynamics");
							mChannel.dynamicsList.clear();
							for(int j = 0; j < mJsonArray.length(); j++)
							{
								JSONObject mJsonObject = (JSONObject) mJsonArray.get(j);
								//动态列表，存放频道动态内容
								DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos();
								// Each preview dynamic is added even when its fields are missing.
								// The empty catch leaves a DynamicsPhotos with default values in
								// the list.
								try
								{
									mDynamicsPhotos.dynamicId = mJsonObject.getInt("dynamicId");
									mDynamicsPhotos.thumbUrl = mJsonObject.getString("thumbUrl");
									
									mDynamicsPhotos.dynamicType = mJsonObject.getInt("dynamicType");
									mDynamicsPhotos.mediaUrl = mJsonObject.getString("mediaUrl");
									mDynamicsPhotos.watermark = mJsonObject.getInt("watermark");
								}catch(Exception ex)
								{
									
								}
								
								
								mChannel.dynamicsList.add(mDynamicsPhotos);
							}

							mlist.add(mChannel);
						}					
					}
					
				}
			} else {
				//服务器错误
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			
				result = false;

		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	
	/**
	 * Appends matching channels to mlist and returns true only when resp_code is 0. An exception
	 * during parsing resets the result to false, keeping channels already added.
	 */
	public static boolean searchChannels(String key, int pageIndex, int pageSize, ArrayList<Channel> mlist) {
		boolean result = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/searchChannels.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", String.valueOf(ResourceManager.mMyProfile.userId)));
		
		// key must not be null, because equals runs before the try. An empty key is sent as a
		// keyword pair whose value is null.
		if(key.equals(""))
		{
			params.add(new BasicNameValuePair("keyword", null));
		}else{
			params.add(new BasicNameValuePair("keyword", String.valueOf(key)));
		}	
		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		


		HttpClient client = new DefaultHttpClient();
		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				
				
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					result = true;
				
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("channels");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject01 = (JSONObject) jsonArray.get(i);
						
						Channel mChannel = new Channel();
						
						mChannel.name = jsonObject01.getString("name");
						mChannel.introduction = jsonObject01.getString("introduction");
						mChannel.reason = jsonObject01.getString("reason");
						mChannel.iconUrl= jsonObject01.getString("iconUrl");
						mChannel.photoCount = jsonObject01.getInt("photoCount");
						mChannel.channelId = jsonObject01.getInt("channelId");
						mChannel.isLike = jsonObject01.getInt("isLike");
						mChannel.status = jsonObject01.getInt("status");
						mChannel.updateTime = jsonObject01.getString("updateTime");
						mChannel.userId= jsonObject01.getString("userId");
						
						mlist.add(mChannel);
					}
					return result;
				} else {
					return result;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	public static boolean getChannelFollowUsers(int channelId, String userId, int size, String timestamp, ArrayList<UserProfile> mlist) {
		// Appends the channel's followers to mlist. Returns true when resp_code is 0. Exceptions
		// are only printed, so a parse error after the envelope succeeded still returns true with
		// a partial list.
		boolean result = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getChannelFollowUsers.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		// A null timestamp leaves the cursor out; an empty string would be sent as is.
		if(timestamp != null)
		{
			params.add(new BasicNameValuePair("timestamp", timestamp));
		}

		HttpClient client = new DefaultHttpClient();
		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				
				
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					result = true;
				
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject01 = (JSONObject) jsonArray.get(i);
						
						UserProfile mProfile = new UserProfile();
						mProfile.userId = jsonObject01.getString("userId");
						mProfile.signature = jsonObject01.getString("signature");
						mProfile.nickname = jsonObject01.getString("nickname");
						mProfile.profileThumb = jsonObject01.getString("profileThumb");
						mProfile.createTime = jsonObject01.getString("createTime");
						
						mProfile.status = jsonObject01.getInt("status");
						try
						{
							// isChannelAdmin is optional. Without it, the profile keeps its
							// default value and is still added.
							mProfile.isChannelAdmin = jsonObject01.getInt("isChannelAdmin");
						}catch(Exception ex)
						{
							
						}
						
						mlist.add(mProfile);
					}
					return result;
				} else {
					return result;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	public static ArrayList<UserProfile> getBlackListByChannel(int channelId) {
		// Returns a new list of the channel's blacklisted users, never null. The list is empty on
		// any failure, or partial if parsing stops midway.
		ArrayList<UserProfile> mlist = new ArrayList<UserProfile>();
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getBlackListByChannel.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));		

		HttpClient client = new DefaultHttpClient();
		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				
				
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
				
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject01 = (JSONObject) jsonArray.get(i);
						
						UserProfile mProfile = new UserProfile();
						mProfile.userId = jsonObject01.getString("userId");
						mProfile.signature = jsonObject01.getString("signature");
						mProfile.nickname = jsonObject01.getString("nickname");
						mProfile.profileThumb = jsonObject01.getString("profileThumb");
						
						mlist.add(mProfile);
					}
					return mlist;
				} else {
					return mlist;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return mlist;
	}
	
	
	
	public static boolean getBackMusics(int pageIndex, int pageSize, ArrayList<MediaMusic> mlist) {
		// Appends background-music entries to mlist. Returns true when resp_code is 0; a parse
		// error after that keeps true and leaves a partial list.
		boolean result = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getBackMusics.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));


		HttpClient client = new DefaultHttpClient();
		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				
				
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					result = true;
				
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("backMusics");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject01 = (JSONObject) jsonArray.get(i);
						
						MediaMusic music = new MediaMusic();
						music.coverUrl = jsonObject01.getString("coverUrl");
						music.name = jsonObject01.getString("name");
						music.mediaUrl = jsonObject01.getString("mediaUrl");
						music.id = jsonObject01.getInt("id");
						
						mlist.add(music);
					}
					return result;
				} else {
					return result;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	public static String[] accessIDKey() {
		// Returns a two-element array with AccessKey at index 0 and SecretKey at index 1. It
		// returns null when the call fails before resp_code 0 is seen.
		String[] keys = null;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/accessIDKey.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		HttpClient client = new DefaultHttpClient();
		try {	
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					
					// The array is created before either key is read. If a key is missing, the
					// caller receives a non-null array with null entries, so both the array and
					// its elements need checking.
					keys = new String[2];
				
					JSONObject jsonObject = json.getJSONObject("body");
					keys[0] = jsonObject.getString("AccessKey");
					keys[1] = jsonObject.getString("SecretKey");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return keys;
	}


	
	/***
	 * 显示推荐动态
	 */
	public static boolean getRecommendDynamics(String loginUserId, int pageIndex, int pageSize, ArrayList<Feed> mlist){
		// Appends recommended dynamics to mlist, sending the logged-in user's sex as an extra
		// value. dynamics_total_count is required and is stored in ResourceManager. Returns false
		// on any exception.
		boolean flag = true;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getRecommendDynamics.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId", loginUserId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		// sex is taken from ResourceManager.mMyProfile, not from a parameter, so the profile must
		// be loaded before this call.
		params.add(new BasicNameValuePair("sex", ResourceManager.mMyProfile.sex+""));
		
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				String strResult =  EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				
				if(json.getInt("resp_code") == 0){
					flag = true;
					
					JSONObject jsonObject = json.getJSONObject("body");
					// A missing total throws before any dynamic is added, so the call returns
					// false with mlist unchanged.
					ResourceManager.dynamics_total_count = jsonObject.getInt("dynamics_total_count");
					
					JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
						
						if(jsonObject_.getInt("userId") != 0){
							Feed mFeed = new Feed();
							
							mFeed.userId = jsonObject_.getInt("userId")+"";
							mFeed.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							mFeed.pictureUrl = jsonObject_.getString("pictureUrl");
							mFeed.profileThumb = jsonObject_.getString("profileThumb");
							mFeed.thumbUrl = jsonObject_.getString("thumbUrl");
							mFeed.createTime = jsonObject_.getString("createTime");
							mFeed.likeCount = jsonObject_.getInt("likeCount");
							mFeed.commentCount = jsonObject_.getInt("commentCount");
							mFeed.dynamicId = jsonObject_.getInt("dynamicId");
							mFeed.content = jsonObject_.getString("content");
							mFeed.isPraise = jsonObject_.getInt("isPraise");
							mFeed.isReport = jsonObject_.getInt("isReport");
							mFeed.status = jsonObject_.getInt("status");
							try
							{
							   mFeed.isComment = jsonObject_.getInt("isComment");
						       mFeed.userNote = jsonObject_.getString("userNote");
				               mFeed.grade = jsonObject_.getInt("grade");
				               mFeed.photoMedal = jsonObject_.getInt("photoMedal");
				               mFeed.fanMedal = jsonObject_.getInt("fanMedal");
				               mFeed.tempMedal = jsonObject_.getInt("tempMedal");
				               
				               mFeed.channel.name = jsonObject_.getString("channelName");
				               mFeed.channel.channelId = jsonObject_.getInt("channelId");
				               
				               mFeed.medalLeader = jsonObject_.getInt("medalLeader");
				               mFeed.medalCavalier = jsonObject_.getInt("medalCavalier");
				               mFeed.medalHero = jsonObject_.getInt("medalHero");
				               mFeed.medalType = jsonObject_.getInt("medalType");
				               
				               
							    mFeed.dynamicType = jsonObject_.getInt("dynamicType");
							    mFeed.mediaUrl = jsonObject_.getString("mediaUrl");	
							    mFeed.watermark = jsonObject_.getInt("watermark");
							    mFeed.city = jsonObject_.getString("city");
							    
							    mFeed.registerTime = jsonObject_.getString("registerTime");
							    
							    mFeed.isLike = jsonObject_.getInt("isLike");	
							}
							catch (Exception e) {
							}
							JSONArray comments_jsonArray = jsonObject_.getJSONArray("comments");
							mFeed.comments.clear();
							for (int j=0; j<comments_jsonArray.length(); j++) {
								JSONObject comments_jsonObject = (JSONObject)comments_jsonArray.get(j);
								
								Comment mComment = new Comment();
								
								mComment.nickname = comments_jsonObject.getString("nickname").replaceAll("\r|\n", "");
								mComment.content = comments_jsonObject.getString("content");
								mComment.userId = comments_jsonObject.getString("userId");
								mComment.profileThumb = comments_jsonObject.getString("profileThumb");
								mComment.createTime = comments_jsonObject.getString("createTime");
								mComment.replyNickname = comments_jsonObject.getString("replyNickname");
								mComment.replyUserId = comments_jsonObject.getString("replyUserId");
								mComment.commentId = comments_jsonObject.getString("commentId");
								try
								{
							       mComment.userNote = comments_jsonObject.getString("userNote");
								}
								catch (Exception e) {
							    }
								mFeed.comments.add(mComment);
							}
							mlist.add(mFeed);
						}
					}
				}
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}

	/***
	 * 发现附近的人
	 */
	public static boolean getNearUsers(String loginUserId, int sex, int score, int pageIndex, int pageSize, ArrayList<Explore> mlist){
		// Appends nearby users as Explore objects, each with a four-slot photo preview as in
		// getExplores. Coordinates are sent only when MapUtils has a location. Returns false on
		// any exception.
		boolean flag = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getNearUsers.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", loginUserId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		params.add(new BasicNameValuePair("sex", sex+""));
		params.add(new BasicNameValuePair("score", score+""));
		
		// Without a location, the request goes out with no coordinates at all. The other
		// parameters are sent unchanged.
		if (MapUtils.getLocation() != null) {
			params.add(new BasicNameValuePair("longitude", MapUtils.getLocation().getLongitude()+""));
			params.add(new BasicNameValuePair("latitude", MapUtils.getLocation().getLatitude()+""));
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				String strResult =  EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				
				if(json.getInt("resp_code") == 0){
					flag = true;
					
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
						
						if(jsonObject_.getInt("userId") != 0){
							Explore mExplore = new Explore();
							
							mExplore.userId = jsonObject_.getInt("userId")+"";
							mExplore.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							mExplore.profileThumb = jsonObject_.getString("profileThumb");
							mExplore.score = jsonObject_.getInt("score");
							mExplore.city = jsonObject_.getString("city");
							mExplore.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
							mExplore.sex = jsonObject_.getInt("sex");
							mExplore.photoCount = jsonObject_.getInt("photoCount");
							mExplore.activityTime = jsonObject_.getString("activityTime");
							mExplore.isLike = jsonObject_.getInt("isLike");	
							mExplore.status = jsonObject_.getInt("status");
							try
							{
								mExplore.grade = jsonObject_.getInt("grade");
		                        mExplore.fanMedal = jsonObject_.getInt("fanMedal");
		                        mExplore.photoMedal = jsonObject_.getInt("photoMedal");
    				            mExplore.longitude = jsonObject_.getDouble("longitude");
    				            mExplore.latitude = jsonObject_.getDouble("latitude");
    				            mExplore.showDistance = jsonObject_.getInt("showDistance");
    				            
    				            mExplore.tempMedal = jsonObject_.getInt("tempMedal");
    				            
    				            mExplore.medalLeader = jsonObject_.getInt("medalLeader");
    				            mExplore.medalCavalier = jsonObject_.getInt("medalCavalier");
    				            mExplore.medalHero = jsonObject_.getInt("medalHero");
    				            mExplore.medalType = jsonObject_.getInt("medalType");
								
    				            // title sits at the end of the same optional block, so it is set
    				            // only when every optional field above it is present. When the
    				            // block stops early, title keeps its default.
    				            if(mExplore.showDistance==0)//显示
								mExplore.title = DistanceUtils.getDistance(mExplore.longitude, mExplore.latitude);
    				            else//隐藏
    				            mExplore.title = "隐藏";
							}
							catch (Exception e) {
							}
							
							JSONArray jsonArray_dynamics = jsonObject_.getJSONArray("dynamics");
							mExplore.DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
							// Slots beyond the returned dynamics get an empty thumbUrl, so the
							// preview always has four entries. Dynamics beyond the fourth are
							// ignored.
							for (int j=0; j<4; j++) {
								DynamicsPhotos dp = new DynamicsPhotos();
								
								if(j < jsonArray_dynamics.length()){
								   JSONObject jsonObject_dynamics = (JSONObject)jsonArray_dynamics.get(j);
								   dp.dynamicId = jsonObject_dynamics.getInt("dynamicId");
								   dp.thumbUrl = jsonObject_dynamics.getString("thumbUrl");
								   dp.pictureUrl = jsonObject_dynamics.getString("pictureUrl");
								   dp.content = jsonObject_dynamics.getString("content");
								   dp.isPraise = jsonObject_dynamics.getInt("isPraise");
								   dp.likeCount = jsonObject_dynamics.getInt("likeCount");
								   dp.commentCount = jsonObject_dynamics.getInt("commentCount");
								   // Follow state, status, grade and medals for each preview photo
								   // come from the user entry, so all four slots share them.
								   dp.isLike = mExplore.isLike;
								   try
								   {
									   dp.isComment = jsonObject_dynamics.getInt("isComment");
									   dp.status = mExplore.status;
									   dp.grade = jsonObject_.getInt("grade");
									   dp.fanMedal = jsonObject_.getInt("fanMedal");
									   dp.photoMedal = jsonObject_.getInt("photoMedal");
									   
									   dp.tempMedal = jsonObject_.getInt("tempMedal");
									   dp.medalLeader = jsonObject_.getInt("medalLeader");
						               dp.medalCavalier = jsonObject_.getInt("medalCavalier");
						               dp.medalHero = jsonObject_.getInt("medalHero");
						               dp.medalType = jsonObject_.getInt("medalType");
						               
						               dp.dynamicType = jsonObject_dynamics.getInt("dynamicType");
						               dp.mediaUrl = jsonObject_dynamics.getString("mediaUrl");
						               dp.watermark = jsonObject_dynamics.getInt("watermark");
						               
								   }
								   catch (Exception e) {
								   }
								}
								else{
								   dp.thumbUrl = "";
								}
								
								mExplore.DynamicsPhotos_list.add(dp);
							}
							mlist.add(mExplore);
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}
	
	/***
	 * 热门用户
	 */
	public static boolean getHotUsers(String loginUserId, int sex, int score, int pageIndex, int pageSize, ArrayList<Explore> mlist){
		// Has the same shape as getNearUsers for hot users, except that no coordinates are posted
		// and title comes straight from the server's title field instead of a computed distance.
		boolean flag = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getHotUsers.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", loginUserId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				String strResult =  EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				
				if(json.getInt("resp_code") == 0){
					flag = true;
					
					JSONObject jsonObject = json.getJSONObject("body");
					
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
						
						if(jsonObject_.getInt("userId") != 0){
							Explore mExplore = new Explore();
							
							mExplore.userId = jsonObject_.getInt("userId")+"";
							mExplore.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							mExplore.profileThumb = jsonObject_.getString("profileThumb");
							mExplore.score = jsonObject_.getInt("score");
							mExplore.city = jsonObject_.getString("city");
							mExplore.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
							mExplore.sex = jsonObject_.getInt("sex");
							mExplore.photoCount = jsonObject_.getInt("photoCount");
							mExplore.activityTime = jsonObject_.getString("activityTime");
							mExplore.isLike = jsonObject_.getInt("isLike");
							mExplore.status = jsonObject_.getInt("status");
							try
							{
								mExplore.grade = jsonObject_.getInt("grade");
		                        mExplore.fanMedal = jsonObject_.getInt("fanMedal");
		                        mExplore.photoMedal = jsonObject_.getInt("photoMedal");
    				            mExplore.longitude = jsonObject_.getDouble("longitude");
    				            mExplore.latitude = jsonObject_.getDouble("latitude");
    				            mExplore.showDistance = jsonObject_.getInt("showDistance");
    				            
    				            mExplore.tempMedal = jsonObject_.getInt("tempMedal");
    				            mExplore.medalLeader = jsonObject_.getInt("medalLeader");
    				            mExplore.medalCavalier = jsonObject_.getInt("medalCavalier");
    				            mExplore.medalHero = jsonObject_.getInt("medalHero");
    				            mExplore.medalType = jsonObject_.getInt("medalType");
    				            
    				            // title is the last optional read. Any missing medal or location
    				            // field before it leaves title unset.
    				            mExplore.title = jsonObject_.getString("title");
							}
							catch (Exception e) {
							}
							
							JSONArray jsonArray_dynamics = jsonObject_.getJSONArray("dynamics");
							mExplore.DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
							for (int j=0; j<4; j++) {
								DynamicsPhotos dp = new DynamicsPhotos();
								
								if(j < jsonArray_dynamics.length()){
								   JSONObject jsonObject_dynamics = (JSONObject)jsonArray_dynamics.get(j);
								   dp.dynamicId = jsonObject_dynamics.getInt("dynamicId");
								   dp.thumbUrl = jsonObject_dynamics.getString("thumbUrl");
								   dp.pictureUrl = jsonObject_dynamics.getString("pictureUrl");
								   dp.content = jsonObject_dynamics.getString("content");
								   dp.isPraise = jsonObject_dynamics.getInt("isPraise");
								   dp.likeCount = jsonObject_dynamics.getInt("likeCount");
								   dp.commentCount = jsonObject_dynamics.getInt("commentCount");
								   dp.isLike = mExplore.isLike;
								   try
								   {
									    dp.isComment = jsonObject_dynamics.getInt("isComment");
									    dp.status = mExplore.status;
									    dp.grade = jsonObject_.getInt("grade");
					                    dp.fanMedal = jsonObject_.getInt("fanMedal");
					                    dp.photoMedal = jsonObject_.getInt("photoMedal");
					                    
					                    dp.tempMedal = jsonObject_.getInt("tempMedal");
					                    
					                    dp.medalLeader = jsonObject_.getInt("medalLeader");
							            dp.medalCavalier = jsonObject_.getInt("medalCavalier");
							            dp.medalHero = jsonObject_.getInt("medalHero");
							            dp.medalType = jsonObject_.getInt("medalType");
					                    
							            dp.dynamicType = jsonObject_dynamics.getInt("dynamicType");
							            dp.mediaUrl = jsonObject_dynamics.getString("mediaUrl");
							            dp.watermark = jsonObject_dynamics.getInt("watermark");
								   }
								   catch (Exception e) {
								   }
								}
								else{
								   dp.thumbUrl = "";
								}
								
								mExplore.DynamicsPhotos_list.add(dp);
							}
							mlist.add(mExplore);
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return flag;
	}
}

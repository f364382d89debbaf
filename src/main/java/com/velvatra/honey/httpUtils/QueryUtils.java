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

/**
 * Static, blocking HTTP helpers that each post UTF-8 form fields and expect JSON where resp_code 0
 * means success and the payload sits under "body". They run on the calling thread, so Android
 * throws NetworkOnMainThreadException if they are called from the main thread.
 */
public class QueryUtils {

	/**
	 * 查询用户详情
	 */
	public static boolean userDetail(UserProfile mUserProfile) {
		// Fills the given profile in place. Returns false on a non-200 status, a nonzero resp_code
		// or a parse failure.
		boolean isSucc = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/userDetail.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",mUserProfile.userId));
		// This line runs before the try block, so anything it throws reaches the caller instead of
		// becoming a false result.
		params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId+""));
		JSONObject jsonObject_ = null;
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			// Both the connect and the read timeout are 10000 ms, which is 10 seconds each.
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
					// If resp_msg is missing, getString throws and the outer catch still returns
					// false.
					String errMessage = json.getString("resp_msg");
					Log.e("...userDetail....", errMessage);
					return false;
				}
				// Success is set before the body is read, so a userId of 0 returns true with the
				// profile left unchanged.
				isSucc = true;
				JSONObject jsonObject = json.getJSONObject("body");
				JSONArray jsonArray = jsonObject.getJSONArray("users");
				// An empty users array throws here, and the method returns false.
				jsonObject_ = (JSONObject)jsonArray.get(0);
				if(jsonObject_.getInt("userId")==0){
					return isSucc;
				}	
				
				// Every field from here on is required. If one is missing, the method returns
				// false, but the fields assigned before it stay written.
				mUserProfile.userId = jsonObject_.getInt("userId")+"";
				// Any CR or LF is removed, so "a\r\nb" becomes "ab".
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
				// JSON keys are case-sensitive, and this one starts with a capital I.
				mUserProfile.interestedIn = jsonObject_.getInt("InterestedIn");
				mUserProfile.marriageStatus = jsonObject_.getInt("marriageStatus");
				mUserProfile.birthday = jsonObject_.getString("birthday");
				mUserProfile.favorite = jsonObject_.getString("favorite");
				mUserProfile.job = jsonObject_.getString("job");
				mUserProfile.isLike = jsonObject_.getInt("isLike");
				mUserProfile.status = jsonObject_.getInt("status");
				mUserProfile.isShield = jsonObject_.getInt("isShield");
				// isBlock is required in this overload, while the String overload reads it as
				// optional.
				mUserProfile.isBlock =jsonObject_.getInt("isBlock");
				mUserProfile.activityTime = jsonObject_.getString("activityTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// These fields are optional. The first missing one stops the rest, and the return value
		// does not change. After a non-200 status jsonObject_ is still null, so the
		// NullPointerException is swallowed and the method returns false.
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
		// The result is never null. On any failure the caller gets a fresh or partly filled
		// profile, so failure shows only through its fields.
		UserProfile mUserProfile = new UserProfile();
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/userDetail.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId+""));
		JSONObject jsonObject_ = null;
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
				jsonObject_ = (JSONObject)jsonArray.get(0);
				// A userId of 0 returns the profile with none of its fields set from the response.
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
		}
		try {
			// A missing isBlock here is silent and also skips every field below it.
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
		// Appends one page of dynamics to templist without clearing it, so the caller decides
		// whether pages accumulate.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/getUserDynamicsPhotos.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId",loginUserId));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("pageIndex",pageIndex+""));
		params.add(new BasicNameValuePair("pageSize",pageSize+""));
		try {
			//添加请求的参数
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
				// The flag is set before the loop, so an empty dynamics array still returns true.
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
					// Fields from here on are optional. If one is missing, the remaining ones keep
					// their defaults, but the item is still added.
					try {
						dp.isComment =jsonObject_.getInt("isComment");//当动态为评论时，被动态主评论次数 
						 dp.userNote =jsonObject_.getString("userNote");
						 if(userId.equals(ResourceManager.mMyProfile.userId)){
								dp.status = ResourceManager.mMyProfile.status;
							}else if(userId.equals(ResourceManager.mUserProfile.userId)){
								dp.status = ResourceManager.mUserProfile.status;
							}
						dp.grade =jsonObject_.getInt("grade");//用户等级

						dp.photoMedal =jsonObject_.getInt("photoMedal");//魅力勋章：0：没有、1：有

						dp.fanMedal =jsonObject_.getInt("fanMedal");//是否有会员勋章（1：有、0：没有）

						 // The key shares its name with the profile status, but the inline comment
						 // says it holds the follow relation.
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
					templist.add(dp);
				}
			}
		} catch (Exception e) {
			// Items added before the exception stay in templist even though the result is false.
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
	//查询赞过我的人的动态照片
	public static boolean getPraisePhotos(String userId, int pageIndex,int pageSize,ArrayList<DynamicsPhotos> templist) {
		// Works like getUserDynamicsPhotos but sends no loginUserId and does not read createTime.
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/getPraisePhotos.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("pageIndex",pageIndex+""));
		params.add(new BasicNameValuePair("pageSize",pageSize+""));
		try {
			//添加请求的参数
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
				// The flag is set before the loop, so an empty dynamics array still returns true.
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
					// Fields from here on are optional. If one is missing, the remaining ones keep
					// their defaults, but the item is still added.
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
			// Items added before the exception stay in templist even though the result is false.
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
	//查询喜欢的人或者我喜欢的人
		public static int getFollowUsers(Context context,String userId, int pageIndex,int pageSize,ArrayList<UserProfile> mlist) {
			// -1 signals any failure, including a non-200 status, which leaves this value as is.
			int users_total_count = -1;
			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/getFollowUsers.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",userId));
			params.add(new BasicNameValuePair("pageIndex",pageIndex+""));
			params.add(new BasicNameValuePair("pageSize",pageSize+""));
			try {
				//添加请求的参数
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();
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
					// This is the server's total across all pages, not the number of entries added
					// to mlist.
					users_total_count = jsonObject.getInt("users_total_count");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
						// Entries with userId 0 are skipped and never reach mlist.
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
							mUserProfile.createTime = jsonObject_.getString("createTime");
							// Only the first array entry is saved, keyed by its userId. The save
							// is skipped when that entry has userId 0, when createTime is missing,
							// or when there is no context.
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
				// Profiles appended before the failure stay in mlist even though -1 is returned.
				return -1;
			}
			
			return users_total_count;
		}
}

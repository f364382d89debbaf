package com.velvatra.honey.httpUtils;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.DistanceUtils;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.ResourceManager;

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

/**
 * Static helpers that each post a UTF-8 form to one server endpoint, parse the JSON reply and
 * append the parsed items to the caller's list. Each call builds its own client and can block for
 * up to the connect and read timeouts.
 */
public class QueryUtils {
	
	/***
	 * 显示推荐动态
	 */
	public static boolean getRecommendDynamics(String loginUserId, int pageIndex, int pageSize, ArrayList<Feed> mlist){
		// Unlike the other two methods, this flag starts true, so a non-200 status or a non-zero
		// resp_code returns true with nothing added. Only an exception returns false.
		boolean flag = true;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getRecommendDynamics.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginUserId", loginUserId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		// Reads sex from the global ResourceManager.mMyProfile, so that profile must be set before
		// this call.
		params.add(new BasicNameValuePair("sex", ResourceManager.mMyProfile.sex+""));
		
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			// Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds of socket
			// inactivity.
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
					// Stored globally before any item is parsed, so it is updated even if a later
					// item throws.
					ResourceManager.dynamics_total_count = jsonObject.getInt("dynamics_total_count");
					
					JSONArray jsonArray = jsonObject.getJSONArray("dynamics");
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
						
						// Entries with userId 0 are skipped and never reach the list.
						if(jsonObject_.getInt("userId") != 0){
							Feed mFeed = new Feed();
							
							mFeed.userId = jsonObject_.getInt("userId")+"";
							// Strips CR and LF characters, so the nickname is a single line.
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
							// These fields are optional, and the order matters. The first missing
							// key throws and skips every assignment after it. For example, a
							// missing "grade" leaves photoMedal through isLike at their defaults,
							// while isComment and userNote keep their parsed values.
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
							// Unlike the block above, "comments" is required. If it is absent, the
							// outer catch returns false, but feeds already appended to mlist stay
							// there.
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
							// mlist is never cleared here, so a later page is appended after
							// earlier ones.
							mlist.add(mFeed);
						}
					}
				}
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any parse or network error ends up here. Items appended before the failure remain in
			// mlist.
			return false;
		}
		return flag;
	}

	/***
	 * 发现附近的人
	 */
	public static boolean getNearUsers(String loginUserId, int sex, int score, int pageIndex, int pageSize, ArrayList<Explore> mlist){
		// Here the flag starts false, so a non-200 status or a non-zero resp_code returns false.
		boolean flag = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getNearUsers.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", loginUserId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		params.add(new BasicNameValuePair("sex", sex+""));
		params.add(new BasicNameValuePair("score", score+""));
		
		// Without a known location, longitude and latitude are left out of the request entirely.
		if (MapUtils.getLocation() != null) {
			params.add(new BasicNameValuePair("longitude", MapUtils.getLocation().getLongitude()+""));
			params.add(new BasicNameValuePair("latitude", MapUtils.getLocation().getLatitude()+""));
		}
		
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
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
							// The optional block stops at the first missing key. Because title is
							// set last, a missing "tempMedal" for example leaves title unset.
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
								
    				            // showDistance 0 means show: the title becomes the distance worked
    				            // out from the user's coordinates. Any other value sets the fixed
    				            // hidden label.
    				            if(mExplore.showDistance==0)//显示
								mExplore.title = DistanceUtils.getDistance(mExplore.longitude, mExplore.latitude);
    				            else//隐藏
    				            mExplore.title = "隐藏";
							}
							catch (Exception e) {
							}
							
							// "dynamics" is required per user. If it is missing, the whole call
							// returns false.
							JSONArray jsonArray_dynamics = jsonObject_.getJSONArray("dynamics");
							mExplore.DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
							// Always produces exactly 4 slots whatever the server sends. Extra
							// dynamics are ignored and missing ones are padded. For example, 2
							// dynamics give 2 filled entries and 2 placeholders.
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
								   // isLike and status come from the user, not from the dynamic.
								   dp.isLike = mExplore.isLike;
								   try
								   {
									   dp.isComment = jsonObject_dynamics.getInt("isComment");
									   dp.status = mExplore.status;
									   // Grade and medal values are read from the user object, so
									   // every slot of one user carries the same values.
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
								   // A placeholder is marked only by an empty thumbUrl. Every
								   // other field keeps its DynamicsPhotos default.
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
		return flag;
	}
	
	/***
	 * 热门用户
	 */
	public static boolean getHotUsers(String loginUserId, int sex, int score, int pageIndex, int pageSize, ArrayList<Explore> mlist){
		// Same request and parsing shape as getNearUsers, with these differences: the request
		// carries only loginUserId and paging, and the title is taken from the server.
		boolean flag = false;

		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getHotUsers.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", loginUserId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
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
    				            
    				            // The server supplies the title directly. A missing key earlier in
    				            // this block leaves it unset.
    				            mExplore.title = jsonObject_.getString("title");
							}
							catch (Exception e) {
							}
							
							JSONArray jsonArray_dynamics = jsonObject_.getJSONArray("dynamics");
							mExplore.DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
							// Always 4 slots, padded with empty-thumbUrl placeholders, as in
							// getNearUsers.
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
									    // Per-user grade and medal values are copied into every
									    // slot.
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
		return flag;
	}

}

package com.velvatra.honey.httpUtils;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MediaMusic;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that call the server's channel, user and music endpoints over HTTP
 * and parse the JSON replies into model objects.
 */
public class QueryUtils {
	
	public static boolean getChannelUserDynamics(String userId, String channelId, String timestamp, int size, ArrayList<Feed> mlist) {

		boolean result = true;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getChannelUserDynamics.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		if(timestamp.length() > 0) params.add(new BasicNameValuePair("timestamp", timestamp));
		
		try {	
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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

		}
		
		return result;
	}
	
	public static boolean getUserChannels(String userId, int pageIndex, int pageSize, int photoCount, ArrayList<Channel> mlist) {
		boolean result = true;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getUserChannels.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("photoCount", String.valueOf(photoCount)));
		
		try {

	
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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

		}
		
		return result;
	}
	
	
	public static boolean searchChannels(String key, int pageIndex, int pageSize, ArrayList<Channel> mlist) {
		boolean result = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/searchChannels.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", String.valueOf(ResourceManager.mMyProfile.userId)));
		
		if(key.equals(""))
		{
			params.add(new BasicNameValuePair("keyword", null));
		}else{
			params.add(new BasicNameValuePair("keyword", String.valueOf(key)));
		}	
		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		


		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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
		}
		
		return result;
	}
	
	public static boolean getChannelFollowUsers(int channelId, String userId, int size, String timestamp, ArrayList<UserProfile> mlist) {
		boolean result = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getChannelFollowUsers.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		if(timestamp != null)
		{
			params.add(new BasicNameValuePair("timestamp", timestamp));
		}

		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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
		}
		
		return result;
	}
	
	public static ArrayList<UserProfile> getBlackListByChannel(int channelId) {
		ArrayList<UserProfile> mlist = new ArrayList<UserProfile>();
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getBlackListByChannel.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));		

		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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
		}
		
		return mlist;
	}
	
	
	
	public static boolean getBackMusics(int pageIndex, int pageSize, ArrayList<MediaMusic> mlist) {
		boolean result = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getBackMusics.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));


		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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
		}
		
		return result;
	}
	
	public static String[] accessIDKey() {
		String[] keys = null;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/accessIDKey.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {	
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					
					keys = new String[2];
				
					JSONObject jsonObject = json.getJSONObject("body");
					keys[0] = jsonObject.getString("AccessKey");
					keys[1] = jsonObject.getString("SecretKey");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return keys;
	}
}

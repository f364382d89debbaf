package com.velvatra.honey.httpUtils;

import android.content.Context;
import android.util.Log;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.db.StickerDB;
import com.velvatra.honey.db.TasksDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zy.com.youmi.honey.common.Sticker;
import zy.com.youmi.honey.common.StickerGroup;
import zy.com.youmi.honey.common.StickerSonGroup;
import zy.com.youmi.honey.util.ACache;

/**
 * Network query helpers that fetch medals, relationship counts, sticker
 * (paster) lists and recommended channels from the server and store the
 * results locally.
 */
public class QueryUtils {
	
	
	// 查询获得勋章
	public static boolean getUserMedals(String userId) {
		boolean isSucc = false;
		
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getUserMedals.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userId", userId));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();

			// Both timeouts are in milliseconds: 10000 gives 10 seconds to connect and 10 seconds
			// of read inactivity.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());

				JSONObject jsonObject = new JSONObject(strResult);

				int resultCode = jsonObject.getInt("resp_code");
				if (resultCode == 0) {
					isSucc = true;

					// All four fields are read before any task is written, so a missing one skips
					// every update and the outer catch resets isSucc to false.
					JSONObject body = jsonObject.getJSONObject("body");
					int photoMedal = body.getInt("photoMedal");//偶像勋章 1 已获取 0未获取
					int fanMedal = body.getInt("fanMedal");//骑兵勋章
					int fanCount = body.getInt("fanCount");//粉丝数量
					int dayNum = body.getInt("dayNum");
					
					//更新头像的任务状态
					TasksDB.instance().updateTaskCompleteStatus(999,(photoMedal == 1) ? 2 : 0 );
					
					//更新粉丝的任务状态
					TasksDB.instance().updateTaskCompleteStatus(1000,(fanMedal == 1) ? 2 : 0 );
					//更新粉丝的任务进度
					TasksDB.instance().updateTaskSchedule_completion_quantity(1000, fanCount);
					//更新头像调整的任务进度
					TasksDB.instance().updateTaskSchedule_completion_quantity(999, dayNum);
					
					// The leader, cavalier and hero fields are read in their own try so that a
					// response without them still returns true; an error after task 997 is updated
					// leaves 996 and 995 unchanged.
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
					
					    // All three exchange medal tasks share maxChannelUserNum as their
					    // progress.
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
		}

		return isSucc;
	}
	
	
	
	// 查询某一个关系的总人数
	// type: 1 喜欢的圈子 2 粉丝 3 朋友
		public static int userRelasionShipNum(String userId,int type ) {

			// -1 is returned for a transport or parse failure, a non-200 status, a non-zero
			// resp_code, and any type other than 1, 2 or 3.
			int total = -1;

			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/userRelasionShipNum.json");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("type", "" + type));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jsonObject = new JSONObject(strResult);

					int resultCode = jsonObject.getInt("resp_code");
					if (resultCode == 0) {
                         JSONObject body = jsonObject.getJSONObject("body");
						
						 // Each type reads a different count field, so an unknown type leaves
						 // total at -1 even on success.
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
			}

			return total;
		}
	
	// 获取贴纸信息
		public static boolean getPastersTop(int fatherid ,int top , ArrayList<Sticker> mTopStickers)
		{
			 boolean isSucc = false;
			 mTopStickers.clear();
			
			 HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getPastersTop.json");
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("fatherId",""+fatherid));
				params.add(new BasicNameValuePair("num",""+top));


				
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

					HttpResponse httpResponse = client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());

						JSONObject jsonObject = new JSONObject(strResult);
						int resultCode = jsonObject.getInt("resp_code");
						if (resultCode == 0) {
							isSucc = true;
							
							// Only pasters in body.allPasters are read; each item must carry every
							// field below or the whole call fails.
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
								
								// Any non-zero isShare means the sticker must be shared before
								// use.
								dp.isNeedShare = itemObject.getInt("isShare") != 0;
								// A sticker that asks for sharing is shown as already unlocked
								// once StickerDB records it as shared.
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
			return isSucc;
		}
		
	// 获取贴纸分组等信息
		public static boolean getPasters(Context mContext,ArrayList<StickerGroup> templist) {
//			将贴纸分组等信息存放到sharedpreference中
			boolean result = false;
			ACache mCache = ACache.get(mContext);
			try {

				HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
						+ "HC_APPClient/client-method/getPasters.json");

				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = client.execute(httpPost);

					// The status code is not checked here, so whatever body comes back is parsed;
					// a body that is not JSON lands in the catch and the method returns false.
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					
					// The cached "msg" copy is written only while the cache has none, so later
					// responses never replace it; it is read back only when strResult is null.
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
					 				stick.useCount = stickerObj.getInt("downloadNum");
					 				
					 				//是否需要分享
					 				stick.isNeedShare = stickerObj.getInt("isShare") != 0;
					 				if(stick.isNeedShare && StickerDB.instance().isStickerHasShared(stick.pasterId))
					 				    stick.isNeedShare = false;
					 				
					 				stickerSonGroup.stickerList.add(stick);								 				
					 			}
					 			group.stickerSonList.add(stickerSonGroup);
					 		}
					 		// Groups are appended to templist without clearing it, so a second
					 		// call, or a failure partway through, leaves earlier groups in the
					 		// list.
					 		templist.add(group);					 		
					 	}					 						 	
					}
				}
			 catch (Exception e) {				
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		public static void getPastersFromLocal(Context mContext, ArrayList<StickerGroup> templist) {
			String strResult = SharedPreferencesUtils
					.getStickerLibJson(mContext);
			// Only JSONException is caught, so an exception from StickerDB reaches the caller;
			// groups already parsed stay in templist.
			try {
				JSONObject jsonObject = null;
				// Returns with templist untouched when nothing is stored or the stored reply has a
				// non-zero resp_code.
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
			 // Returns an empty string on any failure, so callers cannot tell a failure apart from
			 // an empty version.
			 String mReturn="";
			 
			 HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/pasterVersion.json");
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				try {
					// The form body is empty because this request takes no parameters.
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					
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
			return mReturn;
		}
		
		//获的默认圈子
		public static boolean getRecommendChannels(int bigChannel_top,int channel_top,ArrayList<Channel> arrayList,ArrayList<Channel> arrayList01) 
		{
			boolean result = false;

			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getRecommendChannels.json");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// This line runs outside the try, so a null mMyProfile throws to the caller instead of
			// returning false.
			params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId));
			params.add(new BasicNameValuePair("bigChannelCount",bigChannel_top+""));
			params.add(new BasicNameValuePair("listChannelCount",channel_top+""));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();

				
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
						// Only the first element of "channels" is used; an empty array throws here
						// and the method returns false.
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
  							
  							// Both output lists are appended to, never cleared, so callers must
  							// pass empty lists to avoid duplicates.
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
                        
						 // Set only after both loops finish, so false can still come with list
						 // channels already appended to arrayList.
						 result = true;
					}
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}
			return result;
		}
		
		
		
		//获得更多圈子推荐
		public static ArrayList<Channel>getRecommendChannels(int bigChannel_top,int channel_top,ArrayList<Channel> followList) 
		{
			ArrayList<Channel> mlist=new ArrayList<Channel>();
			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+ "HC_APPClient/client-method/getRecommendChannels.json");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("loginUserId",ResourceManager.mMyProfile.userId));
			params.add(new BasicNameValuePair("bigChannelCount",bigChannel_top+""));
			params.add(new BasicNameValuePair("listChannelCount",channel_top+""));
			try 
			{
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();

				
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
						
						// An empty "channels" array throws here and the method returns an empty
						// list.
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
  							
  							// A channel is kept only when its channelId is not in followList; with
  							// a null followList every channel is kept.
  							if(followList != null )
  							{
  								boolean isExsit = false;
  								// The scan does not stop at the first match, so each channel costs
  								// one pass over followList, e.g. 20 channels against 50 follows is
  								// 1000 comparisons.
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
			}
			// Big channels are not read in this variant; on a failure partway through the loop the
			// channels added so far are still returned.
			return mlist;
		}
	
}

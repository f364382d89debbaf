package com.velvatra.honey.httpUtils;

import android.content.Context;
import com.velvatra.honey.common.HotBodys;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.task.Task;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helper methods that send HTTP POST requests to the server and parse the JSON replies.
 */
public class QueryUtils {

	/**
	 * 图片赞列表
	 */
	public static boolean getDynamicPraiseUsers(String userId,int dynamicId,int pageIndex,int pageSize,ArrayList<UserProfile> mlist) {
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getDynamicPraiseUsers.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Reads the logged-in profile, so ResourceManager.mMyProfile must be set before this is
		// called.
		params.add(new BasicNameValuePair("loginUserId", ResourceManager.mMyProfile.userId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("dynamicId", dynamicId+""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			// Both timeouts are in milliseconds (10000 = 10 s), for connecting and for waiting on
			// data.
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if (resultCode == 0) {
					flag = true;
					// The list is cleared only after a zero resp_code, so a failed request leaves
					// the caller's previous entries in place.
					mlist.clear();
					JSONObject jsonObject = json.getJSONObject("body");

					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
						// Entries with userId 0 are skipped. The int id is stored as a string.
						if (jsonObject_.getInt("userId") != 0) {
							UserProfile mUserProfile = new UserProfile();
							mUserProfile.userId = jsonObject_.getInt("userId") + "";
							// Line breaks are stripped so the nickname stays on one line.
							mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
							mUserProfile.isLike = jsonObject_.getInt("isLike");
							mUserProfile.createTimeForPraise = jsonObject_.getString("createTime");
							// signature and userNote are optional and share one try. If signature
							// is missing, userNote is not read either and keeps its default.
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
			// If parsing fails after the clear, false is returned while the list may hold the
			// entries parsed so far.
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Returns the body's sessionId on success, and "" on a non-200 status, a nonzero resp_code or
	 * any exception.
	 */
	public static String getUsersStatus(String userIds,String sessionId){
		String flag = "";
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getUsersStatus.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userIds", userIds));
		params.add(new BasicNameValuePair("sessionId", sessionId));
		
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
							// Statuses are written into the shared map as they are read. If
							// sessionId is missing afterwards, the map is already updated but ""
							// is returned.
							ResourceManager.statusMaps.put(userId, status);
						}
					}
					flag = jsonObject.getString("sessionId");
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 首页刷新检查
	 */
	public static boolean getFirstResultByFeed(Context context,String userId) {
		boolean flag = false;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFirstResultByFeed.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
					// Both ids are read before either is saved, so a missing key leaves both
					// stored values untouched.
					int newFirstFeedDynamicId = jsonObject.getInt("dynamicId");
					int newRecommendDynamicId = jsonObject.getInt("recommendDynamicId");
					int lastFeedDynamicId = SharedPreferencesUtils.getLastFeedDynamicId(context);
					// Any difference, not only a larger id, saves the new id and fires callback
					// 301. The id is saved first, so the next check compares against it.
					if (newFirstFeedDynamicId != lastFeedDynamicId) {
						SharedPreferencesUtils.saveLastFeedDynamicId(context, newFirstFeedDynamicId);
						// 通知首页刷新
						MyApplication.getInstance().homeCallbackTo(301, null);
					}

					// The recommend check is independent of the feed check, so both callbacks can
					// fire in one call.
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
		}
		return flag;
	}
	
	
	//用户照片总数
	public static int getTotalPictures(String userId){
		// -1 marks failure (non-200, nonzero resp_code or exception), kept apart from a real count
		// of 0.
		int totalcount = -1;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTotalPictures.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

	
		
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
		}
		return totalcount;
	}
	
	//用户喜欢总数
	public static int getLikeCount(String userId){
		// -1 marks failure, as in getTotalPictures.
		int totalcount = -1;
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getLikeCount.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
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
		}
		return totalcount;
	}
	
	
	//获取热门数据
    public static boolean getHotDynamics(String loginUserId,int pageIndex,int pageSize,ArrayList<HotBodys> templist) {
 		boolean flag = false;
 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getHotDynamics.json");

 		List<NameValuePair> params = new ArrayList<NameValuePair>();
 		params.add(new BasicNameValuePair("loginUserId", loginUserId));
 		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
 		params.add(new BasicNameValuePair("pageSize", pageSize+""));
 		
 		try {
 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 			httpPost.setEntity(entity);
 			HttpClient httpClient = new DefaultHttpClient();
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
						// bodytype 0 marks hot dynamics. getCandidates fills the same list type
						// with bodytype 1.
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
						// Entries are appended without clearing, so the caller decides whether
						// pages accumulate. If a required field is missing, the entries before it
						// stay in the list and false is returned.
						templist.add(hb);
					}
 					return flag;
 				}
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 			flag = false;
 		}
 		return flag;
 	}
	
	    //获取推荐数据
 	    public static boolean getCandidates(String loginUserId,int pageIndex,int pageSize,ArrayList<HotBodys> templist) {
 	 		boolean flag = false;
 	 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getCandidates.json");

 	 		List<NameValuePair> params = new ArrayList<NameValuePair>();
 	 		params.add(new BasicNameValuePair("loginUserId", loginUserId));
 	 		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
 	 		params.add(new BasicNameValuePair("pageSize", pageSize+""));
 	 		
 	 		try {
 	 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 	 			httpPost.setEntity(entity);
 	 			HttpClient httpClient = new DefaultHttpClient();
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
 							// bodytype 1 marks candidate users, as opposed to 0 for hot dynamics.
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
 							// Optional fields. A missing one stops the rest of the block but the
 							// entry is still added.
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
 							// Appends without clearing. A parse failure leaves the earlier entries
 							// in the list and returns false.
 							templist.add(hb);
 						}
 	 					return flag;
 	 				}
 	 			}
 	 		} catch (Exception e) {
 	 			e.printStackTrace();
 	 			flag = false;
 	 		}
 	 		return flag;
 	 	}

 	    /**
 	     * 获取任务完成结果
 	     */
 	    public static boolean getTasksDone(Context context,String userId,int pageIndex,int pageSize){
 	    	boolean flag = false;
 	 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTasksDone.json");

 	 		List<NameValuePair> params = new ArrayList<NameValuePair>();
 	 		params.add(new BasicNameValuePair("userId", userId));
 	 		params.add(new BasicNameValuePair("pageIndex", pageIndex+""));
 	 		params.add(new BasicNameValuePair("pageSize", pageSize+""));
 	 		
 	 		try {
 	 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 	 			httpPost.setEntity(entity);
 	 			HttpClient httpClient = new DefaultHttpClient();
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
 						
 						// Each task is handled by id: the daily ids 1007–1010 may be reset, 1006
 						// gets a fixed status, and all others store their finish time.
 						for(int i=0;i<jsonArray.length();i++){
 							JSONObject jsonObject_ =(JSONObject) jsonArray.get(i);
 							
 							int task_id = jsonObject_.getInt("taskId");
 							String finishTime = jsonObject_.getString("finishTime");
 							
 							//每日任务：1008/1007/1009/1010
 							if(task_id==1008||task_id==1007||task_id==1009||task_id==1010){
 								String localTime = Util.getCurDay();	
 								// A daily task whose finish time does not start with today's date
 								// string, and which Util.isTimeNew also accepts, is reset as not
 								// done. Otherwise its finish time is stored. The startsWith test
 								// assumes finishTime begins in the same format that Util.getCurDay
 								// returns.
 								if(!finishTime.startsWith(localTime)&&Util.isTimeNew(Util.getCurDate(), finishTime)){
 				    				//重置任务表服务器上的任务完成情况
 			    					if(TasksDB.instance().queryTaskCompleteStatus(1009)>0){
 			    						 SharedPreferencesUtils.clearTaskPraiseList(context);
 			    					}
 			    					setTaskNotDone(task_id);
 			    				}
 			    				else{
 			    					TasksDB.instance().updateTaskCompleteStatus(task_id, finishTime);
 			    				}
 							}
 							
 							//终身任务1006
 							else if(task_id==1006){
 								//点赞任务完成，本地标记为true
 								SharedPreferencesUtils.saveTask_SayLoveTo(context, true);
 								// Task 1006 is stored with the status value 2 rather than a finish
 								// time, and is never reset here.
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
 	 		}
 	 		return flag;

 	    }
 	    private static boolean setTaskNotDone(int task_id){
 	    	// Uses the logged-in user's id, not the userId passed to getTasksDone.
 	    	return CommonUtils.setTaskNotDone(ResourceManager.mMyProfile.userId,task_id);
 	    }
 	    
 	   public static boolean getTempTask(){
	    	boolean flag = false;
	 		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getTempTask.json");

	 		// The request carries no parameters. The form is still posted with an empty body.
	 		List<NameValuePair> params = new ArrayList<NameValuePair>();
	 		
	 		try {
	 			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
	 			httpPost.setEntity(entity);
	 			HttpClient httpClient = new DefaultHttpClient();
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
						// These are static fields shared across the app. If isShow is missing,
						// medalId has already been overwritten.
						Task.medalId = jsonObject.getInt("medalId");
						Task.isShow = jsonObject.getInt("isShow");
	 				}
	 			}
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 			flag = false;
	 		}
	 		return flag;
 	    }
}

/*
 * Keeps process-wide state for the app: the instance stored in onCreate, a three-thread executor,
 * listener lists for the home screen, feed-item changes, feed publishing and chat send results,
 * plus lists of feeds being published and chat messages being sent. onCreate must run first,
 * because it sets up the push SDK, the image loader, the crash handler and the executor.
 * Publishing a feed runs addPublicObject, then createDynamics after 500 ms. Photos are decoded and
 * sent in a multipart post. Videos are first uploaded through UploadManager, and that upload
 * reports progress 0 to 70 before the cover-image step reports 70 to 100. Every success or failure
 * path ends by removing the feed from the publishing list.
 */
package com.velvatra.honey.common;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.velvatra.honey.chat.AppException;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.MyChatManagerListener;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.httpUtils.HttpMultipartPost_createDynamic;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

//应用程序Application类
public class MyApplication extends Application {	
	public MyChatManagerListener myChatManagerListener;
	
	private ExecutorService es;
	/**
	 * Assigned at the end of onCreate, so getInstance returns the framework-created object once
	 * startup has passed that point.
	 */
	private static MyApplication instance;
	
	/**
	 * Feeds currently being published; the contains check in addPublicObject keeps an equal feed
	 * from being scheduled twice, and each terminal path calls delPublicObject.
	 */
	private ArrayList<Feed> publicList = new ArrayList<Feed>();//动态
	
	//发送中的聊天消息列表
	private ArrayList<ChatMsgEntity> chatMsgPublicList = new ArrayList<ChatMsgEntity>();
	
	//首页接口
	private ArrayList<HomeListenerCallBack> homeCallBacks = new ArrayList<HomeListenerCallBack>();
	
	//动态点赞/评论接口
	private ArrayList<DynamicsInfoChangedInterface> CallBacks = new ArrayList<DynamicsInfoChangedInterface>();
	
	//动态创建进度接口
	private ArrayList<FeedPublicListenerCallBack> feedPublicCallBacks = new ArrayList<FeedPublicListenerCallBack>();
	
	//聊天消息发送完毕监听
	private ArrayList<ChatMsgSendListenerCallBack> chatMsgSendCallBacks = new ArrayList<ChatMsgSendListenerCallBack>();
	
	private UploadManager uploadManager;
	
	/**
	 * Returns the object stored by onCreate; when nothing is stored yet it constructs and stores a
	 * new one.
	 */
	public static MyApplication getInstance()
	{
		if (instance == null)
			instance = new MyApplication();
		return instance;
	}
	/**
	 * es is only created at the end of onCreate, so this works after startup; with three pool
	 * threads, extra tasks wait in the pool's queue.
	 */
	public void execRunnable(Runnable r)
	{
	    es.execute(r);
	}

	/**
	 * The same LayoutParams object is handed to every caller of getMywmParams, so changes made by
	 * one caller are visible to all.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();  
	@Override
	public void onCreate() {
		super.onCreate();
		
        // The push SDK is initialised with the application itself as context, before the image
        // loader and crash handler are set up.
        JPushInterface.setDebugMode(true); 
        JPushInterface.init(this);
        
		//label:ImageLoader
		int screenwidth = Util.getscreenwidth(getApplicationContext());
		int screenheight = Util.getscreenheight(getApplicationContext());
		// Both sides must be under 1800 to be scaled: for 720 x 1280 the width becomes 1080 and
		// the height becomes 1080 * 3 / 2 = 1620, while a 1080 x 1920 screen keeps its size.
		if(screenwidth < 1800 && screenheight < 1800)
		{
			screenwidth = screenwidth * 3 / 2;
			screenheight = screenwidth * 3 / 2;
		}
		//创建配置ImageLoader
		ImageLoaderConfiguration config =
				new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(3)// 线程优先级
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(screenwidth, screenheight) // max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.imageDownloader(new BaseImageDownloader(this))
				.memoryCacheSize(2*1024*1024)//缓存到内存的最大数据 2Mb
				.diskCacheSize(50*1024*1024)// 50 Mb sd卡缓存的最大缓存数据大小 bytes
				.build();		//做好配置后开始构建	
		L.writeLogs(false);
		// Every later ImageLoader.getInstance() use in the app depends on this one-time init with
		// the config built above.
		ImageLoader.getInstance().init(config);
		
		instance = this;
		// Uncaught exceptions on any thread without its own handler go to AppException's shared
		// instance.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getInstance());
		
		es = Executors.newFixedThreadPool(3);
	}
	public WindowManager.LayoutParams getMywmParams(){  
		return wmParams;  
	}
	
	/**
	 * 退出
	 */
	public void exit() {
		// Only delegates to XmppTool's clearCon; no other state here is reset.
		XmppTool.getInstance().clearCon();
	}
	
	public String getFilesDirPath()
	{
		return getFilesDir().getAbsolutePath();
	}
	
	//动态点赞/评论回调
	public void CallbackTo(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		DynamicsInfoChangedInterface cb;
		// Each dispatch loop reads the live list by index and size, so listeners are called in
		// registration order, and one registered during dispatch is also reached in the same pass.
		for (int i = 0; i < CallBacks.size(); i++) {
			cb = CallBacks.get(i);
			cb.onDynamicsInfoChanged(curposition, dynamicsPhotos, changeType);
		}
	}
	
	//动态关注回调
	public void CallbackTo(String userId, int isLike) {
		DynamicsInfoChangedInterface cb;
		for (int i = 0; i < CallBacks.size(); i++) {
			cb = CallBacks.get(i);
			cb.toFollow(userId, isLike);
		}
	}
	
	//大图查看
	public void CallbackTo(int curposition) {
		DynamicsInfoChangedInterface cb;
		for (int i = 0; i < CallBacks.size(); i++) {
			cb = CallBacks.get(i);
			cb.toPictureBrowser(curposition);
		}
	}
	
	//回复评论
	public void CallbackToComment(int dynamicId) {
		DynamicsInfoChangedInterface cb;
		for (int i = 0; i < CallBacks.size(); i++) {
			cb = CallBacks.get(i);
			cb.toComment(dynamicId);
		}
	}
	
	//添加动态点赞/评论接口回调
	public void addCallbackObject(DynamicsInfoChangedInterface cb) {
		// contains uses equals, so registering the same listener again is ignored; the same rule
		// holds for the other add methods.
		if (!CallBacks.contains(cb))
			CallBacks.add(cb);
	}

	//删除动态点赞/评论接口回调
	public void delCallbackObject(DynamicsInfoChangedInterface cb) {
		// Removing a listener that was never registered does nothing.
		if(CallBacks.contains(cb)){
			CallBacks.remove(cb);
		}
	}

	//首页tab切换
	public void switchTabMenu(int indexOfmenu, int type) {
		HomeListenerCallBack cb;
		for (int i = 0; i < homeCallBacks.size(); i++) {
			cb = homeCallBacks.get(i);
			cb.switchTabMenu(indexOfmenu, type, -1);
		}
	}
	
	//首页tab切换-根据message跳转
	public void switchTabMenu(int indexOfmenu, int type, int message_index) {
		HomeListenerCallBack cb;
		for (int i = 0; i < homeCallBacks.size(); i++) {
			cb = homeCallBacks.get(i);
			cb.switchTabMenu(indexOfmenu, type, message_index);
		}
	}
	
	public void homeCallbackTo(int type,Message msg) {
		HomeListenerCallBack cb;
		for (int i = 0; i < homeCallBacks.size(); i++) {
			cb = homeCallBacks.get(i);
			cb.updataUI(type,msg);	
		}
	}
	
	//首页最下边新关注，(我喜欢的，喜欢我的，好自己的，喜欢新的)，红点提示点
	public void homeCallbackToContactCount(int num00, int num01, int num02, int num03) {
		HomeListenerCallBack cb;
		for (int i = 0; i < homeCallBacks.size(); i++) {
			cb = homeCallBacks.get(i);
			cb.updataContactCount(num00,num01,num02,num03);	
		}
	}
	
	//注册接口
	public void addHomeCallbackObject(HomeListenerCallBack cb) {
		if (!homeCallBacks.contains(cb))
			homeCallBacks.add(cb);
	}

	//删除接口
	public void delHomeCallbackObject(HomeListenerCallBack cb) {
		if(homeCallBacks.contains(cb)){
			homeCallBacks.remove(cb);
		}
	}
	
	//创建动态-注册
	public void addFeedPublicCallbackObject(FeedPublicListenerCallBack cb) {
		if (!feedPublicCallBacks.contains(cb))
			feedPublicCallBacks.add(cb);
	}

	//创建动态-删除
	public void delFeedPublicCallbackObject(FeedPublicListenerCallBack cb) {
		if(feedPublicCallBacks.contains(cb)){
			feedPublicCallBacks.remove(cb);
		}
	}
	
	//添加创建动态对象
	public void addPublicObject(final Feed feed) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one; createDynamics then runs on that thread 500 ms later.
		if(!publicList.contains(feed)){
			publicList.add(feed);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					createDynamics(feed);
				}
			}, 500);
		}
	}
	
	//删除创建完成对象
	public void delPublicObject(Feed feed) {
		if(publicList.contains(feed)){
			publicList.remove(feed);
		}
	}
	
	//创建动态-开始
	public void publicStartCallbackTo(Feed feed) {
		FeedPublicListenerCallBack cb;
		for (int i = 0; i < feedPublicCallBacks.size(); i++) {
			cb = feedPublicCallBacks.get(i);
			cb.publicStart(feed);
		}
	}
	
	//创建动态-进度
	public void publicProgressCallbackTo(Feed feed, int progress) {
		FeedPublicListenerCallBack cb;
		for (int i = 0; i < feedPublicCallBacks.size(); i++) {
			cb = feedPublicCallBacks.get(i);
			cb.publicProgress(feed,progress);
		}
	}
	
	//创建动态-完成
	public void publicCompleteCallbackTo(Feed feed) {
		FeedPublicListenerCallBack cb;
		for (int i = 0; i < feedPublicCallBacks.size(); i++) {
			cb = feedPublicCallBacks.get(i);
			cb.publicComplete(feed);
		}
	}
	
	//创建动态-失败
	public void publicErrorCallbackTo(Feed feed) {
		FeedPublicListenerCallBack cb;
		for (int i = 0; i < feedPublicCallBacks.size(); i++) {
			cb = feedPublicCallBacks.get(i);
			cb.publicError(feed);
		}
	}
	
	//创建动态入口
	public void createDynamics(Feed feed) {
		// The start notice goes out before the type check, so a dynamicType other than 0 or 1 gets
		// only this notice and the feed stays in publicList.
		publicStartCallbackTo(feed);
		switch (feed.dynamicType) {
		case 0://创建图片
			createDynamicsForPhoto(feed);
			break;
		case 1://创建视频
			createDynamicsForVideo(feed);
			break;
		}
	}
	
	//创建视频：先上传视频，再上传封面图
	private void createDynamicsForVideo(final Feed feed) {
		// Built on the first video upload and reused afterwards; the same address serves as both
		// entries of the Zone.
		if (uploadManager == null) {
			// Uploads go to the app's server in one form post (a recording is at most about 18 MB).
			ServiceAddress up = new ServiceAddress(MainParameter.SERVER_ADDRESS);
			uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up))
					.putThreshhold(32 * 1024 * 1024).build());
		}
		
		File uploadFile = new File(feed.mediaUrl);
		UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				// percent runs from 0 to 1 and is scaled to the first 70 points, e.g. 0.5 becomes
				// 35.
				publicProgressCallbackTo(feed, (int)(70 * percent));
			}
		}, null);

		// A null key leaves key choice to the server; on success the returned key replaces the
		// local mediaUrl before the cover-image step reuses the photo path.
		uploadManager.put(uploadFile, null, QiniuUtil.getUploadToken(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
				if (respInfo.isOK()) {
					try {
						feed.mediaUrl = jsonData.getString("key");
						createDynamicsForPhoto(feed);
					} catch (JSONException e) {
					}
				}else{
					// A failed video upload reports an error and removes the feed, so the cover
					// step never runs.
					publicErrorCallbackTo(feed);
					delPublicObject(feed);
				}
			}
		}, uploadOptions);
	}
	
	//创建图片
	@SuppressWarnings("deprecation")
	private void createDynamicsForPhoto(Feed feed) {
		Bitmap bmp;
		try {
			String path = feed.pictureUrl.replace("file://", "");
			
			// A null bitmap from Util.getImage counts as a failed publish.
			bmp = Util.getImage(getApplicationContext(), path, Util.getscreenwidth(getApplicationContext()));
			if (bmp == null) {
				publicErrorCallbackTo(feed);
				delPublicObject(feed);
			} else {
				upload(feed, bmp);
			}
			
			// Files under ResourceManager.TEMP_PATH are deleted from disk and from MediaStore,
			// matched by their _data path, whether or not decoding succeeded; the bitmap is
			// already in memory by then.
			if (path.startsWith(ResourceManager.TEMP_PATH)) {
				new File(path).delete();
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { path });		
			}
		} catch (Exception e) {
			// Any exception, including a null pictureUrl, turns into an error notice and removal
			// of the feed.
			e.printStackTrace();
			//创建失败
			publicErrorCallbackTo(feed);
			delPublicObject(feed);
		}
	}
	
	//上传数据
	private void upload(final Feed feed,final Bitmap bmp) {
		HttpMultipartPost_createDynamic mPost = new	HttpMultipartPost_createDynamic(getApplicationContext(), feed, bmp, null, null, new HttpMultipartPost_createDynamic.UploadFileProgressListener() {
			@Override
			public void onProgress(int progress) {
				if (feed.dynamicType == 0) {
					publicProgressCallbackTo(feed, progress);
				} else {
					// Videos spend 70 points on the file upload, so this post covers the last 30:
					// progress 50 becomes 70 + 15 = 85.
					publicProgressCallbackTo(feed, 70 + (int)(progress * 0.3));
				}
			}
			
			@Override
			public void onFailed() {
				//创建失败
				publicErrorCallbackTo(feed);
				delPublicObject(feed);
			}
			
			@Override
			public void onComplete(Feed mfeed) {
				//创建成功
				publicCompleteCallbackTo(mfeed);
				delPublicObject(feed);
			}

			@Override
			public void onCancelled() {
				//创建失败
				publicErrorCallbackTo(feed);
				delPublicObject(feed);
			}
		});
		
		// A freshly built task is PENDING, so this always runs here; an AsyncTask instance can
		// only be executed once.
		if (mPost.getStatus() != AsyncTask.Status.RUNNING) {
			mPost.execute();
		}
	}
	
	//-----------------------------------------------
	//添加发送中的聊天项
	public void addChatMsgSending(ChatMsgEntity mEntity) {
		if(!chatMsgPublicList.contains(mEntity)){
			chatMsgPublicList.add(mEntity);
		}
	}
	
	//删除
	public void delChatMsgSending(ChatMsgEntity mEntity) {
		if(chatMsgPublicList.contains(mEntity)){
			chatMsgPublicList.remove(mEntity);
		}
	}
	
	//是否包括
	public boolean isChatMsgSending(ChatMsgEntity mEntity) {
		// Matches by id string, unlike add and del, which use equals on the whole entity.
		boolean flag = false;
		for(int i=0;i<chatMsgPublicList.size();i++){
			if(chatMsgPublicList.get(i).id.equals(mEntity.id)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	//聊天消息发送完成监听-注册
	public void addChatMsgSendCallbackObject(ChatMsgSendListenerCallBack cb) {
		if (!chatMsgSendCallBacks.contains(cb))
			chatMsgSendCallBacks.add(cb);
	}

	//聊天消息发送完成监听-删除
	public void delChatMsgSendCallbackObject(ChatMsgSendListenerCallBack cb) {
		if(chatMsgSendCallBacks.contains(cb)){
			chatMsgSendCallBacks.remove(cb);
		}
	}
	
	//聊天消息发送完成监听-回调
	public void chatMsgSendCompleteCallbackTo(String chatMsgEntityId,int type) {
		ChatMsgSendListenerCallBack cb;
		for (int i = 0; i < chatMsgSendCallBacks.size(); i++) {
			cb = chatMsgSendCallBacks.get(i);
			// Each listener gets updateChat before updateChatNoteSendstate, in that order.
			cb.updateChat();
			cb.updateChatNoteSendstate(chatMsgEntityId,type);
		}
	}
}

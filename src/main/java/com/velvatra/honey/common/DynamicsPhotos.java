package com.velvatra.honey.common;

import java.util.ArrayList;

/**
 * Model for one post in a photo or video list. Strings default to empty and ints to zero, so views
 * can read them without null checks; mediaUrl is the exception and starts null.
 */
public class DynamicsPhotos {
	// 用户Id
	public String userId = "";
	// 用户昵称
	public String nickname = "";
	// 用户头像
	public String profileThumb = "";
	// 动态id
	public int dynamicId = 0;
	// 动态缩略图
	public String thumbUrl = "";
	// 动态图片地址
	public String pictureUrl = "";
	// 描述
	public String content = "";
	// 是否赞 0 否，1 是
	public int isPraise = 0;
	// 评论数
	public int commentCount = 0;
	// 点赞数
	public int likeCount = 0;
	// 是否举报
	public int isReport = 0;
	// 动态创建时间
	public String createTime = "";
	// 等级
	public int grade = 0;
	// 3 gold 2 Silver 1 copper 0 empty
	public int photoMedal = 0;
	public int fanMedal = 0;
	// temp record the ranking
	public int tempMedal = 0;
	// leader
	public int medalLeader = 0;
	// cavalier
	public int medalCavalier = 0;
	// hero
	public int medalHero = 0;
	// show the medalType
	public int medalType = 1000;
	//0,view photo;1,video
	public int dynamicType=0;
    //是否大V
	public int watermark=0;
	public int isLike = 0;
	public int status = 0;// 0为离线，1为在线，2为忙碌，3为离开
	public int isComment = 0;
	public String mediaUrl;
	public Channel channel = new Channel();
	//0为正常 1为从最爱页进入
	public int showType = 0; // 0 , not like list
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	
	public boolean ispublicing=false;
	public String uri = "";
	public String userNote="";


    public DynamicsPhotos(){}

	/**
	 * Copies only what HotBodys carries, its video fields included. profileThumb, thumbUrl,
	 * content, commentCount, isReport, isComment and the other medal fields keep their defaults.
	 */
	public DynamicsPhotos(HotBodys mHotBodys) {
        isLike = mHotBodys.isLike;
        userId = mHotBodys.userId;
		nickname = mHotBodys.nickname;
		dynamicId = mHotBodys.dynamicId;
		pictureUrl = mHotBodys.pictureUrl;
		isPraise = mHotBodys.isPraise;
		likeCount = mHotBodys.likeCount;
		status = mHotBodys.status;
        grade = mHotBodys.grade;
        photoMedal = mHotBodys.photoMedal;
        fanMedal = mHotBodys.fanMedal;
        dynamicType = mHotBodys.dynamicType;
        mediaUrl = mHotBodys.mediaUrl;
        watermark = mHotBodys.watermark;
	}

	/**
	 * Copies from a Feed. createTime, comments and channel are not copied and keep their
	 * defaults.
	 */
	public DynamicsPhotos(Feed mFeed) {
        userId = mFeed.userId;
		nickname = mFeed.nickname;
		profileThumb = mFeed.profileThumb;
		dynamicId = mFeed.dynamicId;
		thumbUrl = mFeed.thumbUrl;
		pictureUrl = mFeed.pictureUrl;
		content = mFeed.content;
		isPraise = mFeed.isPraise;
		commentCount = mFeed.commentCount;
		likeCount = mFeed.likeCount;
		isReport = mFeed.isReport;
		isComment = mFeed.isComment;
        isLike = mFeed.isLike;
        status = mFeed.status;
        grade = mFeed.grade;
        photoMedal = mFeed.photoMedal;
        fanMedal = mFeed.fanMedal;
        dynamicType = mFeed.dynamicType;
        mediaUrl = mFeed.mediaUrl;
        watermark = mFeed.watermark;
	}

}

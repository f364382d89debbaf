/*
 * Holds one feed post, either filled in from received data or being published by the current user.
 * One constructor leaves the defaults for later filling. One makes a partial copy of a
 * DynamicsPhotos. The last builds an outgoing post from a LocalPhotoInfo and takes the author
 * details from ResourceManager.mMyProfile.
 */
package com.velvatra.honey.common;

import java.util.ArrayList;

public class Feed {
	public String registerTime;
	// 用户id
	public String userId = "";
	// 用户昵称
	public String nickname = "";
	public String userNote="";
	// 图片地址
	public String pictureUrl = "";
	// 用户头像
	public String profileUrl = "";
	public String profileThumb = "";
	// 缩略图地址
	public String thumbUrl = "";
	// 创建时间
	public String createTime = "";
	// 描述
	public String content = "";
	public String city = "";
	// 点赞数
	public int likeCount = 0;
	// 评论数
	public int commentCount = 0;
	// 动态id
	public int dynamicId = 0;
	// 是否赞 0 否，1 是
	public int isPraise = 0;
	// 是否举报
	public int isReport = 0;

	public int status = 0;// 0为离线，1为在线，2为忙碌，3为离开

	public int isLike = 0;
	public int isComment = 0;
	//是否正在发布
	public boolean ispublicing=false;

	/**
	 * Recipients of the post; the publishing constructor copies the given list's entries into it.
	 */
	public ArrayList<UserProfile> toUsers = new ArrayList<UserProfile>();
	
	/*用户赞列表*/
	public ArrayList<UserProfile> PraiseUsers=new ArrayList<UserProfile>();
	
	/*评论list*/
	public ArrayList<Comment> comments=new ArrayList<Comment>();

	public int grade = 0;
	public int photoMedal = 0; // 3 gold 2 Silver 1 copper 0 empty
	public int fanMedal = 0;
	public int tempMedal = 0; // temp record the ranking
	public int medalLeader = 0; // leader
	public int medalCavalier = 0;// cavalier
	public int medalHero = 0;// hero
	public int medalType = 1000;// show the medalType

	public int MediaPlayCount=10;
	public Channel channel = new Channel();
	public int showType = 0; //0,normal 1,choose from like_category.
	
	//mTo type
	public int shareto_type=0;
	
	//0为图片，1为视频
	public int dynamicType=0;
	//限制模式 0:开启限制模式，1：关闭限制模式
	public int watermark=0;
	
	public boolean isGETDATASUCC=false;
	public ArrayList<Comment> comment_list = new ArrayList<Comment>();
	public String moviePth;
	public String mediaUrl;
	public Feed() {
	}

	/**
	 * Copies only part of the source: nickname, profileThumb, createTime, mediaUrl, watermark and
	 * channel keep their defaults, and dynamicType stays 0 whatever the source holds.
	 */
	public Feed(DynamicsPhotos mDynamicsPhotos) {
        userId = mDynamicsPhotos.userId;
		dynamicId = mDynamicsPhotos.dynamicId;
		pictureUrl = mDynamicsPhotos.pictureUrl;
		thumbUrl = mDynamicsPhotos.thumbUrl;
		content = mDynamicsPhotos.content;
		isPraise = mDynamicsPhotos.isPraise;
		isReport = mDynamicsPhotos.isReport;
		likeCount = mDynamicsPhotos.likeCount;
		isComment = mDynamicsPhotos.isComment;
		commentCount = mDynamicsPhotos.commentCount;
		// The entries go into this Feed's own list, so later adds or removes on either list leave
		// the other alone; the Comment objects themselves are shared.
		comments.clear();
		comments.addAll(mDynamicsPhotos.comments);
        isLike = mDynamicsPhotos.isLike;
		status = mDynamicsPhotos.status;
        grade = mDynamicsPhotos.grade;
        photoMedal = mDynamicsPhotos.photoMedal;
        fanMedal = mDynamicsPhotos.fanMedal;
		showType = mDynamicsPhotos.showType;
	}


	/**
	 * Builds an outgoing post: ispublicing is set, createTime is now and dynamicId stays 0.
	 * ResourceManager.mMyProfile must be non-null because the author fields are read from it.
	 */
	public Feed(String u_id, ArrayList<UserProfile> toUserList,
			LocalPhotoInfo mLocalPhotoInfo, String caption, int isComment,int shareto_type,int cid,int showType) {
		this.userId = u_id;
		this.toUsers.clear();
		this.toUsers.addAll(toUserList);
		this.pictureUrl = mLocalPhotoInfo.uri;
		this.content = caption;
		this.isComment = isComment;
		
		//0-normal;1-friend only
		this.shareto_type=shareto_type;
		this.channel.channelId = cid;
		this.showType = showType;
		this.ispublicing=true;
		nickname = ResourceManager.mMyProfile.nickname;
		profileThumb = ResourceManager.mMyProfile.profileThumb;
		createTime = Util.getCurDate();
		this.isLike = ResourceManager.mMyProfile.isLike;
		this.status = ResourceManager.mMyProfile.status;
        this.grade = ResourceManager.mMyProfile.grade;
        this.photoMedal = ResourceManager.mMyProfile.photoMedal;
        this.fanMedal = ResourceManager.mMyProfile.fanMedal;
		// A non-null moviePth makes the post a video, with dynamicType 1 and the path used as both
		// mediaUrl and moviePth; otherwise dynamicType stays 0 and only pictureUrl, taken from the
		// uri, carries the media.
		if(null!=mLocalPhotoInfo.moviePth)
		{
			dynamicType=1;
			this.mediaUrl=mLocalPhotoInfo.moviePth;
			this.moviePth=mLocalPhotoInfo.moviePth;
		}
		watermark=mLocalPhotoInfo.watermark;

	}



}

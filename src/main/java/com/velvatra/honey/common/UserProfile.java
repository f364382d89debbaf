/*
 * Holds one user's profile as public, mutable fields. Defaults are not null: mostly empty strings
 * and zero, with many yes/no flags stored as int 0 or 1. It is Serializable, so whole instances
 * can be written out and read back. Besides a copy constructor, several constructors build a
 * profile from narrower records (private chat, random chat, photo, explore, feed and hot-body
 * entries). They take only the id, thumbnail, like flag and, for most, the nickname and note;
 * every other field keeps its default. UserUtils reads grade, medalType and the medal flags to
 * choose a badge icon.
 */
package com.velvatra.honey.common;

import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.RandomChatUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable{

     /** id 唯一标识 */
	public String userId = "";     
	public String   tId = "";   
	
	/** 昵称 */
	public String nickname = "";
	
	public String userNote="";

	/** 原图地址 */
	public String profileUrl = "";
	
	/** 缩略图地址 */
	public String profileThumb = "";
	

	/** 经验值 */
	public int score = 0;

	/** 等级 */
	public int grade = 0;

	/** 城市 */
	public String city = "";

	/** 签名 */
	public String signature = "这家伙很懒,什么都没写";

	/** 年龄 */
	public int age = 0;

	/** 自我介绍 */
	public String aboutMe = "";

	/** 有图数目 */
	public int photoCount = 0;

	/** 喜欢数目 */
	public int likeCount = 0;

	/** 感兴趣类型 */
	public int interestedIn = 0;

	/** 婚恋状态 */
	public int marriageStatus;

	/** 性别 */
	public int sex = 0;

	/** 用户状态 */
	public int status = 0;

	/** 爱好 */
	public String favorite = "";

	/** 工作 */
	public String job = "";
	/** 生日 */
	public String birthday = "";
	
	/**活跃时间**/
	public String activityTime = "";
    
	
    /**Sina	第三方标识	0没有 1是有**/
	public int Sina = 0;
	
	
    /**QQ		第三方标识	0没有 1是有**/
	public int QQ = 0;
	
    /**RenRen	第三方标识	0没有 1是有**/
	public int RenRen = 0;
	
	/** 是否点过赞 */
	public int isLike = 0; // 0为没赞过，1为赞过

	/** 是否拉黑--0 1 */
	public int isBlock = 0;

	/** 注册时间戳 */
	public String createTime = "";
	
	public String cellphone="";

	/** 点赞时间 */
	public String createTimeForPraise = "";
	
	/** 集帅章 1 fanMedal 集粉章 1 tempMedal 临时君 1 */
	public int photoMedal = 0;
	/**
	 * Like photoMedal, these hold 1 when the medal is held. When medalType is 0, UserUtils tests
	 * photoMedal, fanMedal and tempMedal for exactly 1. The last three flags here are never read
	 * there; those medals appear only through medalType 1003 to 1005.
	 */
	public int fanMedal = 0;
	public int tempMedal = 0;
	public int medalLeader = 0;
	public int medalCavalier = 0;
	public int medalHero = 0;
	
	/** 0默认; 1000按用户等级, 1001集帅章, 1002集粉章, 1003-1005其他勋章, 2001临时君 */
	public int medalType = 1000;
	/**
	 * No constructor sets this, so it is null until assigned, and callers must check it before
	 * iterating.
	 */
	public ArrayList<DynamicsPhotos> DynamicsPhotos_list;
	
	
	
	/** 经度 */
	public double longitude = 0.0;
	
	/** 纬度 */
	public double latitude = 0.0;
	
	
	/**
	 * 用户是否是频道管理员--0 1 
	 * **/
	public int isChannelAdmin = 0;
	
	/** 屏蔽好友--0 1 */
	public int isShield = 0;
	public boolean isInfoFull=false;
	
	public boolean ischeck=false;
	public UserProfile() {
		
	}
	
	/**
	 * Copies only a subset of fields. tId, profileUrl, cellphone, createTime, the location,
	 * medalType, the leader/cavalier/hero flags and the photo list keep this object's defaults. So
	 * a source with medalType 1001 yields a copy with medalType 1000, which shows its badge by
	 * grade.
	 */
	public UserProfile(UserProfile mUserProfile) {
		this.userId = mUserProfile.userId;
		this.nickname = mUserProfile.nickname;
		this.userNote=mUserProfile.userNote;
		this.profileThumb = mUserProfile.profileThumb;
		this.score = mUserProfile.score;
		this.grade = mUserProfile.grade;
		this.city = mUserProfile.city;
		this.signature = mUserProfile.signature;
		this.sex = mUserProfile.sex;
		this.age = mUserProfile.age;
		this.aboutMe = mUserProfile.aboutMe;
		this.photoCount = mUserProfile.photoCount;
		this.likeCount = mUserProfile.likeCount;
		this.interestedIn = mUserProfile.interestedIn;
		this.marriageStatus = mUserProfile.marriageStatus;
		this.birthday = mUserProfile.birthday;
		this.favorite = mUserProfile.favorite;
		this.job = mUserProfile.job;
		this.isLike = mUserProfile.isLike;
		this.status = mUserProfile.status;
		this.isShield = mUserProfile.isShield;
		this.isBlock = mUserProfile.isBlock;
		this.activityTime = mUserProfile.activityTime;
		this.Sina = mUserProfile.Sina;
		this.QQ = mUserProfile.QQ;
		this.RenRen = mUserProfile.RenRen;
		/** 集帅章 1 fanMedal 集粉章 1 tempMedal 临时君 1 */
		this.fanMedal = mUserProfile.fanMedal;
		this.photoMedal = mUserProfile.photoMedal;
		this.tempMedal = mUserProfile.tempMedal;
	}

	/**
	 * Arguments are stored as given, so passing null replaces the empty-string default.
	 */
	public UserProfile(String userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}
	
	public UserProfile(PrivateChat mPrivateChat) {	
		this.userId = mPrivateChat.userId;
		this.nickname = mPrivateChat.nickname;
		this.profileThumb = mPrivateChat.profileThumb;
		this.isLike = mPrivateChat.isLike;
	}
	
	/**
	 * RandomChatUserInfo supplies no nickname here, so nickname stays the empty string.
	 */
	public UserProfile(RandomChatUserInfo mRandomChatUserInfo) {
		this.userId = mRandomChatUserInfo.userId;
		this.profileThumb = mRandomChatUserInfo.profileThumb;
		this.isLike = mRandomChatUserInfo.isLike;
	}
	
	public UserProfile(DynamicsPhotos mDynamicsPhotos) {
		this.userId = mDynamicsPhotos.userId;
		this.nickname = mDynamicsPhotos.nickname;
		this.userNote=mDynamicsPhotos.userNote;
		this.profileThumb = mDynamicsPhotos.profileThumb;
		this.isLike = mDynamicsPhotos.isLike;
	}
	public UserProfile(Explore mExplore) {
		this.userId = mExplore.userId;
		this.nickname = mExplore.nickname;
		this.profileThumb = mExplore.profileThumb;
		this.isLike = mExplore.isLike;	
	}
	public UserProfile(Feed mFeed) {
		this.userId = mFeed.userId;
		this.nickname = mFeed.nickname;
		this.userNote=mFeed.userNote;
		this.profileThumb = mFeed.profileThumb;
		this.isLike = mFeed.isLike;
	}
	public UserProfile(HotBodys mBody) {
		this.userId = mBody.userId;
		this.nickname = mBody.nickname;
		this.profileThumb = mBody.profileThumb;
		this.isLike = mBody.isLike;	
	}

}

/*
 * Plain data holder for one user in an explore listing: profile details, position, score, medal
 * fields and media, plus a list of that user's DynamicsPhotos entries. Most text fields default to
 * empty strings.
 */
package com.velvatra.honey.common;

import java.util.ArrayList;

public class Explore {
	public String userId = "";
	public String nickname = "";
	public String profileThumb = "";
	public int score = 0;
	public String city = "";
	public String signature = "";
	public int sex = 0;
	public int photoCount = 0;
	public int isLike = 0;
	
	/**
	 * Starts as null, not empty like the other text fields, so any reader must check for null.
	 */
	public String activityTime = null ;//用户参加活动的时间
	
	public int grade = 0;
	public double longitude = 0;
	public double latitude = 0;
	public int photoMedal = 0; // 3 gold 2 Silver 1 copper 0 empty
	public int fanMedal = 0;
	public int tempMedal = 0; // temp record the ranking
	public int medalLeader = 0; // leader
	public int medalCavalier = 0;// cavalier
	public int medalHero = 0;// hero
	public int medalType = 1000;// show the medalType
	public String mediaUrl;
	public int dynamicType=0;
	public String title="";
	public int showDistance=0;
	public ArrayList<DynamicsPhotos> DynamicsPhotos_list =new ArrayList<DynamicsPhotos>(); 
	
	public int status=0;// 0为离线，1为在线，2为忙碌，3为离开
	
}

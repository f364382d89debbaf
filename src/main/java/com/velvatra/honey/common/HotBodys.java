/*
 * Data holder for one entry of a hot list: the poster's identity, medal fields, media and counts.
 * DynamicsPhotos can be built from it, copying only part of these fields.
 */
package com.velvatra.honey.common;

public class HotBodys {
	//1,代表player
	public int bodytype = 0;
    public int grade = 0;
    public int photoMedal = 0; // 3 gold 2 Silver 1 copper 0 empty
    public int fanMedal = 0;
    public int tempMedal = 0; // temp record the ranking
    public int medalLeader = 0; // leader
    public int medalCavalier = 0;// cavalier
    public int medalHero = 0;// hero
    public int medalType = 1000;// show the medalType
	public int dynamicType=0;
	public int watermark=0;
	
	public String userId = "";
	public String nickname = "";
	public String pictureUrl = "";
	public int status = 0;
	public String mediaUrl;
	/*ForPlayer_part*/
	public String tagX="0";
	public String tagY="0";
	public String tagType="";
	public String tagName="";
	public int likeCount=0;
	public int classfyId=0;
	public String classfyName="";
	public int dynamicId=0;
	public int isPraise=0;
    public int isLike = 0;
	public int sex=0;
	public int age=0;
	public String title="";
	public String profileThumb="";
	public int fanCount=0;
	public int photoCount=0;
    public int score = 0;

}

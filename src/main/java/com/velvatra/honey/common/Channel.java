/*
 * Serializable data holder for one channel, with defaults of empty strings, zeros and empty lists,
 * plus a check of whether the current user may manage it.
 */
package com.velvatra.honey.common;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Serializable {
	public String name="";
	public String introduction="";
	public String iconUrl ="" ;
	public int photoCount = 0;
	public int isLike = 0;
	public String thumbUrl ="" ;
	public String updateTime = "";
	public String reason ="" ;
	public int status =0 ;
	public int channelId = 0;
	public String userId = "";
	public String nickname ="";
	public int channelPersonCount = 0;
	public int blockCount = 0;
	public int channelAdminNum = 0;
	public ArrayList<UserProfile> channelAdmins = new ArrayList<UserProfile>();
	public  ArrayList<DynamicsPhotos> dynamicsList=new ArrayList<DynamicsPhotos>();

	public String pictureUrl ="";
	
	public String imgLocalpath="";
	public Channel(){
		
	}
	public Channel(String name,int channelId){
		this.name=	name;
		this.channelId=channelId;
	}
	/**
	 * Copies only name and channelId; every other field keeps its default.
	 */
	public Channel(Channel mChannel){
		this.name=mChannel.name;
		this.channelId=mChannel.channelId;
	}
	
	
	/**
	 * True when the current user owns the channel, is the SYSTEM_ID_00 account, or matches a
	 * channelAdmins entry by userId; mMyProfile and the userIds must be non-null.
	 */
	public static boolean isChannelManager(Channel mChannel){
		boolean isContain = false;
		if(mChannel.userId.equals(ResourceManager.mMyProfile.userId) || ResourceManager.mMyProfile.userId.equals(MainParameter.SYSTEM_ID_00)){
			isContain = true;
		}else{
			for(int i=0;i<mChannel.channelAdmins.size();i++){
				if(mChannel.channelAdmins.get(i).userId.equals(ResourceManager.mMyProfile.userId)){
					isContain=true;
					break;
				}
			}
		}
		return isContain;
	}
}

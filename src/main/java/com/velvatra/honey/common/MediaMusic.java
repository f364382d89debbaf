/*
 * Data for one music item; the id-only constructor leaves name and coverUrl null.
 */
package com.velvatra.honey.common;

public class MediaMusic {
	public String name;
	public String mediaUrl="";
	public String coverUrl;
	public int id=0;
	
	public MediaMusic(){
		
	}
	public MediaMusic(int id)
	{
		this.id=id;
	}

}

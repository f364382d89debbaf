/*
 * Plain holder for one emoji: its drawable resource id, the code it is written as in text, and the
 * resource name of its picture, each set and read only through the accessors.
 */
package com.velvatra.honey.chat;

/**
 * 一个表情：图片的资源id、写在文字里的表情代码（如 [微笑]，动态表情为其名字）和图片的资源名。
 */
public class ChatEmoji {

	/** 表情图片的资源id */
	private int id;
	/** 表情在文字中的代码 */
	private String character;
	/** 表情图片的资源名（不带扩展名） */
	private String faceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}

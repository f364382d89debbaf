package com.velvatra.honey.imageview;

/**
 * 本地相册信息
 */
public class LocalAlbumInfo {
	/** 相册名称 */
	public String displayName;
	/** 相册文件夹的路径 */
	public String path = "";
	/** 相册封面图片路径 */
	public String icon_path;
	/** 相册中图片数量 */
	public String picturecount;
}

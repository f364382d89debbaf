package com.velvatra.honey.common;

public interface DynamicsInfoChangedInterface {
	/**
	 * 点赞(取消) toFollow(String id, int position)
	 * 评论(回复) toComment(int position)
	 * 查看大图  toPictureBrowser(int position)
	 */
	public void onDynamicsInfoChanged(int position, DynamicsPhotos photo, int optionType);
	public void toFollow(String id, int position);
	public void toComment(int position);
	public void toPictureBrowser(int position);
}

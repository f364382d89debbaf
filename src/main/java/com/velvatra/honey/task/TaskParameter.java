/*
 * Holds the integer codes Task switches on: category codes 0 for score and 1 for medal lists,
 * score task ids 1001 to 1010, and medal task ids 995 to 1000.
 */
package com.velvatra.honey.task;

public class TaskParameter {
	/** 任务类型分类_积分 */
	public static final int TASK_TYPE_SCORE = 0;

	/** 任务类型分类_勋章 */
	public static final int TASK_TYPE_MEDAL = 1;

	/** 任务类型_完善资料 */
	public static final int TASK_TYPE_PERFECT_INFO = 1001;
	/** 任务类型_主动出击 */
	public static final int TASK_TYPE_INITIATIVE = 1002;
	/** 任务类型_发奋图强 */
	public static final int TASK_TYPE_RISE = 1003;
	/** 任务类型_结交好友 */
	public static final int TASK_TYPE_MAKE_FRIENDS = 1004;
	/** 任务类型_分享给他人 */
	public static final int TASK_TYPE_SHARETO_OTHERS = 1005;
	/** 任务类型_给我们说 */
	public static final int TASK_TYPE_SAY_LOVE = 1006;

	/** 任务类型_分享照片含外分享 */
	public static final int TASK_TYPE_SHARE_PHOTOS = 1007;
	/** 任务类型_随机聊天 */
	public static final int TASK_TYPE_RANDOMCHAT = 1008;
	/** 任务类型_点赞狂魔 */
	public static final int TASK_TYPE_PRAISE = 1009;
	/** 任务类型_分享只有微信朋友圈 */
	public static final int TASK_TYPE_SHARE_PHOTO_ONLY = 1010;

	/** 任务类型_图录生活勋章 */
	public static final int TASK_TYPE_PHOTO_LIFE = 999;
	/** 任务类型_众星捧月 */
	public static final int TASK_TYPE_MOST_FANS = 1000;

	/** 任务类型_超级英雄勋章 */
	public static final int TASK_TYPE_MEDAL_HERO = 995;
	/** 任务类型_逗萌骑士勋章 */
	public static final int TASK_TYPE_MEDAL_CAVALIER = 996;
	/** 任务类型_初露锋芒勋章 */
	public static final int TASK_TYPE_MEDAL_LEADER = 997;
	/** 任务类型_萌斗新春勋章 */
	public static final int TASK_TYPE_TEMP = 998;

	/**
	 * Returns the fixed id 2001, which Task.getTaskList_Medal compares with medalId; no task
	 * constant here has that value.
	 */
	public static int getTempTaskId() {
		return 2001;
	}

	/**
	 * Returns the fixed value 1001, equal to TASK_TYPE_PERFECT_INFO.
	 */
	public static int getPhotoLifeTaskId() {
		return 1001;
	}

	/**
	 * Returns TASK_TYPE_INITIATIVE, that is 1002.
	 */
	public static int getMostFansTaskId() {
		return TASK_TYPE_INITIATIVE;
	}
}

/*
 * Describes one task of the score or medal kind and builds the fixed task catalogue. Task(int)
 * resets every field to shared defaults and then, by task id, fills in name, description, reward
 * text, completion kind and target quantity. The static methods assemble those tasks: getTasks
 * picks the score or medal list, initTaskDB stores every task through TasksDB, and the medal list
 * adds the temporary task only when the shared static fields isShow and medalId allow it.
 * isMyProfilePerfect checks four profile texts held by ResourceManager.
 */
package com.velvatra.honey.task;

import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.db.TasksDB;

import java.util.ArrayList;

public class Task {
	/** 任务类型 */
	public int task_type = 0;
	/** 任务ID */
	public int task_id = 1001;
	/** 任务名称 */
	public String task_name = "";
	/** 任务完成类型 */
	public int task_type_complete = 0;
	/** 任务完成情况 */
	public String task_type_complete_info = TASK_TYPE_COMPLETET_ONETIME;
	/** 任务说明 */
	public String task_descriptions = "";
	/** 任务奖励 */
	public String task_award_info = "奖励: 魅力值+5";
	/** 任务的特殊条件说明 */
	public String task_award_specialconditions = "女性用户享受双倍积分(+10)";
	/** 任务完成情况 */
	public int task_complete_status = 0;
	/** 完成量 */
	public int task_completion_quantity = 0;
	/** 任务总量 */
	public int task_total_quantity = 1;
	/** 完成时间 */
	public String finishTime = "";
	
	/**
	 * Keeps the field initializers, so task_id is 1001 and the special-conditions text is the
	 * double-points note, which Task(int) clears.
	 */
	public Task() {
	}

	/**
	 * constructor
	 * 
	 * @param task_id
	 *            任务ID
	 */
	public Task(int task_id) {
		// Resets to the defaults first, so each case below sets only what differs; task_name and
		// task_descriptions keep their empty initializers until a case sets them.
		this.task_type = 0;
		this.task_id = task_id;
		this.task_type_complete = 0;
		this.task_type_complete_info = TASK_TYPE_COMPLETET_ONETIME;
		this.task_award_info = "奖励: 魅力值+5";
		this.task_award_specialconditions = "";
		this.task_complete_status = 0;
		this.task_completion_quantity = 0;
		this.task_total_quantity = 1;

		// Ids are TaskParameter task constants; an id with no matching case keeps all defaults,
		// with an empty name and description.
		switch (task_id) {
		// Only the medal cases change task_type, to TASK_TYPE_MEDAL (1); the others keep 0,
		// TASK_TYPE_SCORE.
		case TaskParameter.TASK_TYPE_TEMP:
			this.task_type = TaskParameter.TASK_TYPE_MEDAL;
			this.task_name = "\"萌斗新春\"任务";
			this.task_descriptions = "任务说明："
					+ "新年到啦！送出你的祝福，领取萌帅的年兽勋章。";
			this.task_award_info = "奖励“福兽临门”勋章";
			task_award_specialconditions = "小提示：新年勋章在元宵节前有效。";
			break;
		case TaskParameter.TASK_TYPE_PHOTO_LIFE:
			this.task_type = TaskParameter.TASK_TYPE_MEDAL;
			this.task_name = "\"图录生活\"任务";
			this.task_descriptions = "任务说明: " + "在逗萌上连续用图片记录21天生活的点滴";
			this.task_award_info = "奖励“逗萌达人”勋章";
			task_award_specialconditions = "小提示: 如果连续10天没有记录生活，勋章将会被收回哦。";
			// task_total_quantity is the target count: 21 days here, against a default of 1 for
			// one-off tasks.
			this.task_total_quantity = 21;
			break;
		case TaskParameter.TASK_TYPE_MOST_FANS:
			this.task_type = TaskParameter.TASK_TYPE_MEDAL;
			this.task_name = "\"众星捧月\"任务";
			this.task_descriptions = "任务说明: " + "粉丝达到1000人数";
			this.task_award_info = "奖励“逗萌萌主”勋章";
			this.task_total_quantity = 1000;
			break;
		case TaskParameter.TASK_TYPE_MEDAL_LEADER:
			this.task_type = TaskParameter.TASK_TYPE_MEDAL;
			this.task_name = "\"初露锋芒\"任务";
			this.task_descriptions = "任务说明: " + "成为频道主后,频道成员达到500人";
			this.task_award_info = "奖励“逗萌队长”勋章";
			this.task_total_quantity = 500;
			break;
		case TaskParameter.TASK_TYPE_MEDAL_CAVALIER:
			this.task_type = TaskParameter.TASK_TYPE_MEDAL;
			this.task_name = "\"霸气侧漏\"任务";
			this.task_descriptions = "任务说明: " + "成为频道主后,频道成员达到3000人";
			this.task_award_info = "奖励“逗萌骑士”勋章";
			this.task_total_quantity = 3000;
			break;
		case TaskParameter.TASK_TYPE_MEDAL_HERO:
			this.task_type = TaskParameter.TASK_TYPE_MEDAL;
			this.task_name = "\"威震逗萌\"任务";
			this.task_descriptions = "任务说明: " + "成为频道主后,频道成员达到10000人";
			this.task_award_info = "奖励“超级英雄”勋章";
			this.task_total_quantity = 10000;
			break;
		case TaskParameter.TASK_TYPE_PERFECT_INFO:
			this.task_name = "完善资料任务";
			this.task_descriptions = "任务说明: " + "将个人资料完善到90%以上";
			break;
		case TaskParameter.TASK_TYPE_INITIATIVE:
			this.task_name = "主动出击任务";
			this.task_descriptions = "任务说明: " + "给50张喜欢的图片点赞";
			this.task_award_info = "奖励: 魅力值+10";
			this.task_total_quantity = 50;
			break;
		// The target ends at 10, the later of its two assignments.
		case TaskParameter.TASK_TYPE_RISE:
			this.task_name = "发奋图强任务";
			this.task_descriptions = "任务说明: " + "累积上传10张生活动态图片";
			this.task_total_quantity = 3;
			this.task_award_info = "奖励: 魅力值+10";
			this.task_total_quantity = 10;
			break;
		case TaskParameter.TASK_TYPE_MAKE_FRIENDS:
			this.task_name = "结交好友任务";
			this.task_descriptions = "任务说明: " + "累积结交10个好友";
			this.task_award_info = "奖励: 魅力值+10";
			this.task_total_quantity = 10;
			break;
		case TaskParameter.TASK_TYPE_SHARETO_OTHERS:
			this.task_name = "邀请好友任务";
			this.task_descriptions = "任务说明: " + "通过QQ或微信邀请好友加入逗萌吧";
			break;
		case TaskParameter.TASK_TYPE_SAY_LOVE:
			this.task_name = "爱要说出口任务";
			this.task_descriptions = "任务说明: " + "在应用商店给逗萌好评并备注逗逗号后截图发送给“逗萌官方”";
			this.task_award_info = "奖励: 魅力值+10";
			// Completion kind changes from one-time to once per version here, and to daily for the
			// next two cases.
			this.task_type_complete_info = TASK_TYPE_COMPLETET_EVERYVERSION;
			break;
		case TaskParameter.TASK_TYPE_SHARE_PHOTOS:
			this.task_name = "发布照片任务";
			this.task_descriptions = "任务说明: " + "每天上传一张照片记录生活的美好";
			this.task_type_complete_info = TASK_TYPE_COMPLETET_EVERYDAY;
			break;
		case TaskParameter.TASK_TYPE_RANDOMCHAT:
			this.task_name = "随机聊天任务";
			this.task_descriptions = "任务说明: " + "在一次随机聊天中超过3分钟";
			// Restores the double-points note that the reset above cleared.
			this.task_award_specialconditions = "女性用户享受双倍积分(+10)";
			this.task_type_complete_info = TASK_TYPE_COMPLETET_EVERYDAY;
			break;
		case TaskParameter.TASK_TYPE_PRAISE:
			this.task_name = "点赞狂魔任务";
			this.task_descriptions = "任务说明: " + "送出10个赞给喜欢的照片";
			this.task_total_quantity = 10;
			break;
		case TaskParameter.TASK_TYPE_SHARE_PHOTO_ONLY:
			this.task_name = "分享美图任务";
			this.task_descriptions = "任务说明: " + "分享一张喜欢的照片到朋友圈";
			break;
		}

	}


	/** 任务类型_途径 */
	public static String TASK_TYPE_COMPLETET_ONETIME = "任务类型: 一次性";
	public static String TASK_TYPE_COMPLETET_EVERYDAY = "任务类型: 每日可领取";
	public static String TASK_TYPE_COMPLETET_EVERYVERSION = "任务类型: 每版本可领取";

	/** 前往完成任务 */
	public static String TASK_TO_COMPLETET = "前往完成任务";
	/** 已完成任务 */
	public static String TASK_COMPLETETED = "已完成任务";

	/**
	 * isShow and medalId gate the temporary medal in getTaskList_Medal: it appears only when
	 * isShow is 1 and medalId equals getTempTaskId(), 2001; with these defaults, 0 and 998, it is
	 * left out.
	 */
	public static int isShow = 0;
	public static int medalId = TaskParameter.TASK_TYPE_TEMP;

	/**
	 * 任务列表
	 * 
	 * @return
	 */
	public static ArrayList<Task> getTasks(int typeTask) {
		// Category 0 gives the score list, 1 the medal list, and any other value a new empty list.
		if (typeTask == TaskParameter.TASK_TYPE_SCORE) {
			return getTaskList_Score();
		} else if (typeTask == TaskParameter.TASK_TYPE_MEDAL) {
			return getTaskList_Medal();
		}
		return new ArrayList<Task>();
	}

	/**
	 * Builds a fresh Task for each of the fifteen ids and adds it, including the temporary medal
	 * task whatever isShow and medalId hold.
	 */
	public static void initTaskDB() {
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_SHARE_PHOTOS));
		TasksDB.instance().addTask(
			new Task(TaskParameter.TASK_TYPE_PRAISE));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_SHARE_PHOTO_ONLY));

		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_PERFECT_INFO));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_INITIATIVE));
		TasksDB.instance().addTask(new Task(TaskParameter.TASK_TYPE_RISE));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_MAKE_FRIENDS));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_SHARETO_OTHERS));
		TasksDB.instance().addTask(new Task(TaskParameter.TASK_TYPE_SAY_LOVE));

		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_PHOTO_LIFE));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_MOST_FANS));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_TEMP));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_MEDAL_LEADER));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_MEDAL_CAVALIER));
		TasksDB.instance().addTask(
				new Task(TaskParameter.TASK_TYPE_MEDAL_HERO));
	}

	/**
	 * 分数
	 */
	public static ArrayList<Task> getTaskList_Score() {
		// Each call returns a new list of the nine score tasks in this fixed order.
		ArrayList<Task> tasks = new ArrayList<Task>();

		tasks.add(new Task(TaskParameter.TASK_TYPE_SHARE_PHOTOS));

		tasks.add(new Task(TaskParameter.TASK_TYPE_PRAISE));
		tasks.add(new Task(TaskParameter.TASK_TYPE_SHARE_PHOTO_ONLY));

		// 完善资料任务
		tasks.add(new Task(TaskParameter.TASK_TYPE_PERFECT_INFO));
		tasks.add(new Task(TaskParameter.TASK_TYPE_INITIATIVE));
		tasks.add(new Task(TaskParameter.TASK_TYPE_RISE));
		tasks.add(new Task(TaskParameter.TASK_TYPE_MAKE_FRIENDS));
		tasks.add(new Task(TaskParameter.TASK_TYPE_SHARETO_OTHERS));
		tasks.add(new Task(TaskParameter.TASK_TYPE_SAY_LOVE));

		return tasks;
	}

	/**
	 * 勋章
	 */
	public static ArrayList<Task> getTaskList_Medal() {
		// Yields six tasks with the temporary one first when the gate passes, otherwise five.
		ArrayList<Task> tasks = new ArrayList<Task>();
		if (isShow == 1 && medalId == TaskParameter.getTempTaskId()) {
			tasks.add(new Task(TaskParameter.TASK_TYPE_TEMP));
		}

		tasks.add(new Task(TaskParameter.TASK_TYPE_PHOTO_LIFE));
		tasks.add(new Task(TaskParameter.TASK_TYPE_MOST_FANS));
		tasks.add(new Task(TaskParameter.TASK_TYPE_MEDAL_LEADER));
		tasks.add(new Task(TaskParameter.TASK_TYPE_MEDAL_CAVALIER));
		tasks.add(new Task(TaskParameter.TASK_TYPE_MEDAL_HERO));

		return tasks;
	}

	/**
	 * True only when signature, aboutMe, favorite and job are all non-empty; one empty text makes
	 * it false.
	 */
	public static  boolean isMyProfilePerfect(){
		return ResourceManager.mMyProfile.signature.length() > 0
				&& ResourceManager.mMyProfile.aboutMe.length() > 0
				&& ResourceManager.mMyProfile.favorite.length() > 0
				&& ResourceManager.mMyProfile.job.length() > 0;
	}
	
}

/*
 * Picks the level or medal badge shown for a user and sets it as an ImageView background. The same
 * pair of methods exists four times, for UserProfile, Explore, Feed and HotBodys, each reading the
 * same-named fields medalType, grade, photoMedal, fanMedal and tempMedal. Any change to the rules
 * must be made in all four copies to keep them alike. setLvIcon clears the background and then
 * branches on medalType. For medalType 0 it hands off to setLvIconForNoneMedalType, which combines
 * grade with the medal flags.
 */
package com.velvatra.honey.common;

import android.graphics.Color;
import android.widget.ImageView;

import com.velvatra.honey.R;

public class UserUtils {
	/**
	 * Chooses by medalType: 1000 uses grade, each of 1001 to 1005 and 2001 maps to one fixed medal
	 * drawable, and 0 defers to the flag-based rule. Any other value leaves the view transparent.
	 */
	public static void setLvIcon(UserProfile mCell,ImageView lv_icon) {
		/**medalType 0默认, 1000按用户等级, 1001集帅章, 1002集粉章, 1003-1005其他勋章, 2001临时君*/
		lv_icon.setBackgroundColor(Color.TRANSPARENT);
		// The transparent background set just above remains whenever no case below assigns a
		// drawable. This means a view does not keep an earlier user's badge.
		switch (mCell.medalType) {
		case 0://0默认
			setLvIconForNoneMedalType(mCell,lv_icon);
			break;
		case 1000:// 按等级显示
			// Only grades 4 to 8 have a badge; for example, medalType 1000 with grade 3 or 9 ends
			// with no icon.
			switch (mCell.grade) {
			case 4:
				lv_icon.setBackgroundResource(R.drawable.lv4_icon);
				break;
			case 5:
				lv_icon.setBackgroundResource(R.drawable.lv5_icon);
				break;
			case 6:
				lv_icon.setBackgroundResource(R.drawable.lv6_icon);
				break;
			case 7:
				lv_icon.setBackgroundResource(R.drawable.lv7_icon);
				break;
			case 8:
				lv_icon.setBackgroundResource(R.drawable.lv8_icon);
				break;
			default:
				break;
			}
		
			break;
		// Fixed medals ignore grade and the 0/1 flags entirely, so a user with medalType 1001
		// shows the photo medal even when photoMedal is 0.
		case 1001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
			break;
		case 1002:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
			break;
		case 1003:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_leader);
			break;
		case 1004:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_cavalier);
			break;
		case 1005:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_hero);
			break;
		case 2001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
			break;
		// Unknown medalType values fall here and keep the transparent background.
		default:
			break;
		}

	}
	/**
	 * This method does not clear the background itself. Called directly with grade 2 and no flags,
	 * it leaves whatever background the view already had.
	 */
	public static void setLvIconForNoneMedalType(UserProfile mCell,ImageView lv_icon) {
		// Grade sets a first background, then each medal flag equal to exactly 1 overwrites it in
		// the order photo, fans, temp, so the last held medal wins. For example, grade 6 with
		// photoMedal 1 and tempMedal 1 ends on medal_icon_temp.
		switch (mCell.grade) {
		case 4:
			lv_icon.setBackgroundResource(R.drawable.lv4_icon);
			break;
		case 5:
			lv_icon.setBackgroundResource(R.drawable.lv5_icon);
			break;
		case 6:
			lv_icon.setBackgroundResource(R.drawable.lv6_icon);
			break;
		case 7:
			lv_icon.setBackgroundResource(R.drawable.lv7_icon);
			break;
		case 8:
			lv_icon.setBackgroundResource(R.drawable.lv8_icon);
			break;
		default:
			break;
		}

		// A flag of 2, or any value other than 1, counts as not held.
		if (mCell.photoMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
		}

		if (mCell.fanMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
		}

		if (mCell.tempMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
		}

	}
	
	/**
	 * Same rule as the UserProfile overload, reading the fields of an Explore entry.
	 */
	public static void setLvIcon(Explore mCell,ImageView lv_icon) {
		/**medalType 0默认, 1000按用户等级, 1001集帅章, 1002集粉章, 1003-1005其他勋章, 2001临时君*/
		lv_icon.setBackgroundColor(Color.TRANSPARENT);
		switch (mCell.medalType) {
		case 0://0默认
			setLvIconForNoneMedalType(mCell,lv_icon);
			break;
		case 1000:// 按等级显示
			switch (mCell.grade) {
			case 4:
				lv_icon.setBackgroundResource(R.drawable.lv4_icon);
				break;
			case 5:
				lv_icon.setBackgroundResource(R.drawable.lv5_icon);
				break;
			case 6:
				lv_icon.setBackgroundResource(R.drawable.lv6_icon);
				break;
			case 7:
				lv_icon.setBackgroundResource(R.drawable.lv7_icon);
				break;
			case 8:
				lv_icon.setBackgroundResource(R.drawable.lv8_icon);
				break;
			default:
				break;
			}
		
			break;
		case 1001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
			break;
		case 1002:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
			break;
		case 1003:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_leader);
			break;
		case 1004:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_cavalier);
			break;
		case 1005:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_hero);
			break;
		case 2001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
			break;
		default:
			break;
		}

	}
	/**
	 * Flag-based fallback for Explore with the same ordering, so tempMedal again overrides
	 * fanMedal and photoMedal.
	 */
	public static void setLvIconForNoneMedalType(Explore mCell,ImageView lv_icon) {
		switch (mCell.grade) {
		case 4:
			lv_icon.setBackgroundResource(R.drawable.lv4_icon);
			break;
		case 5:
			lv_icon.setBackgroundResource(R.drawable.lv5_icon);
			break;
		case 6:
			lv_icon.setBackgroundResource(R.drawable.lv6_icon);
			break;
		case 7:
			lv_icon.setBackgroundResource(R.drawable.lv7_icon);
			break;
		case 8:
			lv_icon.setBackgroundResource(R.drawable.lv8_icon);
			break;
		default:
			break;
		}

		if (mCell.photoMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
		}

		if (mCell.fanMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
		}

		if (mCell.tempMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
		}

	}
	/**
	 * Feed variant of the medalType switch; values other than 0, 1000 to 1005 and 2001 leave the
	 * cleared background.
	 */
	public static void setLvIcon(Feed mCell,ImageView lv_icon) {
		/**medalType 0默认, 1000按用户等级, 1001集帅章, 1002集粉章, 1003-1005其他勋章, 2001临时君*/
		lv_icon.setBackgroundColor(Color.TRANSPARENT);
		switch (mCell.medalType) {
		case 0://0默认
			setLvIconForNoneMedalType(mCell,lv_icon);
			break;
		case 1000:// 按等级显示
			switch (mCell.grade) {
			case 4:
				lv_icon.setBackgroundResource(R.drawable.lv4_icon);
				break;
			case 5:
				lv_icon.setBackgroundResource(R.drawable.lv5_icon);
				break;
			case 6:
				lv_icon.setBackgroundResource(R.drawable.lv6_icon);
				break;
			case 7:
				lv_icon.setBackgroundResource(R.drawable.lv7_icon);
				break;
			case 8:
				lv_icon.setBackgroundResource(R.drawable.lv8_icon);
				break;
			default:
				break;
			}
		
			break;
		case 1001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
			break;
		case 1002:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
			break;
		case 1003:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_leader);
			break;
		case 1004:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_cavalier);
			break;
		case 1005:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_hero);
			break;
		case 2001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
			break;
		default:
			break;
		}

	}
	/**
	 * Feed variant of the fallback: grade badge first, then the photo, fans and temp flags, with
	 * the last match winning.
	 */
	public static void setLvIconForNoneMedalType(Feed mCell,ImageView lv_icon) {
		switch (mCell.grade) {
		case 4:
			lv_icon.setBackgroundResource(R.drawable.lv4_icon);
			break;
		case 5:
			lv_icon.setBackgroundResource(R.drawable.lv5_icon);
			break;
		case 6:
			lv_icon.setBackgroundResource(R.drawable.lv6_icon);
			break;
		case 7:
			lv_icon.setBackgroundResource(R.drawable.lv7_icon);
			break;
		case 8:
			lv_icon.setBackgroundResource(R.drawable.lv8_icon);
			break;
		default:
			break;
		}

		if (mCell.photoMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
		}

		if (mCell.fanMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
		}

		if (mCell.tempMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
		}

	}
	/**
	 * HotBodys variant; medalType 1000 shows nothing for grades outside 4 to 8.
	 */
	public static void setLvIcon(HotBodys mCell,ImageView lv_icon) {
		/**medalType 0默认, 1000按用户等级, 1001集帅章, 1002集粉章, 1003-1005其他勋章, 2001临时君*/
		lv_icon.setBackgroundColor(Color.TRANSPARENT);
		switch (mCell.medalType) {
		case 0://0默认
			setLvIconForNoneMedalType(mCell,lv_icon);
			break;
		case 1000:// 按等级显示
			switch (mCell.grade) {
			case 4:
				lv_icon.setBackgroundResource(R.drawable.lv4_icon);
				break;
			case 5:
				lv_icon.setBackgroundResource(R.drawable.lv5_icon);
				break;
			case 6:
				lv_icon.setBackgroundResource(R.drawable.lv6_icon);
				break;
			case 7:
				lv_icon.setBackgroundResource(R.drawable.lv7_icon);
				break;
			case 8:
				lv_icon.setBackgroundResource(R.drawable.lv8_icon);
				break;
			default:
				break;
			}
		
			break;
		case 1001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
			break;
		case 1002:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
			break;
		case 1003:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_leader);
			break;
		case 1004:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_cavalier);
			break;
		case 1005:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_hero);
			break;
		case 2001:
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
			break;
		default:
			break;
		}

	}
	/**
	 * HotBodys variant of the fallback, with the same overwrite order.
	 */
	public static void setLvIconForNoneMedalType(HotBodys mCell,ImageView lv_icon) {
		switch (mCell.grade) {
		case 4:
			lv_icon.setBackgroundResource(R.drawable.lv4_icon);
			break;
		case 5:
			lv_icon.setBackgroundResource(R.drawable.lv5_icon);
			break;
		case 6:
			lv_icon.setBackgroundResource(R.drawable.lv6_icon);
			break;
		case 7:
			lv_icon.setBackgroundResource(R.drawable.lv7_icon);
			break;
		case 8:
			lv_icon.setBackgroundResource(R.drawable.lv8_icon);
			break;
		default:
			break;
		}

		if (mCell.photoMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_photo);
		}

		if (mCell.fanMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_fans);
		}

		if (mCell.tempMedal == 1) {
			lv_icon.setBackgroundResource(R.drawable.medal_icon_temp);
		}

	}
}

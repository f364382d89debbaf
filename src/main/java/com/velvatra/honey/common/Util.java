/*
 * Static helpers with no instance state, grouped by concern: screen metrics, text helpers, date
 * handling, bitmap decoding and saving, downloads and cache cleanup, chat database upkeep,
 * sign-out, notification parsing and sharing. The chat date helpers and isTimeNew read dates
 * through parseDate, which accepts both the full timestamp and the day-only form, and each call
 * builds its own strict formatter. Every JPEG goes through writeJpeg, which writes a temp file and
 * then renames it. downLoadFile blocks on the network, so it belongs on a worker thread.
 * savephototoLocal and the logout request start their own threads and post their toasts back to
 * the main looper.
 */
package com.velvatra.honey.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.R;
import com.velvatra.honey.Service_NetAndOnlineStatus;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import zy.com.youmi.honey.common.zy_Utils;

/**
 * 通用工具：屏幕尺寸、md5、日期格式与比较、键盘、图片的解码/保存、文件下载与缓存清理、
 * 聊天数据库检查、退出账号、系统通知解析、分享等。
 * 本地保存的日期一律为 "yyyy-MM-dd HH:mm:ss"（getCurDate），日为 "yyyy-MM-dd"（getCurDay）。
 */
public class Util {

	/** downLoadFile 的文件类型 */
	public static final int type_voice = 1;
	/**
	 * Each type selects a cache directory in downLoadFile; any other value makes it return false
	 * without touching the network.
	 */
	public static final int type_video = 2;
	public static final int type_backmusic = 3;

	/**
	 * parseDate tries this full pattern first and then the day pattern, so a stored "2015-06-01"
	 * still parses, as midnight of that day.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY_FORMAT = "yyyy-MM-dd";

	/** 聊天记录中两条消息相隔不超过此时长时，不重复显示时间 */
	private static final long CHAT_TIME_GAP = 5 * 60 * 1000L;
	/** clearLastCaches 删除早于此时长的缓存文件 */
	private static final long LAST_CACHE_AGE = 7 * 24 * 60 * 60 * 1000L;

	/** 聊天数据库应有的列，旧版本建的表缺少的列由 checkChatDB 补上 */
	private static final String[][] CHATSBOX_COLUMNS = { { "id", "TEXT" }, { "ownerId", "TEXT" },
			{ "userId", "TEXT" }, { "nickname", "TEXT" }, { "profileThumb", "TEXT" }, { "content", "TEXT" },
			{ "date", "TEXT" }, { "newmsgcount", "INTEGER" }, { "lastMsgSendState", "INTEGER" }, { "type", "TEXT" } };
	private static final String[][] CHATROOMBOX_COLUMNS = { { "id", "TEXT" }, { "ownerId", "TEXT" },
			{ "userId", "TEXT" }, { "nickname", "TEXT" }, { "profileThumb", "TEXT" }, { "content", "TEXT" },
			{ "date", "TEXT" }, { "type", "TEXT" }, { "profileUrl", "TEXT" }, { "voiceLength", "TEXT" },
			{ "photoUrl", "TEXT" }, { "msgForm", "INTEGER" }, { "sendstate", "INTEGER" }, { "unsend_content", "TEXT" },
			{ "thumbUrl", "TEXT" }, { "otherUserId", "TEXT" }, { "otherUserNick", "TEXT" },
			{ "otherUserProfileThumb", "TEXT" }, { "system_NotificationDynamicId", "TEXT" },
			{ "system_NotificationThumbUrl", "TEXT" }, { "system_Notificationtext", "TEXT" } };

	// ---------------------------------------------------------------- 屏幕

	public static int getscreenwidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getscreenheight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度（像素），取系统资源 status_bar_height */
	public static int getStatusBarHeight() {
		// Resources.getSystem() reads the framework's own dimen, so no Context is needed; an
		// identifier of 0 means the resource is absent, and the height is reported as 0.
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	// ---------------------------------------------------------------- 字符串

	/** 32位小写十六进制 md5 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// UTF-8 fixes the byte sequence, so the same text hashes the same on every device; a
			// null str throws inside the try, and the method returns an empty string.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff maps the signed byte to 0..255, so -1 prints as "ff"; %02x
				// pads 0x0a to "0a", which keeps the result at 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 取出文字中所有 "{...}" 片段（含括号），如 "hi {12,Tom}" 得到 "{12,Tom}" */
	public static ArrayList<String> subStrings(String str) {
		ArrayList<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		// The class [^{}] excludes nested braces, so "a {x {y} z}" yields only "{y}", and an
		// unclosed "{" yields nothing.
		Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(str);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}

	/** 非空且全为数字 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII Unicode digits, such as full-width ones.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** 把 text 中出现的 digit 标成 color 色 */
	public static SpannableString gettextstyle(String text, String digit, int color) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		// An empty digit is skipped because indexOf("") matches at every position, and the loop
		// would never advance.
		if (digit != null && digit.length() > 0) {
			int index = text.indexOf(digit);
			while (index >= 0) {
				// A fresh span is needed for each match because setting the same span object again
				// only moves it.
				span.setSpan(new ForegroundColorSpan(color), index, index + digit.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the end of each match, so occurrences never overlap:
				// "aaa" with digit "aa" colours only the first two characters.
				index = text.indexOf(digit, index + digit.length());
			}
		}
		return span;
	}

	/** 复制文字到剪贴板 */
	public static void clipText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- 日期

	private static SimpleDateFormat format(String pattern) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe;
		// setLenient(false) rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		sdf.setLenient(false);
		return sdf;
	}

	private static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// trim() lets values with stray spaces parse. Null is returned for anything
			// unparseable, and each caller here handles that null itself.
			return format(DATE_FORMAT).parse(date.trim());
		} catch (ParseException e) {
			try {
				return format(DAY_FORMAT).parse(date.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" */
	public static String getCurDate() {
		return format(DATE_FORMAT).format(new Date());
	}

	/** 今天 "yyyy-MM-dd" */
	public static String getCurDay() {
		return format(DAY_FORMAT).format(new Date());
	}

	/** 当前时间，可用作文件名 "yyyy_MM_dd_HH_mm_ss" */
	public static String getCurDateforFileName() {
		return format("yyyy_MM_dd_HH_mm_ss").format(new Date());
	}

	/** 当前时间（到毫秒）的 md5，用作会话id */
	public static String getCurDatetoMd5() {
		// Millisecond precision gives different ids to two calls in the same second; two calls in
		// the same millisecond get the same id.
		return md5(format("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
	}

	/** 距现在多久：刚刚 / N分钟前 / N小时前 / N天前，超过30天显示日期 */
	public static String twoDateDistance(String date) {
		Date d = parseDate(date);
		if (d == null) {
			// An unparseable date is shown as given, and null is shown as empty text.
			return date == null ? "" : date;
		}
		// Example: 90 minutes ago gives 5,400,000 ms, which is under a day, and 5,400,000 /
		// 3,600,000 = 1, so the text is "1小时前". Integer division always rounds down, and a future
		// date gives a negative distance that lands in "刚刚".
		long distance = System.currentTimeMillis() - d.getTime();
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		long day = 24 * hour;
		if (distance < minute) {
			return "刚刚";
		} else if (distance < hour) {
			return distance / minute + "分钟前";
		} else if (distance < day) {
			return distance / hour + "小时前";
		} else if (distance < 30 * day) {
			return distance / day + "天前";
		}
		// At 30 days or more, only the calendar day is shown, without the time.
		return format(DAY_FORMAT).format(d);
	}

	/** 两条聊天消息的时间是否相近（相隔不超过5分钟），相近时不重复显示时间 */
	public static boolean twoDateDistance(String date1, String date2) {
		Date d1 = parseDate(date1);
		Date d2 = parseDate(date2);
		if (d1 == null || d2 == null) {
			return false;
		}
		// Math.abs makes the argument order irrelevant; because of <=, times exactly 5 minutes
		// apart still count as close.
		return Math.abs(d1.getTime() - d2.getTime()) <= CHAT_TIME_GAP;
	}

	/** 聊天时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm" */
	public static String msgDatefromNow(String date) {
		Date d = parseDate(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		Calendar yesterday = Calendar.getInstance();
		// Stepping back one day from today's calendar crosses year boundaries, so on 1 January
		// this is 31 December of the previous year, and isSameDay's year-plus-day-of-year check
		// still matches.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(c, now)) {
			return format("HH:mm").format(d);
		} else if (isSameDay(c, yesterday)) {
			return "昨天 " + format("HH:mm").format(d);
		} else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm").format(d);
		}
		return format("yyyy-MM-dd HH:mm").format(d);
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** 日期（年、月、日以 ResourceManager.date_separator 分隔）是否晚于今天；无法解析时也返回 true */
	public static boolean isDateOverNow(String date) {
		String sep = ResourceManager.date_separator;
		try {
			// The pattern is assembled at call time from the separator. Today is reparsed from
			// getCurDay to get midnight, so a date equal to today is not after it and gives false.
			Date d = format("yyyy" + sep + "MM" + sep + "dd").parse(date);
			Date today = format(DAY_FORMAT).parse(getCurDay());
			return d.after(today);
		} catch (Exception e) {
			return true;
		}
	}

	/** 现在是否已过中午12点 */
	public static boolean isTimePass12() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
	}

	/** curDate 是否晚于 time（两者都是 "yyyy-MM-dd HH:mm:ss"），无法解析时返回 false */
	public static boolean isTimeNew(String curDate, String time) {
		Date d1 = parseDate(curDate);
		Date d2 = parseDate(time);
		if (d1 == null || d2 == null) {
			return false;
		}
		// Equal times give false because after is strict.
		return d1.after(d2);
	}

	/**
	 * 离线消息的 UTC 时间戳（如 "2015-06-01T03:04:05.123+00:00" 或以 Z 结尾）转为本地
	 * "yyyy-MM-dd HH:mm:ss"；无法解析时返回当前时间。
	 */
	public static String transform(String stamp) {
		try {
			// Example: "2015-06-01T03:04:05.123Z" loses the Z, then the ".123" fraction, then T
			// becomes a space. The resulting "2015-06-01 03:04:05" is read as UTC, and in a UTC+8
			// zone it is returned as "2015-06-01 11:04:05".
			String s = stamp.trim();
			if (s.endsWith("Z")) {
				s = s.substring(0, s.length() - 1);
			} else if (s.endsWith("+00:00")) {
				s = s.substring(0, s.length() - 6);
			}
			int dot = s.indexOf('.');
			if (dot > 0) {
				s = s.substring(0, dot);
			}
			s = s.replace('T', ' ');
			SimpleDateFormat utc = format(DATE_FORMAT);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Two formatters shift the hours: one fixed to UTC reads the stamp, and one in the
			// default zone writes it.
			return format(DATE_FORMAT).format(utc.parse(s));
		} catch (Exception e) {
			// A null or malformed stamp becomes the current time instead of an error, so the
			// message still gets a date.
			return getCurDate();
		}
	}

	// ---------------------------------------------------------------- 键盘

	public static void closeKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view's window token is used so the keyboard can still be
		// hidden.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void openKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling this while the keyboard is already
		// shown hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	// ---------------------------------------------------------------- 图片

	/** 以 RGB_565 读取图片资源，省内存；非位图资源（如 xml 图形）按普通方式取 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4, which halves memory wherever
		// the decoder honours the preference.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = null;
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(resId);
			bmp = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			bmp = null;
		} finally {
			closeQuietly(is);
		}
		// decodeStream returns null for resources that are not bitmaps, such as XML drawables, so
		// those are loaded through the normal getDrawable path.
		if (bmp == null) {
			return context.getResources().getDrawable(resId);
		}
		return new BitmapDrawable(context.getResources(), bmp);
	}

	/** 保存为 JPEG 到 ResourceManager.TEMP_PATH/name */
	public static void saveBitmap(Bitmap bmp, String name, int quality) {
		writeJpeg(bmp, new File(ResourceManager.TEMP_PATH, name), quality);
	}

	/** 同 saveBitmap：保存为 JPEG 到 ResourceManager.TEMP_PATH/name */
	public static void saveBitmaptoTemp(Bitmap bmp, String name, int quality) {
		writeJpeg(bmp, new File(ResourceManager.TEMP_PATH, name), quality);
	}

	/** 相册缩略图，保存到 ResourceManager.IMAGE_CACHE_DIR/LocalAlbumCache/name */
	public static void saveAlbumBitmap(Bitmap bmp, String name) {
		writeJpeg(bmp, new File(ResourceManager.IMAGE_CACHE_DIR + "/LocalAlbumCache", name), 80);
	}

	/**
	 * Returns true only when compress succeeded and the temp file was renamed onto the target. On
	 * any failure the .tmp file is deleted and the target is not touched, so no reader sees a
	 * half-written JPEG; a null or recycled bitmap writes nothing.
	 */
	private static boolean writeJpeg(Bitmap bmp, File file, int quality) {
		if (bmp == null || bmp.isRecycled()) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream os = null;
		try {
			os = new FileOutputStream(tmp);
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
			os.flush();
			// The stream is closed before the rename so every byte is written to the temp file,
			// and os is nulled so the finally block does not close it again.
			os.close();
			os = null;
			if (ok && tmp.renameTo(file)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(os);
		}
		tmp.delete();
		return false;
	}

	/** 读取本地图片，宽度不超过 width */
	public static Bitmap getImage(Context context, String path, int width) {
		if (path == null) {
			return null;
		}
		return decodeFile(new File(path), width);
	}

	/** 读取本地图片；内存不足时降采样重试 */
	public static Bitmap decodeFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inSampleSize 1, 2, 4 and 8 are tried in turn, each halving width and height. Only
		// OutOfMemoryError moves to the next size, and after 8 the method gives up with null; a
		// file that is not an image returns null on the first attempt.
		for (int sample = 1; sample <= 8; sample *= 2) {
			opt.inSampleSize = sample;
			try {
				return BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			} catch (OutOfMemoryError e) {
				// 再用更小的采样
			}
		}
		return null;
	}

	/** 读取本地图片，宽度不超过 size（先按 2 的幂降采样，再缩放） */
	public static Bitmap decodeFile(File file, int size) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// The bounds pass decodes no pixels and only fills outWidth and outHeight, so the
			// sample size is chosen before any memory is spent.
			BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			int sample = 1;
			if (size > 0) {
				// Example with width 4000 and size 900: 4000/2 = 2000 and 4000/4 = 1000 both reach
				// 900, but 4000/8 = 500 does not. The sample stays 4, the image decodes 1000 wide,
				// and decodeImage then scales it to 900.
				while (opt.outWidth / (sample * 2) >= size) {
					sample *= 2;
				}
			}
			// A fresh Options clears inJustDecodeBounds; reusing the first object would decode
			// bounds again and return no bitmap.
			opt = new BitmapFactory.Options();
			opt.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			return decodeImage(bmp, size);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 等比缩放，使宽度不超过 size；本身不宽于 size 时原样返回 */
	public static Bitmap decodeImage(Bitmap bmp, int size) {
		if (bmp == null || size <= 0 || bmp.getWidth() <= size) {
			return bmp;
		}
		// Integer math keeps the aspect ratio: 1000x750 scaled to 900 gives 750*900/1000 = 675.
		// Math.max keeps very wide images at least 1 pixel tall, as createScaledBitmap needs a
		// positive height.
		int height = Math.max(1, bmp.getHeight() * size / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, size, height, true);
	}

	/** 把图片保存进相册（ResourceManager.CAMERA_ROOT），并提示结果 */
	public static void compressPhoto(final Context context, Bitmap bmp) {
		// The name combines a second-resolution timestamp with the millisecond remainder, so two
		// saves in the same second usually get different files.
		File file = new File(ResourceManager.CAMERA_ROOT, "IMAGE_" + getCurDateforFileName() + "_"
				+ System.currentTimeMillis() % 1000 + ".jpg");
		final boolean ok = writeJpeg(bmp, file, 90);
		if (ok) {
			// The scanner broadcast makes the file visible to gallery apps and is sent only after
			// the JPEG was written.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		// The toast is posted to the main looper because this may run on a worker thread, as it
		// does from savephototoLocal.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, ok ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 下载图片，加上 "by 昵称" 水印后保存进相册 */
	public static void savephototoLocal(final Context context, final String url, final String nickname) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					// loadImageSync blocks, which is why this body runs on its own thread; a
					// failed load leaves bmp null, and only the failure toast is shown.
					bmp = ImageLoader.getInstance().loadImageSync(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					Bitmap marked = zy_Utils.watermarkBitmap(context, bmp, "by " + nickname);
					// If watermarking returns null, the unmarked bitmap is saved instead.
					compressPhoto(context, marked != null ? marked : bmp);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	// ---------------------------------------------------------------- 文件

	/**
	 * 下载 url 到对应缓存：语音 RECORD_CACHE_DIR/md5(url)，视频 VIDEO_CACHE_DIR/md5(url)，
	 * 背景音乐 BACKMUSIC_CACHE_DIR/md5(url).mp3。完整下载返回 true。
	 */
	public static boolean downLoadFile(String url, int type) {
		String path;
		if (type == type_voice) {
			// Naming by md5(url) maps the same URL to the same file each time, so a repeat
			// download overwrites the earlier copy.
			path = ResourceManager.RECORD_CACHE_DIR + "/" + md5(url);
		} else if (type == type_video) {
			path = ResourceManager.VIDEO_CACHE_DIR + "/" + md5(url);
		} else if (type == type_backmusic) {
			path = ResourceManager.BACKMUSIC_CACHE_DIR + "/" + md5(url) + ".mp3";
		} else {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns false before the target is opened, so an existing
			// copy is left in place.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the response has no length header; in that case any read
			// that reaches end of stream counts as complete.
			long length = conn.getContentLength();
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				total += n;
			}
			os.flush();
			// On a length mismatch the partial file stays at path and false is returned.
			return length < 0 || total == length;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Streams close before the connection is disconnected, and each close swallows its own
			// failure so the later steps still run.
			closeQuietly(is);
			closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 删除文件或整个目录 */
	public static void deleteFileOrDirectory(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a non-empty directory; if listFiles
		// returns null, only the directory itself is tried.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFileOrDirectory(f);
				}
			}
		}
		file.delete();
	}

	/** 删除数据库目录下的所有文件（保留目录） */
	public static void deleteDBs(String dirPath) {
		// before = 0 selects the delete-everything mode, and the top directory itself is kept.
		deleteContents(new File(dirPath), 0);
	}

	/** 清空多媒体缓存：图片、临时文件、视频、语音、背景音乐 */
	public static void clearCaches() {
		for (String dir : cacheDirs()) {
			deleteContents(new File(dir), 0);
		}
	}

	/** 清理以前留下的缓存：删除7天前的缓存文件 */
	public static void clearLastCaches() {
		// Example: anything last modified more than 604,800,000 ms (7 days) before now is removed,
		// while subdirectories stay even when emptied.
		long before = System.currentTimeMillis() - LAST_CACHE_AGE;
		for (String dir : cacheDirs()) {
			deleteContents(new File(dir), before);
		}
	}

	private static String[] cacheDirs() {
		return new String[] { ResourceManager.IMAGE_CACHE_DIR, ResourceManager.TEMP_PATH,
				ResourceManager.VIDEO_CACHE_DIR, ResourceManager.RECORD_CACHE_DIR, ResourceManager.BACKMUSIC_CACHE_DIR };
	}

	/** 删除目录下的文件；before > 0 时只删修改时间早于 before 的文件 */
	private static void deleteContents(File dir, long before) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f, before);
				// In age mode directories are kept and only their old files are removed; in full
				// mode each directory is deleted after its contents.
				if (before <= 0) {
					f.delete();
				}
			} else if (before <= 0 || f.lastModified() < before) {
				f.delete();
			}
		}
	}

	/**
	 * Close failures are swallowed so that cleanup in finally blocks cannot throw over the real
	 * result.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------- 聊天

	/** 播放打招呼的 "Yo" 音效（R.raw.sound_yo） */
	public static void sayYO(Activity activity, SoundPool sndPool) {
		if (sndPool == null) {
			return;
		}
		final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The listener is set before load so the completion is not missed. It replaces any
		// listener the pool already had and also fires for later loads on the same pool.
		sndPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Status 0 means the sample loaded. Volume is the music stream's level as a
				// fraction of its maximum, so 6 of 15 plays at 0.4 on both channels.
				if (status == 0) {
					float volume = 1.0f;
					if (am != null) {
						int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						if (max > 0) {
							volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
						}
					}
					// The arguments are priority 1, loop 0 (play once) and rate 1.0 (normal
					// speed).
					soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
				}
			}
		});
		sndPool.load(activity, R.raw.sound_yo, 1);
	}

	/**
	 * 检查聊天数据库：已有的 chatsdb.db 若是旧版本建的、缺少列，则补上这些列，
	 * 使 ChatsDB 的读写不因缺列失败。
	 */
	public static void checkChatDB() {
		File dbFile = new File(ResourceManager.DBDIR_PATH + "/chatsdb.db");
		// A fresh install has no database file yet, and there is nothing to patch.
		if (!dbFile.exists()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			// The database is opened without the CREATE flag, so a file that vanished in between
			// fails into the catch. A failure on the first table skips the second one.
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			addMissingColumns(db, "CHATSBOX", CHATSBOX_COLUMNS);
			addMissingColumns(db, "CHATROOMBOX", CHATROOMBOX_COLUMNS);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private static void addMissingColumns(SQLiteDatabase db, String table, String[][] columns) {
		ArrayList<String> existing = new ArrayList<String>();
		// table_info returns one row per column, with the column name in its name field; a table
		// that does not exist returns no rows.
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(nameIndex));
			}
		} finally {
			cursor.close();
		}
		// 表还不存在时由 ChatsDB 创建
		if (existing.isEmpty()) {
			return;
		}
		for (String[] column : columns) {
			if (!existing.contains(column[0])) {
				// ADD COLUMN appends the column at the end, so existing rows read back null for
				// it.
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column[0] + " " + column[1]);
			}
		}
	}

	/** 退出当前账号：通知服务器（logout.json）、清除登录状态、断开聊天连接、停止在线服务、清空通知和该账号的内存数据 */
	public static void changeAccount(Context context) {
		// The application context outlives the calling Activity, so neither the logout thread nor
		// the cleanup holds on to it.
		final Context app = context.getApplicationContext();
		final UserProfile me = ResourceManager.mMyProfile;
		// The server is only told when a user id is known. The request runs on its own thread and
		// nothing waits for it, so local state is cleared whatever the response.
		if (me != null && me.userId != null && me.userId.length() > 0) {
			new Thread() {
				@Override
				public void run() {
					CommonUtils.logout(app, me.userId);
				}
			}.start();
		}
		SharedPreferencesUtils.saveLoginState(app, false);
		SharedPreferencesUtils.saveLoginUserId(app, "");
		try {
			// Each shutdown step has its own try so that a failure in one does not stop the rest.
			MyApplication.getInstance().exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			app.stopService(new Intent(app, Service_NetAndOnlineStatus.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
		// blockUsers is cleared while holding its own monitor; statusMaps and NewMsgCount are
		// reset without a lock.
		synchronized (ResourceManager.blockUsers) {
			ResourceManager.blockUsers.clear();
		}
		ResourceManager.statusMaps.clear();
		ResourceManager.NewMsgCount = 0;
	}

	/**
	 * 解析系统通知的 XML 消息体，例如
	 * &lt;content type="feed_at_notify" userId="1" nick="Tom" dynamicId="3" thumbUrl="..."&gt;文字&lt;/content&gt;，
	 * 由 MySaxHandler_System 写入 notification。
	 */
	public static void getSystem_Notification(String xml, System_Notification notification) {
		try {
			// A new reader is built per call. On malformed XML the error is printed, and
			// notification keeps whatever the handler had already set.
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each entity resolves to an empty stream, so parsing fetches nothing from
					// files or the network.
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(new MySaxHandler_System(notification));
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 分享随机聊天的排名（击败了 percent 的用户）到朋友圈 */
	public static void shareRandomRankToOthers(Context context, String percent, PlatformActionListener listener) {
		// 与 Dialog_Share 共用的分享图标
		String name = "honey_icon";
		File file = new File(ResourceManager.TEMP_PATH + "/" + name);
		// The icon is written once from the launcher drawable and reused by later shares; if
		// writing fails, the share goes out without an image.
		if (!file.exists()) {
			saveBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), name, 100);
		}

		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(4);
		sp.setTitle("我在逗萌随机聊天中击败了" + percent + "的用户!");
		sp.setText("我在逗萌随机聊天中击败了" + percent + "的用户! 逗萌里搜索\"" + ResourceManager.mMyProfile.userId
				+ "\"加我，跟我一起逗萌吧!");
		sp.setTitleUrl("http://www.app.example");
		sp.setUrl("http://www.app.example");
		if (file.exists()) {
			sp.setImagePath(file.getAbsolutePath());
		}
		Platform plat = ShareSDK.getPlatform(context, WechatMoments.NAME);
		// The outcome reaches the caller through listener, not through this method.
		plat.setPlatformActionListener(listener);
		plat.share(sp);
	}
}

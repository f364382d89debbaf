/*
 * Turns bracketed emoji codes in text into ImageSpans over drawables. getFileText reads three
 * emoji lists through FaceFileUtil once, then fills a per-type list and a code-to-emoji map from
 * the first list only. Each getExpressionString variant sizes the image from the TextView's text
 * size and hands the text to toSpannable. toSpannable parses the files on first use, then covers
 * every known code with a span. Text that matches the pattern but is not in the map stays as plain
 * text.
 */
package com.velvatra.honey.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvatra.honey.chat.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的表情代码（如 [微笑]）换成 FaceFileUtil 读出的表情图片。
 * 表情文件每行为 "图片文件名,表情代码"，例如 "emoji_001.png,[微笑]"；图片按文件名（去掉扩展名）取 drawable。
 * 返回的 SpannableString 保留原文字，表情代码只是被图片盖住，所以调用方按原文字位置加的 span 仍然对得上。
 */
public class FaceConversionUtil {

	/** 表情代码的样子：方括号里不含方括号的一段 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 没有 TextView 可量字号时用的字号（sp） */
	private static final float DEFAULT_TEXT_SIZE_SP = 16f;

	/**
	 * Lazily created singleton, guarded by the synchronized getInstace.
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/** 文字表情：表情代码 -> 表情 */
	private volatile HashMap<String, ChatEmoji> emojiMap = new HashMap<String, ChatEmoji>();

	/** 各类表情的列表，下标即 FaceFileUtil 的类型（0 图片, 1 Gif, 2 Game） */
	private volatile List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/**
	 * Set only after both collections have been replaced, so a reader that sees true also sees the
	 * finished lists.
	 */
	private volatile boolean parseDataOver = false;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 表情文件是否已经读完
	 */
	public boolean isParseDataOver() {
		return parseDataOver;
	}

	/**
	 * 读取三类表情文件并建立表情表，只做一次
	 */
	public synchronized void getFileText(Context context) {
		// Parsing happens at most once; calls after the first return at once.
		if (parseDataOver) {
			return;
		}
		List<List<ChatEmoji>> lists = new ArrayList<List<ChatEmoji>>();
		HashMap<String, ChatEmoji> map = new HashMap<String, ChatEmoji>();
		for (int type = 0; type < 3; type++) {
			List<ChatEmoji> list = parseData(FaceFileUtil.getEmojiFile(context, type), context);
			lists.add(list);
			// Only type 0 goes into the lookup map, so only those emojis replace codes in text;
			// the other types are reachable just through getEmojiList.
			if (type == 0) {
				for (ChatEmoji emoji : list) {
					map.put(emoji.getCharacter(), emoji);
				}
			}
		}
		// Built in locals and swapped in whole, so concurrent readers never see half-filled
		// collections.
		emojiLists = lists;
		emojiMap = map;
		parseDataOver = true;
	}

	/**
	 * 某一类表情（0 图片, 1 Gif, 2 Game）的列表，给表情面板用
	 */
	public List<ChatEmoji> getEmojiList(int emojiType) {
		// Before parsing, or for a type outside 0..2, this returns a new empty list.
		if (emojiType < 0 || emojiType >= emojiLists.size()) {
			return new ArrayList<ChatEmoji>();
		}
		return emojiLists.get(emojiType);
	}

	/**
	 * 把表情文件的每行 "文件名.扩展名,表情代码" 变成表情；没有逗号的行以文件名作代码，找不到图片的行跳过。
	 */
	private List<ChatEmoji> parseData(List<String> lines, Context context) {
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		if (lines == null) {
			return list;
		}
		for (String line : lines) {
			String text = line.trim();
			if (text.length() == 0) {
				continue;
			}
			// Example: the line "a_01.png,[smile]" gives fileName "a_01.png", faceName "a_01" (the
			// drawable name) and character "[smile]".
			int comma = text.indexOf(',');
			String fileName = comma < 0 ? text : text.substring(0, comma);
			int dot = fileName.lastIndexOf('.');
			String faceName = dot < 0 ? fileName : fileName.substring(0, dot);
			String character = comma < 0 ? faceName : text.substring(comma + 1);
			// getIdentifier returns 0 when no drawable has that name, and such lines are dropped.
			int resId = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			ChatEmoji emoji = new ChatEmoji();
			emoji.setId(resId);
			emoji.setCharacter(character);
			emoji.setFaceName(faceName);
			list.add(emoji);
		}
		return list;
	}

	/**
	 * 文字里的表情换成图片，图片约一行高（字号的 1.4 倍），与行底对齐
	 */
	public SpannableString getExpressionString(Context context, TextView textView, String str) {
		String text = str == null ? "" : str;
		return toSpannable(context, text, faceSize(context, textView, 1.4f), ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * 同 getExpressionString，但最多显示 maxLength 个字（一个表情算一个字），多出的截掉并以 "..." 结尾；
	 * 截断不会切开表情代码。
	 */
	public SpannableString getExpressionString(Context context, TextView textView, String str, int maxLength) {
		String text = str == null ? "" : str;
		ensureParsed(context);
		StringBuilder sb = new StringBuilder();
		int count = 0;
		int i = 0;
		Matcher matcher = FACE_PATTERN.matcher(text);
		// Each pass copies one visible unit, either a known emoji code, a surrogate pair or a
		// single char. Example: "ab[smile]cd" with maxLength 3 and [smile] known copies "a", "b",
		// "[smile]" and then adds "...".
		while (i < text.length() && count < maxLength) {
			int end = i + 1;
			// find(i) searches from i, so the match must begin exactly at i and be a known code.
			// Unknown bracket text is counted char by char.
			if (text.charAt(i) == '[' && matcher.find(i) && matcher.start() == i && emojiMap.containsKey(matcher.group())) {
				end = matcher.end();
			} else if (Character.isHighSurrogate(text.charAt(i)) && end < text.length()) {
				end++;
			}
			sb.append(text, i, end);
			count++;
			i = end;
		}
		// The ellipsis is added only when text was actually left out.
		if (i < text.length()) {
			sb.append("...");
		}
		return toSpannable(context, sb.toString(), faceSize(context, textView, 1.4f), ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * 名字、评论、标题这类单行文字用：图片与字一样大，落在基线上，不撑高行
	 */
	public SpannableString getExpressionStringForComments(Context context, TextView textView, String str) {
		String text = str == null ? "" : str;
		return toSpannable(context, text, faceSize(context, textView, 1.0f), ImageSpan.ALIGN_BASELINE);
	}

	private void ensureParsed(Context context) {
		if (!parseDataOver) {
			getFileText(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
	}

	private int faceSize(Context context, TextView textView, float scale) {
		float textSize;
		if (textView != null) {
			textSize = textView.getTextSize();
		} else {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
					context.getResources().getDisplayMetrics());
		}
		// Example: a 40px text size with scale 1.4 gives 56px. The floor of 1 keeps the drawable
		// bounds from being empty.
		return Math.max(1, Math.round(textSize * scale));
	}

	private SpannableString toSpannable(Context context, String text, int size, int align) {
		ensureParsed(context);
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			ChatEmoji emoji = emojiMap.get(matcher.group());
			if (emoji == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(emoji.getId());
			if (drawable == null) {
				continue;
			}
			// ImageSpan sizes itself from the drawable bounds, so they must be set before the span
			// is created.
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, align), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}

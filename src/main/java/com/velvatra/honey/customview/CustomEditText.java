package com.velvatra.honey.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 对话框里的输入框：setTexts 填入（可能带表情的）文字后把光标移到末尾，便于接着输入。
 * */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置文字并把光标放到最后
	 * */
	public void setTexts(CharSequence text) {
		setText(text);
		// The filters set by the caller may cut the text, so the cursor goes to the length that
		// is actually shown.
		setSelection(getText().length());
	}
}

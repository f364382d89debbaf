package com.velvatra.honey.customview;

import android.view.View;
import android.text.style.ClickableSpan;

import com.velvatra.honey.chat.ChatMsgEntity;

/**
 * 文字中可点击的一段（如“点击重新获取”、通知里的用户昵称）。构造时带了消息实体的，
 * 点击回调 onTextClick(entity)；否则回调 onTextClick()。
 * TextView 需要设置 LinkMovementMethod 才能收到点击。
 * */
public class MyTextClickSpan extends ClickableSpan {

	private ChatMsgEntity mEntity;
	private MyTextClickSpanListener mListener;

	public interface MyTextClickSpanListener {
		void onTextClick();
		void onTextClick(ChatMsgEntity mChatMsgEntity);
	}

	public MyTextClickSpan(MyTextClickSpanListener listener) {
		this.mListener = listener;
	}

	public MyTextClickSpan(ChatMsgEntity entity, MyTextClickSpanListener listener) {
		this.mEntity = entity;
		this.mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (mListener == null) {
			return;
		}
		if (mEntity != null) {
			mListener.onTextClick(mEntity);
		} else {
			mListener.onTextClick();
		}
	}
}

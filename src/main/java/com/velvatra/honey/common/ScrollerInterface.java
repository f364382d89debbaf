package com.velvatra.honey.common;

/**
 * 页面滚动通知：实现者按 type 处理一次滚动。
 */
public interface ScrollerInterface {
	void onScroll(int type);
}

/*
 * One-method callback passing an int action code to its implementer.
 */
package com.velvatra.honey.common;

public interface UserProfileListenerCallBack {
	public void updataUI(int action);
}

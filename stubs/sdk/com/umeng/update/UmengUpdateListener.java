/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener: the answer to an update
 * check (status 0 update, 1 no update, 2 no wifi, 3 time out).
 */
package com.umeng.update;

/**
 * Result of UmengUpdateAgent.update.
 */
public interface UmengUpdateListener {
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

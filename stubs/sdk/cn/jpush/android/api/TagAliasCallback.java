/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback: the answer to
 * JPushInterface.setAliasAndTags (0 means the alias and tags were taken).
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of setting a push alias and tags.
 */
public interface TagAliasCallback {
	public void gotResult(int responseCode, String alias, Set<String> tags);
}

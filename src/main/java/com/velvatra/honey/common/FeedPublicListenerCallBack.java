/*
 * Callbacks reporting a Feed's publishing: start, percent progress, completion or error.
 */
package com.velvatra.honey.common;

public interface FeedPublicListenerCallBack

{
	public void publicProgress(Feed feed,int percent);
	public void publicStart(Feed feed);
	public void publicComplete(Feed feed);
	public void publicError(Feed feed);
}

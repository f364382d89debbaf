/*
 * Callback that receives a GIF parse status flag and a frame index.
 */
package com.velvatra.honey.gif;

/**
 * gif 动画解析的监听
 * 
 */
public interface GifAction
{

	public void parseOk(boolean parseStatus, int frameIndex);
}

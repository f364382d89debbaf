/*
 * Pairs one GIF frame bitmap with its display delay value.
 */
package com.velvatra.honey.gif;

import android.graphics.Bitmap;

public class GifFrame
{

	public Bitmap image;

	public int delay;

	public GifFrame(Bitmap im, int del)
	{
		image = im;
		delay = del;
	}
}

// Stand-in for the gif library's GifDrawable (pl.droidsonroids.gif): the real one decodes with its own
// Android-only native code; this one lets Android's ImageDecoder decode the gif (an
// AnimatedImageDrawable that plays its frames) and wraps it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

/**
 * An animated gif from a resource. It starts playing when created; pause() holds the current frame.
 */
public class GifDrawable extends DrawableWrapper {

	public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
		super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id)));
		start();
	}

	public void start() {
		Drawable d = getDrawable();
		if (d instanceof Animatable)
			((Animatable) d).start();
	}

	public void pause() {
		Drawable d = getDrawable();
		if (d instanceof Animatable)
			((Animatable) d).stop();
	}
}

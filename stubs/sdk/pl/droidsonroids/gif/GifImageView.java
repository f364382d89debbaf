// Stand-in for the gif library's GifImageView (pl.droidsonroids.gif): an ImageView that shows a
// GifDrawable; the drawable animates itself, so a plain ImageView is all it needs here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for GifDrawables, inflated from layouts.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

// Stand-in for the SMS SDK's search (cn.smssdk.gui.SearchEngine). The SDK loads a pinyin table before
// a search can run; the stand-in's countries carry their pinyin, so there is nothing to load.
package cn.smssdk.gui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Matches a typed token against a list of index strings (case-insensitive "contains").
 */
public class SearchEngine {

	private ArrayList<String> index = new ArrayList<String>();

	/** Runs afterPrepare on a worker thread once the engine can be used. */
	public static void prepare(Context context, final Runnable afterPrepare) {
		new Thread("SMSSDK-search") {
			public void run() {
				if (afterPrepare != null)
					afterPrepare.run();
			}
		}.start();
	}

	public void setIndex(ArrayList<String> index) {
		this.index = index;
	}

	/** The index strings that contain token, in index order. */
	public ArrayList<String> match(String token) {
		ArrayList<String> res = new ArrayList<String>();
		String t = token.trim().toLowerCase(Locale.ROOT);
		for (String s : index) {
			if (s.toLowerCase(Locale.ROOT).contains(t))
				res.add(s);
		}
		return res;
	}
}

// Stand-in for the SMS SDK's country list (cn.smssdk.gui.CountryListView): the SDK's countries,
// grouped by the first letter of their pinyin, shown as "name  +zone code" and filtered by search.
package cn.smssdk.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Country picker list. getCountry(group, position) gives the picked country as
 * {name, zone code, id, pinyin}.
 */
public class CountryListView extends GroupListView {

	private ArrayList<ArrayList<String[]>> shown = new ArrayList<ArrayList<String[]>>();

	public CountryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onSearch(null);
	}

	/** Keeps only the countries matching token (all of them for an empty token). */
	public void onSearch(String token) {
		HashMap<Character, ArrayList<String[]>> grouped = SMSSDK.getGroupedCountryList();
		ArrayList<Character> letters = new ArrayList<Character>(grouped.keySet());
		Collections.sort(letters);

		SearchEngine engine = null;
		if (!TextUtils.isEmpty(token)) {
			ArrayList<String> index = new ArrayList<String>();
			for (ArrayList<String[]> group : grouped.values())
				for (String[] c : group)
					index.add(searchKey(c));
			engine = new SearchEngine();
			engine.setIndex(index);
		}
		ArrayList<String> matched = engine == null ? null : engine.match(token);

		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<ArrayList<String>> texts = new ArrayList<ArrayList<String>>();
		shown = new ArrayList<ArrayList<String[]>>();
		for (Character letter : letters) {
			ArrayList<String[]> group = new ArrayList<String[]>();
			ArrayList<String> groupTexts = new ArrayList<String>();
			for (String[] c : grouped.get(letter)) {
				if (matched == null || matched.contains(searchKey(c))) {
					group.add(c);
					groupTexts.add(c[0] + "  +" + c[1]);
				}
			}
			if (group.size() > 0) {
				titles.add(String.valueOf(letter));
				texts.add(groupTexts);
				shown.add(group);
			}
		}
		setGroups(titles, texts);
	}

	/** What a search looks in: name, pinyin and zone code. */
	private static String searchKey(String[] country) {
		return country[0] + " " + country[3] + " +" + country[1];
	}

	public String[] getCountry(int group, int position) {
		return shown.get(group).get(position);
	}
}

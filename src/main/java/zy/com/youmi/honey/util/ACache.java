/*
 * Stores UTF-8 text under string keys, one file per key, in an ACache folder under the app's cache
 * directory. get returns one shared instance per folder path. put and getAsString are both
 * synchronized on that instance, so within the process they do not overlap for the same folder.
 */
package zy.com.youmi.honey.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 简单的文件缓存：每个键一个文件，放在应用缓存目录的 ACache 文件夹下，内容为 UTF-8 文字。
 */
public class ACache {

	private static final HashMap<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		// Instances are keyed by absolute path, so calls that resolve to the same folder share one
		// instance and its lock.
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	/**
	 * 保存文字；value 为 null 时删掉这一项
	 */
	public synchronized void put(String key, String value) {
		File file = fileOf(key);
		if (value == null) {
			file.delete();
			return;
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so a new value replaces the old one.
			out = new FileOutputStream(file);
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读出文字，没有或读不出时为 null
	 */
	public synchronized String getAsString(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// An IO failure while reading returns null, the same as a missing key.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File fileOf(String key) {
		// The file name is the key's hashCode in decimal; for example, "a" maps to file 97. A null
		// key throws NullPointerException.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}

/*
 * Stores bitmaps on disk for a Volley ImageLoader, using a DiskLruCache with one value per entry
 * under the app's cache directory. putBitmap compresses a bitmap into an entry keyed by the URL's
 * hash, and getBitmap decodes that entry back; both return early while diskCache is null.
 */
package com.payumoney.graphics.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskImageCache implements ImageLoader.ImageCache {
	private DiskLruCache diskCache;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int quality = 70;
	private static int bufferSize = 8192;
	private Context context;
	private String uniqueName = null;
	private int diskCacheSize = 0;

	/**
	 * If opening the cache throws, the error is only printed, compressFormat and quality keep
	 * their defaults of JPEG at 70, and nothing is cached: every get is a miss.
	 */
	public DiskImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		try {
			File cacheDir = getCacheFile(context, uniqueName);
			this.context = context;
			this.uniqueName = uniqueName;
			this.diskCacheSize = diskCacheSize;
			// Version 1 and one value per entry, so every read and write uses index 0;
			// diskCacheSize caps the total bytes kept before older entries are evicted.
			diskCache = DiskLruCache.open(cacheDir, 1, 1, diskCacheSize);
			this.compressFormat = compressFormat;
			this.quality = quality;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor edit) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(edit.newOutputStream(0), bufferSize);
			// Returns the result of compress, so a false reply leads putBitmap to abort the edit;
			// the stream is closed either way.
			return bitmap.compress(compressFormat, quality, out);

		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private File getCacheFile(Context context, String uniqueName) {
		String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {

		DiskLruCache.Editor edit = null;
		if (diskCache == null) {
			return;
		}

		try {
			// The key is the decimal string of url.hashCode(), so two URLs with equal hashes share
			// one entry.
			edit = diskCache.edit(String.valueOf(url.hashCode()));
			// DiskLruCache gives no editor while another edit of the same key is in progress, and
			// the write is then skipped.
			if (edit == null) {
				return;
			}

			if (writeBitmap(bitmap, edit)) {
				diskCache.flush();
				edit.commit();

			} else {
				edit.abort();
			}

		} catch (IOException e) {
			// An IOException from the write, or from abort itself, is swallowed and the entry is
			// left uncommitted.
			try {
				if (edit != null) {
					edit.abort();
				}
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public Bitmap getBitmap(String url) {
		DiskLruCache.Snapshot snapshot = null;
		Bitmap bitmap = null;
		if (diskCache == null) {
			return null;
		}
		try {
			snapshot = diskCache.get(String.valueOf(url.hashCode()));
			if (snapshot == null) {
				return null;
			}

			InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				BufferedInputStream buff = new BufferedInputStream(in, bufferSize);
				// decodeStream returns null for data it cannot decode, which the loader treats as
				// a miss.
				bitmap = BitmapFactory.decodeStream(buff);
			}

		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return bitmap;
	}

}

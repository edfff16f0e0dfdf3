// Stand-in for afinal's net.tsz.afinal.FinalBitmap (not served by any registry): shows an image
// from a URL (fetched with HttpURLConnection on a background thread and kept as a file in the
// cache dir) or from a local path in an ImageView. Only the members the app calls.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final Handler mMain = new Handler(Looper.getMainLooper());
	/** the uri each ImageView waits for, so a recycled view shows only its latest one */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private final File mCacheDir;
	private int mLoadingRes, mFailRes;

	private FinalBitmap(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static FinalBitmap create(Context context, String cacheDir) {
		return new FinalBitmap(cacheDir != null ? new File(cacheDir) : context.getCacheDir());
	}

	public void configLoadfailImage(int resId) {
		mFailRes = resId;
	}

	public void configLoadingImage(int resId) {
		mLoadingRes = resId;
	}

	public void display(ImageView iv, String uri) {
		display(iv, uri, 0, 0, null, null);
	}

	public void display(ImageView iv, String uri, int width, int height) {
		display(iv, uri, width, height, null, null);
	}

	public void display(final ImageView iv, final String uri, final int width, final int height,
			Bitmap loading, final Bitmap fail) {
		show(iv, loading, mLoadingRes);
		// a load paints only a view whose image nobody has set since it began
		final Drawable shown = iv.getDrawable();
		mWanted.put(iv, uri);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final File file = fetch(uri);
				// decoded on the main thread: Robolectric's native graphics may abort on other threads
				mMain.post(new Runnable() {
					@Override
					public void run() {
						if (uri == null ? mWanted.get(iv) != null : !uri.equals(mWanted.get(iv))) return;
						mWanted.remove(iv);
						if (iv.getDrawable() != shown) return;
						Bitmap b = decode(file, width, height);
						if (b != null)
							iv.setImageBitmap(b);
						else
							show(iv, fail, mFailRes);
					}
				});
			}
		});
	}

	private static void show(ImageView iv, Bitmap b, int res) {
		if (b != null)
			iv.setImageBitmap(b);
		else if (res != 0)
			iv.setImageResource(res);
	}

	/** The local file of uri: a URL is fetched once into the cache dir. */
	private File fetch(String uri) {
		if (uri == null) return null;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))).toString(16);
				File file = new File(mCacheDir, name);
				if (!file.exists()) download(uri, file);
				return file;
			}
			return new File(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decode(File file, int width, int height) {
		byte[] data;
		try {
			data = java.nio.file.Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		while (width > 0 && height > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width
				&& opts.outHeight / (opts.inSampleSize * 2) >= height)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static void download(String uri, File file) throws Exception {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			part.renameTo(file);
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Holds static helpers for image-loader options, saving a view as a PNG screenshot, and
 * PNG-encoding a Bitmap. Both screenshot variants first draw the view into an ARGB bitmap with
 * viewToBitmap. They store it under Pictures plus a folder named after the app label and a
 * time-based file name. The Context variant writes through a MediaStore entry and returns a
 * relative path. The View variant writes a public file directly, asks the media scanner to index
 * it, and returns the absolute path. Each returns null on failure.
 */
package com.belvatix.medical.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具：图片加载配置、截屏保存、Bitmap 转字节
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";

	/**
	 * 图片加载配置：内存与磁盘缓存，直接显示不做圆角（圆形头像由 CircleImageView 绘制）。
	 * 传入已有配置时在其基础上修改。
	 */
	public static DisplayImageOptions initImageOptionsNotRound(DisplayImageOptions options) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (options != null) {
			// Settings copied from the given options stay in effect, except for the four that are
			// set next, which always override them.
			builder.cloneFrom(options);
		}
		return builder.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	/**
	 * 截屏保存到相册（Android 10 及以上，经 MediaStore 写入 Pictures/应用名）。
	 * 成功返回相册中的相对路径，失败返回 null。
	 */
	public static String screenshot(Context context, View view) throws FileNotFoundException {
		Bitmap bitmap = viewToBitmap(view);
		if (bitmap == null) {
			return null;
		}
		// The relative path ends up as "Pictures/" plus the cleaned app label.
		String dirName = Environment.DIRECTORY_PICTURES + "/" + appDirName(context);
		String fileName = screenshotName();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, dirName);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return null;
		}
		// openOutputStream can throw FileNotFoundException, which is why this method declares it.
		OutputStream out = resolver.openOutputStream(uri);
		if (out == null) {
			// Deleting the entry keeps an empty image from being left in the gallery.
			resolver.delete(uri, null, null);
			return null;
		}
		try {
			// PNG is lossless, so the quality value of 100 has no effect.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				resolver.delete(uri, null, null);
				return null;
			}
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "close screenshot stream", e);
			}
			bitmap.recycle();
		}
		// The result is relative to shared storage, for example
		// "Pictures/<label>/screenshot_….png", not a file path.
		return dirName + "/" + fileName;
	}

	/**
	 * 截屏保存到外部存储 Pictures/应用名（Android 10 以下，需要存储权限），
	 * 并通知媒体库扫描。成功返回文件绝对路径，失败返回 null。
	 */
	public static String screenshot(View view) {
		Bitmap bitmap = viewToBitmap(view);
		if (bitmap == null) {
			return null;
		}
		Context context = view.getContext();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				appDirName(context));
		// mkdirs fails, for example without storage permission, and the bitmap is then freed
		// before the null return.
		if (!dir.exists() && !dir.mkdirs()) {
			bitmap.recycle();
			return null;
		}
		File file = new File(dir, screenshotName());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				// Returning from inside try still runs finally, so the stream is closed and the
				// bitmap recycled on every path.
				return null;
			}
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, "save screenshot", e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "close screenshot file", e);
				}
			}
			bitmap.recycle();
		}
		// 通知相册刷新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file.getAbsolutePath();
	}

	/**
	 * Bitmap 转 PNG 字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 把 view 当前内容画到 Bitmap 上，未完成布局（宽或高为 0）时返回 null
	 */
	private static Bitmap viewToBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		// ARGB_8888 uses 4 bytes per pixel. A 1080×1920 view needs 8,294,400 bytes, which is why
		// both callers recycle the bitmap once it is written.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// draw renders the view's current state into the canvas, including children but not the
		// window background behind it.
		view.draw(canvas);
		return bitmap;
	}

	private static String appDirName(Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		// Characters that are not allowed in file names are removed. If nothing is left, the
		// package name is used as the folder instead.
		String name = label == null ? "" : label.toString().replaceAll("[\\\\/:*?\"<>|]", "").trim();
		return name.isEmpty() ? context.getPackageName() : name;
	}

	private static String screenshotName() {
		// Names have one-second resolution. In the File variant, a second screenshot in the same
		// second opens the same file, and FileOutputStream truncates it.
		return "screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
	}
}

/*
 * Starts the system camera or gallery for a result on the stored activity. For the camera it first
 * creates an empty MediaStore image entry and passes it as the output target. It keeps that
 * entry's Uri in cameraUri so the activity's onActivityResult can read it back later. If the
 * camera or gallery app is missing, it shows a toast instead of throwing.
 */
package com.belvatix.medical.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belvatix.medical.modle.Globe;

/**
 * 拍照、从相册选图。结果回到构造时传入的 activity 的 onActivityResult：
 * 相册为 Globe.REQUEST_SELECT_PHOTO（图片在 data.getData()），
 * 拍照为 REQUEST_CAMERA（照片写入 getCameraUri()；没能建立输出地址时为缩略图 data.getExtras().get("data")）。
 */
public class CreateBmpFactory {
	private static final String TAG = "CreateBmpFactory";

	/** 拍照的请求码 */
	public static final int REQUEST_CAMERA = 10011;

	private final Activity activity;
	/**
	 * Each OpenCamera call overwrites this. A second capture started before the first result is
	 * read replaces the Uri the first result needs.
	 */
	private Uri cameraUri;// 最近一次拍照的输出地址

	public CreateBmpFactory(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 打开相机拍照，照片经 MediaStore 保存到相册
	 */
	public void OpenCamera(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			// insert can return null as well as throw. In both cases no EXTRA_OUTPUT is set, and
			// the camera returns only a thumbnail.
			cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			// 无存储权限等情况，只取缩略图
			Log.w(TAG, "no output uri for camera", e);
			cameraUri = null;
		}
		if (cameraUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			// The camera app runs in another process and needs these grants to write into this
			// app's MediaStore entry.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no camera app", e);
			CommonUtil.ShowToast(activity, "未找到可用的相机");
		}
	}

	/**
	 * 打开相册选一张图片
	 */
	public void OpenGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, Globe.REQUEST_SELECT_PHOTO);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no gallery app", e);
			CommonUtil.ShowToast(activity, "未找到可用的相册");
		}
	}

	/**
	 * 最近一次拍照的照片地址，REQUEST_CAMERA 返回 RESULT_OK 后读取
	 */
	public Uri getCameraUri() {
		return cameraUri;
	}
}

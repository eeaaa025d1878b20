/*
 * Draws the image as a circle in the centre of the content area, inside the padding. onDraw gets a
 * bitmap from the current drawable and scales it so the shorter side fills the circle's diameter.
 * It centres the bitmap with a shader matrix and paints a circle with that shader. A
 * BitmapDrawable's own bitmap is used directly. Any other drawable is rendered once into an
 * offscreen bitmap and cached until the drawable object changes.
 */
package com.belvatix.medical.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（头像）：图片按居中裁剪缩放后画在内容区内切圆中
 */
public class CircleImageView extends AppCompatImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	// 由当前 drawable 得到的位图，drawable 变化时重建
	private Drawable cachedDrawable;
	/**
	 * Only non-BitmapDrawable drawables fill this cache. It is cleared when the drawable becomes
	 * null.
	 */
	private Bitmap cachedBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// getBitmap runs before the size check so that a null drawable clears the cache even when
		// there is nothing to draw.
		Bitmap bitmap = getBitmap(contentWidth, contentHeight);
		if (bitmap == null || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		// For a content area of 200×100, the diameter is 100 and the circle is centred in the
		// 200-wide box.
		float diameter = Math.min(contentWidth, contentHeight);
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;

		// 居中裁剪：短边缩放到直径
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// The translation moves the scaled bitmap's centre onto (cx, cy), so equal amounts are cut
		// from both sides.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// A new shader is built on every draw because the bitmap can differ between draws. CLAMP
		// repeats edge pixels wherever the circle reaches past the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, bitmapPaint);
	}

	/**
	 * 当前 drawable 的位图；非 BitmapDrawable 按其固有大小（没有时按内容区大小）画出
	 */
	private Bitmap getBitmap(int contentWidth, int contentHeight) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			cachedDrawable = null;
			cachedBitmap = null;
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cache is compared by object identity, so setting a different drawable object causes
		// a new render.
		if (drawable == cachedDrawable && cachedBitmap != null) {
			return cachedBitmap;
		}
		// Drawables with no intrinsic size, such as a ColorDrawable (−1), are rendered at the
		// content size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : contentWidth;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : contentHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		cachedDrawable = drawable;
		cachedBitmap = bitmap;
		return bitmap;
	}
}

/*
 * Shows the privacy prompt with optional title, content and button texts. A null text keeps the
 * layout's own text. Sure dismisses the dialog and then calls onSure. The cancel button and the
 * back key both go through the dialog's cancel path, which calls onCancel. The listener is read
 * only when a button is pressed, so setDialogListener can be called before or after show.
 */
package com.belvatix.medical.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvatix.medical.doctor.R;

/**
 * 隐私协议提示框：标题、内容、同意与取消两个按钮。
 * 同意回调 onSure；取消按钮或返回键回调 onCancel。点击框外不关闭。
 */
public class PrivacyTipDialog extends Dialog {

	public interface DialogListener {
		void onSure();

		void onCancel();
	}

	private final String content;
	private final String sureText;
	private final String cancelText;
	private final String title;
	/**
	 * This may be null. Both callbacks check for null, and the dialog still closes without a
	 * listener.
	 */
	private DialogListener listener;

	public PrivacyTipDialog(Context context, String content, String sureText, String cancelText, String title) {
		super(context);
		this.content = content;
		this.sureText = sureText;
		this.cancelText = cancelText;
		this.title = title;
	}

	public PrivacyTipDialog setDialogListener(DialogListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before content is set, so it precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_privacy_tip);
		// A tap outside does not close the dialog. The back key still cancels it, because
		// cancelable is left at its default.
		setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) findViewById(R.id.privacy_tip_title);
		TextView tvContent = (TextView) findViewById(R.id.privacy_tip_content);
		TextView btnSure = (TextView) findViewById(R.id.privacy_tip_sure);
		TextView btnCancel = (TextView) findViewById(R.id.privacy_tip_cancel);
		// 传入为空时保留布局中的默认文字
		if (title != null) tvTitle.setText(title);
		if (content != null) tvContent.setText(content);
		// 内容超过最大高度时可滚动
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (sureText != null) btnSure.setText(sureText);
		if (cancelText != null) btnCancel.setText(cancelText);

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the OnCancelListener, so pressing sure never also triggers
				// onCancel.
				dismiss();
				if (listener != null) {
					listener.onSure();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 经 OnCancelListener 回调 onCancel
				cancel();
			}
		});
		// This is the single place onCancel is called from, for both the cancel button and the
		// back key.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		// 宽度为屏幕的 85%
		Window window = getWindow();
		if (window != null) {
			// On a 1080px-wide screen this gives 918px. It is set after setContentView so that the
			// layout does not reset it.
			int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}

/*
 * A full-width popup that shows the image at imgUrl and offers save, share and cancel. Callers set
 * the URL with setImageUrl before calling setBitmap or before the user taps save or share, since
 * all three read imgUrl. Dismissing the popup writes alpha 1 back to the host window's attributes,
 * undoing any dimming set on them.
 */
package com.belvatix.medical.doctor.news;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.utils.ImageUtils;

/**
 * 图片保存、分享的菜单对话框
 */
public class SaveImagePopupView extends PopupWindow implements View.OnClickListener {
    /**
     * The host activity supplies the inflater, the window whose alpha is restored, and the context
     * for saving and sharing.
     */
    private final Activity mContext;
    private final View check_view;
    private final ImageView window_cancel;
    private final Button window_save;
    private final Button window_share;
    private final ImageView window_img;
    /**
     * Null until setImageUrl is called.
     */
    private String imgUrl;

    private final ImageLoader mImageLoader;
    /**
     * Read once at construction; the dismiss listener writes alpha 1 into this same object and
     * applies it to the window.
     */
    private final WindowManager.LayoutParams lp;

    public SaveImagePopupView(Activity context) {
        super(context);
        this.mContext = context;
        lp = mContext.getWindow().getAttributes();
        mImageLoader = ImageLoader.getInstance();

        check_view = mContext.getLayoutInflater().inflate(R.layout.widnow_checkin_set, null);
        window_img = (ImageView) check_view.findViewById(R.id.window_knowcard_img);
        window_save = (Button) check_view.findViewById(R.id.window_knowcard_save);
        window_share = (Button) check_view.findViewById(R.id.window_knowcard_share);
        window_cancel = (ImageView) check_view.findViewById(R.id.window_knowcard_cancel);

        this.setContentView(check_view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches and focus let a tap elsewhere or the back key dismiss the popup.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwindow_fade);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });

        window_share.setOnClickListener(this);
        window_save.setOnClickListener(this);
        window_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.window_knowcard_save:
                // Saving closes the popup right after the call returns.
                ImageUtils.saveImgToSD(mContext, mImageLoader, imgUrl);
                dismiss();
                break;
            case R.id.window_knowcard_share:

                // Sharing leaves the popup open. The share sheet gets no text, only the image URL.
                final OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setText(null);
                oks.setImageUrl(imgUrl);
                oks.show(mContext);
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;
            case R.id.window_knowcard_cancel:

                dismiss();

                break;
        }
    }


    public void setImageUrl(String url) {
        this.imgUrl = url;
    }

    public void setBitmap() {
        // Loads asynchronously through the shared ImageLoader; a null imgUrl means setImageUrl was
        // not called first.
        mImageLoader.displayImage(imgUrl, window_img);
    }

}

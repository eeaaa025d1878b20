/*
 * An edit field that shows a clear icon at its right edge while it is focused and holds text, and
 * empties itself when that icon is tapped. init picks and scales the icon and registers the view
 * as its own focus and text listener. onFocusChange and onTextChanged then keep the icon in step
 * through the shared hasFocus flag, so typing only reveals the icon while focused. onTouchEvent
 * hit-tests the icon when the finger lifts, and shakeAnimation builds a one-second horizontal
 * shake.
 */
package com.belvatix.medical.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.belvatix.medical.doctor.R;

/**
 * @ClassName: ClearEditText
 * @Description: (内容删除编辑框，带右侧小图标)
 */
public class ClearEditText extends AppCompatEditText implements OnFocusChangeListener, TextWatcher {

    /**
     * Kept even while hidden; visibility is toggled by putting it into or taking it out of the
     * right compound slot.
     */
    private Drawable mClearDrawable;// 删除按钮

    private boolean hasFocus;
    private Context context;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);//默认的样式属性资源
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Index 2 is the right slot, so a drawable set there in XML is reused instead of
        // delete_selector.
        mClearDrawable = getCompoundDrawables()[2];// 获取DrawableRight
        if (null == mClearDrawable) {// 如果为空的话，使用自带的
             mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);//设置删除图标
        }
        // setCompoundDrawables draws only with explicit bounds, here two thirds of the intrinsic
        // size after integer division: a 50-pixel icon gives 50/3*2 = 32.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth() / 3 * 2,
                mClearDrawable.getIntrinsicHeight() / 3 * 2);

        setClearIconVisible(false);// 默认隐藏清除图标

        // Only one focus listener is kept, so a later outside call to setOnFocusChangeListener
        // replaces this one and the icon stops following focus.
        setOnFocusChangeListener(this);// 设置焦点变化的监听

        addTextChangedListener(this);// 设置输入框里面内容发生改变的监听

    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * @Description: (因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟它
     * 所以我们要判断我们按下的位置是否是EditText里面图标的位置，如果在的话，则可以模拟成点击事件))
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClearDrawable != null ) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    boolean isInnerWidth;// 判断触摸点是否在水平范围内
                    boolean isInnerHeight;// 判断触摸点是否在竖直范围内
                    int x = (int) event.getX();
                    // getTotalPaddingRight includes the drawable and its padding, so this band is
                    // the icon column. When the icon is hidden both limits are equal, the strict
                    // comparisons reject every x, and taps there do nothing.
                    isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                            && (x < (getWidth() - getPaddingRight()));
                    // 获取删除图标的边界，返回一个Rect对象
                    Rect rect = mClearDrawable.getBounds();
                    int height = rect.height();// 获取删除图标的高度
                    int y = (int) event.getY();
                    // With view height 120 and icon height 32, distance is 44, so y must lie
                    // strictly between 44 and 76.
                    int distance = (getHeight() - height) / 2;// 获取删除图标的高度的居中的位置
                    // 计算出居中的距离
                    isInnerHeight = (y > distance) && (y < (distance + height));

                    if (isInnerWidth && isInnerHeight) {// 如果在水平和竖直方向都符合
                        // Clearing fires onTextChanged, which hides the icon while focused.
                        this.setText("");
                    }
                    break;

            }
        }
        // The event always reaches super as well, so the cursor and focus still react to a tap on
        // the icon.
        return super.onTouchEvent(event);
    }

    /**
     * @Description: (设置清除图标的显示与隐藏)
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The other three slots are read back and passed on unchanged, so only the right drawable
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Without focus the icon stays hidden, even when text is set from code.
        if(hasFocus){
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        this.startAnimation(shakeAnimation(5));
    }


    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     * @return
     */
    public static Animation shakeAnimation(int counts) {
        // Targets 0 to 10 pixels along x. CycleInterpolator turns progress into a sine, so the
        // view swings between -10 and +10 pixels, counts times within the 1000 ms duration.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }


}

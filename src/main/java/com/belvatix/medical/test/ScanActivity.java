/*
 * Runs one urine test-strip scan: it waits out a development countdown, shows the camera with a
 * sweeping overlay, and feeds each camera frame to a ControlStrategy until the strategy reports a
 * reading through one of its callbacks. onCreate picks the paper type, the best-reading window and
 * the waiting time from the intent action (1, 2, 3, 4 or 6). Either the countdown ending or the
 * start button reveals the camera and starts checkTimer. onCameraViewStarted sizes the buffers and
 * the scan band and starts the strategy, and onCameraFrame runs every frame through it. Callbacks
 * that deliver results stop the timer, animator and camera, then either broadcast a not-supported
 * code or build a signed JSON payload for SuccedActivity and finish.
 */
package com.belvatix.medical.test;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import com.loopj.android.http.RequestParams;
import com.niaodaifu.ControlStrategy;
import com.niaodaifu.ImageLocation;
import com.niaodaifu.UrineCheck;
import com.niaodaifu.core.CvType;
import com.niaodaifu.core.Mat;
import com.niaodaifu.core.Point;
import com.niaodaifu.core.Rect;
import com.niaodaifu.core.Scalar;
import com.niaodaifu.core.Utils;
import com.belvatix.medical.doctor.BaseActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.Base64Utils;
import com.belvatix.medical.utils.CountDownTimerUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as camera frame listener, ControlStrategy analyzer callback, tutorial click handler and
 * orientation sensor listener at once, so the strategy reports progress and results straight back
 * into this activity.
 */
public class ScanActivity extends BaseActivity implements NiaodaifuCameraBridgeViewBase.NiaodaifuCameraViewListener2, ControlStrategy.ImageAnalyzer, View.OnClickListener, SensorEventListener {
	
    private NiaodaifuCameraView mOpencvCameraView;
    private TextView exposureTextView;
    private TextView messageTextView;
    private TextView timeTextView;
    /**
     * Static reference to the most recent instance, set in onCreate; each new scan replaces it.
     */
    public static BaseActivity mActivity;
    /**
     * Receiver for the not-supported broadcast; registered in initBroad and unregistered in
     * onDestroy when it is not null.
     */
    updateResult resultCast;
    private TextView tutorial_text;
    private final String TAG = "opencv";

    /**
     * Display metrics read once in onCreate and kept static; setScanFan and iHeight size the
     * overlay from mDeHeight.
     */
    public static WindowManager mWindow;
    public static int mDeHeight;
    public static int mDeWidth;
    /**
     * Final and false, so onCameraFrame analyses every frame.
     */
    private final boolean isLocked = false;
    private final int cameraIndex = NiaodaifuCameraBridgeViewBase.CAMERA_ID_BACK;
    /**
     * 是否关闭activity,  默认false不关闭
     */
    private boolean isExit = false;

    private Mat rgbMat;
    /**
     * Holds whatever the last successful strategy.analysis returned; onCameraFrame hands it back
     * to the camera view, so after a failed analysis the previous result is shown again.
     */
    private Mat resultMat; // 最终显示的结果图片
    private ImageLocation.PaperType paperType;
    /**
     * Scan band in camera-frame pixels, built in onCameraViewStarted and passed to strategy.start
     * and strategy.analysis.
     */
    private Rect roi;
    /**
     * Stays null until setScanFan runs, which is what onCameraViewStarted checks to decide whether
     * the overlay still needs building.
     */
    Rect scan_rect;
    private Mat roiMat;

    private Mat mRgbaOutMat;
    private ObjectAnimator objectAnimator;
    private TextView scan_desctext;
    private LinearLayout scan_layout;
    private LinearLayout time_layout;

    /**
     * Band whose y places scan_layout at half the window height plus 50 px.
     */
    Rect layoutMat;

    private Scalar value;

    private ImageView scanImg;

    private ArrayList<Rect> roiRect;
    private ArrayList<Point> positionPoint;

    UrineCheck urineCheck14;

    private ControlStrategy strategy;

    String action;

    Calendar mCalendar;

    private int mX;
    private int mY;
    private int mZ;

    private TextView title;

    private Button _start;
    private Button _restart;
    private ImageView _back;

    /**
     * timer counts down the development wait (tipsTime) and then reveals the camera; checkTimer
     * then counts the best-reading window (checktime) while scanning.
     */
    CountDownTimer timer;
    CountDownTimerUtil checkTimer;

    /**
     * SharedPreferences key holding the wall-clock millisecond time at which the ovulation wait
     * ends, or 0 once that wait is treated as used up.
     */
    public static String SP_TIME = "triggerAtTime";

    /**
     * Dialog that cannot be cancelled by back or outside touch, so the user must choose: the
     * positive button finishes the activity and the negative one only closes the dialog, and
     * scanning goes on.
     */
    private void showMsg(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage(s);
        builder.setTitle(R.string.app_tip);
        builder.setPositiveButton(getResources().getString(R.string.quit_scan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.continue_scan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 35 and up the window is drawn edge to edge; below that the title is removed and
        // the window goes fullscreen. The next check (above UPSIDE_DOWN_CAKE) also means API 35
        // and up, so the 30 dp top margins are added exactly when EdgeToEdge is on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }else{
            EdgeToEdge.enable(this);
        }
        setContentView(R.layout.activity_scan);
        mActivity=this;
        // Registers the not-supported receiver before any strategy callback can send that
        // broadcast.
        initBroad();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            RelativeLayout rl_return = (RelativeLayout)findViewById(R.id.rl_return);
            RelativeLayout rl_timer_tips = (RelativeLayout)findViewById(R.id.rl_timer_tips);
            RelativeLayout.LayoutParams params_return = (RelativeLayout.LayoutParams)rl_return.getLayoutParams();
            params_return.setMargins(0, DensityUtil.dip2px(this,30),0,0);
            rl_return.setLayoutParams(params_return);
            RelativeLayout.LayoutParams params_timer_tips = (RelativeLayout.LayoutParams)rl_timer_tips.getLayoutParams();
            params_timer_tips.setMargins(0, DensityUtil.dip2px(this,30),0,0);
            rl_timer_tips.setLayoutParams(params_timer_tips);
        }
        // A positive scan_purpose later makes handlerJson14 take the fid from Globe.userModle and
        // not from the default person.
        scan_purpose = getIntent().getIntExtra("scan_purpose",0);
        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mDeHeight = mWindow.getDefaultDisplay().getHeight();
        mDeWidth = mWindow.getDefaultDisplay().getWidth();

        tutorial_text = (TextView)findViewById(R.id.scan_tutorial);
        tutorial_text.setOnClickListener(this);

        title = (TextView) findViewById(R.id.scan_title);
        title.setText(getIntent().getStringExtra("title"));

        exposureTextView = (TextView) findViewById(R.id.exposureTextView);
        messageTextView = (TextView) findViewById(R.id.MessageTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        scan_desctext = (TextView)findViewById(R.id.scan_desctext);
        scanImg = (ImageView)findViewById(R.id.scan_img_left);
        scan_layout = (LinearLayout)findViewById(R.id.scan_layout);
        time_layout = (LinearLayout) findViewById(R.id.scan_tiemlayout);
        // Pivot for rotating the time layout, at 20% of the display height, e.g. 400 px on a 2000
        // px display.
        time_layout.setPivotY((float) (0.2*mDeHeight));//时间旋转中心点

        scanImg.setVisibility(View.INVISIBLE);
        action=getIntent().getAction();
        // The intent action must be a decimal string, since Integer.parseInt throws on null or
        // other text. Actions other than 1, 2, 3, 4 and 6 leave paperType null and keep the
        // default one-minute checktime and tipsTime.
        switch (Integer.parseInt(action)) {
            case 1://11i
                checktime = 1 * 60 * 1000;
                paperType = ImageLocation.PaperType.Type_11i;
                break;
            case 2://14i
                checktime = 1 * 60 * 1000;
                paperType = ImageLocation.PaperType.Type_14i;
                break;
            case 3://排卵
                checktime = 2 * 60 * 1000;
                paperType = ImageLocation.PaperType.Type_Ovulation_Green;

                // Ovulation reuses a countdown that outlives the activity. Example: the stored end
                // is 4 minutes ahead, so the wait shown is 240 s. If it ended 1 minute ago, the
                // wait is 0 and the key is reset to 0. If it ended more than 2 minutes ago, or was
                // 0, a fresh 10-minute wait is stored by startTimeTask.
                tipsTime = SharedPrefsUtil.getLongValue(mContext,SP_TIME,0);
                if (tipsTime > System.currentTimeMillis()){//排卵试纸定时未完毕
                    tipsTime =  tipsTime - System.currentTimeMillis();
                }else if (System.currentTimeMillis() - tipsTime < 2 * 60 * 1000){//上次倒计时已经结束不足2分钟
                    // A zero wait makes the CountDownTimer below call onFinish as soon as start
                    // runs, so the camera appears at once.
                    tipsTime = 0;
                    SharedPrefsUtil.putLongValue(mContext,SP_TIME,tipsTime);
                }else {//未倒计时或上次倒计时已超2分钟
                    tipsTime = 10 * 60 * 1000;
                    startTimeTask();
                }
                break;
            case 6:
                checktime = 1 * 60 * 1000;
                paperType = ImageLocation.PaperType.Type_Mau;
                break;
            case 4://HCG
                checktime = 2 * 60 * 1000;
                // HCG is the only type with a fixed 5-minute development wait; 11i, 14i and Mau
                // keep the one-minute default.
                tipsTime = 5 * 60 * 1000;
                paperType = ImageLocation.PaperType.Type_Early_Pregnancy;
                break;
        }

        mOpencvCameraView = (NiaodaifuCameraView) findViewById(R.id.opencvCameraView);
        mOpencvCameraView.setVisibility(View.INVISIBLE);
        mOpencvCameraView.setNiaodaifuCameraViewListener(this);
        mOpencvCameraView.setCameraIndex(cameraIndex);
        mOpencvCameraView.setKeepScreenOn(true);
        // Starting the view is what leads to onCameraViewStarted; the view stays invisible until
        // the wait ends or start is pressed.
        mOpencvCameraView.enableView();
        urineCheck14 = new UrineCheck();

        strategy = new ControlStrategy();
        strategy.setImageAnalyzer(ScanActivity.this);

        positionPoint = new ArrayList<Point>();
        roiRect = new ArrayList<Rect>();

        value = new Scalar(0, 0, 0, 0);

        _start = (Button) findViewById(R.id.scan_start);
        _restart = (Button) findViewById(R.id.scan_restart);
        _back = (ImageView) findViewById(R.id.scan_left);
        _start.setOnClickListener(clickListener);
        _restart.setOnClickListener(clickListener);
        _back.setOnClickListener(clickListener);
        // Best-reading window: updateUserCantCheck runs only on a tick whose remaining value is
        // exactly 30000 ms, and onFinish offers quitting or continuing through showMsg.
        checkTimer = new CountDownTimerUtil(checktime, 1000){
            @Override
            public void onTick(long l) {
                if (l == 30000) {
                    updateUserCantCheck();
                }
            }
            @Override
            public void onFinish() {
                showMsg(getResources().getString(R.string.best_time_over));
            }
        };

        // 提示倒计时结束后开始扫描
        timer = new CountDownTimer(tipsTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining whole seconds, e.g. 59999 ms shows " 59 ".
                timeTextView.setText(" " + millisUntilFinished / 1000 + " ");
            }
            @Override
            public void onFinish() {
                _start.setVisibility(View.INVISIBLE);
                _restart.setVisibility(View.INVISIBLE);
                time_layout.setVisibility(View.GONE);//hide the time layout
                mOpencvCameraView.setVisibility(View.VISIBLE);
                scanImg.setVisibility(View.VISIBLE);

                tutorial_text.setVisibility(View.GONE);
                // The reading window starts only once the camera is visible, whether the countdown
                // ends here or the start button is pressed.
                checkTimer.start();
            }
        };
        timer.start();
    }

    /**
     * Stores the end of a 10-minute ovulation wait as a wall-clock time under SP_TIME, which
     * onCreate compares with System.currentTimeMillis on the next launch; the elapsedRealtime
     * value is only logged.
     */
    private void startTimeTask() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long triggerAtTime = System.currentTimeMillis() + 10 * 60 * 1000;
        SharedPrefsUtil.putLongValue(mContext,SP_TIME,triggerAtTime);

        long timeStamp=SystemClock.elapsedRealtime();
        timeStamp+=10*60*1000;
        Log.e("TAG"+System.currentTimeMillis(),timeStamp+"");
    }

    /**
     * Handles start, restart and back. Start skips the remaining wait; restart hides the camera
     * and runs the wait again.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.scan_start:
                    tutorial_text.setVisibility(View.GONE);
                    // The wait is cancelled first so its onFinish cannot start checkTimer a second
                    // time.
                    timer.cancel();
                    time_layout.setVisibility(View.GONE);//hide the time layout
                    mOpencvCameraView.setVisibility(View.VISIBLE);
                    scanImg.setVisibility(View.VISIBLE);

                    _start.setVisibility(View.INVISIBLE);
                    _restart.setVisibility(View.INVISIBLE);
                    checkTimer.start();
                    break;
                case R.id.scan_restart:
                    // For ovulation a new 10-minute timer replaces the old one and a new end time
                    // is stored, so a relaunch resumes this wait and not the old one.
                    tipsTime = 1 * 60 * 1000;
                    tutorial_text.setVisibility(View.VISIBLE);
                    if("3".equals(action)){
                        tipsTime = 10 * 60 * 1000;
                        timer.cancel();
                        startTimeTask();
                        timer = new CountDownTimer(tipsTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                timeTextView.setText("" + millisUntilFinished / 1000);
                            }
                            @Override
                            public void onFinish() {
                                _start.setVisibility(View.INVISIBLE);
                                _restart.setVisibility(View.INVISIBLE);
                                time_layout.setVisibility(View.GONE);//hide the time layout
                                mOpencvCameraView.setVisibility(View.VISIBLE);
                                scanImg.setVisibility(View.VISIBLE);

                                checkTimer.start();
                            }
                        };
                        timer.start();
                        mOpencvCameraView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    timer.cancel();
                    // The onTick call writes 60 into the countdown text right away, before the
                    // first real tick; the restarted timer then runs for the duration it was built
                    // with in onCreate.
                    timer.onTick(tipsTime);
                    timer.start();
                    mOpencvCameraView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.scan_left:
                    // Calls a one-argument finish(boolean) that this class does not declare.
                    ScanActivity.this.finish(false);
                    break;
            }
        }
    };

    public void onResume() {
        super.onResume();
        // Starting the view again leads to onCameraViewStarted, which restarts the strategy once
        // scan_rect already exists.
        mOpencvCameraView.enableView();
        mOpencvCameraView.setKeepScreenOn(true);
    }

    public void onPause() {
        super.onPause();
        if (mOpencvCameraView != null) {
            // Stopping the view stops the strategy through onCameraViewStopped.
            mOpencvCameraView.disableView();
            mOpencvCameraView.setKeepScreenOn(false);
        }
    }


    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so no tick or onFinish reaches views of a destroyed activity.
        timer.cancel();
        checkTimer.cancel();
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (mOpencvCameraView != null) {
            mOpencvCameraView.disableView();
            mOpencvCameraView.setKeepScreenOn(false);
        }
        if(resultCast != null){
        	unregisterReceiver(resultCast);
        }
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // The band starts 15% down the frame and is 15% of its height, e.g. height 1080 gives a
        // Rect at y 162 with height 162 spanning the full width.
        int heightRemote = (int) (height * 0.15);
        roi = new Rect(0, heightRemote, width, heightRemote);

        rgbMat = new Mat(height, width, CvType.CV_8UC4);
        resultMat = new Mat(height, width, CvType.CV_8UC4);

        roiMat = new Mat(roi.height, roi.width, CvType.CV_8UC4);

        mRgbaOutMat = new Mat(height, width, CvType.CV_8UC4);

        // The strategy learns the camera's exposure range before it starts, so it can ask for
        // steps through setExposureCompensationCompensation.
        strategy.setMaxExposureCompensation(mOpencvCameraView.getMaxExposureCompensation());

         // scan_rect is set only inside setScanFan, so the overlay layout and the animator are set
         // up only on the first camera start of this activity; a later start (after onPause
         // stopped the camera and, through onCameraViewStopped, the strategy) starts the strategy
         // again.
         if (scan_rect == null) {
        setScanFan(mWindow.getDefaultDisplay().getWidth(), mWindow.getDefaultDisplay().getHeight());
         } else {
             strategy.start(roi);
         }

    }
    /**
     * Offset of the scan band on the display: when the display is taller than the frame, half the
     * difference is added. Example: display 2000, frame 1080 gives 162 + 460 = 622. The result is
     * not used by setScanFan.
     */
    private int iHeight() {
        if (mDeHeight > rgbMat.height()) {
            int add = (mDeHeight - rgbMat.height()) / 2;
            return (int) (rgbMat.height() * 0.15) + add;
        }
        return (int) (rgbMat.height() * 0.15);
    }
    /**
     * Lays out the overlay from display fractions, starts the endless sweep and then the strategy.
     * Example with mDeHeight 2000: the scan image is 700 px high at y 200, scan_rect starts at y
     * 440 and is 300 high.
     */
    private void setScanFan(int width, int height) {
        iHeight();
        scan_rect = new Rect(0, (int)(mDeHeight*0.22), width, (int)(mDeHeight*0.15));
        layoutMat = new Rect(0, (int)(height * 0.5)+50, width, (int)(height * 0.15));

        ViewGroup.LayoutParams params = scanImg.getLayoutParams();
        params.height = (int)(mDeHeight*0.35);
        scanImg.setLayoutParams(params);
        scanImg.setY((float)(mDeHeight*0.1));
        scan_layout.setY(layoutMat.y);

        // The time layout gets the same LayoutParams object as the scan image, so both share the
        // 35% height.
        time_layout.setLayoutParams(params); //resize time layout
        time_layout.setY((float)(mDeHeight*0.1)); //reposition for the time layout
        float currentX = scanImg.getTranslationX();

        // Sweeps the scan image from where it is now to the right edge in 3500 ms at constant
        // speed, restarting from the start position forever.
        objectAnimator = ObjectAnimator.ofFloat(scanImg, "translationX", currentX, width);
        objectAnimator.setDuration(3500);
        objectAnimator.setInterpolator(new LinearInterpolator());//设置插值器，可以加速减速等
        objectAnimator.setRepeatCount(Animation.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        // 强制动画时长缩放为1，不受系统动画设置影响
        try {
            // setDurationScale is static, so invoke takes a null receiver; getMethod or invoke
            // failing lands in the catch and is only logged, and the animation still starts.
            Method method = ValueAnimator.class.getMethod("setDurationScale", float.class);
            method.invoke(null, 1.0f);
        } catch (Throwable e) {
            Log.e(this.TAG, e.getMessage());
        }
        objectAnimator.start();

        // Started last, so analysis results can only arrive after objectAnimator exists for the
        // callbacks to pause.
        strategy.start(roi);
    }
    @Override
    public void onCameraViewStopped() {
        // Runs whenever the camera view stops, such as in onPause, so onCameraViewStarted must
        // start the strategy again.
        strategy.stop();

    }

    /**
     * Reused output buffer so each frame avoids a fresh Mat allocation.
     */
    private final Mat rotMat = new Mat();
    @Override
    public Mat onCameraFrame(NiaodaifuCameraBridgeViewBase.NiaodaifuCameraViewFrame inputFrame) {
        if (!isLocked) {
            // Transpose followed by flip with code 1, in place into rotMat; the strategy analyses
            // this reoriented frame, not the raw one.
            rgbMat = inputFrame.rgba();

            Utils.transpose(rgbMat, rotMat);
            Utils.flip(rotMat, rotMat, 1);

            try {
                // Exceptions from analysis are logged and the frame is skipped, leaving resultMat
                // as it was.
                resultMat = strategy.analysis(rotMat, roi, paperType, urineCheck14);
            } catch (Exception e) {
                Log.d(TAG, "onCameraView error:" + e.getMessage());
            }
        }

        // Copies the reoriented frame into mRgbaOutMat every frame, even when analysis failed.
        rotMat.copyTo(mRgbaOutMat);

        return resultMat;
    }

    @Override
    public void resultOfBitmapAndJson(Bitmap bitmap, Mat matptr, JSONObject result, int success) {
        checkTimer.cancel();
        objectAnimator.pause();
        // The camera is released before SuccedActivity opens, so no further frames reach the
        // strategy.
        mOpencvCameraView.releaseCamera();
        Intent intent = new Intent();
        intent.setClass(ScanActivity.this, SuccedActivity.class);
        intent.putExtra("result", result.toString());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ScanActivity.this.finish();
    }

    /**
     * Returns index when the user lacks rights for that colour card, or 0 when they have them.
     * Example: index 2 comes back as 2 only when both gettype_14 and gettype_14_orange are 0.
     * Before Globe.isPaperRightsInit is set, and for any index outside 1 to 19, it returns 0,
     * which lets the scan go on.
     */
    private int checkPaperRights(int index){
    	if(!Globe.isPaperRightsInit){
    		return 0;
    	}
    	int result = 0;
        switch(index){
            case 1:
                if(Globe.paperRights.gettype_14_green_1() == 0){
                    result = 1;
                }
                break;
            case 2:
                if(Globe.paperRights.gettype_14() == 0 && Globe.paperRights.gettype_14_orange() == 0){
                    result = 2;
                }
                break;
            case 3:
                if(Globe.paperRights.gettype_11_red_3() == 0){
                    result = 3;
                }
                break;
            case 4:
                if(Globe.paperRights.gettype_11_blue_4() == 0){
                    result = 4;
                }
                break;
            case 5:
                if(Globe.paperRights.gettype_14_blue() == 0){
                    result = 5;
                }
                break;
            case 6:
                if(Globe.paperRights.gettype_8_red_6() == 0){
                    result = 6;
                }
                break;

            case 7:
                if(Globe.paperRights.gettype_8_red_7() == 0){
                    result = 7;
                }
                break;
            case 8:
                if(Globe.paperRights.gettype_8_blue_8() == 0){
                    result = 8;
                }
                break;
            case 9:
                if(Globe.paperRights.getttype_8_blue_9() == 0){
                    result = 9;
                }
                break;
            case 10:
                if(Globe.paperRights.gettype_4_red_10() == 0){
                    result = 10;
                }
                break;
            case 11:
                if(Globe.paperRights.gettype_4_red_11() == 0){
                    result = 11;
                }
                break;

            case 12:
                if(Globe.paperRights.gettype_4_blue_12() == 0){
                    result = 12;
                }
                break;
            case 13:
                if(Globe.paperRights.gettype_4_blue_13() == 0){
                    result = 13;
                }
                break;
            case 14:
                if(Globe.paperRights.gettype_2_red_14() == 0){
                    result = 14;
                }
                break;
            case 15:
                if(Globe.paperRights.gettype_2_red_15() == 0){
                    result = 15;
                }
                break;
            case 16:
                if(Globe.paperRights.gettype_2_red_16() == 0){
                    result = 16;
                }
                break;

            case 17:
                if(Globe.paperRights.gettype_2_blue_17() == 0){
                    result = 17;
                }
                break;
            case 18:
                if(Globe.paperRights.gettype_2_blue_18() == 0){
                    result = 18;
                }
                break;
            case 19:
                if(Globe.paperRights.gettype_2_blue_19() == 0){
                    result = 19;
                }
                break;
        }

        return result > 0 ? index : 0;
    }

    @Override
    public void handler14items(Bitmap bitmap, Mat matptr, List<List<float[]>> stripes, int index) {
        long timeMills = System.currentTimeMillis();

        checkTimer.cancel();
        objectAnimator.pause();
        mOpencvCameraView.releaseCamera();
        int ret=checkPaperRights(index);
        if(ret > 0) {
        	Intent intent = new Intent();
            intent.setAction(Type_Broad_SCAN_NORIGHT);
            intent.putExtra("code", ret);
            sendBroadcast(intent);
    	}else{
    		handlerJson14(bitmap, stripes, index);
    	}
    }

       @Override
    public void handlerOVAndhHCG(Bitmap bitmap, Mat mat, float[][] data, int type, int isNegitive, int status) {
        // T：排卵，HCG：早孕
        checkTimer.cancel();
        objectAnimator.pause();
        mOpencvCameraView.releaseCamera();
        // Arrays.asList views each row of data as one float[]; the list is copied into an
        // ArrayList. type goes on as sampleType and isNegitive as handlerJson's paperType
        // argument.
        handlerJson(new ArrayList<float[]>(Arrays.asList(data)),type,isNegitive);
    }
     
    @Override
    public void setExposureCompensationCompensation(int exposureCompensationStep) {
        // Applies the exposure step the strategy asks for and shows the first scan tip while the
        // exposure settles.
        mOpencvCameraView.setExposureCompensation(exposureCompensationStep);

        messageTextView.setText(R.string.scan_tips_0);
    }

    @Override
    public void handlerMessage(int type, int message) {
        Log.e("ScanActivity", type + " error:" + message);
        String tip = "";
        switch (message) {
            case 0:
                tip = "";
                break;
            case 96:
                tip = getResources().getString(R.string.scan_tips_3);
                break;
            case 1:
                tip = getResources().getString(R.string.scan_tips_1);
                break;
            case 2:
                tip =getResources().getString(R.string.scan_tips_2);
                break;
            case 3:
                tip = getResources().getString(R.string.scan_tips_3);
                break;
            case 4:
                tip =getResources().getString(R.string.scan_tips_4);
                break;
            case 5:
                tip = getResources().getString(R.string.scan_tips_3);
                break;
            case 99:
                tip = getResources().getString(R.string.scan_tips_4);
                break;
            case 6:
                tip = getResources().getString(R.string.scan_tips_1);
                break;
            default:
                return;
        }

        messageTextView.setText(tip);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.setClass(mContext, WebActivity.class);
        i.putExtra("hide_head", "yes");
        i.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
        startActivity(i);
    }

    /** begin传感器监测手机姿态*/
    long lastUpdate = 0;
    private final int STATUE = 0;
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
            if(event.values.length >= 3){
                long currentUpdate = System.currentTimeMillis();
                if(currentUpdate - lastUpdate <= 1500){
                    return;
                }
                lastUpdate = currentUpdate;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                if( (0 < z & z <1) || (-0.9 < z & z< 0 )){
                    messageTextView.setText(" ");
                } else{
                    messageTextView.setText(R.string.scan_tips_5);
                }
            }
        }
    }

    boolean canFocus = false;
    boolean canFocusIn = false;
    boolean isFocusing = false;
    public static final int DELAY_DURATION = 500;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_STATIC = 1;
    public static final int STATUS_MOVE = 2;
    private final double moveIs = 1.4;
    private final long lastStaticStamp = 0;
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Builds the 14-item payload. data holds one array per stripe, and each value is the float
     * array as text without brackets, e.g. [1.0, 2.5] becomes "1.0, 2.5", and an empty array
     * becomes "".
     */
    private void handlerJson14(Bitmap bitmap, List<List<float[]>> stripes, int index){
        JSONObject result=new JSONObject();
        JSONArray jsonArray = new JSONArray();
        long timeStamp=System.currentTimeMillis()/1000;
        JSONObject object = null;
        try {
            for (int i = 0; i < stripes.size(); i++) {
                JSONArray insJsonArray = new JSONArray();
                List<float[]> insDatas = stripes.get(i);
                for (int j = 0; j < insDatas.size(); j++) {
                    object=new JSONObject();
                    object.put("id",j);
                    String data=Arrays.toString(insDatas.get(j));
                    data = data.substring(1,data.length()-1);
                    object.put("value",data);

                    insJsonArray.put(object);
                }
                jsonArray.put(insJsonArray);
            }
            // project_id comes from the card index: 3 and 4 give 1; 6 to 9 give 9; 10 to 13 give
            // 7; 14 to 19 give 8; 1 gives 10; any other index, such as 2 or 5, keeps 2.
            int templable = 2;
            switch (index){
                case 1:
                    templable = 10;//绿色把lable改成10
                    break;
                case 3:
                    templable = 1;
                    break;
                case 6:
                    templable = 9;
                    break;
                case 9:
                    templable = 9;
                    break;
                case 4:
                    templable = 1;
                    break;
                case 8:
                    templable = 9;
                    break;
                case 7:
                    templable = 9;
                    break;
                case 14:
                    templable = 8;
                    break;
                case 15:
                    templable = 8;
                    break;
                case 10:
                    templable = 7;
                    break;
                case 19:
                    templable = 8;
                    break;
                case 18:
                    templable = 8;
                    break;
                case 17:
                    templable = 8;
                    break;
                case 12:
                    templable = 7;
                    break;
                case 11:
                    templable = 7;
                    break;
                case 13:
                    templable = 7;
                    break;
                case 16:
                    templable = 8;
                    break;

            }
            // extend is only added for a positive index; index 0 sends no colour information.
            if(index > 0){
                JSONObject extend = new JSONObject();
                extend.put("color_14i",index);
                extend.put("method",1);
                extend.put("type",index);
                result.put("extend",extend);
            }
            result.put(NetRestClient.param_usertoken,Globe.usertoken);
            if (scan_purpose > 0){
                result.put(NetRestClient.param_fid,Globe.userModle.getFid());//测试人id
            }else {
                result.put(NetRestClient.param_fid,Globe.defaultPersonModle.getFid());
            }
            if (Globe.isInstitutionalUser){
                result.put(NetRestClient.param_app_user_id,Globe.defaultPersonModle.getAppUserId());
                if (Globe.defaultPersonModle.getBar_code_info_id()>0){
                    result.put(NetRestClient.param_bar_code_info_id,Globe.defaultPersonModle.getBar_code_info_id());
                }
            }
            // sign and time come from the same second-resolution timestamp, so they describe the
            // same moment.
            result.put("sign", SafeUtils.getSign(timeStamp));
            result.put("time",timeStamp);
            result.put("project_id",templable);//尿检
            result.put("userid", SafeUtils.getUserId());
            result.put("channel",SafeUtils.channel);
            result.put("record_type",scan_purpose);
            result.put("data",jsonArray);

            Intent intent = new Intent();
            intent.setClass(ScanActivity.this, SuccedActivity.class);
            intent.putExtra("result", result.toString());
            intent.putExtra("isWeb", true);
            intent.putExtra("scan_purpose",scan_purpose);
            // The bitmap is sent as Base64 of its bytes in the extra, along with scan_purpose, so
            // SuccedActivity can show the scanned strip.
            intent.putExtra("pic", Base64Utils.encode(ImageUtils.Bitmap2Bytes(bitmap)));
            startActivity(intent);
            overridePendingTransition(R.anim.ease_fade_in, R.anim.ease_fade_out);
            ScanActivity.this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the ovulation, Mau or HCG payload. The action chooses project_id (4, 6, else 3) and
     * extend.type (1, 3, else 2). Values are written the same way as in handlerJson14, one object
     * per row.
     */
    private void handlerJson(List<float[]> data, int sampleType, int paperType) {
        JSONObject result = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        long timeStamp = System.currentTimeMillis() / 1000;
        JSONObject object = null;
        try {
            for (int i = 0; i < data.size(); i++) {
                object=new JSONObject();
                object.put("id",i);
                String value = Arrays.toString(data.get(i));
                value = value.substring(1,value.length()-1);
                object.put("value",value);

                jsonArray.put(object);
                Log.e("TAG"+i,value);
            }

            result.put(NetRestClient.param_usertoken,Globe.usertoken);
            result.put(NetRestClient.param_fid,Globe.defaultPersonModle.getFid());
            result.put("sign", SafeUtils.getSign(timeStamp));
            result.put("time",timeStamp);
            JSONObject extend = new JSONObject();
            extend.put("method",2);
            // Any action other than 3 and 6, including 4, is sent as HCG.
            if("3".equals(action)){
                result.put("project_id",4);//排卵
                result.put("papertype",1);
                extend.put("type",1);
            }else if("6".equals(action)){
                result.put("project_id",6);
                result.put("papertype",5);
                extend.put("type",3);
            }else{
                result.put("project_id",3);//早孕
                result.put("papertype",0);
                extend.put("type",2);
            }
            result.put("userid", SafeUtils.getUserId());
            result.put("channel",SafeUtils.channel);
            // JSONObject.put replaces an existing key, so the papertype from the branch above is
            // overwritten by sampleType.
            result.put("papertype",sampleType);
            result.put("isnegative",paperType);
            result.put("data",jsonArray);
            result.put("extend",extend);

            Intent intent = new Intent();
            intent.setClass(ScanActivity.this, SuccedActivity.class);
            intent.putExtra("result", result.toString());
            intent.putExtra("isWeb", true);
            startActivity(intent);
            overridePendingTransition(R.anim.ease_fade_in, R.anim.ease_fade_out);
            ScanActivity.this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action of the broadcast that handler14items sends and updateResult listens for.
     */
    public static String Type_Broad_SCAN_NORIGHT = "Type_Broad_Scan";
    class updateResult extends BroadcastReceiver{

        /**
         * Shows a dialog that cannot be cancelled; its only button opens BottomMainActivity and
         * closes the scan. The code extra is not read.
         */
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(Type_Broad_SCAN_NORIGHT.equals(action)) {
                String tip = getResources().getString(R.string.paper_not_supported);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setMessage(tip);
                builder.setTitle(R.string.app_tip);
                builder.setPositiveButton(getResources().getString(R.string.exit_scan), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    	startActivity(new Intent(mContext, BottomMainActivity.class));
                        ScanActivity.this.finish();
                    }
                });
                builder.create();
                builder.show();
            }
        }
    }

    private void initBroad(){
        resultCast = new updateResult();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Type_Broad_SCAN_NORIGHT);
        // From API 33 a runtime-registered receiver must state whether it is exported; this one
        // passes RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            mContext.registerReceiver(resultCast, intentFilter, Context.RECEIVER_EXPORTED);
        }else {
            mContext.registerReceiver(resultCast, intentFilter);
        }
    }

    private int scan_purpose = 0;
    private final Timer exitTimer = null;
    private TimerTask timeTask = null;
    /**
     * The first HOME press sets isExit, shows the quit toast and is consumed; a later HOME press
     * while isExit is still true goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            if(!isExit){
                isExit = true;
                showToast(R.string.quit_scan);
                timeTask = new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                };
                exitTimer.schedule(timeTask, 2000);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 过多久检测时间
     */
    private long checktime = 1 * 60 * 1000;

    /**
     * Default development wait of one minute, changed per paper type in onCreate and on restart.
     */
    private long tipsTime = 1 * 60 * 1000;

    /**
     * Posts empty parameters to the long-test endpoint with a handler that overrides nothing;
     * checkTimer calls it when 30 s of the reading window remain.
     */
    private void updateUserCantCheck() {
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext,NetRestClient.interface_result_longtest, params, new MyHttpResponseHendler(mContext) {

        });
    }
}

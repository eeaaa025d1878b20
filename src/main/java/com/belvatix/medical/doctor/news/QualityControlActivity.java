/*
 * A quality-control screen with two scan buttons and a "record" text in the header, all of which
 * open ScanActivity with action "2" and the title NetRestClient.mCameraName[0]. They differ only
 * in scan_purpose: negative sends 2, positive sends 1, record sends 3. Both scan buttons first
 * require a login, else they open Login3Activity, and then a usable camera, else they open
 * PermissionActivity. The record link skips both checks.
 */
package com.belvatix.medical.doctor.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.doctor.BaseActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.CommonUtil;

/**
 * 质控管理页
 */
public class QualityControlActivity extends BaseActivity implements View.OnClickListener {

    Button btn_nagtive, btn_positive;
    private ImageView rightImg;
    TextView right_text;
    LinearLayout right_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_control);
        setBackListener();
        setHeadTitle("质控");
        initView();
        initialData();
        // Runs after the content view and header are set up.
        setTranslucentStatus(mContext);
    }

    private void initView() {
        btn_nagtive = (Button) findViewById(R.id.btn_negative);
        btn_positive = (Button) findViewById(R.id.btn_positive);
        btn_nagtive.setOnClickListener(this);
        btn_positive.setOnClickListener(this);
        rightImg = (ImageView) findViewById(R.id.right_btn_img);
        // The header's right image is hidden so that the "质控记录" text takes its place as the
        // clickable control.
        rightImg.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_btn_text);
        right_text.setText("质控记录");
        right_text.setVisibility(View.VISIBLE);
        right_text.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_negative || v.getId() == R.id.btn_positive) {
            Intent intent = new Intent();
            // Login is checked before the camera, so a logged-out user is sent to login and never
            // sees the permission screen.
            if (!CommonUtil.isCheckLogin(mContext)) {
                startActivity(new Intent(mContext, Login3Activity.class));
                return;
            }
            if (!CommonUtil.cameraIsCanUse()) {
                // The shared intent is reused here only for the permission screen, which opens
                // with a fade instead of the default transition.
                intent.setClass(mContext, PermissionActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
            intent.putExtra("title", NetRestClient.mCameraName[0]);
            if (v.getId() == R.id.btn_negative) {
                // The negative button maps to purpose 2 and the positive button to 1.
                intent.putExtra("scan_purpose", 2);
            } else {
                intent.putExtra("scan_purpose", 1);
            }
            // The action carries the value "2" for ScanActivity, the same as the record entry
            // below.
            intent.setAction("2");
            intent.setClass(mContext, ScanActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.right_btn_text) {
            // The record entry opens ScanActivity directly with purpose 3, without the login or
            // camera checks.
            Intent intent = new Intent();
            intent.putExtra("title", NetRestClient.mCameraName[0]);
            intent.setAction("2");
            intent.putExtra("scan_purpose", 3);
            intent.setClass(mContext, ScanActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Empty, although onCreate still calls it after initView.
     */
    private void initialData() {
    }

}

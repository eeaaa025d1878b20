/*
 * Shows a full-screen prompt offering a camera row, a storage row or both, and asks Android for
 * the matching runtime permission when the user taps a row's checkbox. onCreate picks the rows
 * from the "target" extra and registers two result launchers, one for a single permission and one
 * for several. onClick chooses the storage permission by SDK level and launches a request only
 * when it is not yet granted. Each launcher callback finishes the activity once the answer
 * arrives, after opening the app's settings screen if a denied permission can no longer be asked
 * for.
 */
package com.belvatix.medical.doctor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.PermissionChecker;

import com.belvatix.medical.utils.CommonUtil;

public class PermissionActivity extends BaseActivity implements View.OnClickListener{
    CheckBox cb_storag,cb_camera;
    Button btn_certain;
    private RelativeLayout layout;
    /**
     * Copy of the "target" extra ("camera", "storage" or anything else for both rows); when null,
     * a denial is not followed up with the settings screen.
     */
    String permissionTarget;
    // The permission that the single launcher asked for, read back when its answer arrives.
    String requested;
    /**
     * Registered in onCreate, before the activity is started, because result launchers must be
     * registered before that point; it serves the camera request and the storage request below API
     * 33.
     */
    ActivityResultLauncher<String> launcher;
    /**
     * Used only on API 34 and up, where image access is asked for as two permissions at once.
     */
    private ActivityResultLauncher<String[]> multipleLauncher;
    public final String CAMERA = Manifest.permission.CAMERA;
    public final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Storage permissions differ by platform level: STORAGE below API 33, STORAG33 from API 33,
     * and STORAG33 with STORAG34 together from API 34.
     */
    public final String STORAG33 = Manifest.permission.READ_MEDIA_IMAGES;
    public final String STORAG34 = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // If the extra is absent, both rows keep whatever visibility the layout gives them.
        permissionTarget = getIntent().getStringExtra("target");
        if (permissionTarget != null){
            if (permissionTarget.equals("camera")){
                findViewById(R.id.rl_camera).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_storage).setVisibility(View.GONE);
            }else if (permissionTarget.equals("storage")){
                findViewById(R.id.rl_storage).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_camera).setVisibility(View.GONE);
            }else {
                findViewById(R.id.rl_camera).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_storage).setVisibility(View.VISIBLE);
            }

        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layout = (RelativeLayout) findViewById(R.id.permission_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Stretches the root layout to the full display size, for example 1080 by 2400 pixels, so
        // the prompt covers the screen.
        layoutParams.height = wm.getDefaultDisplay().getHeight();
        layoutParams.width = wm.getDefaultDisplay().getWidth();
        layout.setLayoutParams(layoutParams);

        cb_storag = (CheckBox) findViewById(R.id.permission_storage_ischeck);
        cb_camera = (CheckBox) findViewById(R.id.permission_camera_ischeck);
        btn_certain = (Button) findViewById(R.id.permission_certain);

        cb_storag.setOnClickListener(this);
        cb_camera.setOnClickListener(this);
        btn_certain.setOnClickListener(this);

        // The result is true when the permission was granted; the activity finishes after either
        // answer.
        launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result ->{
                   if(!result){
                       // Permission was not granted
                       if (permissionTarget != null){
                           // requested still holds what onClick launched, so a denied camera
                           // request is told apart from a denied storage one, such as
                           // READ_MEDIA_IMAGES on API 33.
                           if (CAMERA.equals(requested)){
                               // After a denial, a false rationale flag means the system will no
                               // longer show the dialog, so the settings screen is the only way
                               // left to grant it.
                               if (!shouldShowRequestPermissionRationale(CAMERA)) {
                                   // case: disable ask for permission
                                   CommonUtil.ShowToast(mContext, getString(R.string.camera_setting));
                                   // Open the app settings screen to let the user enable camera access
                                   Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                   Uri uri = Uri.fromParts("package", getPackageName(), null);
                                   intent.setData(uri);
                                   startActivity(intent);
                               }
                           }else {
                               // Same check as for the camera, using whichever storage permission
                               // onClick picked for this platform level.
                               if (!(shouldShowRequestPermissionRationale(requested))) {
                                   // case: disable ask for permission
                                   CommonUtil.ShowToast(mContext, getString(R.string.storage_permission));
                                   // Open the app settings screen to let the user enable storage access
                                   Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                   Uri uri = Uri.fromParts("package", getPackageName(), null);
                                   intent.setData(uri);
                                   startActivity(intent);
                               }
                           }
                       }

                   }
                   finish();
                });
        // handling multiple permission
        multipleLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // The first denied permission that can no longer be asked for shows the toast and
                    // starts the settings screen, once for all of them.
                    boolean[] settingsOpened = {false};
                    // The map holds one entry per requested permission, so for two denials that
                    // can no longer be asked for, only the first one visited starts the settings
                    // screen.
                    result.forEach((permission, granted) -> {
                        if(!granted){
                            System.out.println(permission + " denied.");
                            // The flag sits in a one-element array because a lambda can only
                            // change captured state through a reference, not reassign a local
                            // variable.
                            if (!(shouldShowRequestPermissionRationale(permission)) && !settingsOpened[0]){
                                settingsOpened[0] = true;
                                System.out.println("Show rationale for " +permission);
                                CommonUtil.ShowToast(mContext,getString(R.string.storage_permission));
                                // Open the app settings screen to let the user enable storage access
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }
                        else System.out.println(permission + " granted.");
                    });
                    // Finishes whatever the answers, as the single launcher does.
                    finish();
                    });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.permission_camera_ischeck:
                // If the camera permission is already granted, nothing is launched and the
                // activity stays open.
                if (PermissionChecker.checkSelfPermission(this, CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                    requested = CAMERA;
                    launcher.launch(requested);
                }
                break;
            case R.id.permission_storage_ischeck:
                // From API 34 the check looks only at STORAG34; when it is missing, both media
                // permissions are requested together through the multiple launcher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                    if (PermissionChecker.checkSelfPermission(this, STORAG34
                    ) != PermissionChecker.PERMISSION_GRANTED){
                        multipleLauncher.launch(new String[]{
                                STORAG33, STORAG34
                        });
                    }
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    // On API 33 only READ_MEDIA_IMAGES is asked for, through the single launcher,
                    // with requested set first so its callback can read it.
                    if (PermissionChecker.checkSelfPermission(this, STORAG33) != PermissionChecker.PERMISSION_GRANTED) {
                        requested = STORAG33;
                        launcher.launch(requested);
                    }
                }else{
                    // Below API 33 the older external-storage write permission is requested
                    // instead.
                    if (PermissionChecker.checkSelfPermission(this, STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                        requested = STORAGE;
                        launcher.launch(requested);
                    }
                }
                break;
        }
    }
}

/*
 * Downloads an APK from Globe.update_apk_url into an update folder on external storage while
 * showing progress in a custom notification, and offers it for installation only when its signing
 * certificates match the installed app's. onStart fills in the target path and name, registers the
 * cancel receiver, posts notification 0 and starts a worker thread running downloadApk. The worker
 * reports through handler on the main thread: message 1 carries a percentage for the notification,
 * and message 2 means the stream ended and leads to installApk. The canceled flag is shared by
 * three parts: onStart clears it, CanceledReceiver sets it and stops the service, and the download
 * loop stops when it is set.
 */
package com.belvatix.medical.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.modle.Globe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * app 版本升级下载
 */
public class UpdateService extends Service {

    /**
     * Set in onStart and read by both downloadApk and installApk, which rebuild the same file from
     * them; the folder is the external storage root plus /update.
     */
    private String apkPath;
    private String apkName;
    private boolean canceled = false;

    // 通知
    private NotificationManager manager;
    private Notification notification;

    /**
     * Last percentage passed to handler; a message is sent only when progress rises at least one
     * point above it, which keeps updates to at most one per percent.
     */
    private int laterate = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so the service can only be started, not bound.
        return null;
    }

    /**
     * Each start request registers the cancel receiver (once per service), posts the notification
     * and starts another download thread.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Without mounted external storage nothing is registered or downloaded; only a toast is
        // shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            apkPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/update";
            apkName = getText(com.niaodaifu.urnchk.R.string.app_name) + ".apk";

            // 注册广播
            registerBroader();
            // 通知
            setUpNotifiction();
            // 开启线程（上一次下载完成或取消时留下的 canceled 先清掉）
            canceled = false;
            new Thread(new DownApkRunnable()).start();
        } else {
            Toast.makeText(this, "SD\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (canceledReceiver != null) {
            unregisterReceiver(canceledReceiver);
        }
    }

    /**
     * 设置notification
     */
    private void setUpNotifiction() {
        // 获取NotificationManager
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        // 实例化Notification
        notification = new Notification(R.mipmap.ic_launcher, "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd", when);
        // 定义RemoteViews对象
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notify_update_layout);
        // The label shown in the notification is the APK file name followed by a fixed text.
        remoteViews.setTextViewText(R.id.name, apkName + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        // 创建接收广播的Intent
        Intent canceledIntent = new Intent("canceled");
        // The action and this extra must match what registerBroader filters on and what
        // CanceledReceiver checks, or a tap on cancel does nothing.
        canceledIntent.putExtra("canceled", "canceled");
        // 实例化PendingIntent
        PendingIntent pending = PendingIntent.getBroadcast(this, 1,
                canceledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping the view with id cancle sends the canceled broadcast; request code 1 with
        // FLAG_UPDATE_CURRENT keeps one such PendingIntent whose extras are refreshed on each
        // setup.
        remoteViews.setOnClickPendingIntent(R.id.cancle, pending);
        // 给notification添加View
        notification.contentView = remoteViews;
        // 创建接收通知点击事件的intent，点击notification弹出的框后跳转页面
        Intent intent = new Intent(this, Login3Activity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        // 通过manager发送notification
        manager.notify(0, notification);
    }

    /**
     * 接收广播取消下载
     */
    class CanceledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String canceled = intent.getStringExtra("canceled");
            if ("canceled".equals(canceled)) {
                // Setting the outer flag ends the download loop after its current read; stopSelf
                // then leads to onDestroy, which unregisters this receiver.
                UpdateService.this.canceled = true;
                // 取消通知
                manager.cancel(0);
                stopSelf();
            }

        }
    }

    private CanceledReceiver canceledReceiver;

    /**
     * 注册广播
     */
    public void registerBroader() {
        // Keeping one receiver per service instance means repeated start requests do not register
        // it twice, and onDestroy can unregister it exactly once.
        if (canceledReceiver != null) {
            return;
        }
        canceledReceiver = new CanceledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("canceled");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // android 13 动态注册广播接收器必须指定导出标志
            registerReceiver(canceledReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(canceledReceiver, filter);
        }
    }

    class DownApkRunnable implements Runnable {

        @Override
        public void run() {
            downloadApk();
        }

    }

    /**
     * 下载Apk
     */
    private void downloadApk() {
        try {
            URL url = new URL(Globe.update_apk_url);

            // 创建连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 获取文件大小
            int length = conn.getContentLength();

            File file = new File(apkPath);
            if (!file.exists()) {
                file.mkdir();
            }
            File ApkFile = new File(apkPath, apkName);
            // 创建输入流
            InputStream is = conn.getInputStream();
            // An existing file of the same name is overwritten from the start.
            FileOutputStream fos = new FileOutputStream(ApkFile);

            int count = 0;
            // 缓存
            byte buf[] = new byte[1024];
            // 写入到文件中
            do {
                int numread = is.read(buf);
                // Example: with length 10240 and full 1024-byte reads, count reaches 3072 after
                // three reads, giving (3072/10240)*100 = 30, so a message with 30 is sent if
                // laterate was 29 or less.
                count += numread;
                // 计算进度条的当前位置
                int progress = (int) (((float) count / length) * 100);
                // 更新进度条
                if (progress >= laterate+1) {
                    laterate = progress;
                    // 更新进度
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                }

                // read returns -1 only at end of stream; when the length is known, the last full
                // count has already produced 100, so message 1 with 100 stops the service and this
                // message 2 then triggers the install.
                if (numread <= 0) {
                    // 下载完成通知安装
                    handler.sendEmptyMessage(2);
                    canceled=true;
                    break;
                }
                // 写入文件
                fos.write(buf, 0, numread);
            } while (!canceled);// 点击取消就停止下载.

            // Streams are closed once the loop ends, whether by end of stream or by cancel.
            is.close();
            fos.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * 声明一个Handler，在Handler中更新下载进度和安装app
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int rate = msg.arg1;
                    // Below 100 the shared contentView gets the new text and bar position; at 100
                    // the service is stopped instead, and the notification is reposted either way
                    // because edits to the RemoteViews only show after notify.
                    if (rate < 100) {
                        RemoteViews contentview = notification.contentView;
                        contentview.setTextViewText(R.id.tv_progress, rate + "%");
                        contentview.setProgressBar(R.id.progressbar, 100, rate, false);
                    } else {
                        // 停止服务
                        stopSelf();

                    }
                    manager.notify(0, notification);
                    break;
                case 2:
                    // 下载完成后清除所有下载信息，执行安装提示
                    manager.cancel(0);
                    installApk();
                    break;
            }
        }
    };


    /**
     * 安装下载后的apk文件
     */

    private void installApk() {
        File file = new File(apkPath, apkName);
        if (!file.exists()) {
            return;
        }
        // An APK whose signatures differ from the installed app's is deleted and never offered for
        // install.
        if (!hasSameSignature(file)) {
            file.delete();
            return;
        }

        // 安装应用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + file),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * 校验apk签名与当前应用签名一致
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed as a package, or carries no signatures, fails the check.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing sets ignores order and duplicates: installed {A, B} against archive {B, A}
            // matches, while {A} against {A, B} does not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

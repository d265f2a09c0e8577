/*
 * Plays the video whose address arrives in the "path" intent extra and lets the user save a copy
 * to local storage. A long press on the player's surface, start button or thumbnail opens a bottom
 * dialog. Choosing save calls checkStoragePermission, which on Android 6.0 and later may first ask
 * for write access through a confirmation dialog and request code 104, answered in
 * onRequestPermissionsResult. Once access is available, downloadVideo fetches the file with
 * FileDownloader into ApiUrls.downloadDir and asks the media scanner to index it. Playback pauses
 * with the activity, and players are released on destroy.
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.jzvd.JZVideoPlayer;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import app.glide.ImageLoadUtils;
import app.util.ApiUrls;
import app.util.DialogUtils;
import app.util.StatusBarUtil2;
import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.widget.MyVideoPlayer;

public class PlayVideoActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Set once in initView from the "path" extra; used both as the playback source and as the
     * download source.
     */
    public MyVideoPlayer videoPlayer;
    public String videoPath;

    /**
     * Below API 23 storage access is granted at install, so the download starts directly. From API
     * 23, a missing WRITE_EXTERNAL_STORAGE grant is collected into a list and copied into the
     * array that requestPermissions needs. The request only fires after the user confirms the hint
     * dialog, and the answer comes back to onRequestPermissionsResult under code 104.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() > 0) {
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                DialogUtils.showConfirmDialog(this, R.string.storage_permission_hint, () -> PlayVideoActivity.this.requestPermissions(permissions, 104));
            } else {
                downloadVideo();
            }
        } else {
            downloadVideo();
        }
    }


    /**
     * Starts an asynchronous FileDownloader task whose listener callbacks drive a spinner dialog.
     * The target name uses the current time in milliseconds, e.g. downloadDir + "/1234567.mp4",
     * and the false flag tells FileDownloader that the path is a file rather than a directory.
     */
    public final void downloadVideo() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在保存视频...");
        FileDownloader.getImpl().create(videoPath)
                .setPath(ApiUrls.downloadDir + "/" + System.currentTimeMillis() + ".mp4", false)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The check keeps repeated pending calls from showing the dialog twice and
                        // keeps it from appearing over an activity that is closing.
                        if (!progressDialog.isShowing() && !isFinishing())
                            progressDialog.show();
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        progressDialog.setProgress(soFarBytes / totalBytes * 100);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        progressDialog.dismiss();
                        ToastUtils.showMessage("视频已保存");
                        // The media-scan broadcast with a file URI lets gallery apps pick up the
                        // new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + new File(task.getPath()))));
                    }

                    // paused, error and warn only close the spinner; a message is shown only on
                    // completion.
                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        progressDialog.dismiss();
                    }
                }).start();
    }

    /**
     * Builds a full-width sheet from the captcha_dialog layout: btn_content_1 is relabelled as the
     * save action and btn_cacel closes the sheet; tapping outside also closes it.
     */
    public final void showSaveDialog() {
        final View contentView = getLayoutInflater().inflate(R.layout.captcha_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.bottomInOutDialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // Setting y to the display height pushes the dialog to the bottom edge.
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button saveButton = contentView.findViewById(R.id.btn_content_1);
        saveButton.setText("保存视频");
        Button cancelButton = contentView.findViewById(R.id.btn_cacel);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // The sheet closes before the permission check, so a later confirmation or progress dialog
        // appears on its own.
        saveButton.setOnClickListener(v -> {
            dialog.dismiss();
            checkStoragePermission();
        });
    }

    /**
     * Reads the video address, hides the fullscreen button, loads a fitted thumbnail from the same
     * address, and starts playback at once in normal window mode.
     */
    public final void initView() {
        videoPath = getIntent().getStringExtra("path");
        videoPlayer = findViewById(R.id.jz_video);
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoadUtils.loadUrlFitCenter(this, videoPath, videoPlayer.thumbImageView);
        videoPlayer.setUp(videoPath, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        videoPlayer.startVideo();
        // The same long-click listener goes on the texture container, start button and thumbnail,
        // so a long press on whichever of them is under the finger opens the save sheet.
        videoPlayer.textureViewContainer.setOnLongClickListener(this);
        videoPlayer.startButton.setOnLongClickListener(this);
        videoPlayer.thumbImageView.setOnLongClickListener(this);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        StatusBarUtil2.setTranslucentForImageView(this, 0, null);
        initView();
    }

    /**
     * Returning true marks the long press as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        showSaveDialog();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the current player when the activity leaves the foreground; releaseAllVideos in
        // onDestroy frees the players.
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 104, the storage request from checkStoragePermission, is handled here: a
        // denial shows a toast and skips the download, and a grant starts downloadVideo. Only the
        // first result is checked because that request holds a single permission.
        if (requestCode == 104) {
            // An interrupted request delivers empty results
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "您拒绝赋予此权限");
                return;
            }
            downloadVideo();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

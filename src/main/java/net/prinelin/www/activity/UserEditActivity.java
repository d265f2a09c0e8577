/*
 * Profile editing screen. On creation it shows nickname, real name, mobile and avatar from cached
 * preferences, then refreshes them from the user-info endpoint when a token is stored. Taps open
 * the rename or phone-binding screens, start WeChat authorization followed by a bind request, or
 * open a dialog that chooses gallery or camera. A chosen or captured image goes through permission
 * checks, a square UCrop crop and a multipart upload, and AvatarUploadTask then saves the returned
 * URL to the profile. Network work runs on AppExecutor, and results come back through
 * runOnUiThread to ApiResponse.dispatchResult.
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yalantis.ucrop.UCrop;

import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.prinelin.www.R;
import net.prinelin.www.bean.ImageUploadBean;
import net.prinelin.www.bean.UserInfoBean;
import net.prinelin.www.view.CircularImage;
import net.prinelin.www.widget.HeadLayout;

/**
 * Acts as the click listener for every clickable row and for the header icon, so all taps route
 * through onClick by view id.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {

    private HeadLayout headLayout;
    private LinearLayout nicknameLayout;
    private TextView nicknameText;
    private CircularImage avatarImage;
    private LinearLayout avatarLayout;
    /**
     * Directory for camera captures and crop output. It is set by openGallery or openCamera, and
     * startCrop reads it, so one of those must have run first.
     */
    private File photoDir;
    /**
     * Target of the camera capture, set in openCamera and read back when request 103 returns.
     */
    private Uri photoUri;
    private LinearLayout realNameLayout;
    private TextView realNameText;
    private TextView mobileText;
    private LinearLayout mobileLayout;
    private LinearLayout wechatLayout;
    private TextView wechatText;
    /**
     * One dialog shared by WeChat binding and avatar upload. It is created in initView, and
     * callers still null-check it before use.
     */
    private ProgressDialog progressDialog;
    /**
     * Package-private so AvatarUploadResultTask can dismiss the dialog once the avatar update
     * answers.
     */
    ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Lets AvatarUploadCallback load the newly saved avatar into this view.
     */
    CircularImage getAvatarImage() {
        return avatarImage;
    }

    /**
     * Refreshes the profile from the server and does nothing when no token is stored. Otherwise it
     * runs a GET on the executor, then on the UI thread writes the parsed fields to AppPrefs and
     * redraws the labels from those prefs, so the cached values and the screen stay in step.
     */
    private void getData() {
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            return;
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String response = HttpClient.get(ApiUrls.USER_INFO);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String message) {
                                // The whole payload is parsed as a UserInfoBean whose inner data
                                // field holds the profile. A null inner data leaves both prefs and
                                // views untouched.
                                UserInfoBean userinfoBean = new Gson().fromJson(data,
                                        UserInfoBean.class);
                                if (userinfoBean.data != null) {
                                    AppPrefs.setMemberName(userinfoBean.data.nickName);
                                    AppPrefs.setSex(userinfoBean.data.sex);
                                    AppPrefs.setMobile(userinfoBean.data.mobile);
                                    AppPrefs.setAvatar(userinfoBean.data.avatar);
                                    AppPrefs.setRealName(userinfoBean.data.realName);
                                    // An empty value shows the placeholder 未设置 instead of a blank
                                    // label.
                                    nicknameText.setText(TextUtils.isEmpty(AppPrefs.getMemberName()) ? "未设置" : AppPrefs.getMemberName());
                                    realNameText.setText(TextUtils.isEmpty(AppPrefs.getRealName()) ? "未设置" : AppPrefs.getRealName());
                                    // The mobile label's 未设置 placeholder is what onClick checks
                                    // before allowing phone binding.
                                    mobileText.setText(!TextUtils.isEmpty(AppPrefs.getMobile()) ? AppPrefs.getMobile() : "未设置");
                                    ImageLoadUtils.loadUrlTransformed(UserEditActivity.this, AppPrefs.getAvatar(), avatarImage);
                                    // This label text doubles as the bound state: onClick only
                                    // starts authorization while it reads 未绑定.
                                    wechatText.setText(userinfoBean.data.isBindWeixin ? "已绑定" : "未绑定");
                                }
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showMessage(message);
                            }

                            @Override
                            public void onEmpty() {}
                        });
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView. It builds the progress dialog, binds the views and click
     * handlers, and paints the cached profile, so the screen has values before getData's request
     * returns.
     */
    private void initView() {
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dialog_Alert);
        progressDialog.setMessage("操作中...");
        progressDialog.setCanceledOnTouchOutside(false);
        wechatLayout = findViewById(R.id.ll_reset_wechat);
        wechatText = findViewById(R.id.tv_reset_wechat);
        headLayout = findViewById(R.id.hl_reset);
        nicknameText = findViewById(R.id.tv_reset_name);
        nicknameLayout = findViewById(R.id.ll_reset_name);
        nicknameLayout.setOnClickListener(this);
        avatarImage = findViewById(R.id.iv_avatar);
        avatarLayout = findViewById(R.id.ll_reset_avatar);
        avatarLayout.setOnClickListener(this);
        realNameText = findViewById(R.id.tv_reset_realname);
        realNameLayout = findViewById(R.id.ll_reset_realname);
        realNameLayout.setOnClickListener(this);
        mobileText = findViewById(R.id.tv_reset_mobile);
        mobileLayout = findViewById(R.id.ll_reset_mobile);
        mobileLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        headLayout.setTitle("个人资料");
        // Passes this activity as the header icon's listener, so its clicks also go through
        // onClick.
        headLayout.ivClick(this);
        nicknameText.setText(TextUtils.isEmpty(AppPrefs.getMemberName()) ? "未设置" : AppPrefs.getMemberName());
        realNameText.setText(TextUtils.isEmpty(AppPrefs.getRealName()) ? "未设置" : AppPrefs.getRealName());
        mobileText.setText(!TextUtils.isEmpty(AppPrefs.getMobile()) ? AppPrefs.getMobile() : "未设置");
        ImageLoadUtils.loadUrlTransformed(this, AppPrefs.getAvatar(), avatarImage);
    }

    /**
     * Sends the WeChat tokens obtained by authListener as a PUT form to the bind endpoint, off the
     * UI thread. Back on the UI thread it dismisses the dialog that authListener.onStart showed.
     * On success it flips the label to 已绑定, which stops later taps from authorizing again.
     */
    private void bindWechat(final String access_token, final String openid, final String unionid) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("access_token", access_token);
                builder.add("openid", openid);
                builder.add("unionid", unionid);
                String response = HttpClient.putParams(ApiUrls.BIND_WECHAT, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getProgressDialog() != null) {
                            getProgressDialog().dismiss();
                        }
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String message) {
                                ToastUtils.showMessage("绑定微信成功");
                                wechatText.setText("已绑定");
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showMessage(message);
                            }

                            @Override
                            public void onEmpty() {}
                        });
                    }
                });
            }
        });
    }

    /**
     * Before Android M, permissions are granted at install time, so the camera opens directly.
     * From M on, storage and camera are checked, and any missing ones are requested together after
     * a confirm dialog; the answer arrives in onRequestPermissionsResult.
     */
    private void checkCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//版本判断
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(UserEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(UserEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (permissionList.size() > 0) {//有权限没有通过，需要申请
                // Copies the list into the array that requestPermissions takes; for example, if
                // only CAMERA is missing, the array has one element.
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                // Request code 103 must match the camera case in onRequestPermissionsResult.
                DialogUtils.showConfirmDialog(this, R.string.permission_camera, () ->
                        requestPermissions(permissions, 103));
            } else {
                //說明权限都已经通过，可以做你想做的事情去
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Same pattern for the gallery flow, where only storage is needed; it is requested under code
     * 101 after a confirm dialog.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                DialogUtils.showConfirmDialog(this, R.string.permission_storage, () ->
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101));
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * Second step of an avatar change. url is the address returned by the image upload, and
     * AvatarUploadTask saves it to the profile on the executor.
     */
    private void updateAvatar(final String url) {
        AppExecutor.getInstance().execute(new AvatarUploadTask(this, url));
    }

    /**
     * Must run before any activity result or WeChat tap, since both use shareApi. It sets the SDK
     * config flag that requires authorization when getPlatformInfo fetches user info.
     */
    private void initShareConfig() {
        shareApi = UMShareAPI.get(this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi.setShareConfig(config);
    }

    /**
     * Created in initShareConfig, and onActivityResult forwards results to it.
     */
    private UMShareAPI shareApi;
    /**
     * 授权回调接口
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Shows the shared dialog only while the activity is alive and the dialog is not
            // already up. bindWechat or the error and cancel callbacks dismiss it.
            if (getProgressDialog() != null && !isFinishing() && !getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The token values are read from the SDK's result map by key, and a missing key yields
            // null. All three are handed to bindWechat.
            String access_token = data.get("access_token");
            String openid = data.get("openid");
            String unionid = data.get("unionid");
            bindWechat(access_token, openid, unionid);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization failed before any bind request, so the dialog from onStart is closed
            // here.
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
            Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
            Toast.makeText(getApplicationContext(), "绑定取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The first branch keys on resultCode, for answers from the rename and phone screens. The
        // switch below then keys on requestCode for the crop, gallery and camera flows, and both
        // run for the same result.
        if (resultCode == 101) {
            // A null intent returns before the crop switch, super and shareApi are reached.
            if (data == null)
                return;
            // The name extra picks the label: true means real name and false means nickname, the
            // same flag onClick passes when it starts the rename screen.
            boolean isName = data.getBooleanExtra("name", false);
            String content = data.getStringExtra("content");
            if (isName) {
                realNameText.setText(content);
            } else {
                nicknameText.setText(content);
            }
            // Passes the change on to this screen's own caller with result 105.
            setResult(105);
        } else if (resultCode == 105) {
            // The phone number is re-read from AppPrefs rather than taken from the returned
            // intent.
            mobileText.setText(AppPrefs.getMobile());
        }
        switch (requestCode) {
            // UCrop's request code for a finished crop.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // UCrop reads the cropped file's Uri from the returned intent, and
                    // handleCropResult turns it into a File and uploads it.
                    final Uri resultUri = UCrop.getOutput(data);
                    handleCropResult(resultUri);
                }
                break;
            case 101:
                // Gallery pick: the chosen image's Uri is in data, and a null intent or Uri skips
                // the crop.
                if (data != null && data.getData() != null) {
                    startCrop(this, data.getData());
                }
                break;
            case 103:
                // The camera returns no data; the photo is at the photoUri that openCamera set.
                if (resultCode == RESULT_OK) {
                    startCrop(this, photoUri);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can finish its WeChat authorization flow.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_reset_wechat:
                // Only the 未绑定 label starts WeChat authorization, and authListener receives the
                // outcome.
                if (wechatText.getText().toString().trim().equals("未绑定")) {
                    shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            case R.id.ll_reset_avatar:
                showAvatarDialog();
                break;
            case R.id.ll_reset_realname:
                // Both rename rows open the same screen under request 100. The edited text comes
                // back with resultCode 101 and the name flag.
                startActivityForResult(new Intent(this,
                        RenameActivity.class).putExtra("name", true), 100);
                break;
            case R.id.ll_reset_name:
                startActivityForResult(new Intent(this,
                        RenameActivity.class).putExtra("name", false), 100);
                break;
            case R.id.ll_reset_mobile:
                String mob = mobileText.getText().toString().trim();
                // Only an unset phone can be bound; when a number is shown, the tap does nothing.
                if (mob.equals("未设置")) {
                    startActivityForResult(new Intent(this, BindPhoneActivity.class), 108);
                }
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must exist before initView paints them and before getData's callback writes to
        // them, and shareApi must be created before any result or tap uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        initView();
        initShareConfig();
        getData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 is the storage request from the gallery flow and checks only the first grant, so an
        // empty array does nothing. 103 is the camera flow and needs every entry granted. An empty
        // array there opens the camera because the loop finds no denial.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        ToastUtils.showToast(this, "您拒绝赋予此权限");
                    }
                }
                break;
            case 103: {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(this, "您拒绝赋予此权限");
                        // Returning here also skips the super call at the end.
                        return;
                    }
                }
                openCamera();
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates the image directory first, because startCrop writes its output there. Then, if
     * external storage is mounted, it opens the system picker for images under request 101.
     */
    public void openGallery() {
        this.photoDir = new File(ApiUrls.IMAGE_DIR);
        if (!this.photoDir.exists()) {
            this.photoDir.mkdirs();
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "存储不可用", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Blocking PUT that sends file as a multipart part named paramName, with the stored token as a
     * Bearer header. It returns the body text on a 2xx status and null otherwise, and throws
     * IOException on network failure. It builds its own OkHttpClient, so it must run off the UI
     * thread.
     */
    public String uploadImage(String url, File file, String paramName) throws IOException {
        RequestBody requestBody = RequestBody.create(MediaType.get("application/octet-stream"), file);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(Objects.requireNonNull(MediaType.get("multipart/form-data")));
        // The part's file name is the current milliseconds plus .png, whatever format the file
        // really has.
        builder.addFormDataPart(paramName, System.currentTimeMillis() + ".png", requestBody);
        MultipartBody multipartBody = builder.build();
        Request.Builder req = new Request.Builder();
        req.header("Authorization", "Bearer " + AppPrefs.getToken());
        req.put(multipartBody);
        req.url(url);
        Request request = req.build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        }
        // A null return reaches dispatchResult as the response in uploadAvatarFile.
        return null;
    }

    /**
     * Turns UCrop's file Uri into a local File through java.net.URI. A malformed Uri is only
     * logged, so no upload starts and the dialog is never shown.
     */
    private void handleCropResult(Uri resultUri) {
        try {
            File myCaptureFile = new File(new URI(resultUri.toString()));
            uploadAvatarFile(myCaptureFile);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-width dialog with the menu_animation style, offset on y by the display height. Each
     * button dismisses it before starting its own flow.
     */
    private void showAvatarDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_avatar, null);
        final Dialog dialog = new Dialog(this, R.style.menu_dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.menu_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the edited window attributes to the dialog.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button gallery = view.findViewById(R.id.btn_gallery);
        Button camera = view.findViewById(R.id.btn_camera);
        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera path needs both storage and camera permissions before openCamera
                // runs.
                checkCameraPermissions();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery path needs only storage before openGallery runs.
                checkStoragePermission();
            }
        });
    }

    /**
     * Launches UCrop on uri with a 1:1 ratio and output capped at 500x500, written as JPEG at
     * quality 100 into photoDir. Free-style cropping stays on and the bottom controls are hidden.
     * The result comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    public void startCrop(Activity activity, Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        // The output name is the current milliseconds plus .png in photoDir, which must already be
        // set.
        UCrop.of(uri, Uri.fromFile(new File(photoDir, System.currentTimeMillis() + ".png")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start(activity);
    }

    /**
     * Creates the image directory, then, if storage is mounted, picks a timestamped .jpg file
     * there and points photoUri at it. On Android N and later it uses a FileProvider content Uri,
     * because file Uris can't be passed to other apps there; earlier versions use a plain file
     * Uri. The capture returns under request 103.
     */
    public void openCamera() {
        this.photoDir = new File(ApiUrls.IMAGE_DIR);
        if (!this.photoDir.exists()) {
            this.photoDir.mkdirs();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(photoDir, System.currentTimeMillis() + ".jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This authority must match a provider declared in the app manifest.
                this.photoUri = FileProvider.getUriForFile(this, "net.prinelin.www.MyPhotoProvider", file);
            } else {
                this.photoUri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the receiving camera app access the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 103);
        } else {
            Toast.makeText(this, "存储不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of an avatar change. It shows the progress dialog and uploads the cropped file
     * off the UI thread, then passes the returned image address to updateAvatar, leaving the
     * dialog up for AvatarUploadResultTask to dismiss. Errors, empty answers and IOExceptions
     * dismiss the dialog and show a failure toast.
     */
    public void uploadAvatarFile(final File file) {
        if (getProgressDialog() != null && !isFinishing()) {
            getProgressDialog().show();
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = uploadImage(ApiUrls.UPLOAD_IMAGE, file, "media");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String data, String result) {
                                    // Parses the full response, not the data argument, because
                                    // ImageUploadBean's own data field holds the image address. An
                                    // empty address stops the flow here.
                                    ImageUploadBean imageUploadBean = new Gson().fromJson(
                                            response, ImageUploadBean.class);
                                    if (!TextUtils.isEmpty(imageUploadBean.data)) {
                                        updateAvatar(imageUploadBean.data);
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    if (getProgressDialog() != null) {
                                        getProgressDialog().dismiss();
                                    }
                                    ToastUtils.showMessage("头像修改失败");
                                }

                                @Override
                                public void onEmpty() {
                                    if (getProgressDialog() != null) {
                                        getProgressDialog().dismiss();
                                    }
                                    ToastUtils.showMessage("头像修改失败");
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // The IOException is caught on the worker thread, so the dialog and toast are
                    // moved back onto the UI thread.
                    runOnUiThread(() -> {
                        if (getProgressDialog() != null) {
                            getProgressDialog().dismiss();
                        }
                        ToastUtils.showMessage("头像修改失败");
                    });
                }
            }
        });
    }

}

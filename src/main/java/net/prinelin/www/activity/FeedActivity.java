/*
 * Feedback screen: the user types a description, attaches photos from the gallery or the camera,
 * and submits. onClick checks the text, then submit either sends the form at once or starts one
 * ImageUploadTask per photo. Each upload's reply comes back on the UI thread through
 * ImageUploadPoster and ImageUploadCallback, which collect the returned image ids in imgArray and
 * call submitFeedback once every photo has one. Request codes 101 (gallery) and 103 (camera) serve
 * both the permission requests and the activity results. openCamera stores dir and imgUri so that
 * onActivityResult can find the captured file.
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.aspect.ActivityTracer;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.ToastUtils;


import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.prinelin.www.R;
import net.prinelin.www.adapter.SelectPhotoAdapter;
import net.prinelin.www.widget.HeadLayout;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;

/**
 * 报料
 */
public class FeedActivity extends BaseActivity implements View.OnClickListener {
    public EditText et_content;
    public RecyclerView recy;
    /**
     * Local file paths of the attached photos. The adapter is given this same list, and the upload
     * callback compares imgArray's length with its size.
     */
    public List<String> imagePaths;
    public SelectPhotoAdapter photoAdapter;
    public TextView submit;
    public HeadLayout head;//头布局控件
    //从相机
    public File dir;
    /**
     * Output Uri handed to the camera. Its last path segment is read back in onActivityResult for
     * request 103.
     */
    public Uri imgUri;
    //自定义进度条
    public ProgressDialog progressUtil;

    /**
     * Image ids returned by successful uploads, in the order the replies arrive. It is replaced
     * with an empty array after any failure.
     */
    public JSONArray imgArray;

    /**
     * Must run after setContentView, because every findViewById here reads the inflated
     * activity_feed layout.
     */
    public final void initView() {
        imgArray = new JSONArray();
        /*进度条*/
        progressUtil = new ProgressDialog(this, R.style.myDialogTheme);/*将样式引入到构造器中*/
        progressUtil.setCanceledOnTouchOutside(false);

        imagePaths = new ArrayList<>();
        recy = findViewById(R.id.activity_feed_feed_recy);
        head = findViewById(R.id.activityFeedHead);
        et_content = findViewById(R.id.activity_feed_et_input);
        submit = findViewById(R.id.activity_feed_tv_submit);
        //头部
        head.setTitle("报料&反馈");
        head.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //4、设置适配器
        recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter shares imagePaths itself, so later adds go through setPhotos(imagePaths) to
        // refresh it.
        photoAdapter = new SelectPhotoAdapter(imagePaths, this);
        recy.setAdapter(photoAdapter);
        //5、设置监听方法
        photoAdapter.setClickListener(new SelectPhotoAdapter.OnItemClickListener() {
            @Override
            public void click(View view) {
                // The chooser opens only for an item whose delete_view is GONE; tapping a photo
                // that shows its delete control does nothing here.
                if (view.findViewById(R.id.delete_view).getVisibility() == View.GONE) {
                    //显示图片选择对话框
                    showPhotoChooserDialog();
                }
            }
        });
        //提交
        submit.setOnClickListener(this);
    }


    /**
     * If external storage is not mounted, it toasts and returns without launching anything.
     * Otherwise the pick result arrives in onActivityResult under code 101.
     */
    public void openGallery() {
        dir = new File(ApiUrls.PHOTO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,
                    "存储不可用", Toast.LENGTH_LONG).show();
            return;
        }
        Intent imgIntent = new Intent(Intent.ACTION_PICK, null);
        imgIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(imgIntent, 101);
    }

    /**
     * From API 23 on, a missing storage permission is requested with code 101 after a confirm
     * dialog, and onRequestPermissionsResult reopens the gallery on grant. Older versions grant
     * permissions at install, so it opens directly.
     */
    public final void checkGalleryPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                DialogUtils.showConfirmDialog(this,R.string.perm_gallery, () -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101));
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image into photoFile, so the result Intent
     * carries no path. That is why dir and imgUri are kept in fields.
     */
    public void openCamera() {

        // 索引文件路径
        dir = new File(ApiUrls.PHOTO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,
                    "存储不可用", Toast.LENGTH_LONG).show();
            return;
        }

        // 相机
        File photoFile = new File(dir, System.currentTimeMillis()
                + ".jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            imgUri = FileProvider.getUriForFile(this, "net.prinelin.www.MyPhotoProvider", photoFile);
        } else {
            imgUri = Uri.fromFile(photoFile);
        }
        Intent mediaIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mediaIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mediaIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(mediaIntent, 103);

    }

    /**
     * Requests only the permissions still missing. For example, with storage granted but the
     * camera not, permArray holds just CAMERA under code 103. The camera opens only if every
     * requested one is then granted.
     */
    public final void checkCapturePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //未授权的权限列表
            List<String> permissionList = new ArrayList<>();
            //GRANTED---授权  DINIED---拒绝
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (permissionList.size() > 0) {
                String[] permArray = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permArray[i] = permissionList.get(i);
                }
                //提示后申请权限
                DialogUtils.showConfirmDialog(FeedActivity.this,R.string.perm_camera, () -> requestPermissions(permArray, 103));
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * 上传图片
     *
     * @param file
     * @throws IOException
     */
    public String uploadFile(String actionUrl, File file, String partName) throws IOException {
        RequestBody requestBody = RequestBody.create(MediaType.get("application/octet-stream"), file);
        //上传图片文件
        MultipartBody.Builder partBuilder = new MultipartBody.Builder();
        partBuilder.setType(mediaType);
        String pictureName = System.currentTimeMillis() + ".png";
        partBuilder.addFormDataPart(partName, pictureName, requestBody);
        MultipartBody multipartBody = partBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("Authorization", "Bearer " + AppPrefs.getToken());
        requestBuilder.put(multipartBody);
        requestBuilder.url(actionUrl);
        Request request = requestBuilder.build();
        // A new client is built for each upload, so each one carries its own logging interceptor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(createLoggingInterceptor());
        OkHttpClient client = clientBuilder.build();
        return Objects.requireNonNull(client.newCall(request).execute().body()).string();
    }

    /**
     * Instance initializers run in the constructor, so this is set before uploadFile can be
     * called, even though it is declared below it.
     */
    public final MediaType mediaType = MediaType.get("multipart/form-data");

    /**
     * Level BODY logs headers and bodies at error level under tag "OkHttp". Header lines beginning
     * with "Authorization" are replaced so the bearer token is not written out.
     */
    public static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(@NonNull String message) {
                // 不在日志中输出令牌
                if (message.startsWith("Authorization")) {
                    message = "Authorization: ***";
                }
                Log.e("OkHttp", "log = " + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    /*
     * 图片选择器*/

    public final void showPhotoChooserDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_selectphoto, null);
        //1、创建一个dialog
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        // 2、设置布局
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 3、设置窗体大小和位置
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);// 设置窗口弹出动画

        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.x = 0;
        // A y offset equal to the display height pushes the window to the bottom edge of the
        // screen.
        windowParams.y = getWindowManager().getDefaultDisplay().getHeight();// 设置y坐标
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(windowParams);
        // 4、设置显示
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button camera = view.findViewById(R.id.dialog_selectphoto_selectFromCamera);
        Button photo = view.findViewById(R.id.dialog_selectphoto_selectFromPhoto);

        //5、设置点击事件：取消
        view.findViewById(R.id.dialog_selectphoto_feedback_bTn_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        //6、设置点击事件：从相机获取
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkCapturePermissions();
            }
        });
        //7、设置点击事件：选择相册
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkGalleryPermissions();
            }
        });
    }

    /**
     * 提交报料
     *
     * @param content
     */
    public final void submitFeedback(String content) {
        // Skips the dialog for an activity that is already finishing, since showing a dialog for a
        // closing window can fail. An already visible dialog only has its message changed.
        if (progressUtil != null && !isFinishing()) {
            progressUtil.setMessage("提交中");
            if (!progressUtil.isShowing()) {
                progressUtil.show();
            }
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("content", content);
                // "imgs" is sent only when photos were attached, as the JSON text of the collected
                // id array.
                if (imagePaths.size() > 0) {
                    params.add("imgs", imgArray.toString());
                }
                String response = HttpClient.putParams(ApiUrls.FEEDBACK_URL, params.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressUtil != null) {
                            progressUtil.dismiss();
                        }
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String resultContent, String msg) {
                                ToastUtils.showMessage("提交成功！感谢您的建议!");
                                FeedActivity.this.finish();
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showMessage(message);
                                // The array is emptied because a retry uploads every photo again.
                                // For example, with two photos and their two old ids kept, new ids
                                // would push the length to 3 and 4, and it would never again equal
                                // 2.
                                imgArray = null;
                                imgArray = new JSONArray();
                            }
                            @Override
                            public void onEmpty() {
                                ToastUtils.showMessage("提交失败！");
                                imgArray = null;
                                imgArray = new JSONArray();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 添加选中的图片 本地图片
     *
     * @param imageUri
     */
    public final void addSelectedImage(Uri imageUri) {
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
            String imgPath=null;
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                imgPath = cursor.getString(columnIndex);
            }
            cursor.close();
            File file = new File(imgPath);
            imagePaths.add(file.getAbsolutePath());
            photoAdapter.setPhotos(imagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without photos the form goes out at once. With photos, submitFeedback is called later from
     * ImageUploadCallback.
     */
    public final void submit(String content) {
        if (imagePaths.size() > 0) {
            uploadAllImages(content);
        } else {
            submitFeedback(content);
        }
    }

    /**
     * 上传所有图片
     */
    public final void uploadAllImages(String content) {
        for (String path : imagePaths) {
            File file = new File(path);
            uploadImage(file, content);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // ActivityTracer's advice runs before super.onCreate, using a join point built from the
        // static part that the class's static initializer sets.
        JoinPoint onCreatePoint = Factory.makeJP(joinPoint, this, this, savedInstanceState);
        ActivityTracer.aspectOf().onCreateAdvice(onCreatePoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initView();
    }

    /**
     * 申请回调提示权限用户点击
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only one permission is requested under 101, so the first result decides. An
                // empty result array, as from an interrupted request, does nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        //用户拒绝
                        ToastUtils.showToast(this, "您拒绝赋予此权限");
                    }
                }
                break;
            case 103:
                // Any single denial toasts and returns, so the camera opens only when all
                // requested permissions were granted.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        //拒绝
                        ToastUtils.showToast(this, "您拒绝赋予此权限");
                        return;
                    }
                }
                openCamera();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 图片选择回调。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 101:
                // A cancelled pick returns null data, and nothing is added.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData(); // photo 图片路径
                    //添加到视图中
                    addSelectedImage(uri);
                }
                break;
            case 103:
                // The photo was written to imgUri's file in dir, both set by openCamera before
                // launching the camera. A FileProvider Uri has no _data column to look it up by.
                if (resultCode == RESULT_OK) {
                    //添加到视图中
                    imagePaths.add(new File(dir, imgUri.getLastPathSegment()).getAbsolutePath());
                    // The same list is passed back so that the adapter redraws with the new photo.
                    photoAdapter.setPhotos(imagePaths);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     *
     * @param imageFile
     * @param content
     */
    public void uploadImage(File imageFile, String content) {
        // The dialog is shown only if not already visible, so starting several uploads in a row
        // shows it once.
        if (progressUtil != null && !isFinishing() && !progressUtil.isShowing()) {
            progressUtil.setMessage("上传图片中...");
            progressUtil.show();
        }
        AppExecutor.getInstance().execute(new ImageUploadTask(this, imageFile, content));
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so input made only of whitespace counts as empty and is
        // rejected.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showMessage("请描述遇到的问题");
            return;
        }
        submit(content);
    }

    /**
     * Set once by the static initializer and read on each onCreate to build the join point for
     * ActivityTracer.
     */
    public static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoints();
    }

    public static void initJoinPoints() {
        Factory joinPointFactory = new Factory("FeedActivity.java", FeedActivity.class);
        // Describes the execution of onCreate(Bundle savedInstanceState) in this class, returning
        // void.
        joinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("4", "onCreate", "net.prinelin.www.activity.FeedActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 81);
    }
}

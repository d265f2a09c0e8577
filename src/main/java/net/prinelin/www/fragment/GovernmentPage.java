/*
 * Home tab that hosts a WebFragment in its frame container and adds title-bar buttons for back,
 * scanning, search and a fixed newspaper link. The scan button first makes sure the camera
 * permission is granted, asking through a confirmation dialog and request code 107, and then
 * starts CaptureActivity. Request code 146 covers both the storage permission answer and the image
 * picker result, which is handed back to the page's file-chooser callback. A result code of 111
 * from any activity pushes the stored login token into the page through a JavaScript call.
 */
package net.prinelin.www.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.ToastUtils;
import app.util.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.prinelin.www.R;
import net.prinelin.www.activity.SearchActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

@SuppressLint("SetJavaScriptEnabled")
public class GovernmentPage extends BaseFragment implements View.OnClickListener {

    /**
     * The same icon is given to the child WebFragment and is also handled here in onClick.
     */
    ImageView backIcon;

    WebView webView;

    /**
     * Cleared once the login script started for result code 111 reports back.
     */
    private boolean loginRequested;

    private LinearLayout search_layout;
    private ImageView digital_link;
    /**
     * Pending file-chooser reply. After a cancel or a refusal it is answered with null and
     * dropped, so it is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    // 用户选择的图片的路径
    private String filePath;
    // 选择的图片的URI
    private Uri fileUri;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gov_home, null);
        backIcon = view.findViewById(R.id.imageBack);
        ImageView imageViewScan = view.findViewById(R.id.imageView_scan);
        imageViewScan.setOnClickListener(this);
        search_layout = view.findViewById(R.id.search_layout);
        digital_link = view.findViewById(R.id.link);
        FrameLayout frameLayout = view.findViewById(R.id.fl);
        backIcon.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        digital_link.setOnClickListener(this);
        // replace puts the new WebFragment, tagged "f1", in place of whatever fragment the
        // container held, so a rebuilt view does not stack web fragments.
        WebFragment webFragment = new WebFragment();
        webFragment.setBackButton(backIcon);
        if (null != getChildFragmentManager()){
            getChildFragmentManager().beginTransaction().replace(R.id.fl, webFragment, "f1").commit();
        }
        return view;
    }

    @Override
    public void lazyLoad() {
    }

    private void requestCameraPermission(){
        // Before Marshmallow, permissions are granted at install time, so the scanner opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionRequired = new ArrayList<>();
            int checkPermission = ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.CAMERA);
            if(checkPermission!= PackageManager.PERMISSION_GRANTED){
                permissionRequired.add(Manifest.permission.CAMERA);
            }
            if(permissionRequired.size()>0){
                String[] requestPermissions = new String[permissionRequired.size()];
                for(int i = 0;i<permissionRequired.size();i++){
                    requestPermissions[i] = permissionRequired.get(i);
                }
                // The system request runs only after the user confirms the dialog, and its answer
                // comes back in onRequestPermissionsResult under code 107.
                DialogUtils.showConfirmDialog(getActivity(), R.string.dialog_message_permission_camera, () -> requestPermissions(requestPermissions, 107));
            }else{
                startCaptureActivity();
            }
        } else {
            startCaptureActivity();
        }
    }

    private void startCaptureActivity(){
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    @Override
    public void onClick(View view) {
        // The four clickable views are told apart by their resource id.
        int id = view.getId();
        if (id == R.id.imageBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.imageView_scan) {
            requestCameraPermission();
        } else if (id == R.id.search_layout) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (id == R.id.link) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // WebViewActivity reads the page title and address from the "title" and "url" extras.
            intent.putExtra("title", "数字报链接");
            intent.putExtra("url", "http://epaper.example");
            startActivity(intent);
        }
    }



    /**
     * android的文件选择结果回调
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 146) {
            // On success the single picked URI goes to the waiting callback; if there is no
            // callback or no data, nothing is sent.
            if (resultCode == Activity.RESULT_OK){
                if (filePathCallback == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                fileUri = data.getData();
                filePathCallback.onReceiveValue(new Uri[]{fileUri});
            } else {
                if (filePathCallback != null) {
                    // Answering null tells the WebView the chooser was cancelled, and clearing the
                    // field stops a second reply.
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }else if (requestCode == 147) {
            if (data == null) {
                return;
            }
            // Same path resolution as in FxPage: the helper is chosen by API level, and the file
            // name is the text after the last slash.
            fileUri = data.getData();

            if(Integer.valueOf(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
                filePath = fileUri.getPath();
                filePath = UriUtil.getRealPathFromUriAboveApi19(getActivity(), fileUri);
            }else{
                filePath = UriUtil.getRealPathFromUri(getActivity(), fileUri);

            }
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        }

        // This check is independent of the request code. The token is placed inside single quotes,
        // e.g. a token abc gives "javascript:AppInterface.appLogin('abc')".
        if (resultCode == 111) {
            webView.evaluateJavascript("javascript:AppInterface.appLogin('" + AppPrefs.getToken() + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    loginRequested = false;
                }
            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 107){
            // A single refused permission shows the toast and stops; the scanner starts only after
            // the loop finds every result granted.
            for(int i: grantResults){
                if(i != PackageManager.PERMISSION_GRANTED){
                    ToastUtils.showToast(getActivity(),"您拒绝赋予此权限");
                    return;
                }
            }
            startCaptureActivity();
        }else if(requestCode == 146){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    ToastUtils.showToast(getActivity(),"您拒绝赋予此权限");
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }

                }
            }
        }

        // The parent implementation runs after the local handling for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //打开图片选择器
    private void openImagePicker() {
        // GET_CONTENT with the openable category asks any picker for an image that can be opened
        // as a stream; the result comes back to onActivityResult as 146.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 146);

    }

}

/*
 * Shows the image URLs passed in the "imgs" extra as a swipeable, zoomable pager that opens at the
 * "pos" index. A row of dots, rebuilt on every page change, marks the current page. A long press
 * opens a bottom dialog; choosing save checks the storage permission on Android M and above, then
 * downloads the image to a time-stamped file and asks the media scanner to index it. The activity
 * keeps the indexes of pages that were shown and of images that finished saving. On back it turns
 * both into URL lists and returns them as "viewed" and "saved".
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.lcw.library.imagepicker.view.HackyViewPager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import app.glide.ImageLoadUtils;
import app.util.ApiUrls;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.StatusBarUtil2;
import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.app.App;

public class ImageDetailActivity extends BaseActivity {

    public HackyViewPager viewPager;
    public LinearLayout indicatorLayout;
    public ArrayList<String> imageUrls;

    /**
     * Set only by a long press and read when a download completes to decide which index counts as
     * saved. The local of the same name in initView does not touch this field.
     */
    public int currentPosition;

    // 记录已浏览的图片位置与已保存的图片位置（索引）
    public ArrayList<Integer> viewedPositions; // 已浏览过的位置集合
    public ArrayList<Integer> savedPositions;  // 已保存到本地的位置集合

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        StatusBarUtil2.setStatusBarColor(this, Color.TRANSPARENT);
        initView();
        // Drawn once here because the dots are otherwise rebuilt only from onPageSelected.
        updateIndicator();
    }

    public final void initView() {
        // 初始化集合
        viewedPositions = new ArrayList<>();
        savedPositions = new ArrayList<>();

        // The list must be present: the adapter, the indicator and onBackPressed all index into
        // it.
        imageUrls = getIntent().getStringArrayListExtra("imgs");

        viewPager = findViewById(R.id.vp_image);
        indicatorLayout = findViewById(R.id.ll);

        // Each page is a freshly inflated PhotoView that is both the page's view and its key
        // object, so isViewFromObject compares identity and destroyItem removes that same view.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                PhotoView imageView = (PhotoView) getLayoutInflater().inflate(R.layout.item_image,
                        container, false);
                // 加载图片
                ImageLoadUtils.loadUrlFitCenterPlaceholder(ImageDetailActivity.this, imageUrls.get(position), imageView);
                container.addView(imageView);
                // The page's index is stored before the dialog opens so that the download's
                // completion can record which index was saved.
                imageView.setOnLongClickListener(v -> {
                    currentPosition = position;
                    String url = imageUrls.get(position);
                    showImageDialog(url);
                    return true;
                });
                return imageView;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                // The contains check keeps each index once. For example, starting at 0 and swiping
                // 0→1→0 leaves [0, 1].
                if (!viewedPositions.contains(position)) {
                    viewedPositions.add(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Start page from the "pos" extra, 0 when absent. It is added to viewedPositions directly
        // below, so the first page counts as viewed even if the user never swipes.
        int currentPosition = getIntent().getIntExtra("pos", 0);
        viewPager.setCurrentItem(currentPosition);

        // 记录首次显示的位置为已浏览
        if (!viewedPositions.contains(currentPosition)) {
            viewedPositions.add(currentPosition);
        }
    }


    public void updateIndicator() {
        // Rebuilds every dot on each call. With n images, n dots of 5dp are added; every dot but
        // the first gets an 8dp left gap, and the dot matching the pager's current item gets the
        // red background.
        indicatorLayout.removeAllViews(); // 清空所有指示点
        for (int i = 0; i < imageUrls.size(); i++) {
            View indicator =new View(this);
            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px (this, 5.0F));
            if (i != 0) {
                //设置指示点间距
                layoutParams.leftMargin = DensityUtils.dp2px(this, 8.0F);
            }
            indicator.setLayoutParams(layoutParams);

            if (viewPager.getCurrentItem() == i) {
                indicator.setBackgroundResource(R.drawable.bg_select_red);
            } else {
                indicator.setBackgroundResource(R.drawable.bg_unselect_white);
            }
            indicatorLayout.addView(indicator);
        }
    }


    /**
     * 显示包含 SaveImage、Cancel 两个按钮的对话框。
     */
    public final void showImageDialog(final String url) {
        //加载dialog布局
        View layout = getLayoutInflater().inflate(R.layout.alertdialog_find, null);
        // A bottom-sheet-style dialog: lp.y set to the display height pushes it to the bottom
        // edge, and the width spans the screen.
        final Dialog dialog = new Dialog(ImageDetailActivity.this, R.style.alertDialogStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.listDialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the window that was just configured, ahead of show().
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btnSavePhoto = layout.findViewById(R.id.btn_choose);
        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSavePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so the permission prompt or the download starts with
                // it gone.
                dialog.dismiss();
                checkPermissionAndSave(url);
            }

        });

    }




    /**
     * 权限检查
     */
    public final void checkPermissionAndSave(String url) {
        // Below Android M the storage permission is granted at install, so the download starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permission = new ArrayList();
            if (ContextCompat.checkSelfPermission(App.getInstance() , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permission.size() > 0) {
                // 图片地址放在末尾，授权结果回调中取出后下载
                permission.add(url);
                String[] permissions = new String[permission.size()];
                for (int i = 0; i < permission.size(); i++) {
                    permissions[i] = permission.get(i);
                }
                // A confirm dialog explains the need first; the system request with code 456 runs
                // only if the user confirms.
                DialogUtils.showConfirmDialog(this, R.string.permission_storage,
                        () -> {
                            requestPermissions(permissions,
                                    456);
                        });
            } else {
                downloadImage(url);
            }
        } else {
            downloadImage(url);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 456) {
            // An empty grantResults, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "您拒绝赋予此权限");
                return;
            }
            downloadImage(permissions[permissions.length - 1]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




    /**
     * 实际保存图片
     */
    public final void downloadImage(String url) {
        // The file name is the current time in milliseconds, so every save writes a new file under
        // RECEIVE_PHOTO_PATH. The false argument makes the path name the file itself rather than a
        // directory.
        String filepath = ApiUrls.RECEIVE_PHOTO_PATH + "/" + System.currentTimeMillis() +
                ".jpg";
        FileDownloader downloader = FileDownloader.getImpl();
        downloader.create(url).setPath(filepath, false).setListener(new FileDownloadListener() {
            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void completed(BaseDownloadTask task) {
                ToastUtils.showMessage("图片已保存");
                // The scan broadcast lets gallery apps see the new file without a rescan of
                // storage.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + new File(task.getPath()))));
                // 记录已保存的图片位置
                if (!savedPositions.contains(currentPosition)) {
                    savedPositions.add(currentPosition);
                }
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                ToastUtils.showMessage(getString(R.string.save_fail));
            }

            @Override
            public void warn(BaseDownloadTask task) {

            }
        }).start();
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // 将已浏览的位置转换为对应的图片URL
        ArrayList<String> viewedImageUrls = new ArrayList<>();
        // Indexes map to URLs in the order they were first shown or saved.
        for (Integer position : viewedPositions) {
            viewedImageUrls.add(imageUrls.get(position));
        }
        intent.putStringArrayListExtra("viewed", viewedImageUrls);

        // 将已保存的位置转换为对应的图片URL
        ArrayList<String> savedImageUrls = new ArrayList<>();
        for (Integer position : savedPositions) {
            savedImageUrls.add(imageUrls.get(position));
        }
        intent.putStringArrayListExtra("saved", savedImageUrls);

        // The caller reads the lists under "viewed" and "saved" along with result code 189.
        setResult(189, intent);
        super.onBackPressed();
    }

}

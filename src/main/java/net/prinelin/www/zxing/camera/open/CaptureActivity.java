/*
 * Shows a camera preview and runs a QR code reader on each preview frame until one decodes. The
 * camera is opened in onResume, or when the permission is granted, and it is released in onPause.
 * The camera and the surface can become ready in either order, so whichever comes second starts
 * the preview; hasSurface records the surface side. A decoded web address opens in
 * FwWebViewActivity and closes this screen, and any other text is shown.
 */
package net.prinelin.www.zxing.camera.open;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.util.ToastUtils;

import java.io.IOException;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.BaseActivity;
import net.prinelin.www.activity.FwWebViewActivity;

/**
 * 扫一扫：从相机预览帧中识别二维码，网址在应用内网页打开，其他内容直接显示。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Null whenever no camera is held; openCamera and releaseCamera both depend on this.
     */
    public Camera camera;
    public Camera.Size previewSize;
    public SurfaceHolder surfaceHolder;
    public boolean hasSurface;
    public TextView resultView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        resultView = findViewById(R.id.capture_result);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is the one onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    public final void openCamera() {
        // Both onResume and the permission result can call this, so a second call keeps the camera
        // that is already open.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; otherwise the default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewSize = parameters.getPreviewSize();
        // Rotates only the on-screen preview; frames passed to onPreviewFrame keep the sensor
        // orientation, which decode reads using previewSize.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    public final void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a camera that is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Set to null so the next onResume can open a new camera.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs for each frame; a frame with no readable code gives null and is dropped.
        String text = decode(data, previewSize.width, previewSize.height);
        if (text != null) {
            // Released first so no further frames are decoded; for plain text the camera stays
            // closed until the next onResume.
            releaseCamera();
            handleResult(text);
        }
    }

    /**
     * 识别一帧预览图像（YUV，宽 width、高 height）中的二维码
     *
     * @return 二维码内容，没有识别到时为 null
     */
    public String decode(byte[] data, int width, int height) {
        // The whole frame is the crop area, with no horizontal flip; only the luminance plane is
        // read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * 网址在应用内网页中打开，其他内容显示出来
     */
    public final void handleResult(String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            startActivity(new Intent(this, FwWebViewActivity.class)
                    .putExtra("url", text)
                    .putExtra("title", "扫一扫"));
            finish();
        } else {
            resultView.setText(text);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // An empty result array, as when the request is interrupted, counts as a denial: a
            // toast is shown, then the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtils.showToast(this, "您拒绝赋予此权限");
                finish();
            }
        }
    }
}

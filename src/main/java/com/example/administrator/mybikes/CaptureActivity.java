/*
 * Scans a QR code from the camera preview and returns its text to the caller as the string
 * "result" inside the "bundle" extra. The camera opens only once the preview surface exists:
 * onResume opens it directly if the surface is already there, otherwise it waits for
 * surfaceCreated, and onPause always closes it. Each requested preview frame is decoded once; a
 * miss requests the next frame, and a hit sets RESULT_OK and finishes. The manual-entry button
 * opens Input_layout and finishes without setting a result.
 */
package com.example.administrator.mybikes;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.administrator.mybikes.activity.Input_layout;
import com.example.administrator.mybikes.camera.CameraManager;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

//扫码开锁: the scanned text goes back to MainActivity as bundle "result"
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView surfaceView;
    /**
     * True while the preview surface exists: set in surfaceCreated and cleared in
     * surfaceDestroyed, it decides whether onResume can open the camera at once.
     */
    private boolean hasSurface;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        // init runs here, before any CameraManager.get() call this activity makes in onResume or
        // onPause.
        CameraManager.init(getApplication());
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //手动输入编号
        findViewById(R.id.capture_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CaptureActivity.this, Input_layout.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed on every pause and reopened on resume through initCamera, either
        // directly or via surfaceCreated.
        CameraManager.get().closeDriver();
        if (!hasSurface) {
            // When the surface never appeared, this removes the callback onResume registered while
            // waiting for it.
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().startPreview();
            // Only one frame is requested here; onPreviewFrame asks for the next one after each
            // failed decode, which keeps the scan loop going.
            CameraManager.get().requestPreviewFrame(this);
        } catch (Exception e) {
            CameraManager.get().closeDriver();
            ToastUtil.s(this, "相机打开失败");
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is false here only on a fresh surface, so initCamera runs once per surface
        // creation.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Width and height come from the current preview parameters, so the decoder reads the
        // frame at the size it was captured.
        String text = decode(data, size.width, size.height);
        if (text == null) {
            CameraManager.get().requestPreviewFrame(this);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        setResult(RESULT_OK, new Intent().putExtra("bundle", bundle));
        finish();
    }

    // NV21 frame: its first width*height bytes are the luminance plane.
    private String decode(byte[] data, int width, int height) {
        try {
            // The crop spans the whole frame (left 0, top 0, full width and height) and the image
            // is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // A frame with no readable code gives null, which makes onPreviewFrame request another
            // frame.
            return null;
        } finally {
            // The shared reader is reset after every attempt, whether it succeeded or threw, so no
            // state carries into the next frame.
            reader.reset();
        }
    }
}

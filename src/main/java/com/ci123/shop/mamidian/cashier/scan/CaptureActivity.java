/*
 * Base for scanning screens: a SurfaceView shows the camera preview, and each frame is decoded as
 * a luminance image. The camera is opened in onResume and released in onPause. Decoding stops
 * after the first success, so a subclass's handleResult is called at most once per instance.
 */
package com.ci123.shop.mamidian.cashier.scan;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the camera preview and decodes its frames with zxing; the first text found goes to
 * handleResult.
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set on the first decode, after which every later frame is skipped.
     */
    private boolean mHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; on a device without one the failure is only
            // logged and no preview starts.
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            // The surface may not exist yet here; surfaceCreated sets the display again once it
            // does.
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed before release so that no frame arrives for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mHandled || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The Y plane at the start of the preview bytes is read as luminance over the whole frame,
        // without cropping or mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // Throws when no code is found, which the catch below treats as a miss.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            mHandled = true;
            handleResult(result.getText());
        } catch (Exception e) {
            // no code in this frame: wait for the next one
        } finally {
            // Resets the reader's state after each frame, hit or miss.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    protected abstract void handleResult(String result);
}

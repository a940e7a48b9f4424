// Stand-in for the scanner screen of the zxing kit that the app bundles (not in zxing core): it decodes the
// camera's preview frames with zxing core and returns the first QR code's text under "qr_scan_result".
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity implements Camera.PreviewCallback {

    private Camera mCamera;

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    protected void onPause() {
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
            finish();
        } catch (NotFoundException e) {
            // No code in this frame: the next one is tried.
        }
    }
}

/*
 * Ties the camera to the activity's life: onResume opens it and starts the preview, and onPause
 * stops and releases it. The surface callbacks attach the preview display once the SurfaceView's
 * surface exists, whichever of the two comes first. Each preview frame is decoded in the callback.
 * On the first result the activity may beep and vibrate, then returns the text and finishes. The
 * reader's format hints are set once in onCreate from the config.
 */
package com.bradelin.hdwificambrazil.zxinglibrary.android;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.zxinglibrary.bean.ZxingConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a code with the phone's camera: every preview frame (NV21, whose first plane is the
 * luminance) goes to ZXing until one holds a code, whose text is returned as "codedContent" with
 * RESULT_OK. The "zxingConfig" extra (ZxingConfig) says whether bar codes count besides QR codes,
 * whether a result beeps and vibrates, and the colours of the scan frame and its line.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private ZxingConfig config;
    /**
     * One reader is reused for every frame; onCreate sets its hints before any frame arrives.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    /**
     * Whether the preview surface exists right now. onResume and surfaceCreated each check the
     * other's state, so the display is attached in whichever order they happen.
     */
    private boolean hasSurface;
    private Camera camera;
    private ToneGenerator beep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Without the extra, ZxingConfig's defaults apply: QR and bar codes, beep, vibrate, and
        // the primary colour for the frame and the line.
        config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        if (config == null) {
            config = new ZxingConfig();
        }
        GradientDrawable frame = new GradientDrawable();
        // The config holds colour resource ids, which are resolved here; the frame gets a 3 dp
        // stroke.
        frame.setStroke(DensityUtils.dp2px(3), ContextCompat.getColor(this, config.getReactColor()));
        findViewById(R.id.capture_frame).setBackground(frame);
        findViewById(R.id.capture_scan_line).setBackgroundColor(ContextCompat.getColor(this, config.getScanLineColor()));

        // EnumSet.of returns a mutable set, so the bar code formats can be added to it.
        EnumSet<BarcodeFormat> formats = EnumSet.of(BarcodeFormat.QR_CODE);
        if (config.isDecodeBarCode()) {
            formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.ITF));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        // The tone generator exists only when beeping is on; a null beep later means no sound.
        if (config.isPlayBeep()) {
            beep = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open with no argument opens the first back-facing camera.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        if (hasSurface) {
            showPreview();
        }
        // frames come once the preview has a surface
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        // The callback is cleared before release so no frame is delivered for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (beep != null) {
            beep.release();
        }
        super.onDestroy();
    }

    /**
     * Attaches the preview to the surface. A failure is only logged, which leaves the preview
     * blank.
     */
    private void showPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtil.e("capture preview: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // camera is null while paused; onResume attaches the display in that case.
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Frames can still arrive after a result has called finish; they are dropped.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // The crop is the whole frame from (0,0), so only the first width*height bytes, the
        // luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        String text;
        try {
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return; // no code in this frame: the next one is tried
        } finally {
            // reset clears the state decodeWithState keeps between calls, whether or not this
            // frame held a code.
            reader.reset();
        }
        if (beep != null) {
            // A 150 ms beep.
            beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (config.isShake()) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
        setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }
}

/*
 * Scans QR codes from the camera preview and acts on the first one it reads. The camera is opened
 * in onResume and the surface arrives through the SurfaceHolder callback; either can come first,
 * so startPreview runs from both and starts only once both exist. onPreviewFrame hands at most one
 * frame at a time to a worker thread for decoding, and the result is posted back to the main
 * thread through mHandler. onDecoded then binds a collar when the screen was launched for binding,
 * and otherwise opens a user card or the plain-text result.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareBindActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Camera QR scanner. A plain scan opens the user card a code points to (the "/qrcode.html" page
 * with a uid) or else shows the decoded text. A scan for binding a device reads the collar's
 * IMEI and bind number, binds it to the pet and answers its caller with "deviceInfo" and the pet
 * id, as HardwareBindActivity does (that screen is also reachable from here for typing them).
 */
public class CaptureActivity extends PetstarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** The request code HardwareBindIllustrationActivity waits for. */
    private static final int REQUEST_HARDWARE_BIND = 8213;

    private long mPetId;
    private boolean mForHardwareBind;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /** True while a frame is being decoded or a decoded code is being handled. */
    private volatile boolean mBusy;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    /**
     * Started for a result under REQUEST_HARDWARE_BIND; the caller later receives the deviceInfo
     * extra and the pet id in that result.
     */
    public static void launchForHardWareBind(Activity activity, long petId) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class)
                .putExtra("hardwareBind", true).putExtra("petId", petId), REQUEST_HARDWARE_BIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mForHardwareBind = getIntent().getBooleanExtra("hardwareBind", false);
        // -1 is the value when the extra is absent; it is passed unchanged to the bind request and
        // to HardwareBindActivity.
        mPetId = getIntent().getLongExtra("petId", -1);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.capture_title));
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View inputView = findViewById(R.id.capture_input_manually);
        // Typing the codes by hand is offered only when scanning for a bind.
        inputView.setVisibility(mForHardwareBind ? View.VISIBLE : View.GONE);
        inputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                HardwareBindActivity.launch(getActivity(), mPetId);
            }
        });

        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is in use or fails, and
            // returns null on a device with no back-facing camera; both cases end in the same
            // toast and no preview.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.capture_camera_error));
            return;
        }
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The preview callback is cleared before release so that no frame reaches
            // onPreviewFrame with a released camera. Setting mCamera to null makes a later
            // surfaceCreated do nothing until onResume opens the camera again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.capture_camera_error));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps startPreview from using a surface that no longer exists; the
        // camera itself is released in onPause.
        mHolder = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while another is in flight or being handled are dropped, not queued,
        // so decoding never runs on two frames at once.
        if (mBusy || data == null) {
            return;
        }
        mBusy = true;
        // The preview size is read here, on the callback thread before the worker starts, while
        // the camera is still open.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A frame with no code clears mBusy so the next frame is tried. A decoded
                        // code keeps mBusy set, so onDecoded runs once per code and only its own
                        // failure paths clear it again.
                        if (text == null || isFinishing()) {
                            mBusy = false;
                        } else {
                            onDecoded(text);
                        }
                    }
                });
            }
        }.start();
    }

    /** The text of a QR code in an NV21 camera frame (its first width*height bytes are luminance), or null. */
    static String decode(byte[] data, int width, int height) {
        try {
            // Only the luminance plane is read: the crop covers the whole frame and the image is
            // not mirrored. Any failure, including finding no code, gives null.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Acts on decoded text; mBusy stays set while it is handled, so no other frame is taken. */
    void onDecoded(String text) {
        if (mForHardwareBind) {
            bindDevice(text);
            return;
        }
        Uri uri = Uri.parse(text);
        long uid = 0;
        // For a hierarchical URI whose path ends in /qrcode.html with uid=123, uid becomes 123. A
        // missing or non-numeric uid makes parseLong throw NumberFormatException and leaves uid at
        // 0.
        if (uri.isHierarchical() && uri.getPath() != null && uri.getPath().endsWith("/qrcode.html")) {
            try {
                uid = Long.parseLong(uri.getQueryParameter("uid"));
            } catch (NumberFormatException e) {
                uid = 0;
            }
        }
        // A uid of zero or below falls back to showing the raw text; both branches close the
        // scanner.
        if (uid > 0) {
            UserSpaceActivity.launch(getActivity(), uid, null);
        } else {
            ResultActivity.launch(getActivity(), text);
        }
        finish();
    }

    /**
     * A collar code carries the IMEI and the bind number, either as "imei" and "number" query
     * values or as two values separated by a comma, semicolon or white space.
     */
    private void bindDevice(String text) {
        String imei = null;
        String number = null;
        Uri uri = Uri.parse(text);
        // The query form is used whenever an imei parameter is present, even if number is missing;
        // in that case the check below rejects the code.
        if (uri.isHierarchical() && uri.getQueryParameter("imei") != null) {
            imei = uri.getQueryParameter("imei");
            number = uri.getQueryParameter("number");
        } else {
            // For example, " abc; 123 " splits into "abc" and "123"; one value or three values
            // leave both null.
            String[] parts = text.trim().split("[,;\\s]+");
            if (parts.length == 2) {
                imei = parts[0];
                number = parts[1];
            }
        }
        // An unusable code clears mBusy, so scanning goes on with the next frame.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(number)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.capture_invalid_code));
            mBusy = false;
            return;
        }
        HardwareController.getInstance().deviceBind(getLoginAccount(), imei, number, 1, mPetId, new Listener<DeviceInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_698), true);
            }

            @Override
            public void onNext(Controller controller, DeviceInfoBean result) {
                getDialogModule().dismissDialog();
                // Finishing here returns the bound device to the activity that called
                // launchForHardWareBind.
                setResult(RESULT_OK, new Intent().putExtra("deviceInfo", result).putExtra(HardwareBindActivity.PET_ID, mPetId));
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                // After an error mBusy is cleared, so the same code can be scanned again and the
                // bind retried.
                mBusy = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bind typed in by hand answers this screen's caller the same way a scanned one does.
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

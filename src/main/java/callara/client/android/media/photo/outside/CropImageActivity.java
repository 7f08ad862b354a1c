/*
 * Lets the user crop an image file and returns the cropped result to the calling activity. One of
 * the three launch helpers starts it for a result, passing the source path and a mode of 0 (free),
 * 1 (circle) or 2 (fixed ratio). onCreate checks the path, sets the crop view's mode, and asks
 * PictureController for a Bitmap, which is shown once onNext delivers it. The title bar's right
 * button calls cropAndSaveBitmap, which writes the crop to a new file. On success it puts the file
 * Uri in the result Intent with RESULT_OK and finishes. Both controller calls share one
 * DialogUtils progress dialog, which finish also dismisses.
 */
package callara.client.android.media.photo.outside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CropImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import yourpet.client.android.R;

/**
 * 裁剪图片
 */
public class CropImageActivity extends PetstarActivity {

    private Bitmap mBitmap;
    private CropImageView mCropImageView;
    private TitleBar mTitleBar;
    private DialogUtils mDialogUtils;

    /**
     * Starts the fixed-ratio crop, mode 2. ratioX and ratioY are passed as given and are only
     * corrected in onCreate, so a zero or negative side becomes 1. A null parent makes all three
     * launchers do nothing.
     */
    public static void launchCropRatio(Activity parent, int requestCode, String sourceFilePath, int ratioX, int ratioY) {
        if(parent != null) {
            parent.startActivityForResult(new Intent(parent, CropImageActivity.class)
                    .putExtra("filePath", sourceFilePath)
                    .putExtra("mode", 2)
                    .putExtra("ratioX", ratioX).putExtra("ratioY", ratioY),
                    requestCode);
        }
    }

    public static void launchCropCircle(Activity parent, int requestCode, String sourceFilePath) {
        if(parent != null) {
            parent.startActivityForResult(new Intent(parent, CropImageActivity.class).putExtra("filePath", sourceFilePath).putExtra("mode", 1), requestCode);
        }
    }

    public static void launchCropFree(Activity parent, int requestCode, String sourceFilePath) {
        if(parent != null) {
            parent.startActivityForResult(new Intent(parent, CropImageActivity.class).putExtra("filePath", sourceFilePath).putExtra("mode", 0), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sourceFilePath = getIntent().getStringExtra("filePath");
        // A missing, empty or rejected path ends the activity before any layout or dialog exists,
        // which is why finish checks mDialogUtils for null.
        if (!TextUtils.isEmpty(sourceFilePath) && FileUtils.checkFile(new File(sourceFilePath))) {
            mDialogUtils = new DialogUtils();

            setContentView(R.layout.activity_crop_ratio_image);
            mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
            // A missing mode extra falls back to 0, free cropping. A value other than 0, 1 or 2
            // leaves whatever crop mode the view already has.
            int mode = getIntent().getIntExtra("mode", 0);

            if (mode == 0) {
                mCropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
            } else if (mode == 1) {
                mCropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
            } else if (mode == 2) {
                int ratioX = getIntent().getIntExtra("ratioX", 1);
                int ratioY = getIntent().getIntExtra("ratioY", 1);
                // Non-positive sides are replaced by 1, so a request of 16 by 0 becomes a 16:1
                // crop box. The defaults of 1 also make a missing extra a square.
                if (ratioX <= 0) {
                    ratioX = 1;
                }
                if (ratioY <= 0) {
                    ratioY = 1;
                }
                mCropImageView.setCustomRatio(ratioX, ratioY);
            }
            // The progress dialog is shown in onStart and dismissed in both onComplete and
            // onError, so it closes whether or not a bitmap arrived. On error the crop view simply
            // stays empty.
            PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(sourceFilePath), new Listener<Bitmap>() {

                @Override
                public void onStart(Controller controller) {
                    mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480), false);
                }

                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    mCropImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onComplete(Controller controller) {
                    mDialogUtils.dismissDialog(getActivity());
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mDialogUtils.dismissDialog(getActivity());
                }
            });
            initTitleBar();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // The dialog is dismissed before super.finish so it is not left attached to a window that
        // is going away.
        if(mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_293));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_11));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                cropAndSaveBitmap();
            }
        });
    }

    /**
     * 剪切图片，把剪切好的图片放在intent的data里
     *
     */
    private void cropAndSaveBitmap() {
        // If the crop view returns null or a recycled bitmap, nothing is saved and the screen
        // stays open without feedback.
        Bitmap bm = mCropImageView.getCroppedBitmap();
        if (bm != null && !bm.isRecycled()) {
            // The name comes from System.nanoTime, for example 83412900123456.jpg, so each save
            // normally gets a new file name.
            String fileName = System.nanoTime() + ".jpg";
            PictureController.getInstance().savePicToFile(getLoginAccount(), fileName, bm, true, new Listener<File>() {

                @Override
                public void onStart(Controller controller) {
                    mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.dialog_waitting_3), false);
                }

                @Override
                public void onNext(Controller controller, File result) {
                    mDialogUtils.dismissDialog(getActivity());
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(result));
                    // The caller reads the saved file through Intent.getData in onActivityResult,
                    // and finish then closes this screen.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mDialogUtils.dismissDialog(getActivity());
                    // On a failed save only a toast is shown and the activity stays open, so the
                    // user can press the right button again.
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_525));
                }
            });
        }
    }
}

package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Previews a photo just taken as a chat background. "Retry" closes without a result; "use" returns
 * the path under "file".
 */
public class PreviewPhotoChatBackgroundActivity extends PetstarActivity {

    public static final String PATH = "path";

    public static void launchForResult(Activity activity, String path, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PreviewPhotoChatBackgroundActivity.class)
                    .putExtra(PATH, path), requestCode);
        }
    }

    private TextView mRetryCamera;
    private TextView mRetryUse;

    private PetstarProgressBar mPetstarProgressBar;
    private SimpleDraweeView mSubsamplingScaleImageView;

    private PhotoViewAttacher mAttacher;
    private Bitmap mBitmap;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra(PATH);
        // An empty or missing path closes the screen at once, before any view exists.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        mFile = new File(path);

        setContentView(R.layout.activity_preview_photo_chat_background);

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.progressBar);
        mSubsamplingScaleImageView = (SimpleDraweeView) findViewById(R.id.subsamplingScaleImageView);

        // The attacher is bound before the async load, so update() in onNext can refit the image.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

        mRetryCamera = (TextView) findViewById(R.id.retry_camera);
        mRetryUse = (TextView) findViewById(R.id.use);

        mRetryCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Closing without setResult leaves the result as canceled, which the caller takes
                // as a request to retake.
                finish();
            }
        });

        mRetryUse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                Intent intent = new Intent();
                // The result carries the source file path, not the corrected bitmap shown here.
                intent.putExtra("file", mFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Loads the rotation-corrected bitmap off the file. Both outcomes hide the spinner; an
        // error only shows a toast.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), mFile, new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                mPetstarProgressBar.setVisibility(View.GONE);
                mBitmap = result;
                mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                mAttacher.update();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPetstarProgressBar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The bitmap is freed here because nothing else holds it; it may still be null if loading
        // failed or was pending.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        System.gc();
    }

}

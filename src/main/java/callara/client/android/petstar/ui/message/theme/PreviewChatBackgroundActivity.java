package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows a chosen picture for preview and, on confirm, returns its path to the caller under "file"
 * with RESULT_OK.
 */
public class PreviewChatBackgroundActivity extends PetstarActivity {

    public static final String PATH = "path";

    public static void launchForResult(Activity activity, String path, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PreviewChatBackgroundActivity.class)
                    .putExtra(PATH, path), requestCode);
        }
    }

    private TitleBar mTitleBar;

    private PetstarProgressBar mPetstarProgressBar;
    private SimpleDraweeView mSubsamplingScaleImageView;

    private PhotoViewAttacher mAttacher;
    private Bitmap mBitmap;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra(PATH);
        // Without a path there is nothing to show, so the screen closes before any layout is set.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        mFile = new File(path);

        setContentView(R.layout.activity_preview_chat_background);

        initTitleBar();

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.progressBar);
        mSubsamplingScaleImageView = (SimpleDraweeView) findViewById(R.id.subsamplingScaleImageView);

        // The attacher needs the view before any bitmap is set; update() is called again once the
        // image arrives.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

        // Loads the file as a rotation-corrected bitmap. The spinner is hidden on both success and
        // error.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), mFile, new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                mPetstarProgressBar.setVisibility(View.GONE);
                mBitmap = result;
                mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                // The attacher has to recompute its matrix for the new drawable, or zoom and pan
                // use stale bounds.
                mAttacher.update();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPetstarProgressBar.setVisibility(View.GONE);
                // On a load error the screen stays open, so the user can still confirm or close
                // it.
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The decoded bitmap is held only by this screen, so it is freed on release. The null
        // check covers a load that never finished.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        System.gc();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftView(R.drawable.icon_close);
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1002));

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                Intent intent = new Intent();
                // The original file path is returned, not the rotated bitmap; the caller has to
                // read the file itself.
                intent.putExtra("file", mFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


}

/*
 * Shows a local image file in a pannable view and saves what the view displays as a new JPEG.
 * onCreate reads the file URI and an optional thumbnail URI from the intent and builds the views.
 * onPostCreate then loads the rotated thumbnail first, if one was given, and the full image after
 * it, so the screen fills early and the larger bitmap replaces the thumbnail when it arrives. The
 * Done button writes a view shot and, depending on the "type" extra, either opens
 * PhotoPrettifyActivity or returns the file URI to the caller. Bitmaps held in fields are recycled
 * in onDestroy.
 */
package callara.client.android.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

import yourpet.client.android.R;

public class PhotoCropActivity extends PetstarActivity {

    /**
     * Request code for PhotoPrettifyActivity; onActivityResult matches it to pass a successful
     * share back to this activity's own caller.
     */
    private final static int REQUEST_CODE_SHARE = 0xfb00;

    private ImageView mSubsamplingScaleImageView;
    private Button mCancelBtn;
    private Button mDoneBtn;
    private ImageView mSwitchModeBtn;
    private ProgressWheel mProgressWheel;

    private DialogUtils mDialogUtils;

    private PhotoViewAttacher mAttacher;

    private Uri mUri;
    private Uri mThumb;
    private Bitmap mBitmap;
    private Bitmap mThumbBitmap;

    /**
     * Rotation applied only to the thumbnail in loadThumb; it comes from the "degree" extra and is
     * 0 when the intent lacks it.
     */
    private int mDegree = 0;

    /**
     * Starts as Scale, which onCreate confirms by calling switchScaleMode; the switch-mode button
     * flips between the two values.
     */
    private ScaleMode mCurrentScaleMode = ScaleMode.Scale;
    /**
     * Toggled by tapping the image and applied by setBackgroundColor.
     */
    private BackgroundMode mCurrentBackgroundMode = BackgroundMode.While;

    private enum ScaleMode {
        CenterCrop, Scale
    }

    private enum BackgroundMode {
        While, Black
    }

    /**
     * Type 1 makes Done hand the saved file to PhotoPrettifyActivity with the given params bundle;
     * a RESULT_OK from there finishes this activity with RESULT_OK.
     */
    public static void launchToShareForResult(Activity activity, Uri uri, Uri thumb, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, PhotoCropActivity.class).putExtra("uri", uri)
                .putExtra("thumb", thumb)
                .putExtra("params", params)
                .putExtra("type", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Type 2 makes Done return the saved file's URI as the result data; a non-null thumb is shown
     * while the full image loads.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumb, int requestCode) {
        Intent intent = new Intent(activity, PhotoCropActivity.class).putExtra("uri", uri)
                .putExtra("thumb", thumb)
                .putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the other type 2 launcher but with no thumbnail, so onPostCreate goes straight to
     * loadImage.
     */
    public static void launchForResult(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, PhotoCropActivity.class)
                .putExtra("uri", uri)
                .putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mUri = getIntent().getParcelableExtra("uri");
        mThumb = getIntent().getParcelableExtra("thumb");
        mDegree = getIntent().getIntExtra("degree", 0);
        // Only local files can be cropped
        if (mUri == null || !"file".equals(mUri.getScheme())) {
            finish();
            return;
        }

        mDialogUtils = new DialogUtils();

        setContentView(R.layout.activity_crop_photo);

        initView();
        setListener();
        // mBitmap is still null here, so this call only sets the button icon, zoom and scale type;
        // the picture itself is set later by the load callbacks.
        switchScaleMode();
        setBackgroundColor();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // loadThumb calls loadImage from both its success and error callbacks, so the full image
        // is requested in either case.
        if (mThumb != null) {
            loadThumb();
        } else {
            loadImage();
        }
    }

    @Override
    public void finish() {
        // Closes the save progress dialog before finishing; the field is null when onCreate
        // returned early for a non-file URI.
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    private void initView() {
        View statusBarFlag = findViewById(R.id.statusbar_flag);
        // The status bar placeholder is shown only when Helper reports full-screen mode.
        if (Helper.isFullScreen()) {
            statusBarFlag.setVisibility(View.VISIBLE);
        } else {
            statusBarFlag.setVisibility(View.GONE);
        }

        mSubsamplingScaleImageView = (ImageView) findViewById(R.id.subsamplingScaleImageView);
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mDoneBtn = (Button) findViewById(R.id.done);
        mSwitchModeBtn = (ImageView) findViewById(R.id.switch_mode);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // The attacher adds zoom and pan to the plain ImageView; later code calls update on it
        // after each setImageBitmap so it picks up the new drawable.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
    }

    private void setListener() {
        mSubsamplingScaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the background, e.g. While to Black, then Black back to While.
                if (mCurrentBackgroundMode == BackgroundMode.Black) {
                    mCurrentBackgroundMode = BackgroundMode.While;
                } else {
                    mCurrentBackgroundMode = BackgroundMode.Black;
                }
                setBackgroundColor();
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mDoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // nanoTime gives each save its own name, e.g. "123456789.jpg".
                String fileName = System.nanoTime() + ".jpg";
                // The image view, not the source file at mUri, is handed to the controller; the
                // listener receives the written File.
                PictureController.getInstance().saveViewShotToFile(getLoginAccount(),
                        fileName, mSubsamplingScaleImageView, new Listener<File>() {

                            @Override
                            public void onStart(Controller controller) {
                                mDialogUtils.showProgressDialog(getActivity(),
                                        PetStringUtil.getString(R.string.dialog_waitting_3), false);
                            }

                            @Override
                            public void onNext(Controller controller, File result) {
                                mDialogUtils.dismissDialog(getActivity());

                                // Falls back to -1 when no type extra was given, which reaches the
                                // last branch and finishes without setting a result.
                                int type = getIntent().getIntExtra("type", -1);
                                if (type == 1) {
                                    PhotoPrettifyActivity.launchToShareForResult(getActivity(), Uri.fromFile(result),
                                            REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                                } else if (type == 2) {
                                    Intent data = new Intent();
                                    data.setData(Uri.fromFile(result));
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mDialogUtils.dismissDialog(getActivity());
                            }
                        });
            }
        });

        mSwitchModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // CenterCrop switches back to Scale and Scale switches to CenterCrop; the two
                // switch methods set what each mode means.
                if (mCurrentScaleMode == ScaleMode.CenterCrop) {
                    switchScaleMode();
                } else if (mCurrentScaleMode == ScaleMode.Scale) {
                    switchCenterCropMode();
                }
            }
        });
    }

    private void setBackgroundColor() {
        if (mCurrentBackgroundMode == BackgroundMode.While) {
            // Opaque ARGB colours: 0xffffffff is white and 0xff000000 is black.
            mSubsamplingScaleImageView.setBackgroundColor(0xffffffff);
        } else {
            mSubsamplingScaleImageView.setBackgroundColor(0xff000000);
        }
    }

    private void loadThumb() {
        // Uses the overload that takes mDegree; the result is kept in mThumbBitmap until the full
        // image replaces it.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mThumb.getPath()), mDegree,
                new Listener<Bitmap>() {

                    @Override
                    public void onStart(Controller controller) {
                        mProgressWheel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Controller controller, Bitmap result) {
                        mThumbBitmap = result;
                        // A null or recycled result is not shown, but the full image is still
                        // requested.
                        if (mThumbBitmap != null &&
                                !mThumbBitmap.isRecycled()) {
                            mSubsamplingScaleImageView.setImageBitmap(mThumbBitmap);
                            mAttacher.update();
                        }
                        loadImage();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        loadImage();
                    }
                });
    }

    private void loadImage() {
        // The full image uses the overload without a degree argument.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mUri.getPath()),
                new Listener<Bitmap>() {

                    @Override
                    public void onStart(Controller controller) {
                        mProgressWheel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Controller controller, Bitmap result) {
                        mBitmap = result;
                        if (mBitmap != null &&
                                !mBitmap.isRecycled()) {
                            mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                            mAttacher.update();
                        }
                        // Success and error both end with the wheel hidden and Done shown, so the
                        // user can save whatever is displayed.
                        mProgressWheel.setVisibility(View.GONE);
                        mDoneBtn.setVisibility(View.VISIBLE);

                        // The thumbnail is recycled only once a valid full bitmap has been set on
                        // the view, because until then the view was still drawing the thumbnail.
                        if (mBitmap != null && !mBitmap.isRecycled()
                                && mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                            mThumbBitmap.recycle();
                            mThumbBitmap = null;
                            System.gc();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
                        mProgressWheel.setVisibility(View.GONE);
                        mDoneBtn.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Scale mode makes the picture zoomable and lays it out with CENTER_CROP; the button shows the
     * icon for the other mode.
     */
    private void switchScaleMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_centercrop);
        // Clearing the image and updating the attacher before setting mBitmap again means each
        // mode starts from a fresh layout of mBitmap rather than the previous zoom.
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();
        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();
        mAttacher.setZoomable(true);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCurrentScaleMode = ScaleMode.Scale;
    }

    /**
     * This mode turns zoom off and uses FIT_CENTER, so the whole picture fits inside the view.
     */
    private void switchCenterCropMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_scale);
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();
        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();
        mAttacher.setZoomable(false);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCurrentScaleMode = ScaleMode.CenterCrop;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These null checks matter because onCreate returns before initView when the URI is not a
        // local file, which leaves the view fields null.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }

        // The view drops its bitmap before the bitmaps are recycled, so it never draws a recycled
        // bitmap.
        if (mSubsamplingScaleImageView != null) {
            mSubsamplingScaleImageView.setImageBitmap(null);
        }

        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
            mThumbBitmap = null;
        }

        if (mBitmap != null &&
                !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful share from PhotoPrettifyActivity closes this screen; a cancel returns
        // here so the user can crop again.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

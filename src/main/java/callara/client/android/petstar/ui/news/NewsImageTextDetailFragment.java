/*
 * Shows one picture of a news gallery, taken from the PictureNewBean in the arguments. The image
 * is downloaded to a file through PictureController, and its header bytes decide how it is shown.
 * A jpg is decoded to a bitmap; any other type goes through a Fresco controller, which can
 * animate. A PhotoViewAttacher adds zoom and forwards taps to OnClickPictureListener. mAnimatable
 * and isOnPause tie the animation to the fragment lifecycle, and onRelease frees the attacher, the
 * bitmap and the pending download.
 */
package callara.client.android.petstar.ui.news;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图集章节详情
 */
public class NewsImageTextDetailFragment extends PetstarFragment {
    /**
     * Both display paths draw into this view: setImageBitmap for jpg files and a Fresco controller
     * for everything else.
     */
    private SimpleDraweeView mSubsamplingScaleImageView;
    private View mProgressbar;
    private View mLoadingFailureView;

    /**
     * Stays null until onActivityCreated reads the arguments, so the retry click checks it before
     * use.
     */
    private PictureNewBean mPictureNewBean;

    /**
     * Set only on the jpg path and kept so that onRelease can recycle it.
     */
    private Bitmap mBitmap;
    private PhotoViewAttacher mAttacher;
    private OnClickPictureListener mOnClickPictureListener;
    /**
     * Handle of the running download; it is cancelled before each new download and in onRelease,
     * so at most one download reports into this fragment.
     */
    private Controller mImageLoaderController;

    /**
     * Animatable of the last image Fresco finished setting; it stays null on the jpg path, where
     * the lifecycle methods then do nothing.
     */
    private Animatable mAnimatable;
    /**
     * Read when Fresco finishes an image, so that an image arriving while paused does not start
     * animating; onResume starts it later.
     */
    private boolean isOnPause = false;

    /**
     * The bean is stored under "pictureNewBean", the same key onActivityCreated reads, so it must
     * be Serializable.
     */
    public static NewsImageTextDetailFragment newInstance(PictureNewBean pictureNewBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pictureNewBean", pictureNewBean);
        NewsImageTextDetailFragment fragment = new NewsImageTextDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnClickPictureListener(OnClickPictureListener onClickPictureListener) {
        this.mOnClickPictureListener = onClickPictureListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, any layout params on the layout's root element are not applied by the
        // inflater.
        return inflater.inflate(R.layout.fragment_news_detail, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressbar = view.findViewById(R.id.progressbar);
        mSubsamplingScaleImageView = (SimpleDraweeView) view.findViewById(R.id.subsamplingScaleImageView);
        // One attacher per view; each display path calls update() after setting a new image so
        // that zoom state matches the new content.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

        mAttacher.setZoomable(true);
        // A tap anywhere on the picture is forwarded; with no listener set, taps are ignored.
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mOnClickPictureListener != null) {
                    mOnClickPictureListener.onClick();
                }
            }
        });

        mLoadingFailureView = view.findViewById(R.id.loaing_failure_layout);
        TextView mLoadingFailureText = (TextView) view.findViewById(R.id.loading_failure_tv);
        Typeface typeFace = Helper.getCustomTypeface(getContext());
        mLoadingFailureText.setTypeface(typeFace);

        // Retries the same URL, using the same guard as the first load in onActivityCreated.
        mLoadingFailureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mPictureNewBean != null && !StringUtils.isEmpty(mPictureNewBean.image)) {
                    downloadPicWithImageLoader(mPictureNewBean.image);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The download starts here rather than in onViewCreated, once the views its callbacks
        // touch already exist.
        mPictureNewBean = (PictureNewBean) getArguments().getSerializable("pictureNewBean");
        if (mPictureNewBean != null && !StringUtils.isEmpty(mPictureNewBean.image)) {
            downloadPicWithImageLoader(mPictureNewBean.image);
        }
    }

    /**
     * Decodes the downloaded file, passed as a file URI. Only a non-null, unrecycled bitmap is
     * shown and kept. Both outcomes hide the progress bar, and the error path shows nothing else.
     */
    private void convertToBitmap(final File file) {
        PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), Uri.fromFile(file).toString(), new Listener<Bitmap>(){
            @Override
            public void onNext(Controller controller, Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    mBitmap = bitmap;
                    mSubsamplingScaleImageView.setImageBitmap(bitmap);
                    mAttacher.update();
                }
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        // A running animation is stopped while the fragment is paused and restarted by onResume.
        if (mAnimatable != null && mAnimatable.isRunning()) {
            LogUtils.e("stop animator");
            mAnimatable.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnPause = false;
        if (mAnimatable != null && !mAnimatable.isRunning()) {
            LogUtils.e("star animator");
            mAnimatable.start();
        }
    }

    /**
     * Cancels any earlier download and then starts a new one. onStart shows the progress bar.
     * onNext hides the progress bar and the failure view and picks a display path. onError shows
     * the failure view so the user can tap to retry.
     */
    public void downloadPicWithImageLoader(String url) {
        cancelController(mImageLoaderController);
        mImageLoaderController = PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), url,
                new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        mProgressbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Controller controller, File file) {
                        super.onNext(controller, file);
                        mProgressbar.setVisibility(View.GONE);
                        setLoadingFailureViewVisibility(false);

                        // The type comes from the file's header bytes, not from the URL, so only
                        // content that really is jpg takes the bitmap path.
                        String pictureType = FileUtils.getImageFileType(FileUtils.getFileHeader(file.getAbsolutePath()));
                        if (pictureType.equals("jpg")) {
                            // The bitmap path fills the parent on both axes, while the Fresco path
                            // sizes the view through its aspect ratio.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            mSubsamplingScaleImageView.setLayoutParams(params);
                            convertToBitmap(file);
                        } else { //默认情况，显示动图
                            displayGif(file);
                        }
                    }

                    private void displayGif(File file) {
                        Uri imageUri = Uri.fromFile(file);
                        ControllerListener controllerListener = new BaseControllerListener() {

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                                super.onSubmit(id, callerContext);
                            }

                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                try {
                                    // Width over height as floats; for example, 400 by 300 gives
                                    // about 1.33. A zero height yields infinity rather than an
                                    // exception, and a failed cast is caught and printed.
                                    ImageInfo mImageInfo = (ImageInfo)imageInfo;
                                    float height = mImageInfo.getHeight();
                                    float width = mImageInfo.getWidth();
                                    float aspectRatio = width/height;
                                    // Kept even when null, so onPause and onResume act on the
                                    // image now shown.
                                    mAnimatable = animatable;
                                    mSubsamplingScaleImageView.setAspectRatio(aspectRatio);
                                    // Fresco is not asked to autoplay, so the animation starts
                                    // here, and only when the fragment is not paused.
                                    if (animatable != null && !isOnPause) {
                                        animatable.start();
                                    }
                                    mAttacher.update();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        DraweeController pipelineDraweeController = Fresco.newDraweeControllerBuilder()
                                .setControllerListener(controllerListener)
                                .setUri(imageUri)
                                .build();
                        // Setting a new controller replaces whatever image the view showed before.
                        mSubsamplingScaleImageView.setController(pipelineDraweeController);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        mProgressbar.setVisibility(View.GONE);
                        setLoadingFailureViewVisibility(true);
                    }
                });
    }

    /**
     * true shows the failure view; false sets it to GONE, so it takes no layout space.
     */
    private void setLoadingFailureViewVisibility(boolean isVisibility) {
        mLoadingFailureView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        // A bitmap that is already recycled is skipped, because recycling twice is not needed.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // Cancelling the download keeps a late callback from touching views after release.
        cancelController(mImageLoaderController);
        System.gc();
    }
}

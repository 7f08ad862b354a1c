/*
 * Full-screen pager for a list of image URIs passed as a string array extra. Each page is a
 * fragment that downloads its image into a bitmap and wraps the view with PhotoViewAttacher for
 * zooming. The static launch methods differ only in the extras they set: start position,
 * tap-to-close, hidden title bar, delete action and hidden download button. mUriList and
 * mCurrentPosition are shared by the download button, the title, the delete dialog and the pager
 * adapter. On finish the remaining URIs are returned under URIS, which launchToEdit receives
 * through startActivityForResult.
 */
package callara.client.android.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import yourpet.client.android.R;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class ShowImagesActivity extends PetstarActivity {

    /**
     * Key for both the incoming URI array and the URI array returned as the result.
     */
    public static final String URIS = "uris";

    /**
     * Page order of the pager; the adapter reads it live, so removals take effect once a new
     * adapter is set.
     */
    private final List<Uri> mUriList = new ArrayList<>();

    private TitleBar mTitleBar;

    private ViewPager mViewPager;

    /**
     * Passed to every page fragment, where it makes taps on the image finish this activity.
     */
    private boolean mIsClickImageBack;

    private boolean isHideTitlebar;

    private boolean isShowDelete;

    /**
     * Index of the shown page; the download button acts on it, onPageSelected updates it and
     * deletion clamps it.
     */
    private int mCurrentPosition;

    private DialogUtils mDialogUtils;

    /**
     * A null activity makes every launcher except launchFromChat return without starting anything.
     */
    public static void launch(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowImagesActivity.class);
        intent.putExtra(URIS, new String[]{url});
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, String url, boolean isClickImageBack) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowImagesActivity.class);
        intent.putExtra(URIS, new String[]{url});
        intent.putExtra("isClickImageBack", isClickImageBack);
        activity.startActivity(intent);
    }

    public static void launchFromChat(Activity activity,String[] urls,int position){
        Intent intent = new Intent(activity, ShowImagesActivity.class);
        intent.putExtra(URIS, urls);
        intent.putExtra("position", position);
        intent.putExtra("isClickImageBack", true);
        intent.putExtra("isHideTitlebar", true);
        activity.startActivity(intent);
    }

    public static void launchToPosition(Activity activity, String[] urls, int position) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowImagesActivity.class);
        intent.putExtra(URIS, urls);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    public static void launchToPosition(Activity activity, String[] urls, int position, boolean isClickImageBack) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowImagesActivity.class);
        intent.putExtra(URIS, urls);
        intent.putExtra("position", position);
        intent.putExtra("isClickImageBack", isClickImageBack);
        activity.startActivity(intent);
    }

    /**
     * Started for a result so the caller gets back the URIs left after deletions, which finish
     * packs into the result intent.
     */
    public static void launchToEdit(Activity activity,int requestCode, String[] urls, int position) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowImagesActivity.class);
        intent.putExtra(URIS, urls);
        intent.putExtra("position", position);
        intent.putExtra("showDelete", true);
        intent.putExtra("isHideDownloadButton", true);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] mUris = getIntent().getStringArrayExtra(URIS);
        // A missing or empty array ends the screen before any view is set up; finish still runs
        // its override, which tolerates the null mDialogUtils and returns an empty array.
        if (mUris == null || mUris.length == 0) {
            finish();
            return;
        }
        // Null entries are skipped, so {"a", null, "b"} gives two pages and the "position" extra
        // indexes that filtered list.
        for (String s : mUris) {
            if (s != null) {
                mUriList.add(UriUtils.parseUri(s));
            }
        }
        mDialogUtils = new DialogUtils();
        setContentView(R.layout.activity_show_images);
        mIsClickImageBack = getIntent().getBooleanExtra("isClickImageBack", false);
        isHideTitlebar = getIntent().getBooleanExtra("isHideTitlebar", false);
        isShowDelete = getIntent().getBooleanExtra("showDelete", false);
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        boolean isHideDownloadButton = getIntent().getBooleanExtra("isHideDownloadButton", false);
        if(isHideDownloadButton) {
            ImageView downloadView =  (ImageView) findViewById(R.id.download);
            downloadView.setVisibility(View.GONE);
        } else {
            ImageView downloadView =  (ImageView) findViewById(R.id.download);
            downloadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The save source depends on the current URI's scheme: http goes through the
                    // URL, file through a File built from its path, and any other scheme does
                    // nothing. A non-null result shows its path in a long toast, null shows a
                    // fixed message, and errors show their detail text.
                    Uri uri = mUriList.get(mCurrentPosition);
                    if ("http".equals(uri.getScheme())) {
                        PictureController.getInstance().savePicToSystem(getLoginAccount(), uri.toString(), new Listener<Uri>() {
                            @Override
                            public void onNext(Controller controller, Uri result) {
                                if (result != null) {
                                    ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), Toast.LENGTH_LONG);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    } else if ("file".equals(uri.getScheme())) {
                        PictureController.getInstance().savePicToSystem(getLoginAccount(), new File(uri.getPath()), new Listener<Uri>() {
                            @Override
                            public void onNext(Controller controller, Uri result) {
                                if (result != null) {
                                    ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), Toast.LENGTH_LONG);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                }
            });
        }

        // Must come before refreshTitleBarTitle, which dereferences mTitleBar.
        initTitleBar();
        ShowImagesAdapter showImagesAdapter = new ShowImagesAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(showImagesAdapter);
        // Keeps mCurrentPosition and the title in step with swiping.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                refreshTitleBarTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the title for the starting position directly, because setCurrentItem reports no
        // page change when the start is page 0.
        refreshTitleBarTitle();
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    @Override
    public void finish() {
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }

        String[] uris = new String[mUriList.size()];
        for (int i = 0; i < mUriList.size(); i++) {
            uris[i] = mUriList.get(i).toString();
        }
        setResult(RESULT_OK, new Intent().putExtra(URIS, uris));
        super.finish();
    }

    private void refreshTitleBarTitle() {
        // One image shows a fixed title; otherwise a 1-based counter, so index 2 of 5 shows "3/5".
        if (mUriList.size() == 1) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_772));
        } else {
            mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mUriList.size());
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        // The title bar is only hidden and is still configured below, so the title refreshes keep
        // working.
        if(isHideTitlebar) {
            mTitleBar.setVisibility(View.GONE);
        }

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(isShowDelete) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_48));
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Guards against opening the dialog once every image has been removed.
                    if (mUriList.size() > 0) {
                        showDeleteDialog();
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        mDialogUtils.showTwoBtnDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_945), PetStringUtil.getString(R.string.pet_text_155), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Removes the shown image and clamps the index. Deleting index 3 of 4 leaves 3
                // items and index 2. Deleting the only item leaves an empty list and index -1, and
                // the screen then finishes.
                mUriList.remove(mCurrentPosition);
                if (mCurrentPosition >= mUriList.size()) {
                    mCurrentPosition = mUriList.size() - 1;
                }
                // A fresh adapter drops the state-pager's cached fragments, so every page is
                // rebuilt from the shortened list.
                mViewPager.setAdapter(new ShowImagesAdapter(getSupportFragmentManager()));
                mViewPager.setCurrentItem(mCurrentPosition);
                refreshTitleBarTitle();
                if (mUriList.isEmpty()) {
                    finish();
                }
            }
        }, null);
    }

    /**
     * One pager page: loads a single URI into a bitmap and shows it in a zoomable view.
     */
    public static class SubsamplingScaleImageViewFragment extends PetstarFragment {

        private PhotoViewAttacher mAttacher;

        private SimpleDraweeView mSubsamplingScaleImageView;

        private View mProgressbar;

        private Uri mUri;

        private boolean isClickImageBack;

        private Bitmap mBitmap;

        /**
         * URI and flag travel in the arguments bundle, which the framework restores when it
         * recreates the fragment.
         */
        public static SubsamplingScaleImageViewFragment newInstance(Uri data, boolean isClickImageBack) {
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            args.putBoolean("isClickImageBack", isClickImageBack);
            SubsamplingScaleImageViewFragment fragment = new SubsamplingScaleImageViewFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a root, so the layout's own root params are not applied against the
            // pager.
            return inflater.inflate(R.layout.fragment_image_detail, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mProgressbar = view.findViewById(R.id.progressbar);
            mSubsamplingScaleImageView = (SimpleDraweeView) view.findViewById(R.id.subsamplingScaleImageView);
            // The attacher adds pinch zoom to the drawee view; it must be told through update
            // whenever a new bitmap is set.
            mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

            isClickImageBack = getArguments().getBoolean("isClickImageBack");
            // The view click listener and the attacher's view-tap and photo-tap listeners all
            // finish the host, so a tap closes it whichever of them handles the touch.
            if (isClickImageBack) {
                mSubsamplingScaleImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    public void onOutsidePhotoTap() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // http URIs are rewritten through ImageDisplayer.getWebPPicUrl before loading; any
            // other scheme is passed on as its plain string.
            mUri = getArguments().getParcelable("data");

            String uri = null;
            if ("http".equals(mUri.getScheme())) {
                uri = ImageDisplayer.getWebPPicUrl(mUri.toString());
            } else {
                uri = mUri.toString();
            }
            // The progress view shows on start and hides on both success and error. On success the
            // bitmap is kept in mBitmap so onDestroy can recycle it, and update makes the attacher
            // re-measure for the new image.
            PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), uri, new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap result) {
                    mBitmap = result;
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    mAttacher.update();
                    mProgressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mProgressbar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the attacher's hold on the view, then recycles the bitmap; the isRecycled
            // check keeps a second recycle from happening.
            if(mAttacher != null) {
                mAttacher.cleanup();
            }
            if(mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            System.gc();
        }
    }

    /**
     * The page count and each page's URI come straight from mUriList, so they follow deletions
     * once a new adapter is set.
     */
    private class ShowImagesAdapter extends FragmentStatePagerAdapter {

        public ShowImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mUriList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SubsamplingScaleImageViewFragment.newInstance(mUriList.get(position), mIsClickImageBack);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing fragment as gone and recreate
            // pages from the current list.
            return POSITION_NONE;
        }
    }
}

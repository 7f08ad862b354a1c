/*
 * Lets the user pick images or videos and returns their file URIs to the calling activity.
 * onCreate reads the launch extras, seeds mResultList with any preselected files and hosts
 * MultiMediaSelectorFragment in the image_grid container; the fragment then reports back through
 * the Callback methods. In multi mode, the select, unselect and onDone callbacks keep mResultList
 * in step and refresh the title bar counter, and done() turns the list into result extras. In
 * single mode, onSingleMediaSelected handles the one pick directly: it returns it, forwards an
 * image to the crop screen, or just closes, depending on the integer "type" extra set by the
 * static launch helpers.
 */
package callara.client.android.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class MultiMediaSelectorActivity extends PetstarActivity implements MultiMediaSelectorFragment.Callback {

    // Single choice
    public static final int MODE_SINGLE = 0;
    // Multi choice
    public static final int MODE_MULTI = 1;
    // Pic mode
    public static final int MEDIA_TYPE_IMG = 0;
    // Video mode
    public static final int MEDIA_TYPE_VIDEO = 1;


    /**
     * Max select count，int，By default 9；
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * Select mode (multi-mode, single-mode) , By default {@link #MODE_MULTI} *
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * Select media mode (video mode, pic mode) , By default {@link #MEDIA_TYPE_IMG} *
     */
    public static final String EXTRA_SELECT_MEIDA_TYPE = "select_media_mode";

    /**
     * Default choice image {@link ArrayList<String>}
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    /**
     * Choice image list {@link ArrayList<String>}
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Choice image thumb list {@link ArrayList<String>}
     */
    public static final String EXTRA_RESULT_THUMB = "select_result_thumb";

    /**
     * Handles a single-mode pick. Images first go through PictureController.rotationPicReturnFile,
     * which reports back through the listener; videos skip that step. The "type" extra picks the
     * outcome: 2 returns the file, 1 (images only) opens the crop screen, and any other value,
     * including the -1 default, just closes.
     */
    @Override
    public void onSingleMediaSelected(final Media media) {
        if (null != media) {
            if (!media.isVideo()) {
                PictureController.getInstance().rotationPicReturnFile(getLoginAccount(), new File(media.path),
                        new Listener<File>() {

                            @Override
                            public void onStart(Controller controller) {
                                // The progress dialog stays up until onNext or onError dismisses
                                // it, or until finish() does.
                                mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480), false);
                            }

                            @Override
                            public void onNext(Controller controller, File result) {
                                mDialogUtils.dismissDialog(getActivity());
                                int type = getIntent().getIntExtra("type", -1);
                                // 1: share launch, 2: single launch
                                if (type == 1) {
                                    // Sends the rotated file, not media.path, along with the thumb
                                    // if there is one and the caller's params bundle; the crop
                                    // screen's OK result is relayed in onActivityResult.
                                    PhotoCropActivity.launchToShareForResult(getActivity(), Uri.fromFile(result),
                                            !TextUtils.isEmpty(media.thumb) ? Uri.fromFile(new File(media.thumb)) : null
                                            , REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                                } else if (type == 2) {
                                    // Each list gets one entry, so a single pick comes back in the
                                    // same shape that done() produces in multi mode.
                                    ArrayList<String> resultList = new ArrayList<String>();
                                    ArrayList<String> resultThumbList = new ArrayList<String>();
                                    resultList.add(Uri.fromFile(result).toString());
                                    if (!TextUtils.isEmpty(media.thumb)) {
                                        resultThumbList.add(Uri.fromFile(new File(media.thumb)).toString());
                                    } else {
                                        // A null entry keeps the thumb list the same length as the
                                        // result list, so callers can pair the two by index.
                                        resultThumbList.add(null);
                                    }
                                    Intent data = new Intent();
                                    data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                                    data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
                                    data.putExtra("params", getIntent().getBundleExtra("params"));
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    finish();
                                }

                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mDialogUtils.dismissDialog(getActivity());
                                // On failure the activity stays open, so the user can pick another
                                // item.
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
            } else {
                // Videos with a duration below 3000 are refused with a toast and the screen stays
                // open; for example 2500 is rejected and 3000 is accepted.
                if (media.duration < 3000) {
                    ToastUtils.show(getContext(), getString(R.string.pet_text_2020));
                } else if (getIntent().getIntExtra("type", -1) == 2) {
                    ArrayList<String> resultList = new ArrayList<String>();
                    ArrayList<String> resultThumbList = new ArrayList<String>();
                    resultList.add(Uri.fromFile(new File(media.path)).toString());
                    if (!TextUtils.isEmpty(media.thumb)) {
                        resultThumbList.add(Uri.fromFile(new File(media.thumb)).toString());
                    } else {
                        resultThumbList.add(null);
                    }
                    Intent data = new Intent();
                    data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                    data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
                    data.putExtra("params", getIntent().getBundleExtra("params"));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * contains uses Media.equals, so reselecting an equal item adds no duplicate. The list keeps
     * selection order, which becomes the order of the returned URIs.
     */
    @Override
    public void onMediaSelected(Media media) {
        if (null != media) {
            if (!mResultList.contains(media)) {
                mResultList.add(media);
            }
            refreshSubmitButtonStatus();
        }
    }

    @Override
    public void onMediaUnselected(Media media) {
        if (null != media) {
            // remove also finds the entry through Media.equals; the counter is refreshed either
            // way.
            mResultList.remove(media);
            refreshSubmitButtonStatus();
        }
    }

    private TitleBar mTitleBar;

    /**
     * Replaces the whole selection with a copy of the fragment's list, and a null or empty list
     * clears it. execute true also returns the result at once.
     */
    @Override
    public void onDone(List<Media> medias, boolean execute) {
        mResultList.clear();
        if (null != medias && !medias.isEmpty()) {
            mResultList.addAll(new ArrayList<Media>(medias));
        }
        if (execute) {
            done();
        }
    }

    private DialogUtils mDialogUtils;

    /**
     * Builds parallel URI lists from mResultList in order. With an empty selection nothing happens
     * and the activity stays open, so the done button has no effect until something is picked.
     */
    private void done() {
        if (mResultList.size() > 0) {
            ArrayList<String> resultList = new ArrayList<String>();
            ArrayList<String> resultThumbList = new ArrayList<String>();
            for (Media img : mResultList) {
                resultList.add(Uri.fromFile(new File(img.path)).toString());
                if (!TextUtils.isEmpty(img.thumb)) {
                    resultThumbList.add(Uri.fromFile(new File(img.thumb)).toString());
                } else {
                    resultThumbList.add(null);
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, resultList);
            data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
            // The caller's params bundle, if there is one, travels back unchanged with the result.
            data.putExtra("params", getIntent().getBundleExtra("params"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // Max select image count
    private int mMaxSelectCount;

    // Mode
    private int mMode;
    private int mMediaType;

    // Select image list
    private final ArrayList<Media> mResultList = new ArrayList<Media>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multil_image_selector);

        Intent intent = getIntent();

        // Defualt max select image count
        mMaxSelectCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);

        // Default select mode
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

        // Default media type
        mMediaType = intent.getIntExtra(EXTRA_SELECT_MEIDA_TYPE, MEDIA_TYPE_IMG);

        // Multi mode
        if (mMode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            ArrayList<String> tmp = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            mResultList.clear();
            for (String uri : tmp) {
                // Each default entry is encoded, parsed and reduced to a file path, then wrapped
                // as a Media with no thumb plus the file's name and modification time; equal
                // entries are skipped.
                File file = new File(UriUtils.parseUri(Uri.encode(uri)).getPath());
                Media i = new Media(file.getAbsolutePath(), null, file.getName(), file.lastModified());
                if (!mResultList.contains(i)) {
                    mResultList.add(i);
                }
            }
        }

        mDialogUtils = new DialogUtils();
        // initTitleBar must run before refreshSubmitButtonStatus, which uses mTitleBar.
        initTitleBar();
        refreshSubmitButtonStatus();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mMaxSelectCount);
        bundle.putInt(EXTRA_SELECT_MODE, mMode);
        bundle.putInt(EXTRA_SELECT_MEIDA_TYPE, mMediaType);
        // The fragment gets the same limits plus the seeded selection as a Media array under
        // "default_result", so its checked state matches mResultList at start.
        bundle.putSerializable("default_result", mResultList.toArray(new Media[0]));
        // commitAllowingStateLoss lets the transaction go through even after state has been saved;
        // the trade-off is that the change can be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.image_grid,
                        Fragment.instantiate(this, MultiMediaSelectorFragment.class
                                .getName(), bundle)).commitAllowingStateLoss();

    }

    /**
     * Dismisses any progress dialog left over from image rotation before closing, so every path
     * through finish(), including back and done(), cleans it up.
     */
    @Override
    public void finish() {
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        systemGC();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mResultList.clear();
    }

    /**
     * The left button closes without a result. The right button runs done(), and in single mode
     * refreshSubmitButtonStatus hides it.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if (mMediaType == MEDIA_TYPE_VIDEO) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1556));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1101));
        }
        mTitleBar.setTitleViewColor(getResources().getColor(R.color.color_white));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                done();
            }
        });
    }

    /**
     * Shows the counter from pet_text_278 formatted with the selected count and the maximum, for
     * example 3 and 9 for three of nine. An empty selection gets the dimmer background and text
     * colour, and single mode hides the button altogether.
     */
    public void refreshSubmitButtonStatus() {
        if (mMode == MODE_MULTI) {
            if (mResultList.isEmpty()) {
                mTitleBar.setRightViewsetBackground(R.drawable.corners_99507daf_bg);
                mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), 0, mMaxSelectCount));
                mTitleBar.setRightViewTextColor(getResources().getColor(R.color.c99ffffff));
            } else {
                mTitleBar.setRightViewsetBackground(R.drawable.corners_507daf_bg);
                mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), mResultList.size(), mMaxSelectCount));
                mTitleBar.setRightViewTextColor(getResources().getColor(R.color.ffffff));
            }

        } else {
            mTitleBar.setRightViewsetBackground(0);
            mTitleBar.setRightViewIsGone();
        }
    }

    /**
     * Start ui just for select only one media
     *
     * @param activity    the activity to bind return result.
     * @param type        the media type
     * @param requestCode the request code
     */
    public static void launchSingleForResult(Activity activity, int type, int requestCode) {
        // Sets type 2 so that onSingleMediaSelected returns the picked file instead of cropping
        // it.
        Intent i = new Intent(activity, MultiMediaSelectorActivity.class);
        i.putExtra(EXTRA_SELECT_COUNT, 1);
        i.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        i.putExtra(EXTRA_SELECT_MEIDA_TYPE, type);
        i.putExtra("type", 2);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Start ui just for select multi media
     *
     * @param activity         the activity to bind return result.
     * @param maxSelectedFiles the max select count
     * @param selectedFiles    the selected file
     * @param type             the media type
     * @param requestCode      the request code
     */
    public static void launchMultiForResult(Activity activity, int maxSelectedFiles,
                                            ArrayList<String> selectedFiles, int type, int requestCode) {
        Intent i = new Intent(activity, MultiMediaSelectorActivity.class);
        // Math.max keeps the limit at 1 or more, so 0 or -5 becomes 1. No "type" extra is set,
        // which matters only in single mode.
        i.putExtra(EXTRA_SELECT_COUNT, Math.max(1, maxSelectedFiles));
        i.putExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        i.putExtra(EXTRA_SELECT_MEIDA_TYPE, type);
        if (null != selectedFiles) {
            i.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, selectedFiles);
        }
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Request code for the crop screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE = 0xFB01;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop also ends this picker, with RESULT_OK but no data; a cancelled crop
        // leaves the picker open.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Type 1 sends the single picked image, after rotation, to the crop screen and forwards params
     * with it.
     */
    public static void launchToShareImageForResult(Activity activity, int requestCode, Bundle params) {
        Intent i = new Intent(activity, MultiMediaSelectorActivity.class);
        i.putExtra(EXTRA_SELECT_COUNT, 1);
        i.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        i.putExtra(EXTRA_SELECT_MEIDA_TYPE, MEDIA_TYPE_IMG);
        i.putExtra("type", 1);
        if (null != params) {
            i.putExtra("params", params);
        }
        activity.startActivityForResult(i, requestCode);
    }

}

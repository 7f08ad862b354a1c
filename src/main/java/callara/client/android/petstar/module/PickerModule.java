/*
 * Launches media screens for its owner's activity and routes their answers back through
 * onActivityResult. Each launch uses its own request code. Picked images, camera shots, crop
 * results and recorded clips reach PickerMediaModuleCallback, while avatar requests first go
 * through the circular crop screen, whose answer comes back as a picked image. The camera's output
 * path is kept in a field and in the saved state so the shot can be found when the result arrives.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.inside.PhotoMainActivity;
import callara.client.android.media.photo.outside.CropImageActivity;
import callara.client.android.media.video.record.FloatRecordActivity;
import callara.client.android.media.video.record.RecordMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the gallery picker, the system camera, the crop screen and the share flows, and hands
 * picked images back to the owner through PickerMediaModuleCallback.
 */
public class PickerModule extends BaseModule {

    public interface PickerMediaModuleCallback {
        void onPickerImage(Uri photoUri);

        void onPickerImages(List<Uri> photoUris);

        void onPickerVideoYuv(String videoYuv);
    }

    /**
     * Request codes tell the results apart in onActivityResult; they must differ from any other
     * code the owning activity uses.
     */
    private static final int REQUEST_PICKER_IMAGE = 0x7A01;
    private static final int REQUEST_PICKER_IMAGES = 0x7A02;
    private static final int REQUEST_CAMERA_PICTURE = 0x7A03;
    private static final int REQUEST_CAMERA_AVATAR = 0x7A04;
    private static final int REQUEST_PICKER_AVATAR = 0x7A05;
    private static final int REQUEST_CROP_AVATAR = 0x7A06;
    private static final int REQUEST_SHARE = 0x7A07;
    private static final int REQUEST_FLOAT_RECORD = 0x7A08;

    private static final String KEY_CAMERA_FILE = "picker_module_camera_file";

    private ModuleManager mModuleManager;
    private PickerMediaModuleCallback mCallback;

    /**
     * File the system camera writes into; kept across a process restart through the saved state.
     */
    private String mCameraFilePath;

    public PickerModule(ModuleManager moduleManager, PickerMediaModuleCallback callback) {
        mModuleManager = moduleManager;
        mCallback = callback;
    }

    public void launchPickerForResult() {
        MultiMediaSelectorActivity.launchSingleForResult(activity(), MultiMediaSelectorActivity.MEDIA_TYPE_IMG, REQUEST_PICKER_IMAGE);
    }

    /**
     * selected is passed to the picker along with maxCount, and the resulting list is delivered
     * through onPickerImages.
     */
    public void launchMultilPickerForResult(int maxCount, ArrayList<String> selected) {
        MultiMediaSelectorActivity.launchMultiForResult(activity(), maxCount, selected, MultiMediaSelectorActivity.MEDIA_TYPE_IMG, REQUEST_PICKER_IMAGES);
    }

    public void launchPickerToAvatarForResult() {
        MultiMediaSelectorActivity.launchSingleForResult(activity(), MultiMediaSelectorActivity.MEDIA_TYPE_IMG, REQUEST_PICKER_AVATAR);
    }

    public void launchSystemCameraToPictureForResult() {
        launchSystemCamera(REQUEST_CAMERA_PICTURE);
    }

    public void launchSystemCameraToAvatarForResult() {
        launchSystemCamera(REQUEST_CAMERA_AVATAR);
    }

    /**
     * All share launches use REQUEST_SHARE, which onActivityResult does not handle, so their
     * results never reach the callback.
     */
    public void launchCameraToShareForResult() {
        PhotoMainActivity.launchToShare(activity(), REQUEST_SHARE, null);
    }

    /**
     * The pet variant passes the pet id and whether the pet may be changed; the variant without
     * arguments passes null params.
     */
    public void launchCameraToShareForResult(long petId, boolean isNotChangePet) {
        PhotoMainActivity.launchToShare(activity(), REQUEST_SHARE, petParams(petId, isNotChangePet));
    }

    public void launchCameraToShareForResult(long partyId, String partyTitle) {
        PhotoMainActivity.launchToShare(activity(), REQUEST_SHARE, partyParams(partyId, partyTitle));
    }

    public void launchRecorderToShare() {
        RecordMainActivity.launchToShareForResult(activity(), REQUEST_SHARE, null);
    }

    public void launchRecorderToShare(long petId, boolean isNotChangePet) {
        RecordMainActivity.launchToShareForResult(activity(), REQUEST_SHARE, petParams(petId, isNotChangePet));
    }

    public void launchRecorderToShare(long partyId, String partyTitle) {
        RecordMainActivity.launchToShareForResult(activity(), REQUEST_SHARE, partyParams(partyId, partyTitle));
    }

    /** The small recorder; its clip (the recorded frames) comes back through onPickerVideoYuv. */
    public void launchFloatRecorderForResult() {
        FloatRecordActivity.launchForResult(activity(), REQUEST_FLOAT_RECORD);
    }

    public void launchPickerToShareForResult() {
        MultiMediaSelectorActivity.launchToShareImageForResult(activity(), REQUEST_SHARE, null);
    }

    public void launchPickerToShareForResult(long petId, boolean isNotChangePet) {
        MultiMediaSelectorActivity.launchToShareImageForResult(activity(), REQUEST_SHARE, petParams(petId, isNotChangePet));
    }

    public void launchPickerToShareForResult(long partyId, String partyTitle) {
        MultiMediaSelectorActivity.launchToShareImageForResult(activity(), REQUEST_SHARE, partyParams(partyId, partyTitle));
    }

    /**
     * The keys SharePublishActivity reads from its "params" bundle.
     */
    private static Bundle petParams(long petId, boolean isNotChangePet) {
        Bundle params = new Bundle();
        params.putLong("defaultPetId", petId);
        params.putBoolean("isNotChangePet", isNotChangePet);
        return params;
    }

    /**
     * Same bundle shape as petParams but naming a party; partyTitle may be null, which Bundle
     * accepts.
     */
    private static Bundle partyParams(long partyId, String partyTitle) {
        Bundle params = new Bundle();
        params.putLong("partyId", partyId);
        params.putString("partyTitle", partyTitle);
        return params;
    }

    private Activity activity() {
        return mModuleManager.getActivity();
    }

    private void launchSystemCamera(int requestCode) {
        Activity activity = activity();
        // Prefers the external cache directory and falls back to the internal cache when there is
        // no external one.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // The timestamp in the name gives each shot a new file, so a later shot does not overwrite
        // an earlier one.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        // Stored before launching because the result handler looks for the shot at this path
        // rather than in the returned intent.
        mCameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * First entry of the picker's result list, as a Uri; null when there is none.
     */
    private static Uri firstResult(Intent data) {
        // A missing intent, a missing list or an empty list all give null, and the callers then
        // report nothing.
        ArrayList<String> result = data == null ? null : data.getStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_RESULT);
        return result == null || result.isEmpty() ? null : Uri.parse(result.get(0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed screens, and a module built without a callback, end here without any
        // callback.
        if (resultCode != Activity.RESULT_OK || mCallback == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICKER_IMAGE: {
                Uri uri = firstResult(data);
                if (uri != null) {
                    mCallback.onPickerImage(uri);
                }
                break;
            }
            // An empty selection still calls onPickerImages with an empty list; only a missing
            // list is skipped.
            case REQUEST_PICKER_IMAGES: {
                ArrayList<String> result = data == null ? null : data.getStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_RESULT);
                if (result != null) {
                    List<Uri> uris = new ArrayList<Uri>();
                    for (String item : result) {
                        uris.add(Uri.parse(item));
                    }
                    mCallback.onPickerImages(uris);
                }
                break;
            }
            case REQUEST_CAMERA_PICTURE:
                // The file may be missing if the camera did not write it, so its existence is
                // checked first.
                if (mCameraFilePath != null && new File(mCameraFilePath).exists()) {
                    mCallback.onPickerImage(Uri.fromFile(new File(mCameraFilePath)));
                }
                break;
            case REQUEST_CAMERA_AVATAR:
                if (mCameraFilePath != null && new File(mCameraFilePath).exists()) {
                    // The avatar shot is cropped first; the cropped image arrives later through
                    // REQUEST_CROP_AVATAR.
                    CropImageActivity.launchCropCircle(activity(), REQUEST_CROP_AVATAR, mCameraFilePath);
                }
                break;
            case REQUEST_PICKER_AVATAR: {
                Uri uri = firstResult(data);
                if (uri != null) {
                    // The picked entry is parsed as a Uri, and only its path is passed to the crop
                    // screen.
                    CropImageActivity.launchCropCircle(activity(), REQUEST_CROP_AVATAR, uri.getPath());
                }
                break;
            }
            case REQUEST_FLOAT_RECORD:
                if (data != null && data.getStringExtra(FloatRecordActivity.RESULT_DATA) != null) {
                    // The clip arrives as the string extra under FloatRecordActivity.RESULT_DATA
                    // and is passed on unchanged.
                    mCallback.onPickerVideoYuv(data.getStringExtra(FloatRecordActivity.RESULT_DATA));
                }
                break;
            case REQUEST_CROP_AVATAR:
                if (data != null && data.getData() != null) {
                    // The crop screen's output Uri ends both avatar flows as an ordinary picked
                    // image.
                    mCallback.onPickerImage(data.getData());
                }
                break;
            // REQUEST_SHARE and any code not listed end here without a callback.
            default:
                break;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        // Written only once a camera shot has been started. Restore reads it back only when the
        // key is present and otherwise keeps the current path.
        if (mCameraFilePath != null) {
            outState.putString(KEY_CAMERA_FILE, mCameraFilePath);
        }
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        // A null bundle, as on a first start, leaves the field as it is.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_FILE)) {
            mCameraFilePath = savedInstanceState.getString(KEY_CAMERA_FILE);
        }
    }

    @Override
    public void onActivityCreateView(View contentView) {
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityFinish() {
    }

    @Override
    public void onActivityRelease() {
    }

    @Override
    public String getModuleName() {
        return "PickerModule";
    }
}

/*
 * Hosts the capture screen's three buttons (photos, take picture and sounds) and passes their
 * events on to one host listener. Clicks are dispatched by view id. A press on the take-picture
 * view starts voice playback, and releasing it stops playback. The two visibility setters can be
 * called before the views exist: they store the wanted state, and onViewCreated applies it.
 */
package callara.client.android.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.media.photo.widget.TouchImageView;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.R;

public class PhotoControllFragment extends PetstarFragment {

    private ImageView mPhotosImageView;
    private TouchImageView mTakePictureImageView;
    private ImageView mSoundsImageView;

    /**
     * The single receiver for all five button events; it stays null until the host sets it, and
     * until then events are silently dropped.
     */
    private PhotoControllFragmentListener mPhotoControllFragmnetListener;

    public static PhotoControllFragment newInstance() {
        return new PhotoControllFragment();
    }

    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_photo_controller, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhotosImageView = (ImageView) view.findViewById(R.id.photos);
        mTakePictureImageView = (TouchImageView) view.findViewById(R.id.take_pic);
        mSoundsImageView = (ImageView) view.findViewById(R.id.sounds);
        mPhotosImageView.setOnClickListener(mOnClickListener);
        mTakePictureImageView.setOnClickListener(mOnClickListener);
        mSoundsImageView.setOnClickListener(mOnClickListener);
        // The custom touch listener runs alongside the click listener on the same view, so a
        // single press can both play a voice and trigger a take-picture click.
        mTakePictureImageView.setOnCustomTouchListener(mCustomTouchListener);
        setTakePictureButtonImage(UriUtils.newWithResourceId(R.drawable.icon_take_picture));
        // Flags set before the view existed are applied here; since they default to false, both
        // buttons start invisible unless the host asked to show them.
        showPicturesButton(isShowPhotos);
        showFunnyVoicesButton(isShowSounds);
        mSoundsImageView.setImageURI(Uri.EMPTY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener and every view callback stops the button views from calling back
        // into the host after destroy.
        mPhotoControllFragmnetListener = null;
        mPhotosImageView.setOnClickListener(null);
        mTakePictureImageView.setOnClickListener(null);
        mSoundsImageView.setOnClickListener(null);
        mTakePictureImageView.setOnCustomTouchListener(null);
    }

    public void setPhotoControllFragmnetListener(PhotoControllFragmentListener listener) {
        mPhotoControllFragmnetListener = listener;
    }

    /**
     * One shared listener serves all three buttons, choosing the host callback by the clicked
     * view's id; any other id does nothing.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.photos) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickPhotos();
                }
            } else if (v.getId() == R.id.take_pic) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickTakePicture();
                }
            } else if (v.getId() == R.id.sounds) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickSounds();
                }
            }
        }
    };

    /**
     * onTouch starts playback and onTouchUp stops it, so the voice plays for as long as the
     * take-picture view is held.
     */
    private TouchImageView.CustomTouchListener mCustomTouchListener = new TouchImageView.CustomTouchListener() {
        @Override
        public void onTouch() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onPlayVoice();
            }
        }

        @Override
        public void onTouchUp() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onStopPlayVoice();
            }
        }
    };

    /**
     * Pending visibility for the photos and sounds buttons, used only when the setters run before
     * onViewCreated.
     */
    private boolean isShowPhotos;
    private boolean isShowSounds;

    /**
     * Once the view exists the change is applied directly and the flag is left unchanged; before
     * that, only the flag is recorded.
     */
    public void showPicturesButton(boolean show) {
        if (mPhotosImageView != null) {
            if (show) {
                mPhotosImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the button's space, so the other buttons do not
                // shift.
                mPhotosImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            isShowPhotos = show;
        }
    }

    public void showFunnyVoicesButton(boolean show) {
        if (mSoundsImageView != null) {
            if (show) {
                mSoundsImageView.setVisibility(View.VISIBLE);
            } else {
                mSoundsImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            isShowSounds = show;
        }
    }

    public void setTakePictureButtonImage(Uri imageUri) {
        mSoundsImageView.setImageURI(imageUri);
    }

    /**
     * Hosts implement this to react to the buttons; every call is made only when a listener has
     * been set.
     */
    public interface PhotoControllFragmentListener {
        public void onClickPhotos();
        public void onClickTakePicture();
        public void onClickSounds();
        public void onPlayVoice();
        public void onStopPlayVoice();
    }
}

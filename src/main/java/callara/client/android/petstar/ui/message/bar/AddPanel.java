/*
 * Gathers the chat bar's "+" actions behind one click listener and turns what the pickers return
 * into listener calls. The constructor inflates the layout and wires six buttons to that listener.
 * The photo, camera, video, place and pet buttons start screens from the host PetstarActivity.
 * Their results come back through the onChoice… and onPickerVideoYuv methods, which forward to the
 * AddPanelListener. The gift button calls the listener at once. setTarget decides whether the gift
 * button shows, and release cuts the listener off so that late results go nowhere.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.PetCard;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.SearchLocationActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;

import java.util.List;

/**
 * The "+" panel of the chat bar: photos from the album, a photo from the camera, a short video from
 * the small recorder, a place, a pet card, and (in chats with a user) a gift. The pickers answer the chat screen, which hands their
 * results back here; each reaches the listener as the thing to send.
 */
public class AddPanel extends LinearLayout {
    /** At most this many photos go in one pick. */
    private static final int MAX_PICTURES = 9;
    /** Gifts go only to users, chats of type 1. */
    private static final int TARGET_TYPE_USER = 1;

    public interface AddPanelListener {
        void onChoosePictures(Uri... photoUris);

        void onChooseVideo(String yuvs);

        void onChooseLocation(Location location);

        void onChoosePetCard(PetCard petCard);

        void onChooseGift();
    }

    /**
     * Null until setListener and again after release; every forwarding method and the gift tap
     * check it, so results that arrive while it is null are dropped.
     */
    private AddPanelListener mListener;
    /**
     * Kept so setTarget can show or hide the gift button after inflation.
     */
    private final View mGiftView;

    public AddPanel(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.message_bar_add_panel, this);
        // mOnClickListener is declared further down, but instance field initializers run right
        // after super() and before the rest of this body, so it is already set here.
        findViewById(R.id.add_picture).setOnClickListener(mOnClickListener);
        findViewById(R.id.add_camera).setOnClickListener(mOnClickListener);
        findViewById(R.id.add_video).setOnClickListener(mOnClickListener);
        findViewById(R.id.add_location).setOnClickListener(mOnClickListener);
        findViewById(R.id.add_pet_card).setOnClickListener(mOnClickListener);
        mGiftView = findViewById(R.id.add_gift);
        mGiftView.setOnClickListener(mOnClickListener);
    }

    public void setListener(AddPanelListener listener) {
        mListener = listener;
    }

    /**
     * Example: type 1 with id 42 shows the gift button; type 1 with id 0, or any other type, hides
     * it with GONE so it takes no space.
     */
    public void setTarget(int targetType, long targetId) {
        mGiftView.setVisibility(targetType == TARGET_TYPE_USER && targetId > 0 ? VISIBLE : GONE);
    }

    private final OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // The panel must be created with a PetstarActivity as its context; any other context
            // makes this cast throw on the first tap.
            PetstarActivity activity = (PetstarActivity) getContext();
            if (v.getId() == R.id.add_picture) {
                // The picker module's results come back to the chat screen rather than to this
                // view; they re-enter here through onChoiceImages, onChoiceImage and
                // onPickerVideoYuv.
                activity.getPickerModule().launchMultilPickerForResult(MAX_PICTURES, null);
            } else if (v.getId() == R.id.add_camera) {
                activity.getPickerModule().launchSystemCameraToPictureForResult();
            } else if (v.getId() == R.id.add_video) {
                activity.getPickerModule().launchFloatRecorderForResult();
            } else if (v.getId() == R.id.add_location) {
                // The request codes are BaseChatActivity's own constants, so the chat screen's
                // result handling can tell a place result from a pet result and route it to
                // onChoiceLocation or onChoicePet.
                SearchLocationActivity.launchForResult(activity, BaseChatActivity.REQUEST_CODE_CHOICE_LOCATION);
            } else if (v.getId() == R.id.add_pet_card) {
                MyPetListActivity.launchToChoice(activity, 0, BaseChatActivity.REQUEST_CODE_CHOICE_PET);
            } else if (v.getId() == R.id.add_gift && mListener != null) {
                mListener.onChooseGift();
            }
        }
    };

    /**
     * A single camera photo goes out through the same varargs call as a multi-pick, so the
     * listener has one path for pictures.
     */
    public void onChoiceImage(Uri photoUri) {
        if (mListener != null && photoUri != null) {
            mListener.onChoosePictures(photoUri);
        }
    }

    /**
     * A null or empty pick sends nothing. For example, three picked Uris become one
     * onChoosePictures call with a three-element array, in list order.
     */
    public void onChoiceImages(List<Uri> photoUris) {
        if (mListener != null && photoUris != null && !photoUris.isEmpty()) {
            mListener.onChoosePictures(photoUris.toArray(new Uri[photoUris.size()]));
        }
    }

    /**
     * Passed through unchanged, with no check on the string.
     */
    public void onPickerVideoYuv(String yuvs) {
        if (mListener != null) {
            mListener.onChooseVideo(yuvs);
        }
    }

    public void onChoiceLocation(Location location) {
        if (mListener != null) {
            mListener.onChooseLocation(location);
        }
    }

    /**
     * The chosen pet is wrapped in a new PetCard here, so the listener receives the card form
     * rather than the bean.
     */
    public void onChoicePet(PetBean petBean) {
        if (mListener != null) {
            mListener.onChoosePetCard(new PetCard(petBean));
        }
    }

    /**
     * Only the listener is dropped; the click listeners stay attached, and the gift tap then does
     * nothing.
     */
    public void release() {
        mListener = null;
    }
}

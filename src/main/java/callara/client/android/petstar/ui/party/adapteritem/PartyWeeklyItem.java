/*
 * Shows two activities side by side in one weekly party card: the first two entries of the bound
 * model's activities list fill a left and a right image slot. Views are looked up once in
 * onBindViews. Each onUpdateViews then clears both slots and rebinds them, because the adapter
 * reuses the same item for different rows. A tap on a filled slot goes to the abstract
 * onClickItem(PartyMainDetailBean), which subclasses implement. The adapter's own row-level click
 * and long-click callbacks do nothing here.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class PartyWeeklyItem extends AdapterItem<PartyListBean> {
    /**
     * Entries currently shown in each slot. They are read when a slot is tapped, not captured when
     * the listener is built, so a tap always reports the entry from the latest bind.
     */
    private PartyMainDetailBean leftData = null;
    private PartyMainDetailBean rightData = null;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private SimpleDraweeView mLeftIcon;
    private SimpleDraweeView mRightIcon;
    @Override
    public int getLayoutResId() {
        return R.layout.party_weekly_card_layout;
    }

    /**
     * Must run before any onUpdateViews, since bindData uses these four views without null checks.
     */
    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        leftLayout = (LinearLayout) root.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) root.findViewById(R.id.right_layout);
        mLeftIcon = (SimpleDraweeView) root.findViewById(R.id.left_icon);
        mRightIcon = (SimpleDraweeView) root.findViewById(R.id.right_icon);
    }

    /**
     * Row-level clicks are ignored; only the per-slot listeners set in setLeftView and
     * setRightView react to taps.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        // Passes the raw list on; bindData handles null, empty and short lists.
        bindData(model.activities);
    }

    /**
     * Both slots are cleared first, so a null or empty list leaves both slots empty, and a
     * one-entry list leaves the right slot empty.
     */
    public void bindData(List<PartyMainDetailBean> activities) {
        // Clearing images and listeners first stops a reused item from keeping the previous row's
        // picture or click target when the new row has fewer entries.
        leftData = null;
        rightData = null;
        mLeftIcon.setImageURI((Uri) null);
        mRightIcon.setImageURI((Uri) null);
        leftLayout.setOnClickListener(null);
        rightLayout.setOnClickListener(null);
        if (activities != null && !activities.isEmpty()) {
            leftData = activities.get(0);
            // A null element leaves its slot cleared; the right slot is still tried independently.
            if (leftData != null) {
                setLeftView();
            }
            if (activities.size() > 1) {
                rightData = activities.get(1);
                if (rightData != null) {
                    setRightView();
                }
            }
        }
    }

    /**
     * Nothing is set when targetObject is null, so the slot stays as bindData cleared it.
     */
    private void setLeftView() {
        PartyCardCommonBean mainInfo = leftData.targetObject;
        if (mainInfo != null) {
            String avatar = mainInfo.icon;
            // Only URLs that start with "http" go through the image helper. Any other value, such
            // as a local path, is parsed as it is.
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebPWh640PicUrl(avatar);
            }
            // The image height follows from the slot width at a 1.8 width-to-height ratio.
            mLeftIcon.setAspectRatio(1.8f);
            mLeftIcon.setImageURI(UriUtils.parseUri(avatar));
            leftLayout.setOnClickListener(new OnCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickItem(leftData);
                }
            });
        }
    }

    /**
     * Mirrors setLeftView for the second entry; it leaves the slot cleared when targetObject is
     * null.
     */
    private void setRightView() {
        PartyCardCommonBean mainInfo = rightData.targetObject;
        if (mainInfo != null) {
            String avatar = mainInfo.icon;
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                // Uses a different ImageDisplayer URL helper from the left slot, so the two slots
                // may request differently sized images.
                avatar = ImageDisplayer.getWebPPicUrl(avatar);
            }
            mRightIcon.setAspectRatio(1.8f);
            mRightIcon.setImageURI(UriUtils.parseUri(avatar));
            rightLayout.setOnClickListener(new OnCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickItem(rightData);
                }
            });
        }
    }

    /**
     * Receives the tapped slot's entry; this is never null because listeners are only set after a
     * non-null check.
     */
    public abstract void onClickItem(PartyMainDetailBean bean);
}

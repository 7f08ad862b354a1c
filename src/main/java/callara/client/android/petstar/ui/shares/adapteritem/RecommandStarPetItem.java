/*
 * Shows a star-pet recommendation row of up to three entries, each with a square image and an
 * emoji-capable title, under a tag title. A more link appears and responds once there are at least
 * three entries. onBindViews caches the views and attaches one listener to the three icons and the
 * more area. onUpdateViews then fills the same views from the item's starPets list on each bind.
 * Taps reach the abstract onClickMore and onClickIcon, the latter with the slot index.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.emoji.EmojiconTextView;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class RecommandStarPetItem extends AdapterItem<MomentsRecomdBean> {
    private TextView tvTag;
    private View more;
    private View layoutMore;
    private TextView tvMore;
    /**
     * Unlike the four-slot rows, all three slot arrays here have length three, and the loops and
     * thresholds below use three to match.
     */
    private SimpleDraweeView[] icons = new SimpleDraweeView[3];
    private EmojiconTextView[] tvTitles = new EmojiconTextView[3];
    /**
     * Holds the slot containers; visibility is set on these so that an entry's image and title
     * hide together.
     */
    private LinearLayout[] rlLayouts = new LinearLayout[3];

    public int getLayoutResId() {
        return R.layout.item_moment_recommend_star_pet;
    }

    public void onBindViews(View view) {
        super.onBindViews(view);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        more = view.findViewById(R.id.more);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        layoutMore = view.findViewById(R.id.layout_more);
        icons[0] = (SimpleDraweeView) view.findViewById(R.id.icon1);
        icons[1] = (SimpleDraweeView) view.findViewById(R.id.icon2);
        icons[2] = (SimpleDraweeView) view.findViewById(R.id.icon3);
        // Titles are EmojiconTextView, so emoji in the titles go through that view's own text
        // handling.
        tvTitles[0] = (EmojiconTextView) view.findViewById(R.id.tv_title);
        tvTitles[1] = (EmojiconTextView) view.findViewById(R.id.tv_title2);
        tvTitles[2] = (EmojiconTextView) view.findViewById(R.id.tv_title3);
        rlLayouts[0] = (LinearLayout) view.findViewById(R.id.rl_layout1);
        rlLayouts[1] = (LinearLayout) view.findViewById(R.id.rl_layout2);
        rlLayouts[2] = (LinearLayout) view.findViewById(R.id.rl_layout3);
        // Icons are matched by reference in the listener, and the more area by its layout_more id.
        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        layoutMore.setOnClickListener(mOnClickListener);
    }

    public void onUpdateViews(MomentsRecomdBean item, int position) {
        super.onUpdateViews(item, position);
        tvTag.setText(item.tagName);
        // The more text color is reapplied from SkinManager on each update, with the skin key and
        // the R.color resource of the same name.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));
        List<RecommondStarUserBean> shares = item.starPets;
        // A null or empty starPets hides every slot and the more view, then returns early.
        if (shares == null || shares.isEmpty()) {
            for (LinearLayout layout : rlLayouts) {
                layout.setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
            return;
        }
        // Entries fill slots in list order; two entries, for example, show slots 0 and 1 and set
        // slot 2 INVISIBLE so that the spacing holds. Entries past the third are not shown.
        for (int i = 0; i < 3; i++) {
            if (i < shares.size()) {
                RecommondStarUserBean shareBean = shares.get(i);
                rlLayouts[i].setVisibility(View.VISIBLE);
                icons[i].setAspectRatio(1f);
                // This row uses getWebPPicUrl rather than the 160 variant used by the four-slot
                // rows, and then UriUtils.parseUri; the image is kept square with a 1:1 ratio.
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(shareBean.url)));
                tvTitles[i].setText(shareBean.title);
                // The title color comes from SkinManager on each bind, so reused rows follow the
                // current skin.
                tvTitles[i].setTextColor(SkinManager.getInstance().getColor("skin_recommend_star_pet_title", R.color.skin_recommend_star_pet_title));
            } else {
                rlLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
        // more shows at three or more entries and is GONE below that, matching the listener's
        // guard.
        if (shares.size() < 3) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row-level taps and long taps are ignored; only the icons and the more area respond.
     */
    public void onClickItem(MomentsRecomdBean item, int position) {
    }

    /**
     * Receives no item; it is reached only when starPets holds at least three entries.
     */
    public abstract void onClickMore();

    /**
     * position is the tapped slot 0 to 2 and also the index into starPets, because slots fill in
     * list order.
     */
    public abstract void onClickIcon(MomentsRecomdBean item, int position);

    public void onLongClickItem(MomentsRecomdBean item, int position) {
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // Ignores more taps while starPets is null or has fewer than three entries, the
                // same case in which more is hidden; model is read when the tap happens.
                if (model.starPets == null || model.starPets.size() < 3) {
                    return;
                }
                onClickMore();
                return;
            }
            // A view that matches neither the more id nor one of the three icons produces no
            // callback.
            if (v == icons[0]) {
                onClickIcon(model, 0);
            } else if (v == icons[1]) {
                onClickIcon(model, 1);
            } else if (v == icons[2]) {
                onClickIcon(model, 2);
            }
        }
    };
}

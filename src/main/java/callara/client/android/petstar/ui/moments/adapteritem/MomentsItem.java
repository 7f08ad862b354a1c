/*
 * Shows one recommended circle in a list: its icon, name, description, post count and a join
 * button whose look follows the joined state. Views are looked up once in onBindViews and filled
 * for each item in onUpdateViews. A tap on the join button goes to the abstract onClickJoin with
 * the bound model.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.CornersTextView;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsItem extends AdapterItem<MomentsRecommendBean> {
    public SimpleDraweeView mIcon;
    public TextView         mTitle;
    public TextView         mContent;
    public TextView         mPostCount;
    public CornersTextView  mJoinBtn;

    @Override
    public int getLayoutResId() {
        return R.layout.moment_recommend_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (SimpleDraweeView) root.findViewById(R.id.icon);
        mTitle = (TextView) root.findViewById(R.id.title);
        mContent = (TextView) root.findViewById(R.id.content);
        mPostCount = (TextView) root.findViewById(R.id.post_count);
        mJoinBtn = (CornersTextView) root.findViewById(R.id.join_btn);
    }

    @Override
    public void onUpdateViews(final MomentsRecommendBean model, int position) {
        super.onUpdateViews(model, position);
        // Only the model is null-checked and circle is read directly, so every model passed in
        // needs a circle.
        if (model != null) {
            // An aspect ratio of 1 keeps the icon square.
            this.mIcon.setAspectRatio(1);
            this.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.circle.icon)));
            this.mTitle.setText(model.circle.circleName);
            this.mContent.setText(model.circle.content);

            // Text colors are looked up by skin key on each bind, each paired with the color
            // resource of the same name, so a skin change shows the next time the row is bound.
            this.mTitle.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt",
                                                                        R.color.skin_moments_main_txt));
            this.mContent.setTextColor(SkinManager.getInstance().getColor("skin_moments_content",
                                                                          R.color.skin_moments_content));

            mPostCount.setText(String.format(PetStringUtil.getString(R.string.moment_post_count),
                                             model.postCount));
            // Joined circles get the grey joined label; the others get the add icon with the join
            // label.
            if (model.isJoin()) {
                mJoinBtn.setTextGrey(PetStringUtil.getString(R.string.moment_joined));
            } else {
                mJoinBtn.setTextVi(R.drawable.share_addfriend_avatar,
                                   PetStringUtil.getString(R.string.moment_joins));
            }

            // A new listener is attached on each bind, so the tap reports the model of the current
            // row and not one from an earlier bind of a recycled view.
            mJoinBtn.setOnClickListener(new OnCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickJoin(model);
                }
            });
        }
    }

    /**
     * Row taps do nothing here; only the join button reacts.
     */
    @Override
    public void onClickItem(MomentsRecommendBean momentsPostBean, int position) {

    }

    @Override
    public void onLongClickItem(MomentsRecommendBean momentsPostBean, int position) {

    }

    public abstract void onClickJoin(MomentsRecommendBean model);
}

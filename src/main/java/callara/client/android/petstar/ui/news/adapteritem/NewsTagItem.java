/*
 * Renders a header row in a news review list: onBindViews looks up the tag label and the head line
 * once, and onUpdateViews restyles them from the bound bean's tag. A hot-review tag gets the hot
 * background, icon and text and hides the head line. A latest-review tag gets the recommend
 * background, the new icon and its own text.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class NewsTagItem extends AdapterItem<NewsReviewBean> {
    public TextView mTagTextView;
    public View headLine;

    @Override
    public int getLayoutResId() {
        return R.layout.new_detail_hot_tag_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTagTextView = (TextView) root.findViewById(R.id.tv_tag);
        headLine = root.findViewById(R.id.head_line);
    }

    @Override
    public void onUpdateViews(NewsReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // A tag matching neither constant skips both branches, so the views keep whatever style
        // they last had.
        if(model.tag == NewsReviewBean.TAG_HOT_REVIEW) {
            headLine.setVisibility(View.GONE);
            mTagTextView.setBackgroundResource(R.drawable.help_detail_line_separation_hot);
            // The icon goes in the left slot of the four-drawable argument list and is drawn at
            // its intrinsic size.
            mTagTextView.setCompoundDrawablesWithIntrinsicBounds(BaseApplication.app.getResources().getDrawable(R.drawable.help_detail_line_separation_hot_icon), null, null, null);
            mTagTextView.setText(BaseApplication.app.getText(R.string.pet_text_636));
        } else if(model.tag == NewsReviewBean.TAG_LATEST_REVIEW) {
            mTagTextView.setBackgroundResource(R.drawable.bg_recommend);
            mTagTextView.setCompoundDrawablesWithIntrinsicBounds(BaseApplication.app.getResources().getDrawable(R.drawable.ic_new), null, null, null);
            mTagTextView.setText(PetStringUtil.getString(R.string.pet_text_569));
        }
    }

    /**
     * Clicks and long clicks on the header row do nothing.
     */
    @Override
    public void onClickItem(NewsReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {

    }

}

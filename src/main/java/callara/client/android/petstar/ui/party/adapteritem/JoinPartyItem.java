/*
 * Abstract list row that fills an image, title, content, time and type flag from a JoinListBean.
 * onBindViews looks up the views and onUpdateViews writes into them, so the binding must happen
 * before any update. Its item click and long-click handlers do nothing.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.JoinListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class JoinPartyItem extends AdapterItem<JoinListBean> {
    public TextView mTitle;
    public TextView mContent;
    public TextView mTime;
    public TextView mFlag;
    public SimpleDraweeView mIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.party_join_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (SimpleDraweeView) root.findViewById(R.id.image);
        mTitle = (TextView) root.findViewById(R.id.title);
        mContent = (TextView) root.findViewById(R.id.content);
        mTime = (TextView) root.findViewById(R.id.time);
        mFlag = (TextView) root.findViewById(R.id.flag);
    }

    @Override
    public void onUpdateViews(JoinListBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model leaves the views showing whatever they held before.
        if (model != null) {
            String avatar = model.icon;
            // Only icons that begin with "http" are rewritten through getWebP160PicUrl. Empty or
            // other values go to parseUri unchanged.
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            mIcon.setImageURI(UriUtils.parseUri(avatar));
            mTitle.setText(model.title);
            mContent.setText(model.content);
            // joinTime is rendered by TimeUtils.timeFormat rather than shown raw.
            mTime.setText(TimeUtils.timeFormat(model.joinTime));
            setTypeContent(model);
        }
    }

    @Override
    public void onClickItem(JoinListBean model, int position) {

    }

    @Override
    public void onLongClickItem(JoinListBean model, int position) {

    }

    /**
     * Type 1 maps to weekly, 2 and 3 both map to topic, 4 to vote and 5 to debate. Any other type
     * leaves the flag text untouched.
     */
    private void setTypeContent(JoinListBean bean) {
        if (bean.type == 1) {
            mFlag.setText(PetStringUtil.getString(R.string.party_weekly));
        } else if (bean.type == 2 || bean.type == 3) {
            mFlag.setText(PetStringUtil.getString(R.string.party_topic));
        } else if (bean.type == 4) {
            mFlag.setText(PetStringUtil.getString(R.string.party_vote));
        } else if (bean.type == 5) {
            mFlag.setText(PetStringUtil.getString(R.string.party_debate));
        }
    }
}

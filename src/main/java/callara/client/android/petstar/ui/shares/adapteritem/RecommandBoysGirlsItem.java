/*
 * Renders a recommendation card: a tag title, up to four user avatars and a "more" entry.
 * onBindViews gathers the four avatar slots into parallel arrays, so onUpdateViews can fill them
 * by index and the click listener can map a tapped avatar back to its slot. Subclasses receive
 * onClickMore and onClickIcon.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 推荐用户
 */
public abstract class RecommandBoysGirlsItem extends AdapterItem<MomentsRecomdBean> {

    private TextView tvTag;
    private TextView tvMore;
    private View more;
    /**
     * icons[i] sits inside layouts[i]. Both arrays hold four slots, which matches the loop bound
     * and the "more" threshold below.
     */
    private SimpleDraweeView[] icons = new SimpleDraweeView[4];
    private FrameLayout[] layouts = new FrameLayout[4];
    private View layoutMore;

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recommend;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        more = view.findViewById(R.id.more);

        layoutMore = view.findViewById(R.id.layout_more);
        // The more area is clickable even when the more marker is hidden; the listener checks the
        // user count itself.
        layoutMore.setOnClickListener(mOnClickListener);
        tvMore = (TextView) view.findViewById(R.id.tv_more);

        icons[0] = (SimpleDraweeView) view.findViewById(R.id.icon1);
        icons[1] = (SimpleDraweeView) view.findViewById(R.id.icon2);
        icons[2] = (SimpleDraweeView) view.findViewById(R.id.icon3);
        icons[3] = (SimpleDraweeView) view.findViewById(R.id.icon4);

        layouts[0] = (FrameLayout) view.findViewById(R.id.rl_layout1);
        layouts[1] = (FrameLayout) view.findViewById(R.id.rl_layout2);
        layouts[2] = (FrameLayout) view.findViewById(R.id.rl_layout3);
        layouts[3] = (FrameLayout) view.findViewById(R.id.rl_layout4);

        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        icons[3].setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(MomentsRecomdBean model, int position) {
        super.onUpdateViews(model, position);
        // The more-text color comes from the skin manager by key, with the color resource passed
        // alongside it.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        tvTag.setText(model.tagName);

        List<UserBean> userBeans = model.userBeans;
        // With a null or empty list, all slots and the "more" view are hidden.
        if (userBeans != null && !userBeans.isEmpty()) {
            // With 2 users, slots 0 and 1 show avatars, slots 2 and 3 turn INVISIBLE and keep
            // their space, and more is GONE. With 6 users the first four are shown and more
            // becomes visible.
            int length = 4;
            for (int i = 0; i < length; i++) {
                if (i < userBeans.size()) {
                    layouts[i].setVisibility(View.VISIBLE);
                    UserBean userBean = userBeans.get(i);
                    icons[i].setAspectRatio(1f);
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)));
                } else {
                    // INVISIBLE rather than GONE keeps the filled slots at fixed positions.
                    layouts[i].setVisibility(View.INVISIBLE);
                }
            }
            if (userBeans.size() < 4) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
            }
        } else {
            // A null or empty list blanks all four slots the same way.
            for (int i = 0; i < layouts.length; i++) {
                layouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(MomentsRecomdBean model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsRecomdBean model, int position) {

    }

    public abstract void onClickMore(MomentsRecomdBean model);

    public abstract void onClickIcon(MomentsRecomdBean model, int position);

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // Same rule as the marker's visibility: onClickMore fires only when there are at
                // least four users.
                if (model.userBeans != null && model.userBeans.size() >= 4) {
                    onClickMore(model);
                }
            }else if(v == icons[0]){
                onClickIcon(model,0);
            }else if(v == icons[1]){
                onClickIcon(model,1);
            }else if(v == icons[2]){
                onClickIcon(model,2);
            }else if(v == icons[3]){
                onClickIcon(model,3);
            }
        }
    };
}

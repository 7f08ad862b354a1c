/*
 * Shows a recommendation row of up to four user avatars under a tag title, with a more link that
 * appears and responds only once there are at least four users. onBindViews looks up the views
 * once, caches them and attaches one shared click listener. onUpdateViews then refills those same
 * views for each item it is given. The listener tells the more area apart by its id and the
 * avatars by reference, and passes taps on to the two abstract callbacks that subclasses
 * implement.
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

public abstract class RecommandCharmItem extends AdapterItem<MomentsRecomdBean> {
    private TextView tvTag;
    private View more;
    private View layoutMore;
    private TextView tvMore;
    //head image
    private SimpleDraweeView[] icons = new SimpleDraweeView[4];
    /**
     * Holds the container for each slot, paired with icons by index; onUpdateViews shows or hides
     * whole slots through these containers.
     */
    private FrameLayout[] layouts = new FrameLayout[4];

    public int getLayoutResId() {
        return R.layout.item_moment_recommend;
    }

    public void onBindViews(View view) {
        super.onBindViews(view);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        more = view.findViewById(R.id.more);
        layoutMore = view.findViewById(R.id.layout_more);
        // layoutMore is the tap target, while more is the view that gets shown or hidden; the
        // listener recognises this view by its layout_more id.
        layoutMore.setOnClickListener(mOnClickListener);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        //head image
        icons[0] = (SimpleDraweeView) view.findViewById(R.id.icon1);
        icons[1] = (SimpleDraweeView) view.findViewById(R.id.icon2);
        icons[2] = (SimpleDraweeView) view.findViewById(R.id.icon3);
        icons[3] = (SimpleDraweeView) view.findViewById(R.id.icon4);
        layouts[0] = (FrameLayout) view.findViewById(R.id.rl_layout1);
        layouts[1] = (FrameLayout) view.findViewById(R.id.rl_layout2);
        layouts[2] = (FrameLayout) view.findViewById(R.id.rl_layout3);
        layouts[3] = (FrameLayout) view.findViewById(R.id.rl_layout4);
        // The listener matches avatars by reference against icons, so each one must be the same
        // instance that is stored in the array.
        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        icons[3].setOnClickListener(mOnClickListener);
    }

    public void onUpdateViews(MomentsRecomdBean item, int position) {
        super.onUpdateViews(item, position);

        // The text color is reapplied on every update, passing both the skin key and the R.color
        // resource of the same name, so a reused row picks up the current skin.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));

        tvTag.setText(item.tagName);
        List<UserBean> userBeanList = item.userBeans;
        // On a null or empty list every slot and the more view are hidden before returning,
        // so no state from an earlier item remains.
        if (userBeanList == null || userBeanList.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                layouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
            return;
        }
        // Slots fill in list order. For example, two users make slots 0 and 1 visible and set 2
        // and 3 INVISIBLE, which keeps their space so the filled avatars stay in place. Users past
        // the fourth are not shown.
        for (int i = 0; i < 4; i++) {
            if (i < userBeanList.size()) {
                layouts[i].setVisibility(View.VISIBLE);
                UserBean userBean = userBeanList.get(i);
                // A 1:1 aspect ratio keeps each avatar square; the icon value goes through
                // getWebP160PicUrl and then UriUtils.parseUri before it is loaded.
                icons[i].setAspectRatio(1f);
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)));
            } else {
                layouts[i].setVisibility(View.INVISIBLE);
            }
        }
        // The more view needs a full row: three users hide it with GONE, while four or six users
        // show it. The listener checks the same threshold.
        if (userBeanList.size() < 4) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps and long taps on the whole row do nothing here; only the more area and the avatars
     * react.
     */
    public void onClickItem(MomentsRecomdBean item, int position) {
    }

    /**
     * Receives the row's item when more is tapped, which the listener allows only with four or
     * more users.
     */
    public abstract void onClickMore(MomentsRecomdBean item);

    /**
     * position is the avatar slot 0 to 3, which is also the index into userBeans because slots
     * fill in list order.
     */
    public abstract void onClickIcon(MomentsRecomdBean item, int position);

    public void onLongClickItem(MomentsRecomdBean item, int position) {
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // Uses the same rule as the more view's visibility, so a tap while userBeans is
                // null or holds fewer than four is ignored; model is read at click time, not when
                // the row was bound.
                if (model.userBeans == null || model.userBeans.size() < 4) {
                    return;
                }
                onClickMore(model);
                return;
            }
            // A view that is neither layout_more nor one of the four avatars falls through with no
            // callback.
            if (v == icons[0]) {
                onClickIcon(model, 0);
            } else if (v == icons[1]) {
                onClickIcon(model, 1);
            } else if (v == icons[2]) {
                onClickIcon(model, 2);
            } else if (v == icons[3]) {
                onClickIcon(model, 3);
            }
        }
    };
}

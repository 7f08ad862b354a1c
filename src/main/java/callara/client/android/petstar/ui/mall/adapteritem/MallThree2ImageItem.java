/*
 * Renders one mall row as a spacer, an optional title view and three square images side by side,
 * each about a third of the screen width. onBindViews finds the images and the two dividers once,
 * sizes them and attaches one shared click listener. Each onUpdateViews hides the row for a null
 * model, or runs spacing, title and image setup in order on the inherited model field. Scenes fill
 * the slots by index, and slots beyond the list are hidden. Taps report the bean and the slot
 * index through onClickGoodsItem.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.View.MallItemTitleView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MallThree2ImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;
    private LinearLayout rootLayout;
    private View mSpeView;
    private View mRootView;
    private View[] dividers = new View[2];
    private SimpleDraweeView[] icons = new SimpleDraweeView[3];
    private int[] iconIds =
            new int[]{R.id.icon1, R.id.icon2, R.id.icon3};
    private int[] dividerIds =
            new int[]{R.id.divider1, R.id.divider2};
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_three_imgs_horizontal;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = root;
        mSpeView = root.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);

        for (int i = 0; i < dividers.length; i++) {
            dividers[i] = root.findViewById(dividerIds[i]);
        }

        for (int i = 0; i < iconIds.length; i++) {
            icons[i] = (SimpleDraweeView) root.findViewById(iconIds[i]);
            icons[i].setOnClickListener(mOnClickListener);

            // Ratio 1 derives each height from its width. The last slot is one pixel narrower, so
            // on a 1080-pixel screen the widths are 360, 360 and 359.
            icons[i].setAspectRatio(1);
            if (i == 2) {
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 3 - 1;
            } else {
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 3;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // GONE removes the row from the layout, and the setup helpers are skipped since they read
        // model.
        if (model == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();
        }
    }

    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    private void setSpacingView() {
        // Zero or less collapses the spacer and 1 is one pixel. Larger values are halved to dp by
        // integer division, so 16 gives 8 dp. An unchanged value skips the layout update.
        if (mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            if (mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum / 2);
            }

        }
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, BaseApplication.app.getResources().getColor(R.color.bg_color)));
    }

    private void setTitleView() {
        // The title view is added once at index 1 of rootLayout for types 1 and 2, and removed
        // from that index for other types.
        if (((MallScenesBean) model).type == 1 || ((MallScenesBean) model).type == 2) {

            if (mallItemTitleView == null) {
                mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                rootLayout.addView(mallItemTitleView, 1);
            }
            mallItemTitleView.bindData(getCurrentActivity(), model);
        } else {
            if (mallItemTitleView != null) {
                rootLayout.removeViewAt(1);
                mallItemTitleView = null;
            }
        }
    }

    private void setData() {
        List<MallScenes> scenesList = ((MallScenesBean) model).scenes;
        // A null list is treated as empty, so every slot is hidden below.
        if (scenesList == null) {
            scenesList = new ArrayList<>();
        }


        for (int i = 0; i < 3; i++) {
            // Slots with no matching scene are hidden, so a recycled row shows no earlier image
            // there.
            icons[i].setVisibility(i < scenesList.size() ? View.VISIBLE : View.INVISIBLE);
            if (i < scenesList.size()) {
                MallScenes scenes = scenesList.get(i);
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(scenes.icon)));
            }

            // Both dividers are coloured on every bind, even when fewer than three scenes are
            // present, with ce0e0e0 as the fallback colour.
            if (i < 2) {
                dividers[i].setBackgroundColor(Helper.parseColor(model.color, BaseApplication.app.getResources().getColor(R.color.ce0e0e0)));
            }

        }

    }

    /**
     * Receives the whole bean and a slot index from 0 to 2.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int position);

    public abstract Activity getCurrentActivity();


    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            // Icon ids map to slot indexes 0, 1 and 2. Hidden slots are INVISIBLE and do not
            // receive taps.
            if (v.getId() == R.id.icon1) {
                MallThree2ImageItem.this.onClickGoodsItem(model, 0);
            } else if (v.getId() == R.id.icon2) {
                MallThree2ImageItem.this.onClickGoodsItem(model, 1);
            } else if (v.getId() == R.id.icon3) {
                MallThree2ImageItem.this.onClickGoodsItem(model, 2);
            }
        }
    };

}

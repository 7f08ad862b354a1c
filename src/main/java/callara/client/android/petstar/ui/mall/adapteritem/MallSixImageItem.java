/*
 * Renders one mall row as a spacer, an optional title view and a six-image grid sized from the
 * screen width: slots 0 and 3 are double-width banners and the other four are squares. onBindViews
 * finds the six images and five dividers once, sizes them and attaches one shared click listener.
 * Each onUpdateViews hides the row for a null model, or runs spacing, title and image setup in
 * order on the inherited model field. Scenes map to slots by index, and slots past the end of the
 * list get a placeholder. Taps report the bean and the slot index through onClickGoodsItem.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.graphics.Color;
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

public abstract class MallSixImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;
    private LinearLayout rootLayout;
    private View mSpeView;
    private View mRootView;
    /**
     * Parallel to dividerIds and iconIds: entry i holds the view for id i, so each array must keep
     * the same length as its id array.
     */
    private View[] dividers = new View[5];
    private SimpleDraweeView[] icons = new SimpleDraweeView[6];
    private int[] iconIds =
            new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
    private int[] dividerIds =
            new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4, R.id.divider5};
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_six_imgs;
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

            // The screen width is split into quarters with integer division. On a 1080-pixel
            // screen a quarter is 270, so slots 0 and 3 are 540 by 269 and the rest are 269 by
            // 269.
            if (i == 0 || i == 3) {
                icons[i].setAspectRatio(2);
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 * 2;
                icons[i].getLayoutParams().height = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 -1;
            } else {
                icons[i].setAspectRatio(1);
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 - 1;
                icons[i].getLayoutParams().height = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 - 1;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        if (model == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();
        }
    }




    private void setSpacingView() {
        // The height is recomputed only on change, and the -1 start forces the first computation.
        // Zero or less collapses the spacer and 1 is one pixel. Larger values become half their
        // value in dp, so 30 gives 15 dp.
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
        // The title view sits at index 1 of rootLayout, so removal by that index depends on it
        // still being in that position.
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
        if (scenesList == null) {
            scenesList = new ArrayList<>();
        }
        // Always walks all six slots so that slots beyond the list length get a placeholder
        // instead of a stale image, all six for an empty list.
        for (int i = 0; i < 6; i++) {
            if (i < scenesList.size()) {
                MallScenes scenes = scenesList.get(i);

                // The wide slots load the 640 WebP variant and the squares load the 320 one.
                if (i == 0 || i == 3) {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(scenes.icon)));
                } else {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(scenes.icon)));
                }
                // Only five dividers exist, so the sixth slot has none. Dividers are coloured only
                // for slots that have a scene.
                if (i < 5)
                    dividers[i].setBackgroundColor(Helper.parseColor(model.color, BaseApplication.app.getResources().getColor(R.color.ce0e0e0)));

            } else {
                // Placeholder slots show default_pic_m on an #eeeeee background.
                if (i == 0 || i == 1) {
                    icons[i].setImageResource(R.drawable.default_pic_m);
                    icons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    icons[i].setImageResource(R.drawable.default_pic_m);
                    icons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                }
            }
        }

    }

    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    /**
     * Receives the whole bean with a slot index from 0 to 5; the index is reported whether or not
     * a scene fills that slot.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int position);

    public abstract Activity getCurrentActivity();


    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            // Maps each icon id to its slot index, since one listener instance serves all six
            // views.
            if (v.getId() == R.id.icon1) {
                MallSixImageItem.this.onClickGoodsItem(model, 0);
            } else if (v.getId() == R.id.icon2) {
                MallSixImageItem.this.onClickGoodsItem(model, 1);
            } else if (v.getId() == R.id.icon3) {
                MallSixImageItem.this.onClickGoodsItem(model, 2);
            } else if (v.getId() == R.id.icon4) {
                MallSixImageItem.this.onClickGoodsItem(model, 3);
            } else if (v.getId() == R.id.icon5) {
                MallSixImageItem.this.onClickGoodsItem(model, 4);
            } else if (v.getId() == R.id.icon6) {
                MallSixImageItem.this.onClickGoodsItem(model, 5);
            }
        }
    };
}

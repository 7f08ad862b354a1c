/*
 * Abstract list item that draws a mall scene bean as one square left image beside two wide side
 * images, under a spacer strip and an optional title row. onBindViews finds and sizes the views
 * once. Each onUpdateViews then resizes and colours the spacer, adds or removes the title view,
 * and loads up to three scene icons. A click on an icon becomes a scene index that goes to the
 * subclass through onClickGoodsItem. The subclass also supplies the activity that the title view
 * needs.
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

public abstract class MallThreeImageItem extends AdapterItem<MallScenesBean> {
    private MallItemTitleView mallItemTitleView;
    private  View mRootView, mSpeView;
    private LinearLayout rootLayout;


    /**
     * Views and ids pair by index: icons[i] comes from iconIds[i] and dividers[i] from
     * dividerIds[i], and each icon's index is the one given to onClickGoodsItem.
     */
    private View[] dividers = new View[2];
    private SimpleDraweeView[] icons = new SimpleDraweeView[3];
    private int[] iconIds = new int[] {R.id.icon1, R.id.icon2, R.id.icon3};
    private int[] dividerIds = new int[] {R.id.divider1, R.id.divider2};
    /**
     * Holds the spacer value last applied, so a recycled row skips rewriting the layout height;
     * the starting value of -1 makes the first bind set it for any value of zero or more.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_three_imgs_left_one;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        mRootView = view;
        mSpeView = view.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);

        for (int i = 0; i < dividers.length; ++i) {
            dividers[i] = view.findViewById(dividerIds[i]);
        }

        for (int i = 0; i < iconIds.length; ++i) {
            icons[i] = (SimpleDraweeView) view.findViewById(iconIds[i]);
            icons[i].setOnClickListener(mOnClickListener);

            // The first icon is square; each side icon has aspect ratio 2 and a height of a
            // quarter of the screen width minus one pixel, e.g. 1080 / 2 / 2 - 1 = 269 px on a
            // 1080 px screen.
            if (i == 0) {
                icons[i].setAspectRatio(1);
            } else {
                icons[i].setAspectRatio(2);
                icons[i].getLayoutParams().height = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 / 2 - 1;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // A null bean hides the whole row with GONE; otherwise the row is made visible again,
        // because a recycled row may still be hidden.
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
        // Zero or less gives no spacer and 1 gives a one-pixel line; larger values are halved with
        // integer division and read as dp, so 20 becomes 10 dp and 5 becomes 2 dp.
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
        // The title view always sits at child index 1 of root_layout, so removing at that index
        // takes out this view only while nothing else is inserted ahead of it.
        if (model.type == 1 || model.type == 2) {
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
        // Null scenes count as an empty list, and scenes past the third are never drawn.
        List<MallScenes> data = model.scenes != null ? model.scenes : new ArrayList<MallScenes>();

        // Icons past data.size() are hidden, so a recycled view shows none of its old images. Only
        // the first icon uses the 480 URL variant; the side icons use the width/height 640 variant.
        for (int i = 0; i < 3; ++i) {
            icons[i].setVisibility(i < data.size() ? View.VISIBLE : View.INVISIBLE);
            if (i < data.size()) {
                MallScenes mallScenes = data.get(i);
                if (i == 0) {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(mallScenes.icon)));
                } else {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(mallScenes.icon)));
                }

                if (i < 2) {
                    dividers[i].setBackgroundColor(Helper.parseColor(model.color, BaseApplication.app.getResources().getColor(R.color.ce0e0e0)));
                }
            }
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // The clicked view's id picks scene index 0, 1 or 2, which is passed with the bound
            // bean.
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(model, 0);
            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(model, 1);
            } else if (v.getId() == R.id.icon3) {
                onClickGoodsItem(model, 2);
            }
        }
    };

    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    public abstract Activity getCurrentActivity();
}

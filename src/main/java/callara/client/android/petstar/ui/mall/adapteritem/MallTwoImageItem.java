/*
 * Abstract list item that draws a mall scene bean as two square images side by side, under a
 * spacer strip and an optional title row. Views are found and sized once in onBindViews. Each
 * onUpdateViews sets the spacer and the title, then loads up to two scene icons. The spacer height
 * is cached in mSpeNum, so layout params change only when the bean's value differs. A clicked
 * image becomes index 0 or 1 for the subclass's onClickGoodsItem.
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

public abstract class MallTwoImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;
    private View mRootView,mSpeView;
    private LinearLayout rootLayout;
    private View dividers;
    private SimpleDraweeView[] icons = new SimpleDraweeView[2];
    /**
     * -1 makes the first bind set the spacer height for any value of zero or more.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_two_imgs;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mRootView = view;
        mSpeView = view.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        dividers = view.findViewById(R.id.divider1);
        icons[0] = (SimpleDraweeView) view.findViewById(R.id.icon1);
        icons[1] = (SimpleDraweeView) view.findViewById(R.id.icon2);

        // The second image is half the screen width minus one pixel tall, e.g. 1080 / 2 - 1 = 539
        // px on a 1080 px screen, and both images are square.
        icons[1].getLayoutParams().height = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
        icons[0].setAspectRatio(1);
        icons[1].setAspectRatio(1);

        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // A null bean collapses the row with GONE; a recycled row is made visible again.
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
        // Zero or less gives no spacer, 1 a one-pixel line, and larger values half that many dp,
        // e.g. 12 becomes 6 dp.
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
        // Types 1 and 2 get a title view, created once and then rebound; it lives at child index 1
        // of root_layout, and other types remove it from that index.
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
        // With no scenes both images are hidden, as a missing second scene hides the second.
        List<MallScenes> data = model.scenes != null ? model.scenes : new ArrayList<MallScenes>();

        for (int i = 0; i < 2; ++i) {
            if (i < data.size()) {
                MallScenes mallScenes = data.get(i);
                // Both images use the 480 URL variant.
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(mallScenes.icon)));
                icons[i].setVisibility(View.VISIBLE);
            } else {
                icons[i].setVisibility(View.INVISIBLE);
            }


            // The single divider takes the bean's colour, with ce0e0e0 as the fallback, whatever
            // the scene count.
            dividers.setBackgroundColor(Helper.parseColor(model.color, BaseApplication.app.getResources().getColor(R.color.ce0e0e0)));
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // The clicked view's id picks the index passed with the bound bean.
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(model, 0);
            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(model, 1);
            }
        }
    };

    /**
     * Row clicks and long clicks do nothing; only image clicks reach the subclass.
     */
    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    public abstract Activity getCurrentActivity();
}

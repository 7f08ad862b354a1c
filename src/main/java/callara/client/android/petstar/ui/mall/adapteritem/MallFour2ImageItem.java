/*
 * Adapter item that shows up to four scene images in a horizontal row below a spacer and an
 * optional title strip. onBindViews looks up the four cell layouts and images once and routes
 * every cell click through one shared listener. onUpdateViews then sizes and colours the spacer,
 * adds, rebinds or removes a MallItemTitleView, and fills the cells from the bean's scenes.
 * Subclasses supply the Activity for the title view and receive each click as the bean plus a cell
 * index from 0 to 3.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public abstract class MallFour2ImageItem extends AdapterItem<MallScenesBean> {
    private View mSpeView;
    private LinearLayout rootLayout;
    private View mRootView;
    private MallItemTitleView mallItemTitleView;
    /**
     * icons[i] and layouts[i] line up with iconIds[i] and layoutIds[i]; the click listener relies
     * on rl_layoutN meaning cell N-1.
     */
    private SimpleDraweeView[] icons = new SimpleDraweeView[4];
    private RelativeLayout[] layouts = new RelativeLayout[4];
    private int[] iconIds = new int[]{
            R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4
    };
    private int[] layoutIds = new int[]{
            R.id.rl_layout1, R.id.rl_layout2, R.id.rl_layout3, R.id.rl_layout4
    };

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_four_imgs_horizontal;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = root;
        mSpeView = root.findViewById(R.id.spacing);
        rootLayout = (LinearLayout)root.findViewById(R.id.root_layout);
        int index = 0;
        for(int id : layoutIds) {
            layouts[index] = (RelativeLayout) root.findViewById(id);
            index ++;
        }

        for(int i = 0;i < layoutIds.length;i++) {
            layouts[i] = (RelativeLayout) root.findViewById(layoutIds[i]);
            // The shared listener tells the cells apart by view id.
            layouts[i].setOnClickListener(mOnClickListener);
        }

        for(int i = 0;i < iconIds.length;i++) {
            icons[i] = (SimpleDraweeView) root.findViewById(iconIds[i]);

        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // A null bean hides the whole item. The helpers below read the inherited model field, not
        // this parameter.
        if(model == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();

        }
    }

    /**
     * Caches the last applied spacing so the layout params are written only when it changes; the
     * start value -1 differs from any non-negative spacing.
     */
    private int mSpeNum = -1;
    private void setSpacingView() {

        if(mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            // A value of 0 or less collapses the spacer, 1 gives one pixel, and larger values are
            // halved into dp by integer division, e.g. 5 becomes dp2px of 2 and 20 becomes dp2px
            // of 10.
            if(mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if(mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum/2);
            }
        }

        // The colour is applied on every binding, with R.color.bg_color passed to
        // Helper.parseColor as the alternative colour.
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, BaseApplication.app.getResources().getColor(R.color.bg_color)));
    }

    private void setTitleView() {

        // The title view is created once and inserted at child index 1 of rootLayout; other types
        // remove index 1 again, which relies on index 1 holding the title view whenever
        // mallItemTitleView is non-null.
        if(model.type == 1 || model.type == 2) {//1纯标题样式，2限时购样式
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
        List<MallScenes> ScenesList = model.scenes != null ? model.scenes : new ArrayList<MallScenes>();
        // Cells beyond the scene count are hidden, so a null or empty list hides all cells.
        for(int i = 0; i < layouts.length; i++) {
            if(i < ScenesList.size()) {
                layouts[i].setVisibility(View.VISIBLE);
                MallScenes ScenesBean = ScenesList.get(i);
                // A null entry keeps its cell visible but sets no image, so the cell keeps
                // whatever image it showed before.
                if(ScenesBean != null) {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                }
            } else {
                layouts[i].setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClickItem(MallScenesBean data, int position) {

    }


    @Override
    public void onLongClickItem(MallScenesBean data, int position) {

    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View view) {
            if(view.getId() == R.id.rl_layout1) {
                onClickGoodsItem(model, 0);
            } else if(view.getId() == R.id.rl_layout2) {
                onClickGoodsItem(model, 1);
            } else if(view.getId() == R.id.rl_layout3) {
                onClickGoodsItem(model, 2);
            } else if(view.getId() == R.id.rl_layout4) {
                onClickGoodsItem(model, 3);
            }
        }
    };


    /**
     * goodsIndex is the position in model.scenes of the tapped cell.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int goodsIndex);

    /**
     * Used on every title binding, both as the Context that creates the title view and as the
     * Activity its links open from.
     */
    public abstract Activity getCurrentActivity();


}

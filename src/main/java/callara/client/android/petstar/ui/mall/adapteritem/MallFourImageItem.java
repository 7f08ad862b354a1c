/*
 * Adapter item that shows up to four scene images with a 2:1 aspect ratio, each about half the
 * screen wide and separated by three dividers, below a spacer and an optional title strip.
 * onBindViews sizes the images once and routes their clicks through one shared listener.
 * onUpdateViews then sets the spacer, adds, rebinds or removes a MallItemTitleView, and fills
 * images and divider colours from the bean. Subclasses supply the Activity for the title view and
 * receive each click as the bean plus an image index from 0 to 3.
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

public abstract class MallFourImageItem extends AdapterItem<MallScenesBean> {
    private View mSpeView;
    private LinearLayout rootLayout;
    private View mRootView;
    private MallItemTitleView mallItemTitleView;
    private SimpleDraweeView[] icons = new SimpleDraweeView[4];
    private int[] iconIds = new int[]{
            R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4
    };
    /**
     * dividers[i] lines up with dividerIds[i]; setData colours divider i only when scene i exists.
     */
    private View[] dividers = new View[3];
    private int[] dividerIds = new int[]{
            R.id.divider1, R.id.divider2, R.id.divider3
    };

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_four_imgs;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = root;
        mSpeView = root.findViewById(R.id.spacing);
        rootLayout = (LinearLayout)root.findViewById(R.id.root_layout);
        for(int i = 0; i < dividers.length; i++) {
            dividers[i] = root.findViewById(dividerIds[i]);
        }

        for(int i = 0;i < iconIds.length;i++) {
            icons[i] = (SimpleDraweeView) root.findViewById(iconIds[i]);
            icons[i].setOnClickListener(mOnClickListener);
            // An aspect ratio of 2 makes each image half as tall as it is wide. The first two take
            // exactly half the screen width and the last two one pixel less, e.g. 540 and 539
            // pixels on a 1080-pixel-wide screen.
            icons[i].setAspectRatio(2);
            if(i==0||i==1){
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app)/2;
            }else{
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app)/2 - 1;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean data, int position) {
        super.onUpdateViews(data, position);
        // A null bean hides the whole item; the helpers below read the inherited model field, not
        // this parameter.
        if(data == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();

        }
    }

    /**
     * Caches the last applied spacing so the layout params are written only when it changes; -1
     * differs from any non-negative spacing.
     */
    private int mSpeNum = -1;
    private void setSpacingView() {

        if(mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            // A value of 0 or less collapses the spacer, 1 gives one pixel, larger values are
            // halved into dp by integer division, e.g. 7 becomes dp2px of 3.
            if(mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if(mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum/2);
            }
        }

        // Applied on every binding, with R.color.bg_color passed to Helper.parseColor as the
        // alternative colour.
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, BaseApplication.app.getResources().getColor(R.color.bg_color)));
    }

    private void setTitleView() {

        // Created once and inserted at child index 1; other types remove index 1, which must then
        // hold the title view.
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
        // Cells beyond the scene count are hidden, so they show no images from an earlier
        // binding. Each divider takes its colour only when the scene at the same index exists.
        for(int i = 0; i < 4; i++) {
            // INVISIBLE rather than GONE keeps the empty images' space, so the shown images keep
            // their positions.
            icons[i].setVisibility(i < ScenesList.size() ? View.VISIBLE : View.INVISIBLE);
            if(i < ScenesList.size()) {
                MallScenes ScenesBean = ScenesList.get(i);
                // This item requests the 640-width WebP variant of each icon.
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(ScenesBean.icon)));
                if(i < 3) {
                    dividers[i].setBackgroundColor(Helper.parseColor(model.color, BaseApplication.app.getResources().getColor(R.color.ce0e0e0)));
                }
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
            // Maps each image id to its index in model.scenes; the ids must stay in step with
            // iconIds.
            if(view.getId() == R.id.icon1) {
                onClickGoodsItem(model, 0);
            } else if(view.getId() == R.id.icon2) {
                onClickGoodsItem(model, 1);
            } else if(view.getId() == R.id.icon3) {
                onClickGoodsItem(model, 2);
            } else if(view.getId() == R.id.icon4) {
                onClickGoodsItem(model, 3);
            }
        }
    };


    /**
     * goodsIndex is the position in model.scenes of the tapped image.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int goodsIndex);

    /**
     * Used on every title binding as both the Context for creating the title view and the Activity
     * its links open from.
     */
    public abstract Activity getCurrentActivity();


}

/*
 * Renders one mall row as a spacer, an optional title view and a single wide banner image taken
 * from the first scene in the bean. onBindViews fixes the image at a 3.33 width-to-height ratio.
 * Each onUpdateViews hides the row for a null model, or runs spacing, title and image setup in
 * that order using the inherited model field. A tap on the banner reports the whole bean and the
 * row position to the subclass through onClickGoodsItem.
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
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MallOneImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;
    private LinearLayout rootLayout;
    private View mSpeView;
    private View mRootView;
    private SimpleDraweeView icon;
    private int mSpeNum = -1;



    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_one_imgs_no_carrying_data;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = root;
        mSpeView = root.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        // A ratio of 3.33 makes a 1080-pixel-wide banner about 324 pixels tall.
        icon.setAspectRatio(3.33f);
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        if (model == null){
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();
        }
    }

    private void setSpacingView(){
        // The spacer height changes only when the value changes. Zero or less collapses it and 1
        // is one pixel. Larger values are halved to dp with integer division, so 12 gives 6 dp.
        if (mSpeNum != model.getSpeNum()){
            mSpeNum = model.getSpeNum();
            if (mSpeNum <= 0){
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1){
                mSpeView.getLayoutParams().height = mSpeNum;
            }else{
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app,mSpeNum / 2);
            }
        }
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor,BaseApplication.app.getResources().getColor(R.color.bg_color)));
    }

    private void setTitleView(){
        // The title view stays at index 1 of rootLayout while type is 1 or 2, and it is taken out
        // from that index otherwise.
        if (((MallScenesBean) model).type == 1 || ((MallScenesBean) model).type == 2){

            if (mallItemTitleView == null) {
                mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                rootLayout.addView(mallItemTitleView,1);
            }
            mallItemTitleView.bindData(getCurrentActivity(),model);
        }else {
            if (mallItemTitleView != null){
                rootLayout.removeViewAt(1);
                mallItemTitleView = null;
            }
        }
    }


    private void setData(){
        List<MallScenes> scenesList = ((MallScenesBean) model).scenes;
        // With no scenes the image from the previous bind is hidden, so it is neither seen nor tapped.
        if (scenesList == null || scenesList.isEmpty()){
            icon.setVisibility(View.INVISIBLE);
            return;
        }

        // Only the first scene is shown; any further entries are ignored.
        MallScenes scenes = scenesList.get(0);
        icon.setVisibility(View.VISIBLE);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(scenes.icon)));
        // A new listener replaces the old one on each bind. It reads model and position when
        // tapped, so it reports the latest bind.
        icon.setOnClickListener(new OnCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                MallOneImageItem.this.onClickGoodsItem(model,position);
            }
        });
    }

    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }



    /**
     * Receives the whole bean rather than a scene, so the callee picks the scene itself.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int position);
    public abstract Activity getCurrentActivity();
}

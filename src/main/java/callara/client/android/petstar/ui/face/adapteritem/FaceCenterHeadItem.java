/*
 * Header row of a RecyclerView that shows an AdsView carousel and forwards ad clicks to the
 * subclass's onClickAd. The owner can pause, resume and release the carousel; those calls do
 * nothing until onBindViews has found the view.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public abstract class FaceCenterHeadItem extends AdapterHeadItem{

    private AdsView mFaceAdsView;

    public FaceCenterHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.adview_item;
    }

    @Override
    public void onBindViews(View root) {
        mFaceAdsView = (AdsView)root.findViewById(R.id.ad_view);
    }

    @Override
    public void onSetViews() {
        // Ads are loaded once, when views are set up; onUpdateViews is empty, so rebinding the
        // header does not reload them.
        mFaceAdsView.loadData(5,new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean adBean) {
                onClickAd(adBean);
            }
        });
    }

    @Override
    public void onUpdateViews() {

    }

    public void stopViewpagerScroll(){
        if(mFaceAdsView != null){
            mFaceAdsView.stopViewpagerScroll();
        }
    }

    public void startViewpagerScroll(){
        if(mFaceAdsView != null){
            mFaceAdsView.startViewpagerScroll();
        }
    }

    public void release(){
        if(mFaceAdsView != null){
            mFaceAdsView.release();
        }
    }

    public abstract void onClickAd(AdBean adBean);
}

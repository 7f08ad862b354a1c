/*
 * Fills a share card from a PartyListBean using only its first activity: a 4:1 banner, the title,
 * the join count and up to four square thumbnails of that activity's shares. onUpdateViews hands
 * the activity list to bindData, which first clears every slot, listener and text and then fills
 * what the data allows, so a recycled card never shows an earlier party. Tapping the card calls
 * onClickRootView, and tapping a thumbnail calls onClickItem with the activity and that share.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class PartyShareItem extends AdapterItem<PartyListBean> {

    private LinearLayout mRootView;
    private SimpleDraweeView mBannerBackground;
    private TextView mTitle;
    private TextView mContent;

    /**
     * The three arrays run in parallel, one entry per thumbnail slot, and their size of 4 matches
     * the loop bound in bindData.
     */
    private ImageView[] videoFlag = new ImageView[4];
    private SimpleDraweeView[] icons = new SimpleDraweeView[4];
    private RelativeLayout[] rlLayouts = new RelativeLayout[4];

    public abstract void onClickItem(PartyMainDetailBean  bean, ShareBean share);
    public abstract void onClickRootView(PartyMainDetailBean bean);

    @Override
    public int getLayoutResId() {
        return R.layout.party_share_card_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = (LinearLayout)root.findViewById(R.id.root_layout);
        mBannerBackground = (SimpleDraweeView)root.findViewById(R.id.banner_bg);
        mTitle = (TextView) root.findViewById(R.id.title);
        mContent = (TextView) root.findViewById(R.id.content);

        icons[0]= ((SimpleDraweeView)root.findViewById(R.id.icon1));
        icons[1]= ((SimpleDraweeView)root.findViewById(R.id.icon2));
        icons[2]= ((SimpleDraweeView)root.findViewById(R.id.icon3));
        icons[3]= ((SimpleDraweeView)root.findViewById(R.id.icon4));
        videoFlag[0]= ((ImageView)root.findViewById(R.id.video_flag1));
        videoFlag[1]= ((ImageView)root.findViewById(R.id.video_flag2));
        videoFlag[2]= ((ImageView)root.findViewById(R.id.video_flag3));
        videoFlag[3]= ((ImageView)root.findViewById(R.id.video_flag4));
        rlLayouts[0]= ((RelativeLayout)root.findViewById(R.id.rl_layout1));
        rlLayouts[1]= ((RelativeLayout)root.findViewById(R.id.rl_layout2));
        rlLayouts[2]= ((RelativeLayout)root.findViewById(R.id.rl_layout3));
        rlLayouts[3]= ((RelativeLayout)root.findViewById(R.id.rl_layout4));
    }

    @Override
    public void onUpdateViews(PartyListBean model, int positon) {
        super.onUpdateViews(model, positon);
        bindData(model.activities);
    }

    public void bindData(final List<PartyMainDetailBean> data) {
        for (int i = 0 ; i<4 ; i++){
            // INVISIBLE rather than GONE keeps each empty slot's space in the layout.
            rlLayouts[i].setVisibility(View.INVISIBLE);
            rlLayouts[i].setOnClickListener(null);
        }
        mRootView.setOnClickListener(null);
        mBannerBackground.setImageURI((Uri) null);
        mTitle.setText(null);
        mContent.setText(null);
        // An empty or null list leaves the card blank and unclickable.
        if(data == null || data.isEmpty()) {
            return;
        }
        // Only the first activity is shown and later ones are ignored; a null first activity or a
        // null targetObject also ends here, after the reset, leaving a blank card.
        final PartyMainDetailBean bean = data.get(0);
        if(bean == null) {
            return;
        }
        final PartyCardCommonBean shareBean = bean.targetObject;
        if(shareBean == null) {
            return;
        }
        setHeadView(bean,shareBean);

        if (shareBean.shares != null && !shareBean.shares.isEmpty())
            for (int i = 0; i<shareBean.shares.size() && i<4 ; i++) {
                final ShareBean info = shareBean.shares.get(i);
                if(info == null) {
                    continue;
                }
                rlLayouts[i].setVisibility(View.VISIBLE);
                // The returned URL depends on the share type, so the thumbnail source is chosen in
                // the same step as the flag.
                String imageUrl = setVideoFlag(videoFlag[i], info);
                setIcon(icons[i],imageUrl);
                rlLayouts[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        onClickItem(bean, info);
                    }
                });
            }

    }

    private void setHeadView(final PartyMainDetailBean bean, PartyCardCommonBean shareBean){
        // Aspect ratio 4 makes the banner's height a quarter of its width.
        mBannerBackground.setAspectRatio(4.0f);
        mBannerBackground.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(shareBean.icon)));
        mTitle.setText(shareBean.title);
        mContent.setText(String.format(PetStringUtil.getString(R.string.party_join_count), shareBean.joinCount));
        // The root listener is replaced on each bind and captures this activity, so a tap reports
        // the bean currently shown.
        mRootView.setOnClickListener(new OnCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickRootView(bean);
            }
        });
    }

    private void setIcon(SimpleDraweeView icon, String imageUrl){
        // Ratio 1 keeps every thumbnail square.
        icon.setAspectRatio(1.0f);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(imageUrl)));
    }

    // Video shares show the flag and use the attachment as thumbnail
    private String setVideoFlag(View v,ShareBean shareBean){
        String url = null;
        if(shareBean.type == ShareBean.TYPE_VIDEO) {
            v.setVisibility(View.VISIBLE);
            url = shareBean.attachment;
        } else {
            v.setVisibility(View.GONE);
            url = shareBean.url;
        }
        return url;
    }

    /**
     * Row-level clicks do nothing; taps are handled by the root and slot listeners set in
     * bindData.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {
    }

}

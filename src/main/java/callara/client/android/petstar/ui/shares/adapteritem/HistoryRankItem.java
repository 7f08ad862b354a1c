/*
 * Renders one dated row of a ranking history, with up to three share thumbnails, their like counts
 * and a "more" link. onUpdateViews takes the first three shares from the bean, fills a slot for
 * each share it finds and hides the slots left over. setVideoFlag and setIcon do the per-slot
 * work. One click listener compares the tapped view with the more view and the three slot layouts,
 * then calls onClickMore or onClickContent with the slot's index.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class HistoryRankItem extends AdapterItem<HistoryRankBean> {

    public TextView time;

    public TextView more;

    public SimpleDraweeView icon1;

    public SimpleDraweeView icon2;

    public SimpleDraweeView icon3;

    public TextView number1;

    public TextView number2;

    public TextView number3;

    public ImageView video_flag1;

    public ImageView video_flag2;

    public ImageView video_flag3;

    public RelativeLayout rl_layout1;

    public RelativeLayout rl_layout2;

    public RelativeLayout rl_layout3;

    @Override
    public int getLayoutResId() {
        return R.layout.square_history_rank_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon1= (SimpleDraweeView) root.findViewById(R.id.icon1);
        icon2= (SimpleDraweeView) root.findViewById(R.id.icon2);
        icon3= (SimpleDraweeView) root.findViewById(R.id.icon3);

        number1= (TextView)root.findViewById(R.id.number1);
        number2= (TextView)root.findViewById(R.id.number2);
        number3= (TextView)root.findViewById(R.id.number3);

        video_flag1= (ImageView) root.findViewById(R.id.video_flag1);
        video_flag2= (ImageView) root.findViewById(R.id.video_flag2);
        video_flag3= (ImageView) root.findViewById(R.id.video_flag3);

        time= (TextView)root.findViewById(R.id.time);
        more= (TextView)root.findViewById(R.id.more);

        rl_layout1= (RelativeLayout)root.findViewById(R.id.rl_layout1);
        rl_layout2= (RelativeLayout)root.findViewById(R.id.rl_layout2);
        rl_layout3= (RelativeLayout)root.findViewById(R.id.rl_layout3);
    }

    @Override
    public void onUpdateViews(HistoryRankBean model, int position) {
        super.onUpdateViews(model, position);
        // shares must be non-null. A list shorter than three leaves the later slot variables null,
        // and any entries past the third are ignored.
        List<ShareBean> shareBeans=model.shares;
        ShareBean share1=null;
        ShareBean share2=null;
        ShareBean share3=null;
        if(shareBeans.size()>0){
            share1=shareBeans.get(0);
        }
        if(shareBeans.size()>1){
            share2=shareBeans.get(1);
        }
        if(shareBeans.size()>2){
            share3=shareBeans.get(2);
        }
        time.setText(TimeUtils.timeFormatSquareRank(model.date));

        more.setOnClickListener(mOnClickListener);
        // Each filled slot gets its thumbnail, like count and click listener. An empty slot
        // becomes INVISIBLE rather than GONE, so it keeps its space and the filled slots stay in
        // place. For example, with two shares, slots 1 and 2 show and slot 3 is invisible.
        if(share1!=null) {
            String url=setVideoFlag(video_flag1,share1);
            setIcon(icon1,url);
            rl_layout1.setOnClickListener(mOnClickListener);
            // Prepending the empty string turns the like count into text for setText.
            number1.setText("" + share1.likeNum);
            rl_layout1.setVisibility(View.VISIBLE);
        }else{
            rl_layout1.setVisibility(View.INVISIBLE);
        }

        if(share2!=null) {
            String url=setVideoFlag(video_flag2,share2);
            setIcon(icon2,url);
            rl_layout2.setOnClickListener(mOnClickListener);
            number2.setText("" + share2.likeNum);
            rl_layout2.setVisibility(View.VISIBLE);
        }else{
            rl_layout2.setVisibility(View.INVISIBLE);
        }


        if(share3!=null) {
            String url=setVideoFlag(video_flag3,share3);
            setIcon(icon3,url);
            rl_layout3.setOnClickListener(mOnClickListener);
            number3.setText("" + share3.likeNum);
            rl_layout3.setVisibility(View.VISIBLE);
        }else{
            rl_layout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the flag view for a video share and hides it for any other type. It returns the 320
     * WebP thumbnail URL, built from attachment for a video and from url otherwise.
     */
    private String setVideoFlag(View v,ShareBean bean){
        String url;
        if(bean.type== ShareBean.TYPE_VIDEO){
            v.setVisibility(View.VISIBLE);
            url= ImageDisplayer.getWebP320PicUrl(bean.attachment);
        }else{
            v.setVisibility(View.GONE);
            url=ImageDisplayer.getWebP320PicUrl(bean.url);
        }
        return url;
    }

    private void setIcon(SimpleDraweeView view,String url){
        // The square ratio is applied here on every update, because setIcon is the only place the
        // slot icons get it.
        view.setAspectRatio(1);
        view.setImageURI(UriUtils.parseUri(url));
    }

    @Override
    public void onClickItem(HistoryRankBean model, int position) {

    }

    @Override
    public void onLongClickItem(HistoryRankBean model, int position) {
    }

    /**
     * Compares the tapped view by identity with the bound views. The index passed is the slot's
     * position in model.shares, from 0 to 2.
     */
    private OnClickListener mOnClickListener=new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if(v==more){
                onClickMore(model);
            }else if(v==rl_layout1){
                onClickContent(model,0);
            }else if(v==rl_layout2){
                onClickContent(model,1);
            }else if(v==rl_layout3){
                onClickContent(model,2);
            }
        }
    };

    public abstract void onClickMore(HistoryRankBean model);

    /**
     * index is 0, 1 or 2 and matches the share's position in model.shares.
     */
    public abstract void onClickContent(HistoryRankBean model,int index);
}

/*
 * Shows a hot-like recommendation row of up to four share thumbnails under a tag title, with a
 * video badge on shares that are not images and a more link for rows of four or more. It uses its
 * own item_moment_recom_hot_like layout. onBindViews caches the views once and wires a shared
 * listener, and onUpdateViews refills them for each item. Taps go to onClickMore, which takes no
 * arguments, or to onClickIcon with the slot index.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class RecommandHotLikeItem extends AdapterItem<MomentsRecomdBean>{
	private TextView tvTag;
	private View more;
	private View layoutMore;
	private TextView tvMore;
	private SimpleDraweeView[] icons = new SimpleDraweeView[4];
	private ImageView[] videoFlags = new ImageView[4];//视频标志
	/**
	 * Holds the slot containers, paired by index with icons and videoFlags, and shown or hidden as
	 * whole slots.
	 */
	private FrameLayout[] rllayouts = new FrameLayout[4];
	
	public int getLayoutResId() {
		return R.layout.item_moment_recom_hot_like;
	}

	public void onBindViews(View view) {
		super.onBindViews(view);
		tvTag = (TextView)view.findViewById(R.id.tv_tag);
		more = view.findViewById(R.id.more);
		layoutMore = view.findViewById(R.id.layout_more);
		tvMore = (TextView) view.findViewById(R.id.tv_more);
		// The skinned more color is applied here at bind time, and onUpdateViews applies it again
		// on every update.
		tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));
		icons[0] = (SimpleDraweeView) view.findViewById(R.id.icon1);
		icons[1] = (SimpleDraweeView) view.findViewById(R.id.icon2);
		icons[2] = (SimpleDraweeView) view.findViewById(R.id.icon3);
		icons[3] = (SimpleDraweeView) view.findViewById(R.id.icon4);
		videoFlags[0] = (ImageView) view.findViewById(R.id.video_flag1);
		videoFlags[1] = (ImageView) view.findViewById(R.id.video_flag2);
		videoFlags[2] = (ImageView) view.findViewById(R.id.video_flag3);
		videoFlags[3] = (ImageView) view.findViewById(R.id.video_flag4);
		rllayouts[0] = (FrameLayout) view.findViewById(R.id.rl_layout1);
		rllayouts[1] = (FrameLayout) view.findViewById(R.id.rl_layout2);
		rllayouts[2] = (FrameLayout) view.findViewById(R.id.rl_layout3);
		rllayouts[3] = (FrameLayout) view.findViewById(R.id.rl_layout4);
		// The listener compares these icons by reference to find the slot; layoutMore is found by
		// its id instead.
		icons[0].setOnClickListener(mOnClickListener);
		icons[1].setOnClickListener(mOnClickListener);
		icons[2].setOnClickListener(mOnClickListener);
		icons[3].setOnClickListener(mOnClickListener);
		layoutMore.setOnClickListener(mOnClickListener);
	}
	
	public void onUpdateViews(MomentsRecomdBean item, int position) {
		super.onUpdateViews(item, position);
		tvTag.setText(item.tagName);
		tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));
		List<ShareBean> list = item.shares;
		// An empty or null list hides every slot and the more view, then returns.
		if(list == null || list.isEmpty()) {
			for(int i = 0; i < 4; i++) {
				rllayouts[i].setVisibility(View.INVISIBLE);
			}
			more.setVisibility(View.GONE);
			return;
		}
		// Slots fill in list order; with two shares, slots 0 and 1 are shown and 2 and 3 become
		// INVISIBLE, keeping their space. Any shares past four are not displayed.
		for(int i = 0; i < 4; i++) {
			if(i < list.size()) {
				rllayouts[i].setVisibility(View.VISIBLE);
				ShareBean shareBean = list.get(i);
				String uriStr;
				// A share whose type is not TYPE_IMAGE is treated as video: it shows the badge and
				// takes its thumbnail from attachment instead of url. Setting the badge in both
				// branches clears state left by a reused view.
				if(shareBean.type == ShareBean.TYPE_IMAGE) {
					//图片
					videoFlags[i].setVisibility(View.GONE);
					uriStr = shareBean.url;
				} else {
					//视频
					videoFlags[i].setVisibility(View.VISIBLE);
					uriStr = shareBean.attachment;
				}
				// The thumbnail string goes through getWebP160PicUrl and UriUtils.parseUri, and
				// the icon is kept square with a 1:1 ratio.
				Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(uriStr));
				icons[i].setAspectRatio(1f);
				icons[i].setImageURI(uri);
				
			} else {
				rllayouts[i].setVisibility(View.INVISIBLE);
			}
		}
		// more appears only with four or more shares, which matches the listener's guard.
		if(list.size() < 4) {
			more.setVisibility(View.GONE);
		} else {
			more.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Row-level taps and long taps have no effect here.
	 */
	public void onClickItem(MomentsRecomdBean item, int position) {
	}

	/**
	 * Takes no arguments; subclasses that need the item must get it some other way.
	 */
	public abstract void onClickMore();

	/**
	 * position is the tapped slot 0 to 3 and also the index into shares.
	 */
	public abstract void onClickIcon(MomentsRecomdBean item, int position);

	public void onLongClickItem(MomentsRecomdBean item, int position) {
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClickNotFast(View v) {
			if(v.getId() == R.id.layout_more) {
				// Ignores more taps while shares is null or shorter than four, the same case in
				// which more is hidden.
				if(model.shares == null || model.shares.size() < 4) {
					return;
				}
				onClickMore();
				return;
			}
			// A click on any other view falls through without a callback.
			if(v == icons[0]){
				onClickIcon(model, 0);
			}else if(v == icons[1]) {
				onClickIcon(model, 1);
			}else if (v == icons[2]) {
				onClickIcon(model, 2);
			}else if (v == icons[3]) {
				onClickIcon(model, 3);
			}
		}
	};
}

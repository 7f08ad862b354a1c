/*
 * An expand/collapse arrow row for a GameBean list. Tapping the row flips a per-item flag, passes
 * the new state to the subclass through onClickArrow, and spins the arrow to match. onRefresh puts
 * an expanded arrow back to collapsed without calling onClickArrow. onBindViews must run before
 * onUpdateViews or onRefresh, since that is where the views are found.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * desc: 游戏界面展开/收起arrow
 */

public abstract class FineGameArrowItem extends AdapterItem<GameBean> {

	private View rootView;
	private ImageView gameArrowView;
	
	/**
	 * Starts false (collapsed). onUpdateViews never resets it, so the state survives rebinding;
	 * only a click or onRefresh changes it.
	 */
	private boolean mIsShowAll;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_fine_game_arrow_item;
	}

	@Override
	public void onBindViews(View view) {
		super.onBindViews(view);
		rootView = view.findViewById(R.id.root_view);
		gameArrowView = (ImageView)view.findViewById(R.id.game_arrow);
	}
	
	@Override
	public void onUpdateViews(GameBean model, int postion) {
		super.onUpdateViews(model, postion);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips before the callback, so onClickArrow receives the new state: the
				// first click passes true.
				mIsShowAll = !mIsShowAll;
				onClickArrow(mIsShowAll);
				if (mIsShowAll) {
					ObjectAnimator.ofFloat(gameArrowView,"rotation", 0F, 180F).setDuration(150).start();
				} else {
					ObjectAnimator.ofFloat(gameArrowView,"rotation", 180F, 0F).setDuration(150).start();
				}
			}
		});
	}
	
	public void onRefresh() {
		// Only an expanded arrow is animated, so calling this while collapsed does nothing at all.
		if (mIsShowAll) {
			mIsShowAll = false;
			ObjectAnimator.ofFloat(gameArrowView,"rotation", 180F, 0F).setDuration(150).start();
		}
	}
	
	@Override
	public void onClickItem(GameBean model, int postion) {
		// item & onClick
	}
	
	@Override
	public void onLongClickItem(GameBean model, int postion) {
		//item long click
	}
	
	public abstract void onClickArrow(boolean isShow);
}

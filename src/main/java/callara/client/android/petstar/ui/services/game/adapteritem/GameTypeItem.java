/*
 * Draws the section heading row of the game list, choosing the heading text from the row's uiType.
 * Taps and long taps on it do nothing.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Section title of the game list: uiType 1 heads the games to install, uiType 2 the games played
 * on the web.
 */
public class GameTypeItem extends AdapterItem<GameBean> {
	private TextView mTypeView;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_game_type_item;
	}

	@Override
	public void onBindViews(View view) {
		super.onBindViews(view);
		mTypeView = (TextView) view.findViewById(R.id.game_type);
	}

	@Override
	public void onUpdateViews(GameBean model, int position) {
		super.onUpdateViews(model, position);
		// Only a uiType of exactly 1 picks the native heading, so any other value, not just 2,
		// shows the web heading.
		mTypeView.setText(PetStringUtil.getString(model.uiType == 1 ? R.string.game_type_native : R.string.game_type_web));
	}

	/**
	 * A heading is not a game, so a tap on it has no action.
	 */
	@Override
	public void onClickItem(GameBean model, int position) {
	}

	@Override
	public void onLongClickItem(GameBean model, int position) {
	}
}

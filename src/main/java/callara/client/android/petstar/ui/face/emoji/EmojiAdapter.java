package callara.client.android.petstar.ui.face.emoji;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class EmojiAdapter extends CommonRcvAdapter<Emojicon> {
	private int mItemWidth;
	private int mItemHeight;
	private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener;

	protected EmojiAdapter(List<Emojicon> data, EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener) {
		super(data);
		mOnEmojiconClickedListener = onEmojiconClickedListener;
	}

	@Override
	public AdapterItem<Emojicon> onCreateItem(int viewType) {
		// Each item is an anonymous AdapterItem, so it reads the adapter's current size fields and
		// listener.
		return new AdapterItem<Emojicon>() {
			private EmojiconTextView icon;

			@Override
			public int getLayoutResId() {
				return R.layout.emojicon_item;
			}

			@Override
			public void onBindViews(View root) {
				super.onBindViews(root);
				// The cell size is taken from mItemWidth and mItemHeight when the view is bound;
				// both are 0 until setItemSize runs.
				root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
				icon = (EmojiconTextView) root;
				// 27dp matches the minimum row height that setItemSize enforces.
				icon.setIconSize(ScreenUtils.dp2px(BaseApplication.app, 27));
			}

			@Override
			public void onUpdateViews(Emojicon model, int position) {
				super.onUpdateViews(model, position);
				if (model != null) {
					if (model.getValue() == '\uffff') {
						Drawable drawable = icon.getResources().getDrawable(model.getIcon());
						// ImageSpan measures and draws by the drawable's bounds, so the bounds are
						// set to its minimum size.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						ImageSpan imgSpan = new ImageSpan(drawable);
						// The span covers all 4 characters of the placeholder, so the text shows
						// as the single image.
						SpannableString spanString = new SpannableString("icon");
						spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						icon.setText(spanString);
					} else {
						icon.setText(model.getEmoji());
					}
				} else {
					// A null model clears any text left by the previous model in this cell.
					icon.setText(null);
				}
			}

			@Override
			public void onClickItem(Emojicon model, int position) {
				if (model != null && mOnEmojiconClickedListener != null) {
					mOnEmojiconClickedListener.onEmojiconClicked(model);
				}
			}

			@Override
			public void onLongClickItem(Emojicon model, int position) {
			}
		};
	}

	public void setItemSize(int itemWidth, int itemHeight) {
		mItemWidth = itemWidth;
		// Rows never drop below 27dp, so the icon fits. For example, a 60px page gives 20px rows,
		// but at density 2 the 54px floor wins.
		mItemHeight = Math.max(itemHeight, ScreenUtils.dp2px(BaseApplication.app, 27));
		notifyDataSetChanged();
	}
}

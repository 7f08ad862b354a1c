/*
 * Binds a GameBean to a game list row: icon, name, introduction, an optional type label and a
 * separator. It also fills a download area that shows either an action button or a progress bar
 * with percent text, depending on bean.status. Subclasses decide whether the separator shows and
 * handle taps on the button and the progress bar. updateProgress lets a caller push live progress
 * into a bound row without rebinding it. onBindViews must run before onUpdateViews or
 * updateProgress, because those methods use the views it looks up.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class GameItem extends AdapterItem<GameBean> {

	public SimpleDraweeView icon;
	public TextView name;
	public TextView introduce;
	public View line;
	public TextView itemType;
	public TextView downloadButton;
	public TextView mTvProgress;
	public ProgressBar mProgressBar;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_game_list_item;
	}

	@Override
	public void onBindViews(View view) {
		super.onBindViews(view);
		icon = (SimpleDraweeView) view.findViewById(R.id.icon);
		name = (TextView) view.findViewById(R.id.name);
		introduce = (TextView) view.findViewById(R.id.introduce);
		line = view.findViewById(R.id.line);
		itemType = (TextView) view.findViewById(R.id.item_type);
		downloadButton = (TextView) view.findViewById(R.id.download_button);
		mTvProgress = (TextView) view.findViewById(R.id.tv_progress);
		mProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
	}

	@Override
	public void onLongClickItem(GameBean model, int postion) {

	}

	@Override
	public void onUpdateViews(final GameBean bean, int position) {
		super.onUpdateViews(bean, position);
		LogUtils.e("onUpdateViews  position  : " + position + " name : " + bean.name);
		// The icon key becomes a WebP thumbnail URL through ImageDisplayer, then a Uri, which the
		// Fresco SimpleDraweeView loads.
		icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
		name.setText(bean.name);
		introduce.setText(bean.introduce);
		// A null or empty type name hides the label with GONE, so it takes no space in the row.
		if (TextUtils.isEmpty(bean.getItemTypeName())) {
			itemType.setVisibility(View.GONE);
		} else {
			itemType.setVisibility(View.VISIBLE);
			itemType.setText(bean.getItemTypeName());
		}
		line.setVisibility(isShowLine() ? View.VISIBLE : View.GONE);
		// status: 4/5 进入游戏, 3 安装, 1 下载中, 2 继续下载, 其他 下载
		if (bean.status == 4 || bean.status == 5) {
			downloadButton.setText(BaseApplication.app.getString(R.string.game_come_in));
			setProgressViewVisibility(View.GONE);
		} else if (bean.status == 3) {
			downloadButton.setText(BaseApplication.app.getString(R.string.install));
			setProgressViewVisibility(View.GONE);
		} else if ((bean.status == 1)) {
			// While downloading, the button text is left unchanged because
			// setProgressViewVisibility(VISIBLE) hides the button. For example, downloadProgress
			// 42 shows the bar at 42 and the text "42%".
			setProgressViewVisibility(View.VISIBLE);
			mProgressBar.setProgress(bean.downloadProgress);
			mTvProgress.setText(bean.downloadProgress+ "%");
		} else if (bean.status == 2) {
			setProgressViewVisibility(View.GONE);
			downloadButton.setText(BaseApplication.app.getString(R.string.game_go_on));
		} else {
			setProgressViewVisibility(View.GONE);
			downloadButton.setText(BaseApplication.app.getString(R.string.download));
		}

		// New listeners are made on every bind and capture the bean bound now, so a recycled row
		// always reports its current bean.
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDownloadButton(bean);
			}
		});

		mProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickProgressBar(bean);
			}
		});
	}

	/**
	 * The bar and its text share one visibility, and the button takes the opposite one. GONE shows
	 * the button; VISIBLE (or INVISIBLE) hides it.
	 */
	private void setProgressViewVisibility(int visibility) {
		mProgressBar.setVisibility(visibility);
		mTvProgress.setVisibility(visibility);
		downloadButton.setVisibility((visibility == View.GONE) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Switches the row into progress mode whatever bean.status is, and does not write progress
	 * back to the bean. A later onUpdateViews therefore redraws from the bean's stored status and
	 * downloadProgress.
	 */
	public void updateProgress(int progress) {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(progress);
		downloadButton.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.VISIBLE);
		mTvProgress.setText(progress+"%");
		
	}

	public abstract void onClickDownloadButton(GameBean bean);

	public abstract boolean isShowLine();

	public abstract void onClickProgressBar(GameBean bean);
}

/*
 * Binds one theme to a row of the theme list: cover image, name, a hot or new tag, and a state
 * area that shows the theme as in use, default, downloaded, downloading, or for sale with its
 * price and size. onBindViews finds the views once and gives the selection icon, size text and
 * cover image a shared listener. onUpdateViews then sets every view for the bound theme, and the
 * listener passes that theme to one of three abstract callbacks that subclasses implement.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import org.apache.commons.io.FileUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class ThemeItem extends AdapterItem<ThemeBean> {
    public TextView mTvThemeName;
    public TextView mTvTag;
    public SimpleDraweeView mImgTheme;
    public TextView mTvCost;
    public TextView mTvSize;
    public ProgressBar mDownloadProgress;
    public ImageView mImgThemeSelStatus;

    @Override
    public int getLayoutResId() {
        return R.layout.item_theme;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mTvThemeName = (TextView) itemView.findViewById(R.id.tv_theme_name);
        mTvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        mImgTheme = (SimpleDraweeView) itemView.findViewById(R.id.img_theme);
        mTvCost = (TextView) itemView.findViewById(R.id.tv_cost);
        mTvSize = (TextView) itemView.findViewById(R.id.tv_theme_size);
        mDownloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
        mImgThemeSelStatus = (ImageView) itemView.findViewById(R.id.sel_theme);
        // One listener serves all three clickable views and tells them apart by id; the row itself
        // does nothing because onClickItem and onLongClickItem are empty.
        mImgThemeSelStatus.setOnClickListener(mOnClickListener);
        mTvSize.setOnClickListener(mOnClickListener);
        mImgTheme.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(ThemeBean model, int position) {
        super.onUpdateViews(model, position);
        mImgTheme.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.coverImage)));
        mTvThemeName.setText(model.themeName);
        // Hot wins over new, so a theme flagged both shows only the hot tag; every branch sets the
        // tag's visibility, so a reused view never keeps an earlier theme's tag.
        if(model.isHot == 1){
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.hot));
        }else if(model.isNew == 1){
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.tag_new));
        }else{
            mTvTag.setVisibility(View.GONE);
        }
        // States are tested in a fixed order and the first match wins: current theme, default
        // theme, bought and downloaded, downloading, then everything else. Each branch sets the
        // visibility of the size text, selection icon and progress bar, so nothing from an earlier
        // bind remains on a reused view.
        if (SkinManager.getInstance().isCurrTheme(model)) {
            setTvCost(BaseApplication.app.getString(R.string.using), null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_select);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.isDefault == 1) {
            setTvCost("",null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.status == 1 && model.downloadStatus == 3) {
            // Bought and fully downloaded
            setTvCost(BaseApplication.app.getString(R.string.downloaded), null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.downloadStatus == 1) {
            // Download in progress
            setTvCost(BaseApplication.app.getString(R.string.downloading), null, R.color.c999999);
            // While downloading, the selection icon is hidden, so the theme cannot be switched to
            // from this row until it leaves this state.
            mTvSize.setVisibility(View.GONE);
            mImgThemeSelStatus.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.VISIBLE);
            mDownloadProgress.setProgress(model.downloadProgress);
        } else {
            // Reached by a theme that is not current, not default, not bought-and-downloaded and
            // not downloading; a bought theme with any other downloadStatus lands here and reads
            // as bought. Only this branch shows the size text, so only here can
            // onClickDownloadTheme fire.
            if (model.status == 1) {
                setTvCost(BaseApplication.app.getString(R.string.bought), null, R.color.c999999);
            } else if (model.consumeType == 1) {
                setTvCost(BaseApplication.app.getString(R.string.free), null, R.color.ffb321);
            } else {
                // A priced theme shows consumeCount with the icon_god drawable to its left, in the
                // same colour as the free label.
                setTvCost(String.valueOf(model.consumeCount), BaseApplication.app.getResources().getDrawable(R.drawable.icon_god), R
                        .color.ffb321);
            }
            mTvSize.setVisibility(View.VISIBLE);
            // byteCountToDisplaySize rounds down to whole units: 2,500,000 bytes is about 2.38 MB
            // and shows as 2 MB.
            mTvSize.setText(FileUtils.byteCountToDisplaySize(model.size));
            mImgThemeSelStatus.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads model when the click happens, so the callback receives the theme most recently bound
     * to this item rather than one captured earlier.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.tv_theme_size) {
                onClickDownloadTheme(model);
            } else if (v.getId() == R.id.img_theme) {
                onClickImageTheme(model);
            } else if (v.getId() == R.id.sel_theme) {
                onClickChangeTheme(model);
            }
        }
    };

    /**
     * Subclasses supply the actions: the size text starts a download, the cover image has its own
     * action, and the selection icon switches to the theme.
     */
    public abstract void onClickDownloadTheme(ThemeBean model);

    public abstract void onClickImageTheme(ThemeBean model);

    public abstract void onClickChangeTheme(ThemeBean model);

    @Override
    public void onClickItem(ThemeBean model, int position) {
    }

    @Override
    public void onLongClickItem(ThemeBean model, int position) {
    }

    /**
     * Always resets the left drawable, so passing null clears an icon that a priced theme left on
     * a reused view. colorId is a color resource id, resolved through the application's resources.
     */
    private void setTvCost(String costText, Drawable drawable, int colorId) {
        mTvCost.setText(costText);
        mTvCost.setTextColor(BaseApplication.app.getResources().getColor(colorId));
        mTvCost.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}

/*
 * Renders one cell of a gift grid. Each cell is a quarter of the screen width, and its icon
 * shrinks when four default-size icons plus margins would not fit. Its horizontal padding depends
 * on the viewType passed at construction. Binding fills in the icon, name, count and charm total,
 * and the subclass's getSelectGiftBean decides which cell swaps its info panel for the charm
 * panel. The views are found in onBindViews, so onSetViews and onUpdateViews rely on that having
 * run first.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftItem extends AdapterItem<GiftBean> {
    SimpleDraweeView giftIconView;
    TextView         giftNameView;
    TextView         giftNumView;
    TextView         giftCharmValueView;
    View             giftInfoView;
    View             giftCharmView;

    /**
     * Fixed for the life of the item; reSizeItem reads it to choose the padding, and only the
     * values 0 to 3 change anything.
     */
    int              viewType;

    public GiftItem(int viewType) {
        super();
        this.viewType = viewType;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        giftInfoView = root.findViewById(R.id.gift_info_layout);
        giftCharmView = root.findViewById(R.id.gift_charm_layout);

        giftIconView = (SimpleDraweeView) root.findViewById(R.id.gift_icon);
        giftNameView = (TextView) root.findViewById(R.id.gift_name);
        giftNumView = (TextView) root.findViewById(R.id.gift_num);
        giftCharmValueView = (TextView) root.findViewById(R.id.gift_charm_value);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        reSizeItem();
    }

    private void reSizeItem() {
        // The cast requires the item's root to hold StaggeredGridLayoutManager params. When lp is
        // null, width and span are left unchanged.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager
                .LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4;
            lp.setFullSpan(false);
            root.setLayoutParams(lp);
        }
        boolean isLarge = false;
        // The total horizontal margin is three 8dp gaps plus two 12dp edges, 48dp in all, each
        // part converted to pixels separately.
        int realMargin = ScreenUtils.dp2px(BaseApplication.app, 8f) * 3 + ScreenUtils.dp2px
                (BaseApplication.app, 12f) * 2;
        int iconSize = ScreenUtils.dp2px(BaseApplication.app, 78f) * 4;
        // Four 78dp icons need 312dp, so the row needs 360dp with margins. On a 320dp-wide screen
        // isLarge is set and each icon becomes (320dp - 48dp) / 4 = 68dp square, while wider
        // screens keep the layout's icon size.
        if (iconSize + realMargin > ScreenUtils.getScreenWidth(BaseApplication.app)) {
            isLarge = true;
        }
        if (isLarge) {
            int imageWidth = (ScreenUtils.getScreenWidth
                    (BaseApplication.app) - realMargin) / 4;
            ViewGroup.LayoutParams layoutParams = giftIconView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;
            giftIconView.setLayoutParams(layoutParams);
        }
        int sideMargin = ScreenUtils.dp2px(BaseApplication.app, 12f);
        int mideMargin = ScreenUtils.dp2px(BaseApplication.app, 4f);
        // Value 0 gets 12dp on the left and 4dp on the right, and 3 the reverse. Values 1 and 2
        // get 4dp on both sides, and any other value leaves the padding as it was.
        switch (viewType) {
            case 0:
                root.setPadding(sideMargin, 0, mideMargin, 0);
                break;
            case 1:
                root.setPadding(mideMargin, 0, mideMargin, 0);
                break;
            case 2:
                root.setPadding(mideMargin, 0, mideMargin, 0);
                break;
            case 3:
                root.setPadding(mideMargin, 0, sideMargin, 0);
                break;
        }
    }

    @Override
    public void onUpdateViews(GiftBean model, int position) {
        super.onUpdateViews(model, position);
        GiftBean selectGiftBean = getSelectGiftBean();
        giftIconView.setImageURI(UriUtils.parseUri(model.icon));
        giftNameView.setText(model.giftName);
        giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2082), model.giftCount));
        // The charm panel shows count times per-gift charm, so 3 gifts worth 10 each show "+30".
        giftCharmValueView.setText("+" + String.valueOf(model.giftCount * model.charmValue));

        // Gifts are matched by giftId, not by object identity. Both visibilities are set in each
        // branch, so every bind fully decides which of the two panels shows.
        if (selectGiftBean != null && model.giftId == selectGiftBean.giftId) {
            giftInfoView.setVisibility(View.GONE);
            giftCharmView.setVisibility(View.VISIBLE);
        } else {
            giftInfoView.setVisibility(View.VISIBLE);
            giftCharmView.setVisibility(View.GONE);
        }
    }

    /**
     * May return null, in which case no cell shows its charm panel.
     */
    public abstract GiftBean getSelectGiftBean();

    @Override
    public void onLongClickItem(GiftBean model, int position) {

    }
}

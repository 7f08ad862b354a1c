/*
 * Renders one gift cell in a four-column staggered grid: icon, name, price with a currency icon,
 * and a marker shown when the gift can't be sent. onSetViews sizes the cell to a quarter of the
 * screen, shrinks the icon when four default-sized icons and their gaps would overflow, and pads
 * the cell by its viewType. onUpdateViews fills the views from a GiftBean on each bind.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftInfoItem extends AdapterItem<GiftBean> {

    SimpleDraweeView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView unSendAbleView;
    /**
     * Expected to be 0 to 3. 0 puts the 12dp edge margin on the left and 3 puts it on the right,
     * and any other value leaves the root padding unchanged.
     */
    int viewType;

    public GiftInfoItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_info_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        giftIconView = (SimpleDraweeView)root.findViewById(R.id.gift_icon);
        giftNameView = (TextView)root.findViewById(R.id.gift_name);
        giftNumView = (TextView)root.findViewById(R.id.gift_num);
        unSendAbleView = (TextView)root.findViewById(R.id.un_send_able);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        reSizeItem();
    }

    private void reSizeItem() {
        // The cast expects a StaggeredGridLayoutManager host, and null params skip the width step.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)root.getLayoutParams();
        if (layoutParams != null) {
            // Each cell is a quarter of the screen and never spans, so a 1080px screen gives 270px
            // cells. Integer division drops any remainder.
            layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4;
            layoutParams.setFullSpan(false);
            root.setLayoutParams(layoutParams);
        }

        // three 8dp gaps between four columns plus the 12dp margins on both sides
        int space = ScreenUtils.dp2px(BaseApplication.app, 8) * 3 + ScreenUtils.dp2px(BaseApplication.app, 12) * 2;
        // The icon edge tried first is 78dp.
        int padding = ScreenUtils.dp2px(BaseApplication.app, 78);
        // At density 2, space is 16*3 + 24*2 = 96px and padding is 156px, so four icons plus gaps
        // need 720px. A 720px screen keeps the icon, while a 700px screen shrinks it.
        boolean flag = padding * 4 + space > ScreenUtils.getScreenWidth(BaseApplication.app);
        if (flag) {
            // For the 700px case this gives (700 - 96) / 4 = 151px per square icon side.
            padding = (ScreenUtils.getScreenWidth(BaseApplication.app) - space) / 4;
            ViewGroup.LayoutParams iconParams = giftIconView.getLayoutParams();
            iconParams.width = padding;
            iconParams.height = padding;
            giftIconView.setLayoutParams(iconParams);
        }

        int sideMargin = ScreenUtils.dp2px(BaseApplication.app, 12);
        int mideMargin = ScreenUtils.dp2px(BaseApplication.app, 4);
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
    public void onLongClickItem(GiftBean model, int position) {
    }

    @Override
    public void onUpdateViews(GiftBean model, int position) {
        super.onUpdateViews(model, position);
        // The marker is hidden for unlimited gifts or when the send count is above zero, and shown
        // when sends are limited and none remain.
        unSendAbleView.setVisibility(model.isUnLimitSend() || model.getSendCount() > 0 ? View.GONE : View.VISIBLE);
        giftIconView.setImageURI(UriUtils.parseUri(model.icon));
        giftNameView.setText(model.giftName);
        giftNumView.setText(String.valueOf(model.consumeCount));

        // Type 2 adds a gold icon and type 3 a diamond icon. Type 1 and any other type show no
        // left drawable.
        Drawable[] drawables = giftNumView.getCompoundDrawables();
        // The left drawable is cleared first, keeping top, right and bottom, so a recycled cell
        // drops the previous gift's currency icon.
        giftNumView.setCompoundDrawables(null, drawables[1], drawables[2], drawables[3]);
        if (model.consumeType != 1) {
            if (model.consumeType == 2) {
                ViewUtils.setLeftDrawable(giftNumView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_prince_gold_icon));
            } else if (model.consumeType == 3) {
                ViewUtils.setLeftDrawable(giftNumView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_prince_diamond_icon));
            }
        }
    }

}

/*
 * Binds one exchange history entry into a list row. onBindViews looks up the row's views once.
 * onUpdateViews then fills them from the entry's goods info (icon, name) and its order info
 * (status text and colour, quantity, total coins). Clicks and long clicks on the row do nothing.
 */
package callara.client.android.petstar.ui.coin.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExchangeHistoryBean;
import callara.client.android.library.bean.GoodsInfoBean;
import callara.client.android.library.bean.OrderInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ScoreOrderItem extends AdapterItem<ExchangeHistoryBean> {

    public SimpleDraweeView icon;
    public TextView name;
    public TextView status;
    public TextView shopCountView;
    public TextView scoreView;

    @Override
    public int getLayoutResId() {
        return R.layout.score_order_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        status = (TextView) root.findViewById(R.id.status);
        shopCountView = (TextView) root.findViewById(R.id.shop_count);
        scoreView = (TextView) root.findViewById(R.id.score);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onUpdateViews(ExchangeHistoryBean model, int position) {
        super.onUpdateViews(model, position);
        // Both nested beans are dereferenced without checks, so each entry must carry goodsInfo
        // and orderInfo.
        OrderInfoBean orderInfo = model.orderInfo;
        GoodsInfoBean goodsInfoBean = model.goodsInfo;
        // The icon URL goes through getWebP160PicUrl before it is parsed.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(goodsInfoBean.icon)));
        name.setText(goodsInfoBean.name);
        status.setText(orderInfo.expressStatusName);
        // Status codes 2 and 3 use the c507daf colour; every other code, including unknown ones,
        // falls back to cccccc.
        if (orderInfo.expressStatus == 2 || orderInfo.expressStatus == 3) {
            status.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
        } else {
            status.setTextColor(BaseApplication.app.getResources().getColor(R.color.cccccc));
        }
        shopCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_223), orderInfo.goodsCount));
        // Shows the total spent rather than the unit price: coinCount 50 with goodsCount 3
        // displays "150". The product is a plain int multiplication.
        scoreView.setText(String.valueOf(orderInfo.coinCount * orderInfo.goodsCount));
    }

    /**
     * Left empty, so tapping a row does nothing.
     */
    @Override
    public void onClickItem(ExchangeHistoryBean model, int position) {
    }

    @Override
    public void onLongClickItem(ExchangeHistoryBean model, int position) {

    }
}

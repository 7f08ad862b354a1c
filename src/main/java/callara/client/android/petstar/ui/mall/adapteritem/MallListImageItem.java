/*
 * Renders one mall row as a spacer, an optional title view and a horizontal strip of goods cards,
 * each card showing an image, a title, a price in money or coins, and a stock flag. onBindViews
 * looks up the views once and attaches an inner adapter to the SimpleListView. Each onUpdateViews
 * then hides the row for a null model, or runs spacing, title and data setup in that order against
 * the inherited model field. The cards read the outer mLineColor for their divider, so the colour
 * stored in setData applies to cards bound after it. Card taps reach the subclass through
 * onClickGoodsItem with the tapped scene and its index, and getCurrentActivity supplies the
 * context for the title view.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.View.MallItemTitleView;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MallListImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;
    private LinearLayout rootLayout;
    private SimpleListView simpleListView;
    private horizontalListAdapter mAdapter;
    private List<MallScenes> scenesList;
    /**
     * Divider colour shared with the card items; it is written in setData and read whenever a card
     * is bound.
     */
    private String mLineColor;
    private View mSpeView;
    private View mRootView;
    /**
     * Last spacing value applied; the -1 start makes the first bind compute the spacer height
     * unless getSpeNum itself returns -1.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_horizontal_listview;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = root;
        mSpeView = root.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
        simpleListView = (SimpleListView) root.findViewById(R.id.horizontal_list);
        // Created with null data, and setData supplies the list on each bind; a recycled row keeps
        // and reuses this adapter.
        mAdapter = new horizontalListAdapter(null);
        simpleListView.setAdapter(mAdapter);
        simpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, View view, int position) {
                // The cast matches the adapter's element type, since the strip only holds
                // MallScenes entries.
                MallListImageItem.this.onClickGoodsItem((MallScenes) itemData, position);
            }
        });

    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model collapses the row with GONE so it takes no space; the helpers below are
        // skipped because they dereference model.
        if (model == null){
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();
        }
    }

    private void setSpacingView(){
        // Height is recomputed only when the value changes. Zero or less collapses the spacer and
        // 1 gives a one-pixel line. Larger values are halved with integer division before dp
        // conversion, so 20 gives 10 dp and 5 gives 2 dp.
        if (mSpeNum != model.getSpeNum()){
            mSpeNum = model.getSpeNum();
            if (mSpeNum <= 0){
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1){
                mSpeView.getLayoutParams().height = mSpeNum;
            }else{
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app,mSpeNum / 2);
            }
        }
        // The colour is reapplied on every bind, with bg_color passed to Helper.parseColor as the
        // fallback argument.
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor,BaseApplication.app.getResources().getColor(R.color.bg_color)));
    }

    private void setTitleView(){
        // Types 1 and 2 carry a title. The title view is created once and inserted at index 1 of
        // rootLayout, and removal takes index 1 back out, so nothing else may take that position
        // while the title view exists.
        if (((MallScenesBean) model).type == 1 || ((MallScenesBean) model).type == 2){

            if (mallItemTitleView == null) {
                mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                rootLayout.addView(mallItemTitleView,1);
            }
            mallItemTitleView.bindData(getCurrentActivity(),model);
        }else {
            if (mallItemTitleView != null){
                rootLayout.removeViewAt(1);
                mallItemTitleView = null;
            }
        }
    }

    private void setData(){
        scenesList = ((MallScenesBean) model).scenes;
        // An empty or missing list clears the adapter and returns early, leaving the line colour
        // from the previous bind in place.
        if (scenesList == null || scenesList.isEmpty()){
            mAdapter.setData(new ArrayList<MallScenes>());
            return;
        }
        // The colour is stored before the hash check, so it changes even when the list refresh is
        // skipped; cards pick it up when they are next bound.
        mLineColor = ((MallScenesBean) model).color;
        // When the new list hashes the same as the adapter's current data, the adapter is left as
        // it is and its cards are not rebound.
        if(scenesList.hashCode() == mAdapter.getData().hashCode()){
            return;
        }
        mAdapter.setData(scenesList);

    }

    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    /**
     * Receives the tapped card's scene and its index within the strip.
     */
    public abstract void onClickGoodsItem(MallScenes model, int position);
    public abstract Activity getCurrentActivity();

    private class horizontalListAdapter extends CommonAdapter<MallScenes> {

        protected horizontalListAdapter(List<MallScenes> data) {
            super(data);
        }

        @Override
        public AdapterItem<MallScenes> onCreateItem(int type) {



            return new AdapterItem<MallScenes>() {

                private SimpleDraweeView icon;
                public TextView name;
                public TextView oriPrice, price,priceFlag;
                private ImageView flagLootAll;
                private View divider;

                @Override
                public int getLayoutResId() {
                    return R.layout.mall_index_horizontal_listview_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (SimpleDraweeView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    price = (TextView) root.findViewById(R.id.price);
                    oriPrice = (TextView) root.findViewById(R.id.oriPrice);
                    priceFlag = (TextView) root.findViewById(R.id.price_flag);
                    flagLootAll = (ImageView) root.findViewById(R.id.flag_loot_all);
                    divider = (View) root.findViewById(R.id.divider);
                }

                @Override
                public void onUpdateViews(MallScenes model, int position) {
                    super.onUpdateViews(model, position);
                    if (model == null){
                        return;
                    }
                    name.setText(model.title);
                    icon.setAspectRatio(1);
                    // Aspect ratio 1 keeps the card image square, and the 320 WebP variant of the
                    // icon URL is loaded.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
                    // Uses the outer row's mLineColor, with the ce0e0e0 colour resource as the
                    // fallback.
                    divider.setBackgroundColor(Helper.parseColor(mLineColor,BaseApplication.app.getResources().getColor(R.color.ce0e0e0)));

                    // buyType 1 is a money price: price and oriPrice go through accuracy, which
                    // divides by 100, so a price of 1250 shows as 12.5 and an oriPrice of 1999
                    // shows as 20 after rounding. buyType 2 shows the coin count with a gold icon.
                    // Any other value leaves the price views as the last bind set them.
                    if(model.buyType == 1){
                        price.setText(accuracy(model.price,1));
                        priceFlag.setVisibility(View.VISIBLE);
                        ViewUtils.clearCompoundDrawable(price);
                        // The struck-through original price appears only when it is positive;
                        // otherwise the text is cleared so a recycled card shows none.
                        if (model.oriPrice > 0) {
                            oriPrice.setText(String.format(PetStringUtil.getString(R.string.rmb_num), accuracy(model.oriPrice, 0)));
                            oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        } else {
                            oriPrice.setText("");
                        }
                    }else if(model.buyType == 2){
                        priceFlag.setVisibility(View.GONE);
                        price.setText("" + model.coin);
                        ViewUtils.setLeftDrawable(price, R.drawable.gold_mall);
                        oriPrice.setText("");
                    }
                    // The flag is shown when stock is zero or below and hidden otherwise.
                    flagLootAll.setVisibility(model.stock > 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onClickItem(MallScenes model, int position) {
                }

                @Override
                public void onLongClickItem(MallScenes model, int position) {
                }
            };
        }
    }

    /**
     * Formats an amount stored in hundredths. Non-positive input returns "0"; otherwise num / 100
     * is formatted with at most Digits fraction digits, rounding half up, in the default locale's
     * number format, which can add grouping separators. For example, 123456 with Digits 1 is
     * 1234.56 and becomes 1,234.6 in an English locale, and 1999 with Digits 0 becomes 20.
     */
    public static String accuracy(double num, int Digits) {
        String str = "";
        if(num <= 0){
            str = "0";
        }else{
            try {
                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                df.setMaximumFractionDigits(Digits);
                df.setRoundingMode(RoundingMode.HALF_UP);
                str = df.format(num / 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
}

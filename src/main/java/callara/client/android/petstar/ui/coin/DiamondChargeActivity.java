/*
 * Lists diamond recharge packages under the user's avatar and diamond balance. Tapping a package
 * opens PayActivity for a result, and a successful payment reloads the list. getDiamondList is the
 * one loader. It cancels the request held in mPayController, starts a new one and, on success,
 * stores the response in mGetDiamondListBean and fills the balance and the rows. onCheckData loads
 * only while no response is stored. After that, reloads come from the refresh view's scroll
 * callback, the failure retry or a successful payment.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pay.PayActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.java.UriUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class DiamondChargeActivity extends PetstarActivity{

    private RecyclerView mDiamondChargeListView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private SimpleDraweeView mIconView;
    private TextView mValueView;
    private DiamondChargeAdapter mDiamondChargeAdapter;
    private Controller mPayController;
    private GetDiamondListBean mGetDiamondListBean;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DiamondChargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_charge);

        initTitleBar();
        initView();
        // Starts with no data; getDiamondList's onNext fills it.
        mDiamondChargeAdapter = new DiamondChargeAdapter(null);
        mDiamondChargeListView.setAdapter(mDiamondChargeAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The avatar URL goes through getS100PicUrl and is parsed into a Uri for the image view.
        mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(getLoginAccount().getAvatar())));
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Once a response has been stored, later checks skip the request and keep what is shown.
        if(mGetDiamondListBean == null) {
            getDiamondList();
        }
    }

    private void getDiamondList() {
        // Cancelling the earlier request before storing the new one stops the callbacks of
        // overlapping triggers (scroll, retry, payment result) from running side by side.
        cancelController(mPayController);
        mPayController = PayController.getInstance().getDiamondList(getLoginAccount(),
                new Listener<GetDiamondListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The full-screen loading view appears only when there are no rows; a
                        // reload over existing rows leaves them visible.
                        if(mDiamondChargeAdapter.isDataEmpty()) {
                            mLoadingView.setLoading(true);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetDiamondListBean result) {
                        // Storing the result here is what later makes onCheckData skip loading;
                        // result.diamond is the balance and result.diamonds are the rows.
                        mGetDiamondListBean = result;
                        mValueView.setText(String.valueOf(result.diamond));
                        mDiamondChargeAdapter.setData(result.diamonds);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // onComplete ends the refresh and hides the loading view.
                        mPullToRefreshView.setRefreshComplete();
                        mLoadingView.setLoading(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        // With no rows, the error shows as a failure view with a retry; with rows
                        // present, the rows stay and the error shows as a toast.
                        if(mDiamondChargeAdapter.isDataEmpty()) {
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    getDiamondList();
                                }
                            });
                        }else{
                        	ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_recharge_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.coin_helper_title));
        // The right title view opens a message screen for a fixed user id, not for any value taken
        // from the list.
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long uid = 10001;
                UserMessageActivity.launch(getActivity(), uid);
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        mDiamondChargeListView = (FixedRecyclerView) findViewById(R.id.diamond_charge_list);
        mIconView = (SimpleDraweeView)findViewById(R.id.icon);
        mValueView = (TextView)findViewById(R.id.value);

        mDiamondChargeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDiamondChargeListView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        mDiamondChargeListView.setItemAnimator(null);
        // Every scroll callback from the refresh view starts a reload; the cancel at the top of
        // getDiamondList keeps only the latest request running.
        mPullToRefreshView.setOnRefreshScrollListener(new PullToRefreshView.OnRefreshScrollListener() {
            @Override
            public void onScrolled(PullToRefreshView pullToRefreshView, int dy) {
                getDiamondList();
            }
        });
    }

    /**
     * This code links PayActivity's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_PAY = 0x101;

    private class DiamondChargeAdapter extends CommonRcvAdapter<DiamondChargeBean> {

        protected DiamondChargeAdapter(List<DiamondChargeBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<DiamondChargeBean> onCreateItem(int itemViewType) {
            return new DiamondChargeItem() {
                @Override
                public void onClickItem(DiamondChargeBean model, int position) {
                    // Logs a statistics event, then opens payment for the package's goodsId with
                    // REQUEST_CODE_PAY.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070007));
                    PayActivity.launch(getActivity(), model.goodsId, REQUEST_CODE_PAY);
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the payment screen reloads the balance and list; any other result
        // leaves them as they are.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            getDiamondList();
        }
    }

    /**
     * Binds one package row; its click hooks are empty, so the adapter's anonymous subclass
     * supplies the click behaviour.
     */
    private abstract class DiamondChargeItem extends AdapterItem<DiamondChargeBean> {

        private SimpleDraweeView icon;
        private TextView diamondValueView;
        private TextView moneyView;
        private TextView diamondContentView;

        @Override
        public int getLayoutResId() {
            return R.layout.item_diamond_charge_layout;
        }

        @Override
        public void onBindViews(View itemView) {
            super.onBindViews(itemView);
            icon = (SimpleDraweeView)itemView.findViewById(R.id.icon);
            diamondValueView = (TextView)itemView.findViewById(R.id.diamond_value);
            moneyView = (TextView)itemView.findViewById(R.id.money);
            diamondContentView = (TextView)itemView.findViewById(R.id.diamond_content);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
        }

        @Override
        public void onClickItem(DiamondChargeBean model, int position) {}

        @Override
        public void onLongClickItem(DiamondChargeBean model, int position) {}

        @Override
        public void onUpdateViews(DiamondChargeBean model, int position) {
            super.onUpdateViews(model, position);
            icon.setImageURI(UriUtils.parseUri(model.icon));
            diamondValueView.setText(model.goodsName);
            diamondContentView.setText(model.content);
            // The description colour comes from the model's color string, with the c999999
            // resource colour as the fallback.
            diamondContentView.setTextColor(getUIModule().parseColor(model.color, getResources().getColor(R.color.c999999)));
            DecimalFormat myformat = new DecimalFormat("0.00");
            // price is in cents
            BigDecimal bigDecimal = new BigDecimal(model.price);
            // Converts cents to the display amount: a price of 1999 gives 19.99 and a price of 600
            // gives 6, which the "0.00" format prints as "6.00". The text then goes into the
            // pet_text_2099 string.
            bigDecimal = bigDecimal.divide(new BigDecimal(100));
            moneyView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2099), myformat.format(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
        }
    }
}

/*
 * Shows the logged-in account's delivery addresses in a vertical list, loaded through
 * UserController and kept in step with add and edit events from the common event bus. onCheckData
 * loads the list only while the adapter is empty, and getData lets a cached result fill the list
 * before the network result replaces it. Callbacks from each list item drive delete, set-default
 * and edit. When opened from an exchange order, tapping a row posts that address back and closes
 * the screen. One list load and one delete are tracked at a time; each new one cancels the
 * previous one, and onRelease cancels both and unregisters from the bus that onPostCreate joined.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.person.me.adapteritem.MyAddressListItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MyAddressListActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private AddressAdapter mRecyclerAdapter;
    private LoadingView mLoadingView;

    private TitleBar mTitleBar;
    /**
     * Holds the running list load so that getData can cancel it before starting another;
     * mLastDeleteController does the same for deletes.
     */
    private Controller mLastController;
    private Controller mLastDeleteController;

    /**
     * Read from the intent in onCreate; it decides whether rows are clickable and is passed on to
     * the edit screen.
     */
    private boolean mIsLaunchFromExchangeOrder;

    public static void launch(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, MyAddressListActivity.class);
            context.startActivity(intent);
        }
    }
    /**
     * Opens the list in selection mode; the extra key must match the one read in onCreate.
     */
    public static void launchFromExchangeOrder(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, MyAddressListActivity.class)
                    .putExtra("launchFromExchangeOrder", true);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_list);
        // A missing extra gives false, which is plain management mode.
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder", false);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Pairs with the unregister in onRelease and subscribes onEventMainThread below.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when nothing is shown, so returning to a filled list does not fetch it again.
        if(mRecyclerAdapter.isDataEmpty()) {
            getData(true);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.me_my_address_title));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.me_my_address_add));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                EditReceiveAddressActivity.launch(getActivity(), true, mIsLaunchFromExchangeOrder);
            }
        });
    }

    /**
     * Cancelling the previous load first keeps a late response from an older request from
     * overwriting newer data. needCache is passed through, so a cached list can arrive through
     * onCacheComplete before onNext delivers the network result.
     */
    private void getData(boolean needCache) {
        cancelController(mLastController);
        mLastController = UserController.getInstance().getDeliveryAddressList(getLoginAccount(), needCache, new Listener<GetDeliveryAddressListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetDeliveryAddressListBean result) {
                super.onCacheComplete(controller, result);
                mRecyclerAdapter.setData(result.list);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache to show, the loading view stays up until the network answers.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetDeliveryAddressListBean result) {
                super.onNext(controller, result);
                mLoadingView.setLoading(false);
                mRecyclerAdapter.setData(result.list);
                // An empty server list shows the no-data tip in place of rows.
                if(result.list.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // A full-screen failure view with retry appears only when no rows are shown; if
                // cached or earlier data is visible, a toast is used so the list stays.
                if(mRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getData(true);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_height11dp_bg));
        // Without an item animator, rows added, removed or changed by notify calls update without
        // animation.
        mRecyclerView.setItemAnimator(null);
        // Starts with no data; the first load fills it through setData.
        mRecyclerAdapter = new AddressAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        cancelController(mLastDeleteController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * position is the row's index when delete was tapped. A progress dialog covers the request,
     * and dismissing that dialog cancels it.
     */
    private void delete(final DeliveryAddressBean bean, final int position) {
        cancelController(mLastDeleteController);
        mLastDeleteController = UserController.getInstance().deleteDeliveryAddress(getLoginAccount(), bean.id, new Listener<Boolean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastDeleteController);
                            }
                        });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                // Removes the row only if the stored index still lies inside the list.
                if(mRecyclerAdapter.getData().size() > position) {
                    mRecyclerAdapter.removeData(position);
                }
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.me_my_address_delete_success));
                // Example: deleting default A from [A, B, C] leaves [B, C]; B is marked default at
                // once and redrawn, then getData(false) reloads the list without the cache.
                if(bean.isDefaultAddress() && !mRecyclerAdapter.getData().isEmpty()) {
                    // the first remaining address becomes the default one
                    mRecyclerAdapter.getData().get(0).setDefaultAddress(true);
                    mRecyclerAdapter.notifyItemChanged(0);
                    getData(false);
                } else if(mRecyclerAdapter.getData().isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.me_my_address_delete_fail));
            }
        });
    }

    /**
     * No controller is kept for this request. On success only the entry with addressId is flagged
     * default and all others are cleared, without changing the order; e.g. [A(default), B] with
     * B's id gives A not default and B default.
     */
    private void setDefaultAddress(final long addressId) {
        UserController.getInstance().setDefaultDeliveryAddress(getLoginAccount(), addressId, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                List<DeliveryAddressBean> list = mRecyclerAdapter.getData();
                for(int i = 0; i < list.size(); i++) {
                    DeliveryAddressBean b = list.get(i);
                    if(b.id == addressId) {
                        b.setDefaultAddress(true);
                    } else {
                        b.setDefaultAddress(false);
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Applies an add or edit made on the edit screen without a reload. Added default address: it
     * goes to index 0 and the old head loses its flag. Added normal address: it goes to index 1 if
     * the head is default, otherwise to the end. Edited address: its entry is replaced in place,
     * or moved to index 0 if it is now the default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditAddressSuccessEvent event) {
        List<DeliveryAddressBean> list = mRecyclerAdapter.getData();
        if(event.isAdd) {
            if (event.bean.isDefaultAddress()) {
                if(!list.isEmpty()) {
                    list.get(0).setDefaultAddress(false);
                }
                // list is the adapter's own list, changed here and then handed back through
                // setData.
                list.add(0, event.bean);
                mRecyclerAdapter.setData(list);
            } else {
                if(!list.isEmpty() && list.get(0).isDefaultAddress()) {
                    mRecyclerAdapter.insertData(1, event.bean);
                } else {
                    mRecyclerAdapter.insertData(mRecyclerAdapter.getDataCount(), event.bean);
                }
            }
            // Hides the loading or no-data view, since the list now has at least one entry.
            mLoadingView.setLoading(false);
        } else {
            // Example: editing B to default in [A(default), B, C]. i=0 clears A; i=1 clears B,
            // matches it, removes it and inserts the new bean at 0, giving [B', A, C]; i=2 clears
            // C.
            for(int i = 0; i < list.size(); i++) {
                DeliveryAddressBean b = list.get(i);
                if(event.bean.isDefaultAddress()) {
                    b.setDefaultAddress(false);
                }
                if(b.id == event.bean.id) {
                    if(event.bean.isDefaultAddress()) {
                        list.remove(i);
                        list.add(0, event.bean);
                    } else {
                        list.remove(i);
                        list.add(i, event.bean);
                    }
                }
            }
            mRecyclerAdapter.setData(list);
        }
    }

    /**
     * Each item built here sends its click callbacks back to the activity's delete, edit, choose
     * and set-default handling.
     */
    private class AddressAdapter extends CommonRcvAdapter<DeliveryAddressBean> {

        protected AddressAdapter(List<DeliveryAddressBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            return new MyAddressListItem() {
                @Override
                public void onClickDelete(final DeliveryAddressBean bean, final int position) {
                    // The delete request runs only from the confirm callback passed here.
                    getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.me_my_address_delete_dialog_title),
                            PetStringUtil.getString(R.string.pet_text_136),
                            PetStringUtil.getString(R.string.pet_text_802),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    delete(bean, position);
                                }
                            },
                            null);
                }

                @Override
                public void onClickEdit(DeliveryAddressBean bean, int position) {
                    EditReceiveAddressActivity.launch(getActivity(), bean);
                }

                @Override
                public boolean hasOnClickItemListener() {
                    // Rows get click and long-click listeners only in exchange-order mode.
                    return mIsLaunchFromExchangeOrder;
                }

                @Override
                public boolean hasOnLongClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }

                @Override
                public void onClickItem(
                        DeliveryAddressBean deliveryAddressBean,
                        int position) {
                    super.onClickItem(deliveryAddressBean, position);
                    if (mIsLaunchFromExchangeOrder) {
                        // Sends the chosen address over the common bus and then closes this
                        // screen.
                        EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                        finish();
                    }
                }

                @Override
                public void onClickSetDefalt(DeliveryAddressBean bean, int position) {
                    // Tapping an address that is already default sends no request.
                    if(!bean.isDefaultAddress()) {
                        setDefaultAddress(bean.id);
                    }
                }
            };
        }
    }

}

/*
 * Shows the logged-in account's pets as a list, with a header of bowl actions above it and, once
 * pets exist, a footer that leads to adding a pet. After creation the activity registers on two
 * event buses and requests the device pet list, and each cached or network result replaces the
 * adapter data. Header clicks pass through onClickInterceptor, which blocks them until at least
 * one pet has a bound bowl. Bind-status and pet-info events fetch the list again, and bowl warning
 * events show a one-button dialog. Tapping a pet row opens either the unbind screen or the bind
 * screen, depending on the bowl's online status.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.library.events.hardware.bowl.BowlWarnEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlMainFootItem;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlMainTopItem;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlPetItem;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class BowlMainActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    /**
     * Holds the running list request so that getBindPetListRequest can cancel it before it starts
     * another one.
     */
    private Controller mPetController;
    /**
     * One header instance is created in initView and handed to the adapter as its head view, so
     * the activity can switch the header's loading and failure states directly.
     */
    private BowlMainTopItem mBowlMainTopItem;
    private BowlPetAdapter mBowlPetAdapter;

    /**
     * A null context is ignored, so nothing is started.
     */
    public static void launch(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, BowlMainActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bowl_main);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both objects are created in initView and are released here; the null checks cover a
        // destroy that happens before they exist.
        if (mBowlMainTopItem != null) {
            mBowlMainTopItem.release();
        }

        if (mBowlPetAdapter != null) {
            mBowlPetAdapter.release();
        }
    }

    private void initView() {
        initTitleBar();
        mBowlMainTopItem = new BowlMainTopItem(getContext(), mRecyclerView) {
            // Returns false with a toast when there are no pets. Returns false after opening the
            // chooser with every pet when none has onlineStatus 2. Returns true only when at least
            // one pet is bound.
            @Override
            public boolean onClickInterceptor() {
                if (mBowlPetAdapter.isDataEmpty()) {
                    ToastUtils.show(BowlMainActivity.this.getContext(), BowlMainActivity.this.getString(R.string.pet_text_382));
                    return false;
                } else if (!hasBoundPetList()) {
                    PetListBean petListBean = new PetListBean();
                    petListBean.pets = mBowlPetAdapter.getData();
                    BowlChoosePetListActivity.launch(BowlMainActivity.this, petListBean);
                    return false;
                }
                return true;
            }

            @Override
            public Activity getActivity() {
                return BowlMainActivity.this.getActivity();
            }

            @Override
            public void onClickFeedGuide() {
                // Only bound pets are passed on, so pets whose bowl has any other status are left
                // out of the feed guide.
                FeedGuideActivity.launch(BowlMainActivity.this, getBoundPetList());
            }

            @Override
            public void onClickStapleFood() {
                PublicWebViewActivity.launch(BowlMainActivity.this, WebUrlConfig.getStapleFoodWebUrl(), BowlMainActivity.this.getString(R.string.choice_staple_food));
            }

            @Override
            public void onClickStatistics() {
                // The statistics screen receives the same filtered list of bound pets as the feed
                // guide.
                BowlFeedActivity.launch(BowlMainActivity.this, getBoundPetList());
            }

            @Override
            public void onLoadFailClick() {
                // The retry from the header's failure state simply sends the list request again.
                getBindPetListRequest();
            }
        };

        // Starts with no data; rows appear once a cached or network result calls setData.
        mBowlPetAdapter = new BowlPetAdapter(null);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mBowlPetAdapter);
    }

    private void initTitleBar() {
        View backView = findViewById(R.id.img_back);
        View settingView = findViewById(R.id.img_setting);
        View titleLayout = findViewById(R.id.title_layout);
        // Outside full-screen mode the title bar is pushed down by 1 dp.
        if (!Helper.isFullScreen()) {
            UIUtils.setMargins(titleLayout, 0, ScreenUtils.dp2px(this, 1.0F), 0, 0);
        }
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                BowlMainActivity.this.finish();
            }
        });
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                BowlSettingActivity.launch(BowlMainActivity.this.getActivity());
            }
        });

    }

    // Pets whose bowl online status is 2 (bound)
    private List<PetBean> getBoundPetList() {
        List<PetBean> boundList = new ArrayList<>();
        for (PetBean petBean : mBowlPetAdapter.getData()) {
            if (petBean.bowlInfo != null && petBean.bowlInfo.onlineStatus == 2) {
                boundList.add(petBean);
            }
        }
        return boundList;
    }

    /**
     * Uses the same test as getBoundPetList but stops at the first match. For example, statuses 3,
     * 2, 1 return true after the second pet is checked.
     */
    private boolean hasBoundPetList() {
        boolean status = false;
        for (PetBean petBean : mBowlPetAdapter.getData()) {
            if (petBean.bowlInfo != null && petBean.bowlInfo.onlineStatus == 2) {
                status = true;
                break;
            }
        }
        return status;
    }

    @Override
    protected void onPostCreate() {
        // The buses are registered before the first request so that events arriving during loading
        // already trigger a refresh; onRelease unregisters both.
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        getBindPetListRequest();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
    }

    private void getBindPetListRequest() {
        // The previous request is cancelled first, so an older response does not overwrite the
        // list after a newer request has been sent.
        cancelController(mPetController);
        mPetController = BowlController.getInstance().getDevicePetList(getLoginAccount(), new Listener<PetListBean>() {

            @Override
            public void onCacheFail(Controller controller) {
                if (!mBowlPetAdapter.isDataEmpty()) {
                    // The loading state on the header is only switched on when rows are already
                    // shown.
                    mBowlMainTopItem.setLoading(true);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PetListBean result) {
                // A null result or a null pet list leaves the current rows unchanged.
                if (result != null && result.pets != null) {
                    mBowlPetAdapter.setData(result.pets);
                }
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                // Loading is cleared on every network result, even one that carries no pets.
                mBowlMainTopItem.setLoading(false);
                if (result != null && result.pets != null) {
                    mBowlPetAdapter.setData(result.pets);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (!mBowlPetAdapter.isDataEmpty()) {
                    List<BowlHardware> bowlHardwares = new ArrayList<>();
                    List<PetBean> petBeanList = mBowlPetAdapter.getData();
                    for (PetBean petBean : petBeanList) {
                        if (petBean.bowlInfo != null && !TextUtils.isEmpty(petBean.bowlInfo.id)) {
                            bowlHardwares.add(new BowlHardware(petBean.bowlInfo.id));
                        }
                    }
                }
            }

            // With an empty list the header switches to its failure state, which offers a retry
            // through onLoadFailClick. If rows already exist they stay. The error detail is
            // toasted in both cases.
            @Override
            public void onError(Controller controller, ClientException error) {
                if (!mBowlPetAdapter.isDataEmpty()) {
                    List<BowlHardware> bowlHardwares = new ArrayList<>();
                    List<PetBean> petBeanList = mBowlPetAdapter.getData();
                    for (PetBean petBean : petBeanList) {
                        if (petBean.bowlInfo != null && !TextUtils.isEmpty(petBean.bowlInfo.id)) {
                            bowlHardwares.add(new BowlHardware(petBean.bowlInfo.id));
                        }
                    }
                } else {
                    mBowlMainTopItem.setLoadingFail();
                }
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BowlBindStatusChangeEvent event) {
        // Only events that carry a pet trigger a reload.
        if (event.mPetBean != null) {
            getBindPetListRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        getBindPetListRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BowlWarnEvent event) {
        // Warnings without a response body are dropped.
        if (event != null && event.receiveBowlWarnResponseBody != null) {
            showWarnDialog(event.receiveBowlWarnResponseBody.content);
        }
    }

    private void showWarnDialog(String content) {
        // Empty content shows no dialog; the single button only dismisses it.
        if (!StringUtils.isEmpty(content)) {
            getDialogModule().showOneButtonDialog(content, getString(R.string.pet_text_508), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    getDialogModule().dismissDialog();
                }
            });
        }
    }

    /**
     * The head view is always present, while the footer for adding a pet only appears once the
     * list holds pets.
     */
    private class BowlPetAdapter extends CommonRcvAdapter<PetBean> {

        protected BowlPetAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return !isDataEmpty();
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new BowlMainFootItem(BowlMainActivity.this.getContext(), mRecyclerView) {
                @Override
                public void onClickItem() {
                    AddPetActivity.launch(BowlMainActivity.this.getActivity());
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the shared header built in initView rather than a new item, so state set on
            // mBowlMainTopItem shows in the list.
            return mBowlMainTopItem;
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            return new BowlPetItem(BowlMainActivity.this) {
                @Override
                public void onClickItem(PetBean petBean, int position) {
                    super.onClickItem(petBean, position);
                    // If the item passes no bean, the pet is taken from the adapter data at the
                    // clicked position.
                    if (petBean == null) {
                        petBean = mBowlPetAdapter.getData().get(position);
                    }
                    // Online status 3 means no bowl is bound to this pet
                    if (petBean.bowlInfo != null && petBean.bowlInfo.onlineStatus != 3) {
                        UnBindBowlActivity.launch(BowlMainActivity.this, petBean);
                    } else {
                        BindBowlActivity.launch(BowlMainActivity.this, petBean);
                    }
                }
            };
        }
    }
}

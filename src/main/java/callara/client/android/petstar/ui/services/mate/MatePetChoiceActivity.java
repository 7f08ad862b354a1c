/*
 * Shows the logged-in account's pets in a list so the user can pick one to publish a mate listing
 * for. When the list is empty, onCheckData asks AdoptMateController for the pets already published
 * for mating. Pets whose id is in that result show a toast when tapped; every other pet opens
 * MatePublishActivity. The activity registers on the common event bus in onPostCreate and
 * unregisters in onRelease, and an AccountPetInfoChangeEvent reloads the list. A footer row always
 * offers an entry into the add-pet flow.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptChoicePetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MatePetChoiceActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;


    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * Pets of the login account that back the adapter. Its emptiness decides in onCheckData
     * whether a load is needed.
     */
    private final ArrayList<PetBean> mPetList = new ArrayList<>();
    /**
     * Pets returned by getMatePublishedList. checkAdopted reads it during binding to choose each
     * row's click action.
     */
    public ArrayList<PetBean> mAdoptedList = new ArrayList<>();

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MatePetChoiceActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_choice_pet_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // This registration is what lets onEventMainThread receive events. It must stay paired
        // with the unregister in onRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data. setData or onError fills it once the request finishes.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // A load runs only while no pets are held, so returning to a screen that has already
        // loaded does not fetch again. The event handler reloads no matter what the list holds.
        if (mPetList.isEmpty()) {
            getMatePublishedList();
        }
    }

    private void getMatePublishedList() {
        AdoptMateController.getInstance().getMatePublishedList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                setData(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure, mAdoptedList is left as it was. The account's pets are still shown,
                // and only ids from an earlier successful load, or none on the first load, get the
                // toast.
                mPetList.clear();
                mPetList.addAll(getLoginAccount().getPets());
                mPetsRecyclerAdapter.setData(mPetList);
                mLoadingView.setLoading(false);
                mPetsRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * mAdoptedList is refilled before notifyDataSetChanged, so the rebinding rows see the current
     * published ids. result.pets must be non-null, because ArrayList.addAll throws on null.
     */
    private void setData(PetListBean result) {
        mAdoptedList.clear();
        mAdoptedList.addAll(result.pets);
        mPetList.clear();
        mPetList.addAll(getLoginAccount().getPets());
        mLoadingView.setLoading(false);
        mPetsRecyclerAdapter.setData(mPetList);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources when the activity is torn down. The null check covers a
        // destroy that happens before initView has run.
        if (mPetsRecyclerAdapter != null) {
            mPetsRecyclerAdapter.release();
        }
    }

    /**
     * Runs on the main thread because the reload touches mLoadingView and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        getMatePublishedList();
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            return new AdoptChoicePetItem() {
                @Override
                public void onClickItem(PetBean model, int position) {

                }

                @Override
                public void checkAdopted(PetBean model, int position) {
                    if (model != null) {
                        // This click action is the default and opens publishing for the pet's id.
                        // The loop below may replace it.
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClickNotFast(View v) {
                                MatePublishActivity.launchToPublish(MatePetChoiceActivity.this.getActivity(), model.id);
                            }
                        });
                        // Any row whose id matches a published pet gets a click that shows a toast
                        // instead. For example, with published ids {5, 9}, pet 9 shows a toast
                        // with its name and pet 7 opens the publish screen.
                        if (mAdoptedList != null && !mAdoptedList.isEmpty() && mPetList != null && !mPetList.isEmpty()) {
                            for (PetBean adoptedBean : mAdoptedList) {
                                if (adoptedBean.id == model.id) {
                                    root.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClickNotFast(View v) {
                                            ToastUtils.show(MatePetChoiceActivity.this.getContext(), model.name + PetStringUtil.getString(R.string.pet_text_392));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer is shown even when the pet list is empty, so the add-pet entry is always
            // reachable.
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(MatePetChoiceActivity.this.getContext(), mRecyclerView) {

                private TextView add;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_choice_pet_footitem_agreement;
                }

                @Override
                public void onBindViews(View root) {
                    add = (TextView) root.findViewById(R.id.add);
                }

                @Override
                public void onSetViews() {
                    // Hides the foot_ly part of the shared footer layout, leaving the add button
                    // visible.
                    root.findViewById(R.id.foot_ly).setVisibility(View.GONE);
                    add.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            AddPetActivity.launchToPublicMate(MatePetChoiceActivity.this.getActivity());
                        }
                    });

                }

                @Override
                public void onUpdateViews() {

                }
            };
        }
    }
}

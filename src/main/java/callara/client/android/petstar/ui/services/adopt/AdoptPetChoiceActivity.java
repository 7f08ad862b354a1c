/*
 * Shows the logged-in account's own pets so the user can pick one to publish for adoption. A
 * controller request fetches the pets that already have a published adoption notice into
 * mAdoptedList, and the account's pets are copied into mPetList to back the list. Each row checks
 * its pet against mAdoptedList: a new pet opens the publish-info screen, and an already published
 * one only shows a toast. The activity listens on the common event bus between onPostCreate and
 * onRelease, and reloads both lists when pet info changes. A footer row under the pets links to
 * the adoption agreement page and to adding a new pet for adoption.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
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
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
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

public class AdoptPetChoiceActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * Backs the adapter rows with the account's pets. onCheckData starts a first load only while
     * this list is empty.
     */
    private final List<PetBean> mPetList = new ArrayList<>();
    /**
     * Filled only from a successful published-list response. Row items compare pet ids against it
     * to choose what a click does.
     */
    public ArrayList<PetBean> mAdoptedList = new ArrayList<>();

    /**
     * Does nothing when the caller activity is null, so no intent is started.
     */
    public static void launch(Activity activity) {
        if(activity != null){
            Intent intent = new Intent(activity, AdoptPetChoiceActivity.class);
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
        // Registering here and unregistering in onRelease means AccountPetInfoChangeEvent reaches
        // onEventMainThread only between those two callbacks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar(){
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
        // Built with no data, so the list stays empty until setData or onError hands it mPetList.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // A later check does not reload once pets are shown; refreshes after that come from the
        // pet-info change event.
        if(mPetList.isEmpty()){
            getAdoptPublishedList();
        }
    }

    private void getAdoptPublishedList(){
        // onStart shows the loading text, a result goes through setData, and a failure still lists
        // the account's pets.
        AdoptMateController.getInstance().getAdoptPublishedList(getLoginAccount(), new Listener<PetListBean>(){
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
                // mAdoptedList is not touched on failure. Pets matched by an earlier successful
                // load keep their toast hint, and if no load has succeeded, every row opens the
                // publish screen.
                mPetList.clear();
                mPetList.addAll(getLoginAccount().getPets());
                mPetsRecyclerAdapter.setData(mPetList);
                mLoadingView.setLoading(false);
                mPetsRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setData(PetListBean result) {
        // Both lists are refilled before notifyDataSetChanged, so rows rebound by the adapter
        // compare against the current published list.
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
        if(mPetsRecyclerAdapter != null){
            // Null check covers the case where the activity is destroyed before initView created
            // the adapter.
            mPetsRecyclerAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // Any change to the account's pets reloads the published list and the pet rows together,
        // whatever mPetList already holds.
        getAdoptPublishedList();
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            return new AdoptChoicePetItem(){
                @Override
                public void onClickItem(final PetBean model, int position) {
                }

                @Override
                public void checkAdopted(final PetBean model, int position) {
                    // Each bind first sets the publish click, then replaces it when the pet's id
                    // is in mAdoptedList. For example, with account pets 5 and 7 and published pet
                    // 7, row 5 opens the publish screen and row 7 shows a toast with its name and
                    // the hint.
                    if(model != null){
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClickNotFast(View v) {
                                AdoptPetPerfectInfoActivity.launchToPublish(getActivity(), model);
                            }
                        });
                        // With an empty published list the id loop is skipped, so every row keeps
                        // the publish click.
                        if(!(mAdoptedList == null || mAdoptedList.isEmpty()) && !(mPetList == null || mPetList.isEmpty())){
                            // pets that already have a published adoption notice only show a hint
                            for (PetBean adoptedBean : mAdoptedList){
                                if(adoptedBean.id == model.id){
                                    root.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClickNotFast(View v) {
                                            ToastUtils.show(getContext(), model.name + PetStringUtil.getString(R.string.pet_text_1412));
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
            // Returning true adds the agreement/add-pet footer after the last pet row, even when
            // the list is empty.
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mRecyclerView) {

                private TextView footHintTextView;
                private TextView agreementTextView;
                private TextView add;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_choice_pet_footitem_agreement;
                }

                @Override
                public void onBindViews(View root) {
                    footHintTextView = (TextView) root.findViewById(R.id.foot_hint);
                    agreementTextView = (TextView) root.findViewById(R.id.agreement_tv);
                    this.add = (TextView) root.findViewById(R.id.add);
                }

                @Override
                public void onSetViews() {
                    footHintTextView.setText(PetStringUtil.getString(R.string.pet_text_461));
                    agreementTextView.setText(PetStringUtil.getString(R.string.pet_text_987));
                    // Underlines the agreement text so it reads as a link; anti-aliasing keeps the
                    // underlined glyphs smooth.
                    agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    agreementTextView.getPaint().setAntiAlias(true);
                    agreementTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // Opens the adoption user-agreement page in the shared web view, with
                            // the same label text as its title.
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.ADOPT_USER_PROTOCOL_URL, PetStringUtil.getString(R.string.pet_text_987));
                        }
                    });
                    // Starts adding a new pet through the adoption entry point of AddPetActivity.
                    this.add.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            AddPetActivity.launchToPublicAdopt(getActivity());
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

/*
 * Shows the list of pet races with an extra "all" entry at the top, and returns a breed to the
 * activity that started it. Picking "all" returns a result at once. Picking a real race opens
 * PetBreedChoiceThreeActivity, and the breed chosen there is passed back to the caller unchanged.
 * The races load when onCheckData finds the adapter empty. A cached result and a fresh result can
 * each replace the list. Only the latest request is kept, and it is cancelled before a new one
 * starts and when the screen is released.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.shares.adapteritem.NearPetFilterRaceItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class NearPetFilterChoiceRaceActivity extends PetstarActivity {
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;
    /**
     * The request currently loading, kept so it can be cancelled before another request and on
     * release.
     */
    private Controller mLastController;
    /**
     * Request code for the breed screen; onActivityResult matches it and forwards that screen's
     * result.
     */
    private static final int REQUEST_CODE_CHOICE_FILTER_BREED = 0x9011;

    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, NearPetFilterChoiceRaceActivity.class), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_choice_pet_race);
        initTitleBar();
        initView();
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only while the adapter holds no data, so calls after a successful load do not
        // fetch again.
        if (mBreedsRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, replacing the whole list runs no item animations.
        recyclerView.setItemAnimator(null);
        // The adapter starts with no data, so the first onCheckData calls initData.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        recyclerView.setAdapter(mBreedsRecyclerAdapter);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the race request that is still loading.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBreedsRecyclerAdapter != null) {
            mBreedsRecyclerAdapter.release();
        }
    }

    private void initData() {
        // Cancels the earlier request first, so only one request is loading at a time.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(),
            true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                if (result != null && result.races != null) {
                    LinkedList<PetRaceBean> petRaceBeens = new LinkedList<>(result.races);
                    PetRaceBean allRaceBean = new PetRaceBean();
                    allRaceBean.name = PetStringUtil.getString(R.string.pet_text_304);
                    petRaceBeens.addFirst(allRaceBean);
                    mBreedsRecyclerAdapter.setData(petRaceBeens);
                }
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                if (result != null && result.races != null) {
                    LinkedList<PetRaceBean> petRaceBeens = new LinkedList<>(result.races);
                    PetRaceBean allRaceBean = new PetRaceBean();
                    allRaceBean.name = PetStringUtil.getString(R.string.pet_text_304);
                    petRaceBeens.addFirst(allRaceBean);
                    mBreedsRecyclerAdapter.setData(petRaceBeens);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On error the current list stays as it is and the error detail is shown in a
                // toast.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_191));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the breed screen's result unchanged to the caller and closes, so choosing a breed
        // ends both pickers in one step.
        if (requestCode == REQUEST_CODE_CHOICE_FILTER_BREED && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * onCreateItem ignores the view type, so every row is a NearPetFilterRaceItem whose click
     * handler uses this activity.
     */
    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {
        protected BreedsRecyclerAdapter(List<PetRaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int itemViewType) {
            return new NearPetFilterRaceItem() {
                @Override
                public void onClickItem(PetRaceBean petRaceBean, int position) {
                    // Position 0 is the "all" entry added in initData. It returns a PetBreedBean
                    // that carries only that label as its name, along with a RACE_ID extra of 0.
                    if (0 == position) {
                        PetBreedBean bean = new PetBreedBean();
                        bean.name = petRaceBean.name;
                        Intent intent = new Intent();
                        intent.putExtra("result", bean);
                        intent.putExtra(NearPetFilterActivity.RACE_ID, 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Any other row opens the breed list for that race, passing its id, name
                        // and icon. The result returns under REQUEST_CODE_CHOICE_FILTER_BREED.
                        PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_FILTER_BREED,
                                petRaceBean.id, petRaceBean.name, petRaceBean.icon, true,
                                true);
                    }
                }
            };
        }
    }
}

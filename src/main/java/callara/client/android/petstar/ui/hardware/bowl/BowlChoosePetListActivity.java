/*
 * Shows a vertical list of pets taken from a PetListBean passed in the launching Intent, and sends
 * a tapped pet to either the unbind or the bind bowl screen depending on its bowl info. The launch
 * helpers put the bean under the "petListBean" extra, which onCreate reads back. A missing or
 * empty pet list closes the screen at once. While the activity is registered on the common event
 * bus, between onPostCreate and onRelease, any BowlBindStatusChangeEvent closes the list.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlPetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class BowlChoosePetListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PetListBean mPetListBean;
    private PetListAdapter mAdapter;

    /**
     * Starts the screen expecting a result under the given request code; a null activity makes
     * this do nothing. The extra key must match the one read in onCreate.
     */
    public static void launch(Activity activity, PetListBean petListBean, int requestCode) {
        if (null != activity) {
            Intent intent = new Intent(activity, BowlChoosePetListActivity.class);
            intent.putExtra("petListBean", petListBean);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the other launch, but starts the screen without expecting a result.
     */
    public static void launch(Activity activity, PetListBean petListBean) {
        if (null != activity) {
            Intent intent = new Intent(activity, BowlChoosePetListActivity.class);
            intent.putExtra("petListBean", petListBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bowl_choose_pet_list);
        mPetListBean = (PetListBean) getIntent().getSerializableExtra("petListBean");
        // A missing bean, a null list or an empty list leaves nothing to choose, so the screen
        // finishes before any view setup. The return matters because the steps below would
        // dereference the pets list.
        if (mPetListBean == null || mPetListBean.pets == null || mPetListBean.pets.isEmpty()) {
            finish();
            return;
        }
        initTitleBar();
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the bean's own pets list, which is the list read back on a tap
        // with no model.
        mAdapter = new PetListAdapter(mPetListBean.pets);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewIsBack();
        // The back arrow only finishes this screen, with no result set.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                BowlChoosePetListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registering here and unregistering in onRelease keeps the bus from holding this activity
        // after release.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BowlBindStatusChangeEvent event) {
        finish();
    }

    private class PetListAdapter extends CommonRcvAdapter<PetBean> {

        public PetListAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            return new BowlPetItem(BowlChoosePetListActivity.this.getContext()) {
                @Override
                public void onUpdateViews(PetBean data, int position) {
                    super.onUpdateViews(data, position);
                }

                @Override
                public void onClickItem(PetBean model, int position) {
                    super.onClickItem(model, position);
                    // When the item passes no model, the pet is looked up by its adapter position
                    // instead.
                    if (model == null) {
                        model = PetListAdapter.this.getData().get(position);
                    }
                    // A pet with bowl info whose onlineStatus is anything other than 3 goes to the
                    // unbind screen. A pet without bowl info, or with status 3, goes to the bind
                    // screen.
                    if (model.bowlInfo != null && model.bowlInfo.onlineStatus != 3) {
                        UnBindBowlActivity.launch(BowlChoosePetListActivity.this, model);
                    } else {
                        BindBowlActivity.launch(BowlChoosePetListActivity.this, model);
                    }

                }
            };
        }
    }
}

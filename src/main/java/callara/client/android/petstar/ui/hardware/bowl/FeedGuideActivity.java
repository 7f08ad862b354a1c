/*
 * Shows the feeding guide for one selected pet and syncs that pet's bowl over Bluetooth. onCreate
 * picks the pet and builds the views, then onPostCreate calls loadData and loadBowlData. loadData
 * fetches the normal range and average consumption through BowlController and shows them raw or
 * through BowlUtils.g2lb, depending on mIsPram. loadBowlData runs a SyncDataRunnable whose
 * callbacks drive BowlDataSyncView, then uploads the records and reloads the guide. A sliding grid
 * of pets lets the user switch mSelectPet, which stores the choice and reruns both loads.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.sharepre.utils.BowlPreferencesStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.view.BowlDataSyncView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class FeedGuideActivity extends PetstarActivity {

    private PullToRefreshView mRefreshView;

    private TextView mRangeText;
    private TextView mAverageText;

    private TextView mFeedRangeText;
    private TextView mFeedAverageText;

    private LayoutInflater mLayoutInflater;

    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    private SimpleDraweeView mSelectPetIcon;

    private View mBackGroundView;

    /**
     * True while the pet picker is slid in, so a tap on the selected-pet icon can toggle it.
     */
    private boolean isPetsShow;

    private List<PetBean> mPetList;
    private PetBean mSelectPet;

    /**
     * Read once in onCreate from BowlController; it picks both the unit labels and whether values
     * go through BowlUtils.g2lb.
     */
    private boolean mIsPram;

    private BowlDataSyncView mSyncView;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The sync run for the currently selected pet. loadBowlData replaces it when the pet changes,
     * and onRelease stops it.
     */
    private SyncDataRunnable mDataRunable;
    private TextView mLogTextView;

    private View mFeedRangeMoreView;
    private View mFeedAverageMoreView;

    private TitleBar mTitleBar;

    /**
     * The list is cast to Serializable for the extra, so it must be a serializable implementation
     * such as ArrayList, or the cast throws ClassCastException.
     */
    public static void launch(Activity activity, List<PetBean> petList) {
        Intent intent = new Intent(activity, FeedGuideActivity.class);
        intent.putExtra("petList", (Serializable) petList);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An optional "pet" extra preselects a pet; without it initSelectPet falls back to the
        // stored choice or the first pet.
        mPetList = (List<PetBean>) getIntent().getSerializableExtra("petList");
        mSelectPet = (PetBean) getIntent().getSerializableExtra("pet");
        // With no pets there is nothing to show, so the activity closes before any layout or views
        // are set up.
        if(mPetList == null || mPetList.isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.activity_feed_guide);
            // mIsPram must be set before initView, because initView picks the unit labels from it.
            mIsPram = BowlController.getInstance().isPram(getLoginAccount());
            initSelectPet();
            initTitleBar();
            initView();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        loadData();
        loadBowlData();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stopping the sync run here ends Bluetooth work and listener callbacks once the activity
        // is released.
        if (mDataRunable != null) {
            mDataRunable.stopAndRelease();
            mDataRunable = null;
        }
    }

    private void loadBowlData() {
        // A pet without bowlInfo has no bowl to sync, so no sync run is started for it.
        if(mSelectPet.bowlInfo == null) {
            return;
        }
        // Stops the previous pet's run and resets the sync view, so two runs never share
        // mSyncView.
        if (mDataRunable != null) {
            mDataRunable.stopAndRelease();
            mSyncView.release();
            mDataRunable = null;
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(getContext());
        }
        // Captures the pet and hardware for this run, so later callbacks are not affected if
        // mSelectPet changes during the sync.
        final PetBean syncPet = mSelectPet;
        final BowlHardware hardware = new BowlHardware(mSelectPet.bowlInfo.id);
        mDataRunable = new SyncDataRunnable(getContext(), mBluetoothAdapter, hardware);
        mDataRunable.setLogTextView(mLogTextView);
        mDataRunable.setSyncDataListener(new SyncDataRunnable.SyncDataListener() {
            @Override
            public void onStartAll() {

            }

            @Override
            public void onStart(BowlHardware bowlHardware) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks can report on any BowlHardware, so the view changes only for
                        // hardware equal to the one built for this run.
                        if (bowlHardware.equals(hardware)) {
                            mSyncView.show(getString(R.string.pet_text_2016));
                        }
                    }
                });
            }

            @Override
            public void onGetPower(BowlHardware bowlHardware, int power) {
                // Battery level is reported for the bowl id of the pet this sync run was built
                // for, not the one passed in the callback.
                BowlController.getInstance().uploadElectricity(getLoginAccount(), syncPet.bowlInfo.id, power, null);
            }

            @Override
            public void onProgress(BowlHardware bowlHardware, final int offset, final int total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            // Float math keeps fractions: offset 30 of total 120 gives 0.25 times
                            // 100, which is 25. Integer division would give 0.
                            mSyncView.setProgress((int) ((1.0f * offset) / total * 100));
                        }
                    }
                });
            }

            @Override
            public void onSuccess(BowlHardware bowlHardware, final int total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            // A total of 0 shows a different message from a sync that moved
                            // records. Either way the view hides 2000 ms later.
                            mSyncView.setMessage(getString(total == 0 ? R.string.pet_text_2019 : R.string.pet_text_2017));
                            mSyncView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSyncView.hide();
                                }
                            }, 2000);
                        }
                    }
                });
            }

            @Override
            public void onFail(BowlHardware bowlHardware, boolean isTimeOut) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            mSyncView.setMessage(getString(R.string.pet_text_2018));
                            mSyncView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSyncView.hide();
                                }
                            }, 2000);
                        }
                    }
                });
            }

            @Override
            public void onCompleteAll(int hardwareCount) {
                // After every bowl is done, the synced records are uploaded. When that listener
                // completes, the guide is reloaded to reflect them.
                BowlController.getInstance().bowlUploadRecords(getLoginAccount(), new Listener<Boolean>() {
                    @Override
                    public void onComplete(Controller controller) {
                        loadData();
                    }
                });
            }

            @Override
            public void onBluetoothException(ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        mDataRunable.start();
    }

    public void loadData() {
        // Reads mSelectPet when called, so it always loads the guide for the pet selected at that
        // moment.
        BowlController.getInstance().getFeedGuide(getLoginAccount(), mSelectPet.id, new Listener<BowlFeedGuideBean>() {

            @Override
            public void onCacheComplete(Controller controller, BowlFeedGuideBean bean) {
                super.onCacheComplete(controller, bean);
                // The cached result fills the screen first, and onNext later overwrites it with
                // the fresh one.
                refreshValues(bean);
            }

            @Override
            public void onNext(Controller controller, BowlFeedGuideBean bean) {
                super.onNext(controller, bean);
                refreshValues(bean);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Ends the pull-to-refresh spinner, whether the load came from a pull or from
                // code.
                mRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
                mRefreshView.setRefreshFail();
            }
        });
    }

    /**
     * The range text changes only when normalRange is non-empty, so an empty range leaves the
     * previous text in place. The average is always overwritten.
     */
    public void refreshValues(BowlFeedGuideBean bean) {
        if (!TextUtils.isEmpty(bean.normalRange)) {
            mRangeText.setText(getNormalRangeString(bean));
        }
        mAverageText.setText(String.valueOf(getValueByUnit(bean.averageConsumption)));
    }

    /**
     * When mIsPram, the range string is shown unchanged. Otherwise it must be two integers joined
     * by one "-". For "50-80", each side goes through BowlUtils.g2lb and is rejoined with "-".
     * Input such as "50" or "-5-10" does not split into exactly two parts, so it yields "0-0".
     */
    public String getNormalRangeString(BowlFeedGuideBean bean) {
        if (!TextUtils.isEmpty(bean.normalRange)) {
            if (mIsPram) {
                return bean.normalRange;
            } else {
                String[] normalString = bean.normalRange.split("-");
                if (normalString.length == 2) {
                    // Integer.valueOf throws NumberFormatException on a part that is not an
                    // integer, and it is not caught here.
                    int left = Integer.valueOf(normalString[0]);
                    int right = Integer.valueOf(normalString[1]);
                    return BowlUtils.g2lb(left) + "-" + BowlUtils.g2lb(right);
                } else {
                    return "0-0";
                }
            }
        }
        return "0-0";
    }

    public String getValueByUnit(int value) {
        return mIsPram ? String.valueOf(value) : BowlUtils.g2lb(value);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(R.drawable.selector_ic_setting);
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen for the pet selected at click time, not the one
                // selected when the listener was set.
                FeedSettingActivity.launch(FeedGuideActivity.this, mSelectPet.id);
            }
        });
    }

    /**
     * The order of precedence is the "pet" extra, then the pet id stored by saveLastFeedGuidePet
     * (-1 means none), then the first pet. A stored id that is no longer in the list also falls
     * back to the first pet.
     */
    private void initSelectPet() {
        if(mSelectPet == null) {
            long preSelectPetId = BowlPreferencesStore.getLastFeedGuidePet(getLoginAccount());
            if(preSelectPetId != -1) {
                for (PetBean tempPet : mPetList) {
                    if(tempPet.id == preSelectPetId) {
                        mSelectPet = tempPet;
                        break;
                    }
                }
                if(mSelectPet == null) {
                    mSelectPet = mPetList.get(0);
                }
            } else {
                mSelectPet = mPetList.get(0);
            }
        }
    }

    private void initView() {
        mFeedRangeText = (TextView) findViewById(R.id.feed_range_unit);
        mFeedAverageText = (TextView) findViewById(R.id.feed_average_unit);

        mLogTextView = (TextView) findViewById(R.id.log);

        // Both unit labels use the same resource, chosen by mIsPram, to match how refreshValues
        // formats the numbers.
        mFeedRangeText.setText(mIsPram ? R.string.pet_text_1560 : R.string.pet_text_2011);
        mFeedAverageText.setText(mIsPram ? R.string.pet_text_1560 : R.string.pet_text_2011);

        mRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        mRangeText = (TextView) findViewById(R.id.feed_range_value);
        mAverageText = (TextView) findViewById(R.id.feed_average_value);

        mSyncView = (BowlDataSyncView) findViewById(R.id.sync_view);

        mBackGroundView = findViewById(R.id.background);
        // The background is visible only while the picker is shown, so a tap outside the grid
        // closes it.
        mBackGroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                hidePets();
            }
        });

        GridView mPetGridView = (GridView) findViewById(R.id.pets_recycler_view);
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mPetGridView.setAdapter(mPetsRecyclerAdapter);

        mLayoutInflater = getLayoutInflater();

        mSelectPetIcon = (SimpleDraweeView) findViewById(R.id.select_pet_icon);
        // With a single pet the indicator is hidden and no click listener is set, so the picker
        // can never open.
        if (mPetList.size() == 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mSelectPetIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if(!isPetsShow) {
                        showPets();
                    } else {
                        hidePets();
                    }
                }
            });
        }

        refreshTitleIcon();

        // Each pet gets 72 dp, capped at the screen width. For example, 3 pets make the grid
        // dp2px(216) wide.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));

        ViewGroup.LayoutParams lp = mPetGridView.getLayoutParams();
        lp.width = width;
        mPetGridView.setLayoutParams(lp);

        // At most 4 columns. With 6 pets, the capped width is split into 4 columns and the rest
        // wrap onto a second row.
        int numColums = Math.min(mPetList.size(), 4);
        int columnWidth = 0;
        // Guards the division. It cannot be zero here, because onCreate only reaches initView with
        // a non-empty list.
        if (numColums > 0) {
            columnWidth = width / numColums;
        }
        mPetGridView.setColumnWidth(columnWidth);

        mPetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the PetBean at that position from mPetList.
                PetBean bean = (PetBean) parent.getAdapter().getItem(position);
                if(bean != null) {
                    mSelectPet = bean;
                    hidePets();
                    // Persisting the id lets initSelectPet restore this pet next time when no
                    // "pet" extra is passed.
                    BowlPreferencesStore.saveLastFeedGuidePet(getLoginAccount(), mSelectPet.id);
                    // Both loads read mSelectPet, so it is assigned before them. loadBowlData also
                    // stops any sync still running for the old pet.
                    loadData();
                    loadBowlData();
                    refreshTitleIcon();
                }
            }
        });

        mFeedRangeMoreView = findViewById(R.id.feed_range_more_info);
        mFeedAverageMoreView = findViewById(R.id.feed_average_more_info);

        mFeedRangeMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getDialogModule().showOneButtonDialog(getString(R.string.pet_text_2012), getString(R.string.pet_text_2013), null);
            }
        });

        mFeedAverageMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getDialogModule().showOneButtonDialog(getString(R.string.pet_text_2014), getString(R.string.pet_text_2013), null);
            }
        });
    }

    private void refreshTitleIcon() {
        if(mSelectPet != null) {
            mSelectPetIcon.setImageURI(Uri.parse(ImageDisplayer.getS60PicUrl(mSelectPet.icon)));
        }
    }

    private void showPets() {
        isPetsShow = true;
        // The slide distance depends on Helper.isFullScreen(). hidePets always slides back by the
        // larger value, above the start position.
        int translationY = ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421 : 396);
        ObjectAnimator o = ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", translationY);
        o.start();
        mBackGroundView.setVisibility(View.VISIBLE);
        // Rebinding the grid redraws the selection overlay for the current mSelectPet.
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePets() {
        isPetsShow = false;
        int translationY = -ScreenUtils.dp2px(getContext(), 421);
        ObjectAnimator o = ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", translationY);
        o.start();
        mBackGroundView.setVisibility(View.GONE);
    }

    /**
     * Binds mPetList into the picker grid, and marks the pet whose id equals mSelectPet's with an
     * overlay and a check view.
     */
    private class PetsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the list is only read here and never reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once, and their view lookups are cached in a PetViewHolder
                // stored as the tag. Recycled rows reuse the holder.
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            final PetBean pet = (PetBean) getItem(position);

            String avatar = pet.icon;
            if (!TextUtils.isEmpty(avatar)) {
                // Only icons that start with "http" are rewritten to the WebP 160 URL. Other
                // values, including empty ones, are passed to UriUtils.parseUri unchanged.
                if (avatar.indexOf("http") == 0) {
                    avatar = ImageDisplayer.getWebP160PicUrl(avatar);
                }
            }

            holder.icon.setImageURI(UriUtils.parseUri(avatar));

            ArrayList<Drawable> overlays = new ArrayList<Drawable>();
            if (mSelectPet != null && mSelectPet.id == pet.id) {
                overlays.add(getResources().getDrawable(R.drawable.cc507daf));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            // The hierarchy is rebuilt on every bind, so a recycled row never keeps the previous
            // pet's overlay. Rounding is set to a circle each time.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).setOverlays(overlays).build();
            hierarchy.setRoundingParams(RoundingParams.asCircle());
            holder.icon.setHierarchy(hierarchy);

            holder.name.setText(pet.name);
            return convertView;
        }

    }

    /**
     * Holds the icon, name and selection views of one picker row, looked up once when the row is
     * inflated.
     */
    private class PetViewHolder {

        public SimpleDraweeView icon;

        public TextView name;

        public ImageView selectView;

        public PetViewHolder(View v) {
            icon = (SimpleDraweeView) v.findViewById(R.id.icon);
            name = (TextView) v.findViewById(R.id.name);
            selectView = (ImageView)v.findViewById(R.id.pet_select);
        }
    }

}

/*
 * Shows one pet's daily bowl feeding chart, lets the user switch pets through a drop-down grid,
 * and syncs feeding records from that pet's bowl over Bluetooth. onCreate picks the selected pet
 * and builds the views, and onPostCreate then scrolls the chart to today, loads daily statistics,
 * starts the bowl sync and registers for delete events. Picking another pet in the grid saves it
 * as the last choice, reloads the statistics and restarts the sync. Sync callbacks update the sync
 * view on the UI thread, and once every record is uploaded the statistics are loaded again.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.sharepre.utils.BowlPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.ui.event.FeedInfoDeleteEvent;
import callara.client.android.petstar.ui.hardware.bowl.view.BowlDataSyncView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class BowlFeedActivity extends PetstarActivity {

    /**
     * Puts the list under "petList" but sets no "pet" extra, so onCreate falls back to the stored
     * or first pet. The cast to Serializable throws ClassCastException if the runtime list type
     * does not implement it.
     */
    public static void launch(Activity activity, List<PetBean> data) {
        Intent intent = new Intent(activity, BowlFeedActivity.class);
        intent.putExtra("petList", (Serializable) data);
        activity.startActivity(intent);
    }

    private LayoutInflater mLayoutInflater;
    private List<PetBean> mPetList;
    /**
     * The pet whose statistics, chart and bowl sync are shown; every load reads its id, so it must
     * be set before loadData or loadBowlData runs.
     */
    private PetBean mSelectPet;
    private View mBackGroundView;
    private SimpleDraweeView mSelectPetIcon;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single running sync; loadBowlData stops and releases it before creating a replacement.
     */
    private SyncDataRunnable mDataRunable;

    private BowlDataSyncView mSyncView;
    private TextView mPramText;
    private BowlEatingChart mChart;
    private RecyclerView mListView;

    /**
     * Tracks whether the pet grid is slid open, so the icon click toggles between showPets and
     * hidePets.
     */
    private boolean isPetsShow;

    /**
     * Only delegates to the superclass.
     */
    @Override
    public DialogModule getDialogModule() {
        return super.getDialogModule();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dialy_feed);
        mPetList = (List<PetBean>) getIntent().getSerializableExtra("petList");
        // Optional preselected pet; when absent it stays null and initSelectPet chooses one.
        mSelectPet = (PetBean) getIntent().getSerializableExtra("pet");
        // finish() does not stop onCreate, so with an empty or missing list it returns at once
        // rather than letting initSelectPet hit get(0) on an empty or null list.
        if (mPetList == null || mPetList.isEmpty()) {
            finish();
            return;
        }
        // initSelectPet must run before initView, because refreshTitleIcon and the grid adapter
        // read mSelectPet to draw the icon and the selection mark.
        initSelectPet();
        initTitleBar();
        initView();
        mListView = (RecyclerView) findViewById(R.id.list);
        final TextView date = (TextView) findViewById(R.id.date);
        // The day click reads mSelectPet when tapped, so the detail screen opens for whichever pet
        // is selected at that moment.
        mChart = new BowlEatingChart(mListView) {
            @Override
            public void onDayClick(long dateMs) {
                BowlFeedDetailActivity.launch(getActivity(), mSelectPet, dateMs);
            }
        };
        // On each scroll the header is rebuilt from the chart's first date, formatted with its
        // year and month, so the label follows the visible range.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                long ms = mChart.getFirstDate();
                String dateStr = String.format(PetStringUtil.getString(R.string.year_month_format), TimeUtils.getYear(ms), TimeUtils.getMonth(ms));
                date.setText(dateStr);
            }
        });
    }


    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Scrolls before data arrives so the chart is already positioned at today when
        // notifyUpdate fills it.
        mChart.scrollToToday();
        loadData();
        loadBowlData();
        // Registered here and unregistered in onRelease, pairing the subscription with the
        // activity's lifetime.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Both the cached result and the fresh result are passed to the chart, so it can be drawn
     * twice: first from cache, then from the network. Errors only show a toast and leave the chart
     * as it was.
     */
    private void loadData() {
        BowlController.getInstance().getDailyStatistics(getLoginAccount(), mSelectPet.id, new Listener<BowlDailyStatisticListBean>() {
            @Override
            public void onCacheComplete(Controller controller, BowlDailyStatisticListBean bean) {
                super.onCacheComplete(controller, bean);
                mChart.notifyUpdate(bean);
            }

            @Override
            public void onNext(Controller controller, BowlDailyStatisticListBean bean) {
                super.onNext(controller, bean);
                mChart.notifyUpdate(bean);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Does nothing when the selected pet has no bowlInfo. Otherwise it stops and releases any
     * previous sync and its view, reuses a lazily fetched Bluetooth adapter, and starts a new
     * runnable for the bowl's id.
     */
    private void loadBowlData() {
        if (mSelectPet.bowlInfo != null) {
            if (mDataRunable != null) {
                mDataRunable.stopAndRelease();
                mSyncView.release();
                mDataRunable = null;
            }
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(getContext());
            }
            final BowlHardware hardware = new BowlHardware(mSelectPet.bowlInfo.id);
            // Captured so onGetPower uploads for the pet this sync started with, not a later
            // selection.
            final PetBean syncPet = mSelectPet;
            mDataRunable = new SyncDataRunnable(getContext(), mBluetoothAdapter, hardware);
            mDataRunable.setSyncDataListener(new SyncDataRunnable.SyncDataListener() {
                @Override
                public void onStartAll() {

                }

                @Override
                public void onStart(final BowlHardware bowlHardware) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Callbacks for other hardware are ignored; only the bowl created for
                            // this sync drives the sync view.
                            if (bowlHardware.equals(hardware)) {
                                mSyncView.show(BowlFeedActivity.this.getString(R.string.pet_text_2016));
                            }
                        }
                    });
                }

                @Override
                public void onGetPower(final BowlHardware hardware, int power) {
                    // Uses the pet captured when this sync started, so the upload goes to the
                    // bowl that reported the power even if the selection has changed.
                    BowlController.getInstance().uploadElectricity(getLoginAccount(), syncPet.bowlInfo.id, power, null);
                }

                @Override
                public void onProgress(final BowlHardware bowlHardware, final int progress, final int length) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bowlHardware.equals(hardware)) {
                                // Float math avoids integer division rounding every partial step
                                // to 0; for example progress 30 of length 120 gives 30 * 1.0 / 120
                                // * 100 = 25 percent.
                                mSyncView.setProgress((int) (progress * 1.0f / length * 100.0f));
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final BowlHardware bowlHardware, final int length) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bowlHardware.equals(hardware)) {
                                // A zero record count picks one message and any other count picks
                                // another; either way the view hides itself 2000 ms later.
                                mSyncView.setMessage(BowlFeedActivity.this.getString(length == 0 ? R.string.pet_text_2019 : R.string.pet_text_2017));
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
                public void onFail(final BowlHardware bowlHardware, boolean isTimeOut) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bowlHardware.equals(hardware)) {
                                // Failure, timed out or not, shows the same message and the same
                                // 2000 ms auto-hide as success.
                                mSyncView.setMessage(BowlFeedActivity.this.getString(R.string.pet_text_2018));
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
                public void onCompleteAll(int length) {
                    // Uploads the synced records to the server and reloads the statistics once
                    // that call completes, so the chart includes the newly synced data.
                    BowlController.getInstance().bowlUploadRecords(getLoginAccount(), new Listener<Boolean>(){
                        @Override
                        public void onComplete(Controller controller) {
                            loadData();
                        }
                    });
                }

                @Override
                public void onBluetoothException(ClientException ex) {
                    // Bluetooth errors only produce a toast; the sync view is not hidden here.
                    ToastUtils.show(getContext(), ex.getDetail());
                }
            });
            mDataRunable.start();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Precedence: the intent's "pet" extra, then the stored last pet id if it is still in the
     * list, then the first pet. For example, with a stored id of 7 and no pet with id 7 in the
     * list, the first pet is chosen; -1 means nothing was stored.
     */
    private void initSelectPet() {
        if (mSelectPet == null) {
            long lastPetId = BowlPreferencesStore.getLastDailyFeedPet(getLoginAccount());
            if (lastPetId != -1) {
                for (PetBean bean : mPetList) {
                    if (bean.id == lastPetId) {
                        mSelectPet = bean;
                        break;
                    }
                }
                if (mSelectPet == null) {
                    mSelectPet = mPetList.get(0);
                }
            } else {
                mSelectPet = mPetList.get(0);
            }
        }
    }

    private void initView() {
        mPramText = (TextView) findViewById(R.id.feed_pram);
        // The unit label depends on the account's isPram setting.
        boolean pram = BowlController.getInstance().isPram(getLoginAccount());
        mPramText.setText(getString(pram ? R.string.daily_feed_g : R.string.daily_feed_p));
        mSyncView = (BowlDataSyncView) findViewById(R.id.sync_view);
        mBackGroundView = findViewById(R.id.background);
        // The background view is shown only while the grid is open, so tapping it closes the grid.
        mBackGroundView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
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
        // With a single pet the indicator is hidden and the icon gets no click listener, so the
        // grid can never be opened.
        if (mPetList.size() == 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mSelectPetIcon.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (!isPetsShow) {
                        showPets();
                    } else {
                        hidePets();
                    }
                }
            });
        }
        refreshTitleIcon();
        // Each pet is given 72 dp, capped at the screen width. For example, 3 pets need 216 dp
        // converted to pixels and get 3 columns of a third of that each; 10 pets need 720 dp,
        // which is capped to the screen width when the screen is narrower, split into at most 4
        // columns.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mPetGridView.getLayoutParams();
        params.width = width;
        mPetGridView.setLayoutParams(params);
        int columnCount = 4;
        if (mPetList.size() <= columnCount) {
            columnCount = mPetList.size();
        }
        int columnWidth = 0;
        // onCreate returns early on an empty list, so the count is positive here; the check still
        // keeps the division from dividing by zero.
        if (columnCount > 0) {
            columnWidth = width / columnCount;
        }
        mPetGridView.setColumnWidth(columnWidth);
        mPetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a pet closes the grid, stores its id for the next visit, updates the
                // title icon, and reloads both the statistics and the bowl sync for it.
                PetBean bean = (PetBean) parent.getAdapter().getItem(position);
                if (bean != null) {
                    mSelectPet = bean;
                    hidePets();
                    BowlPreferencesStore.saveLastDailyFeedPet(getLoginAccount(), mSelectPet.id);
                    refreshTitleIcon();
                    loadData();
                    loadBowlData();
                }
            }
        });
    }

    /**
     * Uses the small S60 variant of the pet's icon URL for the title icon.
     */
    private void refreshTitleIcon() {
        if (mSelectPet != null) {
            mSelectPetIcon.setImageURI(Uri.parse(ImageDisplayer.getS60PicUrl(mSelectPet.icon)));
        }
    }

    /**
     * Slides the grid layout by a dp offset that depends on Helper.isFullScreen, shows the
     * background catcher, and rebinds the items so the selection mark matches the current
     * mSelectPet.
     */
    private void showPets() {
        isPetsShow = true;
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", ScreenUtils.dp2px(getContext(),
                Helper.isFullScreen() ? 421.0F : 396.0F)).start();
        mBackGroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePets() {
        isPetsShow = false;
        // Moves the layout to a negative offset of the same full-screen size, taking it off screen
        // whatever mode it was opened in.
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", -ScreenUtils.dp2px(getContext(), 421.0F)).start();
        mBackGroundView.setVisibility(View.GONE);
    }

    /**
     * Caches one grid item's child views and is stored as the item view's tag, so recycled views
     * skip findViewById.
     */
    private class PetViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View itemView) {
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            selectView = (ImageView) itemView.findViewById(R.id.pet_select);
        }
    }

    private class PetsRecyclerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads mPetList directly, so the grid always reflects the list passed in the intent.
            return mPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since the list is not reordered while the activity runs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                viewHolder = new PetViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PetViewHolder) convertView.getTag();
            }

            PetBean itemData = getItem(position);

            String icon = itemData.icon;
            // Only URLs beginning with "http" are converted to the WebP 160 form; any other value
            // is parsed unchanged.
            if (!TextUtils.isEmpty(icon) && icon.indexOf("http") == 0) {
                icon = ImageDisplayer.getWebP160PicUrl(icon);
            }
            viewHolder.icon.setImageURI(UriUtils.parseUri(icon));

            // Selected pet gets an overlay on its icon
            ArrayList<Drawable> overlays = new ArrayList<>();
            if (mSelectPet != null && mSelectPet.id == itemData.id) {
                overlays.add(getResources().getDrawable(R.drawable.cc507daf));
                viewHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectView.setVisibility(View.GONE);
            }
            // A fresh hierarchy is built on every bind, so a recycled view never keeps the
            // previous pet's overlay; the circle rounding is applied each time for the same
            // reason.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).setOverlays(overlays).build();
            hierarchy.setRoundingParams(RoundingParams.asCircle());
            viewHolder.icon.setHierarchy(hierarchy);

            viewHolder.name.setText(itemData.name);

            return convertView;
        }
    }

    /**
     * A deleted feeding record changes the daily totals, so the statistics are reloaded on the
     * main thread to redraw the chart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedInfoDeleteEvent event) {
        loadData();
    }
}

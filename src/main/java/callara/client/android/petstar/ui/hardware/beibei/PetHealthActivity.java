/*
 * Shows one pet's daily health screen: activity and rank, sleep, and calorie use, with a date
 * strip on top and a pet picker in the title. The pet list comes in the launch intent, and the
 * selected pet comes from the intent, else the account's stored last choice, else the first pet.
 * mSelectPet and mSelectTime are shared state that the picker grid, the date strip and the
 * calendar activity's result all change, and each change calls loadHealthListData. That call
 * cancels the previous request and binds the cached answer, then the network answer, into four
 * prebuilt holders. A RecyclerView adapter hands out these holders by position.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import callara.client.android.petstar.ui.hardware.beibei.view.PetActiveView;
import callara.client.android.petstar.ui.hardware.beibei.view.PetConsumeView;
import callara.client.android.petstar.ui.hardware.beibei.view.PetSleepView;
import callara.client.android.petstar.ui.pet.PetFoodListActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetHealthActivity extends PetstarActivity{
    /**
     * Request codes for the activities started from this screen; onActivityResult matches them
     * against the returned requestCode.
     */
    public static final int REQUEST_CALENDAR = 1;
    public static final int REQUEST_PETFOOD = 2;
    public static final int REQUEST_PET_WEIGHT = 3;
    public static final int REQUEST_PET_RANK = 4;

    /**
     * Divisors that turn normalCost and sportsCost into fractions for PetConsumeView, with no
     * clamping here: normalCost 1250 gives 0.5, and sportsCost 600 gives 1.2.
     */
    public static final int MAX_BASE_CONSUME = 2500;
    public static final int MAX_SPORT_CONSUME = 500;

    private RecyclerView mListView;

    private View mBackGroundView;
    /**
     * Tracks whether the pet picker panel is open, so the title icon click can choose between
     * showPets and hidePets.
     */
    private boolean mIsPetsShow = false;
    private LayoutInflater mLayoutInflater;
    private SimpleDraweeView mSelectPetIcon;
    /**
     * Day being viewed, in millis; onPostCreate and the picker set it to today's day start, and
     * the calendar result and the date strip change it.
     */
    private long mSelectTime;
    /**
     * Shared by the sleep and consume views; refreshChart starts it, and onRelease removes its
     * listeners.
     */
    private HealthAnimController mAnimController;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    private List<PetBean> mPetList;
    /**
     * Latest health data for the selected pet and day; it stays null until the first load answers,
     * which is why the food click checks it.
     */
    private HealthManageBean mHealthBean;
    private PetBean mSelectPet;

    private SimpleCalendarHolder mSimpleCalendarHolder;
    private ActiveHolder mActiveHolder;
    private SleepHolder mSleepHolder;
    private ConsumeHolder mConsumeHolder;

    /**
     * Health request in flight, kept so the next loadHealthListData can cancel it.
     */
    private Controller mController;

    /**
     * Selected pet's weight, copied from the account's pets in ConsumeHolder.bindData; the
     * weight-change event handler reads it to decide whether to reload.
     */
    private int mCurrentPetWeight = 0;

    /**
     * The list is cast to Serializable, so it must be a serializable List at runtime; a null or
     * empty list makes onCreate finish at once.
     */
    public static void launch(Activity activity, List<PetBean> petList) {
        Intent intent = new Intent(activity, PetHealthActivity.class);
        intent.putExtra("petList", (Serializable)petList);
        activity.startActivity(intent);
    }

    /**
     * Like the other launch, but also passes a pet that onCreate uses as the selection in place of
     * the stored last choice.
     */
    public static void launch(Activity activity, List<PetBean> petList, PetBean pet) {
        Intent intent = new Intent(activity, PetHealthActivity.class);
        intent.putExtra("petList", (Serializable)petList);
        intent.putExtra("pet", pet);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_health);
        // Read first so that initSelectPet only falls back to the stored or first pet when the
        // intent carries none.
        mSelectPet = (PetBean) getIntent().getSerializableExtra("pet");
        mPetList = (List<PetBean>) getIntent().getSerializableExtra("petList");
        if (mPetList == null || mPetList.isEmpty()) {
            finish();
            return;
        }
        // initSelectPet runs before initView because refreshTitleIcon inside initView needs
        // mSelectPet; initViewHolders runs after, once mListView exists to serve as inflation
        // parent.
        initSelectPet();
        initView();
        initViewHolders();
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and unregistered in onRelease; onEventMainThread receives pet weight
        // changes.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Starts on today's day start, so both loads below ask for today's data.
        mSelectTime = TimeUtils.getDayMills(System.currentTimeMillis());

        loadPowerData();
        loadHealthListData();
    }

    /**
     * The back view finishes the screen; the right view opens the calendar for the selected pet
     * and current day, and its answer comes back as REQUEST_CALENDAR.
     */
    private void initTitleBar(){
        TitleBar mTitleBar=(TitleBar)this.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_377));
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PetCalendarActivity.launchForHealth(PetHealthActivity.this, mSelectPet.id, mSelectTime, REQUEST_CALENDAR);
                HardwareStatistics.addStatisticEvent(31007015);
            }
        });
    }

    private void initView(){
        mListView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mBackGroundView = findViewById(R.id.background);
        // Semi-opaque backdrop that is visible only while the picker is open; tapping it closes
        // the picker.
        mBackGroundView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    hidePets();
                }
            });
        GridView mPetGridView = (GridView)findViewById(R.id.pets_recycler_view);
        mPetGridView.setAdapter(mPetsRecyclerAdapter = new PetsRecyclerAdapter());
        mLayoutInflater = getLayoutInflater();
        HealthDataAdapter adapter = new HealthDataAdapter();

        mSelectPetIcon = (SimpleDraweeView)findViewById(R.id.select_pet_icon);

        // With one pet the arrow is hidden and the icon gets no click listener, so the picker can
        // never open.
        if(mPetList.size()==1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mSelectPetIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (!mIsPetsShow) {
                        showPets();
                    } else {
                        hidePets();
                    }
                }
            });
        }

        refreshTitleIcon();

        mListView.setAdapter(adapter);

        // Grid width is 72dp per pet, capped at screen width; with 3 pets that is 216dp, split
        // into 3 columns of 72dp.
        int width = ScreenUtils.dp2px(getContext(), 72 * mPetList.size());
        width = Math.min(width, ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mPetGridView.getLayoutParams();
        params.width = width;
        mPetGridView.setLayoutParams(params);

        // At most 4 columns, so with 6 pets the width is min(432dp, screen) over 4 columns and the
        // other 2 pets wrap to a second row; the zero check only guards the division.
        int columnCount = mPetList.size() > 4 ? 4 : mPetList.size();
        int columnWidth = 0;
        if (columnCount > 0) {
            columnWidth = width / columnCount;
        }
        mPetGridView.setColumnWidth(columnWidth);

        // Picking a pet resets the day to today, syncs the date strip, stores the choice for this
        // account, reloads data, updates both icons, and reInits the pager so its pages ask for
        // the new pet's status.
        mPetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                PetBean petBean = (PetBean) parent.getAdapter().getItem(position);
                if (petBean != null) {
                    mSelectPet = petBean;
                    mSelectTime = TimeUtils.getDayMills(System.currentTimeMillis());
                    mSimpleCalendarHolder.refreshSelect(mSelectTime);
                    hidePets();
                    HardwarePreferencesStore.saveLastChoiceHealthPet(getLoginAccount(), mSelectPet.id);
                    loadHealthListData();
                    refreshTitleIcon();
                    refreshActiveIcon();
                    mSimpleCalendarHolder.dateSwitchViewPager.reInit();
                }
            }
        });
    }

    /**
     * Fallback order: the stored id of -1 means no stored choice, so the first pet is used; a
     * stored id that no longer matches any pet in the list also falls back to the first pet.
     */
    private void initSelectPet() {
        if (mSelectPet == null) {
            long petId = HardwarePreferencesStore.getLastChoiceHealthPet(getLoginAccount());
            if (petId != -1) {
                PetBean lastPet = null;
                for (PetBean bean : mPetList) {
                    if (bean.id == petId) {
                        lastPet = bean;
                        break;
                    }
                }
                if (lastPet != null) {
                    mSelectPet = lastPet;
                } else {
                    mSelectPet = mPetList.get(0);
                }
            } else {
                mSelectPet = mPetList.get(0);
            }
        }
    }

    /**
     * Holders are inflated once against mListView without attaching them (false), and the adapter
     * returns these same instances; the sleep and consume views share one animation controller.
     */
    private void initViewHolders() {
        mAnimController = new HealthAnimController();
        mSimpleCalendarHolder = new SimpleCalendarHolder(getLayoutInflater().inflate(R.layout.health_calendar_item,
            mListView, false));
        mActiveHolder = new ActiveHolder(getLayoutInflater().inflate(R.layout.health_active_item,
            mListView, false));
        mSleepHolder = new SleepHolder(getLayoutInflater().inflate(R.layout.health_sleep_item, mListView, false));
        mSleepHolder.mPetSleepView.setAnimController(mAnimController);
        mConsumeHolder = new ConsumeHolder(getLayoutInflater().inflate(R.layout.health_consume_item, mListView, false));
        mConsumeHolder.mPetConsumeView.setAnimController(mAnimController);
        // Called here as well as in the picker because mActiveHolder is still null when initView
        // runs refreshTitleIcon.
        refreshActiveIcon();
    }

    private void refreshTitleIcon() {
        if (mSelectPet != null) {
            mSelectPetIcon.setImageURI(Uri.parse(ImageDisplayer.getS60PicUrl(mSelectPet.icon)));
        }
    }

    private void refreshActiveIcon() {
        if (mSelectPet != null && mActiveHolder != null) {
            mActiveHolder.mPetIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(mSelectPet.icon)));
        }
    }

    /**
     * The counter rises before the request, so the check runs on at most three visits per account
     * (counts 0, 1, 2), whether or not the dialog is shown.
     */
    private void loadPowerData() {
        int count = HardwarePreferencesStore.getShowPowersaveDialogCount(getLoginAccount());
        if (count < 3) {
            HardwarePreferencesStore.setShowPowersaveDialogCount(getLoginAccount(), ++count);
            HardwareController.getInstance().getNotice(getLoginAccount(), new Listener<SettingNoticeBean>() {
                @Override
                public void onComplete(Controller controller) {
                    // Reads the notice setting from the account after getNotice completes; the
                    // dialog shows when BitUtils.checkBitValue(bytes[3], 3) is false for the bytes
                    // from Helper.int2Bytes.
                    int data = getLoginAccount().getHardwareNoticeSetting();
                    byte[] bytes = Helper.int2Bytes(data);
                    boolean noPowerSave = !BitUtils.checkBitValue(bytes[3], 3);
                    if (noPowerSave) {
                        showPowersaveDialog();
                    }
                }
            });
        }
    }

    /**
     * The positive button opens the hardware settings screen; the negative button has no callback,
     * so it only closes the dialog.
     */
    private void showPowersaveDialog() {
        // A dialog of its own: the screen's dialog is closed when each of its loads is answered.
        new MaterialDialog.Builder(this).content(PetStringUtil.getString(R.string.pet_text_1522))
                .positiveText(PetStringUtil.getString(R.string.pet_text_1524))
                .negativeText(PetStringUtil.getString(R.string.pet_text_1523))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                HardwareSettingActivity.launch(getActivity());
            }
        }).show();
    }

    /**
     * 获取宠物的运动状态, 睡眠状态和进食消耗
     */
    private void loadHealthListData() {
        // Cancelling first keeps an old answer for a previous pet or day from overwriting the new
        // one.
        cancelController(mController);

        mController = HardwareController.getInstance().getHealthManage(getLoginAccount(), mSelectPet.id,
                mSelectTime, new Listener<HealthManageBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), true);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, HealthManageBean healthManageBean) {
                        // Cached data is bound at once, and onNext later rebinds with fresh data;
                        // the holders' change checks decide whether each bind animates.
                        mHealthBean = healthManageBean;
                        refreshChart();
                    }

                    @Override
                    public void onNext(Controller controller, HealthManageBean healthManageBean) {
                        getDialogModule().dismissDialog();
                        mHealthBean = healthManageBean;
                        refreshChart();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
    }

    /**
     * All three binds run every time because each result is stored before the test; the animation
     * starts if any holder reports new data, so an answer with the same updateTime and totals as
     * before leaves the charts still.
     */
    private void refreshChart() {
        boolean activeBreak = mActiveHolder.bindData(mHealthBean);
        boolean sleepBreak = mSleepHolder.bindData(mHealthBean);
        boolean consumeBreak = mConsumeHolder.bindData(mHealthBean);
        if (!activeBreak || !sleepBreak || !consumeBreak) {
            mAnimController.startAnim();
        }
    }

    /**
     * Reloads only while mCurrentPetWeight is not above 0, meaning the consume card shows the
     * add-weight prompt, and only if the selected pet is still among the account's pets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        if (mCurrentPetWeight > 0) {
            return;
        }
        List<PetBean> pets = getLoginAccount().getPets();
        for (PetBean pet : pets) {
            if (pet.id == mSelectPet.id) {
                loadHealthListData();
                return;
            }
        }
    }

    /**
     * Splits a duration into whole hours and minutes, rounding up to the minute after dropping
     * sub-second millis: 5,430,000 ms is 5430 s, or 90.5 min, which rounds up to 91 and gives [1,
     * 31]; 60,999 ms gives 60 s and so [0, 1]; 0 gives [0, 0].
     */
    private int[] getUnitTimeFromMills(long mills) {
        int minutes = (int) Math.ceil(mills / 1000L / 60.0f);
        int hour = minutes / 60;
        int resultMinute = minutes - 60 * hour;
        int[] result = new int[2];
        result[0] = hour;
        result[1] = resultMinute;
        return result;
    }

    /**
     * Slides the panel to an absolute translationY of 421dp in full screen, or 396dp otherwise,
     * and redraws the grid so the selection mark follows mSelectPet.
     */
    private void showPets(){
        mIsPetsShow=true;
        ObjectAnimator animator=ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421 : 396));
        animator.start();
        mBackGroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the panel to -421dp whatever showPets used, and hides the backdrop.
     */
    private void hidePets(){
        mIsPetsShow=false;
        ObjectAnimator animator=ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", -ScreenUtils.dp2px(getContext(), 421));
        animator.start();
        mBackGroundView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CALENDAR) {
            // The calendar's chosen time is normalised to its day start before the strip and data
            // are updated.
            if (resultCode == PetCalendarActivity.RESULT_DAY) {//查看某天数据
                long timeMills = data.getLongExtra("time", 0);
                mSelectTime = TimeUtils.getDayMills(timeMills);
                mSimpleCalendarHolder.refreshSelect(mSelectTime);
                loadHealthListData();
            }
        } else if (requestCode == REQUEST_PETFOOD) {
            if (resultCode == Activity.RESULT_OK) {//添加宠物食物
                // Sends both the previous food (mHealthBean.food) and the chosen one; the data is
                // reloaded once the update completes. mHealthBean is set here because the food
                // click only launches when it is non-null.
                PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
                PetController.getInstance().updatePetFood(getLoginAccount(), mSelectPet.id, mHealthBean.food,
                        foodBean, new Listener<Boolean>() {
                            @Override
                            public void onComplete(Controller controller) {
                                super.onComplete(controller);
                                loadHealthListData();
                            }
                        });
            }
        } else if (requestCode == REQUEST_PET_WEIGHT) {
            if (resultCode == Activity.RESULT_OK) {
                //修改宠物体重返回
                loadHealthListData();
            }
        } else if (requestCode == REQUEST_PET_RANK) {
            //查看宠物排名
            if (resultCode == Activity.RESULT_OK) {
                // Writes the rank into the current data and rebinds only the activity card;
                // updateTime does not change, so ActiveHolder reports no change and nothing
                // animates.
                int rank = data.getIntExtra("sportsRanks", -1);
                if (rank != -1) {
                    mHealthBean.rank  = rank;
                    mActiveHolder.bindData(mHealthBean);
                }
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        mAnimController.removeAllListener();
    	EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    // 宠物列表项的样式
    private class PetViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            this.icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
            this.selectView = (ImageView) view.findViewById(R.id.pet_select);

        }
    }

    // 宠物列表 Adapter 对宠物列表进行填充展示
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            PetBean bean = getItem(position);
            String avatar = bean.icon;
            // Only values starting with "http" are rewritten to the 160 WebP size; anything else,
            // including empty, goes to UriUtils.parseUri unchanged.
            if(!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0){
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            holder.icon.setImageURI(UriUtils.parseUri(avatar));

            //选中框
            ArrayList<Drawable> draweeArray = new ArrayList<>();
            if(mSelectPet != null && mSelectPet.id == bean.id){
                draweeArray.add(getResources().getDrawable(R.drawable.cc507daf));
                holder.selectView.setVisibility(View.VISIBLE);
            }else{
                holder.selectView.setVisibility(View.GONE);
            }

            GenericDraweeHierarchy hierarchy=GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setOverlays(draweeArray).build();
            hierarchy.setRoundingParams(RoundingParams.asCircle());
            holder.icon.setHierarchy(hierarchy);

            holder.name.setText(bean.name);
            return convertView;
        }
    }

    /**
     * Calorie card; one onClick serves the add-weight button, the add-food layout and the food
     * info layout.
     */
    class ConsumeHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mCurrentConsumeTv;
        TextView mNormalConsumeTv;
        TextView mSportConsumeTv;
        TextView mIngestionCostTv;
        TextView mNoDataTv;
        PetConsumeView mPetConsumeView;
        LinearLayout mAddFoodLy;
        LinearLayout mCurrentConsumeLy;
        LinearLayout mAddWeightLy;
        RelativeLayout mFoodInfoLayout;
        LinearLayout mAddWeightBtn;
        View mDivider;
        HealthManageBean mHealthManageBean;

        public ConsumeHolder(View itemView) {
            super(itemView);
            mCurrentConsumeLy = (LinearLayout) itemView.findViewById(R.id.current_consume_layout);
            mCurrentConsumeTv = (TextView) itemView.findViewById(R.id.current_consume);
            mNormalConsumeTv = (TextView) itemView.findViewById(R.id.normal_consume);
            mSportConsumeTv = (TextView) itemView.findViewById(R.id.sport_consume);
            mPetConsumeView = (PetConsumeView) itemView.findViewById(R.id.pet_consume);
            mFoodInfoLayout = (RelativeLayout) itemView.findViewById(R.id.food_info);
            mIngestionCostTv = (TextView) itemView.findViewById(R.id.ingestionCost);
            mAddFoodLy = (LinearLayout) itemView.findViewById(R.id.food_add);
            mAddWeightLy = (LinearLayout) itemView.findViewById(R.id.add_weight_layout);
            mAddWeightBtn = (LinearLayout) itemView.findViewById(R.id.add_weight_button);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
            mDivider = (View) itemView.findViewById(R.id.divider);
            mAddWeightBtn.setOnClickListener(this);
            mAddFoodLy.setOnClickListener(this);
            mFoodInfoLayout.setOnClickListener(this);
        }


        /**
         * Returns true only when the new data has the same normal-plus-sports total and the same
         * updateTime as the last bind; a first bind, null data or any change returns false. Null
         * is replaced by an empty bean so the views still get values.
         */
        public boolean bindData(HealthManageBean healthManageBean) {
            boolean returnBindBreak = true;
            if (healthManageBean == null) {
                healthManageBean = new HealthManageBean();
                returnBindBreak = false;
            } else if (mHealthManageBean == null
                    || getTargetConsume(healthManageBean) != getTargetConsume(mHealthManageBean)
                    || healthManageBean.updateTime != mHealthManageBean.updateTime) {
                returnBindBreak = false;
            }
            mHealthManageBean = healthManageBean;

            // No break, so the last matching pet sets the weight; if none matches, the previous
            // weight is kept.
            for (PetBean petBean : getLoginAccount().getPets()) {
                if (petBean.id == mSelectPet.id) {
                    mCurrentPetWeight = petBean.weight;
                }
            }

            // Without a base cost the card shows the add-weight prompt when weight is 0 or less,
            // else a no-data text, and hides the consumption and food rows.
            if (healthManageBean.normalCost <= 0) {
                if (mCurrentPetWeight <= 0) {
                    mNoDataTv.setVisibility(View.GONE);
                    mAddWeightLy.setVisibility(View.VISIBLE);
                } else {
                    mAddWeightLy.setVisibility(View.GONE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
                mDivider.setVisibility(View.GONE);
                mAddFoodLy.setVisibility(View.GONE);
                mFoodInfoLayout.setVisibility(View.GONE);
                mCurrentConsumeLy.setVisibility(View.GONE);
            } else {
                mNoDataTv.setVisibility(View.GONE);
                mAddWeightLy.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
                mCurrentConsumeLy.setVisibility(View.VISIBLE);

                // With a cost, the food row shows the add-food entry while no food is set, and the
                // food details once one is.
                if (healthManageBean.food == null) {
                    mAddFoodLy.setVisibility(View.VISIBLE);
                    mFoodInfoLayout.setVisibility(View.GONE);
                } else {
                    mAddFoodLy.setVisibility(View.GONE);
                    mFoodInfoLayout.setVisibility(View.VISIBLE);
                }
            }

            // Total shown equals normal plus sports cost, for example 800 + 120 = 920.
            int consume = getTargetConsume(healthManageBean);
            mNormalConsumeTv.setText(String.valueOf(healthManageBean.normalCost));
            mSportConsumeTv.setText(String.valueOf(healthManageBean.sportsCost));
            mCurrentConsumeTv.setText(String.valueOf(consume));
            setCost(consume);
            mPetConsumeView.setBasePercent((float)healthManageBean.normalCost / MAX_BASE_CONSUME);
            mPetConsumeView.setSportPercent((float)healthManageBean.sportsCost / MAX_SPORT_CONSUME);
            return returnBindBreak;
        }

        /**
         * Does nothing while no food is set; otherwise it appends a grey unit built as "=" +
         * foodWeight + "g" + food name after the formatted total. It relies on mHealthManageBean,
         * which bindData assigns before calling.
         */
        private void setCost(int consume) {
            if (mHealthManageBean.food != null) {
                SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(getActivity(), mIngestionCostTv);
                replySpanBuild.appendNormalText(String.format(PetStringUtil.getString(R.string.pet_text_1034), consume))
                        .appendSpecialUnit(new SpecialTextUnit("=" + mHealthManageBean.foodWeight + "g" + mHealthManageBean.food.name, 0xFF999999));
                mIngestionCostTv.setText(replySpanBuild.build());
            }
        }

        private int getTargetConsume(HealthManageBean healthManageBean) {
            return healthManageBean.normalCost + healthManageBean.sportsCost;
        }

        /**
         * Food clicks do nothing until the first health data arrives, since the food result
         * handler reads mHealthBean.food.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_weight_button:
                    HardwareStatistics.addStatisticEvent(31007017);
                    EditPetInfoActivity.launchForSetWeight(PetHealthActivity.this, mSelectPet.id);
                    break;
                case R.id.food_add:
                case R.id.food_info:
                    if (mHealthBean != null) {
                        HardwareStatistics.addStatisticEvent(31007018);
                        PetFoodListActivity.launchForChoice(PetHealthActivity.this, mSelectPet.breed.raceId,
                                REQUEST_PETFOOD);
                    }
                    break;
            }
        }
    }

    /**
     * Sleep card; it shows total sleep and the light and deep split as hours and minutes.
     */
    class SleepHolder extends RecyclerView.ViewHolder {
        PetSleepView mPetSleepView;
        TextView mCurrentHour;
        TextView mCurrentMinutes;
        TextView mShallowHour;
        TextView mShallowMinutes;
        TextView mDeepHour;
        TextView mDeepMinutes;
        TextView mNoDataTv;
        LinearLayout mCurrentSleepLy;
        HealthManageBean mHealthManageBean;

        public SleepHolder(View itemView) {
            super(itemView);
            mPetSleepView = (PetSleepView) itemView.findViewById(R.id.sleep_view);
            mCurrentHour = (TextView) itemView.findViewById(R.id.current_sleep_hour);
            mCurrentMinutes = (TextView) itemView.findViewById(R.id.current_sleep_minutes);
            mShallowHour = (TextView) itemView.findViewById(R.id.shallow_sleep_hour);
            mShallowMinutes = (TextView) itemView.findViewById(R.id.shallow_sleep_minutes);
            mDeepHour = (TextView) itemView.findViewById(R.id.deep_sleep_hour);
            mDeepMinutes = (TextView) itemView.findViewById(R.id.deep_sleep_minutes);
            mCurrentSleepLy = (LinearLayout) itemView.findViewById(R.id.current_sleep_layout);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
        }

        /**
         * Returns true only when currSleep and updateTime match the last bound data; a first bind,
         * null input or a change returns false.
         */
        public boolean bindData(HealthManageBean healthManageBean) {
            boolean returnBindBreak = true;
            if (healthManageBean == null) {
                healthManageBean = new HealthManageBean();
                returnBindBreak = false;
            } else if (mHealthManageBean == null || healthManageBean.currSleep != mHealthManageBean.currSleep
                    || healthManageBean.updateTime != mHealthManageBean.updateTime) {
                returnBindBreak = false;
            }
            mHealthManageBean = healthManageBean;

            int[] currentTime = getUnitTimeFromMills(healthManageBean.currSleep);
            int[] shallowTime = getUnitTimeFromMills(healthManageBean.shallowSleep);
            int[] deepTime = getUnitTimeFromMills(healthManageBean.deepSleep);
            // A total of 0 or less shows the no-data text in place of the current-sleep row, but
            // the breakdown texts are still filled.
            if (healthManageBean.currSleep <= 0) {
                mNoDataTv.setVisibility(View.VISIBLE);
                mCurrentSleepLy.setVisibility(View.GONE);
            } else {
                mNoDataTv.setVisibility(View.GONE);
                mCurrentSleepLy.setVisibility(View.VISIBLE);
            }
            mCurrentHour.setText(String.valueOf(currentTime[0]));
            mCurrentMinutes.setText(String.valueOf(currentTime[1]));
            mShallowHour.setText(String.valueOf(shallowTime[0]));
            mShallowMinutes.setText(String.valueOf(shallowTime[1]));
            mDeepHour.setText(String.valueOf(deepTime[0]));
            mDeepMinutes.setText(String.valueOf(deepTime[1]));

            // Rebuilds minutes from the rounded parts; deep 1h30 (90) and shallow 2h30 (150) pass
            // 90 / 240 = 0.375, and a total of 0 clears the progress instead of dividing.
            float deep = deepTime[0] * 60 + deepTime[1];
            float shallow = shallowTime[0] * 60 + shallowTime[1];
            float total = deep + shallow;
            if (total <= 0) {
                mPetSleepView.setNoProgress();
            } else {
                float percent = deep / total;
                mPetSleepView.setLightSleepPercent(percent);
            }
            return returnBindBreak;
        }

    }

    /**
     * Activity card; it shows the rank, the step count and a link to the rank screen.
     */
    class ActiveHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mPetIcon;
        PetActiveView mPetActiveView;
        TextView mSportsRankTv;
        TextView mNoDataTv;
        LinearLayout mPetInfoLy;
        LinearLayout mRankLy;
        HealthManageBean mHealthManageBean;
        public ActiveHolder(View itemView) {
            super(itemView);
            mPetIcon = (SimpleDraweeView) itemView.findViewById(R.id.pet_icon);
            mSportsRankTv = (TextView) itemView.findViewById(R.id.tv_rank);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
            mPetInfoLy = (LinearLayout) itemView.findViewById(R.id.pet_info_layout);
            mRankLy = (LinearLayout) itemView.findViewById(R.id.rank_layout);
            mPetActiveView = (PetActiveView) itemView.findViewById(R.id.active_view);
        }

        /**
         * Returns true only when updateTime matches the last bound data, so a rank-only change
         * counts as unchanged; a first bind or null input returns false.
         */
        public boolean bindData(HealthManageBean healthManageBean) {
            boolean returnBindBreak = true;
            if (healthManageBean != null) {
                if (mHealthManageBean == null  || healthManageBean.updateTime != mHealthManageBean.updateTime) {
                    returnBindBreak = false;
                }
            } else {
                healthManageBean = new HealthManageBean();
                returnBindBreak = false;
            }
            mHealthManageBean = healthManageBean;

            if (healthManageBean.rank <= 0) {
                mNoDataTv.setVisibility(View.VISIBLE);
                mRankLy.setVisibility(View.GONE);
            } else {
                mNoDataTv.setVisibility(View.GONE);
                mRankLy.setVisibility(View.VISIBLE);
                mSportsRankTv.setText(String.valueOf(healthManageBean.rank));
            }
            mPetActiveView.setStepCount(healthManageBean.step);

            // Captured at bind time, so the rank screen opens with the values this bind displayed;
            // each bind replaces the listener.
            final int rank = healthManageBean.rank;
            final int step = healthManageBean.step;
            mPetInfoLy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    PetHealthRankActivity.launch(PetHealthActivity.this, mSelectPet, rank, step,
                            mSelectTime, REQUEST_PET_RANK);
                    HardwareStatistics.addStatisticEvent(31007016);
                }
            });
            return returnBindBreak;
        }
    }

    /**
     * Date strip row; it starts on today, and selecting a date sets mSelectTime and reloads, while
     * each page that is created asks for its range's status.
     */
    class SimpleCalendarHolder extends RecyclerView.ViewHolder {
        DateSwitchViewPager dateSwitchViewPager;

        public SimpleCalendarHolder(View itemView) {
            super(itemView);
            dateSwitchViewPager = (DateSwitchViewPager) itemView.findViewById(R.id.date_switch);
            dateSwitchViewPager.refreshSelect(TimeUtils.getDayMills(System.currentTimeMillis()));
            dateSwitchViewPager.setOnDateSelectListener(new DateSwitchViewPager.DateListener() {
                @Override
                public void onDateSelect(long timeMills) {
                    mSelectTime = timeMills;
                    loadHealthListData();
                }


                @Override
                public void onViewInstantiate(DateSwitchViewPager.SimpleCalendarPageHolder holder,
                                              long startTimeMills, long endTimeMills) {
                    loadDateHealthData(holder, startTimeMills, endTimeMills);
                }
            });

        }

        Controller mLastController;

        /**
         * Keeps one status request in flight; a new page's request cancels the previous one. The
         * range goes as "start,end", for example "1000,2000", and the page holder binds the
         * returned List<Long>.
         */
        public void loadDateHealthData(final DateSwitchViewPager.SimpleCalendarPageHolder holder, long startTimeMills, long endTimeMills) {
            cancelController(mLastController);
            mLastController = HardwareController.getInstance().getPetHealthStatus(getLoginAccount(), mSelectPet.id, startTimeMills + "," + endTimeMills,
                    new Listener<List<Long>>() {
                        @Override
                        public void onStart(Controller controller) {

                        }

                        @Override
                        public void onCacheComplete(Controller controller, List<Long> result) {//取缓存的数据
                            holder.bindData(result);
                        }

                        @Override
                        public void onCacheFail(Controller controller) {
                            // Shown only when nothing is cached; onNext and onError dismiss it.
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), true);
                        }

                        @Override
                        public void onNext(Controller controller, List<Long> result) {
                            getDialogModule().dismissDialog();
                            holder.bindData(result);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    });
        }

        /**
         * Passes through to the pager, so the picker and the calendar result can move the
         * highlighted day without starting a load.
         */
        public void refreshSelect(long time) {
            dateSwitchViewPager.refreshSelect(time);
        }
    }

    /**
     * Four fixed rows, and the view type equals the position, so each type maps to one prebuilt
     * holder: 0 calendar, 1 activity, 2 sleep, 3 consumption.
     */
    class HealthDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    holder = mSimpleCalendarHolder;
                    break;
                case 1:
                    holder = mActiveHolder;
                    break;
                case 2:
                    holder = mSleepHolder;
                    break;
                case 3:
                    holder = mConsumeHolder;
                    break;
                default:

                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return 4;
        }

    }
}

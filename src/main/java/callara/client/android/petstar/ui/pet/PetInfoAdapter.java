/*
 * Feeds a RecyclerView with one pet's page in three tabs: a record timeline, a grid of shares and
 * an info card with care notices. Position 0 belongs to the base header adapter and position 1 is
 * a pinned tab bar. The rows after it depend on mTabType, and a tab with nothing to show gets a
 * single placeholder row whose loading, no-data or fail text comes from mLoadStateMap. The owning
 * screen pushes data through the set, add and delete methods, and each of them builds a new list,
 * swaps it in and calls notifyDataSetChanged. Timeline rows print a date only on the first record
 * of each day, as precomputed by collectDateIds. Taps and long-presses go to OnPetAdapterListener
 * or open the share and notice screens.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.PetNoticeAdapter;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetInfoAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * View types for the rows after the base header. TYPE_EMPTY has no branch of its own in
     * onCreateContentView: it falls to the final else, which builds a LoadingView.
     */
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_SHARE_GRID = 3;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_INFO = 4;
    public static final int TYPE_SHARE_LIST = 6;
    public static final int TYPE_SHARE_LIST_SHARE = 7;
    public static final int TYPE_SHARE_LIST_TEXT = 8;
    public static final int TYPE_SHARE_LIST_EVENT = 9;

    /**
     * Given to every record type other than text, image, video and event; it is inflated and bound
     * exactly like an event row.
     */
    public static final int TYPE_SHARE_LIST_SYSTEM = 10;

    /**
     * Callbacks to the hosting screen. Every call site checks mOnPetAdapterListener for null
     * first, so an adapter without a listener ignores tab taps, retries, long-presses and food
     * taps.
     */
    public interface OnPetAdapterListener {
        void onClickShare();

        void onClickInfo();

        /**
         * The three load hooks are retry targets for the fail row, which calls the one that
         * matches the tab shown at the moment of the tap; any tab other than records or shares
         * gets onClickLoadInfo.
         */
        void OnClickLoadRecord();

        void onClickLoadShare();

        void onClickLoadInfo();

        /**
         * Sent on a long-press of a text, event or system record row; the adapter removes nothing
         * until deleteRecord is called.
         */
        void onClickDelete(PetRecordBean petRecordBean);


        void onClickPetFood();

    }

    public OnPetAdapterListener mOnPetAdapterListener;

    public void setPetAdapterListener(OnPetAdapterListener onPetAdapterListener) {
        mOnPetAdapterListener = onPetAdapterListener;
    }

    /**
     * Backing lists for the shares and records tabs, null until first set. Every mutator replaces
     * the reference with a fresh ArrayList instead of editing the current one, so a list handed
     * out earlier by a getter keeps its old contents.
     */
    private List<ShareBean> mShareBeans;
    private List<PetRecordBean> mPetRecordBeans;

    /**
     * Tab currently shown; the adapter starts on the record timeline.
     */
    private int mTabType = PetSpaceActivity.TAB_RECORD;
    private GetPetDetailBean mPetDetailBean;
    /**
     * Latest load status per tab constant, written by the notifyLoadingStateChangeOn* methods and
     * read only by the placeholder row.
     */
    private HashMap<Integer, Integer> mLoadStateMap = new HashMap<>();

    /**
     * createTime of the last record that got a date label. It carries over from one page to the
     * next so collectDateIds can continue a day across a page break.
     */
    private long mLastShowedDate;
    /**
     * recordIds whose rows print a date label; all other timeline rows print an empty label.
     */
    private ArrayList<Long> mNeedShowDateIds = new ArrayList<>();
    /**
     * Whether the viewer owns the pet, as given to setIsMe; only the info card reads it.
     */
    private boolean mIsMe;

    /**
     * Each of the three notify methods stores the state for its own tab unconditionally but
     * redraws only when that tab is visible; a hidden tab's state shows later, when switching to
     * it triggers a full refresh.
     */
    public void notifyLoadingStateChangeOnInfo(int loadingState) {
        setLoadStatus(PetSpaceActivity.TAB_INFO, loadingState);

        if (mTabType == PetSpaceActivity.TAB_INFO) {
            notifyDataSetChanged();
        }
    }

    public void notifyLoadingStateChangeOnRecord(int loadingState) {
        setLoadStatus(PetSpaceActivity.TAB_RECORD, loadingState);

        if (mTabType == PetSpaceActivity.TAB_RECORD) {
            notifyDataSetChanged();
        }
    }

    public void notifyLoadingStateChangeOnShare(int loadingState) {
        setLoadStatus(PetSpaceActivity.TAB_SHARES, loadingState);

        if (mTabType == PetSpaceActivity.TAB_SHARES) {
            notifyDataSetChanged();
        }
    }

    /**
     * Created once in the constructor and reused by every bind of the info card, so
     * setPetNoticeChange and deletePetNotice can push notice changes into the same adapter the
     * card shows.
     */
    public PetNoticeAdapter mPetNoticeAdapter;

    private LayoutInflater mLayoutInflater;

    public PetInfoAdapter(Context context) {
        super(context);
        mPetNoticeAdapter = new PetNoticeAdapter(getContext());
        mLayoutInflater = LayoutInflater.from(context);
    }

    private void setLoadStatus(int tabType, int state) {
        mLoadStateMap.put(tabType, state);
    }

    public void setIsMe(boolean isMe) {
        mIsMe = isMe;
    }

    public List<PetRecordBean> getUserRecords() {
        return mPetRecordBeans;
    }

    /**
     * Replaces the timeline with a copy of the given list, with null becoming an empty list, and
     * recomputes every date label from scratch.
     */
    public void setRecordBeans(List<PetRecordBean> petRecordBeans) {
        if (petRecordBeans == null) {
            mPetRecordBeans = new ArrayList<>();
        } else {
            mPetRecordBeans = new ArrayList<>(petRecordBeans);
        }

        collectDateIds(mPetRecordBeans, true);

        notifyDataSetChanged();
    }

    /**
     * Appends a page of records after the current ones; a null or empty page adds nothing but
     * still triggers a refresh.
     */
    public void addRecordBeans(List<PetRecordBean> petRecordBeans) {
        List<PetRecordBean> tempRecordBeans;
        if (mPetRecordBeans == null) {
            tempRecordBeans = new ArrayList<>();
        } else {
            tempRecordBeans = new ArrayList<>(mPetRecordBeans);
        }
        if (petRecordBeans != null && !petRecordBeans.isEmpty()) {
            tempRecordBeans.addAll(petRecordBeans);
        }
        mPetRecordBeans = tempRecordBeans;

        // Called with the raw argument, not the merged list. A null page is skipped.
        if (petRecordBeans != null) {
            // With no clearing, the labels already found stay, and the mLastShowedDate left by the
            // previous page decides the first new record: if it falls on the same day as the last
            // labeled record, it gets no label.
            collectDateIds(petRecordBeans, false);
        }

        notifyDataSetChanged();
    }

    /**
     * Puts one record at the top. Because the start of the list changes, the labels are recomputed
     * over the whole timeline, so the old first record of that day loses its label to the new one.
     */
    public void addRecord(PetRecordBean petRecord) {
        List<PetRecordBean> tempPetRecordBeans = new ArrayList<>();
        tempPetRecordBeans.add(petRecord);
        if (mPetRecordBeans != null && !mPetRecordBeans.isEmpty()) {
            tempPetRecordBeans.addAll(mPetRecordBeans);
        }
        mPetRecordBeans = tempPetRecordBeans;

        collectDateIds(mPetRecordBeans, true);

        notifyDataSetChanged();
    }

    /**
     * Removes the first record with the same type and either the same recordId or, when the
     * argument's targetId is nonzero, the same targetId. For example, a record of type T with
     * targetId 42 matches a stored row of type T with targetId 42 even if their recordIds differ.
     * At most one row is removed, and when nothing matches the list contents stay the same.
     */
    public void deleteRecord(PetRecordBean petRecord) {
        List<PetRecordBean> tempPetRecords;
        if (mPetRecordBeans == null) {
            tempPetRecords = new ArrayList<>();
        } else {
            tempPetRecords = new ArrayList<>(mPetRecordBeans);
        }
        Iterator<PetRecordBean> records = tempPetRecords.iterator();
        for (; records.hasNext(); ) {
            PetRecordBean petRecordBean = records.next();
            if (petRecordBean.type == petRecord.type && (petRecord.recordId == petRecordBean.recordId
                    || petRecord.targetId != 0 && petRecord.targetId == petRecordBean.targetId)) {
                records.remove();
                break;
            }
        }

        mPetRecordBeans = tempPetRecords;

        // If the removed record carried its day's label, the next record of that day must take it
        // over, so labels are rebuilt from the start.
        collectDateIds(mPetRecordBeans, true);

        notifyDataSetChanged();
    }

    public boolean isPetRecordEmpty() {
        return mPetRecordBeans == null || mPetRecordBeans.isEmpty();
    }

    public boolean isPetShareEmpty() {
        return mShareBeans == null || mShareBeans.isEmpty();
    }

    public List<ShareBean> getShareBeans() {
        return mShareBeans;
    }

    /**
     * Replaces the share grid with a copy of the given list; null becomes an empty list.
     */
    public void setData(List<ShareBean> petShareBeans) {
        if (petShareBeans == null) {
            this.mShareBeans = new ArrayList<>();
        } else {
            this.mShareBeans = new ArrayList<>(petShareBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * Prepends one share, so it shows first in the grid and sits at index 0 of getShareIds.
     */
    public void addData(ShareBean bean) {
        List<ShareBean> tempShares = new ArrayList<>();
        tempShares.add(bean);
        if (mShareBeans != null && !mShareBeans.isEmpty()) {
            tempShares.addAll(mShareBeans);
        }
        mShareBeans = tempShares;

        notifyDataSetChanged();
    }

    /**
     * Removes only the first share whose id equals bean.id; an unknown id leaves the contents the
     * same.
     */
    public void deleteData(ShareBean bean) {
        List<ShareBean> tempShares;
        if (mShareBeans == null) {
            tempShares = new ArrayList<>();
        } else {
            tempShares = new ArrayList<>(mShareBeans);
        }
        Iterator<ShareBean> shares = tempShares.iterator();
        for (; shares.hasNext(); ) {
            if (shares.next().id == bean.id) {
                shares.remove();
                break;
            }
        }

        mShareBeans = tempShares;

        notifyDataSetChanged();
    }

    /**
     * Appends a page of shares after the current ones; a null or empty page adds nothing but still
     * refreshes.
     */
    public void addData(List<ShareBean> petShareBeans) {
        List<ShareBean> tempPetShareBeans;
        if (this.mShareBeans == null) {
            tempPetShareBeans = new ArrayList<>();
        } else {
            tempPetShareBeans = new ArrayList<>(this.mShareBeans);
        }
        if (petShareBeans != null && !petShareBeans.isEmpty()) {
            tempPetShareBeans.addAll(petShareBeans);
        }

        mShareBeans = tempPetShareBeans;

        notifyDataSetChanged();
    }

    /**
     * Walks the records in list order. A record is marked whenever its createTime is not on the
     * same day as mLastShowedDate, and mLastShowedDate then moves to that record. For records A
     * (day D, 20:00), B (day D, 09:00) and C (day E), A and C are marked and B is not. Each record
     * is compared only with the last marked one, so one day's records must be adjacent to share a
     * single label. needClearTime false keeps the earlier marks and mLastShowedDate.
     */
    private void collectDateIds(List<PetRecordBean> petRecordBeans, boolean needClearTime) {
        if (needClearTime) {
            mLastShowedDate = 0;
            mNeedShowDateIds.clear();
        }
        for (int i = 0; i < petRecordBeans.size(); i++) {
            PetRecordBean bean = petRecordBeans.get(i);
            if (!DateUtils.isSameDay(bean.createTime, mLastShowedDate)) {
                mLastShowedDate = bean.createTime;
                mNeedShowDateIds.add(bean.recordId);
            }
        }
    }

    private void setTabType(int tabType) {
        mTabType = tabType;
    }

    /**
     * Tab 0 is the record list. The pinned bar lights the shares tab for both 0 and 1.
     */
    public void switchToRecordList() {
        setTabType(PetSpaceActivity.TAB_RECORD);
        // A full refresh is needed because the row count, the view types and the tab bar selection
        // all depend on the tab.
        notifyDataSetChanged();
    }

    public void switchToShareGrid() {
        setTabType(PetSpaceActivity.TAB_SHARES);
        notifyDataSetChanged();
    }

    public void switchToInfo() {
        setTabType(PetSpaceActivity.TAB_INFO);
        notifyDataSetChanged();
    }

    /**
     * Maps an adapter position to a share by subtracting one, so position 1 returns the first
     * share. It returns null only when the list was never set; a position outside the list throws
     * from List.get.
     */
    public ShareBean getShareItem(int position) {
        return mShareBeans == null ? null : mShareBeans.get(position - 1);
    }

    /**
     * Stores the detail without redrawing; the info card picks it up on the next refresh, and the
     * notice handlers below read this same object.
     */
    public void setPetDetail(GetPetDetailBean petDetail) {
        this.mPetDetailBean = petDetail;
    }

    /**
     * Clears the notice list inside mPetDetailBean itself instead of replacing it, then rebinds
     * the notice adapter with the now-empty list. Nothing happens when no detail or no notice list
     * is loaded.
     */
    public void deletePetNotice() {
        if (mPetDetailBean != null) {
            List<PetNoticeBean> list = mPetDetailBean.notices;
            if (list != null) {
                list.clear();
                mPetNoticeAdapter.bindData(list);
            }
        }
    }

    public void setPetNoticeChange(PetNoticeChangeEvent e) {
        // Events for any pet other than the one loaded are ignored, as are all events received
        // before a detail is set.
        if (mPetDetailBean != null && mPetDetailBean.pet.id == e.petId) {

            List<PetNoticeBean> list = mPetDetailBean.notices;
            //1和3：添加或修改
            if (e.mode == 1 || e.mode == 3) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (list != null && !list.isEmpty()) {
                    for (PetNoticeBean item : list) {
                        if (item.type == e.noticeType) {
                            item.setNextTime(e.nextTime);
                            // The first notice of the event's type is updated in place and the
                            // method returns, so a later notice of the same type keeps its old
                            // nextTime.
                            mPetNoticeAdapter.bindData(list);
                            return;
                        }
                    }
                }
                // No notice of this type exists yet, so a new one is built from the event's pet
                // id, type and nextTime and added at the end.
                PetNoticeBean item = new PetNoticeBean();
                item.setNextTime(e.nextTime);
                item.petId = e.petId;
                item.type = e.noticeType;
                list.add(item);
                mPetNoticeAdapter.bindData(list);

            } else if (e.mode == 2) {//2表示删除
                if (list != null) {
                    for (PetNoticeBean item : list) {
                        if (item.type == e.noticeType) {
                            // The removal inside the for-each loop is followed at once by return,
                            // so the iterator never advances again and no
                            // ConcurrentModificationException can occur; only the first notice of
                            // that type is removed.
                            list.remove(item);
                            mPetNoticeAdapter.bindData(list);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the base class's header and position 1 the pinned tab bar; content rows
        // start at 2.
        if (position == 0) {
            return super.getItemViewType(position);
        } else if (position == 1) {
            return TYPE_HEAD;
        }
        // An empty or missing source for the visible tab yields the single placeholder row. This
        // is checked before any list access, so get is never called on an empty list; the records
        // tab with no records shows one TYPE_EMPTY row after the tab bar.
        if ((mPetRecordBeans == null || mPetRecordBeans.size() == 0) && mTabType == PetSpaceActivity.TAB_RECORD
                || (mShareBeans == null || mShareBeans.size() == 0) && mTabType == PetSpaceActivity.TAB_SHARES
                || mPetDetailBean == null && mTabType == PetSpaceActivity.TAB_INFO) {
            return TYPE_EMPTY;
        }
        if (mTabType == PetSpaceActivity.TAB_SHARES) {
            return TYPE_SHARE_GRID;
        } else if (mTabType == PetSpaceActivity.TAB_RECORD) {
            // The first record is at position 2. Its type picks the layout: text rows, image or
            // video rows, event rows, and system rows for every other type.
            PetRecordBean bean = mPetRecordBeans.get(position - 2);
            if (bean.type == PetRecordBean.TYPE_TEXT) {
                return TYPE_SHARE_LIST_TEXT;
            } else if (bean.type == PetRecordBean.TYPE_VIDEO || bean.type == PetRecordBean.TYPE_IMAGE) {
                return TYPE_SHARE_LIST_SHARE;
            } else if (bean.type == PetRecordBean.TYPE_EVENT) {
                return TYPE_SHARE_LIST_EVENT;
            } else {
                return TYPE_SHARE_LIST_SYSTEM;
            }
        } else {
            return TYPE_INFO;
        }
    }

    @Override
    public int getCount() {
        int dataCount = 0;
        if (mTabType == PetSpaceActivity.TAB_SHARES) {
            dataCount = mShareBeans == null ? 0 : mShareBeans.size();
        } else if (mTabType == PetSpaceActivity.TAB_RECORD) {
            dataCount = mPetRecordBeans == null ? 0 : mPetRecordBeans.size();
        }
        return Math.max(1, dataCount) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int type) {
        RecyclerView.ViewHolder recyclerViewHolder;
        if (type == TYPE_HEAD) {
            View view = mLayoutInflater.inflate(R.layout.pet_list_stiky_item, parent, false);
            recyclerViewHolder = new PinnedHolder(view);
        } else if (type == TYPE_SHARE_GRID) {
            View view = mLayoutInflater.inflate(R.layout.other_share_grid_item, parent, false);
            ShareViewHolder holder = new ShareViewHolder(view);
            // Grid tiles get a square thumbnail a quarter of the screen width on each side, e.g.
            // 270 by 270 px on a 1080 px wide screen.
            holder.icon1.setLayoutParams(new RelativeLayout.LayoutParams
                    (ScreenUtils.getScreenWidth(getContext()) / 4, ScreenUtils.getScreenWidth(getContext()) / 4));
            recyclerViewHolder = holder;
        } else if (type == TYPE_SHARE_LIST_TEXT) {
            View view = mLayoutInflater.inflate(R.layout.pet_record_text_list_item, parent, false);
            recyclerViewHolder = new RecordTextItemHolder(view);
        } else if (type == TYPE_SHARE_LIST_SHARE) {
            View view = mLayoutInflater.inflate(R.layout.pet_share_list_item, parent, false);
            recyclerViewHolder = new ShareItemViewHolder(view);
        } else if (type == TYPE_SHARE_LIST_EVENT) {
            View view = mLayoutInflater.inflate(R.layout.pet_record_text_event_item, parent, false);
            recyclerViewHolder = new RecordEventItemHolder(view);
        } else if (type == TYPE_SHARE_LIST_SYSTEM) {
            //系统广播和事件的布局是一样的
            View view = mLayoutInflater.inflate(R.layout.pet_record_text_event_item, parent, false);
            recyclerViewHolder = new RecordEventItemHolder(view);
        } else if (type == TYPE_INFO) {
            View view = mLayoutInflater.inflate(R.layout.pet_info_item, parent, false);
            recyclerViewHolder = new PetInfoViewHolder(view);
        } else {
            LoadingView loadingView = new LoadingView(getContext());
            // -1 is MATCH_PARENT; the height is the screen height minus dp2px(270 + 36).
            // LoadingViewHolder's constructor then replaces these params with full-span grid
            // params of the same height.
            loadingView.setLayoutParams(new RecyclerView.LayoutParams(-1, ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 270 + 36)));
            recyclerViewHolder = new LoadingViewHolder(loadingView);
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PinnedHolder) {
            ((PinnedHolder) holder).refreshState();
        } else if (holder instanceof ShareViewHolder) {
            ((ShareViewHolder) holder).bindData(position);
        } else if (holder instanceof ShareItemViewHolder) {
            ((ShareItemViewHolder) holder).bindData(position);
        } else if (holder instanceof PetInfoViewHolder) {
            ((PetInfoViewHolder) holder).bindData(mPetDetailBean);
        } else if (holder instanceof RecordTextItemHolder) {
            ((RecordTextItemHolder) holder).bindData(position);
        } else if (holder instanceof RecordEventItemHolder) {
            ((RecordEventItemHolder) holder).bindData(position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).refreshStateUI();
        }
    }

    /**
     * Ids of all shares in grid order, for the detail screen to page through. It is called only
     * from a grid tile tap, and tiles exist only while the share list has items.
     */
    private long[] getShareIds() {
        long[] shareIds = new long[mShareBeans.size()];
        for (int i = 0; i < shareIds.length; i++) {
            shareIds[i] = mShareBeans.get(i).id;
        }
        return shareIds;
    }

    /**
     * Builds the same kind of id array from the timeline: only share records count, each as its
     * targetId, in timeline order. Records [text, share 7, event, share 9] give {7, 9}.
     */
    private long[] getShareIdsFromRecordList() {
        List<Long> shareIds = new ArrayList<>();
        for (PetRecordBean petRecordBean : mPetRecordBeans) {
            if (petRecordBean.isShareRecord()) {
                shareIds.add(petRecordBean.targetId);
            }
        }

        long[] shareIdsArray = new long[shareIds.size()];
        for (int i = 0; i < shareIdsArray.length; i++) {
            shareIdsArray[i] = shareIds.get(i);
        }
        return shareIdsArray;
    }

    /**
     * Linear search that returns the first index of shareId, or 0 when it is absent or the array
     * is empty. With {7, 9}, id 9 gives 1 and id 5 gives 0, so an unknown id opens the detail at
     * the first share.
     */
    public int getPositionFromShareList(long[] shareIds, long shareId) {
        int pos = 0;
        for (int i = 0; i < shareIds.length; i++) {
            if (shareId == shareIds[i]) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Holder for the single info card row; its views are looked up once here and filled by
     * bindData.
     */
    private class PetInfoViewHolder extends RecyclerView.ViewHolder {
        public View foodLayout;

        public View ageLayout;
        public TextView age;

        public View arriveLayout;
        public TextView arrive;

        public View weightLayout;
        public TextView weight;

        public View genderLayout;
        public TextView gender;

        public TextView breed;

        public TextView food;

        public View breedLayout;

        public View noticeLayout;

        public TextView noticeBottom;

        public View noticeBottomLayout;

        public SimpleListView mNoticeListView;

        public SimpleDraweeView petFoodIcon;

        public PetInfoViewHolder(View itemView) {
            super(itemView);
            ageLayout = itemView.findViewById(R.id.age_layout);
            arriveLayout = itemView.findViewById(R.id.arrive_layout);
            weightLayout = itemView.findViewById(R.id.weight_layout);
            genderLayout = itemView.findViewById(R.id.gender_layout);
            breedLayout = itemView.findViewById(R.id.breed_layout);
            foodLayout = itemView.findViewById(R.id.food_layout);
            noticeLayout = itemView.findViewById(R.id.notice_layout);
            noticeBottomLayout = itemView.findViewById(R.id.notice_bottom);

            age = (TextView) itemView.findViewById(R.id.age);
            arrive = (TextView) itemView.findViewById(R.id.arrive);
            weight = (TextView) itemView.findViewById(R.id.weight);
            gender = (TextView) itemView.findViewById(R.id.gender);
            breed = (TextView) itemView.findViewById(R.id.breed);
            food = (TextView) itemView.findViewById(R.id.food);
            noticeBottom = ((TextView) itemView.findViewById(R.id.text));

            petFoodIcon = (SimpleDraweeView) itemView.findViewById(R.id.pet_food_icon);
            mNoticeListView = (SimpleListView) itemView.findViewById(R.id.alarm_list);
            mNoticeListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, View view, int position) {
                    if (item != null && item instanceof PetNoticeBean) {
                        PetNoticeBean e = (PetNoticeBean) item;

                        DisplayNoticeActivity.launch(getContext(), e.type, mPetDetailBean.pet.id, e.nextTime);
                    }
                }
            });
            // Full span makes the row cover every column of the staggered grid; grid tiles skip
            // this and take one column each. -2 is WRAP_CONTENT.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-2, -2);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);

        }

        /**
         * A null detail or pet returns at once and leaves the views as last bound. The age and
         * arrival rows are hidden when their time is 0, and the weight row when the weight is not
         * above 0.
         */
        public void bindData(GetPetDetailBean data) {
            if (data == null || data.pet == null) {
                return;
            }
            if (data.pet.birthday != 0) {
                ageLayout.setVisibility(View.VISIBLE);
                age.setText(TimeUtils.getPetAge(data.pet.birthday));
            } else {
                ageLayout.setVisibility(View.GONE);
            }

            long goHomeTime = data.pet.goHomeTime;
            if (goHomeTime != 0) {
                arriveLayout.setVisibility(View.VISIBLE);
                int mCurrentYear = TimeUtils.getYear(goHomeTime);
                int mCurrentMonth = TimeUtils.getMonth(goHomeTime);
                int mCurrentDay = TimeUtils.getDay(goHomeTime);
                // Written as year, month and day from TimeUtils, joined with '-' and with no zero
                // padding.
                arrive.setText(mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay);
            } else {
                arriveLayout.setVisibility(View.GONE);
            }
            gender.setText(data.pet.isBoy() ? "GG" : "MM");
            // The gender text is set on every bind, but the sterilization icon is added only when
            // the breed supports it and the pet's sterilization value is 2.
            if (data.pet.breed.hasSterilization() && data.pet.sterilization == 2) {
                ViewUtils.setLeftDrawable(gender, R.drawable.sterilization_icon);
            }
            breed.setText(data.pet.breed.name);

            if (data.weight > 0) {
                weightLayout.setVisibility(View.VISIBLE);
                weight.setText(data.weight + "kg");
            } else {
                weightLayout.setVisibility(View.GONE);
            }
            if (data.food != null) {
                food.setText(data.food.name);
                petFoodIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(data.food.icon)));
            } else {
                // Owners see a prompt text when no food is set; for other viewers the row is
                // hidden below instead.
                if (mIsMe) {
                    food.setText(PetStringUtil.getString(R.string.pet_text_1416));
                }
            }

            // Owners can tap the food row to get onClickPetFood. For other viewers the row stays
            // only when a food is set, and its compound drawables are cleared.
            if (mIsMe) {
                //点击事件
                foodLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        if (mOnPetAdapterListener != null) {
                            mOnPetAdapterListener.onClickPetFood();
                        }
                    }
                });
            } else {
                if (data.food == null) {
                    foodLayout.setVisibility(View.GONE);
                }
                food.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (mIsMe) {
                noticeLayout.setVisibility(View.VISIBLE);
                // The notice section is only for owners. It reads mPetDetailBean, which onBindView
                // also passes in as data, so both names refer to the same object.
                boolean hasSupportNotice = mPetDetailBean.pet.breed.hasNotice();//判断该品种是否有提醒

                if (hasSupportNotice) {
                    mNoticeListView.setAdapter(mPetNoticeAdapter);
                    // bindData runs only when there is at least one notice; the bottom row then
                    // opens the full notice list for this detail.
                    if (mPetDetailBean.notices != null && mPetDetailBean.notices.size() > 0) {
                        mPetNoticeAdapter.bindData(mPetDetailBean.notices);
                    }
                    noticeBottom.setText(PetStringUtil.getString(R.string.pet_text_1050));
                    noticeBottomLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            PetNoticeListActivity.launch(getContext(), mPetDetailBean);
                        }
                    });
                } else {
                    // For breeds without notices, alternate text is shown and the bottom row's
                    // click listener is removed, so tapping it does nothing.
                    noticeBottom.setText(PetStringUtil.getString(R.string.pet_text_209));
                    noticeBottomLayout.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Placeholder row for a tab with no rows. The full-span params set here replace the
     * MATCH_PARENT width set in onCreateContentView with WRAP_CONTENT and keep the same height.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-2, ScreenUtils.getScreenHeight
                    (getContext()) - ScreenUtils.dp2px(getContext(), 270 + 36));
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void refreshStateUI() {

            // When no state is stored for the visible tab, the LoadingView is left as it is.
            Integer state = mLoadStateMap.get(mTabType);
            if (state != null) {
                LoadingView loadingView = (LoadingView) itemView;
                // Ownership here comes from comparing the pet's uid with the logged-in account,
                // not from mIsMe.
                boolean isMe = mPetDetailBean != null && mPetDetailBean.pet.uid == AccountManager.getInstance().getLoginAccount().getUid();
                if (state == PetSpaceActivity.LOAD_STATUS_LOADING) {
                    loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (state == PetSpaceActivity.LOAD_STATUS_NODATA) {

                    // Only the records and shares tabs have a no-data message; on the info tab the
                    // string passed is empty.
                    String str = "";
                    if (mTabType == PetSpaceActivity.TAB_RECORD) {
                        if (isMe) {
                            str = PetStringUtil.getString(R.string.you_had_never_publish_any_record);
                        } else {
                            str = PetStringUtil.getString(R.string.he_had_never_publish_any_record);
                        }
                    } else if (mTabType == PetSpaceActivity.TAB_SHARES) {
                        if (isMe) {
                            str = PetStringUtil.getString(R.string.you_had_never_publish_any_share);
                        } else {
                            str = PetStringUtil.getString(R.string.he_had_never_publish_any_share);
                        }
                    }

                    loadingView.setNoDataVisible(str);
                } else if (state == PetSpaceActivity.LOAD_STATUS_FAIL) {
                    loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                    // The retry target is chosen from mTabType when the fail view is tapped, not
                    // when the listener is set.
                    loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            if (mOnPetAdapterListener != null) {
                                if (mTabType == PetSpaceActivity.TAB_RECORD) {
                                    mOnPetAdapterListener.OnClickLoadRecord();
                                } else if (PetSpaceActivity.TAB_SHARES == mTabType) {
                                    mOnPetAdapterListener.onClickLoadShare();
                                } else {
                                    mOnPetAdapterListener.onClickLoadInfo();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Row for event and system records: text, an optional icon and a date label, with a long-press
     * that asks for deletion.
     */
    public class RecordEventItemHolder extends RecyclerView.ViewHolder {
        private View date;
        private TextView shareText;
        private TextView dateText;
        private SimpleDraweeView iconView;

        public RecordEventItemHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date_icon);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-2, -2);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void bindData(int position) {
            // The record shown is mPetRecordBeans at position - 1, the same one-row offset
            // getShareItem applies.
            final PetRecordBean petRecordBean = mPetRecordBeans.get(position - 1);

            shareText.setText(petRecordBean.content);

            // The gray dot is reset first on every bind because a recycled row may still carry the
            // red or blue dot set for another record.
            date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_gray));

            if (!TextUtils.isEmpty(petRecordBean.icon)) {
                iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(petRecordBean.icon)));
            }

            // Only the first record of each day, as marked by collectDateIds, gets a label. The
            // cases are tried in order: a record flagged isDisplayYear shows the year with
            // month-day below it in red, a record from today shows in blue, one from yesterday in
            // gray, and an older one as month-day in gray. Calendar.MONTH counts from 0, hence the
            // + 1, so MONTH 0 prints as 1.
            if (mNeedShowDateIds.contains(petRecordBean.recordId)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(petRecordBean.createTime);
                if (petRecordBean.isDisplayYear()) {
                    dateText.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    dateText.setTextColor(0xFFF2473D);
                    date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_vi));
                } else if (DateUtils.isSameDay(DateUtils.now().getTime(), petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    dateText.setTextColor(0xFF507DAF);
                    date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_10));
                    dateText.setTextColor(0xFF999999);
                } else {
                    dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    dateText.setTextColor(0xFF999999);
                }
            } else {
                // Unmarked rows clear the label so a recycled row does not keep another record's
                // date.
                dateText.setText("");
            }
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickDelete(petRecordBean);
                    }
                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });
        }
    }

    /**
     * Row for text records; it binds like the event row but has no icon.
     */
    public class RecordTextItemHolder extends RecyclerView.ViewHolder {
        private View date;
        private TextView shareText;
        private TextView dateText;

        public RecordTextItemHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date_icon);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-2, -2);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void bindData(int position) {
            final PetRecordBean petRecordBean = mPetRecordBeans.get(position - 1);
            shareText.setText(petRecordBean.content);
            date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_gray));
            // Same date labeling as RecordEventItemHolder: the gray dot is reset, marked
            // first-of-day records get a label, and every other row clears it.
            if (mNeedShowDateIds.contains(petRecordBean.recordId)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(petRecordBean.createTime);
                if (petRecordBean.isDisplayYear()) {
                    dateText.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    dateText.setTextColor(0xFFF2473D);
                    date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_vi));
                } else if (DateUtils.isSameDay(DateUtils.now().getTime(), petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    dateText.setTextColor(0xFF507DAF);
                    date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_10));
                    dateText.setTextColor(0xFF999999);
                } else {
                    dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    dateText.setTextColor(0xFF999999);
                }
            } else {
                dateText.setText("");
            }
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickDelete(petRecordBean);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Row for image and video records in the timeline; a tap opens the share detail screen, and no
     * long-press delete is offered.
     */
    public class ShareItemViewHolder extends RecyclerView.ViewHolder {
        private View date;
        private SimpleDraweeView icon;
        private TextView shareText;
        private TextView dateText;
        private ImageView play;
        private View content;

        public ShareItemViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date_icon);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon1);
            play = (ImageView) view.findViewById(R.id.play1);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            content = itemView.findViewById(R.id.content);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-2, -2);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void bindData(int position) {
            final PetRecordBean petRecordBean = mPetRecordBeans.get(position - 1);
            int recordType = petRecordBean.type;
            // The play overlay marks videos, and the thumbnail is hidden when the record has no
            // url.
            play.setVisibility(recordType == PetRecordBean.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(petRecordBean.url)) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRecordBean.url)));
            }

            shareText.setText(petRecordBean.content);
            date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_gray));
            if (mNeedShowDateIds.contains(petRecordBean.recordId)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(petRecordBean.createTime);
                if (petRecordBean.isDisplayYear()) {
                    dateText.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    dateText.setTextColor(0xFFF2473D);
                    date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_vi));
                } else if (DateUtils.isSameDay(DateUtils.now().getTime(), petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    dateText.setTextColor(0xFF507DAF);
                    date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_10));
                    dateText.setTextColor(0xFF999999);
                } else {
                    dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    dateText.setTextColor(0xFF999999);
                }
            } else {
                dateText.setText("");
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The id list is built at tap time from the current timeline, and the start
                    // index is where this record's targetId sits in it. getContext() must be an
                    // Activity, or the cast throws.
                    long[] shareIds = getShareIdsFromRecordList();
                    ShareListDetailActivity.launch((Activity) getContext(), shareIds, getPositionFromShareList(shareIds, petRecordBean.targetId));
                }
            });
        }
    }

    /**
     * Square tile in the shares grid, one column wide.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon1;
        public ImageView play1;

        public ShareViewHolder(View view) {
            super(view);
            icon1 = (SimpleDraweeView) view.findViewById(R.id.icon1);
            play1 = (ImageView) view.findViewById(R.id.play1);

        }

        public void bindData(final int position) {
            ShareBean shareBean = getShareItem(position);
            int type = shareBean.type;
            // Type 1 shows the share's url with no play icon, and type 3 shows its attachment with
            // the play icon; any other type leaves the tile's earlier image and play state.
            if (type == 1) {
                play1.setVisibility(View.GONE);
                icon1.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareBean.url)));
            } else if (type == 3) {
                play1.setVisibility(View.VISIBLE);
                icon1.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareBean.attachment)));
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // position - 1 is this share's index in getShareIds, the same offset
                    // getShareItem uses; position is final so the listener keeps the value bound
                    // here.
                    ShareListDetailActivity.launch((Activity) getContext(), getShareIds(), position - 1);

                }
            });
        }
    }

    /**
     * Tab bar row with two tabs. Taps are only reported to the listener; the shown tab changes
     * only when one of the switch methods runs.
     */
    public class PinnedHolder extends RecyclerView.ViewHolder {
        private View tabSharesView;
        private View tabInfoView;

        public PinnedHolder(View view) {
            super(view);
            tabSharesView = view.findViewById(R.id.tab_shares_layout);
            tabInfoView = view.findViewById(R.id.tab_info_layout);

            tabSharesView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickShare();
                    }
                }
            });
            tabInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickInfo();
                    }
                }
            });

            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-2, -2);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void refreshState() {
            // findViewById on a view whose own id matches returns that view, so these calls select
            // the tab views themselves; the info tab is selected only for TAB_INFO.
            SelectDrawable.selectView(tabSharesView.findViewById(R.id.tab_shares_layout), mTabType == PetSpaceActivity.TAB_RECORD || mTabType == PetSpaceActivity.TAB_SHARES);
            SelectDrawable.selectView(tabInfoView.findViewById(R.id.tab_info_layout), mTabType == PetSpaceActivity.TAB_INFO);
        }
    }
}

/*
 * Lists the foods for one pet race, sorted by the pinyin of each name's first character, with
 * sticky letter headers, a side index bar and a search box. PetController results land in mItems.
 * poplulateAsync copies the list onto a background queue, and poplulate sorts it and works out
 * each section letter and the index where it starts. It then swaps the data into mFilterItems,
 * mListSectionString and mListSectionPos on the UI thread and rebuilds the adapter and index bar.
 * Typing runs mFilter over mItems and sends the matches down the same populate path. A tap opens
 * the detail screen; in choice mode the detail's OK result is passed straight back to this
 * screen's caller.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.listviewfilter.IIndexBarFilter;
import callara.client.android.uilibrary.listviewfilter.IndexBarView;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersAdapter;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetFoodListActivity extends PetstarActivity {

    private int mPetRaceId;
    /**
     * Set by the first empty-list dialog so that later empty results do not stack a second dialog.
     */
    private boolean mIsShowDialog;
    private Controller mLastController;

    private TitleBar mTitleBar;
    private EditText mSearchView;
    private TextView mSearchTextView;
    private IndexBarView mIndexBarView;
    private StickyListHeadersListView mPinnedSectionListView;
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    private LayoutInflater mLayoutInflater;

    /**
     * Full unfiltered list from the latest controller callback; the search filter always starts
     * from this list.
     */
    private final List<PetFoodBean> mItems = new ArrayList<>();
    /**
     * Sorted list currently shown; the adapter reads it directly, and it is only rewritten inside
     * the UI-thread runnable in poplulate.
     */
    private final List<PetFoodBean> mFilterItems = new ArrayList<>();
    /**
     * Parallel to mListSectionString: entry k is the index in mFilterItems of the first item in
     * section k.
     */
    private final List<Integer> mListSectionPos = new ArrayList<>();
    /**
     * Section letters in display order, for example ["B", "C"] paired with positions [0, 2].
     */
    private final List<Object> mListSectionString = new ArrayList<>();

    public static void launch(Activity activity, int raceId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodListActivity.class).putExtra("petRaceId", raceId));
        }
    }

    public static void launchForChoice(Activity activity, int raceId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodListActivity.class).putExtra("choiceMode", true).putExtra("petRaceId", raceId), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_foods);
        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mSearchView = (EditText) findViewById(R.id.search_view);
        mSearchTextView = (TextView) findViewById(R.id.search_text);
        mIndexBarView = (IndexBarView) findViewById(R.id.indexbarview);
        mPinnedSectionListView = (StickyListHeadersListView) findViewById(R.id.pinned_section_list_view);
        mSearchView.addTextChangedListener(mFilterTextWatcher);
        // Every touch on the list goes to the index bar first; when the bar reports it handled the
        // event, returning true stops the list from handling it too.
        mPinnedSectionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIndexBarView != null && mIndexBarView.onTouchEvent(event);
            }
        });
        mPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetFoodBean petFoodBean = (PetFoodBean) parent.getAdapter().getItem(position);
                if (petFoodBean != null) {
                    // Choice mode decides whether the detail screen is opened for a result, so its
                    // OK result can come back through onActivityResult.
                    boolean choiceMode = getIntent().getBooleanExtra("choiceMode", false);
                    if (!choiceMode) {
                        PetFoodDetailActivity.launch(getActivity(), mPetRaceId, petFoodBean.id);
                    } else {
                        PetFoodDetailActivity.launchToChoice(getActivity(), mPetRaceId, petFoodBean.id);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPinnedSectionListView != null) {
            mPinnedSectionListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
        }

        if (mFilterItems != null) {
            mFilterItems.clear();
        }

        if (mListSectionPos != null) {
            mListSectionPos.clear();
        }

        if (mListSectionString != null) {
            mListSectionString.clear();
        }
    }

    private void initData() {
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetFoodList(getLoginAccount(), true, mPetRaceId,
                new Listener<GetPetFoodListBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // No cached data, so a progress dialog covers the wait; onNext or onError
                        // dismisses it.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetPetFoodListBean result) {
                        // An empty list, cached or fresh, brings up a one-button dialog that
                        // closes the screen.
                        if (result.foods == null || result.foods.isEmpty()) {
                            showDialog();
                        } else {
                            mItems.clear();
                            if (result.foods != null) {
                                mItems.addAll(result.foods);
                            }
                            // Passing mItems is enough because poplulateAsync copies it before
                            // sorting, so mItems keeps the order the server sent.
                            poplulateAsync(mItems);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetPetFoodListBean result) {
                        if (result.foods == null || result.foods.isEmpty()) {
                            showDialog();
                        } else {
                            getDialogModule().dismissDialog();
                            mItems.clear();
                            if (result.foods != null) {
                                mItems.addAll(result.foods);
                            }
                            poplulateAsync(mItems);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        // The progress dialog is dismissed before the error detail is shown, so it
                        // does not stay up after a failed load.
                        ToastUtils.show(getContext(), error.getDetail());
                    }

                });
    }

    /**
     * The first call shows the dialog and sets the flag; later calls only set the flag again, so a
     * cache result and a network result that are both empty produce a single dialog.
     */
    private void showDialog() {
        if (mIsShowDialog) {
            mIsShowDialog = true;
        } else {
            mIsShowDialog = true;
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_358),
                    PetStringUtil.getString(R.string.pet_text_136),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    });
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_406));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit refilters with the whole text, and the hint label shows only while the box
            // is empty.
            String str = s.toString();
            // Before the first populate there is no adapter, so text typed early is not filtered
            // until the box changes again.
            if (mPinnedSectionListAdapter != null) {
                mPinnedSectionListAdapter.getFilter().filter(str);
            }

            if (str.isEmpty()) {
                mSearchTextView.setVisibility(View.VISIBLE);
            } else {
                mSearchTextView.setVisibility(View.GONE);
            }
        }
    };

    private void updateListView() {
        // A new adapter is built on every populate, so the list and its sticky headers are drawn
        // again from the current mFilterItems.
        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
        // The index bar gets the same section lists that were just copied, so its letters match
        // the positions in the list.
        mIndexBarView.setData(mIndexBarFilter, mListSectionString, mListSectionPos);
        mIndexBarView.invalidate();
    }

    /**
     * The copy is made inside the background task and is the only list poplulate sorts; a null
     * list becomes an empty one, which clears the display.
     */
    private void poplulateAsync(final List<PetFoodBean> petFoodBeans) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (petFoodBeans == null) {
                    poplulate(new ArrayList<PetFoodBean>());
                } else {
                    poplulate(new ArrayList<PetFoodBean>(petFoodBeans));
                }
            }
        });
    }

    /**
     * Worked case: first-character pinyin "bai", "bo", "cao" sorts into sections B at 0 and C at
     * 2. The pinyin is stored on each bean, so later populates reuse it.
     */
    private void poplulate(final List<PetFoodBean> petFoodBeans) {
        final ArrayList<Object> listSectionString = new ArrayList<Object>();
        final ArrayList<Integer> listSectionPos = new ArrayList<Integer>();
        if (petFoodBeans.size() > 0) {
            Collections.sort(petFoodBeans, new SortIgnoreCase());
            String prev_section = "";
            String current_section = "";
            int count = petFoodBeans.size();
            // A new section starts only where the letter changes from the previous item, which
            // relies on the list having just been sorted.
            for (int i = 0; i < count; i++) {
                PetFoodBean current_item = petFoodBeans.get(i);
                // The comparator fills pinyin during the sort; with a single item the comparator
                // is never called, so an empty pinyin is filled here.
                if (TextUtils.isEmpty(current_item.pinyin)) {
                    current_item.pinyin = getPinyin(current_item.name);
                }
                // Only the first letter of the stored pinyin is used, upper-cased; a "#" pinyin
                // makes a "#" section.
                current_section = current_item.pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
                if (!prev_section.equals(current_section)) {
                    listSectionString.add(current_section);
                    listSectionPos.add(i);
                    prev_section = current_section;
                }
            }
        }

        // The new results replace the shared lists only on the UI thread, so the adapter never
        // reads them halfway through a change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFilterItems.clear();
                mFilterItems.addAll(petFoodBeans);
                mListSectionString.clear();
                mListSectionString.addAll(listSectionString);
                mListSectionPos.clear();
                mListSectionPos.addAll(listSectionPos);
                updateListView();
            }
        });
    }

    /**
     * Works on the first character after trimming. A Chinese character gives its first reading
     * from pinyin4j, an ASCII letter gives itself, and anything else, including an empty name,
     * gives "#". For example, "Royal" gives "R" and "3x" gives "#".
     */
    private static String getPinyin(String str) {
        String s = str.trim();
        if (s.length() >= 1) {
            char head = s.charAt(0);
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(head);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            } else if (('a' <= head && head <= 'z') || ('A' <= head && head <= 'Z')) {
                return String.valueOf(head);
            }
        }

        return "#";
    }

    /**
     * Moves the list to the position the index bar reports for the touched letter.
     */
    private IIndexBarFilter mIndexBarFilter = new IIndexBarFilter() {
        @Override
        public void filterList(float sideIndexY, int position, String previewText) {
            mPinnedSectionListView.setSelection(position);
        }
    };

    /**
     * Android's Filter runs performFiltering off the UI thread and publishResults on it.
     */
    private Filter mFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final String constraintStr = constraint.toString();
            final FilterResults result = new FilterResults();
            // An empty query returns mItems itself; poplulateAsync copies it before sorting, so
            // this does not reorder the source.
            if (TextUtils.isEmpty(constraintStr)) {
                synchronized (this) {
                    result.count = mItems.size();
                    result.values = mItems;
                }
            } else {
                final ArrayList<PetFoodBean> filterItems = new ArrayList<PetFoodBean>();
                synchronized (this) {
                    for (PetFoodBean item : mItems) {
                        // A case-sensitive substring match on the name only; for example, "cat"
                        // does not match "Cat Chow".
                        if (item.name.indexOf(constraintStr) >= 0) {
                            filterItems.add(item);
                        }
                    }

                    result.count = filterItems.size();
                    result.values = filterItems;
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filtered results go through the same sort-and-section pass as a fresh load, so the
            // headers and index bar always describe what is on screen.
            ArrayList<PetFoodBean> filtered = (ArrayList<PetFoodBean>) results.values;
            poplulateAsync(filtered);
        }

    };

    private static class ViewHolder {
        public TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    private static class ItemViewHolder extends ViewHolder {
        public SimpleDraweeView icon;

        public ItemViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
        }
    }

    private class PinnedSectionListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

        @Override
        public int getCount() {
            return mFilterItems.size();
        }

        @Override
        public PetFoodBean getItem(int position) {
            return mFilterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_food_list_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PetFoodBean bean = getItem(position);
            viewHolder.name.setText(bean.name);
            ((ItemViewHolder) viewHolder).icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(bean.icon)));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_food_list_section_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The header text is the item's toString(), not the section letter worked out in
            // poplulate.
            viewHolder.name.setText(getItem(position).toString());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows whose toString() starts with the same character get the same header id, so they
            // share one sticky header.
            return getItem(position).toString().charAt(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail's choice button passes the picked food on to the
        // caller of launchForChoice, and then this screen closes as well.
        if (requestCode == PetFoodDetailActivity.REQUEST_CODE_CHOICE
                && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Fills in a missing pinyin on each bean as it compares it, then orders beans by that pinyin,
     * ignoring case. Because the pinyin covers only the first character, ties are common, and
     * Collections.sort keeps tied items in their input order.
     */
    private static class SortIgnoreCase implements Comparator<PetFoodBean> {
        @Override
        public int compare(PetFoodBean s1, PetFoodBean s2) {
            if (TextUtils.isEmpty(s1.pinyin)) {
                s1.pinyin = getPinyin(s1.name);
            }

            if (TextUtils.isEmpty(s2.pinyin)) {
                s2.pinyin = getPinyin(s2.name);
            }

            return s1.pinyin.compareToIgnoreCase(s2.pinyin);
        }
    }
}

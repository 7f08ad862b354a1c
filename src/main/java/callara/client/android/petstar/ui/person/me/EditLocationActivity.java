/*
 * Lets the user pick a province and city, or use the device's current location, and returns the
 * choice to the caller as a "clientLocation" extra with RESULT_OK. A list header shows the current
 * location, and a tap on it returns that location once one has arrived. The province list loads in
 * onPostCreate. If the caller's default province and city are both found, a highlighted default
 * row is placed first. Tapping a province opens ChoiceCityActivity, whose RESULT_OK result is
 * passed straight back to this activity's caller. An optional "unlimited" row ends the screen with
 * RESULT_UNLIMT and no data.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EditLocationActivity extends PetstarActivity {
    /**
     * Request code used for ChoiceCityActivity; onActivityResult handles only results carrying
     * this code.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 20480;
    /**
     * Result code returned with no Intent data when the "unlimited" row is tapped.
     */
    public static final int RESULT_UNLIMT = 10001;

    private final ProvincesRecyclerAdapter mProvincesRecyclerAdapter = new ProvincesRecyclerAdapter();
    private final List<ProvinceBean> mProvinceBeans = new ArrayList<ProvinceBean>();

    private LayoutInflater mLayoutInflater;

    private TitleBar mTitleBar;
    private ListView mListView;

    private TextView mGpsLocation;

    private ClientLocation mDefaultClientLocation;
    /**
     * Last location delivered by the location module; the header's second click listener returns
     * it.
     */
    private ClientLocation mClientLocation;
    /**
     * When true, the adapter inserts one "unlimited" row that has no province behind it.
     */
    private boolean hasUnLimit;
    /**
     * True only when both the default province and its city matched the loaded list, so the first
     * province is drawn as a "province city" default row.
     */
    private boolean mShowDefaultRow;
    /**
     * When non-empty, replaces the default title bar text and makes the city picker open with its
     * own fixed title.
     */
    private String mTitle;

    public static void launch(Activity activity, ClientLocation defaultClientLocation, int requestCode) {
        // Same as the four-argument launch with the "unlimited" row turned off.
        EditLocationActivity.launch(activity, defaultClientLocation, false, requestCode);
    }

    public static void launch(Activity activity, ClientLocation defaultClientLocation, boolean hasUnLimit, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, EditLocationActivity.class)
                    .putExtra("defaultClientLocation", defaultClientLocation)
                    .putExtra("hasUnLimit", hasUnLimit), requestCode);
        }
    }

    public static void launch(Activity activity, ClientLocation defaultClientLocation, boolean hasUnLimit, int requestCode, String title) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, EditLocationActivity.class)
                    .putExtra("defaultClientLocation", defaultClientLocation)
                    .putExtra("hasUnLimit", hasUnLimit)
                    .putExtra("title", title), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerModule(LocationModule.class);

        setContentView(R.layout.activity_edit_location);

        // Extras are read before initTitleBar, because the title bar text depends on mTitle.
        hasUnLimit = getIntent().getBooleanExtra("hasUnLimit", false);
        mDefaultClientLocation = (ClientLocation) getIntent().getSerializableExtra("defaultClientLocation");
        mTitle = getIntent().getStringExtra("title");

        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();

        mListView = (ListView) findViewById(R.id.cities_recycler_view);

        View headView = mLayoutInflater.inflate(R.layout.space_edit_location_list_head, null);
        mGpsLocation = (TextView) headView.findViewById(R.id.gps_location);
        mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
        // Until a location arrives, a tap resets the header text and asks the location module
        // again. refreshLocation later replaces this listener with one that returns the location.
        mGpsLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
                getLocationModule().getClientLocation(false, true, true);
            }
        });
        // The header must be added before setAdapter. The list then wraps the adapter, so the
        // position given to onItemClick is mapped past the header before getItem is called.
        mListView.addHeaderView(headView);
        mListView.setAdapter(mProvincesRecyclerAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Adapter adapter = adapterView.getAdapter();
                ProvinceBean provinceBean = (ProvinceBean) adapter.getItem(position);
                // A null item is the "unlimited" row, so the else branch ends the screen instead
                // of opening the city picker.
                if (provinceBean != null) {
                    if (TextUtils.isEmpty(mTitle)) {
                        ChoiceCityActivity.launch(getActivity(), mDefaultClientLocation, provinceBean, REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceCityActivity.launch(getActivity(), mDefaultClientLocation, provinceBean, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_114));
                    }
                } else {
                    setResult(RESULT_UNLIMT);
                    finish();
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isJustCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // The error toast is shown only when no cached location exists either. With a cached
        // location, the header keeps whatever it last showed.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The location request and the province load both start here, after creation, and either
        // may finish first. The header and the list are updated independently.
        getLocationModule().getClientLocation(false, true, true);
        ProvinceController.getInstance().getAllProvinces(getLoginAccount(), new Listener<LinkedList<ProvinceBean>>() {
            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> result) {
                // Stays false unless both the province and the city match. If only the province
                // matches, it still moves to the front but is drawn as a normal province row.
                boolean showDefaultRow = false;
                if (mDefaultClientLocation != null) {
                    ProvinceBean selectProvinceBean = null;
                    CityBean selectCityBean = null;
                    for (Iterator<ProvinceBean> i = result.iterator(); i.hasNext(); ) {
                        ProvinceBean province = i.next();
                        if (province.provinceName.equals(mDefaultClientLocation.provinceName)) {
                            // Removes the province while iterating, through the iterator, to avoid
                            // ConcurrentModificationException. It is put back at the front
                            // afterwards.
                            i.remove();
                            selectProvinceBean = province;
                            for (Iterator<CityBean> j = province.citys.iterator(); j.hasNext(); ) {
                                CityBean city = j.next();
                                // City names are compared only within the matched province.
                                // Example: default "P"/"C" with provinces [A, P, B], where P has
                                // cities [X, C]. The list becomes [P, A, B], P's cities become [C,
                                // X], and the default row is shown.
                                if (city.name.equals(mDefaultClientLocation.cityName)) {
                                    j.remove();
                                    selectCityBean = city;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if (selectProvinceBean != null) {
                        if (selectCityBean != null) {
                            selectProvinceBean.citys.addFirst(selectCityBean);
                            showDefaultRow = true;
                        }
                        result.addFirst(selectProvinceBean);
                    }
                }
                // The flag is set before notifyDataSetChanged, so getItem and getView see it
                // together with the reordered list.
                mShowDefaultRow = showDefaultRow;
                mProvinceBeans.clear();
                mProvinceBeans.addAll(result);
                mProvincesRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the list and detaches the adapter when the activity is destroyed.
        mProvinceBeans.clear();
        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }

    private class ProvincesRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero while no provinces have loaded, so the "unlimited" row also stays
            // hidden until the list arrives. Otherwise the count is the number of provinces plus
            // one when hasUnLimit is set.
            int count = 0;
            if (!mProvinceBeans.isEmpty()) {
                count = mProvinceBeans.size();
                if (hasUnLimit) {
                    count += 1;
                }
            }
            return count;
        }

        // A null item stands for the "unlimited" row
        @Override
        public ProvinceBean getItem(int i) {
            // Row layout depends on two flags. With no matched default location: "unlimited" (if
            // enabled) is at 0, then the provinces. With a matched default location: the default
            // province is at 0, "unlimited" (if enabled) is at 1, then the rest.
            ProvinceBean provinceBean = null;
            // Example with provinces [P, A, B], a default row and hasUnLimit: the count is 4, and
            // rows 0..3 give P, null, A, B. Without a default row the same list gives null, P, A,
            // B.
            if (!mShowDefaultRow) {
                if (hasUnLimit) {
                    if (i == 0) {
                        provinceBean = null;
                    } else {
                        provinceBean = mProvinceBeans.get(i - 1);
                    }
                } else {
                    provinceBean = mProvinceBeans.get(i);
                }
            } else {
                if (hasUnLimit) {
                    if (i == 0) {
                        provinceBean = mProvinceBeans.get(0);
                    } else {
                        if (i == 1) {
                            provinceBean = null;
                        } else {
                            provinceBean = mProvinceBeans.get(i - 1);
                        }
                    }
                } else {
                    provinceBean = mProvinceBeans.get(i);
                }
            }
            return provinceBean;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling uses positions only.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CityViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, null);

                holder = new CityViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            // This is null for the "unlimited" row, so the branches below never read provinceBean
            // at those positions.
            ProvinceBean provinceBean = getItem(i);

            if (!mShowDefaultRow) {
                if (hasUnLimit) {
                    if (i == 0) {
                        holder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        holder.point.setText("");
                    } else {
                        holder.name.setText(provinceBean.provinceName);
                        holder.point.setText("");
                    }
                } else {
                    holder.name.setText(provinceBean.provinceName);
                    holder.point.setText("");
                }
            } else {
                if (hasUnLimit) {
                    if (i == 0) {
                        // The default row shows the caller's province and city names, not the
                        // province bean's own name, plus a marker text.
                        holder.name.setText(mDefaultClientLocation.provinceName + " " + mDefaultClientLocation.cityName);
                        holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else if (i == 1) {
                        holder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        holder.point.setText("");
                    } else {
                        holder.name.setText(provinceBean.provinceName);
                        holder.point.setText("");
                    }
                } else {
                    if (i == 0) {
                        // The divider is hidden on the default row and set visible again on other
                        // rows in this branch, because views are recycled.
                        holder.divider.setVisibility(View.GONE);
                        holder.name.setText(mDefaultClientLocation.provinceName + " " + mDefaultClientLocation.cityName);
                        holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.name.setText(provinceBean.provinceName);
                        holder.point.setText("");
                    }
                }
            }
            return convertView;
        }
    }

    private class CityViewHolder {

        public TextView name;
        public TextView point;
        public View divider;

        /**
         * Looks up the row's child views once, so recycled rows reuse them through the view tag.
         */
        public CityViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            point = (TextView) view.findViewById(R.id.point);
            divider = view.findViewById(R.id.divider);
        }
    }

    private void refreshLocation(ClientLocation clientLocation) {
        // A null location is ignored, so the header keeps its current text and its re-request
        // click behaviour.
        if (clientLocation != null) {
            mClientLocation = clientLocation;
            // A missing province or city name becomes an empty string, so the header always shows
            // "province city" with one space between them.
            mGpsLocation.setText((TextUtils.isEmpty(mClientLocation.provinceName) ? "" : mClientLocation.provinceName) + " " + (TextUtils.isEmpty(mClientLocation.cityName) ? "" : mClientLocation.cityName));
            // The header now returns this location when tapped, instead of asking for a new one.
            mGpsLocation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    save(mClientLocation);
                }
            });
        }
    }

    private void save(ClientLocation clientLocation) {
        Intent intent = new Intent();
        intent.putExtra("clientLocation", clientLocation);
        // RESULT_OK goes back with the chosen location, and finish returns control to whoever
        // launched this activity.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.pet_text_14) : mTitle);
        mTitleBar.setRightViewIsGone();

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed city choice is forwarded. The data Intent is expected to carry
        // "clientLocation" whenever the city picker returns RESULT_OK.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            save(clientLocation);
        }
    }
}

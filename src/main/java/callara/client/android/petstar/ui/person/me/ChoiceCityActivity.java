/*
 * Lets the user pick a city inside the province passed in the launch intent and returns the choice
 * as a ClientLocation result. The launch methods put the province, a default location and an
 * optional title into the intent. onCreate reads them and closes at once if there is no province
 * or no city list; otherwise it sets up the title and the row click. onPostCreate copies the
 * province's cities into mCityBeans and attaches the adapter. The row whose name matches the
 * default city gets a marker text, and a click on any row returns its province and city with
 * RESULT_OK.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCityActivity extends PetstarActivity {

    private ProvinceBean mProvince;
    private LayoutInflater mLayoutInflater;
    private TitleBar mTitleBar;
    private ListView mRecyclerView;
    private String mTitle;
    private CitiessRecyclerAdapter mCitiesRecyclerAdapter;
    private ClientLocation mDefaultClientLocation;

    private final List<CityBean> mCityBeans = new ArrayList<>();

    /**
     * The request code is passed through so the caller's onActivityResult can match it. The
     * "province" and "defaultClientLocation" keys must match the ones onCreate reads, and both
     * values travel as Serializable.
     */
    public static void launch(Activity activity, ClientLocation defaultLocation, ProvinceBean provinceBean, int requstCode) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, ChoiceCityActivity.class).putExtra("province", provinceBean)
                .putExtra("defaultClientLocation", defaultLocation), requstCode);
        }
    }

    /**
     * Same as the other launch method, but also passes a "title". An empty or missing title falls
     * back to a default string in initTitleBar.
     */
    public static void launch(Activity activity, ClientLocation defaultLocation, ProvinceBean provinceBean, int requstCode, String title) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, ChoiceCityActivity.class).putExtra("province", provinceBean)
                    .putExtra("defaultClientLocation", defaultLocation).putExtra("title", title), requstCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);

        mDefaultClientLocation = (ClientLocation) getIntent().getSerializableExtra("defaultClientLocation");
        mProvince = (ProvinceBean) getIntent().getSerializableExtra("province");
        mTitle = getIntent().getStringExtra("title");
        // With no province or city list there is nothing to show, so the screen closes with no
        // result set; the caller then gets RESULT_CANCELED.
        if (null == mProvince || null == mProvince.citys) {
            finish();
        } else {
            mLayoutInflater = LayoutInflater.from(this);

            initTitleBar();
            mRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
            // 设置省市
            mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked city is read back from the adapter by its position.
                    CityBean cityBean = (CityBean) adapterView.getAdapter().getItem(i);
                    if (null != cityBean) {
                        // The result combines the launched province's id and name with the chosen
                        // city's id and name.
                        ClientLocation clientLocation = new ClientLocation();
                        clientLocation.provinceId = mProvince.provinceID;
                        clientLocation.provinceName = mProvince.provinceName;
                        clientLocation.cityId = cityBean.cityID;
                        clientLocation.cityName = cityBean.name;
                        Intent data = new Intent();
                        // Callers read the choice under the key "clientLocation".
                        data.putExtra("clientLocation", clientLocation);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The list is cleared and rebuilt from the province on each call, so cities are never
        // doubled.
        mCityBeans.clear();
        mCityBeans.addAll(mProvince.citys);
        mCitiesRecyclerAdapter = new CitiessRecyclerAdapter();
        mRecyclerView.setAdapter(mCitiesRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCityBeans) {
            mCityBeans.clear();
        }

        if (null != mRecyclerView) {
            // Detaches the adapter when the screen is destroyed.
            mRecyclerView.setAdapter(null);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.pet_text_1471):mTitle);
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private class CitiessRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCityBeans.size();
        }

        @Override
        public CityBean getItem(int i) {
            return mCityBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used here; the click handler works from the position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CityViewHolder holder;
            if(null == view){
                view = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, null);
                holder = new CityViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder) view.getTag();
            }

            CityBean cityBean = getItem(i);
            // mDefaultClientLocation is fixed for the whole screen, so every row takes the same
            // branch. A recycled row therefore never keeps a marker from the other branch.
            if (null == mDefaultClientLocation) {
                holder.name.setText(cityBean.name);
            } else {
                // Matching is by exact city name, not id, and needs cityBean.name to be non-null.
                if (cityBean.name.equals(mDefaultClientLocation.cityName)) {
                    holder.name.setText(mDefaultClientLocation.cityName);
                    holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                } else {
                    holder.name.setText(cityBean.name);
                    holder.point.setText("");
                }
            }
            // Clears any drawables on the marker text each time a row is bound.
            holder.point.setCompoundDrawables(null, null, null, null);

            return view;
        }
    }

    private class CityViewHolder {
        public TextView name;
        public TextView point;

        public CityViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            point = (TextView) itemView.findViewById(R.id.point);
        }
    }
}

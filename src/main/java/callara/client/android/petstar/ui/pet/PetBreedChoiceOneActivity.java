/*
 * First step of choosing a pet breed: it lists pet races loaded through PetController, first from
 * cache and then from the server. Tapping a race opens step two, or step three when the "showHot"
 * extra is false. When either step returns RESULT_OK, this screen passes that result intent back
 * unchanged and finishes. The current request is kept in mLastController so it can be cancelled
 * before a reload and when the screen closes.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetBreedChoiceOneActivity extends PetstarActivity {
    /**
     * The two request codes tell onActivityResult which follow-up screen returned.
     */
    private static final int REQUEST_CODE_CHOICE_TWO = 0x8001;
    private static final int REQUEST_CODE_CHOICE_THREE = 0x8002;
    private TitleBar mTitleBar;
    private ListView mRecyclerView;
    private Controller mLastController;
    /**
     * Backing list read directly by the adapter; loads replace its contents in place.
     */
    private final List<PetRaceBean> mPetRaceBeans = new ArrayList<>();
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;
    private LayoutInflater mLayoutInflater;

    public static void launch(Activity activity, int requestCode) {
        // Without the flag the race list leads to step two.
        launch(activity, requestCode, true);
    }

    public static void launch(Activity activity, int requestCode, boolean showHot) {
        // A null activity starts nothing.
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceOneActivity.class)
                    .putExtra("showHot", showHot),
                    requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_breed_choice_one);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mRecyclerView = (ListView)findViewById(R.id.breed_recycler_view);
        mRecyclerView.setDividerHeight(0);
        mBreedsRecyclerAdapter=new BreedsRecyclerAdapter();
        mRecyclerView.setAdapter(mBreedsRecyclerAdapter);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PetRaceBean petRaceBean = (PetRaceBean) parent.getAdapter().getItem(position);
                        // The default of true matches the one-argument launch; step two gets the
                        // race id and name, and step three also gets the flags false and true.
                        if (getIntent().getBooleanExtra("showHot", true)) {
                            PetBreedChoiceTwoActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TWO, petRaceBean.id, petRaceBean.name);
                        } else {
                            PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_THREE, petRaceBean.id, petRaceBean.name, false, true);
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
    public void finish() {
        super.finish();
        if (mLastController != null) {
            mLastController.cancelController();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        if(mPetRaceBeans!=null){
            mPetRaceBeans.clear();
        }
    }

    private void initData() {
        // Any earlier request is cancelled first so only one load updates the list.
        cancelController(mLastController);
        mLastController =  PetController.getInstance().getPetRaces(getLoginAccount(), true,  new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                // Cached and server results both replace the whole list; a null races field leaves
                // it empty.
                mPetRaceBeans.clear();
                if (result.races != null) {
                    mPetRaceBeans.addAll(result.races);
                }
                mBreedsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                mPetRaceBeans.clear();
                if (result.races != null) {
                    mPetRaceBeans.addAll(result.races);
                }
                mBreedsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // On error the list keeps what it had, such as the cached races.
                ToastUtils.show(getContext(), exception.getDetail());
            }
        });
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_649));
        // This step has no right-side action.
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
        // Any other request code, or a result other than RESULT_OK, is ignored and the list stays
        // open for another pick.
        if (requestCode == REQUEST_CODE_CHOICE_TWO && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_CHOICE_THREE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private class BreedViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public BreedViewHolder(View view) {
            this.icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
        }
    }

    private class BreedsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPetRaceBeans.size();
        }

        @Override
        public PetRaceBean getItem(int position) {
            return mPetRaceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are always 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BreedViewHolder holder;
            if (convertView == null) {
                // New rows are inflated with no parent, and the holder is kept in the view's tag
                // so reused rows skip the view lookups.
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_choice_one_list_item, null);
                holder = new BreedViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BreedViewHolder) convertView.getTag();
            }
            final PetRaceBean petRaceBean = mPetRaceBeans.get(position);
            // The icon address is passed through ImageDisplayer.getWebP160PicUrl before it is
            // parsed into a Uri.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRaceBean.icon)));
            holder.name.setText(petRaceBean.name);
            return convertView;
        }
    }

}

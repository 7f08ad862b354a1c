/*
 * Shows a three-column grid of breeds for the race whose id and name arrive in the launching
 * intent, and hands the user's pick back to the caller as an activity result. onCreate reads the
 * extras and wires the grid and the "other breed" link; onPostCreate then calls initData, whose
 * listener refills the shared mPetBreedBeans list that the adapter reads. Tapping a cell finishes
 * with that PetBreedBean under the "result" extra. The link opens PetBreedChoiceThreeActivity, and
 * a RESULT_OK reply from it is forwarded unchanged. One load at a time is tracked in
 * mLastController and cancelled before a retry and on release.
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
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetBreedChoiceTwoActivity extends PetstarActivity {
    /**
     * Starts for a result, so the chosen breed reaches the caller's onActivityResult with the
     * given requestCode; a null activity does nothing. raceId must be zero or more, because
     * onCreate closes the screen on a negative id.
     */
    public static void launch(Activity activity, int requestCode, int raceId, String raceName) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceTwoActivity.class)
                    .putExtra("raceId", raceId)
                    .putExtra("raceName", raceName), requestCode);
        }
    }

    /**
     * Request code used to match the third-level chooser's reply in onActivityResult.
     */
    private final static int REQUEST_CODE_CHOICE_THREE = 0x8002;

    private TitleBar mTitleBar;
    private LayoutInflater mLayoutInflater;

    private TextView mOtherBreedView;

    private LoadingView mLoadingView;
    private GridView mRecyclerView;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * Request in flight, kept so initData and onRelease can cancel it.
     */
    private Controller mLastController;

    /**
     * Backing list for the adapter; the reference is final, so the adapter always reads this one
     * instance and only its contents change.
     */
    private final List<PetBreedBean> mPetBreedBeans = new ArrayList<>();

    private int mRaceId;
    private String mRaceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRaceName = getIntent().getStringExtra("raceName");
        mRaceId = getIntent().getIntExtra("raceId", -1);
        // A negative id, including the -1 default when the extra is absent, finishes the activity
        // before any layout or view is set up.
        if (mRaceId < 0) {
            finish();
        } else {
            setContentView(R.layout.activity_pet_breed_choice_two);
            initTitleBar();
            mLayoutInflater = LayoutInflater.from(this);

            mOtherBreedView = (TextView) findViewById(R.id.other_breed);
            mOtherBreedView.setText(String.format(PetStringUtil.getString(R.string.all_bread_format), mRaceName));
            mOtherBreedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    // Its reply arrives in onActivityResult under REQUEST_CODE_CHOICE_THREE; the
                    // two flags are passed through as given.
                    PetBreedChoiceThreeActivity.launch(getActivity(),
                            REQUEST_CODE_CHOICE_THREE,
                            mRaceId,
                            mRaceName,
                            false,
                            true);
                }
            });

            mLoadingView = (LoadingView) findViewById(R.id.loadingView);
            mRecyclerView = (GridView) findViewById(R.id.breed_recycler_view);
            mRecyclerView.setNumColumns(3);
            mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();
            mRecyclerView.setAdapter(mBreedsRecyclerAdapter);
            mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is mapped through the adapter to mPetBreedBeans; putExtra needs
                    // the bean to be Parcelable or Serializable.
                    PetBreedBean item = (PetBreedBean) parent.getAdapter().getItem(position);
                    if (item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Loading starts after creation, once the grid and loading view have been found.
        initData();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the load still tracked in mLastController.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        if (mPetBreedBeans != null) {
            mPetBreedBeans.clear();
        }
    }

    private void initData() {
        // Cancelling first keeps a retry from the fail view from running two loads that both
        // refill the list.
        cancelController(mLastController);
        // Both onCacheComplete and onNext replace the list rather than append, so cached entries
        // shown first are swapped out for the fresh reply.
        mLastController = PetController.getInstance().getHotPetRaces(getLoginAccount(), true, mRaceId, new Listener<GetHotPetBreedsBean>() {
            @Override
            public void onStart(Controller controller) {

            }

            @Override
            public void onCacheComplete(Controller controller, GetHotPetBreedsBean getHotPetBreedsBean) {
                // The list is cleared and the grid told the old data is gone before refilling;
                // with null breeds the grid stays empty.
                mPetBreedBeans.clear();
                mBreedsRecyclerAdapter.notifyDataSetInvalidated();
                if (getHotPetBreedsBean.breeds != null) {
                    mPetBreedBeans.addAll(getHotPetBreedsBean.breeds);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading indicator is shown only when no cached data could be shown.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetHotPetBreedsBean getHotPetBreedsBean) {
                mPetBreedBeans.clear();
                mBreedsRecyclerAdapter.notifyDataSetInvalidated();
                if (getHotPetBreedsBean.breeds != null) {
                    mPetBreedBeans.addAll(getHotPetBreedsBean.breeds);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
                // After the fresh reply, an empty list (breeds null or of size 0) shows the
                // no-data text instead of hiding the loader.
                if (!mPetBreedBeans.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1390));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // With nothing on screen the full fail view with retry is shown; if entries are
                // already listed, they stay and the error only appears as a toast.
                if (mPetBreedBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(clientException.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // Retry reruns the whole load, which first cancels any request still
                            // tracked.
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_90));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the third chooser is forwarded; if the user backs out there, this
        // screen stays open.
        if (requestCode == REQUEST_CODE_CHOICE_THREE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private class BreedsRecyclerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPetBreedBeans.size();
        }

        @Override
        public PetBreedBean getItem(int position) {
            return mPetBreedBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener looks items up by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BreedViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and reused; the holder in the view's tag avoids repeated
                // findViewById calls.
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_choice_two_list_item, null);
                holder = new BreedViewHolder(convertView);
                // Ratio 1 makes each icon square, its height following the column width.
                holder.icon.setAspectRatio(1);
                convertView.setTag(holder);
            } else {
                holder = (BreedViewHolder) convertView.getTag();
            }
            PetBreedBean bean = mPetBreedBeans.get(position);
            // The icon URL is turned into its 320 WebP variant before being parsed into a Uri.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(bean.icon)));
            holder.name.setText(bean.name);
            return convertView;
        }
    }

    private class BreedViewHolder {
        public SimpleDraweeView icon;
        public TextView name;

        public BreedViewHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}

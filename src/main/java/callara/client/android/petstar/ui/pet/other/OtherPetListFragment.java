/*
 * Lists one user's pets fetched through UserController and opens a pet's space page on tap. The
 * factory stores the uid in the arguments. onViewCreated builds the RecyclerView, adapter and
 * pull-to-refresh, and onActivityCreated reads the uid back and makes the first request. Each
 * result, cached or fresh, replaces mUserInfoBean and goes through setData, which fills the
 * adapter and switches the loading view between hidden and a no-data message. A row tap passes the
 * pet id, the owner's uid and the last received user bean to PetSpaceActivity.
 */
package callara.client.android.petstar.ui.pet.other;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.utils.StikkyViewUtils;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class OtherPetListFragment extends PetstarFragment {
	private long mUid;
	private UserInfoBean mUserInfoBean;
	/**
	 * Set by setData from the latest result and passed on row taps, so it is null until the first
	 * result arrives.
	 */
	private UserBean mUserBean;
	private LoadingView mLoadingView;
	private PullToRefreshView mPullToRefreshView;
	private RecyclerView mRecyclerView;
	private PetsRecyclerAdapter mPetsRecyclerAdapter;
	/**
	 * resetHeaderAnim skips the header reset while this is null.
	 */
	private StikkyViewUtils mStikkyViewUtils;
	private StikkyViewUtils.GetStikkyAnimationViewCallBack mGetStikkyAnimationViewCallBack;

	public static OtherPetListFragment newUserPetsInstance(long uid) {
		OtherPetListFragment petListFragment = new OtherPetListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("uid", uid);
		petListFragment.setArguments(bundle);
		return petListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_other_pet_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
		// Item animations are off, so replacing the whole list in setData does not animate rows.
		mRecyclerView.setItemAnimator(null);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A user pull passes false; the first load in onActivityCreated passes true.
				refreshData(false);
			}
		});
		// Starts with no data; rows appear once refreshData delivers a result.
		mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
		mRecyclerView.setAdapter(mPetsRecyclerAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be read before refreshData, which sends this uid in the request.
		mUid = getArguments().getLong("uid");
		refreshData(true);
	}

	/**
	 * Returns the list to its top with a smooth scroll and resets the sticky header helper when
	 * one is set; each step is skipped when its object is null.
	 */
	public void resetHeaderAnim(){
		if (mStikkyViewUtils != null) {
			mStikkyViewUtils.reset();
		}
		if (mRecyclerView != null) {
			mRecyclerView.smoothScrollToPosition(0);
		}

	}

	public void setGetStikkyAnimationViewCallBack(StikkyViewUtils.GetStikkyAnimationViewCallBack getStikkyAnimationViewCallBack){
		mGetStikkyAnimationViewCallBack = getStikkyAnimationViewCallBack;
	}

	private void refreshData(boolean isNeedCache){
		// onCacheComplete handles a cached result and onNext a server result; both go through
		// setData, but only onNext and onError end the pull-to-refresh animation.
		UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
			@Override
			public void onCacheComplete(Controller controller, UserInfoBean result) {
				mUserInfoBean = result;
				setData(mUserInfoBean.user, mUserInfoBean.pets);
			}
			@Override
			public void onNext(Controller controller, UserInfoBean result) {
				mUserInfoBean = result;
				setData(mUserInfoBean.user, mUserInfoBean.pets);
				mPullToRefreshView.setRefreshComplete();
			}
			@Override
			public void onError(Controller controller, ClientException error) {
				// Shows the error's detail text and marks the refresh as failed; setData is not
				// called, so the adapter keeps whatever rows it had.
				ToastUtils.show(getContext(), error.getDetail());
				mPullToRefreshView.setRefreshFail();
			}
		});
	}


	private void setData(UserBean userBean, List<PetBean> pets) {
		mUserBean = userBean;
		mPetsRecyclerAdapter.setData(pets);
		// An empty pets list shows the no-data message; any pet hides the loading view.
		if(!mPetsRecyclerAdapter.isDataEmpty()) {
			mLoadingView.setLoading(false);
		} else {
			mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1061));
		}
	}

	private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {
		protected PetsRecyclerAdapter(List<PetBean> data) {
			super(data);
		}

		@Override
		public AdapterItem<PetBean> onCreateItem(int itemViewType) {
			// PetItem is used in a plain view mode: choose mode is off and the chosen pet id is 0.
			return new PetItem() {
				@Override
				public boolean isChooseMode() {
					return false;
				}

				@Override
				public long getChoosePetId() {
					return 0;
				}

				@Override
				public void onClickItem(PetBean model, int position) {
					// Opens the tapped pet together with its owner's uid and the mUserBean stored
					// by the last setData.
					PetSpaceActivity.launch(getActivity(), model.id, mUid, mUserBean);
				}
			};
		}
	}
}

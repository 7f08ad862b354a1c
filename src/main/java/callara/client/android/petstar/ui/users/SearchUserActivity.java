/*
 * Searches users by keyword and shows the results as a paged list, where tapping a row opens the
 * user's space, starts a chat, or returns the user to the caller, depending on the click action in
 * the launch intent. The edit box and one button share state through the button's text: while it
 * shows pet_text_818 a click runs a search, and otherwise a click clears the box or closes the
 * screen. search() stores the keyword in mKeyWord, the PageDataLoader's overrides read it when
 * they request from UserController, and results come back through mGetUserByUserNameBeanListener
 * into UsersRecyclerAdapter. Attention and note events, received between onPostCreate and
 * onRelease, patch matching rows in place.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class SearchUserActivity extends PetstarActivity {
	private static final String KEYWORD = "keyword";
	private static final String CLICK_ITEM_ACTION = "click_action";
	/**
	 * Click action values read in onClickItem; SPACE (2) is used when the intent carries no
	 * action.
	 */
	public static final int CLICK_ITEM_ACTION_CHAT = 1;
	public static final int CLICK_ITEM_ACTION_CHOICE = 3;
	public static final int CLICK_ITEM_ACTION_SPACE = 2;
	/**
	 * Last searched keyword, read by the loader at request time and by each row for getKeyword; it
	 * is null after the launch overload without a keyword, which onPostCreate tolerates through
	 * TextUtils.isEmpty.
	 */
	private String mKeyWord = "";
	private LoadingView mLoadingView;
	private EditText mSearchEditView;
	private TextView mSearchOrCancleView;
	private RecyclerView mRecyclerView;
	private UsersRecyclerAdapter mUsersRecyclerAdapter;
	
	/**
	 * 点击之后的动作
	 */
	private int mClickItemAction;
	/**
	 * Most recent search request; each new load and a back press cancel it first, so only the
	 * newest request feeds the listener.
	 */
	private Controller mLastController;
	private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;

	/**
	 * A non-empty keyword makes onPostCreate start the search at once.
	 */
	public static void launch(final Activity activity, final String keyWord, final int clickAction) {
		if (activity != null) {
			Intent intent = new Intent(activity, SearchUserActivity.class);
			intent.putExtra(KEYWORD, keyWord);
			intent.putExtra(CLICK_ITEM_ACTION, clickAction);
			activity.startActivity(intent);
		}
	}
	
	public static void launch(final Activity activity, final int clickAction) {
		if (activity != null) {
			Intent intent = new Intent(activity, SearchUserActivity.class);
			intent.putExtra(CLICK_ITEM_ACTION, clickAction);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Forces the CHOICE action, so tapping a row ends this screen with RESULT_OK and the picked
	 * UserBean under the "user" extra.
	 */
	public static void launchForResult(final Activity activity, final int requestCode) {
		if (activity != null) {
			Intent intent = new Intent(activity, SearchUserActivity.class);
			intent.putExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_CHOICE);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_search);
		mKeyWord = getIntent().getStringExtra(KEYWORD);
		mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, SearchUserActivity.CLICK_ITEM_ACTION_SPACE);
		
		initTitleBar();
		mLoadingView = (LoadingView)findViewById(R.id.loadingView);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, updateItem redraws a row without a change animation.
        mRecyclerView.setItemAnimator(null);
		
		mSearchEditView = (EditText) findViewById(R.id.search_edit);
		mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
		// IME search, go and done, and hardware search or enter keys, act only while the button
		// shows pet_text_818 (the box holds non-blank text); they reuse the button's click path
		// and return true to consume the key.
		mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| ((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER))) // 软键盘上的search或者enter键
				)
						&& mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
					mSearchOrCancleView.performClick();
					return true;
				}
				return false;
			}
		});
		mSearchEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a box holding only spaces, say "  ", counts as empty and sets the
				// button back to pet_text_802.
				String searchString = s.toString().trim();
				if (searchString.isEmpty()) {
					mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
					mLoadingView.setVisibility(View.GONE);
				} else {
					mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
				}
			}
		});

		mSearchOrCancleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				// Button text picks the branch: pet_text_818 runs a search with the trimmed text,
				// otherwise the box is cleared.
				if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
					mLoadingView.setVisibility(View.VISIBLE);
					KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
					String keyword = mSearchEditView.getText().toString().trim();
					search(keyword);
				} else {
					mLoadingView.setVisibility(View.GONE);
					String keyword = mSearchEditView.getText().toString().trim();
					// A first tap on a box with text only clears it; a tap on an already blank box
					// closes the screen.
					if (TextUtils.isEmpty(keyword)) {
						finish();
					}
					mSearchEditView.setText("");
				}
			}
		});
		
		// Page size 20; the last argument is 5 on Wi-Fi and 2 otherwise, fixed once when the
		// screen is created.
		mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20
				, NetworkUtils.isWifiConnected(getContext())?5:2) {
			@Override
			protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean isRefreshHeadEnabled, long pageNo, int pageNum, int pageSize) {
				// First and next pages send the same request and differ only in the pageNum the
				// loader passes; the previous request is cancelled first.
				cancelController(mLastController);
				mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord
						, 0, pageNum, pageSize, listener);
			}

			@Override
			protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNo, int pageNum, int pageSize) {
				cancelController(mLastController);
				mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord
						, 0, pageNum, pageSize, listener);
			}
		};
		// The loader drives mLoadingView and forwards every result and error to the listener
		// below.
		mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
		mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
		// Starts with no data; rows arrive only through the listener.
		mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
		mRecyclerView.setAdapter(mUsersRecyclerAdapter);
	}
	
	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		// Registered here and unregistered in onRelease, so the event handlers run only in that
		// window.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
		if(!TextUtils.isEmpty(mKeyWord)){
			mLoadingView.setVisibility(View.VISIBLE);
			search(mKeyWord);
		}
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
		KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null!=mUsersRecyclerAdapter){
			mUsersRecyclerAdapter.release();
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
		titleBar.setRightViewIsGone();
		titleBar.setLeftViewOnClickListener(new OnClickListener() {

			@Override
			public void onClickNotFast(View v) {
				onBackPressed();
			}
		});
	}

	private void search(String keyword) {
		// keyword must be non-null because of keyword.length(); both callers pass a non-null
		// string.
		mKeyWord = keyword;
		// setText fires afterTextChanged, which sets the button to pet_text_818 for non-blank
		// text; the next line must follow it to turn the button into pet_text_802, so a further
		// click clears instead of searching again.
		mSearchEditView.setText(keyword);
		mSearchEditView.setSelection(keyword.length());
		mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
		mSearchUsersPageDataLoader.loadFirstPageData(false);
	}

	@Override
	public void onBackPressed() {
		// While the loading view shows, back cancels the request and resets the box instead of
		// leaving; clearing the text also fires the watcher, which hides loading again.
		if(mLoadingView.getVisibility() == View.GONE){
			super.onBackPressed();
		}else{
			cancelController(mLastController);
			mLoadingView.setVisibility(View.GONE);
			mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
			mSearchEditView.setText("");
		}
	}

	/**
	 * Receives every page result and error through the loader's delegate.
	 */
	private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
		@Override
		public void onCacheComplete(Controller controller, UserListBean result) {
			// Cached results fill the list but turn load-more off, so no footer shows until a
			// network page re-enables it.
			if(null!=result){
				if (null!=result.users&&!result.users.isEmpty()) {
					mUsersRecyclerAdapter.setData(result.users);
				}
				if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
					mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
					mUsersRecyclerAdapter.updateHeaderAndFooter();
				}
			}
		}

		@Override
		public void onNext(Controller controller, UserListBean result) {
			if(null!=result){
				if (null!=result.users&&!result.users.isEmpty()) {
					// A first page replaces the rows and later pages append; an empty first page
					// clears rows left from an earlier search.
					if (mSearchUsersPageDataLoader.isLoadFirstData()) {
						mUsersRecyclerAdapter.setData(result.users);
					} else {
						mUsersRecyclerAdapter.addDatas(result.users);
					}
				} else if (mSearchUsersPageDataLoader.isLoadFirstData()) {
					mUsersRecyclerAdapter.clearDatas();
				}
				// Load-more stays on while fewer rows are shown than result.count; e.g. count 45
				// gives 20 < 45 after page one and 45 < 45 fails after page three, which turns it
				// off.
				if (null!=result.users&&!result.users.isEmpty()&&mUsersRecyclerAdapter.getDataCount() < result.count) {
					if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
						mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
						mUsersRecyclerAdapter.updateHeaderAndFooter();
					}
					// A first page shorter than the page size while the server reports more
					// fetches the next page at once; e.g. 12 rows with count 30 and page size 20
					// loads another page.
					if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
						mSearchUsersPageDataLoader.loadNextPageData();
					}
				} else if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
					mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
					mUsersRecyclerAdapter.updateHeaderAndFooter();
				}
			}
		}

		@Override
		public void onComplete(Controller controller) {
			// Shows the no-data text only when the whole load ended with no rows.
			if(getActivity()!=null){
				if(mUsersRecyclerAdapter.isDataEmpty()){
					mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
				}
			}
		}

		@Override
		public void onError(Controller controller, ClientException error) {
			// With no rows the loader shows a failure state; otherwise the rows stay and the error
			// is a toast.
			if(mUsersRecyclerAdapter.isDataEmpty()){
				mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
			}else{
				ToastUtils.show(getContext(), error.getDetail());
			}
		}
	};

	/**
	 * Each event handler matches rows by uid, updates only the first match and redraws that row.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserAttentionEvent event) {
		List<UserBean> data = mUsersRecyclerAdapter.getData();
		int size = data.size();
		for (int index = 0; index < size; index++) {
			UserBean userBean = data.get(index);
			if (userBean.uid == event.user.uid) {
				userBean.setAttention(true);
				mUsersRecyclerAdapter.updateItem(index);
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UnAttentionEvent event) {
		List<UserBean> data = mUsersRecyclerAdapter.getData();
		int size = data.size();
		for (int index = 0; index < size; index++) {
			UserBean userBean = data.get(index);
			if (userBean.uid == event.user.uid) {
				userBean.setAttention(false);
				mUsersRecyclerAdapter.updateItem(index);
				break;
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserNoteEvent event) {
		List<UserBean> data = mUsersRecyclerAdapter.getData();
		int size = data.size();
		for (int index = 0; index < size; index++) {
			UserBean userBean = data.get(index);
			if (userBean.uid == event.user.uid) {
				// Both nickname and note are copied, so a note change also refreshes the displayed
				// name.
				userBean.nickName = event.user.nickName;
				userBean.note = event.user.note;
				mUsersRecyclerAdapter.updateItem(index);
				break;
			}
		}
	}

	/**
	 * Row adapter whose footer and click handling depend on the loader state and mClickItemAction.
	 */
	private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

		protected UsersRecyclerAdapter(List<UserBean> datas) {
			super(datas);
		}

		@Override
		public AdapterItem<UserBean> onCreateItem(int type) {
			return new SearchUserItem() {

				@Override
				public String getKeyword() {
					// Read when a row binds, so rows show the latest searched keyword.
					return mKeyWord;
				}

				@Override
				public void onClickItem(UserBean model, int position) {
					super.onClickItem(model, position);
					// An action value matching none of the three constants leaves the click with
					// only the base handling.
					if(mClickItemAction == CLICK_ITEM_ACTION_SPACE){
						UserSpaceActivity.launch(getActivity(), model.uid, model);
					}else if(mClickItemAction == CLICK_ITEM_ACTION_CHAT){
						UserMessageActivity.launch(getActivity(), model);
					}else if(mClickItemAction == CLICK_ITEM_ACTION_CHOICE){
						// Returned to the caller of launchForResult, then the screen closes.
						Intent intent = new Intent();
						intent.putExtra("user", model);
						setResult(RESULT_OK, intent);
						finish();
					}
				}

				@Override
				public void onClickIcon(UserBean model) {
					// The avatar always opens the user's space, whatever the click action.
					UserSpaceActivity.launch(getActivity(), model.uid, model);
				}

			};
		}

		@Override
		public boolean hasFootView() {
			// Footer appears only while load-more is on, rows exist and a page is loading.
			return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
					&& mSearchUsersPageDataLoader.isLoadingData();
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getContext(), mRecyclerView);
		}
	}
}

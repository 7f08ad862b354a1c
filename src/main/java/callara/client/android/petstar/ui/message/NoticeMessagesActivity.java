/*
 * Shows the logged-in account's notices in a list and sends taps on each notice to the matching
 * screen. onResume, and each ReceiveNoticeEvent posted while the activity is registered on the
 * message event bus, call loadData, which asks MessagingController for the notices. Its listener
 * fills the adapter or shows an empty state, then marks all notices read. The adapter maps each
 * notice type to one of five row views. Pet-maintenance rows go through getNoticeInfo, which
 * cancels the previous NoticeController request before starting the next, so only the latest tap
 * opens a screen.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.message.adapteritem.NoticeAttentionItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeFriendJoinItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticePetNoticeItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeReviewHelpItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeSystemItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AdminSpaceActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.help.ExpertHelpReviewDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class NoticeMessagesActivity extends PetstarActivity {

	private LoadingView mLoadingView;
	private RecyclerView mRecyclerView;
	private NoticesListAdapter mNoticesListAdapter;
	
	/**
	 * Returns without doing anything on a null context. Starting an activity from a context that
	 * is not an Activity, such as an application context, needs FLAG_ACTIVITY_NEW_TASK, so the
	 * flag is added only in that case.
	 */
	public static void launch(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, NoticeMessagesActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Java picks this overload when the caller's static type is Activity. No task flag is needed
	 * because the new screen joins the caller's task.
	 */
	public static void launch(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, NoticeMessagesActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notices);
		initTitleBar();
		mLoadingView = (LoadingView) findViewById(R.id.loadingView);
		mRecyclerView = (RecyclerView) findViewById(R.id.notices_list_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
		// With no item animator, rows replaced by a reload are redrawn without the default change
		// animations.
		mRecyclerView.setItemAnimator(null);
		// The adapter starts with no data, so the list stays empty until the first getNotices
		// result reaches setData.
		mNoticesListAdapter = new NoticesListAdapter(null);
		mRecyclerView.setAdapter(mNoticesListAdapter);
	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		// The event subscriber can only fire after this registration, and onRelease removes it, so
		// the two calls must stay paired.
		EventBusUtil.getInstance().getMessageEventBus().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume refreshes the list each time the screen comes back to the front,
		// for example after a detail screen opened from a row closes.
		loadData();
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		EventBusUtil.getInstance().getMessageEventBus().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mNoticesListAdapter) {
			mNoticesListAdapter.release();
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_540));
		titleBar.setRightViewIsGone();
		titleBar.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the activity finishes and true is returned, so default key
		// handling does not also run. Every other key goes to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void loadData() {
		// The result or failure arrives in mSearchNoticesListener, which updates mLoadingView and
		// the adapter.
		MessagingController.getInstance().getNotices(getLoginAccount(), mSearchNoticesListener);
	}

	/**
	 * ThreadMode.MAIN runs this handler on the UI thread, whatever thread posted the event, so the
	 * reload starts where views may be touched.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveNoticeEvent event) {
		loadData();
	}
	
	private Listener<List<NoticeModel>> mSearchNoticesListener = new Listener<List<NoticeModel>>() {
		
		@Override
		public void onNext(Controller controller, List<NoticeModel> result) {
			// A null list and an empty list both show the no-data text instead of rows.
			if (result != null && !result.isEmpty()) {
				mLoadingView.setLoading(false);
				mNoticesListAdapter.setData(result);
			} else {
				mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_529));
			}
			// Runs after either branch, including the empty one. The null listener means the
			// outcome of marking notices read is ignored.
			MessagingController.getInstance().setNoticeAllReaded(getLoginAccount(), null);
		}

		@Override
		public void onError(Controller controller, ClientException error) {
			mLoadingView.setLoadFailVisible(error.getDetail());
			// A new retry listener is set on each failure. Tapping the failure view calls loadData
			// again.
			mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

				@Override
				public void onClickFailView() {
					loadData();
				}
			});
		}
	};

	private class NoticesListAdapter extends CommonRcvAdapter<NoticeModel> {
		protected NoticesListAdapter(List<NoticeModel> data) {
			super(data);
		}

		@Override
		public AdapterItem<NoticeModel> onCreateItem(int itemViewType) {
			// View types 0 to 4 come from getItemType, which subtracts 1 from the notice type. For
			// example, a notice of type 3 gets view type 2 and so a NoticeReviewHelpItem.
			if (itemViewType == 0) {
				return new NoticeAttentionItem() {

					@Override
					public void onClickIcon(NoticeModel model) {
						UserBean user = model.getUserBean();
						if (user != null) {
							// Admin users open AdminSpaceActivity keyed by their icon. Other users
							// open their user space by uid, with no bean passed.
							if (UserController.getInstance().isSpecialUserAdmin(user.uid)) {
								AdminSpaceActivity.launch(getActivity(), user.icon);
							} else {
								UserSpaceActivity.launch(getActivity(), user.uid, null);
							}
						}
					}

					@Override
					public void onClickItem(NoticeModel model, int position) {
						UserBean user = model.getUserBean();
						// Like onClickIcon, this path checks getUserBean for null.
						if (user != null) {
							// Unlike the icon tap, the row tap passes the UserBean itself along
							// with the uid.
							UserSpaceActivity.launch(getActivity(), user.uid, user);
						}
					}
				};
			} else if (itemViewType == 1) {
				return new NoticeFriendJoinItem() {

					@Override
					public void onClickIcon(NoticeModel model) {
						UserBean user = model.getUserBean();
						if (user != null) {
							if (UserController.getInstance().isSpecialUserAdmin(user.uid)) {
								AdminSpaceActivity.launch(getActivity(), user.icon);
							} else {
								UserSpaceActivity.launch(getActivity(), user.uid, null);
							}
						}
					}

					@Override
					public void onClickItem(NoticeModel model, int position) {
						UserBean user = model.getUserBean();
						if (user != null) {
							UserSpaceActivity.launch(getActivity(), user.uid, user);
						}
					}
				};
			} else if (itemViewType == 2) {
				return new NoticeReviewHelpItem() {

					@Override
					public void onClickIcon(NoticeModel model) {
						UserBean user = model.getUserBean();
						if (user != null) {
							NoticeReviewHelpBean noticeReviewHelpBean = model.getReviewHelpNoticeBean();
							// The icon opens an expert space only when the review-help bean is
							// present and marks an expert. Otherwise the tap does nothing.
							if (null != noticeReviewHelpBean && noticeReviewHelpBean.isExpert()) {
								ExpertSpaceActivity.launch(getActivity(), user.uid);
							}
						}
					}

					@Override
					public void onClickItem(NoticeModel model, int position) {
						// Opens the review detail for this notice's helpId and reviewId. Without
						// the review-help bean the tap is ignored.
						NoticeReviewHelpBean noticeReviewHelpBean = model.getReviewHelpNoticeBean();
						if (null != noticeReviewHelpBean) {
							ExpertHelpReviewDetailActivity.launch(getActivity(), noticeReviewHelpBean.helpId, noticeReviewHelpBean.reviewId, true, false);
						}
					}
				};
			} else if (itemViewType == 3) {
				return new NoticeSystemItem() {

					@Override
					public void onClickIcon(NoticeModel model) {
						UserBean user = model.getUserBean();
						if (user != null) {
							if (UserController.getInstance().isSpecialUserAdmin(user.uid)) {
								AdminSpaceActivity.launch(getActivity(), user.icon);
							} else {
								UserSpaceActivity.launch(getActivity(), user.uid, null);
							}
						}
					}

					@Override
					public void onClickItem(NoticeModel model, int position) {
						NoticeSystemUserBean noticeSystemUserBean = model.getSystemUserNoticeBean();
						if (noticeSystemUserBean != null) {
							// openType 1 shows redirectUrl in the in-app web view, with content as
							// the other argument. openType 2 runs redirectUrl as a command.
							// openType 3 hands it to an external handler. Any other value ignores
							// the tap.
							if (noticeSystemUserBean.openType == 1) {
								PublicWebViewActivity.launch(getActivity(), noticeSystemUserBean.redirectUrl, noticeSystemUserBean.content);
							} else if (noticeSystemUserBean.openType == 2) {
								YourPetCommandHandlers yourPetCommandHandlers = new YourPetCommandHandlers(getActivity());
								yourPetCommandHandlers.executeCommand(noticeSystemUserBean.redirectUrl);
							} else if (noticeSystemUserBean.openType == 3) {
								Intent intent = IntentUtils.openLink(noticeSystemUserBean.redirectUrl);
								// startActivity throws ActivityNotFoundException when no app can
								// handle the intent, so a toast is shown instead in that case.
								if (IntentUtils.isIntentAvailable(getContext(), intent)) {
									startActivity(intent);
								} else {
									ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
								}
							}
						}
					}
				};
			} else if (itemViewType == 4) {
				return new NoticePetNoticeItem() {

					@Override
					public void onClickIcon(NoticeModel model) {
						UserBean user = model.getUserBean();
						if (user != null) {
							if (UserController.getInstance().isSpecialUserAdmin(user.uid)) {
								AdminSpaceActivity.launch(getActivity(), user.icon);
							} else {
								UserSpaceActivity.launch(getActivity(), user.uid, null);
							}
						}
					}

					@Override
					public void onClickItem(NoticeModel model, int position) {
						NoticeMaintainBean noticeMaintainBean = model.getMaintainNoticeBean();
						if (noticeMaintainBean != null) {
							// Pet-maintenance taps fetch the notice details first, and the screen
							// opens only when getNoticeInfo's request succeeds.
							getNoticeInfo(noticeMaintainBean.type, noticeMaintainBean.petId);
						}
					}
				};
			}
			// Any view type outside 0 to 4 gets no item.
			return null;
		}

		@Override
		public int getItemType(int position, NoticeModel noticeModel) {
			// Notice types start at 1, view types at 0
			if (noticeModel.getType() > 0) {
				return noticeModel.getType() - 1;
			}
			return super.getItemType(position, noticeModel);
		}
	}
	
	/**
	 * Holds the request in flight for getNoticeInfo, so a new tap can cancel the previous request
	 * before it opens a screen.
	 */
	private Controller mLastInfoController;
	private void getNoticeInfo(final int noticeType, final long petId) {
		cancelController(mLastInfoController);
		mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(), petId, noticeType, new Listener<GetPetNoticeHistoryBean>() {

			@Override
			public void onStart(Controller controller) {
				super.onStart(controller);
				// The progress dialog opens when the request starts. Both onNext and onError
				// dismiss it.
				getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
			}

			@Override
			public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
				super.onNext(controller, result);
				getDialogModule().dismissDialog();
				// A nextTime of 0 is treated as no upcoming notice, so a toast is shown. The same
				// happens when the result or its notice is null. For example, nextTime 0 shows the
				// toast, while any nonzero value launches DisplayNoticeActivity.
				if (result != null && result.notice != null && result.notice.nextTime != 0) {
					// noticeType and petId come from the tapped row, captured as final parameters.
					// Only nextTime comes from the server result.
					DisplayNoticeActivity.launch(getActivity(), noticeType, petId, result.notice.nextTime);
				} else {
					ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_1142));
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				super.onError(controller, error);
				getDialogModule().dismissDialog();
				ToastUtils.show(getActivity(), error.getDetail());
			}
		});
	}
}

/*
 * Lets the logged-in user pick a profile cover from a paged three-column grid of server
 * backgrounds, or from a gallery or camera photo. onPostCreate registers the adapter with
 * DownloadController and starts loading. loadData then fetches pages of 24 into
 * mChatBackgroundBeans, putting a built-in default entry first on the first page, and the Mugen
 * attacher asks for further pages while scrolling. Tapping a remote entry saves it as the account
 * cover and downloads its large image; the adapter's download callbacks redraw matching cells and
 * close the screen when the chosen image completes. Photos go through crop and preview screens,
 * are uploaded, and then become the cover.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.FrescoUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.PreviewPhotoChatBackgroundActivity;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.stickyrecyclerview.GridItemDecorationWidthHead;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class ChoiceUserInfoBackgroundActivity extends PetstarActivity {
	public static final int TYPE_USER = 1;
	/**
	 * Request codes for the two steps of the photo path: crop (REQUEST_CODE_CROP_IMAGE), then
	 * preview (REQUEST_CODE_PREVIEW_CAMERA_PICTRUE); onActivityResult routes on them.
	 */
	public static final int REQUEST_CODE_PREVIEW_CAMERA_PICTRUE = 64263;
	public static final int REQUEST_CODE_CROP_IMAGE = 64273;

	/**
	 * A single footer view that the adapter's footer row reuses; it is shown only while a page
	 * after the first is loading.
	 */
	private LoadMoreView mLoadMoreView;
	private BaseAttacher mLoadMoreAttacher;
	/**
	 * True from a request's onStart until its onNext or onError; the Mugen callback reports it so
	 * that no second page request starts while one is in flight.
	 */
	private boolean isLoading;
	private RecyclerView mRecyclerView;
	private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
	/**
	 * Working list of entries, which starts with the default entry once the first page arrives.
	 * The adapter gets a copy through setData, so changes here show only after setData is called
	 * again.
	 */
	private final LinkedList<ChatBackgroundBean> mChatBackgroundBeans = new LinkedList<ChatBackgroundBean>();
	private String mLastCameraPicOutPath;
	/**
	 * Big-image URL of the current cover. It starts from the "cover" extra and changes when the
	 * user picks; bindData compares it to mark the chosen cell, and completed() finishes the
	 * screen when its download ends.
	 */
	private String mLastChoiceBackground;
	/**
	 * Page number for the next request. initData resets it to 1 and only onNext advances it, so a
	 * page that failed is requested again on the next load.
	 */
	private long mPageNextNo = 1;
	/**
	 * 24 entries fill eight rows of the three-column grid.
	 */
	private final int mPageSize = 24;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Starts the screen with the current cover URL under "cover". It uses startActivity, so no
	 * result comes back; callers learn of a new cover through CoverUpdateEvent.
	 */
	public static void launchForResult(Activity activity, String cover) {
		if (activity != null) {
			Intent intent = new Intent(activity, ChoiceUserInfoBackgroundActivity.class);
			intent.putExtra("cover", cover);
			activity.startActivity(intent);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path that onSaveInstanceState stored when the activity is
		// recreated.
		if (savedInstanceState != null) {
			mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
		}

		setContentView(R.layout.activity_choice_chat_background);
		initTitleBar();

		mLayoutInflater = LayoutInflater.from(this);
		mLoadMoreView = new LoadMoreView(getActivity());
		mLoadMoreView.setVisibility(View.GONE);
		mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
		mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10), 3, true));
		// Three columns, matching the column count given to the item decoration above.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
		HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter,
				gridLayoutManager);
		gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
		mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}

			@Override
			public boolean isLoading() {
				return isLoading;
			}
		});
		// The offset handed to the attacher is 22 on Wi-Fi and 13 otherwise, so the distance from
		// the list end at which the next page is requested depends on the connection.
		mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);
		mLastChoiceBackground = getIntent().getStringExtra("cover");
		// Header and footer items are placeholders whose presence makes the adapter create the
		// picker header row and the load-more footer row. setData runs before setAdapter, so its
		// notify step is skipped here.
		mChatBackgroundsRecyclerAdapter.setHeader(new Object());
		mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
		mChatBackgroundsRecyclerAdapter.setFooter(new Object());
		mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		
		// The adapter listens for download events from onPostCreate until finish or destroy. Removing
		// the listener there stops callbacks from reaching rows after the screen is gone.
		DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
		initData();
	}

	public void finish() {
		super.finish();
		
		DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
	}

	@Override
	protected void onDestroy() {
		// Repeated here because the activity can be destroyed without finish() being called, for
		// example by the system; after finish() this is a second removal.
		DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
		super.onDestroy();
	}
	
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_340));
		titleBar.setRightViewIsGone();
		
		titleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Restarts paging from page 1, so the first-page branches in the callbacks replace the list
	 * instead of appending to it.
	 */
	public void initData() {
		mPageNextNo = 1;
		loadData(true);
	}

	private void loadMoreData() {
		loadData(false);
	}

	/**
	 * Requests the current page through UserController. One request can report twice, first
	 * through onCacheComplete with a cached result and then through onNext with the network
	 * result.
	 */
	private void loadData(boolean isRefresh) {
		UserController.getInstance().userBackgroundList(getLoginAccount(), (int) mPageNextNo, mPageSize, isRefresh,
				new Listener<GetChatBackGroundListBean>() {

					@Override
					public void onStart(Controller controller) {
						isLoading = true;
						// The footer spinner appears only for follow-up pages; a first-page load
						// hides it.
						if (mPageNextNo > 1) {
							mLoadMoreView.setVisibility(View.VISIBLE);
							mLoadMoreView.loadMoreText();
						} else {
							mLoadMoreView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
						// On the first page the cached result replaces the list, with the default
						// entry built from the bundled cover drawable in front. isLoading and the
						// page number are left to onNext, which clears and rebuilds the same page
						// from the network result.
						if (mPageNextNo <= 1) {
							mChatBackgroundBeans.clear();
							mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault(FrescoUtils.getUriFromRes(R.drawable.user_cover_default).toString()));
						}
						if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
							mChatBackgroundBeans.addAll(result.backgrounds);
							// When the cached page is empty the list is not pushed to the adapter,
							// so only the network result decides what is shown.
							mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
						}
					}

					@Override
					public void onCacheFail(Controller controller) {

					}

					@Override
					public void onNext(Controller controller, GetChatBackGroundListBean result) {
						if (mPageNextNo <= 1) {
							mChatBackgroundBeans.clear();
							mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault(FrescoUtils.getUriFromRes(R.drawable.user_cover_default).toString()));
						}
						if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
							mChatBackgroundBeans.addAll(result.backgrounds);
						}
						// Pushed even when the page is empty, so the first page still shows the
						// default entry.
						mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
						// Paging stays enabled only while the list, which counts the default
						// entry, is shorter than the server's count. With a count of 48, page one
						// gives 1+24=25 < 48 and paging continues; page two gives 49 >= 48 and
						// paging stops. An empty page also stops paging.
						if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
							if (mChatBackgroundBeans.size() >= result.count) {
								mLoadMoreAttacher.setLoadMoreEnabled(false);
							} else {
								mLoadMoreAttacher.setLoadMoreEnabled(true);
								mLoadMoreAttacher.start();
							}
						} else {
							mLoadMoreAttacher.setLoadMoreEnabled(false);
						}
						mLoadMoreView.noMoreText();
						// Advanced after every successful response, empty ones included.
						mPageNextNo++;
						isLoading = false;
					}

					@Override
					public void onError(Controller controller, ClientException e) {
						// The page number is not advanced and paging is re-enabled, so the next
						// scroll near the end asks for the same page again.
						ToastUtils.show(getContext(), e.getDetail());
						mLoadMoreView.noMoreText();
						isLoading = false;
						mLoadMoreAttacher.setLoadMoreEnabled(true);
					}
				});
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Second step: the preview screen returns the final file path under "file", and that file
		// is uploaded as the new cover. An empty path or a cancelled preview does nothing.
		if (requestCode == REQUEST_CODE_PREVIEW_CAMERA_PICTRUE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String filePath = data.getStringExtra("file");
				if (!TextUtils.isEmpty(filePath)) {
					onChoiceChatBackground(Uri.fromFile(new File(filePath)));
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			// First step: the cropped image's URI path is handed to the preview screen, whose
			// result returns under REQUEST_CODE_PREVIEW_CAMERA_PICTRUE.
			if (resultCode == Activity.RESULT_OK && data != null) {
				final Uri uri = data.getData();
				if (uri != null) {
					PreviewPhotoChatBackgroundActivity.launchForResult(getActivity(), uri.getPath(), REQUEST_CODE_PREVIEW_CAMERA_PICTRUE);
				}
			}
		}
	}

	@Override
	public void onPickerImage(Uri photoUri) {
		PhotoCropActivity.launchForResult(getActivity(), photoUri, null,
				REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Uploads the local image, then makes the returned URL the account cover, announces it with
	 * CoverUpdateEvent, reports it to the server and closes the screen. If the upload fails, only
	 * the dialog is dismissed and the screen stays open. A null URI does nothing.
	 */
	protected void onChoiceChatBackground(final Uri photoUri) {
		if (photoUri != null) {
			UploadController.getInstance().uploadFile(getLoginAccount(), 
					1, 0, photoUri.getPath(), new Listener<UploadFileResultBean>() {

						@Override
						public void onStart(Controller controller) {
							getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_505),
									false);
						}

						@Override
						public void onNext(Controller controller, UploadFileResultBean result) {
							try {
								// Copies the local file to the path that
								// generateDownloadImageSaveFile gives for the local URI string. A
								// failed copy is only logged, and the cover update below still
								// runs.
								FileUtils.copyFile(new File(photoUri.getPath()),
										DownloadController.generateDownloadImageSaveFile(getLoginAccount(), photoUri.toString()));
							} catch (IOException e) {
								e.printStackTrace();
							}
							mLastChoiceBackground = result.url;
							Account account = getLoginAccount();
							account.setCover(mLastChoiceBackground);
							account.updateToLoginAccount();
							EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(mLastChoiceBackground));
							// -1L is passed as the background id because an uploaded photo has no
							// entry in the list.
							UserController.getInstance().backgroundUpdate(getLoginAccount(), -1L, result.url, null);
							getDialogModule().dismissDialog();
							finish();
						}

						@Override
						public void onError(Controller controller, ClientException e) {
							ToastUtils.show(ChoiceUserInfoBackgroundActivity.this, e.getDetail());
							getDialogModule().dismissDialog();
						}
			});
		}
	}

	/**
	 * Header row holding the gallery and camera buttons; both hand off to the activity's picker
	 * module.
	 */
	private class HeadViewHolder extends RecyclerView.ViewHolder {
		public View choiceFromPicture;
		public View choiceFromCamera;

		public HeadViewHolder(View itemView) {
			super(itemView);
			choiceFromPicture = itemView.findViewById(R.id.pictures);
			choiceFromCamera = itemView.findViewById(R.id.camera);
		}

		public void bindData() {
			choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
			choiceFromCamera.setOnClickListener(mOnCameraClickListener);
		}

		private OnClickListener mOnPicturesClickListener = new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				getPickerModule().launchPickerForResult();
			}
		};
		
		private OnClickListener mOnCameraClickListener = new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				getPickerModule().launchSystemCameraToPictureForResult();
			}
		};
	}
	
	private class FootViewHolder extends RecyclerView.ViewHolder {

		public FootViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Grid cell for one background, showing its image, the chosen mark and the download state of
	 * its large image. The holder is its own click listener and keeps the bound bean for onClick.
	 */
	private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public SimpleDraweeView icon;
		public ImageView choiceFlag;
		public ChatBackgroundBean chatBackgroundBean;
		public ProgressBar downloadProgress;
		public ImageView downloadProgressIcon;
		
		public ChatBackgroundViewHolder(View view) {
			super(view);
			icon = (SimpleDraweeView) view.findViewById(R.id.icon);
			choiceFlag = (ImageView) view.findViewById(R.id.choice_flag);
			downloadProgressIcon = (ImageView) view.findViewById(R.id.download_progress_flag);
			downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
		}
		
		/**
		 * Redraws the cell from the bean and from download state, which is read fresh on every
		 * bind.
		 */
		public void bindData(ChatBackgroundBean chatBackgroundBean) {
			this.chatBackgroundBean = chatBackgroundBean;
			// The default entry's icon is already a resource URI and is used as it is; server
			// entries load the WebP 160 variant of their icon URL.
			if (chatBackgroundBean.isDefault()) {
				icon.setImageURI(UriUtils.parseUri(chatBackgroundBean.icon));
			} else {
				icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
			}
			// When no cover is set, the default entry gets the mark; otherwise the entry whose big
			// image equals the current cover gets it.
			if (TextUtils.isEmpty(mLastChoiceBackground) && chatBackgroundBean.isDefault()) {
				choiceFlag.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(mLastChoiceBackground) && mLastChoiceBackground.equals(chatBackgroundBean.bigImage)) {
				choiceFlag.setVisibility(View.VISIBLE);
			} else {
				choiceFlag.setVisibility(View.GONE);
			}
			if (chatBackgroundBean.isDefault()) {
				itemView.setOnClickListener(this);
				downloadProgress.setVisibility(View.GONE);
				downloadProgressIcon.setVisibility(View.GONE);
			} else {
				File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
				// When checkFile rejects the cached file, the cell stays clickable and shows the
				// download icon with an empty bar (max 0), the same look that error() restores.
				if (!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
					itemView.setOnClickListener(this);
					downloadProgress.setVisibility(View.VISIBLE);
					downloadProgressIcon.setVisibility(View.VISIBLE);
					downloadProgress.setMax(0);
					downloadProgress.setProgress(0);
				} else {
					// While a task for this URL is running, clicks are disabled and the bar shows
					// a percentage: 30000 of 120000 bytes gives (int)(0.25*100) = 25. A zero total
					// or zero progress shows 0, so a zero total never reaches the division.
					BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
					if (downloadTask != null) {
						itemView.setOnClickListener(null);
						downloadProgressIcon.setVisibility(View.GONE);
						downloadProgress.setVisibility(View.VISIBLE);
						downloadProgress.setMax(100);
						int totalBytes = downloadTask.getSmallFileTotalBytes();
						int tempSoFarBytes = downloadTask.getSmallFileSoFarBytes();
						if (totalBytes == 0 || tempSoFarBytes == 0) {
							downloadProgress.setProgress(0);
						} else {
							int progress = (int) ((Float.valueOf(tempSoFarBytes) / Float.valueOf(totalBytes)) * 100);
							downloadProgress.setProgress(progress);
						}
					} else {
						// With no running task, the downloader's stored byte counts for the id
						// built from URL and file path show whether an earlier download finished.
						// A total above 0 that equals the bytes so far means complete, and the
						// progress views are hidden.
						int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
						long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
						long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
						if (totalBytes > 0 && soFarBytes == totalBytes) {
							itemView.setOnClickListener(this);
							downloadProgress.setVisibility(View.GONE);
							downloadProgressIcon.setVisibility(View.GONE);
						} else {
							// A partial or unknown download stays clickable so a tap can restart
							// it, and the bar shows the stored percentage.
							itemView.setOnClickListener(this);
							downloadProgressIcon.setVisibility(View.VISIBLE);
							downloadProgress.setVisibility(View.VISIBLE);
							downloadProgress.setMax(100);
							if (0 == totalBytes || 0 == soFarBytes) {
								downloadProgress.setProgress(0);
							} else {
								// The cast truncates, so 2999 of 3000 bytes gives 99, not 100.
								int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
								downloadProgress.setProgress(progress);
							}
						}
					}
				}
			}
		}

		@Override
		public void onClick(View view) {
			// The default entry needs no download, so it becomes the cover, is announced, and the
			// screen closes at once.
			if (chatBackgroundBean.isDefault()) {
				Account account = getLoginAccount();
				account.setCover(chatBackgroundBean.bigImage);
				account.updateToLoginAccount();
				EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));
				UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id,
						chatBackgroundBean.bigImage, null);
				finish();
			} else {
				// Remote entries need the network; without it a toast is shown and nothing is
				// changed.
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
					return;
				}
				// The cover is saved locally and sent to the server at once, but this method posts
				// CoverUpdateEvent only when the large image is already fully downloaded.
				// Otherwise completed() closes the screen when this URL's download ends, because
				// mLastChoiceBackground now matches it.
				mLastChoiceBackground = chatBackgroundBean.bigImage;
				Account account = getLoginAccount();
				account.setCover(mLastChoiceBackground);
				account.updateToLoginAccount();
				UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id,
						chatBackgroundBean.bigImage, null);
				File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
				if (!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
					// notifyDataSetChanged redraws every cell, so the chosen mark moves to this
					// entry and its bar appears.
					DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile,
							new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
					mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
				} else {
					BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
					// When a task for this URL is already running, nothing more happens here; its
					// completion closes the screen through completed().
					if (downloadTask == null) {
						int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
						long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
						long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
						if (totalBytes > 0 && soFarBytes == totalBytes) {
							EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));
							finish();
						} else {
							DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile,
									new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
							mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adapter for the header, background cells and footer. It is also the DownloadController
	 * listener that updates visible cells as downloads move on.
	 */
	private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter <RecyclerView.ViewHolder, Object, ChatBackgroundBean, Object> implements DownloadController.DownloadListener {

		@Override
		protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
			return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_user_background_head, null));
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
			View view = mLayoutInflater.inflate(R.layout.chat_background_list_item, viewGroup, false);
			ChatBackgroundViewHolder chatBackgroundViewHolder = new ChatBackgroundViewHolder(view);
			// An aspect ratio of 1 makes every image cell square.
			chatBackgroundViewHolder.icon.setAspectRatio(1);
			return chatBackgroundViewHolder;
		}

		@Override
		protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
			// The shared footer view gets MATCH_PARENT width and WRAP_CONTENT height before being
			// wrapped in its holder.
			mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
			return new FootViewHolder(mLoadMoreView);
		}

		@Override
		protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			((HeadViewHolder)viewHolder).bindData();
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)viewHolder;
			chatBackgroundViewHolder.bindData(getItem(i));
		}

		@Override
		protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

		}
		
		/**
		 * Gives the base adapter a fresh copy of the list, so later edits to mChatBackgroundBeans
		 * change nothing on screen until the next call; a null list is passed on as null. The
		 * notify is skipped until the adapter is attached.
		 */
		public void setData(List<ChatBackgroundBean> chatBackgroundBeans) {
			if (chatBackgroundBeans != null) {
				chatBackgroundBeans = new LinkedList<>(chatBackgroundBeans);
			}
			setItems(chatBackgroundBeans);
			if (mRecyclerView.getAdapter() != null) {
				mRecyclerView.getAdapter().notifyDataSetChanged();
			}
		}
		
		@Override
		public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			// The cast works because GridLayoutManager extends LinearLayoutManager. Visible child
			// i maps to position firstItem + i, and only image cells whose bean's big image equals
			// the task URL change; cells off screen take the new state on their next bind.
			int firstItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
				int position = firstItem + i;
				if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
					ChatBackgroundBean chatBackgroundBean = getItem(position);
					if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
						ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
						// A queued task shows an empty 0-100 bar in place of the download icon.
						chatBackgroundViewHolder.downloadProgress.setMax(100);
						chatBackgroundViewHolder.downloadProgress.setProgress(0);
						chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
						chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

		}

		@Override
		public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			int firstItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
				int position = firstItem + i;
				if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
					ChatBackgroundBean chatBackgroundBean = getItem(position);
					if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
						ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
						chatBackgroundViewHolder.downloadProgress.setMax(100);
						chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
						if (totalBytes == 0 || soFarBytes == 0) {
							chatBackgroundViewHolder.downloadProgress.setProgress(0);
						} else {
							// Uses the same truncating percentage as bindData.
							int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
							chatBackgroundViewHolder.downloadProgress.setProgress(progress);
						}
					}
				}
			}
		}

		@Override
		public void blockComplete(BaseDownloadTask task) {

		}

		@Override
		public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

		}

		@Override
		public void completed(BaseDownloadTask task) {
			int firstItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
				int position = firstItem + i;
				if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
					ChatBackgroundBean chatBackgroundBean = getItem(position);
					if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
						ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
						chatBackgroundViewHolder.downloadProgress.setVisibility(View.GONE);
						chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
						// The screen closes only when the chosen URL finishes while its cell is on
						// screen and the activity is still alive, because this check sits inside
						// the loop over visible cells.
						if (!TextUtils.isEmpty(mLastChoiceBackground)
								&& mLastChoiceBackground.equals(task.getUrl())
								&& !isDestroyedActivity()) {
							finish();
						}
					}
				}
			}
		}

		/**
		 * A paused download leaves the cell as last drawn; the next bind reads the stored byte
		 * counts.
		 */
		@Override
		public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

		}

		@Override
		public void error(BaseDownloadTask task, Throwable e) {
			int firstItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
				int position = firstItem + i;
				if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
					ChatBackgroundBean chatBackgroundBean = getItem(position);
					if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
						ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
						// Restores the not-downloaded look from bindData: an empty bar with max 0
						// and the download icon visible.
						chatBackgroundViewHolder.downloadProgress.setMax(0);
						chatBackgroundViewHolder.downloadProgress.setProgress(0);
						chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
						chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void warn(BaseDownloadTask task) {

		}
	}
}

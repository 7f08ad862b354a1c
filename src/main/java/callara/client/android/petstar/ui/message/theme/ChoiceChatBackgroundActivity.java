/*
 * Lets the user pick a chat background for one conversation, named by the target type and id given
 * to launch(). Pages of backgrounds are fetched through ChatController into mChatBackgroundBeans,
 * with a default entry put first whenever page 1 arrives. They are shown in a three-column grid
 * whose header offers gallery and camera choices and whose footer is the shared LoadMoreView.
 * Tapping a background saves it in ChatPreferencesStore and reports it to the server, then either
 * closes the screen or starts downloading the full image. The adapter listens to
 * DownloadController to draw progress and closes the screen when the chosen image completes, so
 * onPostCreate must register it after onCreate has built it.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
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

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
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
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class ChoiceChatBackgroundActivity extends PetstarActivity {

    /**
     * Request code for PreviewChatBackgroundActivity. onActivityResult acts on it only with
     * RESULT_OK and a non-empty "file" extra.
     */
    public static final int REQUEST_CODE_PREVIEW_PICTRUE = 64264;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private LoadMoreView mLoadMoreView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
    private BaseAttacher mLoadMoreAttacher;
    /**
     * Set in onStart of each page request and cleared in onNext or onError. Mugen reads it back
     * through isLoading().
     */
    private boolean isLoading;
    /**
     * Backing list of every page loaded so far. setData hands the adapter a copy, so edits here
     * show up only after the next setData call.
     */
    private final LinkedList<ChatBackgroundBean> mChatBackgroundBeans = new LinkedList<>();
    private final int mPageSize = 24;
    /**
     * One-based number of the page to request next. initData resets it to 1 and only a successful
     * onNext increments it. While it is 1 or less, results replace the list instead of being
     * appended.
     */
    private long mPageNextNo = 1;
    /**
     * Latest page request. It is passed to cancelController before a new request starts and again
     * in finish(), so only one request feeds the list at a time.
     */
    private Controller mLastController;
    /**
     * Kept across activity recreation under the "LastCameraPicOutPath" key, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private String mLastCameraPicOutPath;
    /**
     * Together with mTargetId, names the conversation being themed. Both are read from the intent
     * with -1 when missing, and both are used to store the choice and to filter download
     * callbacks.
     */
    private int mTargetType;
    private long mTargetId;

    private TitleBar mTitleBar;

    /**
     * Starts this screen for one conversation. A null activity starts nothing.
     */
    public static void launch(Activity activity, int targetType, long targetId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ChoiceChatBackgroundActivity.class)
                    .putExtra("targetType", targetType)
                    .putExtra("targetId", targetId)
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path before any other setup, because the picker may return
        // into a recreated instance.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
        setContentView(R.layout.activity_choice_chat_background);
        // A missing extra gives -1 for both the type and the id, and that value is then used as
        // the storage key.
        mTargetType = getIntent().getIntExtra("targetType", -1);
        mTargetId = getIntent().getLongExtra("targetId", -1);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        // Spacing of margin_10 across 3 columns. The decoration is told the grid has a head,
        // matching the header row set below.
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10), 3, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // Built from the adapter and the grid and then installed on the grid, so it decides the
        // span of every position, including the header and footer rows.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        // Mugen watches scrolling and calls onLoadMore, which fetches the next page. isLoading()
        // hands back the flag that loadData's callbacks keep up to date.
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
        // The offset is 22 on Wi-Fi and 13 otherwise.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);
        // The header and footer are placeholder objects with no data. The header row holds the
        // gallery and camera buttons, and the footer row holds mLoadMoreView.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        // The list is still empty here. The first page arrives later, after initData in
        // onPostCreate.
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        // The adapter is set last. Until then the null-adapter check in setData skips
        // notifyDataSetChanged.
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The listener is removed in finish(), which also cancels any pending page request, and
        // in onDestroy().
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        // Loads page 1 with the cache allowed, so cached backgrounds can show before the network
        // answer.
        initData();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1056));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    public void initData() {
        // Restarts paging from the first page. The first onNext or onCacheComplete then clears the
        // list instead of appending.
        mPageNextNo = 1;
        loadData(true);
    }

    private void loadMoreData() {
        // Continues from mPageNextNo without the cache. Only initData asks for cached data.
        loadData(false);
    }

    /**
     * Cancels the previous request first, so a late answer for an older page cannot append to the
     * list. The page number is cast from long to int for the request.
     */
    private void loadData(boolean needCache) {
        cancelController(mLastController);
        mLastController = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int) mPageNextNo, mPageSize, needCache, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                // The footer spinner is shown only for page 2 or later. The first load keeps it
                // hidden.
                isLoading = true;
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                // mPageNextNo is not incremented here. If onNext later arrives for the same page,
                // it is still 1, so onNext clears the cached rows and rebuilds the list rather
                // than adding duplicates.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                }
                // An empty or missing cached page leaves the adapter untouched, so nothing is
                // pushed until there is at least one cached background.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {

            }

            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean result) {
                // First-page results replace everything, with the default entry placed at index 0
                // ahead of the server items.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                }

                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }
                // setData runs even when the page is empty, so the grid still shows at least the
                // default entry after page 1.
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                // An empty page disables load-more regardless of count, which stops further scroll
                // requests.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    // The size less the prepended default entry is compared. For example, with
                    // count 30 and pages of 24, page 1 leaves 24 server items and load-more stays
                    // on. Page 2 brings 30, which is at least 30, so it turns off.
                    if (mChatBackgroundBeans.size() - 1 >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        // Re-arms the attacher after re-enabling it, so scrolling can trigger the
                        // next page.
                        mLoadMoreAttacher.start();
                    }
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }

                // Switches the footer to its no-more text after every page. onStart switches it
                // back to loading text when the next page begins.
                mLoadMoreView.noMoreText();
                // Advances only on success. After an error the number is unchanged, so the next
                // load-more asks for the same page again.
                mPageNextNo++;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Shows the error detail and re-enables load-more, so further scrolling retries
                // the page that failed.
                ToastUtils.show(getContext(), error.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        });
    }

    @Override
    public void finish() {
        // Stops download callbacks and the pending page request as soon as the screen is closing.
        // onDestroy removes the listener again for paths that destroy the activity without calling
        // finish().
        super.finish();
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera output path so that it survives the activity being recreated while the
        // camera is open.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview request is handled here. Other results are left to the superclass call
        // above.
        switch (requestCode) {
            case REQUEST_CODE_PREVIEW_PICTRUE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String filePath = data.getStringExtra("file");
                    if (!TextUtils.isEmpty(filePath)) {
                        // Turns the returned file path into a file Uri and applies it as a photo
                        // background.
                        onChoiceChatBackground(Uri.fromFile(new File(filePath)));
                    }
                }
                break;
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // Sends the picked image's path to the preview screen. The file the user confirms comes
        // back through onActivityResult with REQUEST_CODE_PREVIEW_PICTRUE.
        PreviewChatBackgroundActivity.launchForResult(getActivity(), photoUri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * A null Uri does nothing. Otherwise the photo is saved as the background for this target, a
     * ChangeChatBackgroundEvent for the target is posted, and the screen closes. No
     * useChatBackground server call is made on this path.
     */
    protected void onChoiceChatBackground(Uri picFile) {
        if (picFile != null) {
            ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, ChatBackgroundBean.makePhoto(picFile));
            EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
            finish();
        }
    }

    /**
     * Grid adapter with one header, the background items, and one footer. It also receives
     * DownloadController callbacks and updates only visible rows whose item's bigImage equals the
     * task URL.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<ViewHolder, Object, ChatBackgroundBean, Object> implements DownloadController.DownloadListener {

        public void setData(List<ChatBackgroundBean> chatBackgroundBeans) {
            if (null != chatBackgroundBeans) {
                // The adapter keeps its own copy, so later changes to mChatBackgroundBeans do not
                // change the adapter's items until setData runs again. A null list is passed
                // through as is.
                chatBackgroundBeans = new LinkedList<>(chatBackgroundBeans);
            }
            setItems(chatBackgroundBeans);
            if (null != mRecyclerView.getAdapter()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_chat_background_head, null));
        }

        @Override
        protected ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_background_list_item, viewGroup, false);
            ChatBackgroundViewHolder viewHolder = new ChatBackgroundViewHolder(convertView);
            // A 1:1 aspect ratio keeps each thumbnail square in the three-column grid.
            viewHolder.icon.setAspectRatio(1f);
            return viewHolder;
        }

        @Override
        protected ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
            // Reuses the single mLoadMoreView, so the visibility and text changes made in
            // loadData's callbacks appear in this footer row.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(ViewHolder viewHolder, int i) {
            HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(ViewHolder viewHolder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) viewHolder;
            chatBackgroundViewHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(ViewHolder viewHolder, int i) {

        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Ignores tasks not tagged with a ChatBackgroundDownloadEvent, and tasks for other
            // conversations, so the same listener can share DownloadController with unrelated
            // downloads.
            if (task.getTag() == null || !(task.getTag() instanceof ChatBackgroundDownloadEvent)) {
                return;
            }
            ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
            if (event.targetType != mTargetType || event.targetId != mTargetId) {
                return;
            }

            // Casting to LinearLayoutManager works because GridLayoutManager extends it. Each
            // child's data index is the first visible position plus the child's index.
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                int index = firstVisibleItemPosition + i;
                View itemView = mRecyclerView.getChildAt(i);
                ViewHolder viewHolder = mRecyclerView.getChildViewHolder(itemView);
                if (viewHolder instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(index);
                    // A row matches when the task URL equals its bigImage. Its bar is reset to 0
                    // of 100 and the retry icon is hidden while the task waits to start.
                    if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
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
            if (task.getTag() == null || !(task.getTag() instanceof ChatBackgroundDownloadEvent)) {
                return;
            }
            ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
            if (event.targetType != mTargetType || event.targetId != mTargetId) {
                return;
            }

            // Same row lookup as pending(). Unlike pending, it skips rows whose item is null.
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                int index = firstVisibleItemPosition + i;
                View itemView = mRecyclerView.getChildAt(i);
                ViewHolder viewHolder = mRecyclerView.getChildViewHolder(itemView);
                if (viewHolder instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(index);
                    if (null != chatBackgroundBean && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        chatBackgroundViewHolder.downloadProgress.setMax(100);
                        // The zero checks avoid dividing by a zero total. Otherwise the percentage
                        // is truncated: 1500 of 6000 bytes gives 25, and 2999 of 3000 gives 99.96,
                        // which becomes 99.
                        if (0 == totalBytes || 0 == soFarBytes) {
                            chatBackgroundViewHolder.downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                            chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                        }
                        chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Closes the screen only when this conversation's stored choice still has the finished
            // URL and the activity is not destroyed. If the user picked another background
            // meanwhile, the screen stays open.
            if (task.getTag() == null || !(task.getTag() instanceof ChatBackgroundDownloadEvent)) {
                return;
            }
            ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
            if (event.targetType != mTargetType || event.targetId != mTargetId) {
                return;
            }

            ChatBackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
            if (null != chatBackgroundBean && task.getUrl().equals(chatBackgroundBean.bigImage) && !isDestroyedActivity()) {
                finish();
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() == null || !(task.getTag() instanceof ChatBackgroundDownloadEvent)) {
                return;
            }
            ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
            if (event.targetType != mTargetType || event.targetId != mTargetId) {
                return;
            }

            // Marks the matching visible rows as failed using the same look as a missing file in
            // bindData: max 0, progress 0, and the download icon shown.
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                int index = firstVisibleItemPosition + i;
                View itemView = mRecyclerView.getChildAt(i);
                ViewHolder viewHolder = mRecyclerView.getChildViewHolder(itemView);
                if (viewHolder instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(index);
                    if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        chatBackgroundViewHolder.downloadProgress.setMax(0);
                        chatBackgroundViewHolder.downloadProgress.setProgress(0);
                        chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // If the failed image was the saved choice, the saved background reverts to the
            // default entry and the grid is redrawn, so the check mark moves to the default cell.
            ChatBackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
            if (null != chatBackgroundBean && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, ChatBackgroundBean.makeDefault());
                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }

    /**
     * Header row with the gallery and camera buttons. Both open the base activity's picker module.
     * The listeners are fields, so each rebind attaches the same instances.
     */
    private class HeadViewHolder extends ViewHolder {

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

    /**
     * One grid cell. It keeps the bound bean so that onClick acts on whatever the cell currently
     * shows.
     */
    private class ChatBackgroundViewHolder extends ViewHolder implements View.OnClickListener {

        public SimpleDraweeView icon;
        public ImageView choiceFlag;
        public ProgressBar downloadProgress;
        public ImageView downloadProgressIcon;
        public ChatBackgroundBean chatBackgroundBean;

        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            choiceFlag = (ImageView) view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        }

        /**
         * Sets the thumbnail, the check mark and the download state for one background. A default
         * bean has no image and no progress.
         */
        public void bindData(ChatBackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            // A default bean has no icon URL, so an empty Uri clears any thumbnail left in a
            // recycled cell.
            if (chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                // Loads a 160-size WebP version of the icon instead of the full image.
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }
            // The check mark goes on the cell whose id matches the stored choice. When nothing is
            // stored, it goes on the default entry instead. For example, with no saved choice,
            // only the default cell at index 0 is checked.
            ChatBackgroundBean lastChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
            if (null != lastChatBackgroundBean && lastChatBackgroundBean.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (null == lastChatBackgroundBean && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            if (chatBackgroundBean.isDefault()) {
                itemView.setOnClickListener(this);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                // The local file path is derived from the account and the bigImage URL, the same
                // way onClick derives it, so both see the same file.
                File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);

                // No file on disk counts as not downloaded: the icon is shown, the bar's max is 0,
                // and the cell stays clickable so a tap starts the download.
                if (!FileUtils.checkFile(downloadFile)) {
                    itemView.setOnClickListener(this);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    // While a task for this URL is running, clicks are removed so the cell cannot
                    // be tapped again. Progress comes from the task's byte counts, with the same
                    // zero guard and truncation as progress().
                    BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (null != baseDownloadTask) {
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);
                        int totalBytes = baseDownloadTask.getSmallFileTotalBytes();
                        int soFarBytes = baseDownloadTask.getSmallFileSoFarBytes();
                        if (0 == totalBytes || 0 == soFarBytes) {
                            downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                            downloadProgress.setProgress(progress);
                        }
                    } else {
                        // With no running task, FileDownloader is asked for bytes saved under the
                        // id built from the URL and path. The download counts as finished only
                        // when total is above 0 and equals the bytes so far. For example, 4000 of
                        // 4000 hides the progress, while 1000 of 4000 shows 25 and the retry icon.
                        int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long total = FileDownloader.getImpl().getTotal(downloadId);
                        if (total > 0 && soFarBytes == total) {
                            itemView.setOnClickListener(this);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            itemView.setOnClickListener(this);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            if (0 == total || 0 == soFarBytes) {
                                downloadProgress.setProgress(0);
                            } else {
                                int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(total) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The default entry needs no download. It is saved, reported to the server with no
            // listener, announced with a ChangeChatBackgroundEvent, and the screen closes, all
            // without checking the network.
            if (chatBackgroundBean.isDefault()) {
                ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null);
                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
                finish();
            } else {
                // Downloadable backgrounds need a network. Without one, only a message is shown
                // and nothing is saved.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    // The choice is saved before any download starts, so completed() and error()
                    // can recognize it by comparing the stored bigImage with the task URL.
                    ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                    ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null);
                    File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                    if (!FileUtils.checkFile(downloadFile)) {
                        // The download is tagged with this conversation's event, which is what the
                        // adapter's callbacks filter on. The grid is then redrawn so the check
                        // mark moves to this cell.
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        // The file exists: a running task leaves things alone, a finished file
                        // closes the screen straight away, and a partial file is downloaded again.
                        BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                        if (null == baseDownloadTask) {
                            int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                            long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                            long total = FileDownloader.getImpl().getTotal(downloadId);
                            if (total > 0 && soFarBytes == total) {
                                // This event is built with no target, unlike the other change
                                // events in this class.
                                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                                finish();
                            } else {
                                DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for the footer row. It wraps mLoadMoreView and binds nothing.
     */
    private class FootViewHolder extends ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }
}

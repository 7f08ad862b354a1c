/*
 * Shows the detail page for one game, chosen by an id passed in the launch intent, and drives its
 * download, install, launch and share actions. onCreate builds the views, and onCheckData asks
 * ServicesController for the detail. Cached and then fresh results land in mGameDetailBean and are
 * drawn by bindView. The activity also listens to the shared DownloadController: its callbacks
 * rewrite the bean's status and downloadProgress, and the download button reads those same two
 * fields to decide what a tap does. Listener and request are registered in onPostCreate and
 * onCheckData and dropped in onRelease and onDestroy.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 游戏详情
 */
public class GameDetailActivity extends PetstarActivity implements DownloadController.DownloadListener {
    /**
     * Id read from the intent; -1 when the extra is absent, which makes onCreate finish at once.
     */
    private long mGameId;
    /**顶部栏**/
    private TitleBar mTitleBar;
    /**顶部背景**/
    private ImageView mTitleBarLeftBg,mTitleBarRightBg;
    private SimpleDraweeView mBannerView;
    private SimpleDraweeView mIcon;
    private TextView mNameView;
    private TextView mSizeView;
    private TextView mIntroduceView;
    private TextView mSummaryView;
    private TextView mDescriptionView;
    private TextView mDownloadView;
    private ProgressBar mProgressBar;
    private LoadingView mLoadingView;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    /**
     * Null until the first cached or network result arrives; the download callbacks later mutate
     * its status and downloadProgress in place, so it is the single source of the button state.
     */
    private GameDetailBean mGameDetailBean;

    /**
     * Handle of the in-flight detail request, kept so it can be cancelled before a retry and on
     * release.
     */
    private Controller mLastGameDetailController;

    /**
     * Preview image size in pixels, computed once in onCreate and shared by the recycler height
     * and every adapter item.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * A null activity is silently ignored; the id travels as the long extra "gameId", which
     * onCreate reads back.
     */
    public static void launch(Activity activity,long gameId){
        if(activity != null){
            Intent intent = new Intent(activity,GameDetailActivity.class).putExtra("gameId",gameId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameId = getIntent().getLongExtra("gameId",-1L);
        // Only negative ids are rejected, so 0 passes; nothing else is set up on the finish path,
        // so later callbacks must not assume views exist.
        if(mGameId < 0){
            finish();
        }else{
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_game_detail);
            // Two fifths of the screen width minus 22dp, multiplied before dividing to keep
            // integer precision; for example a 1080px screen at density 3 gives (1080 - 66) * 2 /
            // 5 = 405px.
            mImageWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(),22))* 2/5;
            // A 9:16 portrait shape, so the 405px width above yields 405 * 16 / 9 = 720px.
            mImageHeight = mImageWidth * 16 / 9;
            // Views must be found before the recycler is set up and before any result can reach
            // bindView.
            initTitleBar();
            initViews();
            initPreviewRecycleView();
        }
    }

    private void initViews(){
        mBannerView = (SimpleDraweeView)findViewById(R.id.banner);
        mBannerView.setAspectRatio(1.94f);
        mIcon = (SimpleDraweeView)findViewById(R.id.icon);
        mNameView = (TextView)findViewById(R.id.name);
        mSizeView = (TextView)findViewById(R.id.size);
        mIntroduceView = (TextView)findViewById(R.id.introduce);
        mSummaryView = (TextView)findViewById(R.id.summary);
        mDescriptionView = (TextView)findViewById(R.id.description);
        mDownloadView = (TextView)findViewById(R.id.download_button);
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar)findViewById(R.id.download_progress);
        // Wraps the layout's existing text in an underline tag, so the text comes from the layout
        // resource rather than from code.
        mDescriptionView.setText(Html.fromHtml("<u>"+mDescriptionView.getText().toString()+"</u>"));
        mDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebViewActivity.launch(getActivity(),WebUrlConfig.GAME_DET_PROTOCOL_URL,"");
            }
        });
        mTitleBarLeftBg = (ImageView)findViewById(R.id.titleBar_left_bg);
        RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams)mTitleBarLeftBg.getLayoutParams();
        // The top margin is 36dp when Helper.isFullScreen() is true and 11dp otherwise, applied
        // identically to the right background below so the two stay level.
        paramsLeft.topMargin = Helper.isFullScreen()?ScreenUtils.dp2px(getActivity(),36):ScreenUtils.dp2px(getActivity(),11);
        paramsLeft.leftMargin = ScreenUtils.dp2px(getActivity(),5);
        mTitleBarLeftBg.setLayoutParams(paramsLeft);
        mTitleBarRightBg = (ImageView)findViewById(R.id.titleBar_right_bg);
        RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams)mTitleBarRightBg.getLayoutParams();
        paramsRight.topMargin = Helper.isFullScreen()?ScreenUtils.dp2px(getActivity(),36):ScreenUtils.dp2px(getActivity(),11);
        paramsRight.rightMargin = ScreenUtils.dp2px(getActivity(),2);
        mTitleBarRightBg.setLayoutParams(paramsRight);
    }

    private void initPreviewRecycleView() {
        mImagesRecyclerView = (RecyclerView)findViewById(R.id.imgs_recycler_view);
        ViewGroup.LayoutParams layoutParams = mImagesRecyclerView.getLayoutParams();
        // The strip height matches the item height so horizontally scrolling items are not
        // clipped.
        layoutParams.height = mImageHeight;
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_5));
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with no data; bindView fills it once a result with image URLs arrives.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and removed in both onRelease and onDestroy, so progress events only
        // reach a live page.
        DownloadController.getInstance().addListener(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Fetches only while nothing is held, so repeated checks after a successful load do not
        // reload the page.
        if(mGameDetailBean == null){
            getGameDetail();
        }
    }

    private void bindView(){
        // Called from both the cached and the fresh result, so every field is overwritten each
        // time rather than appended.
        if(mGameDetailBean != null){
            mBannerView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mGameDetailBean.banner)));
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mGameDetailBean.icon)));
            mNameView.setText(mGameDetailBean.name);
            mIntroduceView.setText(mGameDetailBean.introduce);
            mSummaryView.setText(mGameDetailBean.content);
            // The size label is shown only when isFindGame() holds; otherwise it is removed from
            // layout with GONE.
            if(mGameDetailBean.isFindGame()){
                mSizeView.setVisibility(View.VISIBLE);
                mSizeView.setText(mGameDetailBean.size+"M");
            }else{
                mSizeView.setVisibility(View.GONE);
            }
            // A null or empty list hides the whole strip instead of showing an empty row.
            if(mGameDetailBean.imageUrls == null || mGameDetailBean.imageUrls.isEmpty()){
                mImagesRecyclerView.setVisibility(View.GONE);
            }else{
                mImagesRecyclerView.setVisibility(View.VISIBLE);
                mImagesRecyclerAdapter.setData(mGameDetailBean.imageUrls);
            }
            mDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks the bean because the listener outlives this bind and reads the
                    // field at click time.
                    if(mGameDetailBean != null){
                        onClickDownloadBtn();
                    }
                }
            });
            // Sets the initial button text from the server-reported status; download callbacks
            // update it afterwards.
            initDownloadView();
        }
    }

    /**游戏大厅，游戏发现，区别开要启动的游戏**/
    private void initDownloadView(){
        // status: 1 downloading, 2 paused, 3 downloaded, 4 installed app, 5 web game
        if(mGameDetailBean.status == 5 || mGameDetailBean.status == 4){
            // Web games and installed apps share the same label because both are launched rather
            // than downloaded.
            hideProgressShowText(getString(R.string.game_come_in));
        }else if(mGameDetailBean.status == 2){
            hideProgressShowText(getString(R.string.game_go_on));
        }else if(mGameDetailBean.status == 3){
            hideProgressShowText(getString(R.string.install));
        }else if(mGameDetailBean.status == 1){
            // Only the downloading state shows the progress bar, seeded from the bean's stored
            // percentage.
            setDownloadProgress(mGameDetailBean.downloadProgress);
        }else{
            // Any status outside 1 to 5 falls back to the plain download label, matching the
            // fallback branch in onClickDownloadBtn.
            hideProgressShowText(getString(R.string.download));
        }
    }

    /**
     * Each status maps to one action: 4 opens the installed package, 5 opens the game URL in a web
     * view, 2 resumes, 1 pauses, 3 installs the downloaded file, and anything else starts a fresh
     * download; the button text is not changed here but by the download callbacks.
     */
    private void onClickDownloadBtn(){
        if(mGameDetailBean.status == 4){
            APKUtils.openApp(getContext(),mGameDetailBean.packageName);
        }else if(mGameDetailBean.status == 5){
            Map<String,Object> params = new HashMap<>();
            params.put("type","2");//1为下载，2为启动
            // The statistics event is sent before launching so it is recorded even if the web view
            // takes over.
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3050001,params));
            PublicWebViewActivity.launchGame(getActivity(),mGameDetailBean.url,mGameDetailBean.icon,mGameDetailBean.name,mGameDetailBean.introduce);//启动游戏
        }else if(mGameDetailBean.status == 2){
            downloadUpdateUi();
        }else if(mGameDetailBean.status == 1){
            stopDownload();
        }else if(mGameDetailBean.status == 3){
            // The install file is looked up by download URL through the logged-in account's game
            // store manager, the same key used when the download was started.
            APKUtils.installApk(getLoginAccount().getGameStoreManager().getLocalApkFile(mGameDetailBean.downloadUrl),getApplicationContext());//安装游戏
        }else{
            Map<String,Object> params = new HashMap<>();
            params.put("type","1");//1为下载，2为启动
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3050001,params));
            downloadUpdateUi();
        }

    }

    private void stopDownload(){
        // Does nothing without a URL; a task that exists but is not running is left alone, and the
        // paused callback later sets status 2 and the resume label.
        if(mGameDetailBean != null && !StringUtils.isEmpty(mGameDetailBean.downloadUrl)){
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mGameDetailBean.downloadUrl);
            if(task != null && task.isRunning()){
                task.pause();
            }
        }
    }

    /**
     * Resumes an existing task for the URL when it is not running, otherwise starts a new download
     * into the temporary file chosen by the account's game store manager.
     */
    private void downloadUpdateUi(){
        if(mGameDetailBean != null && !StringUtils.isEmpty(mGameDetailBean.downloadUrl)){
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mGameDetailBean.downloadUrl);
            if(task != null){
                if(!task.isRunning()){
                    task.start();
                }
            }else{
                File downloadFile = getLoginAccount().getGameStoreManager().getTempDownloadFile(mGameDetailBean.downloadUrl);
                // When no temporary file is available, the tap has no visible effect.
                if(downloadFile != null){
                    // When no progress is recorded yet, the bar is shown at 0% right away instead
                    // of waiting for the first callback.
                    if(mGameDetailBean.downloadProgress == 0){
                        mGameDetailBean.downloadProgress = 0;
                        setDownloadProgress(mGameDetailBean.downloadProgress);
                    }
                    // Only URL, id and package name are copied into the event bean, so whoever
                    // consumes GameDownloadEvent sees just these fields of the game.
                    GameBean gameBean = new GameBean();
                    gameBean.downloadUrl = mGameDetailBean.downloadUrl;
                    gameBean.id = mGameDetailBean.id;
                    gameBean.packageName = mGameDetailBean.packageName;
                    DownloadController.getInstance().download(mGameDetailBean.downloadUrl,downloadFile.getAbsoluteFile(),new GameDownloadEvent(gameBean));
                }
            }
        }
    }

    private void getGameDetail(){
        // Cancelling the previous request first keeps a stale response from overwriting a newer
        // one, including when the fail view triggers a retry.
        cancelController(mLastGameDetailController);
        mLastGameDetailController = ServicesController.getInstance().getGameDetail(getLoginAccount(), true, mGameId, new Listener<GameDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, GameDetailBean result) {
                super.onCacheComplete(controller, result);
                mGameDetailBean = result;
                // The cached copy is drawn immediately; onNext later replaces it with fresh data.
                bindView();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache the loading view is shown until onNext hides it or onError turns
                // it into a fail view.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, GameDetailBean result) {
                super.onNext(controller, result);
                mGameDetailBean = result;
                mLoadingView.setVisibility(View.GONE);
                bindView();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // With nothing on screen the fail view offers a retry; if cached data is already
                // shown, it stays and only a toast reports the error.
                if(mGameDetailBean == null){
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getGameDetail();
                        }
                    });
                }else{
                    mLoadingView.setVisibility(View.GONE);
                    ToastUtils.show(getActivity(),error.getDetail());
                }
            }
        });
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftView(R.drawable.icon_back_game_detail);
        mTitleBar.setRightView(PetStringUtil.getString(R.string.share));

        mTitleBar.setLeftViewOnClickListener(new OnClickListener(){
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current bean, which is null before the first load, so a tap then does
                // nothing.
                share(mGameDetailBean);
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancelling here stops a late response from calling bindView on a released page.
        cancelController(mLastGameDetailController);
        DownloadController.getInstance().removeListener(this);
        // The panel exists only after the first share, hence the null check.
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(this);
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private void setDownloadProgress(int progress){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        // The button doubles as the percentage label while downloading, for example 25 becomes
        // "25%".
        mDownloadView.setText(progress+"%");
    }

    private void hideProgressShowText(String text){
        mProgressBar.setVisibility(View.GONE);
        mDownloadView.setText(text);
    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        LogUtils.e("pending : "+soFarBytes+" totalBytes :\u3000"+totalBytes);
        // Events for other downloads are ignored by comparing the task URL with this game's URL;
        // the same filter guards every callback below.
        if(task != null && (mGameDetailBean != null) && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            int i;
            // A zero total would divide by zero, so progress is reported as 0 until the size is
            // known.
            if(totalBytes == 0){
                i = 0;
            }else{
                // Computed in float and truncated, so 2,500,000 of 10,000,000 bytes gives 25.
                i = (int) ((soFarBytes*1.0f/totalBytes)*100);
            }
            setDownloadProgress(i);
            // Writing status 1 back into the bean makes the next tap pause instead of starting
            // again.
            mGameDetailBean.status = 1;
            mGameDetailBean.downloadProgress = i;
        }
    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        LogUtils.e("connected : "+soFarBytes+" totalBytes :\u3000"+totalBytes);
        if(task != null && (mGameDetailBean != null) && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            int i;
            if(totalBytes == 0){
                i = 0;
            }else{
                i = (int) ((soFarBytes*1.0f/totalBytes)*100);
            }
            setDownloadProgress(i);
            mGameDetailBean.status = 1;
            mGameDetailBean.downloadProgress = i;
        }
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // Same URL filter and percentage rule as pending and connected, applied on every progress
        // tick.
        if(task != null && (mGameDetailBean != null) && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            int i;
            if(totalBytes == 0){
                i = 0;
            }else{
                i = (int) ((soFarBytes*1.0f/totalBytes)*100);
            }
            setDownloadProgress(i);
            mGameDetailBean.status = 1;
            mGameDetailBean.downloadProgress = i;
        }
    }

    @Override
    public void blockComplete(BaseDownloadTask task) {

    }

    @Override
    public void completed(BaseDownloadTask task) {
        // The URL is checked for emptiness here and the activity for destruction, so a late
        // completion does not touch a dead page.
        if(!isDestroyedActivity() && task != null && mGameDetailBean != null && !StringUtils.isEmpty(task.getUrl()) && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            mGameDetailBean.downloadProgress = 100;
            // Status 3 makes the next tap install the file, matching the install label shown.
            mGameDetailBean.status = 3;
            hideProgressShowText(getString(R.string.install));
        }

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if(!isDestroyedActivity() && task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            // Status 2 makes the next tap resume through downloadUpdateUi.
            mGameDetailBean.status = 2;
            hideProgressShowText(getString(R.string.game_go_on));
        }
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        if(task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            ToastUtils.show(this,getString(R.string.game_net_work_bad));
            // A failed download is treated like a pause, so the next tap retries through the
            // resume path.
            mGameDetailBean.status = 2;
            hideProgressShowText(getString(R.string.game_go_on));
        }
    }

    @Override
    public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

    }

    @Override
    public void warn(BaseDownloadTask task) {

    }

    /**
     * Fills the same title, introduction, icon and a per-platform share URL for each target; an
     * empty icon leaves the image URL as an empty string.
     */
    private void share(GameDetailBean mGameDetailBean){
        if(mGameDetailBean != null){
            String title = mGameDetailBean.name;
            String content = mGameDetailBean.introduce;
            String imageUrl = "";
            if(!StringUtils.isEmpty(mGameDetailBean.icon)){imageUrl = mGameDetailBean.icon;}

            // The builder is created once and reused; its parameters are rewritten on every share.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }

            //微博
            mThirdShareBuilder.setWeiboParams(title+","+content,
                    WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            //QQ
            mThirdShareBuilder.setQQParams(title,
                    content, imageUrl,
                    WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_QQ));
            //QQ空间
            mThirdShareBuilder.setQzoneParams(title+","+content, " ", imageUrl,
                    WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_QZONE));
            //微信
            mThirdShareBuilder.setWechatParams(title,
                    content, imageUrl,
                    WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_WECHAT),4);
            //微信朋友圈
            mThirdShareBuilder.setWechatMomentsParams(title+","+content, " ", imageUrl,
                    WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4);

            // The panel is built from the builder only on the first share and the same instance is
            // shown on later taps.
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }

    /**
     * Horizontal list of preview image URLs; each item is sized to the shared preview dimensions
     * and opens the full-screen viewer on tap.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<String>{
        protected ImagesRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {
                public SimpleDraweeView img;
                @Override
                public int getLayoutResId() {
                    return R.layout.game_detail_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (SimpleDraweeView)root.findViewById(R.id.img);
                    // Fixed width and height come from onCreate, so every preview keeps the same
                    // 9:16 box.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth,mImageHeight));
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    // Margins are reset on every bind because item views are recycled; the first
                    // item gets a 12dp left inset and the last an 8dp right inset. A single image
                    // only takes the first branch and so gets no right inset.
                    if(position == 0){
                        params.leftMargin = ScreenUtils.dp2px(getContext(),12);
                        params.rightMargin = 0;
                    }else if(position == getItemCount() - 1){
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(),8);
                    }else{
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model)));
                }

                @Override
                public void onClickItem(String model, int position) {
                    // Copies the adapter's current list into an array so the viewer can page
                    // through all previews starting at the tapped position.
                    List<String> uriList = mImagesRecyclerAdapter.getData();
                    String[] uris = new String[uriList.size()];
                    for(int i = 0;i < uriList.size();i++){
                        uris[i] = uriList.get(i);
                    }
                    ShowImagesActivity.launchToPosition(getActivity(),uris,position);

                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }
    }
}

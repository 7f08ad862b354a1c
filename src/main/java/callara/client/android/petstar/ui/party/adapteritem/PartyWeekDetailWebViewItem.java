/*
 * Renders a weekly party detail as a list header item: a WebView shows an HTML template from
 * assets, filled with the bean's body and image markup, and native views below it show users, a
 * past-weekly link and a related-activity banner. bindData starts an AsyncTask that builds the
 * HTML on a background thread and loads it on the UI thread. Images missing from the ImageLoader
 * disk cache are collected while the HTML is built and downloaded once the page finishes, and each
 * download updates its img element through JavaScript calls. isShowOther stays false while the
 * page loads, so onUpdateViews keeps the native sections hidden until then. Subclasses supply the
 * click callbacks, and release cancels the downloads and the task.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.webview.AdvancedWebView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class PartyWeekDetailWebViewItem extends WithLoadingViewHeadItem {
    /**
     * Matches {{key}} placeholders with the key in group 1; the non-greedy group makes
     * "{{a}}x{{b}}" two matches, a and b, instead of one.
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**
     * Matches HTML comments such as <!--IMG#3--> with the digits in group 1; the whole matched
     * text, not the number, is compared against each image's ref.
     */
    public static final String IMAGE_PATTERN = "<!\\-\\-IMG#(\\d+)\\-\\->";
    /**
     * Format arguments in order: width, height, element id (the image ref), src; the id lets the
     * JavaScript download callbacks find the element, and src is empty while the image still has
     * to be downloaded.
     */
    public static final String IMAGE_HTML_FORMAT = "<div  class='imgDiv' style=' width:%dpx; height:%dpx; overflow: hidden; text-align: center;'><img id='%s'  src='%s' onclick='showImageById(this)'   style='vertical-align: middle;'/></div>";
    /**
     * Read once at class initialization through BaseApplication.app, so the application object
     * must exist before this class is first used; every instance reads this shared buffer, and
     * replaceData writes into a new buffer instead of changing it.
     */
    public static StringBuffer mModelHtml = getAssets("party/model.html");

    private WebDetailLoadingListener mListener;
    private AdvancedWebView mWebView;
    private View mUsersLayout;
    private TextView mOtherWeeklyView;
    private RecyclerView mUsersRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * False from onPageStarted until onPageFinished; it gates the users row, the past-weekly link
     * and the banner in onUpdateViews.
     */
    private boolean isShowOther;
    private LoadDataTask mTask;
    /**
     * Assigned on the background thread in doInBackground and read on the UI thread by
     * onUpdateViews, the click handlers and the HTML builders.
     */
    private PartyWeekDetailBean mPartyWeekDetailBean;
    private View mBannerLayout;
    private SimpleDraweeView mIcon;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mGoWeeklyView;
    /**
     * Time of the last accepted image click, used by clickOnAndroid to drop clicks closer than 500
     * ms apart.
     */
    private long mLastClickImageTimeMills = 0L;

    public PartyWeekDetailWebViewItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_week_detail_web_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mWebView = (AdvancedWebView) root.findViewById(R.id.web_view);
        mUsersLayout = root.findViewById(R.id.users_layout);
        mOtherWeeklyView = (TextView) root.findViewById(R.id.other_weekly);
        mUsersRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mBannerLayout = root.findViewById(R.id.banner_layout);
        mIcon = (SimpleDraweeView) root.findViewById(R.id.img);
        mTitleView = (TextView) root.findViewById(R.id.title);
        mContentView = (TextView) root.findViewById(R.id.content);
        mGoWeeklyView = (TextView) root.findViewById(R.id.go_weekly);
        // Created with null data; onUpdateViews fills it with the bean's users once the page has
        // finished.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(getLoadingView().getResources().getColor(R.color.page_grey_bg));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isShowOther = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Showing the native sections only from here on keeps them from appearing beneath
                // a still-empty page.
                isShowOther = true;
                if (mListener != null) {
                    mListener.onDataLoadComplete();
                }

                // Downloads start only after the page has loaded, because each download callback
                // calls JavaScript functions that the loaded page has to provide.
                for (WebImageBean imageBean : mNeedDownLoadImages) {
                    Controller controller = downloadPicWithImageLoader(imageBean.ref, imageBean.src);
                    // After release sets mControllerList to null, controllers started here are no
                    // longer kept for cancelling.
                    if (controller != null && mControllerList != null) {
                        mControllerList.add(controller);
                    }
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        });
        // JavaScript is needed for the image callbacks, and the interface registered as wst lets
        // page scripts call clickOnAndroid and getByBodyHeight.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "wst");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);
        // Users scroll horizontally, with an 8 spacing drawable between items and no change
        // animations.
        mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
        mUsersRecyclerView.addItemDecoration(new ListDividerDecoration(BaseApplication.app, LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mUsersRecyclerView.setItemAnimator(null);
        mUsersRecyclerView.setAdapter(mUsersRecyclerAdapter);
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPartyWeekDetailBean != null) {
                    onClickRelativeParty(mPartyWeekDetailBean.relativeActivity);
                }
            }
        });
        mOtherWeeklyView.setOnClickListener(new OnCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickPastWeekly();
            }
        });

    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // The users row needs a finished page, a bound bean and at least one user; otherwise it is
        // hidden.
        if (isShowOther && mPartyWeekDetailBean != null && mPartyWeekDetailBean.users != null && !mPartyWeekDetailBean.users.isEmpty()) {
            mUsersLayout.setVisibility(View.VISIBLE);
            mUsersRecyclerAdapter.setData(mPartyWeekDetailBean.users);
        } else {
            mUsersLayout.setVisibility(View.GONE);
        }

        if (!isShowOther) {
            mOtherWeeklyView.setVisibility(View.GONE);
        } else {
            mOtherWeeklyView.setVisibility(View.VISIBLE);
        }

        // The banner needs a finished page and a non-empty banner URL; the button text gets " >>"
        // appended, so "Join" shows as "Join >>".
        if (isShowOther && mPartyWeekDetailBean != null && mPartyWeekDetailBean.relativeActivity != null && !TextUtils.isEmpty(mPartyWeekDetailBean.relativeActivity.banner)) {
            mBannerLayout.setVisibility(View.VISIBLE);
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mPartyWeekDetailBean.relativeActivity.banner)));
            mTitleView.setText(mPartyWeekDetailBean.relativeActivity.title);
            mContentView.setText(mPartyWeekDetailBean.relativeActivity.content);
            mGoWeeklyView.setText(mPartyWeekDetailBean.relativeActivity.btnName + " >>");
        } else {
            mBannerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Cancels every tracked download and sets the list to null so later page loads stop tracking
     * controllers, then cancels the data task with interruption; the WebView itself is left as it
     * is.
     */
    public void release() {
        if (mControllerList != null) {
            for (Controller controller : mControllerList) {
                controller.cancelController();
            }
            mControllerList.clear();
            mControllerList = null;
        }

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

    }

    public void setLoadListener(WebDetailLoadingListener loadListener) {
        mListener = loadListener;
    }

    public AdvancedWebView getWebView() {
        return mWebView;
    }

    /**
     * Reads an asset line by line and appends "\n" after each line, so a non-empty result always
     * ends with a newline; a missing asset or read error yields whatever was read so far, possibly
     * an empty buffer, with no error reported.
     */
    public static StringBuffer getAssets(String path) {
        StringBuffer sb = new StringBuffer();
        String mLine;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(path)));
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine).append("\n");
            }
        } catch (IOException e) {
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }
        }
        return sb;
    }

    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();


    /**
     * Starts a download for the logged-in account and turns each callback into a javascript: URL
     * for the WebView: onStart shows the default placeholder, onNext swaps in the downloaded
     * file's URI and onError shows the failed placeholder, each time addressing the element by its
     * ref id.
     */
    private Controller downloadPicWithImageLoader(final String id, String uriString) {
        Controller controller = PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), uriString, new Listener<File>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                final String call = "javascript:setLoadingElementById('" + id + "',\"file:///android_asset/news_detail_img_default.png\")";
                mWebView.loadUrl(call);
            }

            @Override
            public void onNext(Controller controller, File result) {
                super.onNext(controller, result);
                Uri uri = Uri.fromFile(result);
                final String call = "javascript:setSrcElementById('" + id + "','" + uri.toString() + "')";
                mWebView.loadUrl(call);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                final String call = "javascript:setLoadingElementById('" + id + "',\"file:///android_asset/news_detail_img_failed.png\")";
                mWebView.loadUrl(call);
            }
        });
        return controller;
    }


    /**
     * Safe to call repeatedly: cancelling the previous task means its onPostExecute is skipped by
     * AsyncTask, so older HTML cannot overwrite the newest load.
     */
    public void bindData(PartyWeekDetailBean partyWeekDetailBean) {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new LoadDataTask();
        mTask.execute(partyWeekDetailBean);
    }

    private List<Controller> mControllerList = new ArrayList<>();

    private class LoadDataTask extends AsyncTask<PartyWeekDetailBean, Void, String> {
        @Override
        protected String doInBackground(PartyWeekDetailBean... params) {
            LogUtils.e("NewsDetailWebViewHolder doInBackground loadData");
            String s = null;
            if (params != null && params.length > 0) {
                // The bean is stored here even if the task is later cancelled, so the native
                // sections may reflect a bean whose HTML never loaded.
                mPartyWeekDetailBean = params[0];
                StringBuffer htmlData = replaceData(mModelHtml, mPartyWeekDetailBean);
                // Image markers are only replaced when the bean has images; otherwise they stay as
                // HTML comments, which the page does not display.
                if (mPartyWeekDetailBean.images != null && mPartyWeekDetailBean.images.size() > 0) {
                    StringBuffer finalData = replaceIMG(htmlData, mPartyWeekDetailBean);
                    s = finalData.toString();
                } else {
                    s = htmlData.toString();
                }
            }

            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result (no bean passed) or an empty one (empty template) leaves the WebView
            // showing its previous content.
            if (!StringUtils.isEmpty(s)) {
                if (mWebView != null) {
                    // The base URL makes relative paths in the template resolve against the party
                    // folder in assets.
                    mWebView.loadDataWithBaseURL("file:///android_asset/party/", s, "text/html", "UTF-8", "");
                }
            }
        }
    }

    /**
     * Only the key body has a value; a placeholder with no value, or body when it is empty, gets
     * no appendReplacement call, so its text is copied unchanged by the next append. For example
     * "<p>{{body}}</p>" with body "Hi" becomes "<p>Hi</p>", and with an empty body it stays
     * "<p>{{body}}</p>".
     */
    private StringBuffer replaceData(StringBuffer input, PartyWeekDetailBean data) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);

        // match with whole string input
        Matcher m = p.matcher(input);
        while(m.find()) {
            String key = m.group(1);
            String replaceData = null;

            if ("body".equals(key)) {
                replaceData = data.body;
            }

            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)) {
                // quoteReplacement makes any $ or backslash in the body literal instead of a group
                // reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    private String getHandleStr(String value) {
        return value;
    }

    /**
     * Each marker whose ref matches an image is replaced with sized image HTML from
     * getImageHtmlFormat; markers without a matching ref are left in place. The replace call on
     * the whole match yields replaceData itself.
     */
    private StringBuffer replaceIMG(StringBuffer input, PartyWeekDetailBean imageData) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);

        // match with whole string input
        Matcher m = p.matcher(input);
        while(m.find()) {
            String key = m.group();
            String id = m.group(1);

            String replaceData = getImageHtmlFormat(id, m.group(), imageData.images);

            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)) {
                m.appendReplacement(sb, m.group().replace(m.group(), replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * Finds the first image whose ref equals the full marker text, parses its "width*height" pixel
     * string, scales it to the screen width and returns the formatted div. As a side effect it
     * queues images that are not in the disk cache for download. Returns null when no ref matches.
     */
    private String getImageHtmlFormat(String id, String key, List<WebImageBean> images) {

        for (int i = 0; i < images.size(); i++) {
            WebImageBean jsonObject = images.get(i);
            String itemKey = jsonObject.ref;
            String pixelString = jsonObject.pixel;

            if (TextUtils.isEmpty(pixelString)) {
                // A missing pixel string becomes 0*0, which later gives zero width ratio and zero
                // height.
                pixelString = "0*0";
            }

            if (key.equals(itemKey) && !TextUtils.isEmpty(pixelString)) {
                // Splits on a literal asterisk, so "750*500" gives 750 and 500; any other part
                // count falls back to 0 and 0, and a non-numeric part throws NumberFormatException
                // inside the background task.
                String[] pixelText = pixelString.split("\\*");
                int[] pixel = new int[2];

                if (pixelText.length == 2) {
                    pixel[0] = Integer.valueOf(pixelText[0]);
                    pixel[1] = Integer.valueOf(pixelText[1]);
                } else {
                    pixel[0] = 0;
                    pixel[1] = 0;
                }

                int[] targetPixel = translatePixel(pixel);
                // Looks the ref up again in the bound bean's list, which is the same list passed
                // in as images from doInBackground, to reach the image's src.
                for (WebImageBean imageBean : mPartyWeekDetailBean.images) {
                    if (imageBean.ref.equals(key)) {
                        // The disk cache is keyed by src; a file failing FileUtils.checkFile is
                        // treated as not cached.
                        File localFile = ImageLoader.getInstance().getDiskCache().get(imageBean.src);
                        if (!FileUtils.checkFile(localFile)) {
                            // not cached yet: downloaded once the page has finished loading
                            mNeedDownLoadImages.add(imageBean);
                            return String.format(IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1], key, "");
                        } else {
                            String localUri = Uri.fromFile(localFile).toString();
                            return String.format(IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1], key, localUri);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The width is always the adjusted screen width, and the height keeps the source aspect ratio.
     * For example, at 330 wide an image of 660*400 gives a factor of 0.5 and a height of 200; a
     * source width of 0 gives a factor of 0 and a height of 0 instead of dividing by zero.
     */
    private int[] translatePixel(int[] pixel) {
        int[] targetPixel = new int[2];
        targetPixel[0] = getScreenWidth(mWebView.getContext());
        float f = 0;
        if (pixel[0] == 0) {
            f = 0;
        } else {
            f = targetPixel[0] * 1.0f / pixel[0];
        }

        targetPixel[1] = (int)(pixel[1] * f);
        return targetPixel;
    }

    private int getScreenWidth(Context context) {
        if (null == context) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Dividing by density turns pixels into dp, then 30 is taken off; a 1080 px screen at
        // density 3 gives 360 − 30 = 330. A null context gives 0.
        return (int) (dm.widthPixels / dm.density) - 30;
    }

    /**
     * Navigation is left to subclasses; these three callbacks are invoked from the past-weekly
     * link, the banner image and a user avatar.
     */
    public abstract void onClickPastWeekly();

    public abstract void onClickRelativeParty(PartyWeekDetailOtherBean relativeActivity);

    public abstract void onClickWeekUser(UserBean user);

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new AdapterItem<UserBean>() {
                private TextView mName;
                private LinearLayout mRootView;
                private UserAvatarView mUserAvatarView;

                @Override
                public int getLayoutResId() {
                    return R.layout.party_week_detail_users_list_item;
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                }

                @Override
                public void onLongClickItem(UserBean model, int position) {
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mUserAvatarView = (UserAvatarView) root.findViewById(R.id.icon);
                    mName = (TextView) root.findViewById(R.id.name);
                    mRootView = (LinearLayout) root.findViewById(R.id.root_view);
                }

                @Override
                public void onUpdateViews(final UserBean model, int position) {
                    super.onUpdateViews(model, position);
                    // only the first item gets a left margin
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                    // The margin is reset to 0 for other positions because recycled item views may
                    // still carry the first item's 10 dp margin.
                    if (position == 0) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 10.0f);
                    } else {
                        layoutParams.leftMargin = 0;
                    }
                    mRootView.setLayoutParams(layoutParams);
                    // The avatar uses the 160 WebP URL variant and shows the user's auth marks.
                    mUserAvatarView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), model.isAuthFlag(), model.isAuthFlagSpecial());
                    mName.setText(model.getDisplayName());
                    mUserAvatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickWeekUser(model);
                        }
                    });
                }
            };
        }
    }

    /**
     * Page scripts call these methods as wst.clickOnAndroid and wst.getByBodyHeight; WebView
     * invokes them off the UI thread, which is why view changes are posted.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(String uri) {
            // ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - mLastClickImageTimeMills > 500L) {
                mLastClickImageTimeMills = System.currentTimeMillis();
                // The cast requires the WebView to have been built with an Activity context.
                ShowImagesActivity.launch((Activity) mWebView.getContext(), uri);
            }
        }

        /**
         * Receives the page body height in CSS pixels and multiplies by density to get view
         * pixels; 800 at density 3 sets the WebView to 2400 px tall.
         */
        @JavascriptInterface
        public void getByBodyHeight(final int height) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The cast requires the WebView's parent to be a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
                    params.height = (int) (height * mWebView.getResources().getDisplayMetrics().density);
                    mWebView.setLayoutParams(params);
                }
            });
        }
    }
}

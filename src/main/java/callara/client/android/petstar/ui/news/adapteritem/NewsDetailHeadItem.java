/*
 * Renders the head of a news detail screen: an HTML article in a WebView, up to three recommended
 * titles and a keyword strip. bindNewsDetailData starts LoadDataTask, which fills the shared asset
 * template off the main thread through replaceData and replaceIMG. onPostExecute loads the result,
 * and onPageFinished then downloads every image missing from ImageLoader's disk cache, pushing
 * each into the page through JavaScript calls. The page calls back through the "wst" interface for
 * image taps and body height. Taps are forwarded to abstract methods, and release cancels
 * downloads, the task and the WebView.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.webview.AdvancedWebView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NewsDetailHeadItem extends WithLoadingViewHeadItem {

    /**
     * Matches {{key}} placeholders in the template; group 1 is the key, matched lazily so two
     * placeholders on one line stay separate.
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**
     * Matches image markers such as <!--IMG#12--> in the body; the whole match, not the number, is
     * what gets compared with WebImageBean.ref.
     */
    public static final String IMAGE_PATTERN = "<!\\-\\-IMG#(\\d+)\\-\\->";
    /**
     * Filled with width, height, element id and src in that order; an empty src leaves the image
     * blank until the JavaScript setters fill it in after download.
     */
    public static final String IMAGE_HTML_FORMAT = "<div  class='imgDiv' style=' width:%dpx; height:%dpx; overflow: hidden; text-align: center;'><img id='%s'  src='%s' onclick='showImageById(this)'   style='vertical-align: middle;'/></div>";
    private AdvancedWebView mWebView;
    private SimpleListView mKeywordListView;
    private KeyWordAdapter mKeyWordAdapter;
    /**
     * Loaded once at class initialization from assets, so BaseApplication.app must already exist;
     * replaceData only reads it and builds a new buffer, so the shared template stays unchanged
     * between items.
     */
    public static StringBuffer mModelHtml = getAssets("news/model.html");
    private NewsDetailInfoBean mNewsDetailInfoBean;
    private WebDetailLoadingListener mListener;
    private LoadDataTask mTask;
    /**
     * Filled by getImageHtmlFormat while the HTML is built, then walked in onPageFinished.
     */
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();
    /**
     * Time of the last accepted image tap, used for the 500 ms debounce in clickOnAndroid.
     */
    private long mLastClickImageTimeMills = 0;
    /**
     * Download controllers kept so release can cancel them; release sets it to null, after which
     * onPageFinished no longer records new ones.
     */
    private List<Controller> mControllerList = new ArrayList<>();
    /**
     * Becomes true once a page has been loaded, after which bindNewsDetailData only stores new
     * data and never rebuilds the page.
     */
    private boolean isUpdateWebView = false;
    private View mRecommendRootView;
    /**
     * Three title slots; recommendations beyond the third are not shown.
     */
    private TextView[] mTvNews;
    private List<NewsBean> mRecommendNewsList;

    public NewsDetailHeadItem(Context context, RecyclerView parent) {
        super(context, parent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_news_detail_head;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mWebView = itemView.findViewById(R.id.web_view);
        mKeywordListView = itemView.findViewById(R.id.news_keyword_list);
        mKeywordListView.setOrientation(0);
        mRecommendRootView = itemView.findViewById(R.id.root_layout);
        mTvNews = new TextView[3];
        mTvNews[0] = itemView.findViewById(R.id.tv_news_title);
        mTvNews[1] = itemView.findViewById(R.id.tv_news_title2);
        mTvNews[2] = itemView.findViewById(R.id.tv_news_title3);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Downloads start only after the page has finished loading, because the JavaScript setters
        // they call live in the loaded template.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    mListener.onDataLoadComplete();
                }

                for (WebImageBean imageBean : mNeedDownLoadImages) {
                    Controller controller = downloadPicWithImageLoader(imageBean.ref, imageBean.src);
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
        // JavaScript is needed both for the template's scripts and for the wst bridge; file access
        // lets the page show images by file URI from the disk cache.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "wst");
        mWebView.getSettings().setAllowFileAccess(true);
        // The WebView itself takes neither focus nor clicks; taps on images are handled inside the
        // page through their onclick handlers.
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);

        // The recommendation block stays hidden until bindNewsRecommendData gets a non-empty list.
        mRecommendRootView.setVisibility(View.GONE);
        mKeywordListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                if (item != null) {
                    onClickKeyword((String) item);
                }
            }
        });

    }

    /**
     * Null input is ignored; a running task is cancelled first so only the newest data reaches the
     * WebView.
     */
    public void bindNewsDetailData(NewsDetailInfoBean newsDetailInfoBean) {
        LogUtils.e("bind news detail data");
        if (newsDetailInfoBean != null) {
            mNewsDetailInfoBean = newsDetailInfoBean;
            if (!isUpdateWebView) {
                if (mTask != null) {
                    mTask.cancel(true);
                }

                mTask = new LoadDataTask();
                mTask.execute(mNewsDetailInfoBean);
            }
        }
    }

    /**
     * Stores the list even before views exist so onUpdateViews can apply it later; null or empty
     * hides the block, otherwise up to three titles are shown with their NewsBean as view tag for
     * mOnClickListener.
     */
    public void bindNewsRecommendData(List<NewsBean> newsBeanList) {
        LogUtils.e("bind news recommend data ");
        mRecommendNewsList = newsBeanList;
        if (mRecommendRootView != null) {
            if (mRecommendNewsList == null || mRecommendNewsList.isEmpty()) {
                mRecommendRootView.setVisibility(View.GONE);

            } else {
                mRecommendRootView.setVisibility(View.VISIBLE);
                for (int i = 0; i < mRecommendNewsList.size() && i <= 2; i++) {
                    mTvNews[i].setText(mRecommendNewsList.get(i).title);
                    mTvNews[i].setTag(mRecommendNewsList.get(i));
                    mTvNews[i].setOnClickListener(mOnClickListener);
                }
            }
        }
    }

    /**
     * Null or empty lists, or calls before the views are bound, are ignored and keep the current
     * keywords; the adapter is created once and afterwards only given new data.
     */
    public void bindKeywordData(List<String> keywords) {
        if (keywords != null && !keywords.isEmpty() && mKeywordListView != null) {
            if (mKeyWordAdapter == null) {
                mKeyWordAdapter = new KeyWordAdapter(keywords);
                mKeywordListView.setAdapter(mKeyWordAdapter);
            } else {
                mKeyWordAdapter.setData(keywords);
            }
        }
    }

    /**
     * Re-applies stored data on each update; because of isUpdateWebView the page is rebuilt only
     * if no load has completed yet.
     */
    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        bindNewsDetailData(mNewsDetailInfoBean);
        bindNewsRecommendData(mRecommendNewsList);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // Only views tagged with a NewsBean, as set in bindNewsRecommendData, trigger the
            // callback.
            if (v.getTag() != null && v.getTag() instanceof NewsBean) {
                NewsBean newsBean = (NewsBean) v.getTag();
                onClickRecommendNews(newsBean);
            }
        }
    };

    private class KeyWordAdapter extends CommonAdapter<String> {
        protected KeyWordAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {
                private TextView mTvKeyword;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_keyword;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTvKeyword = root.findViewById(R.id.tv_keyword);
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    mTvKeyword.setText(model);
                }

                @Override
                public void onClickItem(String model, int position) {

                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }
    }

    /**
     * Builds the page HTML on a worker thread and loads it on the main thread; a missing argument
     * yields null and nothing is loaded.
     */
    private class LoadDataTask extends AsyncTask<NewsDetailInfoBean, Void, String> {
        @Override
        protected String doInBackground(NewsDetailInfoBean... params) {
            LogUtils.e("NewsDetailWebViewHolder doInBackground loadData");
            if (params != null && params.length > 0) {
                // Also reassigns the field, which getImageHtmlFormat reads when matching images.
                mNewsDetailInfoBean = params[0];
                StringBuffer htmlData = replaceData(mModelHtml, mNewsDetailInfoBean);
                // Image markers are replaced only when the bean lists images; otherwise they stay
                // in the HTML as comments and show nothing.
                if (mNewsDetailInfoBean.images != null && mNewsDetailInfoBean.images.size() > 0) {
                    StringBuffer finalData = replaceIMG(htmlData, mNewsDetailInfoBean);
                    return finalData.toString();
                } else {
                    return htmlData.toString();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LogUtils.e("NewsDetailWebViewHolder onPostExecute");
            if (!StringUtils.isEmpty(s) && mWebView != null) {
                // The asset base URL lets relative paths in the template resolve against
                // assets/news/.
                mWebView.loadDataWithBaseURL("file:///android_asset/news/", s, "text/html", "UTF-8", "");
                isUpdateWebView = true;
            }
        }
    }

    /**
     * Reads an asset line by line with the platform default charset, adding a newline after each
     * line; open or read errors are swallowed and whatever was read, possibly nothing, is
     * returned.
     */
    public static StringBuffer getAssets(String path) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(path)));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine).append("\n");
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb;
    }

    public void setLoadListener(WebDetailLoadingListener loadListener) {
        mListener = loadListener;
    }

    /**
     * Cancels image downloads first so their callbacks stop calling into the page, then the build
     * task, then destroys the WebView.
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

        if (mWebView != null) {
            mWebView.onDestroy();
        }

    }

    public abstract void onClickImage(NewsDetailInfoBean newsDetailInfoBean, String url);

    public abstract void onClickRecommendNews(NewsBean newsBean);

    public abstract void onClickKeyword(String keyword);

    class JavaScriptInterface {

        /**
         * 显示图片
         */
        @JavascriptInterface
        public void clickOnAndroid(String id, final String uri) {
            // Taps within 500 ms of the last accepted one are dropped; taps at 0, 300 and 600 ms
            // give two callbacks, at 0 and 600, since 300 is not over 500.
            if ((System.currentTimeMillis() - mLastClickImageTimeMills) > 500) {
                mLastClickImageTimeMills = System.currentTimeMillis();
                // Bridge methods run on a WebView background thread, so the callback is posted to
                // the main looper; it forwards the element id as the url argument.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClickImage(mNewsDetailInfoBean, id);
                    }
                });
            }
        }

        @JavascriptInterface
        public void getByBodyHeight(final int height) {
            LogUtils.e("getByBodyHeight" + height);
            // The height arrives in CSS pixels and is multiplied by density on the view's thread;
            // 800 at density 2.5 gives a WebView 2000 px tall.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    //修改wenView的高度
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
                    params.height = (int) (height * mWebView.getResources().getDisplayMetrics().density);
                    mWebView.setLayoutParams(params);
                }
            });

        }

    }


    /**
     * 使用ImageLoader下载图片
     */
    public Controller downloadPicWithImageLoader(final String id, String url) {

        // Each state updates the page element with this id: a default placeholder on start, the
        // downloaded file's URI on success, a failure image on error.
        Controller controller = PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                String call = "javascript:setLoadingElementById('" + id + "'," + "\"" + "file:///android_asset/news_detail_img_default.png" + "\"" + ")";
                mWebView.loadUrl(call);
            }

            @Override
            public void onNext(Controller controller, File result) {
                super.onNext(controller, result);
                Uri uri = Uri.fromFile(result);
                String call = "javascript:setSrcElementById('" + id + "','" + uri.toString() + "')";
                mWebView.loadUrl(call);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                String call = "javascript:setLoadingElementById('" + id + "'," + "\"" + "file:///android_asset/news_detail_img_failed.png" + "\"" + ")";
                mWebView.loadUrl(call);
            }
        });
        return controller;
    }

    /**
     * 替换文本
     *
     * @param input {{source}}
     * @param data  实体bean
     */
    public StringBuffer replaceData(StringBuffer input, NewsDetailInfoBean data) {
        // Unknown keys and null or empty values skip appendReplacement, so the placeholder text is
        // copied unchanged by the next append. Title and source are HTML-escaped, body goes in as
        // raw HTML, and quoteReplacement keeps $ and backslashes literal.
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group(1);
            String replaceData = null;
            if ("title".equals(key)) {
                replaceData = getEncodedStr(getHandleStr(data.title));
            } else if ("source".equals(key)) {
                replaceData = getEncodedStr(getHandleStr(data.author));
            } else if ("time".equals(key)) {
                // publishTime is read as epoch milliseconds and formatted in the device time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date dateOld = new Date(data.publishTime);
                replaceData = format.format(dateOld);
            } else if ("body".equals(key)) {
                replaceData = getHandleStr(data.body);
            }

            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)) {
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    private String getHandleStr(String value) {
        return value;
    }

    private String getEncodedStr(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * 替换图片
     *
     * @param input     {{source}}
     * @param imageData 实体bean
     */
    public StringBuffer replaceIMG(StringBuffer input, NewsDetailInfoBean imageData) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            // key is the whole marker text, such as <!--IMG#3-->, so an image's ref must hold that
            // full text to match.
            String key = m.group();
            String id = m.group(1);
            String replaceData = getImageHtmlFormat(id, m.group(), imageData.images);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)) {
                // The replacement equals replaceData itself; markers with no matching image
                // produce null and stay as comments.
                m.appendReplacement(sb, m.group().replace(m.group(), replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * Finds the image whose ref equals the marker, sizes it to screen width and returns its HTML.
     * A cached file is used directly as src; otherwise src is empty and the bean is queued for
     * download after page load. Returns null when nothing matches.
     */
    public String getImageHtmlFormat(String id, String key, List<WebImageBean> images) {
        for (int i = 0; i < images.size(); i++) {
            WebImageBean image = images.get(i);
            String itemKey = image.ref;
            String pixelString = image.pixel;
            // A missing size is treated as 0*0, which later gives zero height.
            if (TextUtils.isEmpty(pixelString)) {
                pixelString = "0*0";
            }
            if (key.equals(itemKey) && !TextUtils.isEmpty(pixelString)) {
                // Sizes are "width*height"; any other shape falls back to 0*0, and a non-numeric
                // part makes Integer.valueOf throw.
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
                WebImageBean imageBean = null;
                // Looked up again in the field's image list, which during LoadDataTask is the same
                // list passed in as images.
                for (WebImageBean bean : mNewsDetailInfoBean.images) {
                    if (bean.ref.equals(key)) {
                        imageBean = bean;
                        break;
                    }
                }
                if (imageBean == null) {
                    continue;
                }
                File localFile = ImageLoader.getInstance().getDiskCache().get(imageBean.src);
                if (!FileUtils.checkFile(localFile)) {
                    mNeedDownLoadImages.add(imageBean);
                    return String.format(IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1], key, "");
                } else {
                    String localUri = Uri.fromFile(localFile).toString();
                    return String.format(IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1], key, localUri);
                }
            }
        }
        return null;
    }

    /**
     * Width is the screen width in dp minus 30 and height keeps the aspect ratio: 1080 px at
     * density 3 gives 360 − 30 = 330, and a 660*440 image gets f = 0.5 and height 220. A zero
     * source width gives height 0.
     */
    public int[] translatePixel(int[] pixel) {
        int[] targetPixel = new int[2];
        targetPixel[0] = getScreenWidth(mWebView.getContext());

        float f = 0;
        if (pixel[0] == 0) {
            f = 0;
        } else {
            f = targetPixel[0] * 1.0f / pixel[0];
        }

        targetPixel[1] = (int) (pixel[1] * f);
        return targetPixel;
    }

    public int getScreenWidth(Context context) {
        if (context == null) return 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts pixels to dp before subtracting the 30 margin; a null context gives width 0.
        return (int) (displayMetrics.widthPixels / displayMetrics.density) - 30;
    }

    public AdvancedWebView getWebView(){
        return mWebView;
    }

}

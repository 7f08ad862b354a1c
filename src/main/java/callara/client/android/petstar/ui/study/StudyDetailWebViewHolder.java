/*
 * Renders an article into a WebView that serves as one RecyclerView row. bindData fills a static
 * HTML template read from assets: replaceData substitutes {{key}} placeholders with the bean's
 * title, author, time and body, then replaceIMG swaps each image marker for a sized div. Each
 * div's img uses the disk-cached file, or an empty src with the image queued in
 * mNeedDownLoadImages. Queued images download after the page finishes, and JavaScript calls set
 * placeholder, final or failed sources by element id. The page calls back through the "wst"
 * interface to open an image viewer or to set the WebView height.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.webview.AdvancedWebView;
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

public class StudyDetailWebViewHolder extends RecyclerView.ViewHolder {

    /**
     * Arguments in order: width and height in px, the element id (the image's full marker text)
     * and the src; clicking the img calls showImageById.
     */
    public static final String IMAGE_HTML_FORMAT = "<div  class='imgDiv' style=' width:%dpx; height:%dpx; overflow: hidden; text-align: center;'><img id='%s'  src='%s'" +
            " onclick='showImageById(this)'   style='vertical-align: middle;'/></div>";

    private AdvancedWebView mWebView;
    /**
     * Matches {{key}} non-greedily and captures the key, so "{{title}}" gives "title".
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**
     * Matches <!--IMG#n--> and captures n; the whole match is what WebImageBean.ref is compared
     * against.
     */
    public static final String IMAGE_PATTERN = "<!\\-\\-IMG#(\\d+)\\-\\->";

    /**
     * Read once when the class loads; replaceData builds a new buffer and never changes this one,
     * so every bindData starts from the same template.
     */
    public static StringBuffer mModelHtml = getAssets("study/model.html");

    private NewsDetailInfoBean mNewsDetailInfoBean;


    private WebDetailLoadingListener mListener;
    /**
     * Images with no disk-cache file, collected in getImageHtmlFormat and downloaded in
     * onPageFinished.
     */
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();

    /**
     * Time of the last accepted image click, used for the 500 ms debounce.
     */
    private long mLastClickImageTimeMills = 0;


    public static StudyDetailWebViewHolder newInstance(ViewGroup parent){
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new StudyDetailWebViewHolder(layoutInflater.inflate(R.layout.new_detail_web_item, parent, false));
    }

    /**
     * Reads the asset line by line, ending each line with a newline; on an IOException the text
     * read so far, possibly empty, is returned and the error is dropped.
     */
    public static StringBuffer getAssets(String path) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(path)));
            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine).append("\n");
                mLine = reader.readLine();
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


    public StudyDetailWebViewHolder(View itemView) {
        super(itemView);
        mWebView = (AdvancedWebView) itemView.findViewById(R.id.web_view);
        // Downloads begin only after the page has loaded, because their results reach it through
        // JavaScript calls into that page.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(mListener != null){
                    mListener.onDataLoadComplete();
                }
                for (WebImageBean imageBean : mNeedDownLoadImages) {
                    downloadPicWithImageLoader(imageBean.ref, imageBean.src);
                }
            }
        });
        // JavaScript runs the template's scripts and the wst bridge; file access lets img sources
        // point at cached and downloaded files.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "wst");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);
    }

    public void setLoadListener(WebDetailLoadingListener loadListener) {
        mListener = loadListener;
    }

    /**
     * id is the img element id, which is the image's ref; the page gets a placeholder image on
     * start, the file URI on success and a failure image on error.
     */
    public void downloadPicWithImageLoader(String id, String uriString) {
        PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), uriString,
                new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        String call = "javascript:setLoadingElementById('" + id + "',\"file:///android_asset/news_detail_img_default.png\")";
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
                        String call = "javascript:setLoadingElementById('" + id + "',\"file:///android_asset/news_detail_img_failed.png\")";
                        mWebView.loadUrl(call);
                    }
                });
    }

    /**
     * Both paths load with the asset news directory as base URL, so relative paths in the template
     * resolve there.
     */
    public void bindData(NewsDetailInfoBean newsDetailInfoBean){
        mNewsDetailInfoBean = newsDetailInfoBean;
        StringBuffer htmlData = replaceData(mModelHtml, newsDetailInfoBean);
        // Only articles with images go through replaceIMG.
        if (newsDetailInfoBean.images != null && newsDetailInfoBean.images.size() > 0) {
            StringBuffer finalData = replaceIMG(htmlData, newsDetailInfoBean);
            mWebView.loadDataWithBaseURL("file:///android_asset/news/", finalData.toString(), "text/html", "UTF-8", "");
        } else {
            mWebView.loadDataWithBaseURL("file:///android_asset/news/", htmlData.toString(), "text/html", "UTF-8", "");
        }
    }

    /**
     * Each {{key}} becomes the HTML-escaped title or author, the publish time formatted as
     * yyyy-MM-dd HH:mm, or the raw body HTML. An unknown key or an empty value leaves the
     * placeholder in the output, because a skipped match is copied by the next appendReplacement
     * or appendTail.
     */
    public StringBuffer replaceData(StringBuffer input, NewsDetailInfoBean data) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group(1);
            String replaceData = null;
            if ("title".equals(key)) {
                replaceData = data.title == null ? null : TextUtils.htmlEncode(data.title);
            } else if ("source".equals(key)) {
                replaceData = data.author == null ? null : TextUtils.htmlEncode(data.author);
            } else if ("time".equals(key)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date dateOld = new Date(data.publishTime);
                replaceData = format.format(dateOld);
            } else if ("body".equals(key)) {
                replaceData = data.body;
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)) {
                // quoteReplacement keeps any $ or \ in the values literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * Replaces each image marker with the HTML from getImageHtmlFormat; a marker with no matching
     * image stays in the output unchanged.
     */
    public StringBuffer replaceIMG(StringBuffer input, NewsDetailInfoBean imageData) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group();
            String id = m.group(1);
            // The whole marker, not the captured number, is passed as the lookup key.
            String replaceData = getImageHtmlFormat(id, m.group(), imageData.images);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)) {
                m.appendReplacement(sb, m.group().replace(m.group(), replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * Finds the image whose ref equals the full marker and whose pixel string, such as "660*440",
     * is set, and sizes it with translatePixel. Returns the div with a local file URI when the
     * disk cache holds the file, or with an empty src plus a queue entry otherwise; null when no
     * image matches.
     */
    public String getImageHtmlFormat(String id, String key, List<WebImageBean> images) {
        for (int i = 0; i < images.size(); i++) {
            WebImageBean image = images.get(i);
            String itemKey = image.ref;
            String pixelString = image.pixel;
            if (key.equals(itemKey) && !TextUtils.isEmpty(pixelString)) {
                // A string that does not split into exactly two parts on '*' gives a 0 by 0 source
                // size.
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
                for (WebImageBean imageBean : mNewsDetailInfoBean.images) {
                    if (imageBean.ref.equals(key)) {
                        // Images not yet in the disk cache get an empty src and are downloaded after the page loads
                        File localFile = ImageLoader.getInstance().getDiskCache().get(imageBean.src);
                        if(!FileUtils.checkFile(localFile)){
                            mNeedDownLoadImages.add(imageBean);
                            return String.format(IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1], key, "");
                        }else{
                            String localUri = Uri.fromFile(localFile).toString();
                            return String.format(IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1], key, localUri);
                        }
                    }
                }
            }
        }
        return null;
    }

    // Scales the image to the screen width, keeping its aspect ratio
    public int[] translatePixel(int[] pixel) {
        int[] targetPixel = new int[2];
        targetPixel[0] = getScreenWidth(itemView.getContext());
        float mode = (float) (1.0) * targetPixel[0] / pixel[0];
        targetPixel[1] = (int) (pixel[1] * mode);
        return targetPixel;
    }

    public int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width in density-independent units less 30, so 1080 px at density 3 gives 1080 / 3 - 30
        // = 330; a null context gives 0.
        return (int) (dm.widthPixels / dm.density) - 30;
    }



    /**
     * Methods called from page JavaScript under the name "wst"; the platform runs them off the
     * main thread, which is why the height change is posted to the WebView.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(String uri) {
            // Ignores clicks within 500 ms of the last accepted one, so a double tap opens the
            // viewer once.
            if (System.currentTimeMillis() - mLastClickImageTimeMills > 500) {
                mLastClickImageTimeMills = System.currentTimeMillis();
                ShowImagesActivity.launch((Activity) itemView.getContext(), uri);
            }
        }

        @JavascriptInterface
        public void getByBodyHeight(final int height) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
                    // The reported height is scaled by display density, so 500 at density 3 gives
                    // 1500 px.
                    params.height = (int) (height * mWebView.getResources().getDisplayMetrics().density);
                    mWebView.setLayoutParams(params);
                }
            });
        }
    }

    public AdvancedWebView getWebView() {
        return mWebView;
    }

}

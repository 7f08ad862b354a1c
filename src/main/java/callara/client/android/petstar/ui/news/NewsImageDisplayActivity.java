/*
 * Pages through a news article's images full-screen, with a page counter and a download button.
 * The intent carries the article bean and a current image string; without the bean the activity
 * finishes at once. Each page wraps one image src in a PictureNewBean for
 * NewsImageTextDetailFragment. The first onCheckData call moves to the page found from the current
 * image string. Page changes refresh the counter, and download saves the shown image through
 * PictureController and reports the outcome in a toast.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class NewsImageDisplayActivity extends NewsBaseActivity {
    private static final String NEWS_IMAGES = "newsImages";
    private static final String CURR_IMG = "currImg";
    /**
     * Limits setCurrItem to the first onCheckData call, so later checks do not jump back to the
     * starting image.
     */
    private boolean isInit = false;

    private FixedViewPager mViewPager;
    private TextView mPageNumberView;
    
    private NewsDetailInfoBean mNewsInfoBean;
    private String mCurrImg;
    
    public static void launch(Activity activity, NewsDetailInfoBean newsInfo, String currImg) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsImageDisplayActivity.class);
            intent.putExtra(NEWS_IMAGES, newsInfo);
            intent.putExtra(CURR_IMG, currImg);
            activity.startActivity(intent);
            // The slide-in here pairs with the slide-out in finish.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNewsInfoBean = (NewsDetailInfoBean) getIntent().getSerializableExtra(NEWS_IMAGES);
        mCurrImg = getIntent().getStringExtra(CURR_IMG);
        // Finishing here skips setContentView, so the pager and counter views stay null.
        if (mNewsInfoBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_multipage_news_display);
            initTitleBar();
            mPageNumberView = (TextView) findViewById(R.id.page_number);
            ImageView downLoadImg = (ImageView) findViewById(R.id.img_download);
            downLoadImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    downloadImg();
                }
            });
            mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
            NewsFragmentAdapter newsFragmentAdapter =new NewsFragmentAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(newsFragmentAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only a selection change updates the counter. ViewPager does not report
                    // selecting the page it is already on, such as 0 at start, so setCurrItem
                    // calls refreshData itself.
                    refreshData(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
    }

    private void setCurrItem() {
        // The start index comes from the current image string, and the same value drives both the
        // pager and the counter.
        int selImage = StringUtils.findImagePosition(mCurrImg);
        mViewPager.setCurrentItem(selImage);
        refreshData(selImage);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (!isInit) {
            setCurrItem();
            isInit = true;
        }
    }

    
    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the title back button, so each exit slides out.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    /**
     * @param position 【0,mNewsInfoBean.images.size()-1】
     */
    private void refreshData(int position) {
        if (mNewsInfoBean.images != null) {
            // For position 2 with 5 images this gives "3/5": "3/" is drawn at 18sp and "5" at
            // 14sp. sp2px already yields pixels, which is why the dip flag is false.
            String positionDis = position + 1 + "/";
            String display = positionDis + mNewsInfoBean.images.size();
            SpannableString msp = new SpannableString(display);
            msp.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 18), false), 0, positionDis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 14), false), positionDis.length(), display.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             mPageNumberView.setText(msp);
        } else {
            // With no image list the counter reads "0/0".
            mPageNumberView.setText("0/0");
        }
    }

    private class NewsFragmentAdapter extends FragmentPagerAdapter {

        public NewsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With no bean or image list the pager has no pages, so getItem is never asked for
            // one.
            return mNewsInfoBean != null && mNewsInfoBean.images != null ? mNewsInfoBean.images.size() : 0;
        }

        @Override
        public NewsImageTextDetailFragment getItem(int position) {
            // Each page gets a new bean with id 0 and only its image set from the matching src.
            PictureNewBean pictureNewBean = new PictureNewBean();
            pictureNewBean.id = 0;
            pictureNewBean.image = mNewsInfoBean.images.get(position).src;
            return NewsImageTextDetailFragment.newInstance(pictureNewBean);
        }
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
    
    
    private void downloadImg() {
        // A missing list, an out-of-range page, an empty src and a failed save all show the same
        // toast.
        if (mNewsInfoBean==null||mNewsInfoBean.images==null) {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
            return;
        }
        int position = mViewPager.getCurrentItem();
        // This guards an empty list, where getCurrentItem still returns 0.
        if (position<mNewsInfoBean.images.size()) {
            downLoadPicToSystemDcim(mNewsInfoBean.images.get(position));
        } else {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
        }
    }

    public void downLoadPicToSystemDcim(WebImageBean pictureNewBean) {
        if (pictureNewBean!=null&&!StringUtils.isEmpty(pictureNewBean.src)) {
            // On success the saved Uri's path is formatted into the message string. This toast
            // uses the activity context, while the failure toasts use the application.
            PictureController.getInstance().saveGifOrPicToSystem(getLoginAccount(), pictureNewBean.src, new Listener<Uri>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
                }

                @Override
                public void onNext(Controller controller, Uri result) {
                    ToastUtils.show(NewsImageDisplayActivity.this.getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()));
                }
            });
        } else {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
        }
    }
}

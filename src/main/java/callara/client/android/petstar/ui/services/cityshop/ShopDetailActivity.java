/*
 * Shows one city shop's details, lets the user save or unsave it, call it, open its location or
 * images, and share it. launch passes a shop id and an optional preview bean; onCreate shows the
 * preview name and icon at once. onCheckData then starts the load, whose callbacks store the full
 * record in mBusinessInfoBean and fill the views through bindView. Every click handler and share()
 * read that shared field, so actions that need shop data do nothing, or show a toast, until a
 * cache or network result has arrived.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ShopDetailActivity extends PetstarActivity {
    /**
     * Intent extra key for the shop id; launch and onCreate must use the same key.
     */
    private static final String BUSINESSID = "businessId";

    /**
     * Intent extra key for the serialized BusinessBean preview.
     */
    private static final String BUSINESSBEAN = "businessBean";

    /**
     * Set to -1 by onCreate when the intent has no id extra; it is the id sent to the detail
     * request in initData.
     */
    private long mShopId;

    private TitleBar mTitleBar;

    private SimpleDraweeView mIcon;

    private TextView mNameView;

    private TextView mCollectView;

    private TextView mShareView;

    private RelativeLayout mAddressLayout;

    private TextView mAddressView;

    private RelativeLayout mTelLayout;

    private TextView mTelView;

    private TextView mTimeView;

    private TextView mImgNumView;

    private TextView mIntroduceView;

    /**
     * Preview data from the caller, possibly null; used only for the first icon and name before
     * the full record loads.
     */
    private BusinessBean mBusinessBean;

    /**
     * Full shop record, null until the first cache or network callback; every click handler and
     * share() test it before use.
     */
    private BusinessInfoBean mBusinessInfoBean;

    /**
     * Created on the first share() call and reused; its parameters are set again on every share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Built once from the builder on the first share(); released in onRelease.
     */
    private ThirdSharePannel mThirdSharePannel;

    public static void launch(Activity activity, long shopId, BusinessBean businessBean) {
        // A null activity makes this a no-op rather than a crash.
        if (activity != null) {
            Intent intent = new Intent(activity, ShopDetailActivity.class)
                    .putExtra(BUSINESSID, shopId).putExtra(BUSINESSBEAN, businessBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields -1, which the check below treats as no id.
        mShopId = getIntent().getLongExtra(BUSINESSID, -1);
        mBusinessBean = (BusinessBean) getIntent().getSerializableExtra(BUSINESSBEAN);

        // The screen can still run with only one of the two inputs; it closes only when there is
        // neither a positive id nor a preview bean. Returning here skips the layout, so no view
        // field is set.
        if (mShopId <= 0 && mBusinessBean == null) {
            finish();
            return;
        }

        // The share module is registered before the views are built.
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_shop_detail);

        initTitleBar();

        initView();

        // Shows the preview at once, so the header is not blank while the full record loads;
        // bindView later replaces both values.
        if (mBusinessBean != null) {
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mBusinessBean.icon)));
            mNameView.setText(mBusinessBean.name);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_889));
        // The back button simply closes the screen; onClickNotFast is the listener method the
        // click handlers here use.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mCollectView = (TextView) findViewById(R.id.collect);
        mShareView = (TextView) findViewById(R.id.share);
        mAddressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        mAddressView = (TextView) findViewById(R.id.address);
        mTelLayout = (RelativeLayout) findViewById(R.id.tel_layout);
        mTelView = (TextView) findViewById(R.id.tel);
        mTimeView = (TextView) findViewById(R.id.time);
        mImgNumView = (TextView) findViewById(R.id.img_num);
        mIntroduceView = (TextView) findViewById(R.id.introduce);

        // Saving or unsaving flips the local state and redraws the label and icon before the
        // server replies. Only a successful reply shows a confirmation toast and, for a save,
        // records a statistics event.
        mCollectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Before the record loads there is no id to send, so the user gets a toast
                // instead.
                if (mBusinessInfoBean == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else {
                    mBusinessInfoBean.toggleCollect();
                    mCollectView.setText(mBusinessInfoBean.isCollect() ? PetStringUtil.getString(R.string.pet_text_262) :
                            PetStringUtil.getString(R.string.pet_text_1350));
                    mCollectView.setCompoundDrawables(
                            mBusinessInfoBean.isCollect() ? DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collected)
                                    : DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collect), null, null, null);
                    if (mBusinessInfoBean.isCollect()) {
                        // After the toggle, isCollect() true means the user has just saved the
                        // shop, so the save request is sent; otherwise the cancel request is sent.
                        UserController.getInstance().collect(getLoginAccount(), 5, mBusinessInfoBean.id,
                                new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean data) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                        ServicesStatistics.addStatisticEvent(10066);
                                    }
                                });
                    } else {
                        UserController.getInstance().cancelCollect(getLoginAccount(), 5, mBusinessInfoBean.id,
                                new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean data) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1088));
                                    }
                                });
                    }
                }
            }
        });

        // With no loaded record the tap does nothing; this handler shows no toast, unlike the
        // collect, phone and share handlers.
        mAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mBusinessInfoBean != null) {
                    ShopDetailLocationActivity.launch(getActivity(), mBusinessInfoBean);
                    ServicesStatistics.addStatisticEvent(10068);
                }
            }
        });

        mTelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mBusinessInfoBean == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else if (!TextUtils.isEmpty(mBusinessInfoBean.tel) && !TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
                    // Spaces are removed and commas split the numbers. For example, "123 4, 567"
                    // becomes "1234,567" and then two entries, so the picker dialog is shown
                    // instead of dialing directly.
                    String tel = mBusinessInfoBean.tel.replaceAll(" ", "");
                    final String[] tels = tel.split(",");
                    if (tels.length == 1) {
                        // A single number is dialed directly from the stripped string. The dial
                        // intent starts only if some app can handle it, and the statistics event
                        // is counted only then.
                        Intent intent = IntentUtils.dialPhone(tel);
                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                            ServicesStatistics.addStatisticEvent(10065);
                        }
                    } else {
                        // Several numbers open a list dialog; the chosen item's text is dialed
                        // under the same availability check.
                        new MaterialDialog.Builder(getActivity())
                                .items(tels)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        Intent intent = IntentUtils.dialPhone(text.toString());
                                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                            startActivity(intent);
                                            ServicesStatistics.addStatisticEvent(10065);
                                        }
                                    }
                                }).show();
                    }
                }
            }
        });

        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The gallery opens at the first image, and only when the record has at least one
                // image.
                if (mBusinessInfoBean != null && mBusinessInfoBean.images != null && !mBusinessInfoBean.images.isEmpty()) {
                    ShowImagesActivity.launchToPosition(
                            getActivity(), mBusinessInfoBean.images.toArray(new String[0]), 0);
                }
            }
        });

        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                share();
            }
        });
    }

    @Override
    protected void onCheckData() {
        // The load runs only while no record is held, so later calls after a successful load do
        // not fetch again.
        super.onCheckData();

        if (mBusinessInfoBean == null) {
            initData();
        }
    }

    private void initData() {
        // The callbacks arrive in two stages. A cache hit binds stored data right away; a cache
        // miss shows a progress dialog. Then the network reply, or its error, dismisses that
        // dialog, and a reply replaces the record and binds it again.
        CityServiceController.getInstance().getBusinessInfo(getLoginAccount(), true, mShopId,
                new Listener<CityBusinessInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, CityBusinessInfoBean data) {
                        // The cached record fills the screen and makes the click handlers usable
                        // before the network reply arrives.
                        mBusinessInfoBean = data.businessInfo;
                        bindView();
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // The progress dialog is only shown when there is no cached data; onNext
                        // and onError both dismiss it.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), true);
                    }

                    @Override
                    public void onNext(Controller controller, CityBusinessInfoBean data) {
                        getDialogModule().dismissDialog();
                        // The fresh reply overwrites any cached record, so the later data wins.
                        mBusinessInfoBean = data.businessInfo;
                        bindView();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        // On failure, any cached record stays in place and only the error detail
                        // is shown.
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                });
    }

    private void bindView() {
        if (mBusinessInfoBean != null) {
            // The image URL here comes from a different ImageDisplayer method than the preview in
            // onCreate, and it replaces that preview.
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(mBusinessInfoBean.icon)));
            mNameView.setText(mBusinessInfoBean.name);
            // The count badge appears only for two or more images. For example, 3 images show "3",
            // while 0, 1 or a null list hide it.
            if (mBusinessInfoBean.images == null || mBusinessInfoBean.images.size() < 2) {
                mImgNumView.setVisibility(View.GONE);
            } else {
                mImgNumView.setVisibility(View.VISIBLE);
                mImgNumView.setText("" + mBusinessInfoBean.images.size());
            }
            // The same label and icon choice as the collect click handler, so both paths show the
            // same state for the same isCollect() value.
            mCollectView.setText(mBusinessInfoBean.isCollect() ? PetStringUtil.getString(R.string.pet_text_262) :
                    PetStringUtil.getString(R.string.pet_text_1350));
            mCollectView.setCompoundDrawables(
                    mBusinessInfoBean.isCollect() ? DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collected)
                            : DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collect), null, null, null);
            // A null, empty or blank address shows a fixed string resource instead; the phone
            // number below follows the same rule.
            if (TextUtils.isEmpty(mBusinessInfoBean.address) || TextUtils.isEmpty(mBusinessInfoBean.address.trim())) {
                mAddressView.setText(PetStringUtil.getString(R.string.pet_text_140));
            } else {
                mAddressView.setText(mBusinessInfoBean.address);
            }
            if (TextUtils.isEmpty(mBusinessInfoBean.tel) || TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
                mTelView.setText(PetStringUtil.getString(R.string.pet_text_305));
            } else {
                mTelView.setText(mBusinessInfoBean.tel);
            }
            // Opening time and introduction are set as given, with no fallback text for empty
            // values.
            mTimeView.setText(mBusinessInfoBean.openTime);
            mIntroduceView.setText(mBusinessInfoBean.introduce);
        }
    }

    private void share() {
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
        } else {
            // Each platform gets its own mix of title and name. The Weibo text uses the full name
            // in quotes; the other platforms use the name cut to 30 characters by limitString.
            // Each link carries the shop id and a source constant for that platform.
            String title = PetStringUtil.getString(R.string.pet_text_660);
            String icon = mBusinessInfoBean.icon;
            String content = LimitStringUtil.limitString(mBusinessInfoBean.name, 30);
            // The builder is kept between calls, but its parameters are set again below every
            // time, so they use the current record.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            mThirdShareBuilder.setWeiboParams(title + "  “" + mBusinessInfoBean.name + "”  ",
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WEIBO), icon);
            mThirdShareBuilder.setQQParams(title, content, icon,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title + "“" + content + "”", icon,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, icon,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title + "“" + content + "”", " ", icon,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            // The panel is built only on the first share, and later calls show that same panel.
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // The panel exists only if share() was reached with a loaded record, hence the null check
        // before release.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

}

/*
 * Header row of a party detail list that shows the party's HTML body in a web view, optional
 * banner ads, an ended label and the title. Subclasses supply the data through getPartyDetailBean
 * and the activity used to open banner targets through getCurrentActivity. onUpdateViews reads the
 * bean on every call and changes nothing while it is null. The web view is loaded at most once per
 * item instance, while banners, status and title are set again on each update.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.AdvancedWebView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyTextDetailItem extends WithLoadingViewHeadItem {
    private AdvancedWebView mPartyContentView;
    private TextView mPartyStatusView;
    private TextView mTitleView;
    private AdsView mAdsView;
    /**
     * Set once the body has been loaded so later updates do not reload the web view.
     */
    private boolean isLoadedContent;

    public PartyTextDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_text_detail_head_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mAdsView = (AdsView) root.findViewById(R.id.ad_view);
        mPartyContentView = (AdvancedWebView) root.findViewById(R.id.summary);
        mPartyStatusView = (TextView) root.findViewById(R.id.status);
        mTitleView = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The loading view gets the same grey as the page background.
        getLoadingView().setLoadingViewBackgroundColor(getLoadingView().getResources().getColor(R.color.page_grey_bg));
        // Scripts and file access are turned off, and the web view can neither take focus nor be
        // clicked, so the body is shown for reading only.
        mPartyContentView.getSettings().setJavaScriptEnabled(false);
        mPartyContentView.getSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyDetailBean partyDetailBean = getPartyDetailBean();
        if (partyDetailBean != null) {
            // An empty body leaves the flag false, so a body that arrives in a later update is
            // still loaded.
            if (!isLoadedContent && !StringUtils.isEmpty(partyDetailBean.body)) {
                isLoadedContent = true;
                mPartyContentView.loadDataWithBaseURL("", partyDetailBean.body, "text/html", "UTF-8", "");
            }
            // Banners are bound only when the list is non-empty, and they are bound again on every
            // update that has them.
            if (partyDetailBean.banners != null && !partyDetailBean.banners.isEmpty()) {
                mAdsView.bindData(partyDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        // 1: in-app web page, 2: app command, 3: external browser
                        if (adBean.openType == 1) {
                            PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                        } else if (adBean.openType == 2) {
                            new YourPetCommandHandlers(getCurrentActivity()).executeCommand(adBean.redirectUrl);
                        } else if (adBean.openType == 3) {
                            // The link intent is started only when some activity can handle it;
                            // otherwise a toast is shown instead. Any openType other than 1, 2 or
                            // 3 does nothing.
                            Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                            if (IntentUtils.isIntentAvailable(getCurrentActivity(), intent)) {
                                getCurrentActivity().startActivity(intent);
                            } else {
                                ToastUtils.show(getCurrentActivity(), PetStringUtil.getString(R.string.pet_text_714));
                            }
                        }
                    }
                });
            }
            // isPartyEnd decides whether the ended label is shown; otherwise GONE removes it from
            // the layout.
            if (partyDetailBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
            mTitleView.setText(partyDetailBean.title);
        }
    }

    public abstract Activity getCurrentActivity();

    public abstract PartyDetailBean getPartyDetailBean();
}

/*
 * Renders the header of a regular party detail: a web view with the party's text, banner ads, the
 * title, an ended label, and two sort tabs, one by time and one by like count. The host supplies
 * the bean and the activity, and through onClickOrderByTime and onClickOrderByLikeNum it decides
 * whether a tab switch goes ahead; only a true result moves the selection and underline.
 * onSetViews starts with the time tab selected, and clickNewSharesButton and clickHotSharesButton
 * follow the same path as a user tap.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyBean;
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

public abstract class PartyDetailItem extends WithLoadingViewHeadItem {
    /**
     * Set once text has been loaded into the summary view; it stays false while both body and
     * content are empty.
     */
    private boolean isLoadedContent;
    private AdsView mAdsView;
    private TextView mOrderByTimeView;
    private TextView mOrderByLikeNumView;
    private TextView mOrderByTimeBottomView;
    private TextView mOrderByLikeNumBottomView;
    private TextView mPartyTitleView;
    private AdvancedWebView mPartySummary;

    private TextView mPartyStatusView;

    public PartyDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /**
     * performClick goes through mOnClickListener, so it only acts after onSetViews has set the
     * listener, and the tab changes only if the host callback returns true.
     */
    public void clickNewSharesButton() {
        mOrderByTimeView.performClick();
    }

    public void clickHotSharesButton() {
        mOrderByLikeNumView.performClick();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.share_list_party_detail;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);

        mOrderByTimeView = (TextView) itemView.findViewById(R.id.tv_order_by_time);
        mOrderByLikeNumView = (TextView) itemView.findViewById(R.id.tv_order_by_like_num);
        mOrderByTimeBottomView = (TextView) itemView.findViewById(R.id.botton_color_time);
        mOrderByLikeNumBottomView = (TextView) itemView.findViewById(R.id.botton_color_like_num);
        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartySummary = (AdvancedWebView) itemView.findViewById(R.id.summary);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Start state: the like-count tab is unselected with its underline hidden, and the time
        // tab is selected with its underline shown; both tabs share one listener.
        mOrderByLikeNumBottomView.setVisibility(View.GONE);
        mOrderByLikeNumView.setSelected(false);
        mOrderByLikeNumBottomView.setVisibility(View.GONE);
        mOrderByLikeNumView.setOnClickListener(mOnClickListener);
        mOrderByTimeBottomView.setVisibility(View.VISIBLE);
        mOrderByTimeView.setSelected(true);
        mOrderByTimeBottomView.setVisibility(View.VISIBLE);
        mOrderByTimeView.setOnClickListener(mOnClickListener);

        // JavaScript and file access are off, and the summary takes neither focus nor clicks.
        mPartySummary.getSettings().setJavaScriptEnabled(false);
        mPartySummary.getSettings().setAllowFileAccess(false);
        mPartySummary.setFocusable(false);
        mPartySummary.setFocusableInTouchMode(false);
        mPartySummary.setClickable(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyBean partyBean = getPartyBean();
        if (partyBean != null) {
            //在详情获取后 先去加载
            if (!isLoadedContent) {
                if (!StringUtils.isEmpty(partyBean.body)) {
                    partyBean.body = StringUtils.replaceEnterToBr(partyBean.body);
                    mPartySummary.loadDataWithBaseURL("", partyBean.body, "text/html", "UTF-8", "");
                    isLoadedContent = true;
                } else if (!StringUtils.isEmpty(partyBean.content)) {
                    partyBean.content = StringUtils.replaceEnterToBr(partyBean.content);
                    mPartySummary.loadDataWithBaseURL("", partyBean.content, "text/html", "UTF-8", "");
                    isLoadedContent = true;
                }
            }
            if (partyBean.banners != null && !partyBean.banners.isEmpty()) {
                // Same openType dispatch as the debate header: 1 opens the in-app page, 2 runs a
                // command, 3 opens an external link or shows a toast when nothing can open it;
                // other values are ignored.
                mAdsView.bindData(partyBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        if (adBean.openType == 1) {
                            PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                        } else if (adBean.openType == 2) {
                            YourPetCommandHandlers commandHandler = new YourPetCommandHandlers(getActivity());
                            commandHandler.executeCommand(adBean.redirectUrl);
                        } else if (adBean.openType == 3) {
                            Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                            if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                                getActivity().startActivity(intent);
                            } else {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_714));
                            }
                        }
                    }
                });
            }
            // The title is set as plain text, without the # marks the debate headers add.
            mPartyTitleView.setText(partyBean.title);
            // isEnd decides the ended label here; the label is shown when it is true and hidden
            // otherwise.
            if (partyBean.isEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Selection and underline move only when the host callback returns true; on false the previous
     * tab stays marked. A tap on the tab that is already selected still calls the callback.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mOrderByTimeView) {
                if (onClickOrderByTime()) {
                    mOrderByTimeView.setSelected(true);
                    mOrderByLikeNumView.setSelected(false);
                    mOrderByTimeBottomView.setVisibility(View.VISIBLE);
                    mOrderByLikeNumBottomView.setVisibility(View.GONE);
                }
            } else if (v == mOrderByLikeNumView) {
                if (onClickOrderByLikeNum()) {
                    mOrderByLikeNumView.setSelected(true);
                    mOrderByTimeView.setSelected(false);
                    mOrderByTimeBottomView.setVisibility(View.GONE);
                    mOrderByLikeNumBottomView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Supplied by the host: the activity for ad targets, the bean read on each update, and the two
     * sort callbacks whose result allows or blocks the tab switch.
     */
    public abstract Activity getActivity();

    public abstract PartyBean getPartyBean();

    public abstract boolean onClickOrderByTime();

    public abstract boolean onClickOrderByLikeNum();

}

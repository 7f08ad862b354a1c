/*
 * Renders the header of a two-sided debate party detail: it loads the party's HTML body into a web
 * view, binds banner ads, shows the title, both sides' texts with their colours and vote bar, and
 * an ended label. All data comes from getPartyDetailBean, which a subclass supplies along with the
 * current activity and the vote callback onClickItem. onBindViews must run before onSetViews and
 * onUpdateViews, since both use the views it looks up. Beyond the views, the only state kept
 * between updates is the flag that stops the body from loading twice.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.AdvancedWebView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyDebateDetailItem extends WithLoadingViewHeadItem {
    /**
     * Set once the body has been handed to the web view; it stays false while body is empty, so a
     * later update tries again.
     */
    private boolean isLoadedContent;
    private AdsView mAdsView;
    private TextView mDebateContent1View;
    private TextView mDebateContent2View;
    private TextView mPartyTitleView;
    private AdvancedWebView mPartyContentView;

    private TextView mPartyStatusView;

    private DebateItemView mDebateItemView;

    public PartyDebateDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_debate_detail_head_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
        mDebateContent1View = (TextView) itemView.findViewById(R.id.debateContent1);
        mDebateContent2View = (TextView) itemView.findViewById(R.id.debateContent2);
        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartyContentView = (AdvancedWebView) itemView.findViewById(R.id.content);
        mDebateItemView = (DebateItemView) itemView.findViewById(R.id.debate_item_view);

        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(getLoadingView().getResources().getColor(R.color.page_grey_bg));

        // The body is shown as static HTML: JavaScript and file access are off, and the web view
        // takes neither focus nor clicks.
        mPartyContentView.getSettings().setDefaultTextEncodingName("UTF-8");
        mPartyContentView.getSettings().setJavaScriptEnabled(false);
        mPartyContentView.getSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
        // The vote listener fetches the bean at tap time, not at setup, so it sees the current end
        // and supported state; it does nothing if the bean is null or has fewer than two items.
        mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
            @Override
            public void onSupport(boolean isSupport) {
                PartyDetailBean partyDetailBean = getPartyDetailBean();
                if (partyDetailBean != null) {
                    if(partyDetailBean.items != null && partyDetailBean.items.size() > 1){
                        PartyDetailItemBean debate1 = partyDetailBean.items.get(0);
                        PartyDetailItemBean debate2 = partyDetailBean.items.get(1);
                        // An ended party and an existing vote (supported above zero) each only
                        // show a toast, and no vote is passed on.
                        if (partyDetailBean.isPartyEnd()) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        } else if (partyDetailBean.supported > 0) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                        }else{
                            // The support flag picks the left side, which is the first item unless
                            // it has itemType 2. The index passed is the item's list position.
                            boolean firstIsRight = debate1 != null && debate1.itemType == 2;
                            // Example: the first item has itemType 2, so firstIsRight is true; a
                            // tap with isSupport true gives true != true, which is false, so
                            // debate2 is sent with index 1.
                            if(isSupport != firstIsRight){
                                onClickItem(debate1,0);
                            }else{
                                onClickItem(debate2, 1);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Example: content "Cats" becomes "#Cats#", with the two # marks in #999999 grey and the text
     * in black.
     */
    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", Color.parseColor("#999999")));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, Color.BLACK));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", Color.parseColor("#999999")));
        textView.setText(replySpanBuild.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyDetailBean partyBean = getPartyDetailBean();
        if (partyBean != null) {
            //在详情获取后 先去加载
            if (!isLoadedContent) {
                if (!StringUtils.isEmpty(partyBean.body)) {
                    isLoadedContent = true;
                    // The HTML is passed inline with its MIME type and encoding, and both the base
                    // URL and the history URL are empty strings.
                    mPartyContentView.loadDataWithBaseURL("", partyBean.body, "text/html", "UTF-8", "");
                }
            }
            if (partyBean.banners != null && !partyBean.banners.isEmpty()) {
                // Ads are bound again on every update that has banners; with null or empty banners
                // bindData is not called.
                mAdsView.bindData(partyBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        // openType 1 opens redirectUrl in the in-app web page with content passed
                        // along; 2 runs redirectUrl as a command; 3 opens it as a link when some
                        // activity can take the intent, otherwise a toast; any other value is
                        // ignored.
                        if (adBean.openType == 1) {
                            PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                        } else if (adBean.openType == 2) {
                            YourPetCommandHandlers commandHandler = new YourPetCommandHandlers(getCurrentActivity());
                            commandHandler.executeCommand(adBean.redirectUrl);
                        } else if (adBean.openType == 3) {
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
            setTitle(mPartyTitleView, partyBean.title);

            // With fewer than two items, or either of the first two null, the debate texts,
            // colours and bar are left as they were.
            if(partyBean.items != null && partyBean.items.size() > 1){
                PartyDetailItemBean debate1 = partyBean.items.get(0);
                PartyDetailItemBean debate2 = partyBean.items.get(1);
                if(debate1 != null && debate2!=null) {
                    String debateContent1 = "", debateContent2 = "";
                    float debateNum1 = 0, debateNum2 = 0;

                    // itemType 1 fills the left slot and 2 the right; the second item is applied
                    // last, so if both share a type it wins. Example: both type 1 leaves the left
                    // showing item two's text and the right an empty string.
                    if (debate1.itemType == 1) {
                        debateContent1 = debate1.content;
                        debateNum1 = debate1.count;
                    } else if (debate1.itemType == 2) {
                        debateContent2 = debate1.content;
                        debateNum2 = debate1.count;
                    }
                    if (debate2.itemType == 1) {
                        debateContent1 = debate2.content;
                        debateNum1 = debate2.count;
                    } else if (debate2.itemType == 2) {
                        debateContent2 = debate2.content;
                        debateNum2 = debate2.count;
                    }

                    mDebateContent1View.setText(debateContent1);
                    mDebateContent2View.setText(debateContent2);
                    // leftDebate is debate2 only when debate1 has itemType 2; rightDebate is
                    // whichever of the two is not leftDebate.
                    PartyDetailItemBean leftDebate = debate1.itemType == 2 ? debate2 : debate1;
                    PartyDetailItemBean rightDebate = leftDebate == debate1 ? debate2 : debate1;

                    // supported holds the chosen item's id, or 0 when there is none. The chosen
                    // side gets #666666 and the other #999999, and an id that matches neither side
                    // leaves both at #666666.
                    if (partyBean.supported != 0) {
                        if (partyBean.supported == leftDebate.id) {
                            setDefaultColor(mDebateContent1View);
                            setNoChoiceColor(mDebateContent2View);
                        } else if (partyBean.supported == rightDebate.id) {
                            setDefaultColor(mDebateContent2View);
                            setNoChoiceColor(mDebateContent1View);
                        }else{
                            setDefaultColor(mDebateContent1View);
                            setDefaultColor(mDebateContent2View);
                        }
                    }else{
                        setDefaultColor(mDebateContent1View);
                        setDefaultColor(mDebateContent2View);
                    }

                    // The bar appears only after the end or a vote; f is the left share, e.g.
                    // counts 30 left and 10 right give 30 / 40 = 0.75.
                    if(partyBean.isPartyEnd() || partyBean.supported > 0) {
                        float f = debateNum1/(debateNum1+debateNum2);
                        // The progress call uses the id of the left item, chosen by itemType like
                        // the left text, to mark the user's side.
                        mDebateItemView.setLeftProgress(f, partyBean.supported > 0, leftDebate.id == partyBean.supported);
                    }else{
                        mDebateItemView.noProgress();
                    }
                    // The end flag goes to setDarwable on every update, whether or not the bar is
                    // shown.
                    mDebateItemView.setDarwable(partyBean.isPartyEnd());

                }
            }

            // The ended label appears only when isPartyEnd is true and is hidden otherwise, so a
            // reused view never keeps a stale label.
            if (partyBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }

    private void setDefaultColor(TextView tv){
        tv.setTextColor(Color.parseColor("#666666"));
    }

    private void setNoChoiceColor(TextView tv){
        tv.setTextColor(Color.parseColor("#999999"));
    }


    /**
     * Supplied by the host: the activity used to open ad targets, the bean read on each update and
     * tap, and the vote callback given the chosen item and its index in items.
     */
    public abstract Activity getCurrentActivity();

    public abstract PartyDetailBean getPartyDetailBean();

    public abstract void onClickItem(PartyDetailItemBean model, int index);
}

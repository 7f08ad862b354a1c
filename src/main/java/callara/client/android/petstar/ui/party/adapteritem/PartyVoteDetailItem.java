/*
 * Renders the header of a party vote page inside a RecyclerView: an HTML body in a web view, an
 * optional banner carousel, a "#"-wrapped title, up to four vote options with progress bars, and
 * an ended-status label. Subclasses supply the data, the activity and the vote handler.
 * onBindViews must run before onSetViews and onUpdateViews, because both use the views it looks
 * up. onUpdateViews reads getPartyDetailBean afresh on each call and rebuilds the options, while
 * the body goes into the web view only once per item.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import callara.client.android.petstar.ui.party.view.VoteItemView;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.AdvancedWebView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyVoteDetailItem extends WithLoadingViewHeadItem {

    private VoteItemView[] itemViews;
    private AdvancedWebView mPartyContentView;
    private TextView mPartyTitleView;
    private TextView mPartyStatusView;
    private AdsView mAdsView;
    /**
     * Set once the body has been handed to the web view; later updates skip reloading it, even if
     * the bean's body has changed since.
     */
    private boolean isLoadedContent;

    public PartyVoteDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_vote_detail_head_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);

        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartyContentView = (AdvancedWebView) itemView.findViewById(R.id.content);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);

        // Four slots match the four vote_item views in the layout; options past the fourth have
        // nowhere to show.
        itemViews = new VoteItemView[4];

        itemViews[0] = (VoteItemView) itemView.findViewById(R.id.vote_item1);
        itemViews[1] = (VoteItemView) itemView.findViewById(R.id.vote_item2);
        itemViews[2] = (VoteItemView) itemView.findViewById(R.id.vote_item3);
        itemViews[3] = (VoteItemView) itemView.findViewById(R.id.vote_item4);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(getLoadingView().getResources().getColor(R.color.page_grey_bg));

        // Script and file access are turned off for the HTML taken from the bean, and the web view
        // is made non-focusable and non-clickable within the list.
        mPartyContentView.getSettings().setJavaScriptEnabled(false);
        mPartyContentView.getSettings().setAllowFileAccess(false);

        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        final PartyDetailBean partyBean = getPartyDetailBean();
        // A null bean leaves every view as it was.
        if (partyBean != null) {
            // An empty body doesn't set the flag, so a body that only arrives in a later update
            // still gets loaded.
            if (!isLoadedContent && !StringUtils.isEmpty(partyBean.body)) {
                isLoadedContent = true;
                mPartyContentView.loadDataWithBaseURL("", partyBean.body, "text/html", "UTF-8", "");
            }

            if (partyBean.banners != null && !partyBean.banners.isEmpty()) {
                // openType picks how a tapped banner opens: 1 in the in-app web view with the
                // redirect URL and content, 2 as a command run by YourPetCommandHandlers, 3 as an
                // external link; any other value does nothing.
                mAdsView.bindData(partyBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        if (adBean.openType == 1) {
                            PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                        } else if (adBean.openType == 2) {
                            new YourPetCommandHandlers(getCurrentActivity()).executeCommand(adBean.redirectUrl);
                        } else if (adBean.openType == 3) {
                            Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                            // The link intent is started only when some activity can handle it;
                            // otherwise a toast is shown instead.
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
            // All slots are hidden first, so a slot whose option has gone since the last update
            // doesn't stay visible.
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i].setVisibility(View.GONE);
            }
            if (partyBean.items != null) {
                // Percentages are taken over every option, including any past the fourth. For
                // counts 30 and 10 the sum is 40 and the array holds 75.0 and 25.0; if every count
                // is zero, each entry is 0.0/0.0, which is NaN.
                int sum = 0;
                double ratioArray[] = new double[partyBean.items.size()];
                for (int i = 0; i < partyBean.items.size(); i++) {
                    sum += partyBean.items.get(i).count;
                    ratioArray[i] = partyBean.items.get(i).count;
                }
                for (int i = 0; i < partyBean.items.size(); i++) {
                    ratioArray[i] = (double) partyBean.items.get(i).count / (double) sum * 100;
                }
                // Helper.getRatioArray turns the percentages into the int values handed to each
                // slot's progress display; ratio[i] belongs to items.get(i).
                int[] ratio = Helper.getRatioArray(ratioArray);

                // Each check fills one slot only when that many options exist, so a list of two
                // fills slots 0 and 1 and leaves 2 and 3 hidden.
                if (partyBean.items.size() >= 1) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(0);
                    updateVoteItemView(itemViews[0], partyBean, itemBean,0, ratio[0]);
                }
                if (partyBean.items.size() >= 2) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(1);
                    updateVoteItemView(itemViews[1], partyBean, itemBean,1, ratio[1]);
                }
                if (partyBean.items.size() >= 3) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(2);
                    updateVoteItemView(itemViews[2], partyBean, itemBean,2, ratio[2]);
                }
                if (partyBean.items.size() >= 4) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(3);
                    updateVoteItemView(itemViews[3], partyBean, itemBean,3, ratio[3]);
                }
            }
            // The status label appears only once the party has ended.
            if(partyBean.isPartyEnd()){
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            }else{
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title is drawn between two grey "#" marks, with the title text itself in opaque black.
     */
    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        textView.setText(replySpanBuild.build());
    }


    /**
     * Chooses one of three looks: before any vote on a running party, the option's icon with no
     * result; the option whose id equals supported, the voted progress style; every other case,
     * including an ended party with no vote, plain progress.
     */
    private void updateVoteItemView(final VoteItemView itemView, final PartyDetailBean partyBean, final PartyDetailItemBean voteBean, final int position, int ratio) {
        itemView.setVisibility(View.VISIBLE);
        itemView.setContent(voteBean.content);

        if (partyBean.supported <= 0 && !partyBean.isPartyEnd()) {
            itemView.setNoVote(voteBean.icon);
        } else if (partyBean.supported == voteBean.id) {
            itemView.setProgressIsVoted(ratio);
        } else {
            itemView.setProgress(ratio);
        }

        // A tap on the icon is refused with a toast when the party has ended or a vote already
        // exists (supported above zero); only otherwise is onClickItem called with the option and
        // its slot index.
        itemView.setIconOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(partyBean.isPartyEnd()){
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                }else {
                    if (partyBean.supported > 0) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_voted));
                    } else {
                        onClickItem(voteBean, position);
                    }
                }
            }
        });
    }

    /**
     * May return null, in which case onUpdateViews changes nothing.
     */
    public abstract PartyDetailBean getPartyDetailBean();

    /**
     * Used for launching banner targets and showing their toasts.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickItem(PartyDetailItemBean bean, int position);
}

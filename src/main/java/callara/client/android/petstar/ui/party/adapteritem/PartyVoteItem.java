/*
 * Binds a party list card that shows the first vote activity of a PartyListBean: a "#"-wrapped
 * title, a card click that reports the activity, and up to four option slots with icons or
 * progress bars. onBindViews stores the layout's views, and onUpdateViews hands the model's
 * activities to bindData, which resets the card and then fills it through setTitle and
 * setItemViews. Taps on an option and on the card are passed to the two abstract methods for the
 * subclass to handle.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.VoteItemView;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.util.List;

public abstract class PartyVoteItem extends AdapterItem<PartyListBean> {

    /**
     * Allocated in the constructor and filled in onBindViews; slot i shows option i of the first
     * activity.
     */
    private VoteItemView[] itemViews;
    private TextView tvTitle;
    /**
     * Kept so bindData can clear and reattach the card's click listener on every rebind.
     */
    private View rootView;

    public PartyVoteItem(){
        itemViews = new VoteItemView[4];
    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_vote_card_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        rootView = view;
        tvTitle = (TextView)view.findViewById(R.id.title);
        itemViews[0] = (VoteItemView)view.findViewById(R.id.vote_item1);
        itemViews[1] = (VoteItemView)view.findViewById(R.id.vote_item2);
        itemViews[2] = (VoteItemView)view.findViewById(R.id.vote_item3);
        itemViews[3] = (VoteItemView)view.findViewById(R.id.vote_item4);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities, position);
    }

    /**
     * Only the first activity is shown. An empty list, or a null activity or target, leaves the
     * card blank and unclickable.
     */
    public void bindData(List<PartyMainDetailBean> data, int position) {
        // Slots are hidden and the card unhooked before binding, so a recycled card doesn't keep
        // the options, title or target of its previous model.
        for(int i = 0; i < 4; i++) {
            itemViews[i].setVisibility(View.GONE);
        }
        tvTitle.setText(null);
        rootView.setOnClickListener(null);
        if(data == null || data.isEmpty()) {
            return;
        }

        final PartyMainDetailBean bean = data.get(0);
        if(bean == null) {
            return;
        }

        final PartyCardCommonBean voteBean = bean.targetObject;
        if(voteBean == null) {
            return;
        }

        setTitle(tvTitle, voteBean.title);
        rootView.setOnClickListener(new OnCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickRootView(bean);
            }
        });

        setItemViews(voteBean, bean);
    }

    private void setItemViews(final PartyCardCommonBean voteBean, PartyMainDetailBean bean) {
        if(voteBean.items == null || voteBean.items.isEmpty()) {
            return;
        }

        // Percentages are taken over all options, including any beyond the fourth slot. Counts 5,
        // 3 and 2 give a sum of 10 and percentages 50.0, 30.0 and 20.0; all-zero counts make every
        // entry NaN. Helper.getRatioArray then yields the int values the slots show.
        int sum = 0;
        double ratioArray[] = new double[voteBean.items.size()];
        for(int i = 0; i < voteBean.items.size(); i++) {
            sum+=voteBean.items.get(i).count;
            ratioArray[i] = voteBean.items.get(i).count;
        }
        for(int i = 0; i < voteBean.items.size(); i++) {
            ratioArray[i] = (double)voteBean.items.get(i).count / (double)sum * 100;
        }
        int[] ratio = Helper.getRatioArray(ratioArray);

        for(int i = 0; i < voteBean.items.size() && i < 4; i++) {
            final int position = i;
            final PartyDetailItemBean support = voteBean.items.get(i);
            if(support == null) {
                continue;
            }
            itemViews[i].setVisibility(View.VISIBLE);
            itemViews[i].setContent(support.content, 2);
            itemViews[i].setIconOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // An ended party and an existing vote are each refused with a toast; only a
                    // tap before any vote on a running party reaches onClickItem.
                    if(voteBean.isPartyEnd()){
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }else {
                        if (voteBean.supported > 0) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_voted));
                        } else {
                            // Passes the activity id, the chosen option's id, the slot index, and
                            // this card's own list position, which is the outer item's position
                            // field, not the loop's local variable of the same name.
                            onClickItem(voteBean.id, support.id, position, PartyVoteItem.this.position);
                        }
                    }
                }
            });
            // Before any vote on a running party the option shows its icon with no result; the
            // option whose id equals supported gets the voted progress style; every other option,
            // and all options of an ended party with no vote, get plain progress.
            if(voteBean.supported <= 0 && !voteBean.isPartyEnd()){
                itemViews[i].setNoVote(support.icon);
            }else if(voteBean.supported == support.id){
                itemViews[i].setProgressIsVoted(ratio[i]);
            }else{
                itemViews[i].setProgress(ratio[i]);
            }
        }
    }


    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Left empty: taps on the card are handled by the root view listener set in bindData.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }

    /**
     * choiceItem is the slot index from 0 to 3, and position is the card's position in the list.
     */
    public abstract void onClickItem(long voteId, long itemId, int choiceItem, int position);

    /**
     * Receives the first activity of the card's model when the card itself is tapped.
     */
    public abstract void onClickRootView(PartyMainDetailBean partyMainDetailBean);
}

/*
 * Binds a debate card in a party list: from the model's activities it takes the first entry, shows
 * its target's title as "#title#", the two sides with their colours and vote bar, and hooks taps
 * on the card and on the vote control. Subclasses decide what a card tap and a vote do through
 * onClickRootView and onClickItem(long, ...). onUpdateViews hands model.activities to bindData,
 * which clears the texts and listeners before filling them, so a reused view does not keep an
 * earlier card's text or handlers.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.graphics.Color;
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
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public abstract class PartyDebateItem extends AdapterItem<PartyListBean> {
    private View rootView;
    private TextView mTitle;
    private TextView mLeftContent;
    private TextView mRightContent;
    private DebateItemView mDebateItemView;
    @Override
    public int getLayoutResId() {
        return R.layout.party_dabate_card_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootView = root;
        mTitle = (TextView)root.findViewById(R.id.title);
        mLeftContent = (TextView)root.findViewById(R.id.debateContent1);
        mRightContent = (TextView)root.findViewById(R.id.debateContent2);
        mDebateItemView = (DebateItemView)root.findViewById(R.id.debate_item_view);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        // model is used without a check and must be non-null; only its activities list is read.
        bindData(model.activities, position);
    }

    public void bindData(List<PartyMainDetailBean> data, int position){
        // The card is cleared and unhooked first, so an empty or null list leaves it blank and
        // unclickable.
        mTitle.setText(null);
        mLeftContent.setText(null);
        mRightContent.setText(null);
        rootView.setOnClickListener(null);
        mDebateItemView.setOnSupportListener(null);
        if(data !=null && !data.isEmpty()) {
            // Only the first activity is shown and later entries are ignored; a null first entry
            // or a null targetObject leaves the card blank.
            final PartyMainDetailBean bean = data.get(0);
            if (bean != null) {
                final PartyCardCommonBean dabateBean = bean.targetObject;
                if (dabateBean != null) {
                    setTitle(mTitle, dabateBean.title);
                    // A card tap passes the whole activity bean, not its target, to
                    // onClickRootView.
                    rootView.setOnClickListener(new OnCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            onClickRootView(bean);
                        }
                    });
                    // The vote listener stays null unless setDabateItemView finds at least two
                    // items.
                    setDabateItemView(dabateBean, bean);
                }
            }
        }
    }

    private void setDabateItemView(final PartyCardCommonBean dabateBean, PartyMainDetailBean bean){

        if(dabateBean.items != null && dabateBean.items.size() > 1){
            String debateContent1 = "", debateContent2 = "";
            float debateNum1 = 0, debateNum2 = 0;
            String imageUrl1 = "", imageUrl2 = "";

            // Each item is null-checked before its type is read. itemType 1 fills the left slot
            // and 2 the right, and itemBean2 is applied last, so it wins a shared type; e.g. both
            // type 2 leaves the left empty and the right showing item two.
            final PartyDetailItemBean itemBean1 = dabateBean.items.get(0);
            if (itemBean1 != null) {
                if (itemBean1.itemType == 1) {
                    debateContent1 = itemBean1.content;
                    debateNum1 = itemBean1.count;
                    imageUrl1 = itemBean1.icon;
                } else if (itemBean1.itemType == 2) {
                    debateContent2 = itemBean1.content;
                    debateNum2 = itemBean1.count;
                    imageUrl2 = itemBean1.icon;
                }
            }
            final PartyDetailItemBean itemBean2 = dabateBean.items.get(1);
            if (itemBean2 != null) {
                if (itemBean2.itemType == 1) {
                    debateContent1 = itemBean2.content;
                    debateNum1 = itemBean2.count;
                    imageUrl1 = itemBean2.icon;
                } else if (itemBean2.itemType == 2) {
                    debateContent2 = itemBean2.content;
                    debateNum2 = itemBean2.count;
                    imageUrl2 = itemBean2.icon;
                }
            }

            // leftBean is itemBean2 only when itemBean1 exists with itemType 2. If itemBean1 is
            // null, leftBean is that null and rightBean is itemBean2.
            final PartyDetailItemBean leftBean = (itemBean1 != null && itemBean1.itemType == 2) ? itemBean2 : itemBean1;
            final PartyDetailItemBean rightBean = leftBean == itemBean1 ? itemBean2 : itemBean1;

            mLeftContent.setText(debateContent1);
            mRightContent.setText(debateContent2);

            // supported is the chosen item's id, or 0. The chosen side is #666666 and the other
            // #999999, and an id matching neither side leaves both at #666666.
            if (dabateBean.supported != 0) {
                // leftBean or rightBean is dereferenced here without the null check used above. A
                // null item with a nonzero supported value throws.
                if (dabateBean.supported == leftBean.id) {
                    setDefaultColor(mLeftContent);
                    setNoChoiceColor(mRightContent);
                } else if (dabateBean.supported == rightBean.id) {
                    setDefaultColor(mRightContent);
                    setNoChoiceColor(mLeftContent);
                }else{
                    setDefaultColor(mLeftContent);
                    setDefaultColor(mRightContent);
                }
            }else{
                setDefaultColor(mLeftContent);
                setDefaultColor(mRightContent);
            }

            // The bar shows only after the end or a vote; e.g. counts 5 left and 15 right give 5 /
            // 20 = 0.25 for the left share, and the last argument marks whether the vote was for
            // the left side.
            if(dabateBean.isPartyEnd() || dabateBean.supported > 0) {
                float f = debateNum1/(debateNum1+debateNum2);
                mDebateItemView.setLeftProgress(f, dabateBean.supported > 0, dabateBean.supported == leftBean.id);
            }else{
                mDebateItemView.noProgress();
            }
            mDebateItemView.setDarwable(dabateBean.isPartyEnd());

            // A new listener is set on every bind and reads dabateBean at tap time, so a supported
            // value changed on this same bean after binding is seen.
            mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
                @Override
                public void onSupport(boolean isSupport) {
                    if (dabateBean.isPartyEnd()) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    } else if (dabateBean.supported > 0) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                    }else{
                        // The index here is the side, 0 for left and 1 for right, not the item's
                        // place in items; position is the card's adapter position captured at bind
                        // time.
                        if(isSupport){
                            onClickItem(dabateBean.id, leftBean, 0, position);
                        }else{
                            onClickItem(dabateBean.id, rightBean, 1, position);
                        }
                    }

                }
            });
        }
    }

    private void setDefaultColor(TextView tv){
        tv.setTextColor(Color.parseColor("#666666"));
    }

    private void setNoChoiceColor(TextView tv){
        tv.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Example: title "Dogs" is shown as "#Dogs#", with grey # marks around black text.
     */
    private void setTitle(TextView textView,String content){
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", Color.parseColor("#999999")));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, Color.BLACK));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", Color.parseColor("#999999")));
        textView.setText(replySpanBuild.build());
    }

    public abstract void onClickRootView(PartyMainDetailBean bean);

    public abstract void onClickItem(long activityId, PartyDetailItemBean model, int index, int position);

    /**
     * The generic row click and long click do nothing; taps go through the root and vote listeners
     * set in bindData.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {
    }
}

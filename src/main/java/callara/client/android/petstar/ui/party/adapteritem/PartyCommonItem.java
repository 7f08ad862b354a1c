/*
 * Abstract card row that shows up to two entries from PartyListBean.activities, side by side in a
 * left and a right half. Each half shows a hash-framed title and a join count. Each half forwards
 * its tap to the abstract onClickItem(PartyMainDetailBean) that subclasses implement, while the
 * AdapterItem click callbacks stay empty. leftData and rightData hold the bound entries, and the
 * click listeners read these fields when the tap happens.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.List;

public abstract class PartyCommonItem extends AdapterItem<PartyListBean> {
    private RelativeLayout leftLayout, rightLayout;
    private TextView leftTitleTextView, leftContentTextView;
    private TextView rightTitleTextView, rightContentTextView;
    private PartyCardCommonBean leftTargetData, rightTargetData;
    private PartyMainDetailBean leftData = null, rightData = null;

    @Override
    public int getLayoutResId() {
        return R.layout.party_common_card_layout;
    }


    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        leftLayout = view.findViewById(R.id.left_layout);
        rightLayout = view.findViewById(R.id.right_layout);
        leftTitleTextView = view.findViewById(R.id.left_title);
        leftContentTextView = view.findViewById(R.id.left_content);
        rightTitleTextView = view.findViewById(R.id.right_title);
        rightContentTextView = view.findViewById(R.id.right_content);
    }


    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        // Only the activities list is used from the model; everything else in the bean is ignored
        // here.
        bindData(model.activities);
    }


    public void bindData(List<PartyMainDetailBean> data) {
        // Both halves are hidden first. A null or empty list therefore shows neither half, one
        // entry shows the left only, and three or more show just the first two.
        rightLayout.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);
        if (data != null && !data.isEmpty()) {
            leftLayout.setVisibility(View.VISIBLE);
            leftData = data.get(0);
            // If the entry or its targetObject is null, the half stays visible, but its texts and
            // click listener are not set here.
            if (leftData != null) {
                leftTargetData = leftData.targetObject;
                if (leftTargetData != null) {
                    setTitle(leftTitleTextView, leftTargetData.title);
                    // joinCount is formatted into the party_involvement_discussion_count string
                    // resource.
                    leftContentTextView.setText(String.format(PetStringUtil.getString(R.string.party_involvement_discussion_count), leftTargetData.joinCount));
                    // The listener reads the leftData field at click time, so it reports the entry
                    // bound most recently rather than one captured when the listener was made.
                    leftLayout.setOnClickListener(new OnCommonClickListener() {
                        @Override
                        public void onClickNotFast(View view) {
                            onClickItem(leftData);
                        }
                    });
                }
            }
            // The right half follows the same steps as the left, using the second entry.
            if (data.size() > 1) {
                rightLayout.setVisibility(View.VISIBLE);
                rightData = data.get(1);
                if (rightData != null) {
                    rightTargetData = rightData.targetObject;
                    if (rightTargetData != null) {
                        setTitle(rightTitleTextView, rightTargetData.title);
                        rightContentTextView.setText(String.format(PetStringUtil.getString(R.string.party_involvement_discussion_count), rightTargetData.joinCount));
                        rightLayout.setOnClickListener(new OnCommonClickListener() {
                            @Override
                            public void onClickNotFast(View view) {
                                onClickItem(rightData);
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Builds a span of grey "#", the title in black, then grey "#". For example, the title "cats"
     * displays as #cats#, with only the word in black.
     */
    private void setTitle(TextView textView, String title) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(title, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Subclasses receive the tapped half's entry here.
     */
    public abstract void onClickItem(PartyMainDetailBean bean);

    @Override
    public void onClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }
}

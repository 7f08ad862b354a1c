/*
 * Renders a single reply as one styled line in a reply list. The line holds a clickable author
 * name, an optional connector with a clickable at-user name, the HTML-stripped content and a small
 * grey time. Name taps go to the abstract onClickUser. Row clicks and long presses go to
 * onClickItem and onLongClickItem, which are empty here unless a subclass overrides them. The
 * bottom padding depends on whether the subclass reports the row as the last one.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

public abstract class PartyLayerReviewReplyItem extends AdapterItem<PartyReviewReplyBean> {

    public TextView repty;

    /**
     * These listeners read the item's model only when tapped, so they always report the bean from
     * the latest bind.
     */
    private OnClickableSpanListener mUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.user);
        }
    };

    private OnClickableSpanListener mAtUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.party_layer_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The position is read when the click happens, not when the listener is attached, so it
        // follows rebinding.
        repty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickItem(model, position);
            }
        });

        repty.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(PartyReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);

        String time = TimeUtils.timeFormat(model.replyTime);
        // A reply without a user still renders: its name span is an empty string, and the
        // connector, content and time follow as usual.
        String userName = "";
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        }

        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(userName).setSpecialClickableUnit(
                new SpecialClickableUnit(mUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

        if (model.atUser != null) {
            if (model.atUser.nickName != null) {
                // The atUser is shown when there is no user, or when it differs from the user.
                if (model.user == null || model.user.uid != model.atUser.uid) {
                    String atUserName = StringUtils.filterNewline(model.atUser.nickName);
                    replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
                    replySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUserName).setSpecialClickableUnit(
                            new SpecialClickableUnit(mAtUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                            .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
                }
            }
        }

        replySpanBuild.appendNormalText(" : ").appendNormalText(Helper.fromHtml(model.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));

        repty.setText(replySpanBuild.build());

        // Only the last row gets a 17dp bottom padding, which leaves space below the list; the
        // other rows have no bottom padding, so consecutive lines sit 10dp apart through their top
        // padding.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }

    }

    public abstract void onClickUser(PartyReviewReplyBean model, UserBean userBean);

    public abstract boolean isLastItem();

    @Override
    public void onClickItem(PartyReviewReplyBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyReviewReplyBean model, int position) {

    }
}

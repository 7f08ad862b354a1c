/*
 * Builds one text-style party card from a single PartyMainDetailBean given at construction. The
 * card shows a '#'-wrapped title, an icon and up to three reviews formatted as "name: content".
 * Everything is filled once in the constructor; there is no method to rebind another bean. The
 * view's own layout params set its top spacing: 10dp for the first or only card, otherwise 1dp.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class TextItemView extends RelativeLayout {
    private TextView mTitle;
    private PetstarTextView mReviewText1;
    private PetstarTextView mReviewText2;
    private PetstarTextView mReviewText3;
    private SimpleDraweeView mIcon;
    private Context mContext;
    private PartyMainDetailBean bean;
    private boolean isTop;
    private boolean isOnlyData;

    /**
     * bean must be non-null, since initView reads bean.targetObject right away.
     */
    public TextItemView(Context context, PartyMainDetailBean bean, boolean isTop, boolean isOnlyData) {
        super(context);
        mContext = context;
        this.bean = bean;
        this.isTop = isTop;
        this.isOnlyData = isOnlyData;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.party_text_card_detail_layout, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        mReviewText1 = (PetstarTextView) view.findViewById(R.id.reviews1);
        mReviewText2 = (PetstarTextView) view.findViewById(R.id.reviews2);
        mReviewText3 = (PetstarTextView) view.findViewById(R.id.reviews3);
        mIcon = (SimpleDraweeView) view.findViewById(R.id.icon);
        // With no targetObject, the title, icon and reviews stay as the layout defines them, but
        // the margins are still applied.
        if (bean.targetObject != null) {
            setTitle(mTitle,bean.targetObject.title);
            String uri = bean.targetObject.icon;
            // Only URLs starting with "http" are rewritten by the image helper; other values are
            // parsed as they are.
            if (!TextUtils.isEmpty(uri) && uri.indexOf("http") == 0) {
                uri = ImageDisplayer.getWebP160PicUrl(uri);
            }
            mIcon.setImageURI(UriUtils.parseUri(uri));
            // Fills at most three review rows in order; further reviews are ignored, and rows
            // without data stay unfilled.
            if (bean.targetObject.reviews != null && !bean.targetObject.reviews.isEmpty()) {
                if (bean.targetObject.reviews.size() > 0) {
                    setReviewText(mReviewText1, 0);
                }
                if (bean.targetObject.reviews.size() > 1) {
                    setReviewText(mReviewText2, 1);
                }
                if (bean.targetObject.reviews.size() > 2) {
                    setReviewText(mReviewText3, 2);
                }
            }
        }
        // inflate with a non-null root returns that root, so these params are set on this card
        // itself. This assumes it is placed in a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A card that is the only data always gets 10dp; otherwise only the top card gets 10dp and
        // the rest get 1dp.
        if (isOnlyData) {
            lp.setMargins(0, ScreenUtils.dp2px(getContext(), 10), 0, 0);
            view.setLayoutParams(lp);
        } else {
            lp.setMargins(0, isTop ? ScreenUtils.dp2px(getContext(), 10) : ScreenUtils.dp2px(getContext(), 1), 0, 0);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Puts the title between two grey '#' marks, with the title text in black; the span builder
     * uses the application context.
     */
    private void setTitle(TextView v, String text){
        SimplifySpanBuild replySpanBuild= new SimplifySpanBuild(BaseApplication.app,v);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(text, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        v.setText(replySpanBuild.build());
    }

    /**
     * Writes the reviewer's nickname and a colon in one color, followed by the review content in
     * grey. The review and its user must be non-null.
     */
    private void setReviewText(TextView v, int index) {
        SimplifySpanBuild replySpanBuild;
        replySpanBuild = new SimplifySpanBuild(mContext,v);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(bean.targetObject.reviews.get(index).user.nickName + ":", 0xFF507DAF))
                      .appendSpecialUnit(new SpecialTextUnit(bean.targetObject.reviews.get(index).content, 0xFF666666));
        v.setText(replySpanBuild.build());
    }
}

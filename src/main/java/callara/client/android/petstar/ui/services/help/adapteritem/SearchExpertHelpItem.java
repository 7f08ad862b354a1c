/*
 * Builds one search-result row for a help post and colours the search keyword inside its title and
 * content. Each character of the keyword is matched on its own, not as a whole phrase, and every
 * occurrence of each is coloured. When the first match lies too far right to be seen, the text is
 * cut to start a few characters before it, with a leading ellipsis. Subclasses supply the keyword
 * through getKeyword and a map from type to icon URL through getCategoryMap, which picks the small
 * icon after the title.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class SearchExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    public TextView title;
    public SimpleDraweeView titleRightIcon;
    public TextView content;
    public TextView name;
    public TextView reviewCount;
    public TextView time;
    public UserAvatarView icon;

    @Override
    public int getLayoutResId() {
        return R.layout.item_expert_help_search_result_list;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        title = (TextView) convertView.findViewById(R.id.title);
        // Maximum widths are fixed at bind time from the screen: the title may use all but 60 dp,
        // and the name all but 180 dp.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
        titleRightIcon = (SimpleDraweeView) convertView.findViewById(R.id.title_right_icon);
        content = (TextView) convertView.findViewById(R.id.content);
        name = (TextView) convertView.findViewById(R.id.name);
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        reviewCount = (TextView) convertView.findViewById(R.id.reviewCount);
        time = (TextView) convertView.findViewById(R.id.time);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        name.setText(model.user.nickName);
        // Concatenating with an empty string produces a CharSequence, so setText shows the count
        // as text.
        reviewCount.setText("" + model.reviewCount);
        time.setText(TimeUtils.timeFormat(model.newReplyTime));
        if (getCategoryMap() != null) {
            // An empty or missing URL for this type hides the icon.
            String smallIcon = getCategoryMap().get(model.type);
            if (!TextUtils.isEmpty(smallIcon)) {
                titleRightIcon.setVisibility(View.VISIBLE);
                titleRightIcon.setImageURI(UriUtils.parseUri(smallIcon));
            } else {
                titleRightIcon.setVisibility(View.GONE);
            }
        }
        String keyword = getKeyword();
        int titleHlightFirstIndex = -1;
        String titleStr = model.title;
        int i;
        String contentStr = model.content;
        if (!TextUtils.isEmpty(keyword)) {
            // Keyword characters are tried in keyword order, and the first one found anywhere in
            // the title sets the index, so this need not be the leftmost match in the title.
            for (i = 0; i < keyword.length(); i++) {
                String keywordStr = keyword.substring(i, i + 1);
                int temIndex = titleStr.indexOf(keywordStr);
                if (temIndex != -1) {
                    titleHlightFirstIndex = temIndex;
                    break;
                }
            }
            if (titleHlightFirstIndex != -1) {
                String temFrontCOntent = titleStr.substring(0, titleHlightFirstIndex);
                float temWidth = StringUtils.getTextWidth(temFrontCOntent, ScreenUtils.sp2px(BaseApplication.app, 15));
                // Trimming happens only when the text before the match, measured at 15 sp, is
                // wider than the screen minus 70 dp and more than 8 characters come before the
                // match. Example: a match at index 40 behind a prefix that is too wide yields
                // "..." followed by the title from index 32.
                if (temWidth > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70) && titleHlightFirstIndex > 8) {
                    titleStr = "..." + titleStr.substring(titleHlightFirstIndex - 8, titleStr.length());
                }
            }
            SpannableString titleSpan = new SpannableString(titleStr);
            // Highlighting runs on the possibly trimmed title, so span offsets are relative to the
            // string actually shown, ellipsis included.
            for (i = 0; i < keyword.length(); i++) {
                String keywordStr = keyword.substring(i, i+1);
                int initIndex = 0;
                String temTitleStr = titleStr;
                // Each pass searches the remaining tail, and initIndex accumulates the offset into
                // the full string. Example: "abcab" with "b" finds index 1 and colours 1 to 2,
                // keeps "cab" with offset 2, finds index 2 there and colours 4 to 5, then stops on
                // the empty tail.
                while (temTitleStr.contains(keywordStr) && keywordStr.length() > 0) {
                    int temIndex = temTitleStr.indexOf(keywordStr);
                    initIndex += temIndex;
                    titleSpan.setSpan(new ForegroundColorSpan(BaseApplication.app.getResources().getColor(R.color.fe6d4e)), initIndex, initIndex + keywordStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    temTitleStr = temTitleStr.substring(temIndex + keywordStr.length(), temTitleStr.length());
                    initIndex += keywordStr.length();
                }
            }
            title.setText(titleSpan);
            // Content goes through the same find, trim and colour steps as the title, with the
            // same 15 sp and 70 dp limits.
            int contentHlightFirstIndex = -1;
            for (i = 0; i < keyword.length(); i++) {
                String keywordStr = keyword.substring(i, i+1);
                int temIndex = contentStr.indexOf(keywordStr);
                if (temIndex != -1) {
                    contentHlightFirstIndex = temIndex;
                    break;
                }
            }
            if (contentHlightFirstIndex != -1) {
                String temFrontCOntent = contentStr.substring(0, contentHlightFirstIndex);
                float temWidth = StringUtils.getTextWidth(temFrontCOntent, ScreenUtils.sp2px(BaseApplication.app, 15));
                if (temWidth > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70) && contentHlightFirstIndex > 8) {
                    contentStr = "..." + contentStr.substring(contentHlightFirstIndex - 8, contentStr.length());
                }
            }
            SpannableString contentSpan = new SpannableString(contentStr);
            for (i = 0; i < keyword.length(); i++) {
                String keywordStr = keyword.substring(i, i + 1);
                int initIndex = 0;
                String temContentStr = contentStr;
                while (temContentStr.contains(keywordStr) && keywordStr.length() > 0) {
                    int temIndex = temContentStr.indexOf(keywordStr);
                    initIndex += temIndex;
                    contentSpan.setSpan(new ForegroundColorSpan(BaseApplication.app.getResources().getColor(R.color.fe6d4e)), initIndex, initIndex + keywordStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    temContentStr = temContentStr.substring(temIndex + keywordStr.length(), temContentStr.length());
                    initIndex += keywordStr.length();
                }
            }
            content.setText(contentSpan);
        } else {
            title.setText(titleStr);
            content.setText(contentStr);
        }
    }

    @Override
    public void onClickItem(ExpertHelpBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {

    }

    public abstract Map<Integer, String> getCategoryMap();

    public abstract String getKeyword();
}

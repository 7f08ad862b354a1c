/*
 * Renders one of the user's own text-only help questions as a list row, showing its title, its
 * review count and its formatted creation time from the PosterBean's help payload. Without a
 * payload nothing is set, and clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;

public class MyPosterHelpItem extends AdapterItem<PosterBean> {
    public TextView content;
    public TextView reviewNum;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_expert_help;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        content = (TextView) root.findViewById(R.id.content);
        reviewNum = (TextView) root.findViewById(R.id.reviewnum);
        time = (TextView) root.findViewById(R.id.time);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        ExpertHelpBean data = model.getExpertHelpBean();
        if (data != null) {
            content.setText(data.title);
            // The count is turned into a String first, because TextView.setText with an int looks
            // it up as a string resource id instead of showing the number.
            reviewNum.setText(String.valueOf(data.reviewCount));
            time.setText(TimeUtils.timeFormat(data.createTime));
        }
    }

    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}

/*
 * Fills a text-only moments row with the post's content, its review count and its formatted
 * creation time. onBindViews stores the three text views in public fields, which onUpdateViews
 * then fills.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;

public class MyPosterMomentItem extends AdapterItem<PosterBean> {

    public TextView content;
    public TextView reviewNum;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_moment;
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

        MomentsPostBean data = model.getMomentsPostBean();
        // A bean with no moments post leaves all three views as they were.
        if(data != null) {
            content.setText(data.content);
            // The count goes through String.valueOf, e.g. 12 becomes "12"; an int passed straight
            // to setText would be read as a string resource id.
            reviewNum.setText(String.valueOf(data.reviewCount));
            time.setText(TimeUtils.timeFormat(data.createTime));
        }

    }

    /**
     * Neither kind of click does anything here.
     */
    @Override
    public void onClickItem(PosterBean data, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean data, int position) {

    }

}

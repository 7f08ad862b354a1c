/*
 * Binds one score task into a list row. The row shows the task's icon, its name followed by a
 * finishCount/limit progress suffix, and its coin reward. A completion badge appears once the
 * finished count equals the limit. Clicks and long clicks on the row do nothing.
 */
package callara.client.android.petstar.ui.coin.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

public class ScoreTaskItem extends AdapterItem<ScoreTaskBean> {
    public SimpleDraweeView icon;
    public TextView name;
    public TextView score;
    public ImageView taskComplete;

    @Override
    public int getLayoutResId() {
        return R.layout.score_task_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        taskComplete = (ImageView) root.findViewById(R.id.shop_task_complete);
        name = (TextView) root.findViewById(R.id.name);
        score = (TextView) root.findViewById(R.id.score);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onUpdateViews(ScoreTaskBean model, int position) {
        super.onUpdateViews(model, position);
        // Unlike the task detail screen, the raw icon value is parsed directly, with no
        // resized-image URL.
        icon.setImageURI(UriUtils.parseUri(model.icon));
        // A task named Walk with finishCount 2 and limit 5 reads "Walk (2/5)".
        name.setText(model.taskName + " (" + model.finishCount + "/"
                + model.limit + ")");
        score.setText(String.valueOf(model.coinCount));

        // The badge shows only on exact equality: at 5/5 it is visible, at 4/5 it is gone.
        if (model.finishCount == model.limit) {
            taskComplete.setVisibility(View.VISIBLE);
        } else {
            taskComplete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(ScoreTaskBean model, int position) {
    }

    @Override
    public void onLongClickItem(ScoreTaskBean model, int position) {

    }
}

/*
 * Shows the related-help entries of a GetExpertHelpListBean as a list with dashed dividers inside
 * one adapter row; the row's own ExpertHelpReviewBean model is never read here. The constructor
 * copies the bean's helps into a private BaseAdapter. onBindViews then finds the SimpleListView,
 * attaches that adapter and forwards taps on ExpertHelpBean entries to the abstract
 * onSimListItemClick.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.SimpleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpertHelpRelativeItem extends AdapterItem<ExpertHelpReviewBean> {
    private SimpleListView mSimpleListView;
    private HelpRelativeAdapter mAdapter;
    private GetExpertHelpListBean mGetExpertHelpListBean;

    /**
     * The bean must be non-null because its helps field is read at once. The adapter is filled
     * here, before any view exists, so onBindViews only has to attach it.
     */
    public ExpertHelpRelativeItem(GetExpertHelpListBean getExpertHelpListBean) {
        mGetExpertHelpListBean = getExpertHelpListBean;
        mAdapter = new HelpRelativeAdapter();
        mAdapter.setData(mGetExpertHelpListBean.helps);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_help_relative_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mSimpleListView = (SimpleListView) view.findViewById(R.id.simple_list_view);
        mSimpleListView.setDividerView(R.layout.simple_layout_divider_dash);
        mSimpleListView.setAdapter(mAdapter);
        // The listener hands back a plain Object, so the instanceof check drops anything that is
        // not an ExpertHelpBean, null included, instead of casting it.
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                if (item instanceof ExpertHelpBean) {
                    onSimListItemClick((ExpertHelpBean) item);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewBean model, int position) {
        super.onUpdateViews(model, position);
    }

    @Override
    public void onLongClickItem(ExpertHelpReviewBean model, int position) {

    }

    /**
     * Backs the SimpleListView with its own copy of the help list. The inflater comes from the
     * application context, so it is ready before any view is bound.
     */
    private class HelpRelativeAdapter extends BaseAdapter {
        private LayoutInflater inflate;
        private List<ExpertHelpBean> helpBeanList;

        public HelpRelativeAdapter() {
            this.helpBeanList = new ArrayList<>();
            this.inflate = LayoutInflater.from(BaseApplication.app);
        }

        /**
         * A null or empty list is ignored and the previous entries stay. Otherwise the copy is
         * replaced as a whole and the list is told to redraw.
         */
        public void setData(List<ExpertHelpBean> list) {
            if (list != null && !list.isEmpty()) {
                helpBeanList.clear();
                helpBeanList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return helpBeanList.size();
        }

        @Override
        public ExpertHelpBean getItem(int position) {
            return helpBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates against mSimpleListView without attaching, so the row gets that parent's
            // layout params while the list adds it itself.
            convertView = inflate.inflate(R.layout.item_expert_help_relative_list, mSimpleListView, false);
            ItemViewHolder holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
            ExpertHelpBean expertHelpBean = getItem(position);
            holder.title.setText(expertHelpBean.title);
            return convertView;
        }
    }

    private class ItemViewHolder {
        public TextView title;

        public ItemViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Receives the tapped related help; the subclass decides what happens next.
     */
    public abstract void onSimListItemClick(ExpertHelpBean bean);
}

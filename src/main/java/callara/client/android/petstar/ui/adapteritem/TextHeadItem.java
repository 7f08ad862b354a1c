/*
 * Inflates its row from text_head_item and keeps that row's single TextView for subclasses to
 * fill.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

/**
 * Head row holding one line of text; subclasses set mTextView in onUpdateViews.
 */
public class TextHeadItem extends AdapterHeadItem {

    protected TextView mTextView;

    public TextHeadItem(Context context, RecyclerView recyclerview) {
        super(context, recyclerview);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.text_head_item;
    }

    @Override
    public void onBindViews(View root) {
        // Null until onBindViews runs, so subclasses must not touch it earlier.
        mTextView = (TextView) root.findViewById(R.id.head_text);
    }
}

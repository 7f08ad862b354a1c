/*
 * Base for rows that exist once per adapter rather than once per model, which is why onUpdateViews
 * takes no model.
 */
package callara.client.android.uilibrary.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the head, count and foot rows: the row is inflated into root and bound when the item is
 * made, so an adapter can show item.root right away; onUpdateViews runs on every bind.
 */
public abstract class AdapterFixedItem {
    public View root;
    protected Context mContext;

    protected AdapterFixedItem(Context context, ViewGroup parent) {
        mContext = context;
        // getLayoutResId is called from this constructor, before any subclass field is set, so it
        // must not depend on those fields.
        root = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
        onBindViews(root);
    }

    public abstract int getLayoutResId();

    public void onBindViews(View root) {
    }

    public void onSetViews() {
    }

    public void onUpdateViews() {
    }
}

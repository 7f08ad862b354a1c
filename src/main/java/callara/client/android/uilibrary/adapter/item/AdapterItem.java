/*
 * Keeps one row's views and its current model and position; the same item serves many models as
 * its row is recycled.
 */
package callara.client.android.uilibrary.adapter.item;

import android.view.View;

/**
 * One data row of a Common*Adapter: the adapter inflates getLayoutResId(), then calls
 * onBindViews once, onSetViews once, and onUpdateViews on every bind. A tap on the row goes to
 * onClickItem and a long press to onLongClickItem with the row's current model and position.
 */
public abstract class AdapterItem<T> {
    public View root;
    protected T model;
    protected int position;

    public abstract int getLayoutResId();

    public void onBindViews(View root) {
        this.root = root;
        // The listeners read the model and position fields when the tap happens, so a recycled row
        // reports whatever onUpdateViews last stored.
        if (hasOnClickItemListener()) root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(model, position);
            }
        });
        if (hasOnLongClickItemListener()) root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so no ordinary tap fires after it.
                return true;
            }
        });
    }

    public void onSetViews() {
    }

    public void onUpdateViews(T model, int position) {
        // Subclasses that override this must call super, or the click listeners and getModel keep
        // the previous model.
        this.model = model;
        this.position = position;
    }

    public T getModel() {
        return model;
    }

    /** Whether a tap on the row reaches onClickItem; a row may turn taps off. */
    public boolean hasOnClickItemListener() {
        return true;
    }

    public boolean hasOnLongClickItemListener() {
        return true;
    }

    public abstract void onClickItem(T model, int position);

    public abstract void onLongClickItem(T model, int position);
}

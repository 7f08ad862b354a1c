/*
 * Inflates the marker layout into a vertical LinearLayout and keeps its title and address text
 * views, whose text the setters change. getBitmap then turns the current contents into an image,
 * so both texts must be set before it is called.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * Map marker showing a place's title and address over a pin; getBitmap renders it for a
 * marker icon.
 */
public class LocationMarkerView extends LinearLayout {

    private TextView mTitleView;
    private TextView mAddressView;

    public LocationMarkerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.location_marker_view, this, true);
        mTitleView = (TextView) findViewById(R.id.marker_title);
        mAddressView = (TextView) findViewById(R.id.marker_address);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setAddress(String address) {
        mAddressView.setText(address);
    }

    /**
     * Lays the view out at its natural size and draws it into a new bitmap.
     */
    public Bitmap getBitmap() {
        // UNSPECIFIED in both directions lets the view take its natural size; layout has to follow
        // so the children have positions before draw.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Each side is at least 1 pixel because createBitmap rejects a zero width or height; every
        // call returns a new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getMeasuredWidth()), Math.max(1, getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}

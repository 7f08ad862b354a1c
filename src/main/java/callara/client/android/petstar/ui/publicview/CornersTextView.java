/*
 * A TextView that sets itself up in its constructors as a small, vertically centred label. Its
 * setters restyle it in one call as either a highlighted or a grey outlined tag, with or without a
 * left icon. Each setter sets background, text colour, left drawable and text together, so each
 * call replaces whatever style the previous call left.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class CornersTextView extends TextView {
    public CornersTextView(Context context) {
        super(context);
        init(context);
    }

    public CornersTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CornersTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // padding_dp is the pixel size returned for 1 dp. The padding and drawable gap below are
        // multiples of it: twelve on each side, and two between icon and text.
        int padding_dp = ScreenUtils.dp2px(context,1);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setPadding(12 * padding_dp,0, 12 * padding_dp , 0);
        setCompoundDrawablePadding(padding_dp * 2);
        setTextColor(getResources().getColor(R.color.c999999));
        setGravity(Gravity.CENTER_VERTICAL);
        }

    public void setTextVi(int drawbleLeft,String text) {
        setBackgroundResource(R.drawable.corners_stroke_vi_transparent_bg_small);
        setTextColor(getResources().getColor(R.color.vi));
        // drawbleLeft is a drawable resource id. The icon is shown at its own intrinsic size to
        // the left of the text.
        Drawable drawable = getResources().getDrawable(drawbleLeft);
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        setText(text);
    }
    
	public void setTextVi(String text) {
        setBackgroundResource(R.drawable.corners_stroke_vi_transparent_bg_small);
        setTextColor(getResources().getColor(R.color.vi));
        // Clears any icon set by an earlier call that took a drawable.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setTextGrey(String text) {
        setBackgroundResource(R.drawable.corners_stroke_gray_transparent_bg_small);
        setTextColor(getResources().getColor(R.color.c999999));
        setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
        setText(text);
    }

    public void setTextGrey(int drawbleLeft,String text) {
        setBackgroundResource(R.drawable.corners_stroke_gray_transparent_bg_small);
        setTextColor(getResources().getColor(R.color.c999999));
        Drawable drawable = getResources().getDrawable(drawbleLeft);
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        setText(text);
    }
    /**
     * textColor is a colour resource id resolved through getResources, not a packed colour value.
     * backgroundResource is a drawable resource id.
     */
    public void setText(String text, int textColor, int backgroundResource) {
        setBackgroundResource(backgroundResource);
        setTextColor(getResources().getColor(textColor));
        setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
        setText(text);

    }

}

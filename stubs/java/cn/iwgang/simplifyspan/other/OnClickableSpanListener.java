// Stand-in for simplifyspan's OnClickableSpanListener (cn.iwgang:simplifyspan, not served by any registry):
// told when a clickable text unit built by SimplifySpanBuild is tapped.
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

public interface OnClickableSpanListener {
    void onClick(TextView tv, String clickText);
}

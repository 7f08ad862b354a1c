/*
 * Shows a small count badge on a host view or hides it, keeping one BadgeView per host in the
 * host's tag so later calls reuse it instead of stacking new badges. Margins, position, text size
 * and background are applied only when that badge is first created, so later calls with other
 * margins or positions change only the text and visibility. Setting the tag replaces any other
 * object the host held there.
 */
package callara.client.android.uilibrary.utils;

import android.view.Gravity;
import android.view.View;

import callara.client.android.uilibrary.R;
import callara.client.android.uilibrary.widget.BadgeView;

public class BadgeUtils {

    private BadgeUtils() {
    }

    /**
     * Hides the tagged badge but keeps it for reuse; does nothing if no badge was ever created for
     * this host.
     */
    public static void clearCount(View viewBadgerRoot) {
        if (viewBadgerRoot.getTag() != null && viewBadgerRoot.getTag() instanceof BadgeView) {
            BadgeView badgeView = (BadgeView) viewBadgerRoot.getTag();
            badgeView.hide();
        }
    }

    public static void setCount(View viewBadgerRoot, long count, int horizontalMargin, int verticalMargin) {
        BadgeView badgeView;
        if (viewBadgerRoot.getTag() != null && viewBadgerRoot.getTag() instanceof BadgeView) {
            badgeView = (BadgeView) viewBadgerRoot.getTag();
        } else {
            badgeView = new BadgeView(viewBadgerRoot.getContext(), viewBadgerRoot);
            badgeView.setBadgeMargin(horizontalMargin, verticalMargin);
            badgeView.setBadgePosition(2);
            badgeView.setTextSize(11);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(R.drawable.message_count_bg);
            viewBadgerRoot.setTag(badgeView);
        }

        // Counts above 99 are capped, so 150 shows "99+"; zero or negative counts hide the badge
        // instead.
        if (count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Same as setCount except that the caller chooses the badge position, which again takes effect
     * only when the badge is first created.
     */
    public static void setCountPosition(View viewBadgerRoot, long count, int horizontalMargin, int verticalMargin, int badgePosition) {
        BadgeView badgeView;
        if (viewBadgerRoot.getTag() != null && viewBadgerRoot.getTag() instanceof BadgeView) {
            badgeView = (BadgeView) viewBadgerRoot.getTag();
        } else {
            badgeView = new BadgeView(viewBadgerRoot.getContext(), viewBadgerRoot);
            badgeView.setBadgeMargin(horizontalMargin, verticalMargin);
            badgeView.setBadgePosition(badgePosition);
            badgeView.setTextSize(11);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(R.drawable.message_count_bg);
            viewBadgerRoot.setTag(badgeView);
        }

        if (count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }
}

/*
 * Plain public fields that describe a chat bubble's icons, stroke, text color and edge insets.
 */
package callara.client.android.library.entity;

import java.util.List;

public class Bubble {
    public String defaultIconName;
    public String iconName;
    public int strokeWidth;
    public String textColor;
    public String strokeColor;
    public List<Integer> edgeInsets;
}

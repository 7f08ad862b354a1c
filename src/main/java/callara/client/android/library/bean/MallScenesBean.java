/*
 * One block of the mall page: a title and a subtitle each with a show flag, a subtitle link with
 * its open type, a layout code, a time window, the items to show, a colour and the gap drawn above
 * it.
 */
package callara.client.android.library.bean;

import java.util.List;

public class MallScenesBean {
    public int titleIsShow;
    public String title;
    public int subTitleIsShow;
    public String subTitle;
    public String subUrl;
    public int subUrlOpenType;
    public int type;
    /**
     * Which row shows the block: 1 one wide image, 2 two images, 3 three (a large one on the left),
     * 4 three in a row, 5 four in a grid, 6 four in a row, 7 six, 8 a row of goods with names and
     * prices. A block of another value is not shown.
     */
    public int showType;
    public long timeStateType;
    public long startTime;
    public long endTime;
    public List<MallScenes> scenes;
    public String color;
    /** Height of the gap above the section: 0 none, 1 one pixel, larger values twice the dp. */
    public int speNum;
    /** Colour of that gap. */
    public String speColor;

    /**
     * Returns the raw gap code, not a pixel height.
     */
    public int getSpeNum() {
        return speNum;
    }
}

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
    public long timeStateType;
    public long startTime;
    public long endTime;
    public List<MallScenes> scenes;
    public String color;
    /** Height of the gap above the section: 0 none, 1 one pixel, larger values twice the dp. */
    public int speNum;
    /** Colour of that gap. */
    public String speColor;

    public int getSpeNum() {
        return speNum;
    }
}

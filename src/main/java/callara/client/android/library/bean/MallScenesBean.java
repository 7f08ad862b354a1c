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
}

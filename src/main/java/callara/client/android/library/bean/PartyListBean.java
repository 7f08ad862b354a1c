/*
 * A list card of the activities page, holding a type and its activities.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A card of the activities' main list: type 1 weeklies, 2 a photo and video activity, 3 text activities, 4 a vote,
 * 5 a debate, 6 two activities of any type.
 */
public class PartyListBean {
    public int type;
    public List<PartyMainDetailBean> activities;
}

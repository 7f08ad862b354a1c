/*
 * Wraps an activity's card data with its activity type.
 */
package callara.client.android.library.bean;

/**
 * An activity on a card of the main list; type is the activity's (1 weekly, 2 photo and video, 3 text, 4 vote,
 * 5 debate).
 */
public class PartyMainDetailBean {
    public int type;
    public PartyCardCommonBean targetObject;
}

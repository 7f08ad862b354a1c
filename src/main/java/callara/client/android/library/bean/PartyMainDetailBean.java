package callara.client.android.library.bean;

public class PartyMainDetailBean {
    public PartyCardCommonBean targetObject;
}

/*
 * Keeps the collect state as an int, exposed through a boolean getter and setter.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptDetailBean;

/**
 * An adoption entry and whether the user collected it.
 */
public class GetAdoptDetailBean {
    public AdoptDetailBean adoptInfo;
    public int isCollect;

    public boolean isCollect() {
        return isCollect == 1;
    }

    public void setCollect(boolean collect) {
        // Stores 2 for false, not 0; isCollect() reads both 0 and 2 as false.
        isCollect = collect ? 1 : 2;
    }
}

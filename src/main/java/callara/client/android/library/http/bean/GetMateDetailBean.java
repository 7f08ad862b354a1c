/*
 * Only 1 reads as collected; unlike GetAdoptDetailBean there is no setter, so the flag is written
 * directly.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateDetailBean;

/**
 * A mating entry and whether the user collected it.
 */
public class GetMateDetailBean {
    public MateDetailBean mateInfo;
    public int isCollect;

    public boolean isCollect() {
        return isCollect == 1;
    }
}

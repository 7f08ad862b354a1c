/*
 * Wraps a list of pet events.
 */
package callara.client.android.library.bean;

import java.util.List;

public class PetEventListBean {
    public List<PetEventBean> events;
}

/*
 * A list of occupations with two initial positions.
 */
package callara.client.android.library.bean;

import java.util.List;

public class OccupationListResultBean {
    public List<OccupationInfoBean> occyoationBeans;
    public int initPosition1;
    public int initPosition2;
}

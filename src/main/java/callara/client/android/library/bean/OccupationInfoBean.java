/*
 * Plain data holder for an occupation group and the list of occupations it contains.
 */
package callara.client.android.library.bean;

import java.util.List;

public class OccupationInfoBean {
    public long groupId;            //职业组ID
    public String groupName;        //职业组名称
    public String icon;             //职业组图标链接
    public List<OccupationBean> occupations;    //职业组下职业数组
}

/*
 * Plain holder of a PetFoodBean and int or long health figures; no units are stated and no method
 * converts them.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetFoodBean;

public class HealthManageBean {
    public PetFoodBean food;
    public int rank;
    public long updateTime;
    public int normalCost;
    public int sportsCost;
    public int foodWeight;
    public int currSleep;
    public long shallowSleep;
    public long deepSleep;
    public int step;
}

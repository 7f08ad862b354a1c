/*
 * Serializable pet profile in which every instance field carries Gson's @Expose, so a Gson that
 * excludes unannotated fields still includes them all. The helper methods interpret the gender and
 * sterilization codes, and toJsonString serializes the whole bean through GsonUtils.
 */
package callara.client.android.library.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import yourpet.client.android.corelibrary.GsonUtils;

public class PetBean implements Serializable {
    private static final long serialVersionUID = -16674195341872725L;
    @Expose
    public long id;
    @Expose
    public long uid;
    @Expose
    public PetBreedBean breed;
    @Expose
    public String name;
    @Expose
    public int gender;
    @Expose
    public long birthday;
    @Expose
    public String icon;
    @Expose
    public long createTime;
    @Expose
    public long goHomeTime;
    @Expose
    public String userName;
    @Expose
    public int weight;

    @Expose
    public int sterilization;

    @Expose
    public DeviceInfoBean deviceInfo;
    @Expose
    public BowlInfo bowlInfo;

    public boolean isBoy() {
        return gender == 1;
    }

    public boolean isSterilization() {
        // Returns true only for code 2. isNoSterilization tests 0, so code 1 satisfies neither
        // method.
        return sterilization == 2;
    }

    public boolean isNoSterilization() {
        return sterilization == 0;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}

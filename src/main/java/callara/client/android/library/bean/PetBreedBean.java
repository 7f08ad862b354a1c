/*
 * Serializable breed entry with a race id, name, icon, color and an index letter. toString returns
 * the uppercase first character of letter, or "#" when letter is null or empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

/**
 * 宠物品种
 */
public class PetBreedBean implements Serializable {
    public static final String PINTIN_DEFAULT = "#";
    public static final int RACE_ID_DOG = 1;//狗
    public static final int RACE_ID_CAT = 2;//猫
    private static final long serialVersionUID = 1313697012051844338L;

    @Expose
    public long id;

    @Expose
    public int raceId;

    @Expose
    public String name;
    @Expose
    public String icon;

    public String letter;
    @Expose
    public String color;

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(letter)) {
            // For example, a letter of "bulldog" gives "B" under the default locale.
            return letter.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        return PINTIN_DEFAULT;
    }

    /**
     * This method and hasSterilization apply the same test: they return true only for race ids 1
     * and 2.
     */
    public boolean hasNotice() {
        return (raceId == RACE_ID_DOG || raceId == RACE_ID_CAT);
    }

    public boolean hasSterilization() {
        return (raceId == RACE_ID_DOG || raceId == RACE_ID_CAT);
    }
}

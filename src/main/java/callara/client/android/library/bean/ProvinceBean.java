/*
 * Serializable province with its city list. Like CityBean, toString returns provinceName and
 * getPinyin its default-locale lowercase form. Both give an empty string when the name is null or
 * empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Locale;

public class ProvinceBean implements Serializable {
    private static final long serialVersionUID = -9109440942764104419L;
    public int provinceID;
    public String provinceName;

    /**
     * Nothing here initializes this list, so it stays null unless it is set or deserialized.
     */
    public LinkedList<CityBean> citys;

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(provinceName)) {
            return provinceName;
        }
        return "";
    }

    public String getPinyin() {
        if (!TextUtils.isEmpty(provinceName)) {
            return provinceName.toLowerCase(Locale.getDefault());
        }
        return "";
    }
}

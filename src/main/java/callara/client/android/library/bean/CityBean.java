/*
 * Serializable city entry. toString and getPinyin never return null; both fall back to an empty
 * string when name is null or empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class CityBean implements Serializable {
    private static final long serialVersionUID = 8256489181781845092L;
    public int cityID;
    public String name;

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return "";
    }

    public String getPinyin() {
        if (!TextUtils.isEmpty(name)) {
            // This only lowercases name with the default locale and does no pinyin conversion, so
            // Chinese characters pass through unchanged.
            return name.toLowerCase(Locale.getDefault());
        }
        return "";
    }
}

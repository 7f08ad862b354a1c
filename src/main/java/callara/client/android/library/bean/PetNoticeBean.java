/*
 * Holds one care reminder for a pet: its type code, name, icon, last and next times and an on/off
 * flag. getName prefers the stored name and otherwise looks the type up in a table of localized
 * labels. getNextTime truncates nextTime to the start of its day and falls back to the raw value
 * when reparsing fails.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.R;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 宠物养育提醒事项
 */
public class PetNoticeBean implements Serializable {
    public static final int NOTICE_TYPE_IMMUNE = 1;//免疫
    public static final int NOTICE_TYPE_ANTI_WORMS = 2;//体内驱虫
    public static final int NOTICE_TYPE_ANTI_WORMS_OUTSIDE = 3;//体外驱虫
    public static final int NOTICE_TYPE_BATH = 4;//洗澡
    public static final int NOTICE_TYPE_PHYSICAL_EXAMINATION = 5;//体检
    public static final int NOTICE_TYPE_ANUS_PUSH = 6;//肛门推
    public static final int NOTICE_TYPE_TRIM_NAILS = 7;//剪指甲
    public static final int NOTICE_TYPE_SHEARING = 8;//修毛
    public static final int NOTICE_TYPE_BRUSHING_TEETH = 9;//刷牙
    public static final int NOTICE_TYPE_EAR_CLEANING = 10;//清理耳朵
    public static final int NOTICE_TYPE_EYE_CLEANING = 11;//擦眼睛

    private static final long serialVersionUID = 31893831745377259L;
    public long petId;//宠物id
    public int type;//提醒事项的类型
    private String name;
    public String icon;
    public long lastTime;
    public long nextTime;
    public boolean isOpen;

    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            // Index 0 is an empty placeholder, so each type constant from 1 to 11 indexes its own
            // label directly. The array and its strings are rebuilt on every call that lacks a
            // stored name.
            String[] supplementNoticeDesArray = {"", PetStringUtil.getString(R.string.pet_text_1091), PetStringUtil.getString(R.string.pet_text_1386),
                    PetStringUtil.getString(R.string.pet_text_2219), PetStringUtil.getString(R.string.pet_text_2225),
                    PetStringUtil.getString(R.string.pet_text_2226), PetStringUtil.getString(R.string.pet_text_2227),
                    PetStringUtil.getString(R.string.pet_text_2228), PetStringUtil.getString(R.string.pet_text_2229),
                    PetStringUtil.getString(R.string.pet_text_2230), PetStringUtil.getString(R.string.pet_text_2231),
                    PetStringUtil.getString(R.string.pet_text_2232)};
            // Type 0 yields the empty placeholder, and a type of 12 or more falls through to "".
            if (supplementNoticeDesArray != null && type < supplementNoticeDesArray.length) {
                return supplementNoticeDesArray[type];
            }
        }
        return "";
    }

    /**
     * The setter stores the raw value, so a later get can differ from it: a time of 09:30 comes
     * back as 00:00 of the same day.
     */
    public void setNextTime(long time) {
        nextTime = time;
    }

    /**
     * 把时间戳转成当天00:00
     */
    public long getNextTime() {
        long time;
        try {
            // This expects timeFormat3's text to begin with a yyyy-MM-dd date. parse reads that
            // prefix and ignores any trailing text, which gives midnight in the default time zone.
            String timestamp = TimeUtils.timeFormat3(nextTime);
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(timestamp);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = nextTime;
        }
        return time;
    }


}

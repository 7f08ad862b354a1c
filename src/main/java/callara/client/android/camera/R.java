package callara.client.android.camera;

public final class R {
    public static final class xml {
        public static final int cwac_camera_profile_htc_htc_mecha = 2131034112;
        public static final int cwac_camera_profile_htc_m7 = 2131034113;
        public static final int cwac_camera_profile_motorola_xt910_rtanz = 2131034114;
        public static final int cwac_camera_profile_samsung_corsicadd = 2131034115;
        public static final int cwac_camera_profile_samsung_d2att = 2131034116;
        public static final int cwac_camera_profile_samsung_d2spr = 2131034117;
        public static final int cwac_camera_profile_samsung_d2tmo = 2131034118;
        public static final int cwac_camera_profile_samsung_d2uc = 2131034119;
        public static final int cwac_camera_profile_samsung_d2vzw = 2131034120;
        public static final int cwac_camera_profile_samsung_gd1wifiue = 2131034121;
        public static final int cwac_camera_profile_samsung_ja3gxx = 2131034122;
        public static final int cwac_camera_profile_samsung_jflteuc = 2131034123;
        public static final int cwac_camera_profile_samsung_kyleproxx = 2131034124;
        public static final int cwac_camera_profile_samsung_nevispxx = 2131034125;
        public static final int cwac_camera_profile_samsung_yakju = 2131034126;
    }
}

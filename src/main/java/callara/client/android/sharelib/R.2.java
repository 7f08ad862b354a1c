package callara.client.android.sharelib;

public final class R {

    public static final class styleable {
        public static final int VideoTrackView_screen_duration = 0;
        public static final int VideoTrackView_thumbnail_per_screen = 1;
        public static final int VideoTrackView_track_padding = 2;
        public static final int ViewSizeCalculate_datumRatio = 2;
        public static final int ViewSizeCalculate_heightRatio = 1;
        public static final int ViewSizeCalculate_widthRatio = 0;
        public static final int[] ActionSheet = {2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011};
        public static final int[] ActionSheets = {2130772012};
        public static final int ActionSheet_actionSheetBackground = 0;
        public static final int ActionSheet_actionSheetPadding = 8;
        public static final int ActionSheet_actionSheetTextSize = 11;
        public static final int ActionSheet_cancelButtonBackground = 1;
        public static final int ActionSheet_cancelButtonMarginTop = 10;
        public static final int ActionSheet_cancelButtonTextColor = 6;
        public static final int ActionSheet_otherButtonBottomBackground = 4;
        public static final int ActionSheet_otherButtonMiddleBackground = 3;
        public static final int ActionSheet_otherButtonSingleBackground = 5;
        public static final int ActionSheet_otherButtonSpacing = 9;
        public static final int ActionSheet_otherButtonTextColor = 7;
        public static final int ActionSheet_otherButtonTopBackground = 2;
        public static final int[] AutofitTextView = {2130772013, 2130772014, 2130772015};
        public static final int[] ChatImageView = {2130772016};
        public static final int[] CirclePageIndicator = {16842948, 16842964, 2130771968, 2130771998, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021};
        public static final int[] CropImageView = {2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037};
        public static final int[] DayPickerView = {2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055};
        public static final int[] DragSortListView = {2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073};
        public static final int[] Droppy = {2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079};
        public static final int[] DroppyMenuContainerView = {16842948, 16842996, 16842997};
        public static final int[] DroppyMenuItemIconView = {16842931, 16842996, 16842997, 16842999, 16843001, 16843039, 16843040, 16843137};
        public static final int[] DroppyMenuItemTitleView = {16842904, 16842927, 16842931, 16842996, 16842997, 16843071, 16843072, 16843137};
        public static final int[] DroppyMenuItemView = {16842927, 16842948, 16842964, 16842966, 16842967, 16842968, 16842969, 16842981, 16842996, 16842997, 16843071, 16843072};
        public static final int[] DroppyMenuPopupView = {16842964, 16842996, 16842997};
        public static final int[] DroppyMenuSeparatorView = {16842948, 16842964, 16842996, 16842997, 16843000, 16843002};
        public static final int[] ExpandableLayout = {2130772080, 2130772081, 2130772082};
        public static final int[] LinePageIndicator = {16842964, 2130771968, 2130771997, 2130771998, 2130771999, 2130772108, 2130772109};
        public static final int[] MaterialEditText = {2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151, 2130772152, 2130772153, 2130772154, 2130772155, 2130772156, 2130772157, 2130772158, 2130772159, 2130772160, 2130772161};
        public static final int[] MaterialProgressBar = {16843041, 2130772162, 2130772163, 2130772164, 2130772165, 2130772166};
        public static final int[] PagerSlidingTabStrip = {2130772167, 2130772168, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173, 2130772174, 2130772175, 2130772176, 2130772177, 2130772178, 2130772179};
        public static final int[] ProgressWheel = {2130772181, 2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188, 2130772189, 2130772190};
        public static final int[] PtrFrameLayout = {2130772191, 2130772192, 2130772193, 2130772194, 2130772195, 2130772196, 2130772197, 2130772198};
        public static final int[] PullToZoomView = {2130772199, 2130772200, 2130772201, 2130772202};
        public static final int[] RecyclerView = {16842948, 16842993, 2130772203, 2130772204, 2130772205, 2130772206};
        public static final int[] RoundLetterView = {2130772207, 2130772208, 2130772209, 2130772210, 2130772211};
        public static final int[] SegmentControl = {16842901, 2130772212, 2130772213, 2130772214, 2130772215, 2130772216, 2130772217, 2130772218, 2130772219, 2130772220};
        public static final int[] ShadowLayout = {2130772221, 2130772222, 2130772223, 2130772224, 2130772225};
        public static final int[] SlidingUpPanelLayout = {2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236, 2130772237, 2130772238, 2130772239, 2130772240};
        public static final int[] StickyListHeadersListView = {16842879, 16842965, 16842966, 16842967, 16842968, 16842969, 16842974, 16842976, 16842987, 16843003, 16843004, 16843005, 16843006, 16843008, 16843009, 16843049, 16843050, 16843051, 16843302, 16843457, 16843573, 16843685, 2130772241, 2130772242, 2130772243};
        public static final int[] SwipeToLoadLayout = {2130772244, 2130772245, 2130772246, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251, 2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258};
        public static final int[] SwitchButton = {2130772259, 2130772260, 2130772261, 2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272, 2130772273, 2130772274, 2130772275, 2130772276, 2130772277, 2130772278, 2130772279};
        public static final int[] TitleBar = {2130772280};
        public static final int[] TitlePageIndicator = {16842901, 16842904, 16842964, 2130771997, 2130772281, 2130772282, 2130772283, 2130772284, 2130772285, 2130772286, 2130772287, 2130772288, 2130772289, 2130772290, 2130772291};
        public static final int[] UnderlinePageIndicator = {16842964, 2130771997, 2130772292, 2130772293, 2130772294};
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int[] VideoTrackView = {2130772295, 2130772296, 2130772297};
        public static final int[] ViewPagerIndicator = {2130772298, 2130772299, 2130772300, 2130772301, 2130772302, 2130772303};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int[] ViewSizeCalculate = {2130772304, 2130772305, 2130772306};
        public static final int[] WheelView = {2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312, 2130772313, 2130772314, 2130772315, 2130772316};
        public static final int WheelView_lwvAdditionalCenterMark = 9;
        public static final int WheelView_lwvCenterMarkTextSize = 7;
        public static final int WheelView_lwvCursorSize = 5;
        public static final int WheelView_lwvHighlightColor = 0;
        public static final int WheelView_lwvHighlightMarkTextSize = 8;
        public static final int WheelView_lwvIntervalFactor = 3;
        public static final int WheelView_lwvMarkColor = 1;
        public static final int WheelView_lwvMarkRatio = 4;
        public static final int WheelView_lwvMarkTextColor = 2;
        public static final int WheelView_lwvMarkTextSize = 6;
        public static final int[] stl_SmartTabLayout = {2130772317, 2130772318, 2130772319, 2130772320, 2130772321, 2130772322, 2130772323, 2130772324, 2130772325, 2130772326, 2130772327, 2130772328, 2130772329, 2130772330, 2130772331, 2130772332, 2130772333, 2130772334, 2130772335, 2130772336, 2130772337, 2130772338, 2130772339, 2130772340, 2130772341, 2130772342};
        public static final int stl_SmartTabLayout_stl_clickable = 25;
        public static final int stl_SmartTabLayout_stl_customTabTextLayoutId = 22;
        public static final int stl_SmartTabLayout_stl_customTabTextViewId = 23;
        public static final int stl_SmartTabLayout_stl_defaultTabBackground = 16;
        public static final int stl_SmartTabLayout_stl_defaultTabTextAllCaps = 17;
        public static final int stl_SmartTabLayout_stl_defaultTabTextColor = 18;
        public static final int stl_SmartTabLayout_stl_defaultTabTextHorizontalPadding = 20;
        public static final int stl_SmartTabLayout_stl_defaultTabTextMinWidth = 21;
        public static final int stl_SmartTabLayout_stl_defaultTabTextSize = 19;
        public static final int stl_SmartTabLayout_stl_distributeEvenly = 24;
        public static final int stl_SmartTabLayout_stl_dividerColor = 13;
        public static final int stl_SmartTabLayout_stl_dividerColors = 14;
        public static final int stl_SmartTabLayout_stl_dividerThickness = 15;
        public static final int stl_SmartTabLayout_stl_indicatorAlwaysInCenter = 0;
        public static final int stl_SmartTabLayout_stl_indicatorColor = 5;
        public static final int stl_SmartTabLayout_stl_indicatorColors = 6;
        public static final int stl_SmartTabLayout_stl_indicatorCornerRadius = 8;
        public static final int stl_SmartTabLayout_stl_indicatorGravity = 4;
        public static final int stl_SmartTabLayout_stl_indicatorInFront = 2;
        public static final int stl_SmartTabLayout_stl_indicatorInterpolation = 3;
        public static final int stl_SmartTabLayout_stl_indicatorThickness = 7;
        public static final int stl_SmartTabLayout_stl_indicatorWithoutPadding = 1;
        public static final int stl_SmartTabLayout_stl_overlineColor = 9;
        public static final int stl_SmartTabLayout_stl_overlineThickness = 10;
        public static final int stl_SmartTabLayout_stl_underlineColor = 11;
        public static final int stl_SmartTabLayout_stl_underlineThickness = 12;
    }

    public static final class style {
        public static final int ActionSheetStyle = 2131361796;
        public static final int Droppy = 2131361806;
        public static final int Droppy_DroppyMenu = 2131361807;
        public static final int Droppy_DroppyMenuItem = 2131361808;
        public static final int Droppy_DroppyMenuItemIcon = 2131361809;
        public static final int Droppy_DroppyMenuItemTitle = 2131361810;
        public static final int Droppy_DroppyMenuSeparator = 2131361811;
        public static final int Droppy_DroppyPopup = 2131361812;
        public static final int TextAppearance_TabPageIndicator = 2131361819;
        public static final int Theme_DroppyDefaults = 2131361820;
        public static final int Theme_PageIndicatorDefaults = 2131361821;
        public static final int Universal_Widget_ProgressBar = 2131361822;
        public static final int Widget = 2131361823;
        public static final int Widget_IconPageIndicator = 2131361824;
        public static final int Widget_MaterialProgressBar_ProgressBar = 2131361792;
        public static final int Widget_MaterialProgressBar_ProgressBar_Horizontal = 2131361793;
        public static final int Widget_MaterialProgressBar_ProgressBar_Horizontal_NoPadding = 2131361825;
        public static final int Widget_MaterialProgressBar_ProgressBar_Large = 2131361826;
        public static final int Widget_MaterialProgressBar_ProgressBar_Large_NoPadding = 2131361827;
        public static final int Widget_MaterialProgressBar_ProgressBar_NoPadding = 2131361828;
        public static final int Widget_MaterialProgressBar_ProgressBar_Small = 2131361829;
        public static final int Widget_MaterialProgressBar_ProgressBar_Small_NoPadding = 2131361830;
        public static final int Widget_SeekBar_Filter = 2131361831;
        public static final int Widget_TabPageIndicator = 2131361832;
    }

    public static final class string {
        public static final int app_name = 2131165227;
    }

    public static final class raw {
        public static final int after_upload_voice = 2131099648;
        public static final int bluetooth_over = 2131099650;
        public static final int fence_over = 2131099651;
        public static final int message_beep = 2131099652;
        public static final int power_low = 2131099653;
        public static final int shake_nomatch = 2131099654;
    }

    public static final class layout {
        public static final int calibration_seekbar = 2130903328;
        public static final int custom_bottom_view_layout = 2130903372;
        public static final int empty_item = 2130903383;
        public static final int j_picker_items = 2130903555;
        public static final int load_more_layout = 2130903566;
        public static final int media_controller = 2130903609;
        public static final int meter_view = 2130903614;
        public static final int pull_to_refresh_footer = 2130903722;
        public static final int pull_to_refresh_footer_google = 2130903723;
        public static final int pull_to_refresh_header = 2130903724;
        public static final int pull_to_refresh_header_google = 2130903725;
        public static final int share_view_layout = 2130903747;
        public static final int titlebar_view_dark = 2130903770;
        public static final int titlebar_view_light = 2130903771;
        public static final int uvv_player_controller = 2130903786;
        public static final int uvv_player_seekward = 2130903787;
        public static final int view_expandable = 2130903789;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131623936;
        public static final int default_title_indicator_footer_indicator_style = 2131623937;
        public static final int default_title_indicator_line_position = 2131623938;
        public static final int default_underline_indicator_fade_delay = 2131623939;
        public static final int default_underline_indicator_fade_length = 2131623940;
    }
}

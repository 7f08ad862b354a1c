package callara.client.android.uilibrary.dialog;

/**
 * Generated resource identifiers.
 */

public final class R {
    public static final class styleable {
		public static final int ActionSheets_actionSheetStyle = 0;

		public static final int ActionSheet_actionSheetBackground = 0;
		public static final int ActionSheet_cancelButtonBackground = 1;
		public static final int ActionSheet_actionSheetPadding = 8;
		public static final int ActionSheet_otherButtonSpacing = 9;
		public static final int ActionSheet_cancelButtonMarginTop = 10;
		public static final int ActionSheet_otherButtonTopBackground = 2;
		public static final int ActionSheet_otherButtonBottomBackground = 4;
		public static final int ActionSheet_otherButtonMiddleBackground = 3;
		public static final int ActionSheet_cancelButtonTextColor = 6;
		public static final int ActionSheet_otherButtonTextColor = 7;
		public static final int ActionSheet_actionSheetTextSize = 11;
		public static final int ActionSheet_otherButtonSingleBackground = 5;

		public static final int ChatImageView_chat_image_mask = 0;

		public static final int AutofitTextView_minTextSize = 0;
		public static final int AutofitTextView_precision = 1;
		public static final int AutofitTextView_sizeToFit = 2;

		public static final int MDRootLayout_md_reduce_padding_no_title_no_buttons = 0;

		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000003;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000004;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_strokeWidth = 3;

		public static final int DayPickerView_colorCurrentDay = 0;
		public static final int DayPickerView_colorSelectedDayBackground = 1;
		public static final int DayPickerView_colorSelectedDayText = 2;
		public static final int DayPickerView_colorPreviousDay = 3;
		public static final int DayPickerView_colorNormalDay = 4;
		public static final int DayPickerView_colorMonthName = 5;
		public static final int DayPickerView_colorDayName = 6;
		public static final int DayPickerView_textSizeDay = 7;
		public static final int DayPickerView_textSizeMonth = 8;
		public static final int DayPickerView_textSizeDayName = 9;
		public static final int DayPickerView_headerMonthHeight = 10;
		public static final int DayPickerView_selectedDayRadius = 11;
		public static final int DayPickerView_calendarHeight = 12;
		public static final int DayPickerView_enablePreviousDay = 13;
		public static final int DayPickerView_currentDaySelected = 14;
		public static final int DayPickerView_drawRoundRect = 15;
		public static final int DayPickerView_firstMonth = 16;
		public static final int DayPickerView_lastMonth = 17;

		public static final int CropImageView_imgSrc = 0;
		public static final int CropImageView_cropMode = 1;
		public static final int CropImageView_backgroundColor = 2;
		public static final int CropImageView_overlayColor = 3;
		public static final int CropImageView_frameColor = 4;
		public static final int CropImageView_handleColor = 5;
		public static final int CropImageView_guideColor = 6;
		public static final int CropImageView_guideShowMode = 7;
		public static final int CropImageView_handleShowMode = 8;
		public static final int CropImageView_handleSize = 9;
		public static final int CropImageView_touchPadding = 10;
		public static final int CropImageView_minFrameSize = 11;
		public static final int CropImageView_frameStrokeWeight = 12;
		public static final int CropImageView_guideStrokeWeight = 13;
		public static final int CropImageView_cropEnabled = 14;
		public static final int CropImageView_initialFrameScale = 15;

		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_use_default_controller = 17;

		public static final int ExpandableLayout_el_headerLayout = 0;
		public static final int ExpandableLayout_el_contentLayout = 1;
		public static final int ExpandableLayout_el_duration = 2;

		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor = 4;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_selectedColor = 2;
		public static final int LinePageIndicator_gapWidth = 6;

		public static final int MaterialEditText_met_accentTypeface = 10;
		public static final int MaterialEditText_met_baseColor = 0;
		public static final int MaterialEditText_met_clearButton = 20;
		public static final int MaterialEditText_met_floatingLabelTextColor = 22;
		public static final int MaterialEditText_met_textColorHint = 28;
		public static final int MaterialEditText_met_autoValidate = 16;
		public static final int MaterialEditText_met_singleLineEllipsis = 6;
		public static final int MaterialEditText_met_underlineColor = 15;
		public static final int MaterialEditText_met_primaryColor = 1;
		public static final int MaterialEditText_met_typeface = 11;
		public static final int MaterialEditText_met_helperTextColor = 9;
		public static final int MaterialEditText_met_validateOnFocusLost = 29;
		public static final int MaterialEditText_met_hideUnderline = 14;
		public static final int MaterialEditText_met_floatingLabelTextSize = 21;
		public static final int MaterialEditText_met_floatingLabelAnimating = 26;
		public static final int MaterialEditText_met_errorColor = 3;
		public static final int MaterialEditText_met_minBottomTextLines = 7;
		public static final int MaterialEditText_met_bottomTextSize = 23;
		public static final int MaterialEditText_met_minCharacters = 4;
		public static final int MaterialEditText_met_iconLeft = 17;
		public static final int MaterialEditText_met_floatingLabelPadding = 13;
		public static final int MaterialEditText_met_floatingLabel = 2;
		public static final int MaterialEditText_met_floatingLabelText = 12;
		public static final int MaterialEditText_met_maxCharacters = 5;
		public static final int MaterialEditText_met_helperText = 8;
		public static final int MaterialEditText_met_iconRight = 18;
		public static final int MaterialEditText_met_iconPadding = 19;
		public static final int MaterialEditText_met_helperTextAlwaysShown = 25;
		public static final int MaterialEditText_met_floatingLabelAlwaysShown = 24;
		public static final int MaterialEditText_met_checkCharactersCountAtBeginning = 30;
		public static final int MaterialEditText_met_textColor = 27;

		public static final int MaterialProgressBar_android_tint = 0;
		public static final int MaterialProgressBar_mpb_progressStyle = 1;
		public static final int MaterialProgressBar_mpb_setBothDrawables = 2;
		public static final int MaterialProgressBar_mpb_showTrack = 4;
		public static final int MaterialProgressBar_mpb_tintMode = 5;
		public static final int MaterialProgressBar_mpb_useIntrinsicPadding = 3;

		public static final int PagerSlidingTabStrip_pstsShouldExpand = 11;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 8;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 5;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 12;
		public static final int PagerSlidingTabStrip_pstsTextSize = 4;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 7;
		public static final int PagerSlidingTabStrip_pstsTextColor = 3;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 6;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 9;

		public static final int Preference_useStockLayout = 0;

		public static final int ProgressWheel_matProg_progressIndeterminate = 0;
		public static final int ProgressWheel_matProg_barColor = 1;
		public static final int ProgressWheel_matProg_rimColor = 2;
		public static final int ProgressWheel_matProg_rimWidth = 3;
		public static final int ProgressWheel_matProg_spinSpeed = 4;
		public static final int ProgressWheel_matProg_barWidth = 8;
		public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
		public static final int ProgressWheel_matProg_fillRadius = 7;
		public static final int ProgressWheel_matProg_circleRadius = 6;
		public static final int ProgressWheel_matProg_linearProgress = 9;

		public static final int PtrFrameLayout_ptr_header = 0;
		public static final int PtrFrameLayout_ptr_content = 1;
		public static final int PtrFrameLayout_ptr_resistance = 2;
		public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
		public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
		public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
		public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
		public static final int PtrFrameLayout_ptr_duration_to_close = 4;

		public static final int PullToZoomView_headerView = 0;
		public static final int PullToZoomView_contentView = 1;
		public static final int PullToZoomView_zoomView = 2;
		public static final int PullToZoomView_isHeaderParallax = 3;

		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_stackFromEnd = 5;

		public static final int RoundLetterView_rlv_titleText = 0;
		public static final int RoundLetterView_rlv_titleSize = 1;
		public static final int RoundLetterView_rlv_titleColor = 2;
		public static final int RoundLetterView_rlv_backgroundColorValue = 3;
		public static final int RoundLetterView_rlv_backgroundColorFill = 4;

		public static final int SegmentControl_gaps = 7;
		public static final int SegmentControl_texts = 5;
		public static final int SegmentControl_verticalGap = 9;
		public static final int SegmentControl_text_colors = 3;
		public static final int SegmentControl_horizonGap = 8;
		public static final int SegmentControl_colors = 2;
		public static final int SegmentControl_direction = 6;
		public static final int SegmentControl_android_textSize = 0;
		public static final int SegmentControl_cornerRadius = 1;
		public static final int SegmentControl_text_colors_select = 4;

		public static final int ShadowLayout_sl_cornerRadius = 0;
		public static final int ShadowLayout_sl_dx = 3;
		public static final int ShadowLayout_sl_dy = 4;
		public static final int ShadowLayout_sl_shadowColor = 2;
		public static final int ShadowLayout_sl_shadowRadius = 1;

		public static final int SlidingUpPanelLayout_umanoFadeColor = 3;
		public static final int SlidingUpPanelLayout_umanoOverlay = 7;
		public static final int SlidingUpPanelLayout_umanoPanelHeight = 0;
		public static final int SlidingUpPanelLayout_umanoShadowHeight = 1;
		public static final int SlidingUpPanelLayout_umanoParalaxOffset = 2;
		public static final int SlidingUpPanelLayout_umanoInitialState = 10;
		public static final int SlidingUpPanelLayout_umanoFlingVelocity = 4;
		public static final int SlidingUpPanelLayout_umanoDragView = 5;
		public static final int SlidingUpPanelLayout_umanoClipPanel = 8;
		public static final int SlidingUpPanelLayout_umanoScrollableView = 6;
		public static final int SlidingUpPanelLayout_umanoAnchorPoint = 9;

		public static final int StickyListHeadersListView_android_dividerHeight = 16;
		public static final int StickyListHeadersListView_android_overScrollMode = 19;
		public static final int StickyListHeadersListView_android_clipToPadding = 8;
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
		public static final int StickyListHeadersListView_android_padding = 1;
		public static final int StickyListHeadersListView_android_transcriptMode = 13;
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
		public static final int StickyListHeadersListView_android_cacheColorHint = 14;
		public static final int StickyListHeadersListView_android_choiceMode = 17;
		public static final int StickyListHeadersListView_android_listSelector = 9;
		public static final int StickyListHeadersListView_android_divider = 15;
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		public static final int StickyListHeadersListView_hasStickyHeaders = 23;
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
		public static final int StickyListHeadersListView_android_stackFromBottom = 11;
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
		public static final int StickyListHeadersListView_android_scrollbars = 6;
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
		public static final int StickyListHeadersListView_android_scrollingCache = 12;
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;

		public static final int SwipeToLoadLayout_load_more_complete_delay_duration = 12;
		public static final int SwipeToLoadLayout_default_to_refreshing_scrolling_duration = 10;
		public static final int SwipeToLoadLayout_release_to_loading_more_scrolling_duration = 11;
		public static final int SwipeToLoadLayout_default_to_loading_more_scrolling_duration = 14;
		public static final int SwipeToLoadLayout_refresh_enabled = 0;
		public static final int SwipeToLoadLayout_load_more_final_drag_offset = 6;
		public static final int SwipeToLoadLayout_refresh_trigger_offset = 3;
		public static final int SwipeToLoadLayout_load_more_trigger_offset = 4;
		public static final int SwipeToLoadLayout_refresh_final_drag_offset = 5;
		public static final int SwipeToLoadLayout_swipe_style = 2;
		public static final int SwipeToLoadLayout_release_to_refreshing_scrolling_duration = 7;
		public static final int SwipeToLoadLayout_load_more_enabled = 1;
		public static final int SwipeToLoadLayout_load_more_complete_to_default_scrolling_duration = 13;
		public static final int SwipeToLoadLayout_refresh_complete_to_default_scrolling_duration = 9;
		public static final int SwipeToLoadLayout_refresh_complete_delay_duration = 8;

		public static final int SwitchButton_offDrawable = 1;
		public static final int SwitchButton_onColor = 10;
		public static final int SwitchButton_onDrawable = 0;
		public static final int SwitchButton_animationVelocity = 14;
		public static final int SwitchButton_thumb_marginLeft = 6;
		public static final int SwitchButton_thumb_marginRight = 7;
		public static final int SwitchButton_thumbPressedColor = 13;
		public static final int SwitchButton_offColor = 11;
		public static final int SwitchButton_thumb_margin = 3;
		public static final int SwitchButton_thumb_width = 8;
		public static final int SwitchButton_insetLeft = 17;
		public static final int SwitchButton_insetTop = 19;
		public static final int SwitchButton_insetRight = 18;
		public static final int SwitchButton_buttonRadius = 15;
		public static final int SwitchButton_thumb_marginTop = 4;
		public static final int SwitchButton_insetBottom = 20;
		public static final int SwitchButton_thumbDrawable = 2;
		public static final int SwitchButton_thumb_marginBottom = 5;
		public static final int SwitchButton_thumbColor = 12;
		public static final int SwitchButton_measureFactor = 16;
		public static final int SwitchButton_thumb_height = 9;

		public static final int TitleBar_barTheme = 0;

		public static final int TitlePageIndicator_android_textSize = 0;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_footerColor = 5;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
		public static final int TitlePageIndicator_footerIndicatorStyle = 7;
		public static final int TitlePageIndicator_footerIndicatorHeight = 8;
		public static final int TitlePageIndicator_linePosition = 11;
		public static final int TitlePageIndicator_selectedBold = 12;
		public static final int TitlePageIndicator_clipPadding = 4;
		public static final int TitlePageIndicator_footerPadding = 10;
		public static final int TitlePageIndicator_selectedColor = 3;
		public static final int TitlePageIndicator_footerLineHeight = 6;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_topPadding = 14;

		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_fadeLength = 4;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_selectedColor = 1;

		public static final int VideoTrackView_screen_duration = 0;
		public static final int VideoTrackView_thumbnail_per_screen = 1;
		public static final int VideoTrackView_track_padding = 2;

		public static final int ViewSizeCalculate_heightRatio = 1;
		public static final int ViewSizeCalculate_widthRatio = 0;
		public static final int ViewSizeCalculate_datumRatio = 2;

		public static final int WheelView_lwvAdditionalCenterMark = 9;
		public static final int WheelView_lwvCenterMarkTextSize = 7;
		public static final int WheelView_lwvCursorSize = 5;
		public static final int WheelView_lwvHighlightColor = 0;
		public static final int WheelView_lwvHighlightMarkTextSize = 8;
		public static final int WheelView_lwvIntervalFactor = 3;
		public static final int WheelView_lwvMarkColor = 1;

		public static final int Droppy_droppyMenuItemStyle = 3;
		public static final int Droppy_droppyMenuSeparatorStyle = 2;
		public static final int Droppy_droppyMenuItemTitleStyle = 4;
		public static final int Droppy_droppyMenuItemIconStyle = 5;
		public static final int Droppy_droppyMenuStyle = 1;
		public static final int Droppy_droppyPopupStyle = 0;

		public static final int DroppyMenuContainerView_android_layout_height = 2;
		public static final int DroppyMenuContainerView_android_layout_width = 1;
		public static final int DroppyMenuContainerView_android_orientation = 0;

		public static final int DroppyMenuItemIconView_android_maxWidth = 5;
		public static final int DroppyMenuItemIconView_android_layout_height = 2;
		public static final int DroppyMenuItemIconView_android_layout_gravity = 0;
		public static final int DroppyMenuItemIconView_android_layout_marginRight = 4;
		public static final int DroppyMenuItemIconView_android_layout_weight = 7;
		public static final int DroppyMenuItemIconView_android_layout_width = 1;
		public static final int DroppyMenuItemIconView_android_maxHeight = 6;
		public static final int DroppyMenuItemIconView_android_layout_marginLeft = 3;

		public static final int DroppyMenuItemTitleView_android_layout_width = 3;
		public static final int DroppyMenuItemTitleView_android_layout_gravity = 2;
		public static final int DroppyMenuItemTitleView_android_layout_weight = 7;
		public static final int DroppyMenuItemTitleView_android_minHeight = 6;
		public static final int DroppyMenuItemTitleView_android_textColor = 0;
		public static final int DroppyMenuItemTitleView_android_minWidth = 5;
		public static final int DroppyMenuItemTitleView_android_gravity = 1;
		public static final int DroppyMenuItemTitleView_android_layout_height = 4;

		public static final int DroppyMenuPopupView_android_layout_height = 2;
		public static final int DroppyMenuPopupView_android_layout_width = 1;
		public static final int DroppyMenuPopupView_android_background = 0;

		public static final int DroppyMenuItemView_android_orientation = 1;
		public static final int DroppyMenuItemView_android_layout_width = 8;
		public static final int DroppyMenuItemView_android_layout_height = 9;
		public static final int DroppyMenuItemView_android_gravity = 0;
		public static final int DroppyMenuItemView_android_background = 2;
		public static final int DroppyMenuItemView_android_clickable = 7;
		public static final int DroppyMenuItemView_android_paddingLeft = 3;
		public static final int DroppyMenuItemView_android_paddingTop = 4;
		public static final int DroppyMenuItemView_android_paddingRight = 5;
		public static final int DroppyMenuItemView_android_paddingBottom = 6;
		public static final int DroppyMenuItemView_android_minWidth = 10;
		public static final int DroppyMenuItemView_android_minHeight = 11;

		public static final int DroppyMenuSeparatorView_android_layout_width = 2;
		public static final int DroppyMenuSeparatorView_android_layout_marginBottom = 5;
		public static final int DroppyMenuSeparatorView_android_orientation = 0;
		public static final int DroppyMenuSeparatorView_android_background = 1;
		public static final int DroppyMenuSeparatorView_android_layout_height = 3;
		public static final int DroppyMenuSeparatorView_android_layout_marginTop = 4;

        public static final int WheelView_lwvMarkRatio = 4;
        public static final int WheelView_lwvMarkTextColor = 2;
        public static final int WheelView_lwvMarkTextSize = 6;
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
        public static final int[] ActionSheet = {
            2130772000, 2130772001, 2130772002, 2130772003,
            2130772004, 2130772005, 2130772006, 2130772007,
            2130772008, 2130772009, 2130772010, 2130772011
        };
        public static final int[] ActionSheets = {
            2130772012
        };
        public static final int[] AutofitTextView = {
            2130772013, 2130772014, 2130772015
        };
        public static final int[] ChatImageView = {
            2130772016
        };
        public static final int[] CirclePageIndicator = {
            16842948, 16842964, 2130771968, 2130771998,
            2130772017, 2130772018, 2130772019, 2130772020,
            2130772021
        };
        public static final int[] CropImageView = {
            2130772022, 2130772023, 2130772024, 2130772025,
            2130772026, 2130772027, 2130772028, 2130772029,
            2130772030, 2130772031, 2130772032, 2130772033,
            2130772034, 2130772035, 2130772036, 2130772037
        };
        public static final int[] DayPickerView = {
            2130772038, 2130772039, 2130772040, 2130772041,
            2130772042, 2130772043, 2130772044, 2130772045,
            2130772046, 2130772047, 2130772048, 2130772049,
            2130772050, 2130772051, 2130772052, 2130772053,
            2130772054, 2130772055
        };
        public static final int[] DragSortListView = {
            2130772056, 2130772057, 2130772058, 2130772059,
            2130772060, 2130772061, 2130772062, 2130772063,
            2130772064, 2130772065, 2130772066, 2130772067,
            2130772068, 2130772069, 2130772070, 2130772071,
            2130772072, 2130772073
        };
        public static final int[] Droppy = {
            2130772074, 2130772075, 2130772076, 2130772077,
            2130772078, 2130772079
        };
        public static final int[] DroppyMenuContainerView = {
            16842948, 16842996, 16842997
        };
        public static final int[] DroppyMenuItemIconView = {
            16842931, 16842996, 16842997, 16842999,
            16843001, 16843039, 16843040, 16843137
        };
        public static final int[] DroppyMenuItemTitleView = {
            16842904, 16842927, 16842931, 16842996,
            16842997, 16843071, 16843072, 16843137
        };
        public static final int[] DroppyMenuItemView = {
            16842927, 16842948, 16842964, 16842966,
            16842967, 16842968, 16842969, 16842981,
            16842996, 16842997, 16843071, 16843072
        };
        public static final int[] DroppyMenuPopupView = {
            16842964, 16842996, 16842997
        };
        public static final int[] DroppyMenuSeparatorView = {
            16842948, 16842964, 16842996, 16842997,
            16843000, 16843002
        };
        public static final int[] ExpandableLayout = {
            2130772080, 2130772081, 2130772082
        };
        public static final int[] LinePageIndicator = {
            16842964, 2130771968, 2130771997, 2130771998,
            2130771999, 2130772108, 2130772109
        };
        public static final int[] MDRootLayout = {
            2130772113
        };
        public static final int[] MaterialEditText = {
            2130772131, 2130772132, 2130772133, 2130772134,
            2130772135, 2130772136, 2130772137, 2130772138,
            2130772139, 2130772140, 2130772141, 2130772142,
            2130772143, 2130772144, 2130772145, 2130772146,
            2130772147, 2130772148, 2130772149, 2130772150,
            2130772151, 2130772152, 2130772153, 2130772154,
            2130772155, 2130772156, 2130772157, 2130772158,
            2130772159, 2130772160, 2130772161
        };
        public static final int[] MaterialProgressBar = {
            16843041, 2130772162, 2130772163, 2130772164,
            2130772165, 2130772166
        };
        public static final int[] PagerSlidingTabStrip = {
            2130772167, 2130772168, 2130772169, 2130772170,
            2130772171, 2130772172, 2130772173, 2130772174,
            2130772175, 2130772176, 2130772177, 2130772178,
            2130772179
        };
        public static final int[] Preference = {
            2130772180
        };
        public static final int[] ProgressWheel = {
            2130772181, 2130772182, 2130772183, 2130772184,
            2130772185, 2130772186, 2130772187, 2130772188,
            2130772189, 2130772190
        };
        public static final int[] PtrFrameLayout = {
            2130772191, 2130772192, 2130772193, 2130772194,
            2130772195, 2130772196, 2130772197, 2130772198
        };
        public static final int[] PullToZoomView = {
            2130772199, 2130772200, 2130772201, 2130772202
        };
        public static final int[] RecyclerView = {
            16842948, 16842993, 2130772203, 2130772204,
            2130772205, 2130772206
        };
        public static final int[] RoundLetterView = {
            2130772207, 2130772208, 2130772209, 2130772210,
            2130772211
        };
        public static final int[] SegmentControl = {
            16842901, 2130772212, 2130772213, 2130772214,
            2130772215, 2130772216, 2130772217, 2130772218,
            2130772219, 2130772220
        };
        public static final int[] ShadowLayout = {
            2130772221, 2130772222, 2130772223, 2130772224,
            2130772225
        };
        public static final int[] SlidingUpPanelLayout = {
            2130772230, 2130772231, 2130772232, 2130772233,
            2130772234, 2130772235, 2130772236, 2130772237,
            2130772238, 2130772239, 2130772240
        };
        public static final int[] StickyListHeadersListView = {
            16842879, 16842965, 16842966, 16842967,
            16842968, 16842969, 16842974, 16842976,
            16842987, 16843003, 16843004, 16843005,
            16843006, 16843008, 16843009, 16843049,
            16843050, 16843051, 16843302, 16843457,
            16843573, 16843685, 2130772241, 2130772242,
            2130772243
        };
        public static final int[] SwipeToLoadLayout = {
            2130772244, 2130772245, 2130772246, 2130772247,
            2130772248, 2130772249, 2130772250, 2130772251,
            2130772252, 2130772253, 2130772254, 2130772255,
            2130772256, 2130772257, 2130772258
        };
        public static final int[] SwitchButton = {
            2130772259, 2130772260, 2130772261, 2130772262,
            2130772263, 2130772264, 2130772265, 2130772266,
            2130772267, 2130772268, 2130772269, 2130772270,
            2130772271, 2130772272, 2130772273, 2130772274,
            2130772275, 2130772276, 2130772277, 2130772278,
            2130772279
        };
        public static final int[] TitleBar = {
            2130772280
        };
        public static final int[] TitlePageIndicator = {
            16842901, 16842904, 16842964, 2130771997,
            2130772281, 2130772282, 2130772283, 2130772284,
            2130772285, 2130772286, 2130772287, 2130772288,
            2130772289, 2130772290, 2130772291
        };
        public static final int[] UnderlinePageIndicator = {
            16842964, 2130771997, 2130772292, 2130772293,
            2130772294
        };
        public static final int[] VideoTrackView = {
            2130772295, 2130772296, 2130772297
        };
        public static final int[] ViewPagerIndicator = {
            2130772298, 2130772299, 2130772300, 2130772301,
            2130772302, 2130772303
        };
        public static final int[] ViewSizeCalculate = {
            2130772304, 2130772305, 2130772306
        };
        public static final int[] WheelView = {
            2130772307, 2130772308, 2130772309, 2130772310,
            2130772311, 2130772312, 2130772313, 2130772314,
            2130772315, 2130772316
        };
        public static final int[] stl_SmartTabLayout = {
            2130772317, 2130772318, 2130772319, 2130772320,
            2130772321, 2130772322, 2130772323, 2130772324,
            2130772325, 2130772326, 2130772327, 2130772328,
            2130772329, 2130772330, 2130772331, 2130772332,
            2130772333, 2130772334, 2130772335, 2130772336,
            2130772337, 2130772338, 2130772339, 2130772340,
            2130772341, 2130772342
        };
    }

    public final static class xml {
		public static final int drugs_dosage_keyboard = 0x7f05000f;
    }

    public static final class style {
        public static final int MD_Light = 2131361795;
        public static final int MD_Dark = 2131361794;
        public static final int MD_WindowAnimation = 2131361816;
        public static final int MD_ActionButton = 2131361813;
        public static final int MD_ActionButtonStacked = 2131361815;
        public static final int MD_ActionButton_Text = 2131361814;
        public static final int ActionSheetStyle = 2131361796;
        public static final int Droppy = 2131361806;
        public static final int Droppy_DroppyMenu = 2131361807;
        public static final int Droppy_DroppyMenuItem = 2131361808;
        public static final int Droppy_DroppyMenuItemIcon = 2131361809;
        public static final int Droppy_DroppyMenuItemTitle = 2131361810;
        public static final int Droppy_DroppyMenuSeparator = 2131361811;
        public static final int Droppy_DroppyPopup = 2131361812;
        public static final int Popup_Anim_Translate_Alpha = 2131361817;
        public static final int Popup_Windowanimation = 2131361818;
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
        public static final int md_error_label = 2131165430;
        public static final int md_choose_label = 2131165427;
        public static final int app_name = 2131165227;
        public static final int md_back_label = 2131165425;
        public static final int md_cancel_label = 2131165426;
        public static final int md_custom_label = 2131165428;
        public static final int md_done_label = 2131165429;
        public static final int md_presets_label = 2131165431;
        public static final int md_storage_perm_error = 2131165432;
    }

    public static final class layout {
        public static final int calibration_seekbar = 2130903328;
        public static final int empty_item = 2130903383;
        public static final int media_controller = 2130903609;
        public static final int custom_bottom_view_layout = 2130903372;
        public static final int share_view_layout = 2130903747;
        public static final int md_dialog_basic = 2130903587;
        public static final int md_dialog_colorchooser = 2130903588;
        public static final int md_dialog_custom = 2130903589;
        public static final int md_dialog_input = 2130903590;
        public static final int md_dialog_list = 2130903591;
        public static final int md_dialog_progress_indeterminate_horizontal = 2130903594;
        public static final int md_dialog_progress_indeterminate = 2130903593;
        public static final int j_picker_items = 2130903555;
        public static final int titlebar_view_dark = 2130903770;
        public static final int titlebar_view_light = 2130903771;
        public static final int meter_view = 2130903614;
        public static final int uvv_player_controller = 2130903786;
        public static final int uvv_player_seekward = 2130903787;
        public static final int view_expandable = 2130903789;
        public static final int md_dialog_progress = 2130903592;
        public static final int md_listitem_multichoice = 2130903596;
        public static final int md_listitem = 2130903595;
        public static final int md_listitem_singlechoice = 2130903597;
        public static final int md_simplelist_item = 2130903599;
        public static final int md_preference_custom = 2130903598;
        public static final int md_stub_actionbuttons = 2130903600;
        public static final int md_stub_inputpref = 2130903603;
        public static final int md_stub_progress = 2130903604;
        public static final int md_stub_progress_indeterminate = 2130903605;
        public static final int md_stub_progress_indeterminate_horizontal = 2130903606;
        public static final int md_stub_titleframe = 2130903607;
        public static final int md_stub_titleframe_lesspadding = 2130903608;
        public static final int md_stub_colorchooser_custom = 2130903601;
        public static final int md_stub_colorchooser_grid = 2130903602;
        public static final int pull_to_refresh_footer_google = 2130903723;
        public static final int pull_to_refresh_header = 2130903724;
        public static final int pull_to_refresh_header_google = 2130903725;
        public static final int pull_to_refresh_footer = 2130903722;
        public static final int load_more_layout = 2130903566;
    }

    public static final class integer {
        public static final int default_title_indicator_footer_indicator_style = 2131623937;
        public static final int default_underline_indicator_fade_length = 2131623940;
        public static final int default_circle_indicator_orientation = 2131623936;
        public static final int default_underline_indicator_fade_delay = 2131623939;
        public static final int default_title_indicator_line_position = 2131623938;
    }

    public static final class raw {
        public static final int after_upload_voice = 2131099648;
        public static final int bluetooth_over = 2131099650;
        public static final int fence_over = 2131099651;
        public static final int message_beep = 2131099652;
        public static final int power_low = 2131099653;
        public static final int shake_nomatch = 2131099654;
    }

    public static final class id {
        /**
         * ActionSheet bg view Id
         */
        public static final int actionsheet_bg_view_id = 0x7f0d0000;
        /**
         * ActionSheet item Id.
         */
        public static final int actionsheet_cancel_button_id = 0x7f0d0001;

        public static final int item_touch_helper_previous_elevation = 2131558408;
        public static final int tag_item = 2131558418;

        public static final int add = 2131558468;
        public static final int blew = 2131558487;
        public static final int content;
        public static final int icon;
        public static final int title;
        public static final int buttonDefaultNeutral;
        public static final int contentScrollView = 2131560036;
        public static final int customViewFrame;
        public static final int contentListViewFrame = 2131560039;
        public static final int control;
        public static final int contentListView;
        public static final int minMax;
        public static final int buttonDefaultNegative;
        public static final int buttonDefaultPositive;
        public static final int titleFrame;
        public static final int label;
        public static final int colorIndicator = 2131560046;
        public static final int hexInput = 2131560047;
        public static final int colorChooserCustomFrame = 2131560045;
        public static final int colorR = 2131560052;
        public static final int colorRLabel = 2131560051;
        public static final int colorRValue = 2131560053;
        public static final int colorG = 2131560055;
        public static final int colorGLabel = 2131560054;
        public static final int colorGValue = 2131560056;
        public static final int colorB = 2131560058;
        public static final int colorBLabel = 2131560057;
        public static final int colorBValue = 2131560059;
        public static final int colorA = 2131560049;
        public static final int colorALabel = 2131560048;
        public static final int colorAValue = 2131560050;
        public static final int above = 2131558486;
        public static final int anchored = 2131558482;
        public static final int april = 2131558434;
        public static final int august = 2131558435;
        public static final int back = 2131559583;
        public static final int bottom = 2131558492;
        public static final int bottom_fullscreen = 2131560067;
        public static final int bottom_pause = 2131560063;
        public static final int bottom_seekbar = 2131560065;
        public static final int bottom_time = 2131560066;
        public static final int bottom_time_current = 2131560064;
        public static final int cancle = 2131559474;
        public static final int center = 2131558419;
        public static final int center_img = 2131560360;
        public static final int center_play_btn = 2131560354;
        public static final int circle = 2131558422;
        public static final int circular = 2131558466;
        public static final int classic = 2131558488;
        public static final int clickRemove = 2131558446;
        public static final int collapsed = 2131558483;
        public static final int control_layout = 2131560355;
        public static final int dark = 2131558480;
        public static final int datumHeight = 2131558494;
        public static final int datumWidth = 2131558495;
        public static final int december = 2131558436;
        public static final int duration = 2131560006;
        public static final int duration_txt = 2131560362;
        public static final int end = 2131558420;
        public static final int expanded = 2131558484;
        public static final int february = 2131558437;
        public static final int flingRemove = 2131558447;
        public static final int grid = 2131559664;
        public static final int has_played = 2131560359;
        public static final int has_played_txt = 2131560361;
        public static final int hidden = 2131558485;
        public static final int highlight = 2131558465;
        public static final int horizon = 2131558474;
        public static final int horizontal = 2131558467;
        public static final int image_center_bg = 2131560069;
        public static final int ivArrow = 2131560270;
        public static final int ivLoadMore = 2131560269;
        public static final int ivRefresh = 2131560272;
        public static final int ivSuccess = 2131560268;
        public static final int j_layout1 = 2131559991;
        public static final int j_layout2 = 2131559993;
        public static final int j_layout3 = 2131559995;
        public static final int j_options1 = 2131559992;
        public static final int j_options2 = 2131559994;
        public static final int j_options3 = 2131559996;
        public static final int january = 2131558438;
        public static final int july = 2131558439;
        public static final int june = 2131558440;
        public static final int key_background = 2131558409;
        public static final int keyboard = 2131558410;
        public static final int layout_bottom = 2131558849;
        public static final int layout_center = 2131560068;
        public static final int layout_top = 2131559942;
        public static final int leftTextView = 2131560337;
        public static final int leftTextView2 = 2131560338;
        public static final int left_view_layout = 2131560336;
        public static final int light = 2131558481;
        public static final int linear = 2131558496;
        public static final int load_more_title = 2131560013;
        public static final int loading_layout = 2131560015;
        public static final int loading_text = 2131560352;
        public static final int march = 2131558441;
        public static final int may = 2131558442;
        public static final int multiply = 2131558469;
        public static final int none = 2131558458;
        public static final int normal = 2131558462;
        public static final int not_show = 2131558431;
        public static final int november = 2131558443;
        public static final int october = 2131558444;
        public static final int onDown = 2131558448;
        public static final int onLongPress = 2131558449;
        public static final int onMove = 2131558450;
        public static final int progress_center = 2131560070;
        public static final int progress_wheel = 2131558658;
        public static final int progressbar = 2131559598;
        public static final int progressbar_txt = 2131560363;
        public static final int qq_layout = 2131560315;
        public static final int qq_zone_layout = 2131560316;
        public static final int ratio_16_9 = 2131558423;
        public static final int ratio_1_1 = 2131558424;
        public static final int ratio_3_4 = 2131558425;
        public static final int ratio_4_3 = 2131558426;
        public static final int ratio_9_16 = 2131558427;
        public static final int ratio_custom = 2131558428;
        public static final int ratio_fit_image = 2131558429;
        public static final int ratio_free = 2131558430;
        public static final int rightImageView = 2131560340;
        public static final int rightTextView = 2131560342;
        public static final int rightTextView2 = 2131560341;
        public static final int right_view_layout = 2131560339;
        public static final int root;
        public static final int rule = 2131559431;
        public static final int scale = 2131558489;
        public static final int scale_button = 2131560357;
        public static final int screen = 2131558470;
        public static final int scrollview = 2131558415;
        public static final int seekbar = 2131560358;
        public static final int september = 2131558445;
        public static final int show_always = 2131558432;
        public static final int show_on_touch = 2131558433;
        public static final int sina_layout = 2131560314;
        public static final int skin_title_layout = 2131560335;
        public static final int smart = 2131558497;
        public static final int src_atop = 2131558471;
        public static final int src_in = 2131558472;
        public static final int src_over = 2131558473;
        public static final int start = 2131558421;
        public static final int statusbar_flag = 2131558687;
        public static final int titleRightIcon = 2131560345;
        public static final int titleTextView = 2131560344;
        public static final int title_layout = 2131558625;
        public static final int title_part = 2131560353;
        public static final int title_progress_wheel = 2131560343;
        public static final int top = 2131558493;
        public static final int top_title = 2131560062;
        public static final int triangle = 2131558490;
        public static final int turn_button = 2131560356;
        public static final int tvLoadMore = 2131560267;
        public static final int tvRefresh = 2131560271;
        public static final int underline = 2131558491;
        public static final int vertical = 2131558475;
        public static final int view_expandable_contentLayout = 2131560365;
        public static final int view_expandable_headerlayout = 2131560364;
        public static final int wechat_circle_layout = 2131560313;
        public static final int wechat_layout = 2131560312;

        // Assigned at class initialization, so these are not compile-time constants
        static {
            content = 2131558571;
            icon = 2131558498;
            title = 2131558733;
            buttonDefaultNeutral = 2131560042;
            customViewFrame = 2131560037;
            control = 2131560041;
            contentListView = 2131560040;
            minMax = 2131560038;
            buttonDefaultNegative = 2131560043;
            buttonDefaultPositive = 2131560044;
            titleFrame = 2131560061;
            label = 2131560060;
            root = 2131559356;
        }
    }

    public static final class drawable {
        public static final int C33000000 = 2130839130;
        public static final int abc_btn_check_to_on_mtrl_000 = 2130837505;
        public static final int abc_btn_check_to_on_mtrl_015 = 2130837506;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2130837508;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2130837509;
        public static final int above_shadow = 2130837510;

        public static final int abc_btn_check_material;
        public static final int abc_btn_radio_material;

        public static final int actionsheet_bottom_normal = 2130837512;
        public static final int actionsheet_bottom_pressed = 2130837513;
        public static final int actionsheet_middle_normal = 2130837514;
        public static final int actionsheet_middle_pressed = 2130837515;
        public static final int actionsheet_single_normal = 2130837516;
        public static final int actionsheet_single_pressed = 2130837517;
        public static final int actionsheet_top_normal = 2130837518;
        public static final int actionsheet_top_pressed = 2130837519;
        public static final int ad_jump_bg = 2130837520;
        public static final int add_breed = 2130837521;
        public static final int add_icon = 2130837522;
        public static final int add_icon_clicked = 2130837523;
        public static final int add_pet_food = 2130837524;
        public static final int address_icon = 2130837525;
        public static final int adopt_collected = 2130837527;
        public static final int adopt_deal = 2130837528;
        public static final int adopt_in_review_fail = 2130837529;
        public static final int adopt_in_review_icon = 2130837530;
        public static final int adopt_publish = 2130837531;
        public static final int adopt_un_collect = 2130837532;
        public static final int adopted_status_icon = 2130837533;
        public static final int age_convert_result_cat_img = 2130837534;
        public static final int age_convert_result_dog_img = 2130837535;
        public static final int all_breed_icon = 2130837536;
        public static final int arrow_down_icon = 2130837537;
        public static final int auth_avatar_no = 2130837538;
        public static final int auth_avatar_yse = 2130837539;
        public static final int auth_defaul_icon = 2130837540;
        public static final int auth_no_icon = 2130837541;
        public static final int auth_ok_icon = 2130837542;
        public static final int auth_pending_icon = 2130837543;
        public static final int authentication_example_img = 2130837544;
        public static final int authentication_example_img_big = 2130837545;
        public static final int authentication_icon = 2130837546;
        public static final int back = 2130837547;
        public static final int background_tab = 2130837549;
        public static final int below_shadow = 2130837550;
        public static final int bg_add_attention = 2130837551;
        public static final int bg_add_attention_userspace = 2130837552;
        public static final int bg_add_column = 2130837553;
        public static final int bg_blue_corner = 2130837554;
        public static final int bg_f9f9f9_cccccc = 2130837558;
        public static final int bg_find_friends = 2130837559;
        public static final int bg_news_keyword = 2130837560;
        public static final int bg_news_share = 2130837561;
        public static final int bg_receive = 2130837562;
        public static final int bg_recommend = 2130837563;
        public static final int bg_searching = 2130837564;
        public static final int bg_send = 2130837565;
        public static final int bg_tag_blue = 2130837566;
        public static final int bg_tag_news_detail = 2130837567;
        public static final int bg_tag_video = 2130837568;
        public static final int bg_tag_white = 2130837569;

        public static final int bg_transparent_corner = 2130837574;

        public static final int bg_white_corner = 2130837577;
        public static final int bg_white_corner_shadow50_stoke_1 = 2130837578;
        public static final int blue_tooth_close = 2130837579;
        public static final int blue_tooth_open = 2130837580;
        public static final int bluetooth_off = 2130837581;
        public static final int bluetooth_on = 2130837582;
        public static final int breed_delete = 2130837584;
        public static final int bt_bg_popupmenu = 2130837585;
        public static final int btn_back = 2130837586;
        public static final int btn_chat = 2130837588;
        public static final int btn_chat_press = 2130837589;
        public static final int btn_like = 2130837590;
        public static final int btn_like_press = 2130837591;

        public static final int corners_8f000000_18 = 2130837737;

        public static final int btn_selected = 2130837592;
        public static final int btn_unlike = 2130837596;
        public static final int btn_unlike_press = 2130837597;
        public static final int btn_unselected = 2130837598;
        public static final int bubble_download_more = 2130837599;
        public static final int bubble_downloaded_icon = 2130837600;
        public static final int bubble_input_bar_bg = 2130837601;
        public static final int bubble_input_bar_clear = 2130837602;
        public static final int bubble_input_bar_close = 2130837603;
        public static final int bubble_input_bar_done = 2130837604;
        public static final int bubble_manager_delete_icon = 2130837605;
        public static final int bubble_market_topbar_bg = 2130837606;
        public static final int button_action = 2130837609;
        public static final int button_action_dark_selector = 2130837610;
        public static final int button_action_selector = 2130837611;
        public static final int button_sub_action = 2130837614;
        public static final int button_sub_action_dark_selector = 2130837615;
        public static final int button_sub_action_selector = 2130837616;
        public static final int button_sub_action_touch = 2130837617;
        public static final int c1a1a1a = 2130839131;
        public static final int calculator_back = 2130837618;
        public static final int camera_mask_bottom = 2130837619;
        public static final int camera_mask_top = 2130837620;
        public static final int card_city_service = 2130837621;
        public static final int card_hardware_icon = 2130837622;
        public static final int cc507daf = 2130839132;
        public static final int charm_info_windows_icon = 2130837623;
        public static final int charm_info_windows_red_point = 2130837624;
        public static final int charm_rank_first_background = 2130837625;
        public static final int chat_add_pannel_bg = 2130837626;
        public static final int chat_add_pannel_camera = 2130837627;
        public static final int chat_add_pannel_chat_chat_ground = 2130837628;
        public static final int chat_add_pannel_gift = 2130837629;
        public static final int chat_add_pannel_location = 2130837630;
        public static final int chat_add_pannel_petcard = 2130837631;
        public static final int chat_add_pannel_picture = 2130837632;
        public static final int chat_add_pannel_trans_press = 2130837633;
        public static final int chat_add_pannel_video = 2130837634;
        public static final int chat_background_bg_img_other = 2130837635;
        public static final int chat_background_bg_myself = 2130837636;
        public static final int chat_background_bg_other = 2130837637;
        public static final int chat_background_download = 2130837638;
        public static final int chat_background_img_bg_myself = 2130837639;
        public static final int chat_empty = 2130837640;
        public static final int chat_face_delete = 2130837641;
        public static final int chat_item_myself_content_bg = 2130837642;
        public static final int chat_item_myself_image_bg = 2130837643;
        public static final int chat_item_other_content_bg = 2130837644;
        public static final int chat_item_other_image_bg = 2130837645;
        public static final int chat_item_voice_volum_myself = 2130837646;
        public static final int chat_item_voice_volum_myself_0 = 2130837647;
        public static final int chat_item_voice_volum_myself_1 = 2130837648;
        public static final int chat_item_voice_volum_myself_2 = 2130837649;
        public static final int chat_item_voice_volum_other = 2130837650;
        public static final int chat_item_voice_volum_other_0 = 2130837651;
        public static final int chat_item_voice_volum_other_1 = 2130837652;
        public static final int chat_item_voice_volum_other_2 = 2130837653;
        public static final int chat_share_video_icon = 2130837654;
        public static final int chat_time_line_bg = 2130837655;
        public static final int chat_unattentiom_icon = 2130837656;
        public static final int chat_upload_progress_bg = 2130837657;
        public static final int chat_video_default_bg = 2130837658;
        public static final int chat_voice_unread_icon = 2130837659;
        public static final int checkbox_flash = 2130837660;
        public static final int checkbox_light_grating = 2130837661;
        public static final int checkbox_share_video = 2130837662;
        public static final int checkbox_switch_camera = 2130837663;
        public static final int choice_location_marker = 2130837664;
        public static final int circle_clickoverlay = 2130837665;
        public static final int circle_clickoverlay_14000000 = 2130837666;
        public static final int city_shop_location_icon = 2130837667;
        public static final int city_shop_location_icon_sel = 2130837668;
        public static final int city_shop_location_icon_white = 2130837669;
        public static final int clickoverlay = 2130839133;
        public static final int collect_icon = 2130837670;
        public static final int collect_while = 2130837671;
        public static final int collected_icon = 2130837672;
        public static final int comment_while = 2130837673;
        public static final int complete_icon = 2130837716;
        public static final int controller_close = 2130837717;
        public static final int controller_flip = 2130837718;
        public static final int controller_input = 2130837719;
        public static final int controller_zoom = 2130837720;
        public static final int corners_008850_8 = 2130837721;
        public static final int corners_1b1e21_background = 2130837722;
        public static final int corners_4f7daf_4 = 2130837723;
        public static final int corners_4f7daf_right_bottom = 2130837724;
        public static final int corners_507daf_2_stroke_ffffff_bg = 2130837725;
        public static final int corners_507daf_bg = 2130837726;
        public static final int corners_507daf_bg_2 = 2130837727;
        public static final int corners_507daf_bg_big = 2130837728;
        public static final int corners_507daf_stroke_bg = 2130837729;
        public static final int corners_507daf_stroke_bg_press = 2130837730;
        public static final int corners_55000000_background = 2130837731;
        public static final int corners_5788ff_6 = 2130837732;
        public static final int corners_5a000000_26dp_bg = 2130837733;
        public static final int corners_66000000_72_background = 2130837734;
        public static final int corners_66000000_8 = 2130837735;
        public static final int corners_6da2dd_5dp = 2130837736;
        public static final int corners_99507daf_bg = 2130837738;
        public static final int corners_999999_12_stroke_000000_bg = 2130837739;
        public static final int corners_99f2473d_1 = 2130837740;
        public static final int corners_a2ce3d_background = 2130837741;
        public static final int corners_b4ffffff_8_background = 2130837742;
        public static final int corners_b8b8b8_background = 2130837743;
        public static final int corners_ba000000_8 = 2130837744;
        public static final int corners_bar_comment_sendbutton_background_orange = 2130837745;
        public static final int corners_bar_comment_sendbutton_background_while = 2130837746;
        public static final int corners_blue_background = 2130837747;
        public static final int corners_c464646_9 = 2130837748;
        public static final int corners_cccccc_12_stroke_ffffff_bg = 2130837749;
        public static final int corners_cccccc_2_stroke_ffffff = 2130837750;
        public static final int corners_cccccc_4 = 2130837751;
        public static final int corners_cccccc_6 = 2130837752;
        public static final int corners_ccf2473d_6 = 2130837753;
        public static final int corners_clickoverlay_14_bottom = 2130837754;
        public static final int corners_clickoverlay_7_bottom = 2130837755;
        public static final int corners_clickoverlay_7_round = 2130837756;
        public static final int corners_clickoverlay_7_top = 2130837757;
        public static final int corners_comprehensive_background = 2130837758;
        public static final int corners_d8f1ee_4 = 2130837759;
        public static final int corners_dash_56 = 2130837760;
        public static final int corners_dash_70 = 2130837761;
        public static final int corners_dash_90 = 2130837762;
        public static final int corners_download_background = 2130837763;
        public static final int corners_download_background_gray = 2130837764;
        public static final int corners_download_background_gray_2 = 2130837765;
        public static final int corners_download_background_green = 2130837766;
        public static final int corners_dynamic_background_gray = 2130837767;
        public static final int corners_e3f3f2_10 = 2130837768;
        public static final int corners_ee463d_3 = 2130837769;
        public static final int corners_f2473d_2_stroke_ffffff = 2130837770;
        public static final int corners_f2473d_background = 2130837771;
        public static final int corners_f2473d_right_bottom = 2130837772;
        public static final int corners_f2f2f2_bottom = 2130837773;
        public static final int corners_f4f4f4_13 = 2130837774;
        public static final int corners_f4f4f4_16 = 2130837775;
        public static final int corners_f4f4f4_16_background = 2130837776;
        public static final int corners_f4f4f4_16_background_left = 2130837777;
        public static final int corners_f4f4f4_16_background_right = 2130837778;
        public static final int corners_f4f4f4_24_background = 2130837779;
        public static final int corners_f4f4f4_4 = 2130837780;
        public static final int corners_f4f4f4_8_background = 2130837781;
        public static final int corners_f4f4f4_bg = 2130837782;
        public static final int corners_f7f7f7_dadada_bg = 2130837783;
        public static final int corners_f9f9f9_16_background = 2130837784;
        public static final int corners_ff92b1_bottom = 2130837785;
        public static final int corners_ffffff_10_stroke_c7ecec_3 = 2130837786;
        public static final int corners_ffffff_14_bottom = 2130837787;
        public static final int corners_ffffff_17_round = 2130837788;
        public static final int corners_ffffff_4 = 2130837789;
        public static final int corners_ffffff_7_bottom = 2130837790;
        public static final int corners_ffffff_7_round = 2130837791;
        public static final int corners_ffffff_7_top = 2130837792;
        public static final int corners_ffffff_8_background = 2130837793;
        public static final int corners_gray_48 = 2130837794;
        public static final int corners_gray_background = 2130837795;
        public static final int corners_gray_background_small = 2130837796;
        public static final int corners_gray_stroke = 2130837797;
        public static final int corners_green_background = 2130837798;
        public static final int corners_half_alpha_black_background = 2130837799;
        public static final int corners_half_alpha_blue_background = 2130837800;
        public static final int corners_help_essence_background = 2130837801;
        public static final int corners_help_hot_background = 2130837802;
        public static final int corners_hot_background = 2130837803;
        public static final int corners_information_time_stroke_background = 2130837804;
        public static final int corners_orange_background = 2130837805;
        public static final int corners_point_gray = 2130837806;
        public static final int corners_point_gray_blue = 2130837807;
        public static final int corners_point_vi = 2130837808;
        public static final int corners_remove_background = 2130837809;
        public static final int corners_send_verify_code_btn_bg = 2130837810;
        public static final int corners_send_verify_code_btn_bg_gray = 2130837811;
        public static final int corners_shop_confrim_order_orange_background = 2130837812;
        public static final int corners_shop_order_stroke_while_background = 2130837813;
        public static final int corners_shop_task_detail_blue_background = 2130837814;
        public static final int corners_stroke_1a000000_background_4dffffff_15 = 2130837815;
        public static final int corners_stroke_3dp_999999_white = 2130837816;
        public static final int corners_stroke_507daf_transparent_bg_small = 2130837817;
        public static final int corners_stroke_999999_background_f9f9f9_4 = 2130837818;
        public static final int corners_stroke_f56c64_bg = 2130837819;
        public static final int corners_stroke_ffffff_background_bfddff_15 = 2130837820;
        public static final int corners_stroke_ffffff_background_ffc7c4_15 = 2130837821;
        public static final int corners_stroke_gray_20dp_bg_press = 2130837822;
        public static final int corners_stroke_gray_share_like_background = 2130837823;
        public static final int corners_stroke_gray_share_like_bg_press = 2130837824;
        public static final int corners_stroke_gray_transparent_bg_small = 2130837825;
        public static final int corners_stroke_red_share_background = 2130837826;
        public static final int corners_stroke_transparent_background_f4f4f4_5px = 2130837827;
        public static final int corners_stroke_transparent_background_ffcc60_5px = 2130837828;
        public static final int corners_stroke_vi_transparent_bg = 2130837829;
        public static final int corners_stroke_vi_transparent_bg_press = 2130837830;
        public static final int corners_stroke_vi_transparent_bg_small = 2130837831;
        public static final int corners_stroke_white_background = 2130837832;
        public static final int corners_stroke_white_background_small = 2130837833;

        public static final int corners_stroke_white_background_small_8 = 0x7f02014a;
        public static final int corners_stroke_white_background_small_press = 0x7f02014b;
        public static final int corners_stroke_white_transparent_small = 0x7f02014c;
        public static final int corners_test_bg = 0x7f02014d;
        public static final int corners_toast_bg = 0x7f02014e;
        public static final int corners_transparent_11_stroke_bfddff = 0x7f02014f;
        public static final int corners_transparent_11_stroke_ffc7c4 = 0x7f020150;
        public static final int corners_vi_48 = 0x7f020151;
        public static final int corners_vi_background = 0x7f020152;
        public static final int corners_vi_background_14 = 0x7f020153;
        public static final int corners_vi_background_pressed = 0x7f020154;
        public static final int corners_vi_background_small = 0x7f020155;
        public static final int corners_vi_button_selector = 0x7f020156;
        public static final int corners_white_11_stroke_bfddff = 0x7f020157;
        public static final int corners_white_11_stroke_ffc7c4 = 0x7f020158;
        public static final int corners_white_16 = 0x7f020159;
        public static final int corners_white_4_left_bottom = 0x7f02015a;
        public static final int corners_white_6 = 0x7f02015b;
        public static final int corners_white_8 = 0x7f02015c;
        public static final int corners_white_background = 0x7f02015d;
        public static final int corners_white_background_press = 0x7f02015e;
        public static final int corners_white_background_with_stroke = 0x7f02015f;
        public static final int corners_white_background_with_stroke_5dp = 0x7f020160;
        public static final int crop_progress_icon = 0x7f020161;
        public static final int crop_progress_tail = 0x7f020162;
        public static final int crop_video_left = 0x7f020163;
        public static final int crop_video_progress = 0x7f020164;
        public static final int crop_video_right = 0x7f020165;
        public static final int custom_progress = 0x7f020166;
        public static final int daily_feed_icon = 0x7f020167;
        public static final int dash = 0x7f020168;
        public static final int default_account_info_icon = 0x7f020169;
        public static final int default_chat_background_item = 0x7f02016a;
        public static final int default_check = 0x7f02016b;
        public static final int default_check_s = 0x7f02016c;
        public static final int default_empty_black_user = 0x7f02016d;
        public static final int default_face_middle = 0x7f02016e;
        public static final int default_gift_icon = 0x7f02016f;
        public static final int default_location_thumb = 0x7f020170;
        public static final int default_mall_goods_icon_rectangle = 0x7f020171;
        public static final int default_menu_item_background = 0x7f020660;
        public static final int default_menu_separator_background = 0x7f020661;
        public static final int default_persion_big = 0x7f020172;
        public static final int default_persion_middle = 0x7f020173;
        public static final int default_persion_small = 0x7f020174;
        public static final int default_pet_big = 0x7f020175;
        public static final int default_pet_info_icon = 0x7f020176;
        public static final int default_pet_middle = 0x7f020177;
        public static final int default_pet_small = 0x7f020178;
        public static final int default_pic_circle_less = 0x7f020179;
        public static final int default_pic_l = 0x7f02017a;
        public static final int default_pic_m = 0x7f02017b;
        public static final int default_pic_pet_food_big = 0x7f02017c;
        public static final int default_pic_pet_food_middle = 0x7f02017d;
        public static final int default_pic_s = 0x7f02017e;
        public static final int default_pic_xs = 0x7f02017f;
        public static final int default_popup_background = 0x7f020662;
        public static final int default_share_party = 0x7f020180;
        public static final int default_tools_icom = 0x7f020181;
        public static final int default_video_thumb = 0x7f020182;
        public static final int detail_icon = 0x7f020183;
        public static final int divider = 0x7f020187;
        public static final int divider_bg = 0x7f020188;
        public static final int divider_bg_black = 0x7f020189;
        public static final int divider_height11dp_bg = 0x7f02018a;
        public static final int divider_hori = 0x7f02018b;
        public static final int divider_hori_7 = 0x7f02018c;
        public static final int divider_list = 0x7f02018d;
        public static final int divider_vertical = 0x7f02018e;
        public static final int divider_vertical_11 = 0x7f02018f;
        public static final int divider_vertical_black = 0x7f020190;
        public static final int down_icon = 0x7f020191;
        public static final int down_icon_clicked = 0x7f020192;
        public static final int download_while = 0x7f020193;
        public static final int droppy_list_item_normal = 0x7f020194;
        public static final int droppy_list_item_pressed = 0x7f020195;
        public static final int droppy_list_item_selector = 0x7f020196;
        public static final int droppy_separator_background = 0x7f020197;
        public static final int drugs_dosage_keyboard_btn_normal = 0x7f020198;
        public static final int drugs_dosage_keyboard_btn_pressed = 0x7f020199;
        public static final int drugs_dosage_keyboard_btn_selector = 0x7f02019a;
        public static final int eeeeee = 0x7f020663;
        public static final int emoji_1f370 = 0x7f02019b;
        public static final int emoji_1f381 = 0x7f02019c;
        public static final int emoji_1f382 = 0x7f02019d;
        public static final int emoji_1f389 = 0x7f02019e;
        public static final int emoji_1f40d = 0x7f02019f;
        public static final int emoji_1f414 = 0x7f0201a0;
        public static final int emoji_1f41d = 0x7f0201a1;
        public static final int emoji_1f422 = 0x7f0201a2;
        public static final int emoji_1f424 = 0x7f0201a3;
        public static final int emoji_1f428 = 0x7f0201a4;
        public static final int emoji_1f429 = 0x7f0201a5;
        public static final int emoji_1f42d = 0x7f0201a6;
        public static final int emoji_1f42e = 0x7f0201a7;
        public static final int emoji_1f42f = 0x7f0201a8;
        public static final int emoji_1f430 = 0x7f0201a9;
        public static final int emoji_1f431 = 0x7f0201aa;
        public static final int emoji_1f434 = 0x7f0201ab;
        public static final int emoji_1f435 = 0x7f0201ac;
        public static final int emoji_1f436 = 0x7f0201ad;
        public static final int emoji_1f437 = 0x7f0201ae;
        public static final int emoji_1f438 = 0x7f0201af;
        public static final int emoji_1f439 = 0x7f0201b0;
        public static final int emoji_1f43b = 0x7f0201b1;
        public static final int emoji_1f43c = 0x7f0201b2;
        public static final int emoji_1f440 = 0x7f0201b3;
        public static final int emoji_1f446 = 0x7f0201b4;
        public static final int emoji_1f447 = 0x7f0201b5;
        public static final int emoji_1f448 = 0x7f0201b6;
        public static final int emoji_1f449 = 0x7f0201b7;
        public static final int emoji_1f44a = 0x7f0201b8;
        public static final int emoji_1f44c = 0x7f0201b9;
        public static final int emoji_1f44d = 0x7f0201ba;
        public static final int emoji_1f44e = 0x7f0201bb;
        public static final int emoji_1f44f = 0x7f0201bc;
        public static final int emoji_1f47b = 0x7f0201bd;
        public static final int emoji_1f47f = 0x7f0201be;
        public static final int emoji_1f493 = 0x7f0201bf;
        public static final int emoji_1f494 = 0x7f0201c0;
        public static final int emoji_1f4a9 = 0x7f0201c1;
        public static final int emoji_1f601 = 0x7f0201c2;
        public static final int emoji_1f602 = 0x7f0201c3;
        public static final int emoji_1f603 = 0x7f0201c4;
        public static final int emoji_1f604 = 0x7f0201c5;
        public static final int emoji_1f609 = 0x7f0201c6;
        public static final int emoji_1f60a = 0x7f0201c7;
        public static final int emoji_1f60c = 0x7f0201c8;
        public static final int emoji_1f60d = 0x7f0201c9;
        public static final int emoji_1f60e = 0x7f0201ca;
        public static final int emoji_1f60f = 0x7f0201cb;
        public static final int emoji_1f612 = 0x7f0201cc;
        public static final int emoji_1f613 = 0x7f0201cd;
        public static final int emoji_1f614 = 0x7f0201ce;
        public static final int emoji_1f616 = 0x7f0201cf;
        public static final int emoji_1f618 = 0x7f0201d0;
        public static final int emoji_1f61a = 0x7f0201d1;
        public static final int emoji_1f61c = 0x7f0201d2;
        public static final int emoji_1f61d = 0x7f0201d3;
        public static final int emoji_1f61e = 0x7f0201d4;
        public static final int emoji_1f620 = 0x7f0201d5;
        public static final int emoji_1f621 = 0x7f0201d6;
        public static final int emoji_1f622 = 0x7f0201d7;
        public static final int emoji_1f623 = 0x7f0201d8;
        public static final int emoji_1f625 = 0x7f0201d9;
        public static final int emoji_1f627 = 0x7f0201da;
        public static final int emoji_1f628 = 0x7f0201db;
        public static final int emoji_1f62a = 0x7f0201dc;
        public static final int emoji_1f62d = 0x7f0201dd;
        public static final int emoji_1f630 = 0x7f0201de;
        public static final int emoji_1f631 = 0x7f0201df;
        public static final int emoji_1f632 = 0x7f0201e0;
        public static final int emoji_1f633 = 0x7f0201e1;
        public static final int emoji_1f637 = 0x7f0201e2;
        public static final int emoji_1f63b = 0x7f0201e3;
        public static final int emoji_1f63d = 0x7f0201e4;
        public static final int emoji_1f648 = 0x7f0201e5;
        public static final int emoji_1f649 = 0x7f0201e6;
        public static final int emoji_1f64c = 0x7f0201e7;
        public static final int emoji_1f64f = 0x7f0201e8;
        public static final int emoji_263a = 0x7f0201e9;
        public static final int emoji_270c = 0x7f0201ea;
        public static final int emoji_add_icon = 0x7f0201eb;
        public static final int event_center = 0x7f0201ec;
        public static final int event_default = 0x7f0201ed;
        public static final int expert_help_detail_line = 0x7f0201ee;
        public static final int expert_help_floor_host_flag = 0x7f0201ef;
        public static final int expert_help_list_head_item_bg = 0x7f0201f0;
        public static final int expert_hospital_summary = 0x7f0201f1;
        public static final int expert_individual_resume = 0x7f0201f2;
        public static final int expert_list_title = 0x7f0201f3;
        public static final int expert_speciality = 0x7f0201f4;
        public static final int expert_vip_icon = 0x7f0201f5;
        public static final int face_banner_background = 0x7f0201f6;
        public static final int face_detail_background = 0x7f0201f7;
        public static final int face_pop_background = 0x7f0201f8;
        public static final int face_preview_default = 0x7f0201f9;
        public static final int face_sort_img = 0x7f0201fa;
        public static final int face_state_background = 0x7f0201fb;
        public static final int fans_guard_more = 0x7f0201fc;
        public static final int favorites_checkbox = 0x7f0201fd;
        public static final int feed_guide_icon = 0x7f0201fe;
        public static final int feed_today = 0x7f0201ff;
        public static final int filter_option = 0x7f020200;
        public static final int filter_seek_background = 0x7f020201;
        public static final int filter_seek_bar_icon = 0x7f020202;
        public static final int filter_seek_drawable = 0x7f020203;
        public static final int filter_seek_progress = 0x7f020204;
        public static final int filter_snow = 0x7f020205;
        public static final int find_adopt = 0x7f020206;
        public static final int find_apps = 0x7f020207;
        public static final int find_commonweal = 0x7f020208;
        public static final int find_game = 0x7f020209;
        public static final int find_helper = 0x7f02020a;
        public static final int find_mate = 0x7f02020b;
        public static final int find_shop = 0x7f02020c;
        public static final int find_weight_test_icon = 0x7f02020d;
        public static final int find_wiki = 0x7f02020e;
        public static final int float_record_close_icon = 0x7f02020f;
        public static final int float_record_switch_icon = 0x7f020210;
        public static final int foot_blue = 0x7f020211;
        public static final int foot_gray = 0x7f020212;
        public static final int foot_red = 0x7f020213;
        public static final int foot_white = 0x7f020214;
        public static final int forward_attention_icon = 0x7f020215;
        public static final int forward_fans_icon = 0x7f020216;
        public static final int forward_friend_icon = 0x7f020217;
        public static final int fpsmeterring_bad = 0x7f020218;
        public static final int fpsmeterring_good = 0x7f020219;
        public static final int fpsmeterring_medium = 0x7f02021a;
        public static final int game_detail_banner_bottom_bg = 0x7f02021b;
        public static final int gift_add = 0x7f02021c;
        public static final int gift_bottom_shadow = 0x7f02021d;
        public static final int gift_charm_first_icon = 0x7f02021e;
        public static final int gift_charm_icon = 0x7f02021f;
        public static final int gift_charm_icon_mine = 0x7f020220;
        public static final int gift_diamond_icon = 0x7f020221;
        public static final int gift_dish_icon = 0x7f020222;
        public static final int gift_dish_shadow = 0x7f020223;
        public static final int gift_fans_first_icon = 0x7f020224;
        public static final int gift_fans_icon = 0x7f020225;
        public static final int gift_fans_mine = 0x7f020226;
        public static final int gift_fans_second_icon = 0x7f020227;
        public static final int gift_fans_third_icon = 0x7f020228;
        public static final int gift_gold_icon = 0x7f020229;
        public static final int gift_guard_icon = 0x7f02022a;
        public static final int gift_light = 0x7f02022b;
        public static final int gift_minus = 0x7f02022c;
        public static final int gift_pride_first_icon = 0x7f02022d;
        public static final int gift_pride_icon = 0x7f02022e;
        public static final int gift_pride_icon_mine = 0x7f02022f;
        public static final int gift_prince_diamond_icon = 0x7f020230;
        public static final int gift_prince_gold_icon = 0x7f020231;
        public static final int gift_rank_first_icon = 0x7f020232;
        public static final int gift_rank_second_icon = 0x7f020233;
        public static final int gift_rank_third_icon = 0x7f020234;
        public static final int gift_send_dish = 0x7f020235;
        public static final int gift_send_dish_shadow = 0x7f020236;
        public static final int gift_top_bar = 0x7f020237;
        public static final int gift_un_add = 0x7f020238;
        public static final int gift_un_minus = 0x7f020239;
        public static final int gold_mall = 0x7f02023a;
        public static final int gold_sign = 0x7f02023b;
        public static final int gold_store = 0x7f02023c;
        public static final int goto_top_icon = 0x7f02023d;
        public static final int gps_icon = 0x7f02023e;
        public static final int gray_circle = 0x7f02023f;
        public static final int guide_1_widget_1 = 0x7f020240;
        public static final int guide_1_widget_2 = 0x7f020241;
        public static final int guide_1_widget_3 = 0x7f020242;
        public static final int guide_1_widget_4 = 0x7f020243;
        public static final int guide_2_widget_1 = 0x7f020244;
        public static final int guide_2_widget_2 = 0x7f020245;
        public static final int guide_2_widget_3 = 0x7f020246;
        public static final int guide_2_widget_4 = 0x7f020247;
        public static final int guide_3_widget_1 = 0x7f020248;
        public static final int guide_3_widget_2 = 0x7f020249;
        public static final int guide_3_widget_3 = 0x7f02024a;
        public static final int guide_3_widget_4 = 0x7f02024b;
        public static final int guide_4_widget_1 = 0x7f02024c;
        public static final int guide_4_widget_2 = 0x7f02024d;
        public static final int guide_4_widget_3 = 0x7f02024e;
        public static final int guide_4_widget_4 = 0x7f02024f;
        public static final int guide_start_bg = 0x7f020250;
        public static final int guide_version_img = 0x7f020251;
        public static final int half_black = 0x7f020664;
        public static final int hardware_bing_illustration_icon = 0x7f020252;
        public static final int hardware_blue_no_connect = 0x7f020253;
        public static final int hardware_button_footprint_select = 0x7f020254;
        public static final int hardware_button_health_select = 0x7f020255;
        public static final int hardware_button_location_select = 0x7f020256;
        public static final int hardware_button_unselect = 0x7f020257;
        public static final int hardware_footprint = 0x7f020258;
        public static final int hardware_footprint_selector = 0x7f020259;
        public static final int hardware_health = 0x7f02025a;
        public static final int hardware_health_selector = 0x7f02025b;
        public static final int hardware_location = 0x7f02025c;
        public static final int hardware_location_selector = 0x7f02025d;
        public static final int hardware_off = 0x7f02025e;
        public static final int hardware_offline_icon = 0x7f02025f;
        public static final int hardware_restart = 0x7f020260;
        public static final int hardware_switch_select = 0x7f020261;
        public static final int hardware_switch_selector = 0x7f020262;
        public static final int hardware_switch_unselect = 0x7f020263;
        public static final int hardware_unbound_icon = 0x7f020264;
        public static final int health_pet_icon = 0x7f020265;
        public static final int help_category_more_img = 0x7f020266;
        public static final int help_conservation = 0x7f020267;
        public static final int help_conservation_flag = 0x7f020268;
        public static final int help_detail_line_separation_expert = 0x7f020269;
        public static final int help_detail_line_separation_expert_icon = 0x7f02026a;
        public static final int help_detail_line_separation_hot = 0x7f02026b;
        public static final int help_detail_line_separation_hot_icon = 0x7f02026c;
        public static final int help_essence_flag = 0x7f02026d;
        public static final int help_hot_flag = 0x7f02026e;
        public static final int help_hot_icon = 0x7f02026f;
        public static final int help_icon_comment = 0x7f020270;
        public static final int help_icon_comment_gray = 0x7f020271;
        public static final int help_icon_time = 0x7f020272;
        public static final int help_medical = 0x7f020273;
        public static final int help_medical_flag = 0x7f020274;
        public static final int help_miltiple_flag = 0x7f020275;
        public static final int help_new_flag = 0x7f020276;
        public static final int help_pic_flag = 0x7f020277;
        public static final int help_public_add_img2 = 0x7f020278;
        public static final int help_public_add_pet = 0x7f020279;
        public static final int help_public_delete = 0x7f02027a;
        public static final int help_public_pet_icon = 0x7f02027b;
        public static final int help_public_type_icon = 0x7f02027c;
        public static final int help_recomment_icon = 0x7f02027d;
        public static final int help_review_bg = 0x7f02027e;
        public static final int help_review_detail_head_bg = 0x7f02027f;
        public static final int help_top_flag = 0x7f020280;
        public static final int help_train_flag = 0x7f020281;
        public static final int help_training = 0x7f020282;
        public static final int help_useful_icon = 0x7f020283;
        public static final int help_useful_icon_gray = 0x7f020284;
        public static final int honor_1401_4000 = 0x7f020285;
        public static final int honor_15801_26200 = 0x7f020286;
        public static final int honor_1_200 = 0x7f020287;
        public static final int honor_201_1400 = 0x7f020288;
        public static final int honor_26201_40400 = 0x7f020289;
        public static final int honor_4001_8600 = 0x7f02028a;
        public static final int honor_40401 = 0x7f02028b;
        public static final int honor_8601_15800 = 0x7f02028c;
        public static final int hook_checkbox = 0x7f02028d;
        public static final int ic_account_help = 0x7f02028e;
        public static final int ic_action_camera_light = 0x7f02028f;
        public static final int ic_action_chat_light = 0x7f020290;
        public static final int ic_action_new_light = 0x7f020291;
        public static final int ic_action_place_light = 0x7f020292;
        public static final int ic_action_video_light = 0x7f020293;
        public static final int ic_add_column = 0x7f020294;
        public static final int ic_add_column_press = 0x7f020295;
        public static final int ic_adopt = 0x7f020296;
        public static final int ic_anti_worms = 0x7f020297;
        public static final int ic_anti_worms_outside = 0x7f020298;
        public static final int ic_arc_left1 = 0x7f020299;
        public static final int ic_arc_left2 = 0x7f02029a;
        public static final int ic_arc_left3 = 0x7f02029b;
        public static final int ic_back_circle = 0x7f02029c;
        public static final int ic_bath = 0x7f02029d;
        public static final int ic_bg_new = 0x7f02029e;
        public static final int ic_bottom_share = 0x7f02029f;
        public static final int ic_bottom_share_press = 0x7f0202a0;
        public static final int ic_bowl = 0x7f0202a1;
        public static final int ic_bowl_feeding = 0x7f0202a2;
        public static final int ic_bowl_food = 0x7f0202a3;
        public static final int ic_bowl_statics = 0x7f0202a4;
        public static final int ic_brushing_teeth = 0x7f0202a5;
        public static final int ic_champion = 0x7f0202a6;
        public static final int ic_circle_bg = 0x7f0202a7;
        public static final int ic_clear_ear = 0x7f0202a8;
        public static final int ic_clear_eyes = 0x7f0202a9;
        public static final int ic_clip = 0x7f0202aa;
        public static final int ic_close = 0x7f0202ab;
        public static final int ic_close_press = 0x7f0202ac;
        public static final int ic_close_red = 0x7f0202ad;
        public static final int ic_cut_hair = 0x7f0202ae;
        public static final int ic_default_bowl = 0x7f0202af;
        public static final int ic_double_heart = 0x7f0202b0;
        public static final int ic_double_heart_userspace = 0x7f0202b1;
        public static final int ic_download = 0x7f0202b2;
        public static final int ic_game = 0x7f0202b3;
        public static final int ic_immune = 0x7f0202b4;
        public static final int ic_index = 0x7f0202b5;
        public static final int ic_index_press = 0x7f0202b6;
        public static final int ic_launcher = 0x7f0202b7;
        public static final int ic_like = 0x7f0202b8;
        public static final int ic_like_1 = 0x7f0202b9;
        public static final int ic_like_10 = 0x7f0202ba;
        public static final int ic_like_11 = 0x7f0202bb;
        public static final int ic_like_12 = 0x7f0202bc;
        public static final int ic_like_13 = 0x7f0202bd;
        public static final int ic_like_14 = 0x7f0202be;
        public static final int ic_like_15 = 0x7f0202bf;
        public static final int ic_like_16 = 0x7f0202c0;
        public static final int ic_like_17 = 0x7f0202c1;
        public static final int ic_like_18 = 0x7f0202c2;
        public static final int ic_like_2 = 0x7f0202c3;
        public static final int ic_like_3 = 0x7f0202c4;
        public static final int ic_like_4 = 0x7f0202c5;
        public static final int ic_like_5 = 0x7f0202c6;
        public static final int ic_like_6 = 0x7f0202c7;
        public static final int ic_like_7 = 0x7f0202c8;
        public static final int ic_like_8 = 0x7f0202c9;
        public static final int ic_like_9 = 0x7f0202ca;
        public static final int ic_like_slide = 0x7f0202cb;
        public static final int ic_mall_cart = 0x7f0202cc;
        public static final int ic_mall_cart_press = 0x7f0202cd;
        public static final int ic_mall_center = 0x7f0202ce;
        public static final int ic_mall_center_press = 0x7f0202cf;
        public static final int ic_mall_classify = 0x7f0202d0;
        public static final int ic_mall_classify_press = 0x7f0202d1;
        public static final int ic_mall_home_press = 0x7f0202d2;
        public static final int ic_mall_loot_all = 0x7f0202d3;
        public static final int ic_mall_search = 0x7f0202d4;
        public static final int ic_mall_yourpet_waiter = 0x7f0202d5;
        public static final int ic_mall_yourpet_waiter_press = 0x7f0202d6;
        public static final int ic_me = 0x7f0202d7;
        public static final int ic_me_press = 0x7f0202d8;
        public static final int ic_media_fullscreen_shrink = 0x7f0202d9;
        public static final int ic_media_fullscreen_stretch = 0x7f0202da;
        public static final int ic_media_pause = 0x7f0202db;
        public static final int ic_media_play = 0x7f0202dc;
        public static final int ic_menu_back = 0x7f0202dd;
        public static final int ic_more = 0x7f0202de;
        public static final int ic_more_press = 0x7f0202df;
        public static final int ic_new = 0x7f0202e0;
        public static final int ic_news = 0x7f0202e1;
        public static final int ic_news_press = 0x7f0202e2;
        public static final int ic_no_data_img = 0x7f0202e3;
        public static final int ic_notice_mascot = 0x7f0202e4;
        public static final int ic_pause = 0x7f0202e5;
        public static final int ic_person_info = 0x7f0202e6;
        public static final int ic_person_info_press = 0x7f0202e7;
        public static final int ic_pet_school = 0x7f0202e8;
        public static final int ic_physical_examination = 0x7f0202e9;
        public static final int ic_pic = 0x7f0202ea;
        public static final int ic_play_tiny_blue = 0x7f0202eb;
        public static final int ic_push_anus = 0x7f0202ec;
        public static final int ic_review = 0x7f0202ed;
        public static final int ic_search_bowl = 0x7f0202ee;
        public static final int ic_search_pic = 0x7f0202ef;
        public static final int ic_search_press = 0x7f0202f0;
        public static final int ic_search_txt = 0x7f0202f1;
        public static final int ic_search_video = 0x7f0202f2;
        public static final int ic_search_white = 0x7f0202f3;
        public static final int ic_searching_light = 0x7f0202f4;
        public static final int ic_second_place = 0x7f0202f5;
        public static final int ic_select = 0x7f0202f6;
        public static final int ic_service = 0x7f0202f7;
        public static final int ic_service_press = 0x7f0202f8;
        public static final int ic_share = 0x7f0202f9;
        public static final int ic_shop_default = 0x7f0202fa;
        public static final int ic_shop_fail_default = 0x7f0202fb;
        public static final int ic_shop_type_default = 0x7f0202fc;
        public static final int ic_show = 0x7f0202fd;
        public static final int ic_show_press = 0x7f0202fe;
        public static final int ic_star = 0x7f0202ff;
        public static final int ic_temperature = 0x7f020300;
        public static final int ic_third_place = 0x7f020301;
        public static final int ic_trim_nails = 0x7f020302;
        public static final int ic_unbind_bowl = 0x7f020303;
        public static final int ic_unlike = 0x7f020304;
        public static final int ic_unlike_slide = 0x7f020305;
        public static final int ic_unselect = 0x7f020306;
        public static final int ic_video_duration = 0x7f020307;

        // Assigned at class initialization, so these are not compile-time constants
        // abc_btn_check_material, abc_btn_radio_material: no value in any original piece; inferred from the gaps in the aapt (alphabetical) id sequence
        static {
            abc_btn_check_material = 2130837504;
            abc_btn_radio_material = 2130837507;
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08004f;
        public static final int action_button_content_margin=0x7f080057;
        public static final int action_button_margin=0x7f080058;
        public static final int action_button_size=0x7f080059;
        public static final int action_menu_radius=0x7f08005a;
        public static final int activity_vertical_margin=0x7f08005b;
        public static final int anchor_area=0x7f08005c;
        public static final int anchor_round=0x7f08005d;
        public static final int anchor_width=0x7f08005e;
        public static final int body_text_size=0x7f08005f;
        public static final int bottom_ellipsis_height=0x7f080060;
        public static final int bottom_text_size=0x7f080061;
        public static final int breed_view_height=0x7f080062;
        public static final int breed_view_text_size=0x7f080063;
        public static final int button_text_size=0x7f080064;
        public static final int calendar_height=0x7f080065;
        public static final int caption_text_size=0x7f080066;
        public static final int circular_progress_border=0x7f080067;
        public static final int customactivityoncrash_activity_horizontal_margin=0x7f080068;
        public static final int customactivityoncrash_activity_vertical_margin=0x7f080069;
        public static final int customactivityoncrash_error_activity_error_details_text_size=0x7f08006a;
        public static final int default_anchor_position=0x7f08006b;
        public static final int default_circle_indicator_radius=0x7f08006c;
        public static final int default_circle_indicator_stroke_width=0x7f08006d;
        public static final int default_circle_unselect_indicator_radius=0x7f08006e;
        public static final int default_corner_radius=0x7f08006f;
        public static final int default_line_indicator_gap_width=0x7f080070;
        public static final int default_line_indicator_line_width=0x7f080071;
        public static final int default_line_indicator_stroke_width=0x7f080072;
        public static final int default_menu_item_icon_marginLeft=0x7f080073;
        public static final int default_menu_item_icon_marginRight=0x7f080074;
        public static final int default_menu_item_icon_maxHeight=0x7f080075;
        public static final int default_menu_item_icon_maxWidth=0x7f080076;
        public static final int default_menu_item_minHeight=0x7f080077;
        public static final int default_menu_item_minWidth=0x7f080078;
        public static final int default_menu_item_paddingBottom=0x7f080079;
        public static final int default_menu_item_paddingLeft=0x7f08007a;
        public static final int default_menu_item_paddingRight=0x7f08007b;
        public static final int default_menu_item_paddingTop=0x7f08007c;
        public static final int default_menu_item_title_layout_width=0x7f08007d;
        public static final int default_menu_item_title_minHeight=0x7f08007e;
        public static final int default_menu_item_title_minWidth=0x7f08007f;
        public static final int default_menu_separator_height=0x7f080080;
        public static final int default_menu_separator_marginBottom=0x7f080081;
        public static final int default_menu_separator_marginTop=0x7f080082;
        public static final int default_padding_bottom=0x7f080083;
        public static final int default_padding_top=0x7f080084;
        public static final int default_shadow_radius=0x7f080085;
        public static final int default_title_indicator_clip_padding=0x7f080086;
        public static final int default_title_indicator_footer_indicator_height=0x7f080087;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f080088;
        public static final int default_title_indicator_footer_line_height=0x7f080089;
        public static final int default_title_indicator_footer_padding=0x7f08008a;
        public static final int default_title_indicator_text_size=0x7f08008b;
        public static final int default_title_indicator_title_padding=0x7f08008c;
        public static final int default_title_indicator_top_padding=0x7f08008d;
        public static final int default_track_padding=0x7f08008e;
        public static final int floating_label_text_size=0x7f08008f;
        public static final int folder_cover_size=0x7f080090;
        public static final int header_month_height=0x7f080091;
        public static final int headline_text_size=0x7f080092;
        public static final int height_1px=0x7f080093;
        public static final int height_20=0x7f080094;
        public static final int height_22=0x7f080095;
        public static final int height_25=0x7f080096;
        public static final int height_32=0x7f080097;
        public static final int height_34=0x7f080098;
        public static final int height_3px=0x7f080099;
        public static final int height_40=0x7f08009a;
        public static final int height_48=0x7f08009b;
        public static final int height_54=0x7f08009c;
        public static final int height_64=0x7f08009d;
        public static final int hot_like_item_margin_right=0x7f08009e;
        public static final int hot_like_item_margin_top=0x7f08009f;
        public static final int image_size=0x7f0800a0;
        public static final int img_size_128=0x7f0800a1;
        public static final int img_size_24=0x7f0800a2;
        public static final int img_size_25=0x7f0800a3;
        public static final int img_size_26=0x7f0800a4;
        public static final int img_size_32=0x7f0800a5;
        public static final int img_size_36=0x7f0800a6;
        public static final int img_size_360=0x7f0800a7;
        public static final int img_size_39=0x7f0800a8;
        public static final int img_size_40=0x7f0800a9;
        public static final int img_size_48=0x7f0800aa;
        public static final int img_size_49=0x7f0800ab;
        public static final int img_size_56=0x7f0800ac;
        public static final int img_size_64=0x7f0800ad;
        public static final int img_size_73=0x7f0800ae;
        public static final int img_size_75=0x7f0800af;
        public static final int index_bar_view_margin=0x7f0800b0;
        public static final int index_bar_view_text_size=0x7f0800b1;
        public static final int inner_components_spacing=0x7f0800b2;
        public static final int inner_padding_left=0x7f0800b3;
        public static final int inner_padding_right=0x7f0800b4;
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0800b5;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0800b6;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f0800b7;
        public static final int load_more_drawable_size_google=0x7f0800b8;
        public static final int load_more_trigger_offset_google=0x7f0800b9;
        public static final int margin_1=0x7f0800ba;
        public static final int margin_10=0x7f0800bb;
        public static final int margin_11=0x7f0800bc;
        public static final int margin_12=0x7f0800bd;
        public static final int margin_14=0x7f0800be;
        public static final int margin_16=0x7f0800bf;
        public static final int margin_17=0x7f0800c0;
        public static final int margin_18=0x7f0800c1;
        public static final int margin_2=0x7f0800c2;
        public static final int margin_20=0x7f0800c3;
        public static final int margin_25=0x7f0800c4;
        public static final int margin_28=0x7f0800c5;
        public static final int margin_30=0x7f0800c6;
        public static final int margin_4=0x7f0800c7;
        public static final int margin_40=0x7f0800c8;
        public static final int margin_45=0x7f0800c9;
        public static final int margin_5=0x7f0800ca;
        public static final int margin_6=0x7f0800cb;
        public static final int margin_60=0x7f0800cc;
        public static final int margin_70=0x7f0800cd;
        public static final int margin_8=0x7f0800ce;
        public static final int margin_9=0x7f0800cf;
        public static final int margin_bottom_card_stack=0x7f0800d0;
        public static final int md_action_corner_radius=0x7f0800d1;
        public static final int md_bg_corner_radius=0x7f0800d2;
        public static final int md_button_frame_vertical_padding=0x7f0800d3;
        public static final int md_button_height=0x7f0800d4;
        public static final int md_button_inset_horizontal=0x7f0800d5;
        public static final int md_button_inset_vertical=0x7f0800d6;
        public static final int md_button_min_width=0x7f0800d7;
        public static final int md_button_padding_frame_side=0x7f0800d8;
        public static final int md_button_padding_horizontal=0x7f0800d9;
        public static final int md_button_padding_horizontal_internalexternal=0x7f0800da;
        public static final int md_button_padding_vertical=0x7f0800db;
        public static final int md_button_textpadding_horizontal=0x7f0800dc;
        /**  Button */
        public static final int md_button_textsize=0x7f0800dd;
        public static final int md_colorchooser_circlesize=0x7f0800de;
        /**  Content */
        public static final int md_content_padding_bottom=0x7f0800df;
        public static final int md_content_padding_top=0x7f0800e0;
        public static final int md_content_textsize=0x7f0800e1;
        public static final int md_dialog_frame_margin=0x7f0800e2;
        public static final int md_divider_height=0x7f0800e3;
        public static final int md_icon_margin=0x7f0800e4;
        public static final int md_icon_max_size=0x7f0800e5;
        /**  List items */
        public static final int md_listitem_control_margin=0x7f0800e6;
        public static final int md_listitem_height=0x7f0800e7;
        public static final int md_listitem_margin_left=0x7f0800e8;
        public static final int md_listitem_textsize=0x7f0800e9;
        public static final int md_listitem_vertical_margin=0x7f0800ea;
        public static final int md_listitem_vertical_margin_choice=0x7f0800eb;
        public static final int md_neutral_button_margin=0x7f0800ec;
        public static final int md_notitle_vertical_padding=0x7f0800ed;
        public static final int md_preference_content_inset=0x7f0800ee;
        public static final int md_simpleitem_height=0x7f0800ef;
        public static final int md_simplelist_icon=0x7f0800f0;
        public static final int md_simplelist_icon_margin=0x7f0800f1;
        /**  Simple List */
        public static final int md_simplelist_textsize=0x7f0800f2;
        public static final int md_simplelistitem_padding_top=0x7f0800f3;
        public static final int md_title_frame_margin_bottom=0x7f0800f4;
        public static final int md_title_frame_margin_bottom_less=0x7f0800f5;
        /**  Title */
        public static final int md_title_textsize=0x7f0800f6;
        public static final int metric_band_width=0x7f0800f7;
        public static final int pull_to_refresh_footer_height=0x7f0800f8;
        public static final int pull_to_refresh_footer_height_google=0x7f0800f9;
        public static final int pull_to_refresh_header_height=0x7f0800fa;
        public static final int pull_to_refresh_header_height_google=0x7f0800fb;
        public static final int refresh_drawable_size_google=0x7f0800fc;
        public static final int refresh_trigger_offset_google=0x7f0800fd;
        public static final int selected_day_radius=0x7f0800fe;
        public static final int space_size=0x7f0800ff;
        public static final int store_action_button_size=0x7f080100;
        public static final int sub_action_button_content_margin=0x7f080101;
        public static final int sub_action_button_size=0x7f080102;
        public static final int subheader_text_size=0x7f080103;
        public static final int text_size_day=0x7f080105;
        public static final int text_size_day_name=0x7f080106;
        public static final int text_size_month=0x7f080107;
        public static final int tite_text_size=0x7f080108;
        public static final int title_bar_height=0x7f080109;
        public static final int txt_size_10=0x7f08010c;
        public static final int txt_size_b0=0x7f08010d;
        public static final int txt_size_b1=0x7f08010e;
        public static final int txt_size_b2=0x7f08010f;
        public static final int txt_size_b3=0x7f080110;
        public static final int txt_size_b4=0x7f080111;
        public static final int txt_size_m1=0x7f080112;
        public static final int txt_size_m2=0x7f080113;
        public static final int txt_size_m3=0x7f080114;
    }

    public static final class color {
        public static final int C33000000=0x7f0c0000;
        public static final int E6EBEBEB=0x7f0c0001;
        public static final int a96049=0x7f0c0002;
        public static final int b2b2b2=0x7f0c0003;
        public static final int b4464646=0x7f0c0004;
        public static final int b4b2b3=0x7f0c0005;
        public static final int b8b8b8=0x7f0c0006;
        public static final int background_dark=0x7f0c0007;
        public static final int background_tab_pressed=0x7f0c0008;
        public static final int black=0x7f0c000b;
        public static final int black_alpha_70=0x7f0c000c;
        public static final int blue=0x7f0c000d;
        public static final int c04be00=0x7f0c000e;
        public static final int c121212=0x7f0c000f;
        public static final int c1a1a1a=0x7f0c0010;
        public static final int c1f1f1f=0x7f0c0011;
        public static final int c2c2c2=0x7f0c0012;
        public static final int c313131=0x7f0c0013;
        public static final int c333333=0x7f0c0014;
        public static final int c40a8dd=0x7f0c0015;
        public static final int c464646=0x7f0c0016;
        public static final int c474747=0x7f0c0017;
        public static final int c47d0d6=0x7f0c0018;
        public static final int c47d0d9=0x7f0c0019;
        public static final int c484c52=0x7f0c001a;
        public static final int c4B000000=0x7f0c001b;
        public static final int c4f7daf=0x7f0c001c;
        public static final int c507daf=0x7f0c001d;
        public static final int c545454=0x7f0c001e;
        public static final int c5498fd=0x7f0c001f;
        public static final int c5598fc=0x7f0c0020;
        public static final int c5599fc=0x7f0c0021;
        public static final int c56c8fc=0x7f0c0022;
        public static final int c5788ff=0x7f0c0023;
        public static final int c64a9f5=0x7f0c0024;
        public static final int c65c0c6=0x7f0c0025;
        public static final int c66000000=0x7f0c0026;
        public static final int c661b1e21=0x7f0c0027;
        public static final int c666666=0x7f0c0028;
        public static final int c6786f4=0x7f0c0029;
        public static final int c6ca0da=0x7f0c002a;
        public static final int c6da1da=0x7f0c002b;
        public static final int c7F000000=0x7f0c002c;
        public static final int c80ffffff=0x7f0c002d;
        public static final int c8c8c8c=0x7f0c002e;
        public static final int c8f8f8f=0x7f0c002f;
        public static final int c99507daf=0x7f0c0030;
        public static final int c999999=0x7f0c0031;
        public static final int c99ffffff=0x7f0c0032;
        public static final int cD6ffffff=0x7f0c0033;
        public static final int camera_bg=0x7f0c0034;
        public static final int camera_bottom_press_bg=0x7f0c0035;
        public static final int camera_controller_fragment_bg_color=0x7f0c0036;
        public static final int camera_progress=0x7f0c0037;
        public static final int camera_progress_delete=0x7f0c0038;
        public static final int camera_progress_overflow=0x7f0c0039;
        public static final int camera_progress_three=0x7f0c003a;
        public static final int camera_theme_selected_bgcolor=0x7f0c003b;
        public static final int camera_tools_content_fragment_bg_color=0x7f0c003c;
        public static final int card_toast=0x7f0c003d;
        public static final int cc000000=0x7f0c003e;
        public static final int cccccc=0x7f0c003f;
        public static final int cdcdcd=0x7f0c0040;
        public static final int ce0e0e0=0x7f0c0041;
        public static final int cf26a62=0x7f0c0042;
        public static final int cf3473d=0x7f0c0043;
        public static final int cf7f8fc=0x7f0c0044;
        public static final int clickoverlay=0x7f0c0046;
        public static final int colorAccent=0x7f0c0047;
        public static final int colorPrimary=0x7f0c0048;
        public static final int colorPrimaryDark=0x7f0c0049;
        public static final int color_black=0x7f0c004a;
        public static final int color_black_light=0x7f0c004b;
        public static final int color_chose_c000000=0x7f0c0100;
        public static final int color_chose_c666666=0x7f0c0101;
        public static final int color_chose_c999999=0x7f0c0102;
        public static final int color_chose_sex=0x7f0c0103;
        public static final int color_gray_light=0x7f0c004c;
        public static final int color_multi_image_picker_default_text=0x7f0c0104;
        public static final int color_multi_image_picker_folder_text=0x7f0c0105;
        public static final int color_page_indicate=0x7f0c0106;
        public static final int color_white=0x7f0c004d;
        public static final int cyan=0x7f0c005e;
        public static final int cyan_500=0x7f0c005f;
        public static final int dark_theme_text_color_disabled=0x7f0c0060;
        public static final int dark_theme_text_color_primary=0x7f0c0061;
        public static final int dark_theme_text_color_secondary=0x7f0c0062;
        public static final int darkgray=0x7f0c0063;
        public static final int db8928=0x7f0c0064;
        public static final int dedede=0x7f0c0065;
        public static final int default_circle_indicator_fill_color=0x7f0c0066;
        public static final int default_circle_indicator_page_color=0x7f0c0067;
        public static final int default_circle_indicator_stroke_color=0x7f0c0068;
        public static final int default_fill_color=0x7f0c0069;
        public static final int default_line_indicator_selected_color=0x7f0c006a;
        public static final int default_line_indicator_unselected_color=0x7f0c006b;
        public static final int default_menu_item_title_textColor=0x7f0c006c;
        public static final int default_shadow_color=0x7f0c006d;
        public static final int default_title_indicator_footer_color=0x7f0c006e;
        public static final int default_title_indicator_selected_color=0x7f0c006f;
        public static final int default_title_indicator_text_color=0x7f0c0070;
        public static final int default_underline_indicator_selected_color=0x7f0c0071;
        public static final int draft_color=0x7f0c0072;
        public static final int droppy_separator=0x7f0c0073;
        public static final int droppy_title_color=0x7f0c0074;
        public static final int e5e5e5=0x7f0c0075;
        public static final int e9e9e9=0x7f0c0076;
        public static final int ededed=0x7f0c0077;
        public static final int eeeeee=0x7f0c0078;
        public static final int f2473d=0x7f0c0079;
        public static final int f29041=0x7f0c007a;
        public static final int f29c51=0x7f0c007b;
        public static final int f3507daf=0x7f0c007c;
        public static final int f3f2473d=0x7f0c007d;
        public static final int f3f7f8=0x7f0c007e;
        public static final int f4f4f4=0x7f0c007f;
        public static final int f6708a=0x7f0c0080;
        public static final int f79892=0x7f0c0081;
        public static final int f7bb95=0x7f0c0082;
        public static final int f7f7f7=0x7f0c0083;
        public static final int f993ff=0x7f0c0084;
        public static final int f9994c=0x7f0c0085;
        public static final int f9f9f9=0x7f0c0086;
        public static final int fbd0ae=0x7f0c0087;
        public static final int fbd858=0x7f0c0088;
        public static final int fbdcda=0x7f0c0089;
        public static final int fbfbfb=0x7f0c008a;
        public static final int fcdad8=0x7f0c008b;
        public static final int fd6f55=0x7f0c008c;
        public static final int fd8135=0x7f0c008d;
        public static final int fda633=0x7f0c008e;
        public static final int fe6d4e=0x7f0c008f;
        public static final int fe7155=0x7f0c0090;
        public static final int fef6f4=0x7f0c0091;
        public static final int ff5555=0x7f0c0092;
        public static final int ff8299=0x7f0c0093;
        public static final int ff8eaf=0x7f0c0094;
        public static final int ff91b1=0x7f0c0095;
        public static final int ffa632=0x7f0c0096;
        public static final int ffb321=0x7f0c0097;
        public static final int ffb67c=0x7f0c0098;
        public static final int ffc2da=0x7f0c0099;
        public static final int ffcc00=0x7f0c009a;
        public static final int ffd203=0x7f0c009b;
        public static final int fffcf7=0x7f0c009c;
        public static final int ffffff=0x7f0c009d;
        public static final int gray=0x7f0c009e;
        public static final int green=0x7f0c009f;
        public static final int guide_vi=0x7f0c00a0;
        public static final int indigo_500=0x7f0c00a1;
        public static final int indigo_700=0x7f0c00a2;
        public static final int light_theme_text_color=0x7f0c00a4;
        public static final int light_theme_text_color_disabled=0x7f0c00a5;
        public static final int light_theme_text_color_primary=0x7f0c00a6;
        public static final int light_theme_text_color_secondary=0x7f0c00a7;
        public static final int lightgray=0x7f0c00a8;
        public static final int magenta=0x7f0c00a9;
        public static final int material_edittext=0x7f0c010b;
        public static final int md_btn_selected=0x7f0c00aa;
        public static final int md_btn_selected_dark=0x7f0c00ab;
        public static final int md_divider_black=0x7f0c00ac;
        public static final int md_divider_white=0x7f0c00ad;
        public static final int md_edittext_error=0x7f0c00ae;
        public static final int md_material_blue_600=0x7f0c00af;
        public static final int md_material_blue_800=0x7f0c00b0;
        public static final int normal_day=0x7f0c00b1;
        public static final int page_bg_drak=0x7f0c00b3;
        public static final int page_bg_light=0x7f0c00b4;
        /**  页面背景灰色 */
        public static final int page_grey_bg=0x7f0c00b5;
        public static final int page_grey_bg_74=0x7f0c00b6;
        public static final int prettify_low_tools_back_bg=0x7f0c00b8;
        public static final int prettify_low_tools_span_bg=0x7f0c00b9;
        public static final int red=0x7f0c00ba;
        public static final int rippelColor=0x7f0c00bc;
        public static final int sel_blue=0x7f0c010c;
        public static final int sel_c666666=0x7f0c010d;
        public static final int sel_c999999=0x7f0c010e;
        public static final int sel_c999999_f2473d=0x7f0c010f;
        public static final int sel_color_activity_detail=0x7f0c0110;
        public static final int sel_title=0x7f0c0111;
        public static final int sel_white=0x7f0c0112;
        public static final int selected_day_text=0x7f0c00bd;
        public static final int selector_f2473d_6d1b16=0x7f0c0113;
        public static final int selector_vi=0x7f0c0114;
        public static final int share_public_bar_line_bg=0x7f0c00bf;
        public static final int skin_bg=0x7f0c00c0;
        public static final int skin_bg_green=0x7f0c00c1;
        public static final int skin_bg_recommend_more_txt=0x7f0c00c2;
        public static final int skin_bg_tab_indicator=0x7f0c00c3;
        public static final int skin_bg_title=0x7f0c00c4;
        public static final int skin_bg_title_head=0x7f0c00c5;
        public static final int skin_center_title=0x7f0c00c6;
        public static final int skin_choice_share_location_txt=0x7f0c00c7;
        public static final int skin_choice_user_name_txt=0x7f0c00c8;
        public static final int skin_main=0x7f0c00c9;
        public static final int skin_main_btm_bg=0x7f0c00ca;
        public static final int skin_moments_content=0x7f0c00cb;
        public static final int skin_moments_main_txt=0x7f0c00cc;
        public static final int skin_my_999999=0x7f0c00cd;
        public static final int skin_news_info_txt=0x7f0c00ce;
        public static final int skin_news_read=0x7f0c00cf;
        public static final int skin_news_title_txt=0x7f0c00d0;
        public static final int skin_recommend_find=0x7f0c00d1;
        public static final int skin_recommend_star_pet_title=0x7f0c00d2;
        public static final int skin_sel_color_news_column=0x7f0c0115;
        public static final int skin_sel_tag=0x7f0c0116;
        public static final int skin_selector_main_tab=0x7f0c0117;
        public static final int skin_selector_moments_all_parts=0x7f0c0118;
        public static final int skin_service_explain=0x7f0c00d3;
        public static final int skin_share_change_txt=0x7f0c00d4;
        public static final int skin_share_content_tag_txt=0x7f0c00d5;
        public static final int skin_share_review_name_more=0x7f0c00d6;
        public static final int skin_tab_indicator_txt=0x7f0c00d7;
        public static final int skin_text_999999_green=0x7f0c00d8;
        public static final int skin_text_b2b2b2=0x7f0c00d9;
        public static final int skin_text_b2b2b2_green=0x7f0c00da;
        public static final int skin_text_black=0x7f0c00db;
        public static final int skin_text_black_green=0x7f0c00dc;
        public static final int skin_title_head_green=0x7f0c00dd;
        public static final int text_gray2=0x7f0c00de;
        public static final int title_background_color=0x7f0c00df;
        public static final int title_bar_bg=0x7f0c00e0;
        public static final int title_bar_bg_light=0x7f0c00e1;
        public static final int title_bar_bg_yellow=0x7f0c00e2;
        public static final int title_bar_line_bg=0x7f0c00e3;
        public static final int title_bar_transparent_bg=0x7f0c00e4;
        public static final int translucent_background_50=0x7f0c00e5;
        public static final int translucent_background_80=0x7f0c00e6;
        public static final int transparent=0x7f0c00e7;
        public static final int transparent_black=0x7f0c00e8;
        public static final int transparent_black_30=0x7f0c00e9;
        public static final int transparent_black_40=0x7f0c00ea;
        public static final int transparent_black_85=0x7f0c00eb;
        public static final int uvv_black=0x7f0c00ee;
        public static final int uvv_gray=0x7f0c00ef;
        public static final int uvv_light_gray=0x7f0c00f0;
        public static final int vi=0x7f0c00f1;
        public static final int vi_2=0x7f0c00f2;
        public static final int vpi__background_holo_dark=0x7f0c00f5;
        public static final int vpi__background_holo_light=0x7f0c00f6;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f0c00f7;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f0c00f8;
        public static final int vpi__bright_foreground_holo_dark=0x7f0c00f9;
        public static final int vpi__bright_foreground_holo_light=0x7f0c00fa;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f0c00fb;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f0c00fc;
        public static final int vpi__dark_theme=0x7f0c0119;
        public static final int vpi__light_theme=0x7f0c011a;
        public static final int yellow=0x7f0c00ff;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131296257;
        public static final int default_circle_indicator_snap = 2131296258;
        public static final int default_line_indicator_centered = 2131296259;
        public static final int default_menu_item_clickable = 2131296260;
        public static final int default_title_indicator_selected_bold = 2131296261;
        public static final int default_underline_indicator_fades = 2131296262;
        public static final int md_is_tablet = 2131296256;
    }

    public static final class attr {
        public static final int centered = 2130771968;
        public static final int md_background_color = 2130771969;
        public static final int md_btn_negative_selector = 2130771970;
        public static final int md_btn_neutral_selector = 2130771971;
        public static final int md_btn_positive_selector = 2130771972;
        public static final int md_btn_ripple_color = 2130771973;
        public static final int md_btn_stacked_selector = 2130771974;
        public static final int md_btnstacked_gravity = 2130771975;
        public static final int md_buttons_gravity = 2130771976;
        public static final int md_content_color = 2130771977;
        public static final int md_content_gravity = 2130771978;
        public static final int md_dark_theme = 2130771979;
        public static final int md_divider = 2130771980;
        public static final int md_divider_color = 2130771981;
        public static final int md_icon = 2130771982;
        public static final int md_icon_limit_icon_to_default_size = 2130771983;
        public static final int md_icon_max_size = 2130771984;
        public static final int md_item_color = 2130771985;
        public static final int md_items_gravity = 2130771986;
        public static final int md_link_color = 2130771987;
        public static final int md_list_selector = 2130771988;
        public static final int md_medium_font = 2130771989;
        public static final int md_negative_color = 2130771990;
        public static final int md_neutral_color = 2130771991;
        public static final int md_positive_color = 2130771992;
        public static final int md_regular_font = 2130771993;
        public static final int md_title_color = 2130771994;
        public static final int md_title_gravity = 2130771995;
        public static final int md_widget_color = 2130771996;
        public static final int selectedColor = 2130771997;
        public static final int strokeWidth = 2130771998;
        public static final int unselectedColor = 2130771999;
        public static final int cancelButtonBackground = 2130772001;
        public static final int otherButtonTopBackground = 2130772002;
        public static final int otherButtonMiddleBackground = 2130772003;
        public static final int otherButtonBottomBackground = 2130772004;
        public static final int otherButtonSingleBackground = 2130772005;
        public static final int cancelButtonTextColor = 2130772006;
        public static final int otherButtonTextColor = 2130772007;
        public static final int actionSheetPadding = 2130772008;
        public static final int otherButtonSpacing = 2130772009;
        public static final int cancelButtonMarginTop = 2130772010;
        public static final int actionSheetTextSize = 2130772011;
        public static final int actionSheetStyle = 2130772012;
        public static final int actionSheetBackground = 2130772000;
        public static final int minTextSize = 2130772013;
        public static final int precision = 2130772014;
        public static final int sizeToFit = 2130772015;
        public static final int chat_image_mask = 2130772016;
        public static final int fillColor = 2130772017;
        public static final int pageColor = 2130772018;
        public static final int radius = 2130772019;
        public static final int snap = 2130772020;
        public static final int strokeColor = 2130772021;
        public static final int imgSrc = 2130772022;
        public static final int cropMode = 2130772023;
        public static final int backgroundColor = 2130772024;
        public static final int overlayColor = 2130772025;
        public static final int frameColor = 2130772026;
        public static final int handleColor = 2130772027;
        public static final int guideColor = 2130772028;
        public static final int guideShowMode = 2130772029;
        public static final int handleShowMode = 2130772030;
        public static final int handleSize = 2130772031;
        public static final int touchPadding = 2130772032;
        public static final int minFrameSize = 2130772033;
        public static final int frameStrokeWeight = 2130772034;
        public static final int guideStrokeWeight = 2130772035;
        public static final int cropEnabled = 2130772036;
        public static final int initialFrameScale = 2130772037;
        public static final int colorCurrentDay = 2130772038;
        public static final int colorSelectedDayBackground = 2130772039;
        public static final int colorSelectedDayText = 2130772040;
        public static final int colorPreviousDay = 2130772041;
        public static final int colorNormalDay = 2130772042;
        public static final int colorMonthName = 2130772043;
        public static final int colorDayName = 2130772044;
        public static final int textSizeDay = 2130772045;
        public static final int textSizeMonth = 2130772046;
        public static final int textSizeDayName = 2130772047;
        public static final int headerMonthHeight = 2130772048;
        public static final int selectedDayRadius = 2130772049;
        public static final int calendarHeight = 2130772050;
        public static final int enablePreviousDay = 2130772051;
        public static final int currentDaySelected = 2130772052;
        public static final int drawRoundRect = 2130772053;
        public static final int firstMonth = 2130772054;
        public static final int lastMonth = 2130772055;
        public static final int collapsed_height = 2130772056;
        public static final int drag_scroll_start = 2130772057;
        public static final int max_drag_scroll_speed = 2130772058;
        public static final int float_background_color = 2130772059;
        public static final int remove_mode = 2130772060;
        public static final int track_drag_sort = 2130772061;
        public static final int float_alpha = 2130772062;
        public static final int slide_shuffle_speed = 2130772063;
        public static final int remove_animation_duration = 2130772064;
        public static final int drop_animation_duration = 2130772065;
        public static final int drag_enabled = 2130772066;
        public static final int sort_enabled = 2130772067;
        public static final int remove_enabled = 2130772068;
        public static final int drag_start_mode = 2130772069;
        public static final int drag_handle_id = 2130772070;
        public static final int fling_handle_id = 2130772071;
        public static final int click_remove_id = 2130772072;
        public static final int use_default_controller = 2130772073;
        public static final int droppyPopupStyle = 2130772074;
        public static final int droppyMenuStyle = 2130772075;
        public static final int droppyMenuSeparatorStyle = 2130772076;
        public static final int droppyMenuItemStyle = 2130772077;
        public static final int droppyMenuItemTitleStyle = 2130772078;
        public static final int droppyMenuItemIconStyle = 2130772079;
        public static final int el_headerLayout = 2130772080;
        public static final int el_contentLayout = 2130772081;
        public static final int el_duration = 2130772082;
        public static final int lineWidth = 2130772108;
        public static final int gapWidth = 2130772109;
        public static final int md_reduce_padding_no_title_no_buttons = 2130772113;
        public static final int met_baseColor = 2130772131;
        public static final int met_primaryColor = 2130772132;
        public static final int met_floatingLabel = 2130772133;
        public static final int met_errorColor = 2130772134;
        public static final int met_minCharacters = 2130772135;
        public static final int met_maxCharacters = 2130772136;
        public static final int met_singleLineEllipsis = 2130772137;
        public static final int met_minBottomTextLines = 2130772138;
        public static final int met_helperText = 2130772139;
        public static final int met_helperTextColor = 2130772140;
        public static final int met_accentTypeface = 2130772141;
        public static final int met_typeface = 2130772142;
        public static final int met_floatingLabelText = 2130772143;
        public static final int met_floatingLabelPadding = 2130772144;
        public static final int met_hideUnderline = 2130772145;
        public static final int met_underlineColor = 2130772146;
        public static final int met_autoValidate = 2130772147;
        public static final int met_iconLeft = 2130772148;
        public static final int met_iconRight = 2130772149;
        public static final int met_iconPadding = 2130772150;
        public static final int met_clearButton = 2130772151;
        public static final int met_floatingLabelTextSize = 2130772152;
        public static final int met_floatingLabelTextColor = 2130772153;
        public static final int met_bottomTextSize = 2130772154;
        public static final int met_floatingLabelAlwaysShown = 2130772155;
        public static final int met_helperTextAlwaysShown = 2130772156;
        public static final int met_floatingLabelAnimating = 2130772157;
        public static final int met_textColor = 2130772158;
        public static final int met_textColorHint = 2130772159;
        public static final int met_validateOnFocusLost = 2130772160;
        public static final int met_checkCharactersCountAtBeginning = 2130772161;
        public static final int mpb_progressStyle = 2130772162;
        public static final int mpb_setBothDrawables = 2130772163;
        public static final int mpb_useIntrinsicPadding = 2130772164;
        public static final int mpb_showTrack = 2130772165;
        public static final int mpb_tintMode = 2130772166;
        public static final int pstsIndicatorColor = 2130772167;
        public static final int pstsUnderlineColor = 2130772168;
        public static final int pstsDividerColor = 2130772169;
        public static final int pstsTextColor = 2130772170;
        public static final int pstsTextSize = 2130772171;
        public static final int pstsIndicatorHeight = 2130772172;
        public static final int pstsUnderlineHeight = 2130772173;
        public static final int pstsDividerPadding = 2130772174;
        public static final int pstsTabPaddingLeftRight = 2130772175;
        public static final int pstsScrollOffset = 2130772176;
        public static final int pstsTabBackground = 2130772177;
        public static final int pstsShouldExpand = 2130772178;
        public static final int pstsTextAllCaps = 2130772179;
        public static final int useStockLayout = 2130772180;
        public static final int matProg_progressIndeterminate = 2130772181;
        public static final int matProg_barColor = 2130772182;
        public static final int matProg_rimColor = 2130772183;
        public static final int matProg_rimWidth = 2130772184;
        public static final int matProg_spinSpeed = 2130772185;
        public static final int matProg_barSpinCycleTime = 2130772186;
        public static final int matProg_circleRadius = 2130772187;
        public static final int matProg_fillRadius = 2130772188;
        public static final int matProg_barWidth = 2130772189;
        public static final int matProg_linearProgress = 2130772190;
        public static final int ptr_header = 2130772191;
        public static final int ptr_content = 2130772192;
        public static final int ptr_resistance = 2130772193;
        public static final int ptr_ratio_of_header_height_to_refresh = 2130772194;
        public static final int ptr_duration_to_close = 2130772195;
        public static final int ptr_duration_to_close_header = 2130772196;
        public static final int ptr_pull_to_fresh = 2130772197;
        public static final int ptr_keep_header_when_refresh = 2130772198;
        public static final int headerView = 2130772199;
        public static final int contentView = 2130772200;
        public static final int zoomView = 2130772201;
        public static final int isHeaderParallax = 2130772202;
        public static final int layoutManager = 2130772203;
        public static final int spanCount = 2130772204;
        public static final int reverseLayout = 2130772205;
        public static final int stackFromEnd = 2130772206;
        public static final int rlv_titleText = 2130772207;
        public static final int rlv_titleSize = 2130772208;
        public static final int rlv_titleColor = 2130772209;
        public static final int rlv_backgroundColorValue = 2130772210;
        public static final int rlv_backgroundColorFill = 2130772211;
        public static final int cornerRadius = 2130772212;
        public static final int colors = 2130772213;
        public static final int text_colors = 2130772214;
        public static final int text_colors_select = 2130772215;
        public static final int texts = 2130772216;
        public static final int direction = 2130772217;
        public static final int gaps = 2130772218;
        public static final int horizonGap = 2130772219;
        public static final int verticalGap = 2130772220;
        public static final int sl_cornerRadius = 2130772221;
        public static final int sl_shadowRadius = 2130772222;
        public static final int sl_shadowColor = 2130772223;
        public static final int sl_dx = 2130772224;
        public static final int sl_dy = 2130772225;
        public static final int umanoPanelHeight = 2130772230;
        public static final int umanoShadowHeight = 2130772231;
        public static final int umanoParalaxOffset = 2130772232;
        public static final int umanoFadeColor = 2130772233;
        public static final int umanoFlingVelocity = 2130772234;
        public static final int umanoDragView = 2130772235;
        public static final int umanoScrollableView = 2130772236;
        public static final int umanoOverlay = 2130772237;
        public static final int umanoClipPanel = 2130772238;
        public static final int umanoAnchorPoint = 2130772239;
        public static final int umanoInitialState = 2130772240;
        public static final int stickyListHeadersListViewStyle = 2130772241;
        public static final int hasStickyHeaders = 2130772242;
        public static final int isDrawingListUnderStickyHeader = 2130772243;
        public static final int refresh_enabled = 2130772244;
        public static final int load_more_enabled = 2130772245;
        public static final int swipe_style = 2130772246;
        public static final int refresh_trigger_offset = 2130772247;
        public static final int load_more_trigger_offset = 2130772248;
        public static final int refresh_final_drag_offset = 2130772249;
        public static final int load_more_final_drag_offset = 2130772250;
        public static final int release_to_refreshing_scrolling_duration = 2130772251;
        public static final int refresh_complete_delay_duration = 2130772252;
        public static final int refresh_complete_to_default_scrolling_duration = 2130772253;
        public static final int default_to_refreshing_scrolling_duration = 2130772254;
        public static final int release_to_loading_more_scrolling_duration = 2130772255;
        public static final int load_more_complete_delay_duration = 2130772256;
        public static final int load_more_complete_to_default_scrolling_duration = 2130772257;
        public static final int default_to_loading_more_scrolling_duration = 2130772258;
        public static final int onDrawable = 2130772259;
        public static final int offDrawable = 2130772260;
        public static final int thumbDrawable = 2130772261;
        public static final int thumb_margin = 2130772262;
        public static final int thumb_marginTop = 2130772263;
        public static final int thumb_marginBottom = 2130772264;
        public static final int thumb_marginLeft = 2130772265;
        public static final int thumb_marginRight = 2130772266;
        public static final int thumb_width = 2130772267;
        public static final int thumb_height = 2130772268;
        public static final int onColor = 2130772269;
        public static final int offColor = 2130772270;
        public static final int thumbColor = 2130772271;
        public static final int thumbPressedColor = 2130772272;
        public static final int animationVelocity = 2130772273;
        public static final int buttonRadius = 2130772274;
        public static final int measureFactor = 2130772275;
        public static final int insetLeft = 2130772276;
        public static final int insetRight = 2130772277;
        public static final int insetTop = 2130772278;
        public static final int insetBottom = 2130772279;
        public static final int barTheme = 2130772280;
        public static final int clipPadding = 2130772281;
        public static final int footerColor = 2130772282;
        public static final int footerLineHeight = 2130772283;
        public static final int footerIndicatorStyle = 2130772284;
        public static final int footerIndicatorHeight = 2130772285;
        public static final int footerIndicatorUnderlinePadding = 2130772286;
        public static final int footerPadding = 2130772287;
        public static final int linePosition = 2130772288;
        public static final int selectedBold = 2130772289;
        public static final int titlePadding = 2130772290;
        public static final int topPadding = 2130772291;
        public static final int fades = 2130772292;
        public static final int fadeDelay = 2130772293;
        public static final int fadeLength = 2130772294;
        public static final int screen_duration = 2130772295;
        public static final int thumbnail_per_screen = 2130772296;
        public static final int track_padding = 2130772297;
        public static final int vpiCirclePageIndicatorStyle = 2130772298;
        public static final int vpiIconPageIndicatorStyle = 2130772299;
        public static final int vpiLinePageIndicatorStyle = 2130772300;
        public static final int vpiTitlePageIndicatorStyle = 2130772301;
        public static final int vpiTabPageIndicatorStyle = 2130772302;
        public static final int vpiUnderlinePageIndicatorStyle = 2130772303;
        public static final int widthRatio = 2130772304;
        public static final int heightRatio = 2130772305;
        public static final int datumRatio = 2130772306;
        public static final int lwvHighlightColor = 2130772307;
        public static final int lwvMarkColor = 2130772308;
        public static final int lwvMarkTextColor = 2130772309;
        public static final int lwvIntervalFactor = 2130772310;
        public static final int lwvMarkRatio = 2130772311;
        public static final int lwvCursorSize = 2130772312;
        public static final int lwvMarkTextSize = 2130772313;
        public static final int lwvCenterMarkTextSize = 2130772314;
        public static final int lwvHighlightMarkTextSize = 2130772315;
        public static final int lwvAdditionalCenterMark = 2130772316;
        public static final int stl_indicatorAlwaysInCenter = 2130772317;
        public static final int stl_indicatorWithoutPadding = 2130772318;
        public static final int stl_indicatorInFront = 2130772319;
        public static final int stl_indicatorInterpolation = 2130772320;
        public static final int stl_indicatorGravity = 2130772321;
        public static final int stl_indicatorColor = 2130772322;
        public static final int stl_indicatorColors = 2130772323;
        public static final int stl_indicatorThickness = 2130772324;
        public static final int stl_indicatorCornerRadius = 2130772325;
        public static final int stl_overlineColor = 2130772326;
        public static final int stl_overlineThickness = 2130772327;
        public static final int stl_underlineColor = 2130772328;
        public static final int stl_underlineThickness = 2130772329;
        public static final int stl_dividerColor = 2130772330;
        public static final int stl_dividerColors = 2130772331;
        public static final int stl_dividerThickness = 2130772332;
        public static final int stl_defaultTabBackground = 2130772333;
        public static final int stl_defaultTabTextAllCaps = 2130772334;
        public static final int stl_defaultTabTextColor = 2130772335;
        public static final int stl_defaultTabTextSize = 2130772336;
        public static final int stl_defaultTabTextHorizontalPadding = 2130772337;
        public static final int stl_defaultTabTextMinWidth = 2130772338;
        public static final int stl_customTabTextLayoutId = 2130772339;
        public static final int stl_customTabTextViewId = 2130772340;
        public static final int stl_distributeEvenly = 2130772341;
        public static final int stl_clickable = 2130772342;
    }

    public static final class anim {
        public static final int alpha_activityin = 2130968576;
        public static final int alpha_activityin_slow = 2130968577;
        public static final int alpha_activityout = 2130968578;
        public static final int alpha_activityout_slow = 2130968579;
        public static final int choice_functions_popup_enter = 2130968580;
        public static final int choice_functions_popup_exit = 2130968581;
        public static final int decelerate_cubic = 2130968582;
        public static final int expandable_hide = 2130968583;
        public static final int expandable_show = 2130968584;
        public static final int j_anim_enter_bottom = 2130968585;
        public static final int j_anim_exit_bottom = 2130968586;
        public static final int none_activity = 2130968587;
        public static final int null_anim = 2130968588;
        public static final int pop_hide = 2130968589;
        public static final int pop_show = 2130968590;
        public static final int pophidden_anim = 2130968591;
        public static final int popshow_anim = 2130968592;
        public static final int popup_enter = 2130968593;
        public static final int popup_exit = 2130968594;
        public static final int record_focus = 2130968595;
        public static final int rotate_down = 2130968596;
        public static final int rotate_up = 2130968597;
        public static final int scale_activityin = 2130968598;
        public static final int scale_activityout = 2130968599;
        public static final int slide_activityin = 2130968600;
        public static final int slide_activityout = 2130968601;
    }
}

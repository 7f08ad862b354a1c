package callara.client.android.uilibrary.dialog;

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
	}

	public final static class xml {
		public static final int drugs_dosage_keyboard = 0x7f04000f;
	}
}

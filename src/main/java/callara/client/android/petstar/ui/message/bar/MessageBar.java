/*
 * A chat input bar that switches between typing, voice recording, a face panel and an add panel,
 * with the panels taking the space the soft keyboard would use. The keyboard height reported by
 * the keyboard listener is saved to preferences and sizes the panels. Three flags and mPanelMode
 * coordinate the swap. When a panel is tapped while the keyboard is up, the request is recorded,
 * the keyboard is hidden, and onKeyBoardHide then shows the panel. Hosts should call
 * listenKeyBoard, set the two listeners and call release; typed text, faces, voice clips and
 * add-panel choices are passed to those listeners.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

/**
 * The bar is its own click listener, text watcher, add-panel listener and voice listener, so every
 * child callback comes back into the methods below.
 */
public class MessageBar extends LinearLayout implements View.OnClickListener, AddPanel.AddPanelListener, TextWatcher, AudioRecordView.OnInputVoiceListener {

	/**
	 * Which panel is showing or waiting to be shown; onKeyBoardShow sets it back to null.
	 */
	private enum PanelMode {
		Face, Add
	}

	private enum InputMode {
		Text, Voice
	}
	
	private ImageView mFaceBtn, mAddBtn, mVoiceOrInputOrSendBtn;
	private EditText mInputMessageEditText;
	private Button mInputVoiceButton;
	private FrameLayout mPanelLayout;
	/**
	 * Starts as Text; the no-argument changeMode() toggles it.
	 */
	private InputMode mInputMode = InputMode.Text;
	private PanelMode mPanelMode;
	/**
	 * Set when a panel is requested while the keyboard is up; the next keyboard show or hide
	 * callback reads it and resets it to false.
	 */
	private boolean isOpenFaceOrAdd;
	/**
	 * Written only by the keyboard callbacks, so it stays false until listenKeyBoard has been
	 * called.
	 */
	private boolean isShowSoftKeyBoard;
	/**
	 * True while the face or add panel is on screen; onBackKeyDown and the face and add buttons
	 * decide by it.
	 */
	private boolean isShowFaceOrAdd;

	private FacePanel mFacePanel;
	private AddPanel mAddPanel;
	private MessageBarListener mMessageBarListener;

	private LayoutInflater mLayoutInflater;
	
	private AudioRecordViewAdapter mAudioRecordViewAdapter;

	/**
	 * Builds a MapFace from the tapped sticker's package id and child bean; the tap is dropped
	 * when no MessageBarListener is set.
	 */
	private MapFacePageView.OnMapFaceListener mOnMapFaceListener = new MapFacePageView.OnMapFaceListener() {
		@Override
		public void onMapFaceClicked(FaceSourceBean sourceBean, FaceChildBean faceBean) {
			if(mMessageBarListener != null){
				MapFace mapFace = new MapFace();
				mapFace.mapsId = sourceBean.package_id;
				mapFace.picId = faceBean.id;
				mapFace.name = faceBean.name;
				mapFace.attachmentUri = faceBean.image;
				mMessageBarListener.onInputMapFace(mapFace);
			}
		}
	};

	public MessageBar(Context context) {
		super(context);
		initView();
	}

	public MessageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MessageBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Inflates the bar, sizes both panels to the last saved keyboard height and routes all child
	 * events to this object.
	 */
	private void initView() {
		setOrientation(VERTICAL);
		
		mLayoutInflater = LayoutInflater.from(getContext());

		mLayoutInflater.inflate(R.layout.message_bar, this);

		setBackgroundColor(getResources().getColor(R.color.page_grey_bg));

		mFaceBtn = (ImageView) findViewById(R.id.face_btn);
		mAddBtn = (ImageView) findViewById(R.id.add_btn);
		mVoiceOrInputOrSendBtn = (ImageView) findViewById(R.id.voice_input_text);
		mInputMessageEditText = (EditText) findViewById(R.id.message_edit);
		mInputVoiceButton = (Button) findViewById(R.id.message_input_voice);
		mPanelLayout = (FrameLayout)findViewById(R.id.message_bar_panel_layout);
		
		// The same intercept touch listener is put on every input control.
		mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
		mAddBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
		mVoiceOrInputOrSendBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
		mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
		mInputVoiceButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
		
		int width = ScreenUtils.getScreenWidth(getContext());
		// The value saved by onKeyBoardShow, so panels match the keyboard even before it first
		// appears in this session.
		int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

		mFacePanel = new FacePanel(getContext(), width, height, true);
		mFacePanel.setVisibility(GONE);
		mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
		mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {

			@Override
			public void onIconFaceBackspaceClicked() {
				IconFacePageView.backspace(mInputMessageEditText);
			}

			@Override
			public void onIconFaceClicked(IconFaceItem item) {
				IconFacePageView.input(mInputMessageEditText, item);
			}
		});
		mFacePanel.setOnMapFaceItemClickedListener(mOnMapFaceListener);
		mPanelLayout.addView(mFacePanel);
		// Layout params exist only once addView has attached the panel to the FrameLayout.
		ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
		params.height = height;
		mFacePanel.setLayoutParams(params);

		mAddPanel = new AddPanel(getContext());
		mAddPanel.setVisibility(GONE);
		mPanelLayout.addView(mAddPanel);
		params = mFacePanel.getLayoutParams();
		params.height = height;
		mAddPanel.setLayoutParams(params);

		mAddPanel.setListener(this);

		mFaceBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mVoiceOrInputOrSendBtn.setOnClickListener(this);
		mInputMessageEditText.setOnClickListener(this);
		mInputMessageEditText.addTextChangedListener(this);
		mInputVoiceButton.setOnClickListener(this);

	}

	/**
	 * Null becomes an empty string. Setting the text fires afterTextChanged, which updates the
	 * send/voice icon, and the cursor is then moved to the end.
	 */
	public void setInputDraft(String draft) {
		String text = draft;
		if(text == null){
			text = "";
		}
		mInputMessageEditText.setText(text);
		mInputMessageEditText.setSelection(mInputMessageEditText.getText().length());
	}
	
	/**
	 * Returns "" whenever ValidationUtils judges the content empty, not only when the field has no
	 * characters.
	 */
	public String getInputDraft() {
		if(!ValidationUtils.isEmptyContent(mInputMessageEditText.getText().toString())){
			return mInputMessageEditText.getText().toString();
		}
		return "";
	}
	
	public void setTarget(int targetType, long targetId){
		mAddPanel.setTarget(targetType, targetId);
	}

	/**
	 * Casts the context to Activity, so the bar must be created with an Activity context or this
	 * throws ClassCastException.
	 */
	public void listenKeyBoard() {
		KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity)getContext()), new KeyBoardUtils.OnKeyBoardListener() {

			@Override
			public void onKeyBoardShow(int height) {
				// The keyboard takes the panel area: its height is saved and the face panel is
				// resized to it, then every panel flag is cleared.
				mPanelMode = null;
				SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
				
				ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
				params.height = height;
				mFacePanel.setLayoutParams(params);
				mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
				if (isOpenFaceOrAdd) {
					if (mPanelMode == PanelMode.Face) {
						mFacePanel.setVisibility(VISIBLE);
					} else if (mPanelMode == PanelMode.Add) {
						mAddPanel.setVisibility(VISIBLE);
					} 
				}
				
				mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
				isShowSoftKeyBoard = true;
				isShowFaceOrAdd = false;
				isOpenFaceOrAdd = false;
			}

			@Override
			public void onKeyBoardHide() {
				if (isOpenFaceOrAdd) {
					if (mPanelMode == PanelMode.Face) {
						showFaceLayout();
						mAddPanel.setVisibility(GONE);					
					} else if (mPanelMode == PanelMode.Add) {
						showAddLayout();
						mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
						mFacePanel.setVisibility(GONE);
					} 
				}else{
					isShowFaceOrAdd = false;
					mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
					mFacePanel.setVisibility(GONE);
					mAddPanel.setVisibility(GONE);
				}
				isOpenFaceOrAdd = false;
				isShowSoftKeyBoard = false;
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mGesture.onTouchEvent(ev);
	}
	
	/**
	 * A field initializer runs after the super constructor, so getContext() is already set here.
	 */
	GestureDetector mGesture = new GestureDetector(getContext(), new GestureListener());

	// Intercepts mostly vertical scrolls and flings away from the child views
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Not claiming the down event lets it reach the children.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Example: distanceX 3 and distanceY 10 give 10 > 3, so the scroll is intercepted;
			// with distanceX 10 and distanceY 3 the children keep it.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
	}

	private void clearKeyBoardListener() {
		KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
	}

	
	/**
	 * Any earlier adapter is released first. Passing null only releases the earlier one without
	 * making a new adapter.
	 */
	public void setAudioRecordView(AudioRecordView audioRecordView, int audioRecordViewSize) {
		if(mAudioRecordViewAdapter != null){
			mAudioRecordViewAdapter.release();
		}
		if(audioRecordView != null){
			mAudioRecordViewAdapter = new AudioRecordViewAdapter(mInputVoiceButton, audioRecordView, audioRecordViewSize);
			audioRecordView.setAudioRecordViewAdapter(mAudioRecordViewAdapter);
			audioRecordView.setListener(this);
			mAudioRecordViewAdapter.init();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_btn:
			// A second tap while the face panel is showing goes back to typing by faking a click
			// on the edit text, which runs the message_edit case.
			if (isShowFaceOrAdd && mPanelMode == PanelMode.Face) {
				mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
				mInputMessageEditText.performClick();
			} else {
				mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
				// With the keyboard up the panel cannot show yet; the request waits for
				// onKeyBoardHide.
				if (isShowSoftKeyBoard) {
					isOpenFaceOrAdd = true;
					mPanelMode = PanelMode.Face;
					KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
				} else {
					showFaceLayout();
					mAddPanel.setVisibility(GONE);
				}

				// Panels belong to text input, so voice mode is left.
				changeMode(InputMode.Text);
			}
			break;
		case R.id.add_btn:
			// A second tap on the add button while its panel is showing also goes back to typing.
			if (isShowFaceOrAdd && mPanelMode == PanelMode.Add) {
				mInputMessageEditText.performClick();
			} else {
				if (isShowSoftKeyBoard) {
					isOpenFaceOrAdd = true;
					mPanelMode = PanelMode.Add;
					KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
				} else {
					showAddLayout();
					mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
					mFacePanel.setVisibility(GONE);
				}
				
				changeMode(InputMode.Text);
			}
			break;
		case R.id.message_edit:
			// INVISIBLE keeps the panel space in the layout, unlike GONE. When a panel is already
			// showing it is left as it is.
			if(!isShowFaceOrAdd){
				mFacePanel.setVisibility(INVISIBLE);
				mAddPanel.setVisibility(INVISIBLE);
			}
			mInputMessageEditText.setFocusable(true);
			mInputMessageEditText.requestFocus();
			KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
			break;
		case R.id.voice_input_text:
			// Trimmed, non-empty text is sent and the field cleared. With empty text the button
			// toggles between voice and text input instead.
			String msg = mInputMessageEditText.getText().toString().trim();
			if (msg.length() > 0) {
				this.mInputMessageEditText.setText("");
				if(mMessageBarListener != null){
					mMessageBarListener.onInputMessage(msg);
				}
			} else {
				hideAll();
				changeMode();
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the send icon when there is content and the voice icon otherwise, matching what
		// the voice_input_text case does on click.
		if (!ValidationUtils.isEmptyContent(s.toString())) {
			mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_send_button);
		} else {
			mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_voice_button);
		}
	}

	@Override
	public void onStartInputVoice() {
		if (mMessageBarListener != null) {
			mMessageBarListener.onTouchVoiceRecorder();
		}
	}

	@Override
	public void onCancelInputVoice() {
	}

	@Override
	public void onInputVoice(Uri uri, long recordTime) {
		if(mMessageBarListener != null){
			mMessageBarListener.onInputVoice(uri, recordTime);
		}
	}

	@Override
	public void onInputVoiceFail(final ClientException exception, final String info) {
		// Posted so the toast runs through the view's message queue. Only an
		// UnsupportedOperationException shows the info text; other failures show nothing.
		post(new Runnable() {
			@Override
			public void run() {
				if(exception != null){
					if(exception.getException() != null && exception.getException() instanceof UnsupportedOperationException){
						ToastUtils.show(getContext(), info);
					}
				}
			}
		});
	}
	
	private void showAddLayout() {
		// Brings the panel to the top of the FrameLayout so it draws over the other panel.
		mAddPanel.bringToFront();
		mAddPanel.setVisibility(VISIBLE);
		mPanelMode = PanelMode.Add;
		isShowFaceOrAdd = true;
	}

	private void showFaceLayout() {
		mFacePanel.bringToFront();
		mFacePanel.setVisibility(VISIBLE);
		mPanelMode = PanelMode.Face;
		isShowFaceOrAdd = true;
	}

	/**
	 * Hides panels and keyboard first, then frees the add panel, the audio adapter and the
	 * keyboard listener.
	 */
	public void release() {
		hideAll();
		if (mAddPanel != null) {
			mAddPanel.release();
		}
		if(mAudioRecordViewAdapter != null){
			mAudioRecordViewAdapter.release();
		}
		clearKeyBoardListener();
	}

	/**
	 * With the keyboard up this only hides it, and onKeyBoardHide then clears the panels. Any
	 * exception thrown here is ignored.
	 */
	public void hideAll() {
		try {
			if (isShowSoftKeyBoard) {
				KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
			} else {
				isShowFaceOrAdd = false;
				mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
				mFacePanel.setVisibility(GONE);
				mAddPanel.setVisibility(GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the back press closed a panel, false when the host should handle it.
	 */
	public boolean onBackKeyDown() {
		if (isShowFaceOrAdd ) {
			hideAll();
			return true;
		}
		return false;
	}

	/**
	 * Text to voice hides keyboard and panels. Voice to text focuses the field and fakes a click,
	 * which brings up the keyboard.
	 */
	private void changeMode() {
		if (mInputMode == InputMode.Text) {
			changeMode(InputMode.Voice);
			hideAll();
		} else {
			changeMode(InputMode.Text);
			mInputMessageEditText.requestFocus();
			mInputMessageEditText.performClick();
		}
	}

	private void changeMode(InputMode mode) {
		if (mode == InputMode.Text) {
			// The icon is chosen from the trimmed text, so input made only of spaces still shows
			// the voice icon.
			if (TextUtils.isEmpty(mInputMessageEditText.getText().toString().trim())) {
				mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_voice_button);
			} else {
				mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_send_button);
			}
			mInputMessageEditText.setVisibility(View.VISIBLE);
			mInputVoiceButton.setVisibility(View.GONE);
			mInputMode = InputMode.Text;
		} else {
			mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_text_button);
			mInputMessageEditText.setVisibility(View.GONE);
			mInputVoiceButton.setVisibility(View.VISIBLE);
			mInputMode = InputMode.Voice;
		}
	}
	
	public void requestInputFocus(){
		if(mInputMessageEditText != null){
			mInputMessageEditText.requestFocus();
		}
	}

	/**
	 * Callbacks for the finished input the bar produces.
	 */
	public static interface MessageBarListener {
		public void onInputMessage(CharSequence message);

		public void onInputMapFace(MapFace mapFace);

		public void onTouchVoiceRecorder();

		public void onInputVoice(Uri fileUri, long recordTime);

	}

	/**
	 * The host's add-panel listener; the bar itself listens to AddPanel and passes each choice on
	 * after hideAll.
	 */
	private AddPanel.AddPanelListener mAddPanelListener;

	public void setMessageBarListener(MessageBarListener listener) {
		mMessageBarListener = listener;
	}

	public void setAddPanelListener(AddPanel.AddPanelListener listener) {
		mAddPanelListener = listener;
	}

	/**
	 * Results of pickers opened by the host are passed back into the add panel; each does nothing
	 * before the panel exists.
	 */
	public void onChoiceImage(Uri photoUri){
		if(mAddPanel != null){
			mAddPanel.onChoiceImage(photoUri);
		}
	}
	
	public void onChoiceImages(List<Uri> photoUris){
		if(mAddPanel != null){
			mAddPanel.onChoiceImages(photoUris);
		}
	}
	
	public void onPickerVideoYuv(String yuvs){
		if(mAddPanel != null){
			mAddPanel.onPickerVideoYuv(yuvs);
		}
	}
	
	public void onChoiceLocation(Location location){
		if(mAddPanel != null){
			mAddPanel.onChoiceLocation(location);
		}
	}
	
	public void onChoicePet(PetBean petBean){
		if(mAddPanel != null){
			mAddPanel.onChoicePet(petBean);
		}
	}
	
	@Override
	public void onChoosePictures(Uri... photoUris) {
		hideAll();
		if (mAddPanelListener != null) {
			mAddPanelListener.onChoosePictures(photoUris);
		}
	}

	@Override
	public void onChooseVideo(String yuvs) {
		hideAll();
		if (mAddPanelListener != null) {
			mAddPanelListener.onChooseVideo(yuvs);
		}
	}

	@Override
	public void onChooseLocation(Location location) {
		hideAll();
		if (mAddPanelListener != null) {
			mAddPanelListener.onChooseLocation(location);
		}
	}

	@Override
	public void onChoosePetCard(PetCard petCard) {
		hideAll();
		if (mAddPanelListener != null) {
			mAddPanelListener.onChoosePetCard(petCard);
		}
	}

	
	@Override
	public void onChooseGift() {
		hideAll();
		if(mAddPanelListener != null){
			mAddPanelListener.onChooseGift();
		}
	}
}

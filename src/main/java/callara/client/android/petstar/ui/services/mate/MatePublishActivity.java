/*
 * Lets the user write a short text, attach up to six images and pick a city for a mate post about
 * the pet named in the launching intent, then publishes it and optionally shares it. onCreate
 * restores or reads the pet id and builds the title bar, image strip, location row and share
 * toggles. Location arrives through the LocationModule callbacks, and images arrive through the
 * picker callbacks or the image editor result. The title bar's right button runs next(), which
 * validates the input, resolves the address fields with initAddress and hands everything to
 * AdoptMateController. On success the result starts a chain of shares, Weibo first, then QZone,
 * then WeChat Moments, and the activity finishes right after starting it.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class MatePublishActivity extends PetstarActivity {
	/**
	 * Intent extra and saved-state key for the pet id. A missing or non-positive id makes onCreate
	 * finish at once.
	 */
	public static final String PET_ID = "pet_id";

	/**
	 * Request codes for onActivityResult: 8192 for the city picker and 8193 for the image editor,
	 * so the two results can be told apart.
	 */
	private static final int REQUEST_CODE_CHOICE_CITY = 1024*8;
	private static final int REQUEST_CODE_EDIT_IMAGES = 1024*8+1;

	private long petId;
	private String mContent;
	private int mCityId;
	/**
	 * Coordinates of the chosen location in millionths of a degree, set by initAddress. For
	 * example, a latitude of 31.2304 becomes 31230400, and the value is 0 when no location is
	 * chosen.
	 */
	private long mLat;
	private long mLng;
	/**
	 * Address text sent with the post, filled by initAddress from the chosen location or the
	 * account.
	 */
	private String mLongAddress;
	private EditText mContentView;
	private TextView mLocationTextView;
	private RecyclerView mImagesRecyclerView;
	private ImagesRecyclerAdapter mImagesRecyclerAdapter;
	/**
	 * Image list restored from saved state. It only seeds the adapter in initView; after that the
	 * adapter's own list is what gets saved and published.
	 */
	private ArrayList<Uri> mImageUris;
	/**
	 * Set when images come back from the image editor. Together with typed content, it decides
	 * whether leaving the screen asks for confirmation.
	 */
	private boolean isChooseImagse=false;
	/**
	 * Location the post will use, filled from the location callbacks, the city picker result or an
	 * account-based fallback. It stays null until one of them runs.
	 */
	private ClientLocation mChoiceClientLocation;
	private SimpleInputBar mPublishInputBar;
	/**
	 * Side length in pixels of each image tile, computed once in onCreate and used by both the
	 * image items and the add tile.
	 */
	private int mImageSize;
	/**
	 * Last publish request, kept so that a repeated publish cancels the earlier one first.
	 */
	public Controller mLastController;
	/**
	 * Share toggles read when the post succeeds. Only the WeChat one is persisted, in onRelease;
	 * the other two are recomputed from tokens in initShareButton.
	 */
	private boolean mShareWechat;
	private boolean mShareWeibo;
	private boolean mShareQZone;

	private ImageView mWechatBtn;
	private ImageView mWeiboBtn;
	private ImageView mQZoneBtn;

	/**
	 * Starts the screen for the given pet and does nothing when activity is null.
	 */
	public static void launchToPublish(Activity activity,long petId){
		if(activity != null){
			Intent intent = new Intent(activity,MatePublishActivity.class);
			intent.putExtra(PET_ID,petId);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the id check and before initView, because it fills petId and mImageUris,
		// and the adapter is built from mImageUris.
		initArguments(savedInstanceState);

		if (petId<=0) {
			finish();
			return;
		}

		registerModule(LocationModule.class);
		registerModule(ThirdShareModule.class);

		setContentView(R.layout.activity_mate_publish);

		// Four tiles fit across the screen width minus 48 dp of margins. For a 1080 px wide screen
		// where 48 dp is 144 px, that gives (1080 - 144) / 4 = 234 px.
		mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48))/4;

		// initPublishInputBar comes after initView because it limits and attaches the content
		// field that initView looks up.
		initTitleBar();
		initView();
		initPublishInputBar();
	}

	private void initArguments(Bundle savedInstanceState){
		if(savedInstanceState != null){
			// Falls back to the current field value if the key is missing.
			petId = savedInstanceState.getLong(PET_ID, petId);
			// Null when nothing was saved, since onSaveInstanceState writes this list only when it
			// is not empty.
			mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
			isChooseImagse = savedInstanceState.getBoolean("isChooseImagse");
			mChoiceClientLocation = (ClientLocation) savedInstanceState.getSerializable("ChoiceClientLocation");
		}else{
			petId = getIntent().getLongExtra(PET_ID, -1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves from the adapter rather than mImageUris, so images added after creation survive a
		// restart. The list is copied into a new ArrayList because putParcelableArrayList takes an
		// ArrayList.
		outState.putLong(PET_ID, petId);
		outState.putBoolean("isChooseImagse",isChooseImagse);
		if(!mImagesRecyclerAdapter.getData().isEmpty()){
			outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<>(mImagesRecyclerAdapter.getData()));
		}
		outState.putSerializable("ChoiceClientLocation",mChoiceClientLocation);
	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		// Asks for the current location; the answer arrives in onGetClientLocation or
		// onGetClientLocationError.
		getLocationModule().getClientLocation(false,true,true,true);

		// Shows the input bar and attaches it to the content field from a runnable handed over
		// with 200, after the layout exists. The keyboard listener in initPublishInputBar attaches
		// it again later, with false as the second argument.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPublishInputBar.setVisibility(View.VISIBLE);
				mPublishInputBar.attachEditText(mContentView, true, 300);
			}
		}, 200);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		// Persists only the WeChat toggle, which initView reads back as its starting value.
		SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(),mShareWechat);
		// The null checks are needed because onCreate returns before building any views when the
		// pet id is invalid.
		if (mContentView != null) {
			KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
		}
		if (mPublishInputBar != null) {
			mPublishInputBar.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded for the same early return in onCreate, which leaves the adapter unset.
		if(mImagesRecyclerAdapter!=null){
			mImagesRecyclerAdapter.release();
		}
	}

	private void initView(){
		mContentView = (EditText) findViewById(R.id.content);

		mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
		mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
		// The item animator is removed, so replacing the list with setData redraws without
		// animation.
		mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
		mImagesRecyclerView.setItemAnimator(null);
		mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
		mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

		mLocationTextView = (TextView) findViewById(R.id.location);
		mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
		View locationLayout = findViewById(R.id.location_layout);
		// Opens the city picker with the current choice, or with the last stored location when
		// nothing is chosen yet. The result comes back under REQUEST_CODE_CHOICE_CITY.
		locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				if (mChoiceClientLocation != null) {
					EditLocationActivity.launch(getActivity(), mChoiceClientLocation, REQUEST_CODE_CHOICE_CITY);
				} else {
					ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
					EditLocationActivity.launch(getActivity(), clientLocation, REQUEST_CODE_CHOICE_CITY);
				}
			}
		});

		// Read before initShareButton, which paints the WeChat button from this value.
		mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
		initShareButton();
	}

	private void initPublishInputBar(){
		// Caps the field at 600 characters while typing. next() separately rejects more than 100
		// trimmed characters.
		EditTextUtil.autoLimitLength(mContentView,600);
		mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
		mPublishInputBar.listenKeyBoard();
		mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
			@Override
			public void onInputShowStatusChange(boolean isShow) {
				if (isShow) {
					mPublishInputBar.attachEditText(mContentView, false,300);
				}
			}
		});
	}

	private void initTitleBar(){
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setOnClickListener(null);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_519));
		titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
		titleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				// Asks for confirmation only when something would be lost, either typed content or
				// images from the editor; otherwise the screen closes at once.
				if(mPublishInputBar.isEditContent()|| isChooseImagse){
					showDialog();
				}else{
					finish();
				}
			}
		});

		titleBar.setRightViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				next();
			}
		});
	}

	private void next(){
		// Logged on every tap, even when validation fails below.
		ServicesStatistics.addStatisticEvent(14035);
		// Checks run in this order: text length, then at least one image, then a city, and the
		// first failure stops the publish. For example, 101 characters after trimming are rejected
		// even when images are chosen.
		mContent = mContentView.getText().toString().trim();

		if(mContent.length() > 100){
			ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_990));
			return;
		}

		if (mImagesRecyclerAdapter.getData().isEmpty()) {
			ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_1275));
			return;
		}

		// Resolves the city, coordinates and address. With no chosen location and no city on the
		// account, mCityId stays 0, so the city picker opens and nothing is published until the
		// user taps the button again.
		initAddress();
		if(mCityId <= 0){
			EditLocationActivity.launch(getActivity(),mChoiceClientLocation,false,REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
			return;
		}
		KeyBoardUtils.hideSoftInput(getActivity(), mContentView);

		publishContrller(mContent);
	}

	private void publishContrller(String content) {
		// Cancels any earlier publish still running, so two taps do not both proceed.
		// mLastController is replaced in onStart.
		cancelController(mLastController);
		// The image list is copied into a new LinkedList, so later edits to the adapter do not
		// change what the controller holds. The text sent is passed through filterSpace, while the
		// shares below use the unfiltered mContent.
		AdoptMateController.getInstance().publishMate(getLoginAccount(), petId, new LinkedList<>(mImagesRecyclerAdapter.getData()), StringUtils.filterSpace(content), mCityId,
				mLat, mLng, mLongAddress, new Listener<ImageListBean>() {

					@Override
					public void onStart(Controller controller) {
						mLastController = controller;
						getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
					}

					@Override
					public void onNext(Controller controller, ImageListBean result) {
						getDialogModule().dismissDialog();
						// The shares are started from the result before the screen is closed
						// below.
						downloadPicAndShare(result, mContent);

						// Also closes the pet choice screen and posts MatePublishCompleteEvent on
						// the common event bus.
						ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
						EventBusUtil.getInstance().getCommonEventBus().post(new MatePublishCompleteEvent());
						ServicesStatistics.addStatisticEvent(14036);
						finish();
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						getDialogModule().dismissDialog();
						ToastUtils.show(getContext(), error.getDetail());
						// On error the progress dialog is dismissed and the screen stays open, so
						// the user can retry with the same input.
						ServerLogUtils.e("Publish","publish mate post fail",error);
					}
				});
	}

	private void initAddress(){
		// The city falls back to the account's city when no location was chosen, and to 0 when the
		// account has none. The coordinates fall back to 0, and the long cast drops any fraction
		// beyond six decimal places.
		mCityId = mChoiceClientLocation == null?(getLoginAccount().getCityId()>0?getLoginAccount().getCityId():0):mChoiceClientLocation.cityId;
		mLat = mChoiceClientLocation == null?0:(long)(mChoiceClientLocation.latitude * 1000000);
		mLng = mChoiceClientLocation == null?0:(long)(mChoiceClientLocation.longitude * 1000000);
		// The address is the chosen location's toString, otherwise the account address, otherwise
		// the same placeholder text the location row starts with.
		mLongAddress = mChoiceClientLocation == null?(getLoginAccount().getCityId()>0?getLoginAccount().getAddress():PetStringUtil.getString(R.string.pet_text_1093)):mChoiceClientLocation.toString();
	}

	@Override
	public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
		// Cached results are accepted too; isCache is not looked at.
		refreshLocation(clientLocation);
	}

	@Override
	public void onGetClientLocationError(ClientException e) {
		// On failure the last stored location is only displayed, not taken as the choice, so
		// initAddress uses the account city unless the user picks one.
		ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
		if (clientLocation != null) {
			mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
		} else {
			if(getLoginAccount().getCityId() > 0){
				// With no stored location, the account's city becomes the choice with an empty
				// province, so initAddress can still send a city id.
				mChoiceClientLocation = new ClientLocation();
				mChoiceClientLocation.provinceName = "";
				mChoiceClientLocation.cityName = getLoginAccount().getCityName();
				mChoiceClientLocation.cityId = getLoginAccount().getCityId();
				mLocationTextView.setText(getLoginAccount().getCityName());
			}else {
				mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
			}
		}
	}

	private void refreshLocation(ClientLocation clientLocation){
		// A null location, such as a picker result without the extra, falls through to the same
		// account fallback as the error path.
		mChoiceClientLocation = clientLocation;
		if (mChoiceClientLocation != null) {
			mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
		} else {
			if(getLoginAccount().getCityId() > 0){
				mChoiceClientLocation = new ClientLocation();
				mChoiceClientLocation.provinceName = "";
				mChoiceClientLocation.cityName = getLoginAccount().getCityName();
				mChoiceClientLocation.cityId = getLoginAccount().getCityId();
				mLocationTextView.setText(getLoginAccount().getCityName());
			}else {
				mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only when the result is OK.
		if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
			ClientLocation clientLocation = (ClientLocation)data.getSerializableExtra("clientLocation");
			refreshLocation(clientLocation);
		}else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK) {
			// The editor returns the whole list as strings. Only the first six are kept, the list
			// replaces the current one, and the strip scrolls to its last adapter item.
			String[] uris = data.getStringArrayExtra("uris");

			if (uris != null) {
				List<Uri> imageUris = new ArrayList<>();
				for (String uri : uris) {
					if (imageUris.size() < 6) {
						imageUris.add(UriUtils.parseUri(uri));
					}
				}
				isChooseImagse = true;
				mImagesRecyclerAdapter.setData(imageUris);
				mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
			}
		}
	}

	private void downloadPicAndShare(final ImageListBean mImageListBean, final String content) {
		if (mImageListBean != null) {
			String image = "";
			// Only the first returned image URL is used, in its 160 WebP form, and it is
			// downloaded to a local file for the share steps. Without any URL the chain starts
			// with an empty path, which each step replaces with a bundled logo.
			if (mImageListBean.mImageUrls != null && mImageListBean.mImageUrls != null
					&& !mImageListBean.mImageUrls.isEmpty()) {
				image = ImageDisplayer.getWebP160PicUrl(mImageListBean.mImageUrls.get(0));
			}
			if (!TextUtils.isEmpty(image)) {
				// Only onNext is overridden here, and the chain starts from it with the downloaded
				// file's path.
				PictureController.getInstance().downloadPic(getLoginAccount(), image, new Listener<File>() {
					@Override
					public void onNext(Controller controller, File result) {
						shareToWeibo(content, result.getPath(), mImageListBean);
					}
				});
			} else {
				shareToWeibo(content, "", mImageListBean);
			}
		}
	}

	/**
	 * Runs the steps in the order Weibo, QZone, WeChat Moments, each checked against its toggle.
	 * Each step's complete, error and cancel callbacks start the next enabled step, and only the
	 * last step run shows a success or failure toast; a cancel on the last step shows nothing. For
	 * example, with only QZone and WeChat on, this goes straight to shareToQZone, whose completion
	 * starts shareToWeiChatMoments.
	 */
	private void shareToWeibo(final String content, final String picturePath, final ImageListBean bean){
		if(mShareWeibo) {
			String contentStr;
			if (TextUtils.isEmpty(content)) {
				contentStr = " ";
			} else {
				// Content is cut to 20 characters and quoted. Empty content becomes a single
				// space, so the format string still gets an argument.
				contentStr = "“"+EditTextUtil.limitString(content, 20, false)+"”";
			}

			// The formatted text is cut to 80 characters before the link and the name suffix are
			// appended, so the link is never shortened.
			String shareContent = EditTextUtil.limitString(String.format(PetStringUtil.getString(R.string.pet_text_1115), contentStr), 80, false)
					+ WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.WEIBO_NAME;
			getThirdShareModule().shareToWeibo(shareContent, TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath, new ShareUtils.PlatformShareListener() {
				@Override
				public void onComplete(String platformName) {
					if (mShareQZone) {
						shareToQZone(content, picturePath, bean);
					} else if (mShareWechat) {
						shareToWeiChatMoments(content, picturePath, bean);
					} else {
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
					}
				}

				@Override
				public void onError(String platformName, Throwable throwable) {
					if (mShareQZone) {
						shareToQZone(content, picturePath, bean);
					} else if (mShareWechat) {
						shareToWeiChatMoments(content, picturePath, bean);
					} else {
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
					}
				}

				@Override
				public void onCancel(String platformName) {
					if (mShareQZone) {
						shareToQZone(content, picturePath, bean);
					} else if (mShareWechat) {
						shareToWeiChatMoments(content, picturePath, bean);
					}
				}

			});
		}else if(mShareQZone){
			shareToQZone(content, picturePath, bean);
		}else if(mShareWechat){
			shareToWeiChatMoments(content, picturePath, bean);
		}
	}

	private void shareToQZone(final String content, final String picturePath, final ImageListBean bean){
		if(mShareQZone){
			String image = "";
			if (bean.mImageUrls != null && bean.mImageUrls != null
					&& !bean.mImageUrls.isEmpty()) {
				// QZone uses the 150 size form of the server image URL rather than the downloaded
				// file, and falls back to a bundled logo. The boolean passed is true exactly when
				// that logo is used.
				image = ImageDisplayer.getS150PicUrl(bean.mImageUrls.get(0));
			}
			String str;
			if (TextUtils.isEmpty(content)) {
				str = PetStringUtil.getString(R.string.pet_text_1183);
			}else{
				// Up to 100 characters of content in quotes, or a default text when the content is
				// empty.
				str = "“"+EditTextUtil.limitString(content,100,false)+"”";
			}
			getThirdShareModule().shareToQZone(" ", str, TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_QZONE),
					TextUtils.isEmpty(image), new ShareUtils.PlatformShareListener() {
				@Override
				public void onComplete(String platformName) {
					if (mShareWechat) {
						shareToWeiChatMoments(content, picturePath, bean);
					} else {
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
					}
				}

				@Override
				public void onError(String platformName, Throwable throwable) {
					if (mShareWechat) {
						shareToWeiChatMoments(content, picturePath, bean);
					} else {
						// A missing QQ client gets its own message, but only when QZone is the
						// last step of the chain.
						if (throwable != null && throwable instanceof QQClientNotExistException) {
							ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
						} else {
							ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
						}
					}
				}

				@Override
				public void onCancel(String platformName) {
					if (mShareWechat) {
						shareToWeiChatMoments(content, picturePath, bean);
					}
				}
			});
		}else{
			shareToWeiChatMoments(content, picturePath, bean);
		}
	}

	/**
	 * The callbacks of the two earlier steps call this only when mShareWechat is set. Content is
	 * cut to 60 characters here, and the downloaded file or the logo is used as the picture.
	 */
	private void shareToWeiChatMoments(String content, String picturePath, ImageListBean bean){
		String str;
		if (TextUtils.isEmpty(content)) {
			str = PetStringUtil.getString(R.string.pet_text_1183);
		} else {
			str = "“"+EditTextUtil.limitString(content, 60, false)+"”";
		}

		getThirdShareModule().shareToWechatMoments(str, " ", TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath, WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4, new ShareUtils.PlatformShareListener() {

			@Override
			public void onComplete(String platformName) {
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
			}

			@Override
			public void onError(String platformName, Throwable throwable) {
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
			}

			@Override
			public void onCancel(String platformName) {

			}

		});
	}

	private void initShareButton() {
		mWechatBtn = (ImageView) findViewById(R.id.weichat);
		mWeiboBtn = (ImageView) findViewById(R.id.sina);
		mQZoneBtn = (ImageView) findViewById(R.id.qzone);

		// WeChat starts from the saved preference, while Weibo and QZone start on only when a
		// token is present, so they come up off whenever their token is gone.
		if (mShareWechat) {
			mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
		} else {
			mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
		}

		if (getThirdShareModule().checkWeiboToken()) {
			mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
			mShareWeibo = true;
		} else {
			mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
			mShareWeibo = false;
		}

		// Either a QZone token or a QQ token counts as enabled.
		if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
			mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
			mShareQZone = true;
		} else {
			mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
			mShareQZone = false;
		}

		mWechatBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				// Without a valid WeChat client, a notice dialog is shown and the toggle stays
				// unchanged. Otherwise: if the toggle is on, it turns off; if it is off and a
				// token exists, it turns on; if there is no token, authorization starts and the
				// toggle turns on only in onComplete, while fail and cancel leave it off.
				if (!getThirdShareModule().checkWechatClientValid()) {
					new MaterialDialog.Builder(getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362)).content(PetStringUtil.getString(R.string.pet_text_289)).positiveText(PetStringUtil.getString(R.string.pet_text_136)).show();
				} else if (mShareWechat) {
					mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
					mShareWechat = false;
				} else if (getThirdShareModule().checkWechatToken()) {
					mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
					mShareWechat = true;
				} else {
					getThirdShareModule().wechatAuth(new OnAuthListener() {
						@Override
						public void onComplete(String uid, String token, long expireTime) {
							mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
							mShareWechat = true;
						}

						@Override
						public void onFail(Throwable throwable) {

						}

						@Override
						public void onCancel() {

						}
					});
				}
			}
		});
		// Follows the same toggle rule as the WeChat button, without the client check.
		mWeiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShareWeibo) {
					mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
					mShareWeibo = false;
				} else if (getThirdShareModule().checkWeiboToken()) {
					mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
					mShareWeibo = true;
				} else {
					getThirdShareModule().weiboAuth(new OnAuthListener() {
						@Override
						public void onComplete(String uid, String token, long expireTime) {
							mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
							mShareWeibo = true;
						}

						@Override
						public void onFail(Throwable throwable) {

						}

						@Override
						public void onCancel() {

						}
					});
				}
			}
		});
		// Follows the same toggle rule, accepting either a QZone or a QQ token, and starts QZone
		// authorization when neither exists.
		mQZoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShareQZone) {
					mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
					mShareQZone = false;
				} else if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
					mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
					mShareQZone = true;
				} else {
					getThirdShareModule().qZoneAuth(new OnAuthListener() {
						@Override
						public void onComplete(String uid, String token, long expireTime) {
							mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
							mShareQZone = true;
						}

						@Override
						public void onFail(Throwable throwable) {

						}

						@Override
						public void onCancel() {

						}
					});
				}
			}
		});
	}

	/**
	 * Adapter for the horizontal image strip. It holds the chosen image URIs and adds an add tile
	 * as its footer.
	 */
	private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri>{
		protected ImagesRecyclerAdapter(List<Uri> data) {
			super(data);
		}

		@Override
		public boolean hasFootView(){
			// The add tile shows while fewer than six images are chosen, so at six the user can no
			// longer add from the strip.
			return getDataCount()<6;
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new AdapterFootItem(getContext(),mImagesRecyclerView) {
				public SimpleDraweeView img;
				@Override
				public int getLayoutResId() {
					return R.layout.mate_publish_image_item_add;
				}

				@Override
				public void onBindViews(View root) {
					img = (SimpleDraweeView) root.findViewById(R.id.img);
				}

				@Override
				public void onSetViews() {
					// The tile is sized to mImageSize, then its margins are set: 12 dp on the left
					// when it is the only item, otherwise 4 dp on the right after the last image.
					img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize,mImageSize));

					root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showChoiceImagesActionMenu();
						}
					});

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
					if(isDataEmpty()) {
						params.leftMargin = ScreenUtils.dp2px(getContext(),12);
						params.rightMargin = 0;
					}else{
						params.leftMargin = 0;
						params.rightMargin = ScreenUtils.dp2px(getContext(),4);
					}
					img.setLayoutParams(params);
				}

				@Override
				public void onUpdateViews() {
					// A different drawable is shown while no image is chosen yet. The resize
					// options pass mImageSize through dp2px.
					ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(isDataEmpty()?R.drawable.help_public_add_pet:R.drawable.help_public_add_img2)
							.setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(),mImageSize),ScreenUtils.dp2px(getContext(),mImageSize)))
							.build();
					DraweeController controller = Fresco.newDraweeControllerBuilder()
							.setImageRequest(imageRequest)
							.setOldController(img.getController())
							.build();
					img.setController(controller);
				}
			};
		}

		@Override
		public AdapterItem<Uri> onCreateItem(int itemViewType) {
			return new AdapterItem<Uri>() {
				public SimpleDraweeView img;
				public ImageView delete;
				public String imagePath;

				@Override
				public int getLayoutResId() {
					return R.layout.mate_publish_image_item;
				}

				@Override
				public void onBindViews(View root) {
					super.onBindViews(root);
					img = (SimpleDraweeView) root.findViewById(R.id.img);
					delete = (ImageView) root.findViewById(R.id.delete);
					img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize,mImageSize));
				}

				@Override
				public void onUpdateViews(Uri model, int position) {
					super.onUpdateViews(model, position);

					// The margins follow the position on every bind. Rebinding the image
					// is skipped when the same path is already shown, which avoids
					// restarting the image load on every refresh. The delete listener is set on
					// every bind, so it always uses the current position.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
					if (position == 0) {
						params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
						params.rightMargin = 0;
					} else {
						params.leftMargin = 0;
						params.rightMargin = 0;
					}
					img.setLayoutParams(params);
					if (imagePath == null || !imagePath.equals(model.getPath())) {
						ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(model)
								.setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize)))
								.build();
						DraweeController controller = Fresco.newDraweeControllerBuilder()
								.setImageRequest(imageRequest)
								.setOldController(img.getController())
								.build();
						img.setController(controller);
						imagePath = model.getPath();
						delete.setVisibility(View.VISIBLE);
					}
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							List<Uri> uriList = getData();
							// setData with the shortened list redraws the strip, and the add tile
							// returns once the count drops below six.
							uriList.remove(position);
							setData(uriList);
						}
					});
				}

				@Override
				public void onClickItem(Uri model, int position) {
					// Passes every current URI as a string, plus the tapped index, to the image
					// viewer in edit mode. Its result comes back under REQUEST_CODE_EDIT_IMAGES
					// and replaces the list.
					List<Uri> uriList = mImagesRecyclerAdapter.getData();
					String[] uris = new String[uriList.size()];
					for (int i=0;i<uriList.size();i++){
						uris[i] = uriList.get(i).toString();
					}
					ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES,uris,position);
				}

				@Override
				public void onLongClickItem(Uri model, int position) {

				}
			};
		}
	}


	@Override
	public void onPickerImages(List<Uri> photoUris) {
		// Replaces the whole list with at most the first six URIs, so the multi-picker result
		// becomes the full new selection.
		if(photoUris!=null) {
			List<Uri> imageUris = new ArrayList<>();
			for (Uri uri : photoUris) {
				if (imageUris.size() < 6) {
					imageUris.add(uri);
				}
			}
			mImagesRecyclerAdapter.setData(imageUris);
			mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
		}
	}

	@Override
	public void onPickerImage(Uri photoUri) {
		if (photoUri != null) {
			// A single photo is appended only while there are fewer than six images; a seventh is
			// dropped without notice.
			if (mImagesRecyclerAdapter.getDataCount()<6) {
				mImagesRecyclerAdapter.addData(photoUri);
				mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
			}
		}
	}

	private void showChoiceImagesActionMenu(){
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
				.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index 0 opens the camera. Index 1 opens the multi-picker with a limit of
						// 6 and the current URIs as strings.
						if(index == 0){
							getPickerModule().launchSystemCameraToPictureForResult();
						}else if(index == 1){
							ArrayList<String> selected = new ArrayList<>();
							List<Uri> lists = mImagesRecyclerAdapter.getData();
							for(Uri imageUri:lists){
								selected.add(imageUri.toString());
							}
							getPickerModule().launchMultilPickerForResult(6,selected);
						}
					}

				}).show();
	}

	@Override
	public void onBackPressed() {
		// The input bar gets the back key first. Confirmation is asked only when the bar does not
		// take the key and there is content or images from the editor.
		if(!mPublishInputBar.onBackKeyDown() && (mPublishInputBar.isEditContent() || isChooseImagse)) {
			showDialog();
		}else{
			super.onBackPressed();
		}
	}

	private void showDialog(){
		getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
				PetStringUtil.getString(R.string.pet_text_136),PetStringUtil.getString(R.string.pet_text_802),
				new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Confirming discards the draft and also closes the pet choice screen; no
						// callback is passed for the other button.
						ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
						finish();
					}
				},null);
	}
}

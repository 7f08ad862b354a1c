/*
 * Builds the settings screen: onCreate inflates the layout, wires each row to open another screen
 * or a dialog, then starts two background requests, one measuring the cache and one checking for a
 * newer app version. Their listeners write shared fields: refreshCacheSize sets
 * isCacleSizeComplete, which clearCache reads before it will clear, and checkVersion stores
 * mCheckVersionBean, which the check-version row reads when tapped. The bound-account icons are
 * filled by refreshBindAccountList, which runs from onPostCreate and again when the bind screen
 * returns with REQUEST_CODE_BIND_ACCOUNT.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.login.EditPasswordActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.petstar.ui.users.MyBlackUserListActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.SizeUtils;

import java.util.List;

public class SettingActivity extends PetstarActivity {
	
	/**
	 * Request code passed to the bind screen; onActivityResult matches only this code to reload
	 * the bound-account icons, whatever the result code is.
	 */
	private static final int REQUEST_CODE_BIND_ACCOUNT = 17;
	
	
	private TitleBar mTitleBar;
	private View mAccountInfoLayout;
	private View mOAuthBindLayout;
	private View mEditPasswordLayout;
	private View mEditPasswordLayoutLine;
	private View mInviteFriendLayout;
	private View mMessageNoticeLayout;
	private View mVideoPlayLayout;
	private View mBlackUserLayout;
	private View mAboutLayout;
	private View mLogoutLayout;
	private View mCommSetting;
	private View mClearCacheLayout;
	private View mCheckVersionLayout;
	
	private ImageView mNewVersionView;
	/**
	 * Last result of checkVersion; it stays null until the request answers, and while it is null a
	 * tap on the check-version row does nothing.
	 */
	private CheckVersionBean mCheckVersionBean;
	/**
	 * False while a cache size calculation is running; clearCache refuses to clear until
	 * onComplete or onError of that calculation sets it true.
	 */
	private boolean isCacleSizeComplete = false;
	
	private ImageView mBindWeibo;
	private ImageView mBindWechat;
	private ImageView mBindQQ;
	private ImageView mBindMobile;
	/**
	 * Latest list from getBindAccountList, replaced on each refresh.
	 */
	private List<BindAccount> mBindAccounts;
	
	private TextView mCacheSizeTxt;
	private TextView mVersionName;
	
    /**
     * Starts this screen from the given activity; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
        	activity.startActivity(new Intent(activity, SettingActivity.class));
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitleBar();
		mAccountInfoLayout = findViewById(R.id.account_info_layout);
		mOAuthBindLayout = findViewById(R.id.oauth_bind_layout);
		mEditPasswordLayout = findViewById(R.id.edit_password_layout);
		mInviteFriendLayout = findViewById(R.id.invite_friend_layout);
		mMessageNoticeLayout = findViewById(R.id.msg_notice_layout);
		mVideoPlayLayout = findViewById(R.id.video_play_layout);
		mBlackUserLayout = findViewById(R.id.black_user_layout);
		mAboutLayout = findViewById(R.id.about_layout);
		mLogoutLayout = findViewById(R.id.logout_layout);
		mClearCacheLayout = findViewById(R.id.clear_cache_layout);
		mCheckVersionLayout = findViewById(R.id.check_app_version_layout);
		mCommSetting = findViewById(R.id.comm_setting_layout);
		mEditPasswordLayoutLine = findViewById(R.id.edit_password_layout_line);

		mNewVersionView = (ImageView) findViewById(R.id.new_version_icon);
		
		mBindWeibo = (ImageView) findViewById(R.id.setting_bind_weibo);
		mBindWechat = (ImageView) findViewById(R.id.setting_bind_wechat);
		mBindQQ = (ImageView) findViewById(R.id.setting_bind_qq);
		mBindMobile = (ImageView) findViewById(R.id.setting_bind_mobile);
		mCacheSizeTxt = (TextView) findViewById(R.id.clear_size);
		
		mVersionName = (TextView) findViewById(R.id.version_name);
		// Fills the placeholder in the version string resource with a fixed literal rather than a
		// value read from the package.
		mVersionName.setText(String.format(PetStringUtil.getString(R.string.pet_text_27), "3.1.0"));
		
		mAccountInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				AccountInfoActivity.launch(getActivity());
			}
		});

		mOAuthBindLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClickNotFast(View v) {
				// Started for a result so that coming back from the bind screen reaches
				// onActivityResult and refreshes the icons.
				OAuthAccountBindActivity.launchForResult(getActivity(), REQUEST_CODE_BIND_ACCOUNT);
			}
		});
		
		// only accounts that log in with a password can change it
		if (getLoginAccount().getLoginType() == 1) {
			
			// The row and its divider line are shown together, and the click handler is attached
			// only in this branch, so the hidden row never carries one.
			mEditPasswordLayoutLine.setVisibility(View.VISIBLE);
			mEditPasswordLayout.setVisibility(View.VISIBLE);
			
			mEditPasswordLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClickNotFast(View v) {
					EditPasswordActivity.launch(getActivity());
				}
			});
		}else {
			
			// Other login types hide the row and its divider together so no stray separator is
			// left.
			mEditPasswordLayoutLine.setVisibility(View.GONE);
			mEditPasswordLayout.setVisibility(View.GONE);
		}
		
		mInviteFriendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				InviteFriendActivity.launch(getActivity());
			}
		});
		
		mMessageNoticeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				MessageNoticeSettingActivity.launch(getActivity());
			}
		});
		
		mVideoPlayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				VideoPlaySettingActivity.launch(getActivity());
			}
		});
		
		mBlackUserLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				MyBlackUserListActivity.launch(getActivity());
			}
		});
		
		mAboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				AboutActivity.launch(getActivity());
			}
		});
		
		mLogoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				showLogoutDialog();
			}
		});
		mCommSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				SettingCommActivity.launch(getActivity());
			}
		});
		
		// Feedback opens a message conversation with the user built by UserBean.makeYourPetHelper;
		// this row is registered through the UI module rather than a stored view field.
		getUIModule().setViewInertOnClickListener(R.id.feedback_layout, new OnClickListener() {
			
			@Override
			public void onClickNotFast(View v) {
				UserBean userBean = UserBean.makeYourPetHelper();
				UserMessageActivity.launch(getActivity(), userBean);
			}
		});
		
		//tips
		getUIModule().setViewInertOnClickListener(R.id.tips_layout, new OnClickListener() {
			
			@Override
			public void onClickNotFast(View v) {
				// Opens the tips page in the in-app web view with WebUrlConfig.TIPS_URL and a
				// title taken from resources.
				PublicWebViewActivity.launch(SettingActivity.this, WebUrlConfig.TIPS_URL, PetStringUtil.getString(R.string.pet_text_1258));
			}
		});
		
		//grade
		getUIModule().setViewInertOnClickListener(R.id.grade_layout, new OnClickListener() {
			
			@Override
			public void onClickNotFast(View v) {
				gotoMarket();
			}
		});
		
		
		mClearCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				clearCache();
			}
		});

		mCheckVersionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				// Null means the version check has not answered yet or failed, so the tap is
				// ignored; a flag other than 1, 2 or 3 also shows nothing.
				if (mCheckVersionBean != null) {
					// 1: up to date, 2: optional update, 3: forced update
					if (mCheckVersionBean.flag == 1) {
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_273));
					} else if (mCheckVersionBean.flag == 2) {
						
						// Optional update: the dialog can be dismissed, and only the positive
						// button starts the download.
						new MaterialDialog.Builder(getActivity())
                        .title(mCheckVersionBean.title)
                        .content(mCheckVersionBean.content)
                        .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Reads url and openType from the field at click time, so they
                                // come from the latest check result.
                                downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                            }
                        })
                        .show();
						
					} else if (mCheckVersionBean.flag == 3) {
						
						// Forced update: cancelable(false) blocks dismissal by back press or
						// outside tap, and the only button downloads and then closes this screen.
						new MaterialDialog.Builder(getActivity())			
						.title(mCheckVersionBean.title)
						.content(mCheckVersionBean.content)
						.cancelable(false)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
								finish();
							}
						})
	                    .positiveText(PetStringUtil.getString(R.string.pet_text_777))
	                    .show();
					}
				}
			}
		});

		// Both requests start at the end of onCreate, after the views their listeners write to
		// (mCacheSizeTxt and mNewVersionView) have been looked up.
		refreshCacheSize();
		checkVersion();
	}
	
	/**
	 * Switches the app language through AndroidUtils with argument 0, closes every activity
	 * tracked by ActivitiesHelper, then relaunches MainActivity as the new entry screen.
	 */
	private void changeLanguage() {
		AndroidUtils.changeLanguage(getContext(), 0);
		ActivitiesHelper.getInstance().closeAll();
		MainActivity.launch(getActivity());
	}

	/**
	 * Asks for confirmation; on the positive button it calls UserController.logout with no
	 * listener, then the application-level logout, then records the SETTING_LOGOUT statistic, in
	 * that order.
	 */
	private void showLogoutDialog() {
		new MaterialDialog.Builder(getActivity())
    	.content(PetStringUtil.getString(R.string.pet_text_1128))
    	.positiveText(PetStringUtil.getString(R.string.pet_text_136))
        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
        .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                UserController.getInstance().logout(getLoginAccount(), null);
                
                PetstarApplication.app.logout(null);
                
                //statistics
        		StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SETTING_LOGOUT));
			}
        })
        .show();
	}
	
	/**
	 * Routes an update link by openType: 0 or 1 hand the URL to the system download manager, 2
	 * opens it in the in-app web view with an empty title, and 3 opens it through an external
	 * intent; any other value does nothing.
	 */
	private void downloadAPK(String downloadUrl, int openType) {
        if (openType == 0 || openType == 1) {
        	SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), downloadUrl);
        }else if (openType == 2) {
			PublicWebViewActivity.launch(getActivity(), downloadUrl, "");
		}else if (openType == 3) {
			Intent intent = IntentUtils.openLink(downloadUrl);
			// Checking first avoids the ActivityNotFoundException that startActivity throws when
			// no installed app can handle the link; without a handler a toast is shown instead.
			if (IntentUtils.isIntentAvailable(getContext(), intent)) {
				startActivity(intent);
			}else {
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
			}
		}
    }
	
	/**
	 * Requests version info; onNext stores it and shows the new-version icon for any flag other
	 * than 1. Completion and errors are ignored, so a failed check leaves mCheckVersionBean null
	 * and the icon as the layout set it.
	 */
	private void checkVersion(){
		BusinessControllers.getInstance().checkVersion(getLoginAccount(), new Listener<CheckVersionBean>() {

			@Override
			public void onNext(Controller controller, CheckVersionBean checkVersionBean) {
				mCheckVersionBean = checkVersionBean;
				// A null result still overwrites the stored bean but leaves the icon untouched.
				if (mCheckVersionBean != null) {
					if (mCheckVersionBean.flag == 1) {
						mNewVersionView.setVisibility(View.GONE);
					} else {
						mNewVersionView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onComplete(Controller controller) {
			}

			@Override
			public void onError(Controller controller, ClientException e) {
			}
		});
	}
	
	/**
	 * Clearing only runs once a size calculation has finished; before that, a dialog with just a
	 * negative button is shown instead.
	 */
	private void clearCache(){
		if(!isCacleSizeComplete){
			new MaterialDialog.Builder(getActivity())
    		.content(PetStringUtil.getString(R.string.pet_text_634))
            .negativeText(PetStringUtil.getString(R.string.pet_text_802))
            .show();
		}else {
			// The listener shows a progress dialog on start, writes the returned string into the
			// size label on each onNext, and dismisses the dialog in both onComplete and onError,
			// so it closes on either ending.
			BusinessControllers.getInstance().clearAllCache(getLoginAccount(), getActivity(), new Listener<String>() {
				@Override
				public void onStart(Controller controller) {
						getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), true);
				}
				
				@Override
				public void onNext(Controller controller, String result) {
					// The result is shown exactly as returned, unlike refreshCacheSize, which
					// wraps a formatted size in round brackets.
					mCacheSizeTxt.setText(result);
				}

				@Override
				public void onComplete(Controller controller) {
					getDialogModule().dismissDialog();
					ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_101));
				}

				@Override
				public void onError(Controller controller, ClientException error) {
					getDialogModule().dismissDialog();
					ToastUtils.show(getContext(), error.getDetail());
				}
			});
		}
	}
	
	/**
	 * Loads the bound-account icons once creation has finished; onActivityResult repeats this
	 * after the bind screen returns.
	 */
	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		refreshBindAccountList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BIND_ACCOUNT) {
			refreshBindAccountList();
		}
	}

	/**
	 * On start it marks the size as incomplete and shows a placeholder, then writes the size;
	 * onComplete and onError both set the flag true, so even a failed calculation unlocks
	 * clearCache.
	 */
	private void refreshCacheSize() {
		BusinessControllers.getInstance().calculateCacheSize(getLoginAccount(), new Listener<Long>() {
			@Override
			public void onStart(Controller controller) {
				isCacleSizeComplete = false;
				mCacheSizeTxt.setText(PetStringUtil.getString(R.string.pet_text_572));
			}

			@Override
			public void onNext(Controller controller, Long result) {
				// formetFileSize turns the Long result into text, which is shown wrapped in round
				// brackets.
				String size = SizeUtils.formetFileSize(result);
				mCacheSizeTxt.setText("(" + size + ")");
			}

			@Override
			public void onComplete(Controller controller) {
				isCacleSizeComplete = true;
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				isCacleSizeComplete = true;
			}
		});
	}
	
	
	/**
	 * Resets all four icons to their unbound images, then for every account in the result sets the
	 * bound image by type: 1 mobile, 2 Weibo, 3 QQ, 4 WeChat; other types are skipped. Only onNext
	 * is handled, so a failed request leaves the icons unchanged.
	 */
	private void refreshBindAccountList() {
		UserController.getInstance().getBindAccountList(getLoginAccount(), new Listener<List<BindAccount>>() {
			@Override
			public void onNext(Controller controller, List<BindAccount> result) {
				mBindAccounts = result;
				// Resetting first means an account that was unbound since the last refresh loses
				// its bound icon.
				mBindMobile.setImageResource(R.drawable.setting_unbind_mobile);
				mBindWeibo.setImageResource(R.drawable.setting_unbind_weibo);
				mBindQQ.setImageResource(R.drawable.setting_unbind_qq);
				mBindWechat.setImageResource(R.drawable.setting_unbind_wechat);
				
				for (BindAccount bindAccount : mBindAccounts) {
					if (bindAccount.isRegAccount == 1) {
						if (bindAccount.type == 1) {
							mBindMobile.setImageResource(R.drawable.setting_bind_mobile);
						} else if (bindAccount.type == 2) {
							mBindWeibo.setImageResource(R.drawable.setting_bind_weibo);
						} else if (bindAccount.type == 3) {
							mBindQQ.setImageResource(R.drawable.setting_bind_qq);
						} else if (bindAccount.type == 4) {
							mBindWechat.setImageResource(R.drawable.setting_bind_wechat);
						}
					}else {
						if (bindAccount.type == 1) {
							mBindMobile.setImageResource(R.drawable.setting_bind_mobile);
						} else if (bindAccount.type == 2) {
							mBindWeibo.setImageResource(R.drawable.setting_bind_weibo);
						} else if (bindAccount.type == 3) {
							mBindQQ.setImageResource(R.drawable.setting_bind_qq);
						} else if (bindAccount.type == 4) {
							mBindWechat.setImageResource(R.drawable.setting_bind_wechat);
						}
					}
				}
			}
		});
	}
	
	
	private void gotoMarket(){
        try {
            // 谷歌原生市场添加的uri是"market://details?id=应用包名"
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1152));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Gives the title bar a back arrow on the left that finishes this screen, sets the settings
	 * title and hides the right view.
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_588));
		mTitleBar.setRightViewIsGone();
		mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows a pet notice's web page, picked by the pet's breed race id and the notice type, with a
 * bottom button that leads into setting up that notice. For immunity and deworming types the
 * button first fetches the notice history through NoticeController. With no history it shows a
 * type-specific two-button dialog that opens NoticeImmunityActivity or NoticeWormsActivity with a
 * true or false flag. With existing history it offers a re-open request, whose result goes to
 * DisplayNoticeActivity. mLastController tracks the single in-flight request and is cancelled
 * before a new one, when the progress dialog is dismissed, and on release. The activity listens on
 * the common event bus between onPostCreate and onRelease, and closes itself on a matching
 * PetNoticeChangeEvent.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeCommonActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeImmunityActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeWormsActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class PetNoticeWebViewActivity extends WebViewActivity {
    
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();
    
    private TextView mBottomView;
    
    /**
     * The notice being shown; its type drives the URL, the button routing and the dialog chosen.
     */
    private PetNoticeBean mPetNoticeBean;
    /**
     * Optional companion notice. It is null when the three-argument launch is used, and is only
     * passed on to the bath and immunity screens.
     */
    private PetNoticeBean mAssistPetNoticesBean;
    
    /**
     * Must carry a breed, because the page URL is built from breed.raceId.
     */
    private PetBean mPetBean;
    
    /**
     * The request most recently started by getPetNoticeHistory or reOpen. It is stored in onStart
     * so that the dismiss listeners and onRelease can cancel it.
     */
    private Controller mLastController;
    
    /**
     * Both beans travel as Serializable extras under keys that onCreate reads back.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean, PetNoticeBean assistPetNoticesBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetNoticeWebViewActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean)
                    .putExtra("assistNotices", assistPetNoticesBean));
        }
    }
    
    /**
     * Leaves out the assistNotices extra, so onCreate reads mAssistPetNoticesBean as null.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetNoticeWebViewActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        mAssistPetNoticesBean = (PetNoticeBean) intent.getSerializableExtra("assistNotices");
        
        // A missing pet, a missing notice, or a pet without a breed closes the screen, since the
        // title and URL depend on all three.
        if (mPetBean == null || mPetNoticeBean == null || mPetBean.breed == null)  {
            finish();
        }
    }
    
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        
        // Registration here is paired with the unregister call in onRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    
    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_petnotice_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mPetNoticeBean.getName());
    }
    
    @Override
    public void onInitView() {
        mBottomView = (TextView) findViewById(R.id.bottom_view);
        mBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // types 1 to 3 are the immunity and deworming notices, which check their history first
                if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_IMMUNE || mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS || mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
                    getPetNoticeHistory();
                } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_BATH) {
                    // The bath type is the only branch that forwards the companion notice to
                    // NoticeCommonActivity.
                    NoticeCommonActivity.launch(getActivity(),
                            mPetBean,
                            mPetNoticeBean,
                            mAssistPetNoticesBean);
                } else if (mPetNoticeBean.type <= 11) {
                    NoticeCommonActivity.launch(getActivity(),
                            mPetBean,
                            mPetNoticeBean);
                }
            }
        });
    }

    @Override
    public void onLoadWebView(WebView webview,LoadingView loadingView) {
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        // Worked example: a pet whose breed has raceId r, with a notice of type t, loads
        // WebUrlConfig.getPetNoticeUrl(r, t).
        loadUrl(WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mPetNoticeBean.type));
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
    
    /**
     * Picks the no-history dialog by type; the deworming variants share one dialog and differ only
     * in title. Other types fall through with no effect. Reached both when no history exists and
     * when the user declines re-opening.
     */
    private void noHistoryData() {
        if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
            showImuneDialog();
        } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
            showWormsDialog(PetStringUtil.getString(R.string.pet_text_360));
        } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
            showWormsDialog(PetStringUtil.getString(R.string.pet_text_1094));
        }
    }
    
    private void getPetNoticeHistory() {
        // Any earlier request is cancelled first, so only one history or re-open call is tracked
        // at a time.
        cancelController(mLastController);
        NoticeController.getInstance().getPetNoticeHistory(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, new Listener<GetPetNoticeHistoryBean>() {

            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // Dismissing the progress dialog, whether by the user or by dismissDialog in
                // onNext or onError, cancels the stored controller.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                getDialogModule().dismissDialog();
                // No history means a null result, a null notice, or lastTime, nextTime and
                // noticeDay all zero. Example: 0, 0, 0 leads to noHistoryData, while any single
                // non-zero value leads to the re-open prompt.
                if (result == null || result.notice == null || (result.notice.lastTime == 0l && result.notice.nextTime == 0l && result.notice.noticeDay == 0)) {
                    noHistoryData();
                } else {
                    // The first callback re-opens the existing notice, and the second falls back
                    // to the same first-time setup dialogs as the no-history path.
                    getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_514),
                            PetStringUtil.getString(R.string.pet_text_1141),
                            PetStringUtil.getString(R.string.pet_text_732), R.color.vi,
                            new MaterialDialog.SingleButtonCallback() {//确定

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    reOpen();
                                }
                            }, new MaterialDialog.SingleButtonCallback() {//取消

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    noHistoryData();
                                }
                            });
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the progress dialog is closed and the error detail is toasted, and no
                // dialog is opened.
                getDialogModule().dismissDialog();
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
    }
    
    /**
     * Follows the same cancel-then-track pattern as getPetNoticeHistory, but asks the server to
     * re-open this pet's notice of this type.
     */
    private void reOpen() {
        cancelController(mLastController);
        NoticeController.getInstance().petNoticeReOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, new Listener<GetPetNoticeHistoryBean>() {
            
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480) , new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }
            
            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                getDialogModule().dismissDialog();
                // The server's nextTime is copied into the local bean first, so
                // DisplayNoticeActivity receives the re-opened schedule.
                mPetNoticeBean.setNextTime(result.notice.nextTime);
                DisplayNoticeActivity.launch(getActivity(), mPetNoticeBean.type, mPetBean.id, mPetNoticeBean.nextTime);
                // Closes this page once the display screen is launched.
                finish();
            }
            
            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
    }
    
    @Override
    public void onRelease() {
        super.onRelease();
        
        // Cancels any outstanding request before leaving the event bus, so no callback arrives
        // after release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Only a change for this pet id and this notice type closes the page; other events are
        // ignored.
        if (event.petId == mPetBean.id && event.noticeType == mPetNoticeBean.type) {
            finish();
        }
    }
    
    /**
     * Both buttons open NoticeImmunityActivity with the same beans, including the companion
     * notice. They differ only in the final flag: true for the first callback and false for the
     * second.
     */
    private void showImuneDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1187),
                PetStringUtil.getString(R.string.pet_text_1141),
                PetStringUtil.getString(R.string.pet_text_732), R.color.vi,
                new MaterialDialog.SingleButtonCallback() {//确定

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeImmunityActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean, true);
                    }
                }, new MaterialDialog.SingleButtonCallback() {//取消

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeImmunityActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean, false);
                    }
                });
    }
    
    /**
     * The title is supplied by noHistoryData per deworming type. Both buttons open
     * NoticeWormsActivity without the companion notice, passing true from the first callback and
     * false from the second.
     */
    private void showWormsDialog(String title) {
        getDialogModule().showTwoButtonDialog(title,
                PetStringUtil.getString(R.string.pet_text_1141),
                PetStringUtil.getString(R.string.pet_text_732), R.color.vi,
                new MaterialDialog.SingleButtonCallback() {//确定

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeWormsActivity.launch(getActivity(), mPetBean, mPetNoticeBean, true);
                    }
                }, new MaterialDialog.SingleButtonCallback() {//取消

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeWormsActivity.launch(getActivity(), mPetBean, mPetNoticeBean, false);
                    }
                });
    }

}

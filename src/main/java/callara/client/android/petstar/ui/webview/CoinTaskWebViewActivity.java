/*
 * Shows a task page whose URL and numeric type arrive in the launching Intent. It then asks
 * ShopController whether the logged-in account has finished that task, and sets up a bottom task
 * button from the answer. The type becomes a zero-based index (type - 1) into sButtonNames. An
 * empty or out-of-range slot leaves the button alone. Otherwise a finished task shows a fixed gray
 * label, and an unfinished one gets a click action chosen by the same index. When the add-pet
 * screen returns a completed task, onActivityResult posts SynTaskEvent and closes this screen.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

public class CoinTaskWebViewActivity extends WebViewActivity {
    
    /**
     * Filled in onLoadWebView and returned by onGetCommandHandlers as the same instance.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();
    
    /**
     * Task type from the Intent, narrowed from the long extra; -1 when the extra is missing.
     */
    private int mType;
    /**
     * Zero-based position of this task in sButtonNames and in the click dispatch, always mType -
     * 1.
     */
    private int mIndex;
    private String mUrl;
    
    private TextView mTaskButtonView;
    /**
     * Button labels indexed by mIndex, resolved once when the class is initialised. The twelve
     * slots cover types 1 to 12. Non-empty slots sit at indices 0, 1, 4, 5, 6 and 8, the same
     * indices the click handler acts on. An empty slot means no button is set up for that type.
     */
    private static final String[] sButtonNames = {
            PetStringUtil.getString(R.string.pet_text_372),
            PetStringUtil.getString(R.string.pet_text_688),
            "",
            "",
            PetStringUtil.getString(R.string.pet_text_381),
            PetStringUtil.getString(R.string.pet_text_19),
            PetStringUtil.getString(R.string.pet_text_38),
            "",
            PetStringUtil.getString(R.string.pet_text_1009),
            "",
            "",
            "",
    };
    
    /**
     * Request code for the add-pet task flow; onActivityResult matches it before reading the
     * result.
     */
    private static final int REQUEST_CODE_COMPLETE_TASK = 1209;
    
    /**
     * The type is stored as a long extra, and onCreate reads it back with getLongExtra under the
     * same key.
     */
    public static void launch(Activity activity, long type, String url) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CoinTaskWebViewActivity.class)
                    .putExtra("type", type)
                    .putExtra("url", url)
            );
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // With no type extra, the default -1 gives mIndex -2, so the check below finishes the
        // activity.
        mType = (int) intent.getLongExtra("type", -1);
        mIndex = mType - 1;
        mUrl = intent.getStringExtra("url");
        
        // Finishes when the type is 0 or below (for example, type 0 gives index -1) or when the
        // URL is null or empty.
        if (mIndex < 0 || TextUtils.isEmpty(mUrl))  {
            finish();
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_cointask_webview;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
    }

    @Override
    public void onInitView() {
        mTaskButtonView = (TextView) findViewById(R.id.task_button);
    }

    @Override
    public void onLoadWebView(WebView webview, LoadingView loadingView) {
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        loadUrl(mUrl);
        
        // The server answers for this account and task type, and the Boolean in onNext tells
        // whether the task is already finished.
        ShopController.getInstance().isFinishTask(getLoginAccount(), mType, new Listener<Boolean>() {
            
            @Override
            public void onNext(Controller controller, Boolean result) {
                // Guards types above 12: for example, type 13 gives index 12, which is past the
                // last slot.
                if (mIndex < 0 || mIndex >= sButtonNames.length) {
                    return;
                }
                String name = sButtonNames[mIndex];
                // Types 3, 4, 8, 10, 11 and 12 map to empty labels, so the button keeps its layout
                // state.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                mTaskButtonView.setVisibility(View.VISIBLE);
                // A finished task gets a fixed label and a gray background, and no click listener
                // is attached.
                if (result) {
                    mTaskButtonView.setText(PetStringUtil.getString(R.string.pet_text_1079));
                    mTaskButtonView.setBackgroundResource(R.drawable.corners_gray_background);
                } else {
                    mTaskButtonView.setText(sButtonNames[mIndex]);
                    mTaskButtonView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // Worked example: type 5 gives index 4, so a click opens
                            // InviteFriendActivity. Indices with an empty label never reach here
                            // because of the check above.
                            if (mIndex == 0) {
                                AccountInfoActivity.launch(getActivity());
                            } else if (mIndex == 1) {
                                // Started for a result under REQUEST_CODE_COMPLETE_TASK, so
                                // completion is handled in onActivityResult.
                                AddPetActivity.launchCompleteTask(getActivity(), REQUEST_CODE_COMPLETE_TASK);
                            } else if (mIndex == 4) {
                                InviteFriendActivity.launch(CoinTaskWebViewActivity.this.getActivity());
                            } else if (mIndex == 5 || mIndex == 6 || mIndex == 8) {
                                MainActivity.launchToMall(getActivity());
                                // Every activity except MainActivity is closed after the mall
                                // launch is requested, and that includes this one.
                                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                                // The two events are posted on the main thread 200 ms after the
                                // mall launch, in order: JumpToShowEvent first, then
                                // JumpToChoiceSharesEvent.
                                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                                    }
                                }, 200);
                                
                            }
                        }
                    });
                }
            }
        });
        
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: the matching request code, RESULT_OK, and a non-null data Intent.
        if (requestCode == REQUEST_CODE_COMPLETE_TASK && resultCode == Activity.RESULT_OK && data != null) {
            // Without the completeTask extra, or with it set to false, nothing happens and the
            // screen stays open.
            if (data.getBooleanExtra("completeTask", false)) {
                // SynTaskEvent is posted before finish, so subscribers hear about the completed
                // task while this screen is closing.
                EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                finish();
            }
        }
    }

}

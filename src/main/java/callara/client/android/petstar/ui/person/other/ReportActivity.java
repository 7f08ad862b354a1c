/*
 * Collects and submits a report about a content item or a user: the user picks one of ten reason
 * rows, may type text, and BusinessControllers.report sends the launch type, target id, reason
 * number and trimmed text. When opened through launchReportChat the target is a user, and chat
 * messages with that user are fetched from MessagingController and attached before submitting. The
 * submit request is kept in mController so that a resubmit cancels the previous one and onRelease
 * cancels any still pending.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarEditText;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends PetstarActivity {
    /**
     * Type values passed to BusinessControllers.report as the report category.
     */
    public static final int REPORT_SHARE = 1;//举报动态
    public static final int REPORT_USER = 2;//举报用户
    public static final int REPORT_EXPERTHELP = 3;//举报提问
    public static final int REPORT_ADOPT = 5;//举报领养
    public static final int REPORT_MATE = 6;//举报配种
    public static final int REPORT_MOMENTSPOST = 7;//举报朋友圈

    public static void launch(Activity activity, long reportId, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class)
                    .putExtra("reportId", reportId)
                    .putExtra("type", type)
                    .putExtra("isReportChat", false);
            activity.startActivity(intent);
        }
    }

    public static void launchReportChat(Activity activity, long reportId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class)
                    .putExtra("reportId", reportId)
                    .putExtra("type", REPORT_USER)
                    .putExtra("isReportChat", true);
            activity.startActivity(intent);
        }
    }

    private long mReportId;
    private int mType;
    private boolean mIsReportChat;
    private TitleBar mTitleBar;
    /**
     * Sized to match the ten ids in textViewIds; initViews and the click listener index both
     * arrays with the same counter.
     */
    private TextView[] textView = new TextView[10];
    private int[] textViewIds = new int[]{R.id.textview1, R.id.textview2, R.id.textview3,
            R.id.textview4, R.id.textview5, R.id.textview6, R.id.textview7, R.id.textview8,
            R.id.textview9, R.id.textview10};

    private PetstarEditText mEditText;
    private TextView mSubmitTv;
    private Controller mController;
    private int mReportType;
    private ArrayList<ReportMessageBean> mChatMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReportId = getIntent().getLongExtra("reportId", -1);
        mType = getIntent().getIntExtra("type", -1);
        mIsReportChat = getIntent().getBooleanExtra("isReportChat", false);

        // Both extras default to -1, so a missing id or type closes the screen without building
        // views.
        if (mReportId > 0 && mType > 0) {
            setContentView(R.layout.activity_report);
            initTitleBar();
            initViews();
        } else {
            finish();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_742));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        TextView prompt = (TextView) findViewById(R.id.prompt);
        // The prompt is shown only for chat reports.
        prompt.setVisibility((mType == REPORT_USER && mIsReportChat) ? View.VISIBLE : View.GONE);
        mEditText = (PetstarEditText) findViewById(R.id.edit_view);
        for (int i = 0; i < textViewIds.length; i++) {
            textView[i] = (TextView) findViewById(textViewIds[i]);
            textView[i].setOnClickListener(mOnClickListener);
        }
        // Reason numbers are 1-based row positions, so the default 1 matches the first row being
        // selected.
        mReportType = 1;
        textView[0].setSelected(true);

        mSubmitTv = (TextView) findViewById(R.id.submit);
        mSubmitTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mType == REPORT_USER && mIsReportChat) {
                    loadMessageData();
                } else {
                    report();
                }
            }
        });
    }

    /**
     * Exactly one reason row stays selected: every row is cleared and the clicked one reselected;
     * e.g. clicking the third row sets mReportType to 3.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int j = 0; j < textViewIds.length; j++) {
                textView[j].setSelected(false);
                if(textView[j].getId() == v.getId()){
                    textView[j].setSelected(true);
                    mReportType = j + 1;
                }
            }
        }
    };

    /**
     * Clearing first keeps repeated submits from piling up duplicate chat messages.
     */
    private synchronized void loadMessageData() {
        //重复提交时不重复附带聊天记录
        mChatMessages.clear();
        UserBean mTargetUser = new UserBean();
        mTargetUser.uid = mReportId;
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, 0, 10, new Listener<List<MessageModel>>() {
            @Override
            public void onNext(Controller controller, List<MessageModel> result) {
                if (result != null && !result.isEmpty()) {
                    for (MessageModel model : result) {
                        ReportMessageBean bean = new ReportMessageBean();
                        bean.msgid = model.getMessageId();
                        bean.uid = model.get_id();
                        bean.targetid = model.getTargetId();
                        bean.type = model.getType();
                        bean.msgtype = model.getTargetType();
                        bean.datetime = model.getTime();
                        bean.content = model.getMsg();
                        bean.attachment = model.getAttachmentBackUp();
                        // Inserting at index 0 stores the messages in reverse of the order they
                        // arrived in.
                        mChatMessages.add(0, bean);
                    }
                }
                // The report is sent whether or not messages were found; on error it goes out with
                // an empty message list.
                report();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                report();
            }
        });
    }

    private void report() {
        // Only the latest submit stays active; an earlier pending one is cancelled.
        cancelController(mController);
        mController = BusinessControllers.getInstance().report(getLoginAccount(),
                mType,
                mReportId,
                mEditText.getText().toString().trim(),
                mReportType,
                mChatMessages,
                new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        // On success the screen closes; on false or error a toast is shown and the
                        // form stays open for another try.
                        if (result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1096));
                            finish();
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_994));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_994));
                    }
                });
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        cancelController(mController);
    }
}

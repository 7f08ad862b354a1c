/*
 * Shows the user's fans, attention or friend users as forward targets for a message and passes the
 * message id and preview on to the list fragment. The type taken from the intent chooses both the
 * title and the ForwardMessageUsersListFragment factory that builds the list. onCreate sets the
 * layout and title bar, and the fragment is attached later, in onPostCreate.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class ForwardMessageUsersListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private ForwardMessageUsersListFragment mForwardMessageUsersListFragment;
    private int mType;
    private String mMessagePreview;
    private long mMessageModelId;

    /**
     * Values for the "type" extra; onCreate treats a missing extra as TYPE_FANS and closes the
     * screen for any negative value.
     */
    public static final int TYPE_ATTENTION = 0;
    public static final int TYPE_FANS = 1;
    public static final int TYPE_FRIENDS = 2;

    /**
     * Does nothing when the activity is null; the outcome reaches the caller's onActivityResult
     * under requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, int type, long messageModelId,
                                    String messagePreview) {
        if (activity != null) {
            Intent intent = new Intent(activity, ForwardMessageUsersListActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("messageModelId", messageModelId);
            intent.putExtra("messagePreview", messagePreview);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("type", TYPE_FANS);
        mMessageModelId = getIntent().getLongExtra("messageModelId", -1);
        mMessagePreview = getIntent().getStringExtra("messagePreview");
        // A negative type closes the screen before any layout is set.
        if (mType < 0) {
            finish();
        } else {
            setContentView(R.layout.activity_users_simple_list);
            initTitleBar();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    private void initData() {
        if (mType == TYPE_FANS) {
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newFansUsersInstance(
                    mMessageModelId, mMessagePreview);
        } else if (mType == TYPE_ATTENTION) {
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newAttentionUsersInstance(
                    mMessageModelId, mMessagePreview);
        } else if (mType == TYPE_FRIENDS) {
            mForwardMessageUsersListFragment= ForwardMessageUsersListFragment.newFriendUsersInstance(
                    mMessageModelId, mMessagePreview);
        }
        // replace swaps out any fragment already in user_list, and commitAllowingStateLoss lets
        // the commit go ahead even after state has been saved, at the cost of the change being
        // lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_list, mForwardMessageUsersListFragment)
                .commitAllowingStateLoss();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        if (mType == TYPE_FANS) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_468));
        } else if (mType == TYPE_ATTENTION) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_301));
        }
        mTitleBar.setRightViewIsGone();
    }
}

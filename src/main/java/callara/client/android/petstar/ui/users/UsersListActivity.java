/*
 * Shows the list of users related to one uid, choosing the list kind from the type extra that
 * launch writes. onCreate reads the uid and closes at once when it is missing or not positive, and
 * otherwise sets the layout and title. onPostCreate then places the matching UsersListFragment
 * into the user_list container, so the fragment is created only after the title is built.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class UsersListActivity extends PetstarActivity {

    public static final int TYPE_ATTENTION = 0;
    public static final int TYPE_FANS = 1;
    public static final int TYPE_FRIENDS = 2;
    public static final int TYPE_COMMON_ATTENTION = 3;

    private UsersListFragment mUsersListFragment;
    private long mUid;
    private int mType;

    public static void launch(Activity context, long uid, int type) {
        if (context != null) {
            Intent intent = new Intent(context, UsersListActivity.class).putExtra("uid", uid).putExtra("type", type);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 default makes a missing uid fail the check, and returning before setContentView
        // means no layout or title is built.
        mUid = getIntent().getLongExtra("uid", -1);
        if (mUid <= 0) {
            finish();
            return;
        }
        // A missing type falls back to the fans list.
        mType = getIntent().getIntExtra("type", TYPE_FANS);
        setContentView(R.layout.activity_users_list);
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    private void initData() {
        // Each of the four type constants maps to its own fragment factory, all keyed by the same
        // uid.
        if (mType == TYPE_FANS) {
            mUsersListFragment = UsersListFragment.newFansUsersInstance(mUid);
        } else if (mType == TYPE_ATTENTION) {
            mUsersListFragment = UsersListFragment.newAttentionUsersInstance(mUid);
        } else if (mType == TYPE_FRIENDS) {
            mUsersListFragment = UsersListFragment.newFriendUsersInstance(mUid);
        } else if (mType == TYPE_COMMON_ATTENTION) {
            mUsersListFragment = UsersListFragment.newCommonAttentionUsersInstance(mUid);
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.user_list, mUsersListFragment)
                .commitAllowingStateLoss();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                UsersListActivity.this.finish();
            }
        });
        // The prefix string is added only when the list belongs to the logged-in account; the
        // common-attention title never gets it.
        boolean isMine = getLoginAccount().getUid() == mUid;
        String mine = isMine ? PetStringUtil.getString(R.string.pet_text_1217) : "";
        if(mType == TYPE_FANS){
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_468));
        }else if(mType == TYPE_ATTENTION){
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_300));
        }else if (mType == TYPE_COMMON_ATTENTION) {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_252));
        }else{
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_301));
        }
        titleBar.setRightViewIsGone();
    }
}

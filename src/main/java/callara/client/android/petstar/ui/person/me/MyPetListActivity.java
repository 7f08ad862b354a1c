/*
 * Hosts MyPetListFragment to show the logged-in account's pets, either for plain viewing or, when
 * started for a result, for choosing one with a preselected pet id. onCreate reads the mode from
 * the intent, reuses a fragment restored after recreation or builds one for that mode, and adds
 * the fragment only when it is new. onPostCreate gives the fragment the account's pets and
 * registers for AccountPetInfoChangeEvent, which resets the same data. onRelease unregisters.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.MyPetListFragment;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MyPetListActivity extends PetstarActivity {
    /**
     * Intent extra keys shared by the launch methods and onCreate.
     */
    public static final String ISCHOOSE = "is_choose";
    public static final String PETID = "pet_id";
    public static final String RESULT_NAME_FROM_CHOOSE = "result_from_choose";
    private boolean mIsChoose;
    private long mDefaultChoicePetId;
    private MyPetListFragment mPetListFragment;

    /**
     * The caller gets the outcome in its onActivityResult under requestCode.
     */
    public static void launchToChoice(Activity context, long defaultChoicePetId, int requestCode) {
        if (context != null) {
            Intent intent = new Intent(context, MyPetListActivity.class);
            intent.putExtra(ISCHOOSE, true);
            intent.putExtra(PETID, defaultChoicePetId);
            context.startActivityForResult(intent, requestCode);
        }
    }

    public static void launch(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, MyPetListActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mIsChoose = getIntent().getBooleanExtra(ISCHOOSE, false);
            // A missing id reads as 0.
            mDefaultChoicePetId = getIntent().getLongExtra(PETID, 0);
        }
        setContentView(R.layout.activity_me_pets);
        initTitleBar();
        // After recreation the fragment manager already holds a fragment in this container;
        // reusing it avoids adding a second copy.
        MyPetListFragment restored = (MyPetListFragment) getSupportFragmentManager().findFragmentById(R.id.pets_framelayout);
        if (restored != null) {
            mPetListFragment = restored;
        } else if (!mIsChoose) {
            mPetListFragment = MyPetListFragment.newMyPetsInstance();
        } else {
            mPetListFragment = MyPetListFragment.newMyPetsInstance(mIsChoose, mDefaultChoicePetId);
        }

        // The add is committed allowing state loss. A fragment restored on recreate is reused
        // instead of being added again.
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.pets_framelayout, mPetListFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        Account account = getLoginAccount();
        // mPetListFragment is always set in onCreate, so it is not null here.
        mPetListFragment.setData(account.getPets());
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if (mIsChoose) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1246));
        }
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if(mPetListFragment != null)
        {
            Account account = getLoginAccount();
            // Replaces the fragment's data with the account's current pets whenever pet info
            // changes.
            mPetListFragment.setData(account.getPets());
        }
    }

}

/*
 * Shows another user's pets. launch packs the user id and nickname into the Intent, and onCreate
 * reads them back and closes at once when the id is missing or not positive; otherwise it inflates
 * the layout and sets up the title bar. onPostCreate then adds the list fragment for that id into
 * the layout's frame, unless one is already there.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class OtherPetListActivity extends PetstarActivity {
	private long mUid;
	private String mNickName;

	/**
	 * Does nothing when activity is null; the extra keys must match the ones onCreate reads.
	 */
	public static void launch(Activity activity, long uid, String nickName) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, OtherPetListActivity.class)
					.putExtra("uid", uid)
					.putExtra("nickName", nickName));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = getIntent().getLongExtra("uid", 0);
		mNickName = getIntent().getStringExtra("nickName");
		// A missing uid extra yields the default 0, so the screen finishes here before any layout
		// is inflated.
		if(mUid <= 0) {
			finish();
		} else {
			setContentView(R.layout.activity_other_pets);
			initTitleBar();
		}
	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		// After a recreation the fragment manager restores the earlier fragment, so a new one is
		// added only when the container is empty, which keeps two lists from stacking.
		if (getSupportFragmentManager().findFragmentById(R.id.pets_framelayout) == null) {
			OtherPetListFragment petListFragment = OtherPetListFragment.newUserPetsInstance(mUid);
			getSupportFragmentManager().beginTransaction().add(R.id.pets_framelayout, petListFragment).commitAllowingStateLoss();
		}
	}

	//初始化标题栏
	private void initTitleBar(){
		//加载TitleBar
		TitleBar titleBar = (TitleBar)this.findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		// With no nickname the title is a fixed string; otherwise it is the nickname followed by a
		// suffix string.
		titleBar.setTitleView(TextUtils.isEmpty(mNickName) ? PetStringUtil.getString(R.string.pet_text_1273) : mNickName + PetStringUtil.getString(R.string.pet_text_1387));
		titleBar.setRightViewIsGone();
		titleBar.setLeftViewOnClickListener(new OnClickListener(){

			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});

	}

}

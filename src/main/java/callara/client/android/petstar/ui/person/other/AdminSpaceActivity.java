/*
 * Opens an admin space page for a given avatar. launch puts the icon string into the "icon" extra.
 * onCreate reads it back, inflates the layout, sets up the title bar whose back button closes the
 * page, looks up the views and shows the avatar.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

public class AdminSpaceActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mContentView;

    public static void launch(Activity activity, String icon) {
        // With a null activity nothing is started.
        if(activity != null) {
            activity.startActivity(new Intent(activity, AdminSpaceActivity.class).putExtra("icon", icon));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra gives null when the page was started without the "icon" extra.
        String icon = getIntent().getStringExtra("icon");

        // Every findViewById below, including the ones in initTitleBar, needs the layout to be set
        // first.
        setContentView(R.layout.activity_admin_space);

        initTitleBar();

        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mIntroduceView = (TextView) findViewById(R.id.introduce);
        mContentView = (TextView) findViewById(R.id.content);

        mIconView.setImageURI(UriUtils.parseUri(icon), false, true);
    }


    /**
     * Makes the left title view a back button that finishes the activity and sets the title to
     * string pet_text_245.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });
    }
}

/*
 * Hosts the tally screen with two pages inside a ViewFlipper: child 0 holds a detail fragment and
 * child 1 holds a map or chart fragment, switched by two text tabs whose colours mark the active
 * page. Both fragments are created up front during onCreate, so switching tabs only changes which
 * child is displayed. The title bar's right action opens TallyAddActivity for a result, and that
 * result is relayed to both fragments.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyMapFragment;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class TallyMainActivity extends PetstarActivity {

    /**
     * Has the value 0, the same code that launchForResult methods in this package pass to
     * startActivityForResult.
     */
    public static final int REQUEST_CODE_ADD = 0;

    private ViewFlipper mSwitcher;

    private TextView mDetailBtn;
    private TextView mMapBtn;

    private TallyDetailFragment mDetailFragment;
    private TallyMapFragment mMapFragment;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TallyMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_main);
        initView();
        initTitleBar();
    }

    private void initView() {
        mSwitcher = (ViewFlipper) findViewById(R.id.Tally_switcher);
        mDetailBtn = (TextView) findViewById(R.id.Tally_btn_detail);
        mMapBtn = (TextView) findViewById(R.id.Tally_btn_map);

        mDetailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Each tab sets the displayed child and swaps both text colours, so exactly one
                // tab is highlighted with R.color.vi at a time.
                mSwitcher.setDisplayedChild(0);
                mMapBtn.setTextColor(getResources().getColor(R.color.black));
                mDetailBtn.setTextColor(getResources().getColor(R.color.vi));
            }
        });
        mMapBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mSwitcher.setDisplayedChild(1);
                mMapBtn.setTextColor(getResources().getColor(R.color.vi));
                mDetailBtn.setTextColor(getResources().getColor(R.color.black));
                // A statistics event is recorded only when switching to the second page; the
                // detail tab records nothing.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.TALLY_CHART));
            }
        });
        // The initial state is set in code: page 0 is shown and the detail tab gets the highlight
        // colour, matching what the detail tab's click handler would do.
        mSwitcher.setDisplayedChild(0);
        loadTallyDetailFragment();
        loadTallyMapFragment();
        mDetailBtn.setTextColor(getResources().getColor(R.color.vi));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1260));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1343));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // TallyAddActivity is started from this activity, so its result arrives in this
                // activity's onActivityResult rather than in either fragment directly.
                TallyAddActivity.launchForResult(TallyMainActivity.this.getActivity());
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Adds the fragment only when the activity is not destroyed and no instance exists yet, which
     * prevents duplicates. It returns true only when a transaction was committed.
     * commitAllowingStateLoss lets the commit proceed even after the state has been saved.
     */
    private boolean loadTallyDetailFragment() {
        boolean isLoad = false;
        if (!isDestroyedActivity() && mDetailFragment == null) {
            mDetailFragment = TallyDetailFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.Tally_layout_detail, mDetailFragment)
                    .commitAllowingStateLoss();
            isLoad = true;
        }
        return isLoad;
    }

    /**
     * Follows the same guard and return rules as loadTallyDetailFragment, but targets the map
     * container.
     */
    private boolean loadTallyMapFragment() {
        boolean isLoad = false;
        if (!isDestroyedActivity() && mMapFragment == null) {
            mMapFragment = TallyMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.Tally_layout_map, mMapFragment)
                    .commitAllowingStateLoss();
            isLoad = true;
        }
        return isLoad;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each fragment receives every result regardless of the request code, and each one must
        // filter for the codes it cares about.
        if(mDetailFragment != null) {
            mDetailFragment.onActivityResult(requestCode, resultCode, data);
        }

        if(mMapFragment != null) {
            mMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

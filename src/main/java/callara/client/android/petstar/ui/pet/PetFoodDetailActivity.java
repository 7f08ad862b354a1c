/*
 * Shows one pet food's icon, brand, origin and HTML content, fetched by id through PetController
 * once the activity is created. Each of the three static launchers sets different extras, and
 * those decide the title bar's right button: hidden, a link to the whole food list for the race,
 * or a choice button that hands the loaded bean back to the caller. onCreate reads the extras and
 * closes at once without a usable id. onPostCreate starts the request, the listener redraws on
 * every result, and onRelease cancels the pending request.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetFoodDetailActivity extends PetstarActivity {
    /**
     * Passed by launchToChoice and matched in PetFoodListActivity.onActivityResult, which forwards
     * the chosen food to its own caller.
     */
    public final static int REQUEST_CODE_CHOICE = 1;

    private int mPetRaceId;
    private boolean isShowAll;
    private boolean isChoice;
    private int mPetFoodId;
    private PetFoodBean mPetFoodBean;

    private Controller mLastController;

    private TitleBar mTitleBar;
    private SimpleDraweeView mIconImageView;
    private TextView mBrandNameTextView;
    private TextView mOriginTextView;
    private TextView mContentTextView;

    public static void launch(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId));
        }
    }

    public static void launchToShowAll(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId)
                    .putExtra("isShowAll", true));
        }
    }

    public static void launchToChoice(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId)
                    .putExtra("isChoice", true), REQUEST_CODE_CHOICE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
        isChoice = getIntent().getBooleanExtra("isChoice", false);
        mPetFoodId = getIntent().getIntExtra("petFoodId", -1);
        // A missing extra reads as -1, so the activity closes before inflating its layout and its
        // view fields stay null.
        if (mPetFoodId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_pet_food_detail);
            mIconImageView = (SimpleDraweeView) findViewById(R.id.icon);
            mBrandNameTextView = (TextView) findViewById(R.id.brand);
            mOriginTextView = (TextView) findViewById(R.id.origin);
            mContentTextView = (TextView) findViewById(R.id.content);
            initTitleBar();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    private void initData() {
        // Cancelling first keeps at most one request able to write mPetFoodBean, so a slow older
        // reply cannot overwrite a newer one.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetFoodDetail(getLoginAccount(),
                mPetFoodId, mPetFoodDetailListener);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    /**
     * Both callbacks replace the bean and redraw, so a cached bean can fill the views first and a
     * later fresh bean then overwrites them.
     */
    private Listener<PetFoodBean> mPetFoodDetailListener = new Listener<PetFoodBean>() {

        @Override
        public void onCacheComplete(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }

        @Override
        public void onNext(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }

    };

    private void refreshFoodInfo() {
        // Guards against a null result, which leaves the views as they were.
        if (mPetFoodBean != null) {
            mIconImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetFoodBean.icon)));
            mBrandNameTextView.setText(mPetFoodBean.brand);
            mOriginTextView.setText(mPetFoodBean.origin);
            mContentTextView.setText(Helper.fromHtml(mPetFoodBean.content));
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1449));
        // isShowAll is tested first, so if both flags were set, the show-all button wins; each
        // launcher sets at most one of them.
        if (isShowAll) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1025));
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {

                @Override
                public void onClickNotFast(View v) {
                    PetFoodListActivity.launch(getActivity(), mPetRaceId);
                }
            });
        } else if (isChoice) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {

                @Override
                public void onClickNotFast(View v) {
                    Intent result = new Intent();
                    // Sends whatever bean has loaded so far, which is null if the button is
                    // pressed before the first listener callback.
                    result.putExtra("result", mPetFoodBean);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            });
        } else {
            mTitleBar.setRightViewIsGone();
        }
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows the authentication conditions for the logged-in account in a two-column grid and lets the
 * user go on to the edit screen only when every condition is met. onCreate builds the views and
 * gives the grid a starting height of two rows. onPostCreate registers for events and downloads
 * the account avatar, which decides mIsAvatarAuth. Only after that does initData load the
 * condition list, first from cache and then from the network. Each load refills mConditionList,
 * resizes the grid and redraws it, and the network result also wires the bottom button. An
 * AuthSuccessEvent closes the screen, and onRelease unregisters and cancels the pending request.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ConditionBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.uilibrary.stickyrecyclerview.GridSpacesItemDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class AuthConditionActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private TextView mNextButton;
    private RecyclerView mGridView;
    private LayoutInflater mLayoutInflater;
    /**
     * Created with the activity, but it binds rows with mLayoutInflater, so rows must not be
     * created before onCreate sets the inflater.
     */
    private final ConditionAdapter mAdpter = new ConditionAdapter();

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, AuthConditionActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_condition);

        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mNextButton = (TextView) findViewById(R.id.nextbutton);
        mGridView = (RecyclerView) findViewById(R.id.gridview);
        // 条目高度
        int gridHeight = ScreenUtils.dp2px(getContext(), 80 + 60) * 2 + ScreenUtils.dp2px(getContext(), 40);
        // The starting height allows two rows of (80 + 60) dp plus 40 dp, about 320 dp in all,
        // until caculateGridHeight sizes it to the real list.
        mGridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
        mGridView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mGridView.addItemDecoration(new GridSpacesItemDecoration(1, 2, 0xFFCCCCCC));
        mGridView.setAdapter(mAdpter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_249));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private List<ConditionBean> mConditionList = new ArrayList<ConditionBean>();
    /**
     * Set by the avatar download callback before initData runs, then read by setNextButton and by
     * the row with id 1.
     */
    private boolean mIsAvatarAuth;

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Needs a logged-in account, because its avatar is read straight away.
        Account account = getLoginAccount();
        // 设置头像标识
        PictureController.getInstance().downloadPicToCircularBitmap(account, account.getAvatar(), new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap bitmap) {
                super.onNext(controller, bitmap);
                // The avatar passes only if both sides are at least 480 px: 480x640 passes, while
                // 479x1000 fails.
                if (bitmap.getWidth() >= 480 && bitmap.getHeight() >= 480) {
                    mIsAvatarAuth = true;
                    bitmap.recycle();
                } else {
                    mIsAvatarAuth = false;
                }
                // Both callbacks call initData only after mIsAvatarAuth is decided, so the avatar
                // row and the button never see an unset value.
                initData();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(AuthConditionActivity.this.getActivity(), e.getDetail());
                // A failed download counts the avatar as not met, but the list still loads.
                mIsAvatarAuth = false;
                initData();
            }
        });
    }

    // 设置底部认证按钮
    private void setNextButton() {
        // Only status 1 is added, so allItems ends up as the number of non-avatar conditions that
        // are met.
        int allItems = 0;
        for (ConditionBean conditionBean : mConditionList) {
            // 把头像忽略
            if (conditionBean.id != 1L) {
                if (conditionBean.status == 1) {
                    allItems += conditionBean.status;
                }
            }
        }
        // The check expects exactly one id-1 entry. For example, with 4 conditions, one of them id
        // 1 and three with status 1, 3 == 4 - 1, and the button opens the edit screen only if the
        // avatar also passes.
        if (allItems == mConditionList.size() - 1 && mIsAvatarAuth) {
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background);
            mNextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClickNotFast(View v) {
                    // Casting null to AuthInfoBean picks the launch overload that takes that type,
                    // so the edit screen opens without existing info.
                    EditAuthenticationActivity.launch(getActivity(), (AuthInfoBean) null);
                }
            });
        } else {
            mNextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClickNotFast(View v) {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_781));
                }
            });
        }
    }

    /**
     * Delivered on the main thread once onPostCreate has registered this screen; a successful
     * authentication closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthSuccessEvent e) {
        finish();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Matches the register call in onPostCreate, and cancels any condition request still
        // running so its callbacks don't reach a released screen.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
    }

    /**
     * Holds the current condition request so that the next initData or onRelease can cancel it.
     */
    private Controller mLastController;

    private void initData() {
        // Cancelling first means only one listener at a time updates mConditionList.
        cancelController(mLastController);
        mLastController = UserController.getInstance().getCondition(getLoginAccount(), true, new Listener<ConditionListBean>() {

            @Override
            public void onCacheComplete(Controller controller, ConditionListBean conditionListBean) {
                super.onCacheComplete(controller, conditionListBean);
                mConditionList.clear();
                mConditionList.addAll(conditionListBean.authConditions);
                // The cached list is shown but does not wire the button; only the network result
                // in onNext does.
                caculateGridHeight();
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A progress dialog appears only when there is no cached list; onNext and onError
                // both dismiss it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), true);
            }

            @Override
            public void onNext(Controller controller, ConditionListBean conditionListBean) {
                super.onNext(controller, conditionListBean);
                getDialogModule().dismissDialog();
                mConditionList.clear();
                mConditionList.addAll(conditionListBean.authConditions);
                caculateGridHeight();
                mAdpter.notifyDataSetChanged();
                // 底部按钮
                setNextButton();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                getDialogModule().dismissDialog();
                ToastUtils.show(AuthConditionActivity.this.getActivity(), e.getDetail());
            }

        });
    }

    /**
     * Loads a local drawable through Fresco, decoded at 64x64 dp. Passing the old controller lets
     * Fresco reuse the view's existing one.
     */
    private void setAuthAvatar(SimpleDraweeView simpleDraweeView, int resId) {
        // 解析原始图片
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resId)
                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64))).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(simpleDraweeView.getController()).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * 计算grrid高度
     */
    private void caculateGridHeight() {
        if (mConditionList != null) {
            // grid高度
            int rows = (int) Math.ceil(mConditionList.size() * 1.0 / 2);
            // 条目高度
            int gridHeight = ScreenUtils.dp2px(getContext(), 80 + 60) * rows + ScreenUtils.dp2px(getContext(), 40);
            mGridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));

        }
    }

    /**
     * Rows map one to one onto mConditionList by position.
     */
    private class ConditionAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.activity_auth_condition_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.bindData(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mConditionList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView condition;
        public TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            condition = (TextView) itemView.findViewById(R.id.condition);
            content = (TextView) itemView.findViewById(R.id.content);
        }

        /**
         * The id-1 row uses local images and fixed texts chosen by mIsAvatarAuth. Every other row
         * shows the server text and icon, with a tick or cross taken from isAuth().
         */
        public void bindData(int i) {
            final ConditionBean conditionBean = mConditionList.get(i);
            condition.setText(conditionBean.condition);
            if (conditionBean.id == 1L) {
                if (mIsAvatarAuth) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_yse);
                    content.setText(PetStringUtil.getString(R.string.pet_text_585));
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_no);
                    content.setText(conditionBean.content);
                    content.setText(PetStringUtil.getString(R.string.pet_text_1304));
                }
            } else {
                content.setText(conditionBean.content);
                // The server icon address is turned into its 160 WebP form before being parsed
                // into a Uri.
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(conditionBean.icon)));
                if (conditionBean.isAuth()) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                }
            }
        }
    }
}

/*
 * Shows recommended users as a swipeable card stack, one shared post per card, and sends the swipe
 * result to ShareController as an ignore or a like. Cards come from paged getRecommendUsers
 * requests of ten, kept in one list that the adapter also uses as its backing store. Each discard
 * checks how many cards are left and starts the next page early, guarded by isLoading so only one
 * request runs. The filter screen returns location, gender and breed values; if any of them
 * changed, the list, adapter and stack are cleared and paging starts again at page one. Event bus
 * subscriptions patch follow state, notes and nicknames into cards already loaded.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wenchao.cardstack.CardStack;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.RecommendUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class FindFriendsActivity extends PetstarActivity implements View.OnClickListener{
    /**
     * Page number sent with the next request; it starts at 1 and only goes up after a page comes
     * back non-empty.
     */
    private int mPageNextNo = 1;
    /**
     * Set when a request starts and cleared when it ends or fails; discarded() checks it so a
     * second prefetch is not started while one is running.
     */
    private boolean isLoading = false;
    private CardStack mCardStack;
    private CardStackAdapter mCardAdapter;
    /**
     * The same list is given to CardStackAdapter, and ArrayAdapter uses it as its backing store,
     * so adding to or clearing it changes what the adapter shows once notifyDataSetChanged runs.
     */
    private List<RecommendUserBean> mRecommendUserBeans = new ArrayList<RecommendUserBean>();
    /**
     * The only recommend request kept; loadData cancels it before starting a new one, and
     * onRelease cancels it on the way out.
     */
    private Controller mLastController;
    private LoadingView loadingView;
    private ImageView btnUnlike;
    private ImageView btnLike;
    private TextView tvFindTip;
    private AnimatorSet likeAnimatorSet;//喜欢动画;
    private AnimatorSet ignoreAnimatorSet;//忽略动画
    private int mScreenWidth = 0;
    /**
     * Card image aspect ratio: stays 1.0 unless initRatio finds a screen whose height-to-width
     * ratio is below RIGHT_RATION, in which case it becomes 1.1.
     */
    private float mAspectRatio = 1.0f;
    private ClientLocation mCurrentLocation;//地址位置
    private PetBreedBean mPetBreedBean;//宠物的品种对象
    /**
     * Filter values sent with every request; all start at 0 and are only replaced in
     * onActivityResult when the filter result differs from them.
     */
    private long mLat = 0;
    private long mLng = 0;
    private long mCityId = 0L;
    private int mGender = 0;
    private int mPetGender = 0;
    private long mBreedId = 0;//品种id
    private long mRaceId = 0;//品种raceid
    /**
     * Request code for the filter screen; onActivityResult ignores results carrying any other
     * code.
     */
    private final static int REQUEST_CODE_FILTER_FRIEND = 10001;
    private final static float RIGHT_RATION = 1.777f;
    /**
     * 是否被过滤
     */
    private boolean isFilter = false;

    /**
     * Does nothing when ctx is null.
     */
    public static void launch(Activity ctx) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, FindFriendsActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_frinds);
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initRatio();
        // Loads the first page before subscribing to the event bus; events that arrive before
        // registration are not seen here.
        initData();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * 初始化宽高比
     */
    private void initRatio(){
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight =  ScreenUtils.getScreenHeight(this);
        // Example: a 720 by 1200 screen gives 1.666, below 1.777, so cards use 1.1; a 1080 by 1920
        // screen gives 1.7777, not below it, so the ratio stays 1.0.
        float ratio = screenHeight / (float) mScreenWidth;
        if (ratio < RIGHT_RATION){
            mAspectRatio = 1.1f;
        }
    }

    private void initView() {
        initTitleBar();
        btnUnlike = (ImageView) findViewById(R.id.btn_left_swipe);
        btnLike = (ImageView) findViewById(R.id.btn_right_swipe);
        tvFindTip = (TextView)findViewById(R.id.tv_friend_desc);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        btnUnlike.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        ImageView tvChat = (ImageView)findViewById(R.id.tv_chat);
        tvChat.setOnClickListener(this);

        mCardStack = (CardStack) findViewById(R.id.card_stack);
        // CardStack inflates this layout for its own card views, and the adapter below inflates
        // the same layout in getView, so both kinds of view have the same ids.
        mCardStack.setContentResource(R.layout.item_find_friend);
        mCardStack.setStackMargin(20);
        mCardAdapter = new CardStackAdapter(this, R.layout.item_find_friend, R.id.tv_name, mRecommendUserBeans);

        mCardStack.setAdapter(mCardAdapter);
        mCardStack.setListener(new CardStack.CardEventListener() {
            /**
             * 移动结束时候触发
             */
            @Override
            public boolean swipeEnd(int section, float distance) {
                //当移动结束的时候还是取消这个tip
                mCardStack.getTopView().findViewById(R.id.img_tip).setVisibility(View.GONE);
                // Section 4 is the only one for which false is returned; sections 0 to 3 are the
                // ones swipeContinue treats as unlike (0, 2) or like (1, 3).
                return section != 4;
            }

            @Override
            public boolean swipeStart(int section, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean swipeContinue(int section, float distanceX, float distanceY) {
                // While dragging, sections 0 and 2 show the unlike tip and enlarge the unlike
                // button, sections 1 and 3 show the like tip and enlarge the like button, and any
                // other section hides the tip and resets both buttons.
                ImageView imgView = (ImageView) mCardStack.getTopView().findViewById(R.id.img_tip);
                if (section == 0 || section == 2){
                    imgView.setImageResource(R.drawable.ic_unlike_slide);
                    imgView.setVisibility(View.VISIBLE);
                    // Tip alpha and button scale both grow with the horizontal drag distance, so
                    // the tip fades in and the button swells as the card moves farther.
                    imgView.setAlpha(getImageAlpha(distanceX));
                    slideBtnChange(distanceX, btnUnlike, btnLike);
                } else if (section == 1 || section == 3){
                    imgView.setImageResource(R.drawable.ic_like_slide);
                    imgView.setAlpha(getImageAlpha(distanceX));
                    imgView.setVisibility(View.VISIBLE);
                    slideBtnChange(distanceX, btnLike, btnUnlike);
                } else {
                    imgView.setVisibility(View.GONE);
                    recoveredImageStatus();
                }
                return true;
            }

            /**
             * 卡片被丢弃后触发，mIndex 指向下一张
             */
            @Override
            public void discarded(int mIndex, int direction, boolean isSwipe) {
                try {
                    // Buttons were only scaled during a drag, so only a swipe needs them reset; a
                    // button tap goes through its own twinkle animation instead.
                    if (isSwipe){//滑动就将按钮的缩放变回正常值
                        recoveredImageStatus();
                    }
                    if (direction == 0 || direction == 2){
                        // mIndex already points to the next card, so mIndex - 1 is the card that
                        // was just thrown away; directions 0 and 2 ignore its post, 1 and 3 like
                        // it.
                        RecommendUserBean recommendUserBean = mCardAdapter.getItem(mIndex-1);
                        if (recommendUserBean != null && recommendUserBean.share != null) {
                            ShareController.getInstance().ignore(getLoginAccount(), recommendUserBean.share.id, null);
                        }
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12042));
                    } else if (direction == 1 || direction == 3){
                        RecommendUserBean recommendUserBean = mCardAdapter.getItem(mIndex-1);
                        ShareController.getInstance().likeShare(getLoginAccount(), recommendUserBean.share, null);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12041));
                    }
                    int count = mCardAdapter.getCount();
                    // Prefetch when fewer than five cards are left: with 10 cards loaded,
                    // discarding card 6 gives mIndex 6, and 6 + 5 = 11 > 10, so the next page is
                    // requested unless one is already loading.
                    if (mIndex + 5 > count && !isLoading) {
                        loadData();
                    }
                    //当滑动到底部的时候显示loading
                    if (mIndex == count && isLoading){
                        loadingView.setLoading(true);
                        loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            /**
             * 点击顶部卡片进入详情
             */
            @Override
            public boolean topCardTapped() {
                try {
                    int currIndex = mCardStack.getCurrIndex();
                    // The current index is the top card's position in the shared list; an index
                    // past the end throws and is swallowed by the catch below.
                    RecommendUserBean recommendUserBean = mRecommendUserBeans.get(currIndex);
                    ShareBean share = recommendUserBean.share;
                    ShareDetailActivity.launch(FindFriendsActivity.this, share.id, share);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12044));
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });

        SimpleDraweeView image = (SimpleDraweeView)findViewById(R.id.image);
        image.setAspectRatio(mAspectRatio);
    }

    private void initData() {
        // Resets paging to page one; callers that need an empty stack clear the list and reset the
        // CardStack before calling this.
        mPageNextNo = 1;
        loadData();
    }

    /**
     * Puts both action buttons back to unselected at normal scale; used when a drag returns to a
     * neutral section and after a swipe discard.
     */
    private void recoveredImageStatus(){
        //当结束以后就将上面两个按钮的样式和状态还原
        btnLike.setSelected(false);
        btnLike.setScaleX(1f);
        btnLike.setScaleY(1f);
        btnUnlike.setSelected(false);
        btnUnlike.setScaleY(1f);
        btnUnlike.setScaleX(1f);
    }

    //选中的按钮变大即可
    private void slideBtnChange(float distanceX, ImageView selImage, ImageView unSelImage){
        // The dragged-toward button is marked selected and scaled by getImageScale, while the
        // other one is forced back, so only one button is enlarged at a time.
        selImage.setSelected(true);
        selImage.setScaleX(getImageScale(distanceX));
        selImage.setScaleY(getImageScale(distanceX));

        //没有被选中的还原状态即可
        unSelImage.setSelected(false);
        unSelImage.setScaleX(1f);
        unSelImage.setScaleY(1f);
    }

    private void startLikeAnim() {
        // The twinkle animation is built once from SharesUtil and reused; cancel before start
        // restarts it from the beginning when the button is tapped again mid-animation.
        if (likeAnimatorSet == null){
            likeAnimatorSet = SharesUtil.showTwinkleAnim(btnLike);
        }
        likeAnimatorSet.cancel();
        likeAnimatorSet.start();
    }

    //按钮高亮动画
    private void startIgnoreAnim() {
        if (ignoreAnimatorSet == null){
            ignoreAnimatorSet = SharesUtil.showTwinkleAnim(btnUnlike);
        }
        ignoreAnimatorSet.cancel();
        ignoreAnimatorSet.start();
    }

    /**
     * 设置标签透明度
     */
    private int getImageAlpha(float distanceX){
        int alpha = 255;
        if (mScreenWidth != 0) {
            // Full alpha is reached at half the screen width: on a 1080 wide screen a drag of 270
            // gives 270 * 510 / 1080 = 127, and 540 or more gives 255; the result is only capped
            // from above.
            int actual = (int)(distanceX * 255 * 2 / mScreenWidth);
            alpha = Math.min(255, actual);
        }
        // When the screen width is still 0 (initRatio not yet run), the tip is shown fully opaque.
        return alpha;
    }

    /**
     * 设置按钮缩放比例
     */
    private float getImageScale(float distanceX){
        float ratio = 1;
        if (mScreenWidth != 0) {
            // Scale grows by at most 0.1: on a 1080 wide screen a drag of 270 adds 0.1 * 0.5 =
            // 0.05 for a scale of 1.05, and 540 or more is capped at 1.1.
            float fix = 0.1f * (distanceX * 2 / mScreenWidth);
            if (fix > 0.1){
                fix = 0.1f;
            }
            ratio += fix;
        }
        return ratio;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Follow and unfollow events only patch the in-memory user objects; cards already drawn
        // are not rebound here.
        updateAttention(event.user.uid, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        updateAttention(event.user.uid, false);
    }

    private void updateAttention(long uid, boolean isAttention) {
        if (mRecommendUserBeans == null || mRecommendUserBeans.isEmpty()){
            return;
        }
        // The same user can appear on several cards, so every matching entry is updated, not just
        // the first; entries with no user are skipped.
        for (int i = 0; i < mRecommendUserBeans.size(); i++) {
            if (mRecommendUserBeans.get(i).user == null){
                continue;
            }
            if ( mRecommendUserBeans.get(i).user.uid == uid) {
                mRecommendUserBeans.get(i).user.setAttention(isAttention);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Events can arrive while the activity is being torn down, so nothing is touched once it
        // is destroyed.
        if (isDestroyedActivity()) {
            return;
        }
        if (mRecommendUserBeans == null || mRecommendUserBeans.isEmpty()){
            return;
        }

        for (int i = 0; i < mRecommendUserBeans.size(); i++) {
            if (mRecommendUserBeans.get(i).user == null){
                continue;
            }
            if (mRecommendUserBeans.get(i).user.uid == event.user.uid) {
                mRecommendUserBeans.get(i).user.note = event.user.note;
                mRecommendUserBeans.get(i).user.nickName = event.user.nickName;
            }
        }
        // Unlike the follow events, note and nickname are shown on the card, so the adapter is
        // told to redraw.
        if (mCardAdapter != null){
            mCardAdapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        // Cancelling first leaves only one request in flight, so an older page cannot arrive after
        // a filter reset and mix with the new results.
        cancelController(mLastController);
        int pageSize = 10;
        mLastController = ShareController.getInstance().getRecommendUsers(getLoginAccount(), false, mPageNextNo, pageSize,  mLat, mLng,  mCityId, mGender, mPetGender, mBreedId, mRaceId, new Listener<GetRecommendUserBean>() {
            @Override
            public void onStart(callara.client.android.library.controller.core.Controller controller) {
                super.onStart(controller);
                isLoading = true;
                // Adapter count equal to the stack's current index means no card is left to show,
                // so only then does the loading view cover the stack; otherwise loading runs
                // behind the visible cards.
                if (mCardAdapter != null && mCardAdapter.getCount() == mCardStack.getCurrIndex()) {
                    loadingView.setLoading(true);
                    loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetRecommendUserBean result) {
                super.onNext(controller, result);
                loadingView.setLoading(false);
                // A non-empty page is appended to the shared list and the page number advances; an
                // empty page leaves mPageNextNo unchanged.
                if (result.recommends != null && !result.recommends.isEmpty()) {
                    mPageNextNo++;
                    mRecommendUserBeans.addAll(result.recommends);
                    mCardAdapter.notifyDataSetChanged();
                }else if (mCardAdapter != null && mCardAdapter.getCount() == mCardStack.getCurrIndex()) {
                    // On the first page after a filter was applied, the empty state uses the
                    // filter-specific icon and text; every other empty case uses the general
                    // find-friends empty state.
                    if (mPageNextNo == 1 && isFilter){
                        loadingView.setNoDataDrawable(R.drawable.no_data_icon);
                        loadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1300));
                    }  else {
                        loadingView.setNoDataDrawable(R.drawable.no_data_find_friends);
                        loadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_791));
                    }
                    //这里判空下
                    if (mRecommendUserBeans != null) {
                        // Clearing here empties the adapter's backing list as well, since both
                        // share the same list.
                        mRecommendUserBeans.clear();
                    }
                }
                // isLoading is also cleared in onError, so after a failure the next discard can
                // prefetch again.
                isLoading = false;
            }

            @Override
            public void onError(callara.client.android.library.controller.core.Controller controller, ClientException error) {
                super.onError(controller, error);
                isLoading = false;
                // The failure view and its retry only appear when the stack is empty; retrying
                // calls loadData with the same page number, so the same page is asked for again.
                if (mCardAdapter != null && mCardAdapter.getCount() == mCardStack.getCurrIndex()){
                    loadingView.setLoadFailVisible(error.getDetail());
                    loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == REQUEST_CODE_FILTER_FRIEND  && resultCode == Activity.RESULT_OK) {
            // The filter screen's gender_type extra becomes mPetGender and its user_gender_type
            // extra becomes mGender, matching the order launch passes them out.
            int gender = data.getIntExtra("gender_type", 0);
            int userType = data.getIntExtra("user_gender_type", 0);
            mCurrentLocation = (ClientLocation)data.getSerializableExtra("locationClient");
            mPetBreedBean = (PetBreedBean)data.getSerializableExtra("petBreed");
            long breedId = 0L;
            int raceId = 0;
            int cityId = 0;
            long lat1 = 0L;
            long lng = 0L;
            // A missing location resets city, latitude and longitude to 0, and a missing breed
            // resets breed and race ids to 0, so clearing a filter field counts as a change.
            if (mCurrentLocation != null){
                cityId = mCurrentLocation.cityId;
                lat1 = mCurrentLocation.getLat();
                lng = mCurrentLocation.getLng();
            }

            if (mPetBreedBean != null){
                breedId = mPetBreedBean.id;
                raceId = mPetBreedBean.raceId;
            }

            // If every value matches the current filter, the stack is left as it is and no new
            // request or statistic is sent.
            if (mBreedId == breedId && mRaceId == raceId && mCityId == cityId && mPetGender == gender && mGender == userType && mLat == lat1 && mLng == lng){
                return;
            }
            mBreedId = breedId;
            mRaceId = raceId;
            mCityId = cityId;
            mPetGender = gender;
            mGender = userType;
            mLat = lat1;
            mLng = lng;
            // The list is cleared, the adapter cleared, and the stack reset before reloading, so
            // old cards are gone before page one of the new filter arrives.
            mRecommendUserBeans.clear();
            mCardAdapter.clear();
            mCardStack.reset(true);
            initData();
            tvFindTip.setText(PetStringUtil.getString(R.string.pet_text_1253));
            // Marks that results are now filtered, which the empty-page branch in onNext uses to
            // pick its no-data message for the first page.
            isFilter = true;

            // Reports the new filter values, including the ones that reset to 0.
            ShowStatisticEvent.sendFindFriendsStatisticEvent(cityId, gender, userType, breedId, raceId);
        }
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1169));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current filter values so the filter screen opens with them filled in;
                // its result comes back through onActivityResult with REQUEST_CODE_FILTER_FRIEND.
                FindFriendsFilterActivity.launch(FindFriendsActivity.this, REQUEST_CODE_FILTER_FRIEND,
                        mPetGender, mGender, mCurrentLocation, mPetBreedBean);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12046));
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_left_swipe){
                //当动画结束时才可以滑动
                if (mCardStack.isDiscardTopAnimFinish()){
                    startIgnoreAnim();
                    // Direction 0 and 1 fall in the ranges discarded() maps to ignore and like,
                    // and the false flag tells discarded() this was not a swipe.
                    mCardStack.discardTop(0, false);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12042));
                }
            }else if (v.getId() == R.id.btn_right_swipe){
                //当动画结束时才可以滑动
                if (mCardStack.isDiscardTopAnimFinish()){
                    startLikeAnim();
                    mCardStack.discardTop(1, false);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12041));
                }
            }else if(v.getId() == R.id.tv_chat){
                int currIndex = mCardStack.getCurrIndex();
                // The index is checked against the list size so tapping chat after the last card
                // does nothing.
                if (currIndex<mRecommendUserBeans.size()) {
                    RecommendUserBean recommendUserBean = mRecommendUserBeans.get(currIndex);
                    UserMessageActivity.launch(this, recommendUserBean.user);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12043));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared list also empties the adapter's contents.
        if (mRecommendUserBeans != null){
            mRecommendUserBeans.clear();
        }
    }

    /**
     * Array adapter over the shared recommend list, binding each entry to an item_find_friend view
     * through a ViewHolder kept in the view's tag.
     */
    private class CardStackAdapter extends ArrayAdapter<RecommendUserBean>{

        public CardStackAdapter(Context context, int resource, int textViewResourceId, List<RecommendUserBean> objects) {
            super(context, resource, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent ) {
            ViewHolder holder;
            // A view handed back without a holder tag gets a new holder attached, so both fresh
            // and recycled views end up bound the same way.
            if (convertView == null){
                convertView = LayoutInflater.from(FindFriendsActivity.this).inflate(R.layout.item_find_friend, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
                if (holder == null){
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
            }
            RecommendUserBean recommendUserBean = getItem(position);
            holder.bindData(recommendUserBean);
            return convertView;
        }

        /**
         * Holds one card's child views and the entry last bound to it; the user row's click
         * handler reads that entry, so bindData must run before a click can open the user's space.
         */
        class ViewHolder implements View.OnClickListener{
            private SimpleDraweeView contentShare;
            private UserAvatarView draweeViewHeadIcon;
            private PetstarTextView tvName;
            private TextView tvComm;
            private TextView tvCommInfo;//这里其实是描述
            private ImageView icVideoFlag;
            private RecommendUserBean recommendUserBean;
            private RelativeLayout layoutUser;
            public ViewHolder(View convertView) {
                contentShare = (SimpleDraweeView) convertView.findViewById(R.id.image);
                draweeViewHeadIcon = (UserAvatarView) convertView.findViewById(R.id.view_user_head);
                tvName = (PetstarTextView) convertView.findViewById(R.id.tv_name);
                tvComm = (TextView) convertView.findViewById(R.id.tv_common);
                tvCommInfo = (TextView) convertView.findViewById(R.id.tv_common_info);
                icVideoFlag = (ImageView) convertView.findViewById(R.id.ic_video);
                layoutUser = (RelativeLayout) convertView.findViewById(R.id.layout_user);
                layoutUser.setOnClickListener(this);
            }

            public void bindData(RecommendUserBean recommendUserBean){
                this.recommendUserBean = recommendUserBean;
                ShareBean share =  recommendUserBean.share;
                if (share != null) {
                    String imageUrl = "";
                    // Image posts show the post URL with the video badge hidden, video posts show
                    // the attachment with the badge shown; any other type leaves the URL empty and
                    // the badge as it was.
                    if (share.type == ShareBean.TYPE_IMAGE) {
                            imageUrl = share.url;
                            icVideoFlag.setVisibility(View.GONE);
                    }else if (share.type == ShareBean.TYPE_VIDEO) {
                        imageUrl = share.attachment;
                        icVideoFlag.setVisibility(View.VISIBLE);
                    }
                    loadImage(imageUrl, contentShare, mAspectRatio);
                    if (contentShare.getDrawable() != null) {
                        // Turns on bitmap filtering for the current drawable so scaled images are
                        // drawn smoothly.
                        contentShare.getDrawable().setFilterBitmap(true);
                    }
                }

                UserBean user =  recommendUserBean.user;
                if (user != null) {
                    int drawableId = user.isBoy() ? R.drawable.icon_space_boy: R.drawable.icon_space_girl;
                    Drawable drawable = getResources().getDrawable(drawableId);
                    if (drawable != null){
                        // setCompoundDrawables only draws a drawable whose bounds are set, so the
                        // gender icon is given its minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    tvName.setCompoundDrawables(null, null, drawable, null);
                    draweeViewHeadIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)), user.isAuthFlag(), user.isAuthFlagSpecial());
                    tvName.setText(user.nickName);
                }

                String source = recommendUserBean.source;
                String[] sourceinfo = getSourceInfo(source);
                // getSourceInfo returns null for an empty source, leaving both source texts as
                // they were from the previous binding.
                if (sourceinfo != null && sourceinfo.length >0) {
                    if(sourceinfo.length < 2){
                        tvComm.setText(sourceinfo[0]);
                    } else {
                        //如果是空的，就不显示
                        if (StringUtils.isEmptyOrBlank(sourceinfo[0])){
                            tvComm.setVisibility(View.GONE);
                        }else{
                            tvComm.setVisibility(View.VISIBLE);
                        }
                        tvComm.setText(sourceinfo[0]);
                        tvCommInfo.setText(sourceinfo[1]);

                        // The color text is parsed with 0 as the fallback value.
                        tvCommInfo.setTextColor(Helper.parseColor(recommendUserBean.sourceColor, 0));
                    }
                }
            }

            private String[] getSourceInfo(String source){
                String[] info = null;
                // Splits the source into the text before the first '{' and the text between that
                // '{' and the first '}'; for "Likes cats {Nearby}" it gives "Likes cats" and
                // "Nearby".
                if (!StringUtils.isEmpty(source)){
                    info = new String[2];
                    try {
                        int s = source.indexOf('{');
                        int e = source.indexOf('}');
                        if (s >= 0 && e >= 0) {
                            info[0] = source.substring(0, s).trim();
                            info[1] = source.substring(s + 1, e);
                        } else {
                            info[0] = source;
                            info[1] = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        info[0] = source;
                        info[1] = null;
                    }
                }
                return info;
            }

            /**
             * 加载图片
             * @param url 图片路径
             * @param mSimpleDraweeView
             * @param aspectRatio 长宽比
             */
            private void loadImage(String url, SimpleDraweeView mSimpleDraweeView, float aspectRatio) {
                if (StringUtils.isEmpty(url)) {
                    // An empty URL clears the view rather than keeping the previous card's image.
                    mSimpleDraweeView.setImageURI(Uri.EMPTY);
                }else{
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    // The low-resolution request uses the URL as given, while the high-resolution
                    // request may be rewritten by ImageDisplayer when the URL starts with "http";
                    // Fresco shows the first until the second has loaded.
                    ImageRequest low = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(url)).build();
                    String uri = url;
                    if (uri.indexOf("http") == 0){
                        uri = ImageDisplayer.useWebpShareImage(getContext(), uri);
                    }
                    ImageRequest high = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uri)).build();
                    controllerBuilder.setLowResImageRequest(low);
                    controllerBuilder.setImageRequest(high);
                    if (aspectRatio != 0){
                        mSimpleDraweeView.setAspectRatio(aspectRatio);
                    }

                    // Passing the old controller lets Fresco reuse it for the new request when the
                    // view is rebound.
                    controllerBuilder.setOldController(mSimpleDraweeView.getController());
                    mSimpleDraweeView.setController(controllerBuilder.build());
                }
            }
            @Override
            public void onClick(View v) {
                // Uses the entry stored by the last bindData call; cards without a user do nothing
                // on tap.
                UserBean userBean = recommendUserBean.user;
                if (userBean != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12045));
                    UserSpaceActivity.launch(FindFriendsActivity.this, userBean.uid, userBean);
                }
            }
        }
    }
}

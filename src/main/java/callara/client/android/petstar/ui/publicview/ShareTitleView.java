/*
 * Builds the header bar shown above a shared post. initView inflates the layout and creates one
 * click listener. setUp fills in the author's name, address and avatar, plus optional pet details,
 * from a ShareBean and attaches that listener to the tappable children. The follow button's state
 * comes from refreshShareAttentionData, which setUp calls unless told to hide the button. Clicks
 * reach the OnShareTitleViewListener given by the caller and are ignored while none is set. Each
 * time an avatar image finishes loading, an InvalidateShareTileViewEvent is posted on the common
 * event bus.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.InvalidateShareTileViewEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class ShareTitleView extends RelativeLayout {

    public View rootView;
    private TextView location, name, recommend, petName, petType;
    private UserAvatarView userIcon;

    private CornersTextView attention;
    private TextView mSpecialAttention;

    private View petLayout;
    private SimpleDraweeView petIcon;
    private OnShareTitleViewListener mListener;
    private callara.client.android.uilibrary.utils.OnClickListener clickListener;
    /**
     * Set only by the two-argument constructor and false otherwise; it gates whether the recommend
     * label may appear.
     */
    private boolean isParty;

    public ShareTitleView(Context context) {
        super(context);
        // In the layout editor preview the layout is not inflated, so every view field stays null
        // there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public ShareTitleView(Context context,boolean isParty) {
        super(context);
        if (!isInEditMode()) {
            // Assigned before initView because initView reads isParty when setting the initial
            // recommend visibility.
            this.isParty = isParty;
            initView();
        }
    }

    public ShareTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }
    

    /**
     * Logs every redraw request before returning.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        LogUtils.e("ShareTitleView invalidate");
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.share_list_item_info_bar, this);
        rootView = findViewById(R.id.info_layout);
        this.location = (TextView) findViewById(R.id.location);
        this.name = (TextView) findViewById(R.id.user_name);
        this.name.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
        this.location.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt", R.color.skin_choice_share_location_txt));

        this.userIcon = (UserAvatarView) findViewById(R.id.user_icon);
        this.attention = (CornersTextView) findViewById(R.id.attention);
        this.mSpecialAttention = (TextView) findViewById(R.id.tv_special_care);

        this.petLayout = findViewById(R.id.pet_info_layout);
        this.petIcon = (SimpleDraweeView) findViewById(R.id.pet_icon);
        this.petName = (TextView) findViewById(R.id.pet_name);
        this.petType = (TextView) findViewById(R.id.pet_type);

        this.recommend = (TextView) findViewById(R.id.recommend);

        // Both user items get a 56dp minimum short width, converted to pixels for the current
        // screen density.
        LongToShortView userItem1=(LongToShortView)findViewById(R.id.user_item_1);
        userItem1.setShortViewMinWidth(ScreenUtils.dp2px(getContext(),56));
        LongToShortView userItem2=(LongToShortView)findViewById(R.id.user_item_2);
        userItem2.setShortViewMinWidth(ScreenUtils.dp2px(getContext(),56));
        
        // This is only the initial state; setUp also requires shareBean.recommend to be 1.
        this.recommend.setVisibility(isParty?VISIBLE:GONE);
        this.clickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

            // Belongs to this one listener instance and starts at 0, so the first click always
            // passes the time check.
            private long lastClickTime;

            @Override
            public void onClickNotFast(View v) {
                if (mListener == null) {
                    return;
                }
                // Clicks less than 200 ms after the last accepted one are dropped, and a dropped
                // click leaves lastClickTime unchanged. With an accepted click at t=1000, a click
                // at t=1150 is dropped (150 < 200), while one at t=1210 passes (210 ≥ 200).
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // The click is routed by view id in this order: attention, special care, any of
                // the three pet views, then the bar itself or rootView; an id that matches none of
                // these does nothing.
                if (v.getId() == attention.getId()) {
                    mListener.onClickAttention(v);
                } else if (v.getId() == mSpecialAttention.getId()) {
                    mListener.onClickSpecialAttention(v);
                } else if ((petName.getId() == v.getId()) || (petIcon.getId() == v.getId()) || (petType.getId() == v.getId())) {
                    mListener.onClickPet(v);
                } else if ((getId() == v.getId()) || (rootView.getId() == v.getId())) {
                    mListener.onClickShareTitle(v);
                }
            }
        };
        
    }
    
    public void setShareTitleClickListener(OnShareTitleViewListener listener) {
        this.mListener = listener;
    }
    
    /**
     * Uses accountUid 0 and hideAttention true, so the attention button is hidden and its state is
     * never computed.
     */
    public void setUp(ShareBean shareBean) {
        setUp(shareBean, 0, true);
    }
    
    /**
     * Dereferences shareBean and shareBean.user without null checks. Listeners and contents are
     * set again on every call, so one instance can be rebound to different shares.
     */
    public void setUp(ShareBean shareBean, long accountUid, boolean hideAttention) {
    	setOnClickListener(clickListener);
    	
    	this.petName.setOnClickListener(clickListener);
        
    	name.setText(shareBean.user.nickName);
        petType.setOnClickListener(clickListener);
        petIcon.setOnClickListener(clickListener);
        location.setText(shareBean.address);
        // When hidden, only the attention view is changed here; refreshShareAttentionData is
        // skipped entirely.
        if (!hideAttention) {
            refreshShareAttentionData(shareBean, accountUid);
        } else {
            attention.setVisibility(View.GONE);
        }
        
        // Requests the avatar through its 160 WebP URL; once the final image is set, the event is
        // posted so subscribers can redraw.
        DraweeController userController = Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                EventBusUtil.getInstance().getCommonEventBus().post(new InvalidateShareTileViewEvent());
            }
        }).setUri(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareBean.user.icon))).build();
        // The bottom-right badge is chosen from the user's two auth flags.
        userIcon.setRightBottomIcon(shareBean.user.isAuthFlag(),shareBean.user.isAuthFlagSpecial());
        userIcon.setController(userController);
        
        // Both conditions must hold. For example, recommend == 1 outside a party view still gives
        // GONE.
        recommend.setVisibility( ((shareBean.recommend == 1) && isParty) ? View.VISIBLE : View.GONE);
        // A pet id of 0 is handled the same as a missing pet, and the whole pet block is hidden.
        if ((shareBean.pet == null) || (shareBean.pet.id == 0)) {
            petLayout.setVisibility(View.GONE);
        } else {
            petLayout.setVisibility(View.VISIBLE);
            // The pet icon uses the 60 size URL. Unlike the avatar listener, this one calls the
            // base method before posting the same event.
            DraweeController petController = Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    
                    EventBusUtil.getInstance().getCommonEventBus().post(new InvalidateShareTileViewEvent());
                }

            }).setUri(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(shareBean.pet.icon))).build();
            petIcon.setController(petController);
            
            petName.setText(shareBean.pet.name);
            petName.setVisibility(VISIBLE);
            
            
            // Any pet for which isBoy() is false gets the girl drawable.
            ViewUtils.setRightDrawable(petType, shareBean.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            // Without a breed, petType is hidden, while its sex drawable set just above stays
            // attached.
            if (shareBean.pet.breed != null) {
                petType.setText(shareBean.pet.breed.name);
                // The breed's colour string goes through Helper.parseColor with 0 as the second
                // argument.
                petType.setTextColor(Helper.parseColor(shareBean.pet.breed.color, 0));
                petType.setVisibility(View.VISIBLE);
            } else {
                petType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the displayed name, without rebinding the rest of the bar.
     */
    public void refreshUserNickname(String nickName) {
        name.setText(nickName);
    }
    
    /**
     * Hides special care first, so it becomes visible again only in the plain-attention branch
     * when isNeedShowSpecialCare is set.
     */
    public void refreshShareAttentionData(ShareBean shareBean, long accountUid){
        mSpecialAttention.setVisibility(View.GONE);
        // On the viewer's own share, or when the author is a special admin user, the attention
        // button is hidden.
        if (shareBean.user.uid == accountUid || UserController.getInstance().isSpecialUserAdmin(shareBean.user.uid)) {
            attention.setVisibility(View.GONE);
        } else {
            // Special attention is checked before plain attention, so a share for which both
            // methods return true takes the first branch.
            if (shareBean.isSpecialAttention()) {
                attention.setVisibility(View.VISIBLE);
                // A friend shows the friend icon with its text; otherwise the special-care text is
                // shown.
                if (shareBean.user.isFriend()) {
                    attention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                } else {//特别关注
                    attention.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
                attention.setOnClickListener(clickListener);
            } else if (shareBean.isAttention()) {
                attention.setVisibility(View.VISIBLE);
                // The user-level attention flag decides between the followed text and the
                // friend-icon text.
                if (shareBean.user.isAttention()) {
                    attention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    attention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
                if (shareBean.isNeedShowSpecialCare) {
                    mSpecialAttention.setVisibility(View.VISIBLE);
                    mSpecialAttention.setOnClickListener(clickListener);
                }
                attention.setOnClickListener(clickListener);
            } else {
                // Neither kind of attention applies, so setTextVi is used with the add-friend
                // icon, while the other two branches use setTextGrey.
                attention.setVisibility(View.VISIBLE);
                attention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                attention.setOnClickListener(clickListener);
            }
        }
    }
    
    /**
     * Each callback receives the child view that was tapped, so one implementation can tell
     * sources apart.
     */
    public interface OnShareTitleViewListener {
        
        public void onClickShareTitle(View v);
        
        public void onClickPet(View v);
        
        public void onClickAttention(View v);
        
        public void onClickSpecialAttention(View v);
    }
}

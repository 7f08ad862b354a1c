/*
 * Shows one hot post in a list: its text, up to three image thumbnails, the author's avatar and
 * nickname, the circle name and an optional hot marker. onBindViews looks up the views once, and
 * onUpdateViews fills them for each post. Taps on images, the author and the circle go to abstract
 * callbacks that a subclass implements, and the subclass also decides through
 * isShowSeparationHotLine whether the hot marker appears.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsHotPostItem extends AdapterItem<MomentsPostBean> {
    private TextView title;
    private UserAvatarView userIcon;
    private PetstarTextView nickName;
    private PetstarTextView circleName;
    /**
     * Three fixed slots, filled in order from img1 to img3 in onBindViews.
     */
    private SimpleDraweeView[] imgs = new SimpleDraweeView[3];
    private RelativeLayout hotFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.moment_hot_post_item_view;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        title = (TextView) view.findViewById(R.id.title);
        nickName = (PetstarTextView) view.findViewById(R.id.nickname);
        circleName = (PetstarTextView) view.findViewById(R.id.circle_name);
        hotFlag = (RelativeLayout) view.findViewById(R.id.hot_flag);

        imgs[0] = (SimpleDraweeView) view.findViewById(R.id.img1);
        imgs[1] = (SimpleDraweeView) view.findViewById(R.id.img2);
        imgs[2] = (SimpleDraweeView) view.findViewById(R.id.img3);

        userIcon = (UserAvatarView) view.findViewById(R.id.user_icon);
    }

    @Override
    public void onUpdateViews(final MomentsPostBean model, int position) {
        super.onUpdateViews(model, position);

        if (model != null) {
            title.setText(model.content);
            // Only the first three images get a thumbnail and the remaining slots are hidden. A
            // post with two images shows img1 and img2 and hides img3, and a post with no image
            // list hides all three.
            for (int i = 0; i < 3; i++) {
                if (model.imageUrls != null && i < model.imageUrls.size()) {
                    // A final copy of the loop index lets the click listener below report which
                    // thumbnail was tapped.
                    final int imageIndex = i;
                    final ImageUrlBean url = model.imageUrls.get(imageIndex);
                    imgs[imageIndex].setVisibility(View.VISIBLE);
                    imgs[imageIndex].setAspectRatio(1);
                    imgs[imageIndex].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url.image)));
                    imgs[imageIndex].setOnClickListener(new OnCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // The array is built at click time from the whole image list, not just
                            // the thumbnails. For a post with five images, tapping the second
                            // thumbnail passes all five URLs and index 1.
                            String imagesUrl[] = new String[model.imageUrls.size()];
                            for (int j = 0; j < imagesUrl.length; j++) {
                                imagesUrl[j] = model.imageUrls.get(j).image;
                            }
                            onClickImage(model, imagesUrl, imageIndex);
                        }
                    });
                } else {
                    imgs[i].setVisibility(View.GONE);
                }
            }

            // The avatar also receives the author's two auth flags, and the avatar and nickname
            // share one listener, so both lead to onClickUserInfo.
            if (model.user != null) {
                userIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(model.user.icon)), model.user.isAuthFlag(),
                                     model.user.isAuthFlagSpecial());
                nickName.setText(model.user.nickName);
                
                userIcon.setOnClickListener(mIconOnClickListener);
                nickName.setOnClickListener(mIconOnClickListener);
                
            }

            if (model.circle != null) {
                circleName.setText(model.circle.circleName);
                
                circleName.setOnClickListener(mMomentsOnClickListener);
            }
            // Set on every bind, so a recycled view does not keep the marker of an earlier post.
            hotFlag.setVisibility(isShowSeparationHotLine() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClickItem(MomentsPostBean momentsPostBean, int position) {

    }

    @Override
    public void onLongClickItem(MomentsPostBean momentsPostBean, int position) {

    }

    public abstract void onClickImage(MomentsPostBean model, String[] images, int index);

    public abstract void onClickUserInfo(MomentsPostBean model, int position);

    public abstract void onClickMoments(MomentsPostBean model,MomentsBean moments);

    public abstract boolean isShowSeparationHotLine();
    
    /**
     * Created once per item and shared by the avatar and nickname. It reads the inherited model
     * and position fields when tapped instead of capturing values during binding.
     */
    private OnClickListener mIconOnClickListener =  new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickUserInfo(model,position);
        }
    };
    
    private OnClickListener mMomentsOnClickListener =  new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // Circle is checked again here because the listener reads the inherited model at tap
            // time, not the one seen during binding.
            if(model.circle!=null){
                onClickMoments(model,model.circle);
            }
        }
    };
}

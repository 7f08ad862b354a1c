/*
 * Binds one moment post into a list row: its text as the title, with an essence icon in front when
 * flagged, up to three square thumbnails, the author, a time and the review count. Each update
 * hides the image slots the post has no image for. Taps on the avatar, the nickname and the
 * thumbnails are passed to abstract callbacks. The subclass's category type decides whether the
 * creation time or the last reply time is shown.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsPostItem extends AdapterItem<MomentsPostBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.moment_post_item_view;
    }

    private TextView	  title;
    private TextView	  nickName;
    private TextView	  reviewNum;
    private TextView	  time;
    private UserAvatarView userIcon;
    /**
     * Fixed three slots, filled in onBindViews from img1, img2 and img3; onUpdateViews loops over
     * exactly these three.
     */
    private SimpleDraweeView[] imgs = new SimpleDraweeView[3];


    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        title = (TextView) view.findViewById(R.id.title);
        nickName = (TextView) view.findViewById(R.id.nickname);
        reviewNum = (TextView) view.findViewById(R.id.tv_review_num);
        time = (TextView) view.findViewById(R.id.tv_time);
        imgs[0] = (SimpleDraweeView) view.findViewById(R.id.img1);
        imgs[1] = (SimpleDraweeView) view.findViewById(R.id.img2);
        imgs[2] = (SimpleDraweeView) view.findViewById(R.id.img3);
        userIcon = (UserAvatarView) view.findViewById(R.id.user_icon);
    }

    /**
     * model and position here are not parameters but the item's inherited fields, so a tap reports
     * whichever post was bound to the row last.
     */
    private OnClickListener mIconOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickUserInfo(model, position);
        }
    };

    @Override
    public void onUpdateViews(final MomentsPostBean model, int position) {
        super.onUpdateViews(model, position);
        if(model != null) {
            if(model.isEssence()) {
                // "[essence]" is only a placeholder: the span over its first 9 characters draws
                // the flag drawable in their place, and the trailing space stays as a gap before
                // the text.
                SpannableString ss = new SpannableString("[essence] " + model.content);
                Drawable drawable = BaseApplication.app.getResources().getDrawable(R.drawable.help_essence_flag);
                // An ImageSpan needs bounds on its drawable to take up space; here it keeps its
                // intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, "[essence]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title.setText(ss);
            } else {
                title.setText(model.content);
            }

            // A post with 2 images shows slots 0 and 1 and hides slot 2; a post with 5 images
            // shows its first three; a null list hides all three.
            for(int i = 0; i < 3; i++) {
                if(model.imageUrls != null && i < model.imageUrls.size()){
                    // The loop variable is copied into a final local so the click listener can
                    // capture it.
                    final int index = i;
                    ImageUrlBean imageUrlBean = model.imageUrls.get(index);
                    imgs[index].setVisibility(View.VISIBLE);
                    imgs[index].setAspectRatio(1);
                    imgs[index].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(imageUrlBean.image)));
                    imgs[index].setOnClickListener(new OnCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // The array is built from every image of the post when the tap
                            // happens, not only the three shown, and index marks the tapped
                            // thumbnail within it.
                            String[] imagesUrl = new String[model.imageUrls.size()];
                            for(int i = 0; i < imagesUrl.length; i++) {
                                imagesUrl[i] = model.imageUrls.get(i).image;
                            }
                            onClickImage(model,imagesUrl,index);
                        }
                    });
                } else {
                    imgs[i].setVisibility(View.GONE);
                }
            }

            // With no user, the avatar, nickname and their listeners are left as they were.
            if(model.user != null) {
                userIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
                nickName.setText(model.user.nickName);
                userIcon.setOnClickListener(mIconOnClickListener);
                nickName.setOnClickListener(mIconOnClickListener);
            }
            // own posts show creation time, others show last reply time
            if(getCategoryType() == 2) {
                time.setText(TimeUtils.timeFormat(model.createTime));
            } else {
                time.setText(TimeUtils.timeFormat(model.replyTime));
            }
            reviewNum.setText(String.valueOf(model.reviewCount));
        }
    }

    @Override
    public void onClickItem(MomentsPostBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsPostBean model, int position) {

    }

    /**
     * Returning 2 makes the row show the creation time; any other value shows the last reply time.
     */
    public abstract int getCategoryType();

    public abstract void onClickUserInfo(MomentsPostBean model, int position);

    /**
     * Receives the image URLs of the whole post and the index of the tapped thumbnail within them.
     */
    public abstract void onClickImage(MomentsPostBean model, String[] imagesUrl, int index);
}

/*
 * A centred 12 sp label that shows a like count followed by a string resource, with a left icon
 * chosen from eight bands of that count. init applies the style and starts at zero likes.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public class HonorView extends TextView {
	public HonorView(Context context) {
		super(context);
		init(context);
	}

	public HonorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HonorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		setTextSize(12);
		setTextColor(Color.parseColor("#64a9f5"));
		setCompoundDrawablePadding(ScreenUtils.dp2px(context,4));
		setHonor(0);
	}

	public void setHonor(int likes) {
		// Bands are 0..200, 201..1400, 1401..4000, 4001..8600, 8601..15800, 15801..26200,
		// 26201..40400, and 40401 upward. For example, 1500 likes falls in the third band. A
		// negative count leaves the previous icon in place.
		if(likes >= 0) {
			if (likes <= 200) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_1_200);
			} else if (likes <= 1400) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_201_1400);
			} else if (likes <= 4000) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_1401_4000);
			} else if (likes <= 8600) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_4001_8600);
			} else if (likes <=15800) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_8601_15800);
			} else if (likes <= 26200) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_15801_26200);
			} else if (likes <= 40400) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_26201_40400);
			} else if (likes >= 40401) {
				ViewUtils.setLeftDrawable(this,R.drawable.honor_40401);
			}
		}
		// The text is set for every count, negative ones included. For example, 1500 gives "1500"
		// followed by the resource text.
		setText(likes + PetStringUtil.getString(R.string.pet_text_808));
	}

}

/*
 * Shows a short centered toast on the top activity with a message and a signed count, such as "-3"
 * for -3. The view is inflated fresh on each call, nothing is shown when there is no top activity,
 * and any exception while building or showing it is swallowed, so callers never see one.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.petstar.R;
import callara.client.android.utils.ActivitiesHelper;

public class AddCoinToast {
	private Activity mActivity;

	private TextView mContentView;
	private TextView mCountView;

	public void show(String content, int count){
		try {
			mActivity = ActivitiesHelper.getInstance().getTopActivity();
			if(mActivity != null) {

				View view = LayoutInflater.from(mActivity).inflate(R.layout.view_add_coin_toast, null);

				mContentView = (TextView) view.findViewById(R.id.content);
				mCountView = (TextView) view.findViewById(R.id.count);

				mContentView.setText(content);
				// Zero also gets a plus sign, so 0 shows "+0".
				if(count >= 0) {
					mCountView.setText("+" + count);
				} else {
					mCountView.setText("" + count);
				}

				Toast toast = new Toast(mActivity);
				toast.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
			}
		} catch (Throwable t) {
		}
	}

}

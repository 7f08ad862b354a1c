/*
 * Shows a full-screen popup with a single-column picker of whole weights from 1 to 100 and reports
 * the chosen value to a listener. The constructor builds the popup and wires its buttons once, and
 * show refills the picker and preselects a value each time it opens. Done turns the picker
 * position back into a weight, notifies the listener if one is set, then closes. Cancel and taps
 * on the root layout only close. The content view's background is darkened shortly after showing
 * and reset to transparent on every close path.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceWeightWindow{

	private PopupWindow mPopupWindow;
	private CharacterPickerView mCommonPicker;
	private Context mContext;
	private View mContentView;
	/**
	 * Listener for the chosen weight. It may stay null, in which case Done only closes the popup.
	 */
	private OnChoiceWeightListener mOnChoiceDayListener;
	private static final int MAX_WEIGHT = 100;
	private static final int MIN_WEIGHT = 1;
	
	public ChoiceWeightWindow(Context context) {
		this.mContext = context;
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_weight_window,null);
		// The final true makes the popup focusable. Width and height fill the parent, so the root
		// layout spans the whole window and can catch taps.
		mPopupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

		// Resets the dim for every kind of dismissal, not only the ones that go through dismiss().
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
        		mContentView.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnClickListener(){
			@Override
			public void onClickNotFast(View v) {	
				dismiss();
			}
		});
		mContentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClickNotFast(View v) {	
				dismiss();
			}
		});
		mContentView.findViewById(R.id.done).setOnClickListener(new OnClickListener(){
			@Override
			public void onClickNotFast(View v) {	
				int position = mCommonPicker.getCurrentItems()[0];
				// Item i holds the text of MIN_WEIGHT + i, so with MIN_WEIGHT = 1 position 0 maps
				// to weight 1 and position 99 to weight 100.
				int weight = position + MIN_WEIGHT;
					if(mOnChoiceDayListener!=null){
						mOnChoiceDayListener.onChoiceWeight(ChoiceWeightWindow.this,weight);
					}
				dismiss();				
			}
		});
	}
	
	public void dismiss(){
		try {
			if(mPopupWindow!=null && mPopupWindow.isShowing()){
        		mContentView.setBackgroundColor(Color.TRANSPARENT);
	    		mPopupWindow.dismiss();
			}
			
		} catch (Exception e) {
		}
	}
	
	public void show(View view, int currentWeight) {
        List<String> items = new ArrayList<>();
        // The list is rebuilt on every show. With MIN_WEIGHT 1 and MAX_WEIGHT 100 it holds 100
        // entries.
        for (int i = MIN_WEIGHT; i <= MAX_WEIGHT; i++) {
            items.add(String.valueOf(i));
        }
        mCommonPicker.setPicker(items);

        // currentWeight should lie in 1..100 so the index lands in 0..99. For example, 25 selects
        // index 24.
        int selectedIndex = currentWeight - MIN_WEIGHT;
        mCommonPicker.setSelectOptions(selectedIndex);


		mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            // The dim background is applied 100 ms after showing, so the popup first appears over
            // a transparent background.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                }
            }, 100);
        } catch (Exception e) {
        }
	}
	
	public void setChoiceWeightListener(OnChoiceWeightListener choiceWeightListener){
		mOnChoiceDayListener = choiceWeightListener;
	}
	
	public interface OnChoiceWeightListener{
		public void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow,int weight);
	}
}

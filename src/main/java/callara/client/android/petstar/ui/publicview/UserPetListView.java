/*
 * Shows a list that can be padded to a fixed number of rows, with the real items placed after the
 * padding. setAdapter wraps the given adapter in DelegateAdapter. When a maximum is set, the
 * wrapper reports that many rows, and the leading rows beyond the real item count are hidden
 * padding. The offset is computed when the wrapper is built, so setMaxCount has to be called
 * before setAdapter to take effect.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callara.client.android.uilibrary.widget.SimpleListView;

public class UserPetListView extends SimpleListView {

	private int mMaxCount;
	
	public UserPetListView(Context context) {
		super(context);
	}

	public UserPetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(new DelegateAdapter(adapter));
	}
	
	public void setMaxCount(int maxCount) {
		mMaxCount = maxCount;
	}
	
	private class DelegateAdapter extends BaseAdapter {
		
		BaseAdapter adapter;
		int offset;
		
		DelegateAdapter(BaseAdapter adapter) {
			this.adapter = adapter;
			// Example: with a maximum of 4 and 3 items, offset is 1, so row 0 is padding and rows
			// 1 to 3 map to items 0 to 2.
			this.offset = mMaxCount == 0 ? 0 : mMaxCount - adapter.getCount();
		}
		
		@Override
		public int getCount() {
			// A maximum of 0 means no padding, so the wrapped adapter's count is passed through.
			return  mMaxCount == 0 ? adapter.getCount() : mMaxCount;
		}
		
		@Override
		public Object getItem(int position) {
			int translatePosition = translatePosition(position);
			if(translatePosition == -1) {
				return null;
			}
			return adapter.getItem(translatePosition);
		}
		
		@Override
		public long getItemId(int position) {
			// The id is the wrapped position, so every padding row gets -1.
			return translatePosition(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			int translatePosition = translatePosition(position);
			if(translatePosition != -1) {
				view = adapter.getView(translatePosition, convertView, parent);
				view.setVisibility(View.VISIBLE);
			}else {
				// Padding rows still need a view, so row 0 of the wrapped adapter is built and
				// then hidden; an empty wrapped adapter gets a plain hidden view instead.
				view = adapter.getCount() == 0 ? new View(parent.getContext()) : adapter.getView(0, convertView, parent);
				view.setVisibility(View.GONE);
			}
			return view;
		}
		
		private int translatePosition(int position) {
			if(position < offset) {
				return -1;
			}
			return position - offset;
		}
	}
}

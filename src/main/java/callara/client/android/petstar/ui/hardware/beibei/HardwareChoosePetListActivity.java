/*
 * Shows the pets passed in by the caller as a list, each row with icon, name and a badge for the
 * pet's device state. Only rows of pets without a bound device react to taps, opening the bind
 * illustration screen for that pet id. The caller starts this screen for a result through launch.
 * onActivityResult passes any RESULT_OK result that carries data straight back to that caller and
 * closes the list. The adapter reads mPetListBean on every call, so it works only after onCreate
 * has set that field.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class HardwareChoosePetListActivity extends PetstarActivity {

    /**
     * Read once from the intent extra in onCreate; if it is missing the screen finishes before the
     * adapter is attached, so the adapter never sees a null bean.
     */
    private PetListBean mPetListBean;

    private LayoutInflater mLayoutInflater;

    private TitleBar mTitleBar;
    private ListView mRecyclerView;
    /**
     * Created with the activity but attached to the list only after mPetListBean is known to be
     * non-null.
     */
    private final PetListAdapter mAdapter = new PetListAdapter();

    /**
     * A null activity is ignored; requestCode is the code under which the caller receives the
     * result forwarded by onActivityResult.
     */
    public static void launch(Activity activity, PetListBean petListBean, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, HardwareChoosePetListActivity.class);
            intent.putExtra("petListBean", petListBean);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_choose_pet_list);
        mPetListBean = (PetListBean) getIntent().getSerializableExtra("petListBean");
        if (mPetListBean == null) {
            finish();
        } else {
            mLayoutInflater = LayoutInflater.from(this);
            initTitleBar();
            mRecyclerView = (ListView) findViewById(R.id.recycler_view);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, so the list stays open for
        // another choice.
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Cached in the row's tag so a recycled row reuses its subviews instead of looking them up
     * again.
     */
    private class ViewHolder {
        View offlineView;
        TextView more;
        SimpleDraweeView petIcon;
        TextView petName;

        View line;

        public ViewHolder(View itemView) {
            this.offlineView = (View) itemView.findViewById(R.id.offline_view);
            this.more = (TextView) itemView.findViewById(R.id.more);
            this.petIcon = (SimpleDraweeView) itemView.findViewById(R.id.pet_icon);
            this.petName = (TextView) itemView.findViewById(R.id.name);
            this.line = itemView.findViewById(R.id.line);
        }
    }

    private class PetListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null pets list counts as empty, so the list simply shows no rows.
            return mPetListBean.pets == null ? 0 : mPetListBean.pets.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mPetListBean.pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent; the ListView attaches the returned row itself.
                convertView = mLayoutInflater.inflate(R.layout.hardware_choose_pet_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PetBean petBean = getItem(position);
            holder.petIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petBean.icon)));
            holder.petName.setText(petBean.name);

            // Status 3 (or no device info) is shown as unbound, 1 as online, anything else as offline
            if (petBean.deviceInfo == null || petBean.deviceInfo.onlineStatus == 3) {
                holder.more.setText(PetStringUtil.getString(R.string.pet_text_1463));
                holder.offlineView.setBackgroundResource(R.drawable.hardware_unbound_icon);
                holder.offlineView.setVisibility(View.VISIBLE);
                // Rows are recycled, so every branch sets or clears the row listener. Otherwise a
                // reused row could keep the listener of an earlier unbound pet and open the wrong
                // bind screen. petBean is captured as final for that reason.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        HardwareBindIllustrationActivity.launch(getActivity(), petBean.id);
                    }
                });
            } else {
                if (petBean.deviceInfo.onlineStatus == 1) {
                    // The label is cleared because a recycled row may still show the unbound text
                    // from an earlier pet.
                    holder.more.setText("");
                    convertView.setOnClickListener(null);
                    holder.more.setOnClickListener(null);
                    holder.offlineView.setVisibility(View.GONE);
                } else {
                    // Same clearing as the online case, but the badge stays visible with the
                    // offline icon.
                    holder.more.setText("");
                    holder.more.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    holder.offlineView.setBackgroundResource(R.drawable.hardware_offline_icon);
                    holder.offlineView.setVisibility(View.VISIBLE);
                }
            }

            // The divider is hidden only under the last row. For example, with 3 pets, position 2
            // hides it and positions 0 and 1 show it.
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}

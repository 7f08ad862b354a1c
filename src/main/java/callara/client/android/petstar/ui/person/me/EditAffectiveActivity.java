/*
 * Lets the user pick one of seven affective-status options and saves the choice when the screen
 * pauses. The choice is kept in mAffcetive as a 1-based index into sAffectiveStr, starting from
 * the account's current value. Tapping a row sets the value, redraws the list and finishes, and
 * finishing brings on onPause. There, onPause sends the update to the server only if the value
 * differs from the account, and shows a toast if it fails.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class EditAffectiveActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private AffectiveAdapter mAdappter = new AffectiveAdapter();
    /**
     * Holds a 1-based value: the row at position 0 stores 1. A value of 0, or any value above 7,
     * ticks no row.
     */
    private int mAffcetive;
    /**
     * Built once from string resources when the class loads. The order sets the stored value, so
     * index i is saved as i + 1, giving 1 to 7.
     */
    public static final String[] sAffectiveStr = new String[] { PetStringUtil.getString(R.string.pet_text_1099), PetStringUtil.getString(R.string.pet_text_573),
            PetStringUtil.getString(R.string.pet_text_408), PetStringUtil.getString(R.string.pet_text_450), PetStringUtil.getString(R.string.pet_text_523),
            PetStringUtil.getString(R.string.pet_text_840), PetStringUtil.getString(R.string.pet_text_1392) };

    public static void launch(Activity activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, EditAffectiveActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_affective);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        // The starting value, which onPause compares with the account.
        mAffcetive = getLoginAccount().getAffective();
        mListView = (ListView) findViewById(R.id.recycler_view);
        mListView.setAdapter(mAdappter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_697));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends the update only on a change. For example, if the account holds 2 and the user taps
        // the row at position 2, the value becomes 3 and is sent. Leaving without a tap sends
        // nothing, and success has no handler here.
        if (mAffcetive != getLoginAccount().getAffective()) {
            UserController.getInstance().updateAffective(getLoginAccount(), mAffcetive, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getActivity(), e.getDetail());
                }
            });
        }
    }

    private class ViewHolder {
        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
            chooseLayout = (RelativeLayout) itemView.findViewById(R.id.choose_layout);
        }
    }

    private class AffectiveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sAffectiveStr.length;
        }

        @Override
        public String getItem(int i) {
            return sAffectiveStr[i];
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used; each row's click captures its position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (null == view) {
                view = mLayoutInflater.inflate(R.layout.activity_affective_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String string = getItem(position);
            holder.name.setText(string);
            // 设置选中
            if (mAffcetive == position + 1) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }

            holder.chooseLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The screen closes straight after the choice; saving is left to onPause.
                    mAffcetive = position + 1;
                    notifyDataSetChanged();
                    finish();
                }
            });
            return view;
        }

    }
}

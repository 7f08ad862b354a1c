/*
 * A two-pane occupation picker for the logged-in account. It loads groups of occupations, shows
 * the group names in the left list and the occupations of the shown group in the right list. Both
 * adapters read shared LinkedLists that are refilled in place. Tapping a group swaps the right
 * list's contents. Tapping an occupation records it as chosen, sends the update request and
 * finishes the activity without waiting for the response.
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
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;

public class EditOccupationActivity extends PetstarActivity {

    private TitleBar mTitleBar;

    private ListView mListView1;

    private ListView mListView2;

    private LayoutInflater mLayoutInflater;

    /**
     * Both adapters are built when the activity object is created. They read the shared lists on
     * each call, so both lists render empty until the load callback fills them.
     */
    private OccupationAdapter1 mAdappter1 = new OccupationAdapter1();

    private OccupationAdapter2 mAdappter2 = new OccupationAdapter2();

    /**
     * Backs the left list. It is cleared and refilled as a whole when the server result arrives.
     */
    private LinkedList<OccupationInfoBean> mOccupationInfoList = new LinkedList<>();

    /**
     * Occupations of the group shown at mInitPosition1. It is mutated in place, never reassigned,
     * so mAdappter2 keeps reading the same object.
     */
    private LinkedList<OccupationBean> mOccupationList = new LinkedList<>();

    // mInitPosition1: group currently shown; mInitPosition1_2: group of the chosen occupation
    private int mInitPosition1, mInitPosition1_2;

    /**
     * -1 matches no row position, so no checkmark is shown before the load result sets the chosen
     * index.
     */
    private int mInitPosition2 = -1;

    /**
     * A null activity is silently ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditOccupationActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_occupation);
        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();
        mListView1 = (ListView) findViewById(R.id.recycler_view_1);
        mListView1.setAdapter(mAdappter1);

        mListView2 = (ListView) findViewById(R.id.recycler_view_2);
        mListView2.setAdapter(mAdappter2);
        // Runs after both adapters are attached, so the notifyDataSetChanged calls in the callback
        // refresh lists already on screen.
        ininDate();
    }

    private void ininDate() {
        OccupationController.getInstance().getOccupationList(getLoginAccount(), false, new Listener<OccupationListResultBean>() {
            @Override
            public void onNext(Controller controller, OccupationListResultBean result) {
                mOccupationInfoList.clear();
                mOccupationInfoList.addAll(result.occyoationBeans);
                // Both group indexes start equal, so the checkmark is visible in the first group
                // rendered.
                mInitPosition1_2 = result.initPosition1;
                mInitPosition1 = result.initPosition1;
                mInitPosition2 = result.initPosition2;
                mOccupationList.clear();
                // initPosition1 from the result must be a valid index into the received groups;
                // LinkedList.get throws IndexOutOfBoundsException otherwise, including when the
                // list is empty.
                OccupationInfoBean infoBean = mOccupationInfoList.get(mInitPosition1);
                // A group with null occupations leaves the right list empty instead of failing.
                if (infoBean.occupations != null) {
                    mOccupationList.addAll(infoBean.occupations);
                }
                mAdappter1.notifyDataSetChanged();
                mAdappter2.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // On failure the lists keep their previous contents, which are empty on this first
                // load.
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) super.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1334));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Back closes the screen without changing the chosen occupation.
                finish();
            }
        });
    }

    private class OccupationAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return mOccupationInfoList.size();
        }

        @Override
        public OccupationInfoBean getItem(int position) {
            return mOccupationInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_occupation_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OccupationInfoBean infoBean = getItem(position);
            holder.name.setText(infoBean.groupName);
            // Highlights the group whose occupations are currently in the right list, not
            // necessarily the group of the chosen occupation.
            if (mInitPosition1 == position) {
                holder.layout.setBackgroundResource(R.drawable.occupation_item_choose_bg);
            } else {
                holder.layout.setBackgroundResource(R.drawable.occupation_item_bg);
            }
            // The listener is reattached on every bind because rows are recycled; position and
            // infoBean are captured for this row only.
            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    // Example: chosen occupation is in group 0 and the user taps group 2.
                    // mInitPosition1 becomes 2 while mInitPosition1_2 stays 0, so no checkmark
                    // shows in group 2's list.
                    mInitPosition1 = position;
                    mAdappter1.notifyDataSetChanged();
                    mOccupationList.clear();
                    if (infoBean.occupations != null) {
                        mOccupationList.addAll(infoBean.occupations);
                    }
                    mAdappter2.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    private class OccupationAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return mOccupationList.size();
        }

        @Override
        public OccupationBean getItem(int position) {
            return mOccupationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_occupation_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OccupationBean bean = getItem(position);
            holder.name.setText(bean.name);
            // Resets the background on each bind, so recycled rows never keep another list's
            // highlight.
            holder.layout.setBackgroundResource(R.color.f4f4f4);
            // The row index alone is not enough because occupation indexes repeat across groups.
            // With the choice at group 0, item 3, row 3 of group 1 must stay unticked, and the
            // second condition rejects it.
            if (mInitPosition2 == position && mInitPosition1 == mInitPosition1_2) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }
            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    // Ties the chosen occupation to the group now shown, and the refresh moves the
                    // checkmark before the screen closes.
                    mInitPosition1_2 = mInitPosition1;
                    mInitPosition2 = position;
                    notifyDataSetChanged();

                    // Only failure is handled here. The listener has no success override, so the
                    // new occupation is not shown locally.
                    UserController.getInstance().updateOccupation(getLoginAccount(), bean.id, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getActivity(), error.getDetail());
                        }
                    });
                    // Runs right after the request is started, not after it completes, so any
                    // error toast is raised after the activity has begun finishing.
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's three child views. Both adapters use it because they inflate the same item
     * layout.
     */
    private class ViewHolder {

        public RelativeLayout layout;

        public TextView name;

        public ImageView chooseIcon;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
        }

    }

}

/*
 * Lists twelve horoscope names from string resources and lets the user pick one. The choice is
 * stored as a 1-based code in mHoroscope. The adapter shows a check icon on the row whose position
 * plus one equals that code; tapping a row sets the code, redraws the list and finishes. The
 * server update is deferred to onPause, which sends it only when the code differs from the
 * account's value. So leaving the screen by any route sends a changed choice.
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

/**
 * 星座
 *
 */
public class EditHoroscopeActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private ListView mListView;
    /**
     * Created with the activity, but its views depend on mLayoutInflater, which onCreate sets
     * before the adapter is attached.
     */
    private HoroscopeAdapter mAdappter = new HoroscopeAdapter();
    /**
     * Resolved once, when the class is initialised; array order defines the codes, so index 0 is
     * code 1 and index 11 is code 12.
     */
    public static final String[] sHoroscopeStr = new String[]{
        PetStringUtil.getString(R.string.pet_text_1107),
        PetStringUtil.getString(R.string.pet_text_555),
        PetStringUtil.getString(R.string.pet_text_384),
        PetStringUtil.getString(R.string.pet_text_535),
        PetStringUtil.getString(R.string.pet_text_1364),
        PetStringUtil.getString(R.string.pet_text_118),
        PetStringUtil.getString(R.string.pet_text_999),
        PetStringUtil.getString(R.string.pet_text_474),
        PetStringUtil.getString(R.string.pet_text_985),
        PetStringUtil.getString(R.string.pet_text_964),
        PetStringUtil.getString(R.string.pet_text_260),
        PetStringUtil.getString(R.string.pet_text_431)
    };
    /**
     * 1-based horoscope code; a value outside 1 to 12, such as 0, matches no row, so no icon is
     * shown.
     */
    private int mHoroscope;
    private LayoutInflater mLayoutInflater;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditHoroscopeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_horosdcope);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        // Read before the adapter is attached, so the first draw already marks the account's
        // current choice.
        mHoroscope = getLoginAccount().getHoroscope();
        mListView = (ListView) findViewById(R.id.recycler_view);
        mListView.setAdapter(mAdappter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_790));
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

        // onPause runs whenever the activity leaves the foreground, not only when it finishes; an
        // unchanged code sends nothing.
        if (mHoroscope != getLoginAccount().getHoroscope()) {
            UserController.getInstance().updateHoroscope(getLoginAccount(), mHoroscope, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    // Errors are shown as a toast with the error's detail text; success needs no
                    // action here.
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            });
        }
    }

    /**
     * Caches the three child views of a row so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View view) {
            this.name = (TextView) view.findViewById(R.id.name);
            this.chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            this.chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_layout);
        }
    }

    private class HoroscopeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sHoroscopeStr.length;
        }

        @Override
        public String getItem(int position) {
            return sHoroscopeStr[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this adapter uses item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder as its tag, so only new rows are inflated.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_horoscope_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = getItem(position);
            holder.name.setText(name);
            // With mHoroscope at 3, only the row at position 2 shows the icon.
            if (mHoroscope == (position + 1)) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind, so a recycled row always captures its
            // current position.
            holder.chooseLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Sets the code, then finishes; the upload happens in the onPause that
                    // follows.
                    mHoroscope = position + 1;
                    notifyDataSetChanged();
                    finish();
                }
            });
            return convertView;
        }

    }
}

/*
 * Shows a calendar month for one pet from the intent's petId, time and mode extras. The prev and
 * next buttons move mMonth; refreshMonth then rebuilds mCells, clears the days with data and asks
 * the server for them, the track mode using the sports history and any other mode the health
 * status. The answer fills mDataDays and redraws the grid, where DayAdapter colours each day. All
 * day values are day starts from TimeUtils.getDayMills, since cells, the marked day and data days
 * are matched by equality.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A month of a pet's collar data to pick a day from: the days that have data (health data, or a
 * track) stand out and the day shown by the caller is marked. Tapping a day up to today hands it
 * back as result code 1 with its start in the "time" extra.
 */
public class PetCalendarActivity extends PetstarActivity {
    /** The result code of a picked day, as PetHealthActivity and HardwareTrackAMapFragment read it. */
    public static final int RESULT_DAY = 1;
    /**
     * Mode used when the extra is missing; any mode other than MODE_TRACK asks for health status.
     */
    private static final int MODE_HEALTH = 1;
    private static final int MODE_TRACK = 2;

    private long mPetId;
    private int mMode;
    /**
     * Start of the marked day, so it equals the matching cell exactly.
     */
    private long mSelectDay;
    /** Any time in the month shown. */
    private Calendar mMonth;
    /**
     * Day starts that have data in the month shown; emptied as soon as the month changes.
     */
    private final Set<Long> mDataDays = new HashSet<>();
    /**
     * One entry per grid position: null for a blank cell before the first day, otherwise that
     * day's start.
     */
    private final List<Long> mCells = new ArrayList<>();

    private TextView mMonthTitle;
    private DayAdapter mAdapter;
    private Controller mLastController;

    public static void launchForHealth(Activity activity, long petId, long time, int requestCode) {
        launch(activity, petId, time, MODE_HEALTH, requestCode);
    }

    public static void launchForTrack(Activity activity, long petId, long time, int requestCode) {
        launch(activity, petId, time, MODE_TRACK, requestCode);
    }

    private static void launch(Activity activity, long petId, long time, int mode, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetCalendarActivity.class)
                    .putExtra("petId", petId)
                    .putExtra("time", time)
                    .putExtra("mode", mode), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_calendar);
        // A missing petId reads as 0.
        mPetId = getIntent().getLongExtra("petId", 0);
        mMode = getIntent().getIntExtra("mode", MODE_HEALTH);
        // Without a time extra the marked day is today.
        mSelectDay = TimeUtils.getDayMills(getIntent().getLongExtra("time", System.currentTimeMillis()));
        mMonth = Calendar.getInstance();
        mMonth.setTimeInMillis(mSelectDay);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_377));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mMonthTitle = (TextView) findViewById(R.id.month_title);
        findViewById(R.id.prev_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mMonth.add(Calendar.MONTH, -1);
                refreshMonth();
            }
        });
        findViewById(R.id.next_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mMonth.add(Calendar.MONTH, 1);
                refreshMonth();
            }
        });
        initWeekTitle();
        GridView grid = (GridView) findViewById(R.id.calendar_grid);
        grid.setAdapter(mAdapter = new DayAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blank cells give null and are ignored.
                Long day = mCells.get(position);
                // As on the week strip, days still to come have no data to show.
                if (day != null && day <= System.currentTimeMillis()) {
                    // day is a day start, so today can be picked at any time of day, while
                    // tomorrow, still in the future, cannot.
                    setResult(RESULT_DAY, new Intent().putExtra("time", day));
                    finish();
                }
            }
        });
        refreshMonth();
    }

    /** The weekday names, starting on the locale's first day of the week like the grid. */
    private void initWeekTitle() {
        LinearLayout weekTitle = (LinearLayout) findViewById(R.id.week_title);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(this);
            name.setGravity(Gravity.CENTER);
            // Short weekday names run from Sunday at 1 to Saturday at 7, so this wraps around:
            // with Monday first (2), i = 0 gives (2 - 1 + 0) % 7 + 1 = 2 and i = 6 gives (1 + 6) %
            // 7 + 1 = 1, Sunday last.
            name.setText(names[(first - 1 + i) % 7 + 1]);
            weekTitle.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Lays out the month shown (blank cells before its first day) and asks for its days with data. */
    private void refreshMonth() {
        // Works on a copy so mMonth keeps its own day of the month.
        Calendar cal = (Calendar) mMonth.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        long start = TimeUtils.getDayMills(cal.getTimeInMillis());
        mMonthTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(cal.getTime()));
        mCells.clear();
        // Blank cells before day 1: a month starting on Wednesday (4) gets (4 - 1 + 7) % 7 = 3
        // blanks when weeks start on Sunday (1), and (4 - 2 + 7) % 7 = 2 when they start on Monday
        // (2).
        int blanks = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            mCells.add(null);
        }
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= days; i++) {
            cal.set(Calendar.DAY_OF_MONTH, i);
            mCells.add(TimeUtils.getDayMills(cal.getTimeInMillis()));
        }
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // cal now points at the next month's first day, so end is the last millisecond of this
        // month and start to end covers it whole.
        long end = TimeUtils.getDayMills(cal.getTimeInMillis()) - 1;
        // Cleared at once so the grid shows no data days until this month's answer arrives.
        mDataDays.clear();
        mAdapter.notifyDataSetChanged();
        loadDataDays(start, end);
    }

    private void loadDataDays(long start, long end) {
        // Only the latest request is kept, so quickly switching months cannot let an older answer
        // fill mDataDays.
        cancelController(mLastController);
        Listener<List<Long>> listener = new Listener<List<Long>>() {
            @Override
            public void onNext(Controller controller, List<Long> result) {
                mDataDays.clear();
                if (result != null) {
                    for (Long day : result) {
                        // Each returned time is cut to its day start so it matches a cell value.
                        mDataDays.add(TimeUtils.getDayMills(day));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
        // The range is sent as the two millisecond bounds joined by a comma.
        String range = start + "," + end;
        mLastController = mMode == MODE_TRACK
                ? HardwareController.getInstance().getSportsHistory(getLoginAccount(), mPetId, range, listener)
                : HardwareController.getInstance().getPetHealthStatus(getLoginAccount(), mPetId, range, listener);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // A request still running when the screen is released is cancelled.
        cancelController(mLastController);
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Long getItem(int position) {
            return mCells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; text is set each time, so a reused cell never keeps
            // another day's number.
            TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            Long day = getItem(position);
            if (day == null) {
                item.setText("");
            } else {
                item.setText(String.valueOf(TimeUtils.getDay(day)));
                // The marked day wins over the data colour; days without data use the empty
                // colour.
                item.setTextColor(getResources().getColor(day == mSelectDay ? R.color.calendar_day_selected
                        : mDataDays.contains(day) ? R.color.calendar_day_data : R.color.calendar_day_empty));
            }
            return item;
        }
    }
}

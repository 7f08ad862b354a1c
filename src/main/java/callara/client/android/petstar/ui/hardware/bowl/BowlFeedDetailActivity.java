/*
 * Shows how much a pet ate on one day. onCreate reduces the passed date to its day start, fills in
 * the title and the date, and then asks BowlController for the pet's daily statistics. showDay
 * runs once for the cached copy and again for the fresh one. Each time it picks that day's entry
 * and writes its consumption in the unit that BowlController.isPram selects.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlDailyStatisticsBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

/**
 * One day of a pet's feeding: what it ate from its bowl that day, in the unit of the bowl setting.
 */
public class BowlFeedDetailActivity extends PetstarActivity {

    /**
     * Does nothing for a null activity or pet. The date may be any moment of the wanted day, in
     * milliseconds.
     */
    public static void launch(Activity activity, PetBean pet, long dateMs) {
        if (activity != null && pet != null) {
            activity.startActivity(new Intent(activity, BowlFeedDetailActivity.class).putExtra("pet", pet).putExtra("date", dateMs));
        }
    }

    private TextView mConsumption;
    /**
     * Start of the shown day as made by TimeUtils.getDayMills, so it can be matched exactly
     * against each statistic's day.
     */
    private long mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PetBean pet = (PetBean) getIntent().getSerializableExtra("pet");
        // Without a date extra the current time is used, so today is shown.
        mDay = TimeUtils.getDayMills(getIntent().getLongExtra("date", System.currentTimeMillis()));
        setContentView(R.layout.activity_bowl_feed_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(pet.name);
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.date)).setText(String.format(getString(R.string.year_month_format),
                TimeUtils.getYear(mDay), TimeUtils.getMonth(mDay)) + "-" + String.format("%02d", TimeUtils.getDay(mDay)));
        mConsumption = (TextView) findViewById(R.id.consumption);
        BowlController.getInstance().getDailyStatistics(getLoginAccount(), pet.id, new Listener<BowlDailyStatisticListBean>() {
            @Override
            public void onCacheComplete(Controller controller, BowlDailyStatisticListBean result) {
                showDay(result);
            }

            @Override
            public void onNext(Controller controller, BowlDailyStatisticListBean result) {
                showDay(result);
            }
        });
    }

    private void showDay(BowlDailyStatisticListBean result) {
        int grams = 0;
        // A day with no entry leaves 0, and if several entries share the day the last one wins.
        for (BowlDailyStatisticsBean day : result.statistics) {
            if (day.day == mDay) {
                grams = day.consumption;
            }
        }
        boolean pram = BowlController.getInstance().isPram(getLoginAccount());
        // With isPram the grams are shown as they are, with pet_text_1560 as the unit. Otherwise
        // they pass through BowlUtils.g2lb and pet_text_2011 is the unit.
        mConsumption.setText((pram ? String.valueOf(grams) : BowlUtils.g2lb(grams)) + " "
                + getString(pram ? R.string.pet_text_1560 : R.string.pet_text_2011));
    }
}

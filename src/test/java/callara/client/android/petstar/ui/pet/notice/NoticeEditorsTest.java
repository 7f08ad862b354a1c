/*
 * Gives a new user one dog, added directly through PetController rather than the add screen, then
 * drives the reminder screens reachable from the dog's space. reminders, tapRow and
 * openEditorFromPage reach a reminder's page and its editor. choose and save wrap taps that need a
 * pause between them. dayOptions turns a day into picker indices. listed asks NoticeController for
 * what the server holds for the pet and a type, and every saved reminder is checked through it.
 * Times are compared at day granularity through TimeUtils.getDayMills. Asynchronous controller
 * calls are awaited with SocialTestSupport.Result.get.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.TimeUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pet's reminders, from its space (info tab, the reminders, a reminder's row): a reminder not
 * set opens its page, whose button opens its editor; each editor sets its reminder, which the
 * server then gives back through NoticeController, and refuses to save without the day it asks
 * for. A set reminder is shown from the info tab, done, closed, and reopened from its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NoticeEditorsTest {
    /**
     * One day in milliseconds, 86,400,000; it is a long so that products such as 31 * DAY cannot
     * overflow an int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private MainActivity mMain;
    /**
     * The pet added in setUp; listed queries notices by its id.
     */
    private PetBean mPet;

    @Before
    public void petOfANewUser() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        mMain = signUp("Ann");
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        // The pet is added with breed 11, registered just above. added.get() is called before the
        // account is read, so that the pet is already there.
        PetController.getInstance().addPet(AccountManager.getInstance().getLoginAccount(), "Rex", "http://img/p.jpg", 1, 11,
                "2020-1-2", null, added);
        added.get();
        // The new user's only pet, so it is also the one at index 0 when a space is opened.
        mPet = AccountManager.getInstance().getLoginAccount().getLastPet();
    }

    /** From the pet's space: its info tab, the reminders. */
    private static PetNoticeListActivity reminders(PetSpaceActivity space) throws Exception {
        tap(PetFlow.info(space).findViewById(R.id.notice_bottom));
        return next(PetNoticeListActivity.class);
    }

    /**
     * Finds a row by its noticeType rather than by its position, and fails with an AssertionError
     * when no row has that type.
     */
    private static void tapRow(PetNoticeListActivity reminders, int type) {
        ListView rows = (ListView) reminders.findViewById(R.id.notice_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((NoticeBean) rows.getAdapter().getItem(i)).noticeType == type) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /** The reminder page of the pet for a notice type, opened from its row, its bottom button tapped. */
    private void openEditorFromPage(int type) throws Exception {
        tapRow(reminders(PetFlow.openSpace(mMain, 0)), type);
        PetNoticeWebViewActivity page = next(PetNoticeWebViewActivity.class);
        // The page's title must be the controller's name for the type.
        assertEquals(NoticeController.getInstance().getName(type), ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        tap(page.findViewById(R.id.bottom_view));
    }

    /** The question the page asks (no history yet) before the immunity and deworming editors. */
    private static MaterialDialog question(final String title) throws Exception {
        // Polls until the latest dialog is a showing MaterialDialog with exactly this title, so
        // any other dialog shown first is ignored.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getTitleView() != null
                        && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString());
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row, sets the picker window it opens to the options and taps done. */
    private static void choose(Activity activity, int row, int... options) throws Exception {
        Thread.sleep(700); // one tap per 666 ms on a view
        activity.findViewById(row).performClick();
        // Idles 200 ms of main-looper time so the picker pop-up exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With no options, the picker keeps the selection it opened with.
        if (options.length > 0) {
            ((CharacterPickerView) popup.getContentView().findViewById(R.id.picker)).setSelectOptions(options);
        }
        popup.getContentView().findViewById(R.id.done).performClick();
    }

    /**
     * Converts a time to the picker's indices: year minus 1900, a zero-based month and a
     * zero-based day of the month. For example, 2020-3-7 gives {120, 2, 6}.
     */
    private static int[] dayOptions(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return new int[]{cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 1};
    }

    private static void save(Activity editor) throws Exception {
        // The same pause as in choose, so this tap falls outside the tap interval and is not
        // dropped.
        Thread.sleep(700);
        editor.findViewById(R.id.save).performClick();
    }

    /**
     * Returns null when the server holds no notice of that type for the pet, as the worms and
     * close cases assert.
     */
    private GetPetNoticeHistoryBean.Notice listed(int type) throws Exception {
        SocialTestSupport.Result<GetPetNoticeHistoryBean> info = new SocialTestSupport.Result<>();
        NoticeController.getInstance().getPetNoticeInfo(AccountManager.getInstance().getLoginAccount(), mPet.id, type, info);
        return info.get().notice;
    }

    @Test
    public void bathReminderNeedsTheLastDayAndRepeatsOnItsCycle() throws Exception {
        openEditorFromPage(PetNoticeBean.NOTICE_TYPE_BATH);
        NoticeCommonActivity editor = next(NoticeCommonActivity.class);
        // Saving before any day is picked shows notice_last_time_empty and keeps the editor open.
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.notice_last_time_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // The start of today. The last-time picker opens on that day, so it is the lastTime
        // expected back.
        long today = TimeUtils.getDayMills(System.currentTimeMillis());
        choose(editor, R.id.last_time); // the window opens on today
        // Option index 2 of notice_day is stored as noticeDay 2.
        choose(editor, R.id.notice_day, 2);
        save(editor);
        DisplayNoticeActivity shown = next(DisplayNoticeActivity.class);
        // The next time is the last time plus the dog bath cycle from the controller; a cycle of
        // 7, for instance, would give today + 7 * DAY.
        int cycle = NoticeController.getInstance().getNoticeByBreedAndType(PetBreedBean.RACE_ID_DOG, PetNoticeBean.NOTICE_TYPE_BATH).cycleDay;
        GetPetNoticeHistoryBean.Notice notice = listed(PetNoticeBean.NOTICE_TYPE_BATH);
        assertEquals(today, notice.lastTime);
        assertEquals(today + cycle * DAY, notice.nextTime);
        assertEquals(2, notice.noticeDay);
        // The display screen shows the day of the month of the stored next time.
        assertEquals(String.valueOf(TimeUtils.getDay(notice.nextTime)),
                ((TextView) shown.findViewById(R.id.tv_next_notice_time_day)).getText().toString());
    }

    @Test
    public void immunityDoneBeforeAsksTheLastDayBrandAndNextDay() throws Exception {
        openEditorFromPage(PetNoticeBean.NOTICE_TYPE_IMMUNE);
        // The positive answer to pet_text_1187 leads to the immunity editor, which asks for a last
        // day.
        question("pet_text_1187").getActionButton(DialogAction.POSITIVE).performClick();
        NoticeImmunityActivity editor = next(NoticeImmunityActivity.class);
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.notice_last_time_empty), ShadowToast.getTextOfLatestToast());

        long today = TimeUtils.getDayMills(System.currentTimeMillis());
        // The half day added before getDayMills rounds down keeps the result on the 40th day even
        // if the span contains a day that is an hour shorter or longer.
        long nextDay = TimeUtils.getDayMills(today + 40 * DAY + DAY / 2);
        choose(editor, R.id.last_time);
        choose(editor, R.id.immune_brand, 1);
        choose(editor, R.id.next_time, dayOptions(nextDay));
        // The label is notice_immune_brand formatted with element 1 of getImmuneBrand(1).
        assertEquals(String.format(editor.getString(R.string.notice_immune_brand), NoticeController.getInstance().getImmuneBrand(1)[1]),
                ((TextView) editor.findViewById(R.id.immune_brand)).getText().toString());
        save(editor);
        next(DisplayNoticeActivity.class);
        GetPetNoticeHistoryBean.Notice notice = listed(PetNoticeBean.NOTICE_TYPE_IMMUNE);
        assertEquals(today, notice.lastTime);
        assertEquals(nextDay, notice.nextTime);
    }

    @Test
    public void dewormingNeverDoneAsksOnlyTheNextDay() throws Exception {
        openEditorFromPage(PetNoticeBean.NOTICE_TYPE_ANTI_WORMS);
        // The negative answer to pet_text_360 opens the worms editor with its last-time row
        // hidden.
        question("pet_text_360").getActionButton(DialogAction.NEGATIVE).performClick();
        NoticeWormsActivity editor = next(NoticeWormsActivity.class);
        assertEquals(View.GONE, editor.findViewById(R.id.last_time).getVisibility());
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.notice_next_time_empty), ShadowToast.getTextOfLatestToast());
        // The refused save stored nothing on the server.
        assertNull(listed(PetNoticeBean.NOTICE_TYPE_ANTI_WORMS));

        long nextDay = TimeUtils.getDayMills(System.currentTimeMillis() + 10 * DAY + DAY / 2);
        choose(editor, R.id.next_time, dayOptions(nextDay));
        save(editor);
        next(DisplayNoticeActivity.class);
        GetPetNoticeHistoryBean.Notice notice = listed(PetNoticeBean.NOTICE_TYPE_ANTI_WORMS);
        // A reminder never done is stored with lastTime 0.
        assertEquals(0, notice.lastTime);
        assertEquals(nextDay, notice.nextTime);
    }

    @Test
    public void aDueReminderIsFinishedThenClosedAndReopenedFromItsPage() throws Exception {
        Account account = AccountManager.getInstance().getLoginAccount();
        int type = PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE;
        long today = TimeUtils.getDayMills(System.currentTimeMillis());
        SocialTestSupport.Result<Boolean> opened = new SocialTestSupport.Result<>();
        // The reminder is opened directly through the controller, with its last time 31 days ago
        // and its next time yesterday, so it is already due.
        NoticeController.getInstance().petNoticeOpen(account, mPet.id, type, 0, 0, today - 31 * DAY, today - DAY, 1, opened);
        opened.get();

        // listed under the pet's info, due since yesterday
        PetSpaceActivity space = PetFlow.openSpace(mMain, 0);
        SimpleListView alarms = (SimpleListView) PetFlow.info(space).findViewById(R.id.alarm_list);
        // The info tab lists exactly one alarm row, for this reminder.
        assertEquals(1, alarms.getChildCount());
        assertEquals(NoticeController.getInstance().getName(type), ((TextView) alarms.getChildAt(0).findViewById(R.id.notice_name)).getText().toString());
        tap(alarms.getChildAt(0));
        final DisplayNoticeActivity shown = next(DisplayNoticeActivity.class);
        // The display shows the day of the month of the due day, yesterday.
        assertEquals(String.valueOf(TimeUtils.getDay(today - DAY)), ((TextView) shown.findViewById(R.id.tv_next_notice_time_day)).getText().toString());

        // done today: due again after its 30 days
        tap(shown.findViewById(R.id.tv_complete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Only the day and the month of the new due time are compared, so the time of day at which
        // the test runs does not matter.
        final long due = System.currentTimeMillis() + 30 * DAY;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(TimeUtils.getDay(due)).equals(((TextView) shown.findViewById(R.id.tv_next_notice_time_day)).getText().toString())
                        && String.valueOf(TimeUtils.getMonth(due)).equals(((TextView) shown.findViewById(R.id.tv_next_notice_time_month)).getText().toString());
            }
        });
        // Kept so that reopening can be checked to restore the same next time.
        long next = listed(type).nextTime;

        // closed: gone from the info and from what the server lists
        tap(shown.findViewById(R.id.tv_close_notice));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.isFinishing();
            }
        });
        // Closing the reminder emptied the info tab's alarm list, and the server no longer lists
        // it.
        assertEquals(0, alarms.getChildCount());
        assertNull(listed(type));

        // its page offers to reopen it as it was
        PetNoticeListActivity reminders = reminders(space);
        tapRow(reminders, type);
        tap(next(PetNoticeWebViewActivity.class).findViewById(R.id.bottom_view));
        // The positive answer to pet_text_514 reopens the reminder. The display it starts carries
        // the remembered next time in NEXT_TIME, and the server holds the same value.
        question("pet_text_514").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(next, next(DisplayNoticeActivity.class).getIntent().getLongExtra(DisplayNoticeActivity.NEXT_TIME, 0));
        assertEquals(next, listed(type).nextTime);
        // getView at type - 1 assumes the list holds one row per type, in type order starting at
        // 1. That row must now show the next time formatted by timeFormat3.
        assertEquals(TimeUtils.timeFormat3(next),
                ((TextView) ((ListView) reminders.findViewById(R.id.notice_list)).getAdapter().getView(type - 1, null, null)
                        .findViewById(R.id.notice_time)).getText().toString());
    }
}

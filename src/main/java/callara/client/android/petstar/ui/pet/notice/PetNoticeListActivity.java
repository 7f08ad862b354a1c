/*
 * Lists every reminder of the pet's race with its next due day. onCreate takes the pet detail from
 * the intent, picks the cat list when the breed's race is RACE_ID_CAT and the dog list otherwise,
 * and fills mNextTimes from the pet's own reminders. The ArrayAdapter draws each NoticeBean with
 * the time looked up in mNextTimes. A tap uses the same map to choose between
 * DisplayNoticeActivity and the reminder's web page. Between register in onCreate and unregister
 * in onRelease, PetNoticeChangeEvent messages keep mNextTimes current.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Every reminder a dog or a cat can have, each with the day it is next due for this pet, or
 * "not set". A tap on a set reminder shows it; on one not set, its page, from which it is set.
 */
public class PetNoticeListActivity extends PetstarActivity {
    private long mPetId;
    private PetBean mPet;
    /**
     * All reminders of the race. The adapter and the click handler share this list, so their
     * positions match.
     */
    private List<NoticeBean> mNotices;
    /** Next due time by reminder type, for the reminders this pet has switched on. */
    private final Map<Integer, Long> mNextTimes = new HashMap<>();
    private ArrayAdapter<NoticeBean> mAdapter;

    /**
     * Launches only with a detail that has a pet, which onCreate checks again.
     */
    public static void launch(Context context, GetPetDetailBean petDetailBean) {
        if (context != null && petDetailBean != null && petDetailBean.pet != null) {
            context.startActivity(new Intent(context, PetNoticeListActivity.class).putExtra("petDetail", petDetailBean));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetPetDetailBean detail = (GetPetDetailBean) getIntent().getSerializableExtra("petDetail");
        if (detail == null || detail.pet == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pet_notice_list);
        mPetId = detail.pet.id;
        mPet = detail.pet;
        // A pet with no breed gets the dog reminders.
        mNotices = detail.pet.breed != null && detail.pet.breed.raceId == PetBreedBean.RACE_ID_CAT
                ? NoticeController.getInstance().getAllCatNotices() : NoticeController.getInstance().getAllDogNotices();
        // The types listed in the detail are the reminders switched on; a type listed twice keeps
        // the later time.
        if (detail.notices != null) {
            for (PetNoticeBean notice : detail.notices) {
                mNextTimes.put(notice.type, notice.nextTime);
            }
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_notice_list_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.notice_list);
        // ArrayAdapter puts each item's toString into notice_name; getView below replaces that
        // with the name and adds the time.
        mAdapter = new ArrayAdapter<NoticeBean>(this, R.layout.pet_notice_list_item, R.id.notice_name, mNotices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Looked up by noticeType; no entry means the reminder is not set.
                Long next = mNextTimes.get(getItem(position).noticeType);
                ((TextView) view.findViewById(R.id.notice_name)).setText(getItem(position).name);
                ((TextView) view.findViewById(R.id.notice_time)).setText(next != null
                        ? TimeUtils.timeFormat3(next) : PetStringUtil.getString(R.string.pet_notice_not_set));
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mNotices directly, the list behind the adapter.
                int type = mNotices.get(position).noticeType;
                Long next = mNextTimes.get(type);
                // A reminder with a time is shown. One without opens its page with a new
                // PetNoticeBean that carries only the pet id and the type.
                if (next != null) {
                    DisplayNoticeActivity.launch(getActivity(), type, mPetId, next);
                } else {
                    PetNoticeBean notice = new PetNoticeBean();
                    notice.petId = mPetId;
                    notice.type = type;
                    PetNoticeWebViewActivity.launch(getActivity(), mPet, notice);
                }
            }
        });
        // Registers last, after mAdapter exists, because the event handler calls
        // notifyDataSetChanged on it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Modes 1 and 3 set a reminder's next time, mode 2 switches it off; events of other pets are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Only the pet id is matched; the event's noticeType then picks the map entry.
        if (event.petId != mPetId) {
            return;
        }
        if (event.mode == 2) {
            // After a switch-off the row reads not set again, and the next tap opens the page
            // instead of the display.
            mNextTimes.remove(event.noticeType);
        } else {
            // Every other mode stores event.nextTime, whether the reminder was new or changed.
            mNextTimes.put(event.noticeType, event.nextTime);
        }
        // Rows are redrawn from the updated mNextTimes.
        mAdapter.notifyDataSetChanged();
    }
}

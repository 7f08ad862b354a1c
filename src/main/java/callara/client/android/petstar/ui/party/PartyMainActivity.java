/*
 * Shows activity cards from one main-list request and switches to two fragment lists of photo and
 * video activities. The first data check loads the cards with the cache allowed; pulling to
 * refresh or tapping the failure view reloads them without it. A card tap either calls openParty,
 * which launches a detail screen chosen by the activity type, or calls support, which sends a
 * vote. A successful vote is posted as an event that this screen also receives, so the matching
 * card beans are changed in place and the card is redrawn. mLastController and
 * mLastSupportController each hold one outstanding request, so a new request cancels the old one
 * and release cancels both.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyVoteCompleteEvent;
import callara.client.android.library.http.bean.PartyMainListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.adapteritem.PartyCommonItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyDebateItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyShareItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyTextItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyVoteItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyWeeklyItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * All activities, as the cards the server arranges them on: weeklies, photo and video activities
 * with their newest shares, text activities with their newest reviews, votes and debates. A card
 * opens its activity's screen; a vote or a debate side can be chosen on the card itself. Two more
 * tabs list the photo and video activities, all of them with a button to subscribe, and the
 * subscribed ones.
 */
public class PartyMainActivity extends PetstarActivity {
    /**
     * Values of PartyListBean.type that pick a card layout in onCreateItem; any other value gets
     * the side-by-side card.
     */
    private static final int CARD_WEEKLY = 1;
    private static final int CARD_SHARE = 2;
    private static final int CARD_TEXT = 3;
    private static final int CARD_VOTE = 4;
    private static final int CARD_DEBATE = 5;

    /**
     * Tab indices are positions in TAB_IDS, and tab n above 0 uses PARTY_LIST_TAGS[n - 1] as its
     * fragment tag, so both arrays must keep this order; for example, tab 2 maps to the tag
     * feedParties.
     */
    private static final int TAB_CARDS = 0;
    private static final int[] TAB_IDS = {R.id.tab_cards, R.id.tab_all_parties, R.id.tab_feed_parties};
    private static final String[] PARTY_LIST_TAGS = {"allParties", "feedParties"};

    /**
     * The title tap reads this to decide whether to scroll the card list or the list fragment that
     * is shown.
     */
    private int mCurrentTab = TAB_CARDS;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private PartyCardsAdapter mPartyCardsAdapter;
    private Controller mLastController;
    private Controller mLastSupportController;
    /**
     * True from the start of a main-list request until its onComplete or onError, so onCheckData
     * does not start a second load while one is running.
     */
    private boolean isLoadingData;

    /**
     * A null caller is ignored; this slide-in animation pairs with the slide-out in finish.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyMainActivity.class));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_main);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moment_all_events));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setTitleViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the cards tab, or when the list fragment is not yet found by its tag, the tap
                // falls back to scrolling the card list to the top.
                Fragment list = mCurrentTab == TAB_CARDS ? null : getSupportFragmentManager().findFragmentByTag(PARTY_LIST_TAGS[mCurrentTab - 1]);
                if (list != null) {
                    ((SharePartyListFragment) list).gotoListTop();
                } else {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local so that each listener keeps its own tab index.
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    showTab(tab);
                }
            });
        }
        // The cards tab starts selected, matching the initial value of mCurrentTab.
        findViewById(TAB_IDS[TAB_CARDS]).setSelected(true);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without item animations a card redrawn after a vote changes at once.
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull always reloads with isNeedCache false, so it never settles for cached cards.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPartyMainList(false);
            }
        });
        // The adapter starts empty, so the first onCheckData sees no data and starts the first
        // load.
        mPartyCardsAdapter = new PartyCardsAdapter(null);
        mRecyclerView.setAdapter(mPartyCardsAdapter);
    }

    @Override
    protected void onPostCreate() {
        // Registration here is undone in onRelease, where the bus is unregistered after both
        // requests are cancelled.
        super.onPostCreate();
        // Votes taken here or on a vote's own screen come back through this event.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when no card is shown and no request is running, so a screen that already has
        // cards keeps them.
        if (mPartyCardsAdapter.isDataEmpty() && !isLoadingData) {
            getPartyMainList(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        cancelController(mLastSupportController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mPartyCardsAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide-out that mirrors the one in launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    /**
     * The cards, or the list of the photo and video activities (all of them, to subscribe to, or
     * the subscribed ones), each list added on its first showing.
     */
    private void showTab(int tab) {
        mCurrentTab = tab;
        // The card layout and the list container are never visible together; exactly one shows for
        // any tab.
        findViewById(R.id.cards_layout).setVisibility(tab == TAB_CARDS ? View.VISIBLE : View.GONE);
        findViewById(R.id.party_list_container).setVisibility(tab == TAB_CARDS ? View.GONE : View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // For tab 1 the loop adds or shows allParties and hides feedParties if it exists; for tab
        // 0 both existing lists are hidden and nothing is added. Fragments are hidden, not
        // removed, so a list keeps its state between switches.
        for (int i = 0; i < PARTY_LIST_TAGS.length; i++) {
            Fragment list = manager.findFragmentByTag(PARTY_LIST_TAGS[i]);
            if (i == tab - 1 && list == null) {
                transaction.add(R.id.party_list_container, i == 0 ? SharePartyListFragment.newAllPartiesInstance()
                        : SharePartyListFragment.newFeedPartiesInstance(), PARTY_LIST_TAGS[i]);
            } else if (i == tab - 1) {
                transaction.show(list);
            } else if (list != null) {
                transaction.hide(list);
            }
        }
        // commitAllowingStateLoss lets a switch made after the state was saved go through without
        // throwing, at the cost of not being kept on restore.
        transaction.commitAllowingStateLoss();
        // Only the button of the chosen tab stays selected.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
    }

    private void getPartyMainList(boolean isNeedCache) {
        // Only the latest main-list request may fill the adapter, so any earlier one is cancelled
        // first.
        cancelController(mLastController);
        isLoadingData = true;
        // The full-screen loading view shows only when nothing is on screen; a refresh over
        // existing cards uses the pull indicator alone.
        if (mPartyCardsAdapter.isDataEmpty()) {
            mLoadingView.setLoading(true);
        }
        mLastController = PartyController.getInstance().getPartyMainList(getLoginAccount(), isNeedCache, new Listener<PartyMainListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PartyMainListBean result) {
                // A cached result goes through the same path as a network result, so whichever
                // arrives is applied by onNext.
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, PartyMainListBean result) {
                // A null result or null list leaves the current cards and loading view unchanged;
                // onComplete then shows the empty view if there is still nothing.
                if (result != null && result.partyList != null) {
                    mLoadingView.setLoading(false);
                    mPartyCardsAdapter.setData(result.partyList);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Both onComplete and onError clear isLoadingData, so onCheckData can load again
                // after either outcome.
                isLoadingData = false;
                mPullToRefreshView.setRefreshComplete();
                if (mPartyCardsAdapter.isDataEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1470));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                isLoadingData = false;
                mPullToRefreshView.setRefreshFail();
                // With no card shown the failure view retries; shown cards stay with a toast.
                if (mPartyCardsAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // The retry skips the cache, just like a pull to refresh.
                            getPartyMainList(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * Opens the screen of the activity's type: 1 weekly, 2 photo and video, 3 text, 4 vote, 5
     * debate. Any other type opens nothing.
     */
    private void openParty(PartyMainDetailBean bean) {
        // A bean without targetObject has no id to open, so the tap does nothing.
        if (bean == null || bean.targetObject == null) {
            return;
        }
        // Every type passes the same targetObject.id to its detail screen.
        long partyId = bean.targetObject.id;
        switch (bean.type) {
            case 1:
                PartyWeeklyDetailActivity.launch(getActivity(), partyId);
                break;
            case 2:
                SharePartyDetailAcivity.launch(getActivity(), partyId);
                break;
            case 3:
                PartyTextDetailAcivity.launch(getActivity(), partyId);
                break;
            case 4:
                PartyDetailVoteAcivity.launch(getActivity(), partyId);
                break;
            case 5:
                PartyDetailDebateAcivity.launch(getActivity(), partyId);
                break;
        }
    }

    /**
     * Votes for a choice from a card. The card is redrawn from the PartyVoteCompleteEvent, the same
     * way as after a vote on the vote's own screen.
     */
    private void support(final long partyId, final long choiceItemId) {
        // Only the latest vote request is kept; starting a new one cancels the earlier one.
        cancelController(mLastSupportController);
        mLastSupportController = PartyController.getInstance().support(getLoginAccount(), partyId, choiceItemId, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_vote_success));
                // The event carries both ids, which onEventMainThread uses to find and change the
                // matching card.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(partyId, choiceItemId));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyVoteCompleteEvent event) {
        // An event that arrives while the activity is destroyed is dropped, so the adapter is not
        // touched.
        if (isDestroyedActivity()) {
            return;
        }
        // Every card is scanned, and each matching activity on any card is changed and its row
        // redrawn by index i. For example, a vote for item 7 of activity 42 with supported 0 sets
        // supported to 7 and raises item 7's count from 10 to 11.
        List<PartyListBean> cards = mPartyCardsAdapter.getData();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).activities == null) {
                continue;
            }
            for (PartyMainDetailBean bean : cards.get(i).activities) {
                PartyCardCommonBean party = bean == null ? null : bean.targetObject;
                // A card already showing a vote keeps it; one vote per user and activity.
                if (party != null && party.id == event.partyId && party.supported <= 0) {
                    // supported holds the chosen item id narrowed to int; the check above treats
                    // any positive value as already voted.
                    party.supported = (int) event.choiceItemId;
                    if (party.items != null) {
                        for (PartyDetailItemBean item : party.items) {
                            if (item.id == event.choiceItemId) {
                                item.count++;
                            }
                        }
                    }
                    // A card that holds several matching activities is redrawn once for each of
                    // them.
                    mPartyCardsAdapter.updateItem(i);
                }
            }
        }
    }

    private class PartyCardsAdapter extends CommonRcvAdapter<PartyListBean> {

        protected PartyCardsAdapter(List<PartyListBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, PartyListBean model) {
            // The card's own type is its view type, so only cards of the same layout share
            // recycled views.
            return model.type;
        }

        /**
         * Card types 1 to 5 hold activities of that type; any other type is the card of two
         * activities side by side.
         */
        @Override
        public AdapterItem<PartyListBean> onCreateItem(int itemViewType) {
            switch (itemViewType) {
                case CARD_WEEKLY:
                    return new PartyWeeklyItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean bean) {
                            openParty(bean);
                        }
                    };
                case CARD_SHARE:
                    return new PartyShareItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean bean, ShareBean share) {
                            // A tap on one of the newest shares opens that share; a tap elsewhere
                            // on the card opens the activity through onClickRootView.
                            ShareDetailActivity.launch(getActivity(), share.id);
                        }

                        @Override
                        public void onClickRootView(PartyMainDetailBean bean) {
                            openParty(bean);
                        }
                    };
                case CARD_TEXT:
                    return new PartyTextItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean bean) {
                            openParty(bean);
                        }
                    };
                case CARD_VOTE:
                    return new PartyVoteItem() {
                        @Override
                        public void onClickItem(long voteId, long itemId, int choiceItem, int position) {
                            // A tap on a choice votes at once; the card changes only when the vote
                            // event comes back.
                            support(voteId, itemId);
                        }

                        @Override
                        public void onClickRootView(PartyMainDetailBean partyMainDetailBean) {
                            openParty(partyMainDetailBean);
                        }
                    };
                case CARD_DEBATE:
                    return new PartyDebateItem() {
                        @Override
                        public void onClickRootView(PartyMainDetailBean bean) {
                            openParty(bean);
                        }

                        @Override
                        public void onClickItem(long activityId, PartyDetailItemBean model, int index, int position) {
                            // Choosing a side sends a vote with that side's item id, by the same
                            // path as the vote card.
                            support(activityId, model.id);
                        }
                    };
                default:
                    // Any type outside 1 to 5, including an unknown one, falls here and opens its
                    // activities like the weekly and text cards.
                    return new PartyCommonItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean bean) {
                            openParty(bean);
                        }
                    };
            }
        }
    }
}

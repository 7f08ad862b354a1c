/*
 * Reads a list type and an id from the arguments that withArgs stores. In onViewCreated it builds
 * a PageDataLoader whose first-page and next-page callbacks both call load(), and load() picks the
 * controller request for the type. A delegate listener turns each result into rows, replaces or
 * appends them in UsersAdapter, and decides whether more pages can load. Subclasses change the
 * rows through toRow, onCreateUserItem and getUserItemType. mLoader and mAdapter exist only after
 * onViewCreated, which is why initData checks mAdapter first.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserItem;
import callara.client.android.petstar.ui.users.adapteritem.LikeUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of users: whom a user follows, his fans, his friends, the users he and the viewer
 * both follow, or the users who liked a share. A tap on a row opens that user's space.
 */
public class UsersListFragment extends PetstarFragment {
    /**
     * Friends, fans and common-attention values are passed unchanged to getUserList as its type,
     * so these numbers reach that request.
     */
    protected static final int TYPE_ATTENTION = 0;
    protected static final int TYPE_FANS = 1;
    protected static final int TYPE_FRIENDS = 2;
    protected static final int TYPE_COMMON_ATTENTION = 3;
    protected static final int TYPE_LIKE_SHARE = 4;
    /**
     * Sent as the page size of every request, through the loader's pageSize argument.
     */
    private static final int PAGE_SIZE = 20;

    protected int mType;
    /** The user whose list it is (0: the logged-in user), or the liked share. */
    protected long mId;
    private RecyclerView mRecyclerView;
    private PageDataLoader<Object> mLoader;
    private UsersAdapter mAdapter;
    /**
     * The request in flight; it is cancelled before each new load and on release, so at most one
     * request delivers results.
     */
    private Controller mLastController;

    public static UsersListFragment newAttentionUsersInstance(long uid) {
        return withArgs(new UsersListFragment(), TYPE_ATTENTION, uid);
    }

    public static UsersListFragment newFansUsersInstance(long uid) {
        return withArgs(new UsersListFragment(), TYPE_FANS, uid);
    }

    public static UsersListFragment newFriendUsersInstance(long uid) {
        return withArgs(new UsersListFragment(), TYPE_FRIENDS, uid);
    }

    public static UsersListFragment newCommonAttentionUsersInstance(long uid) {
        return withArgs(new UsersListFragment(), TYPE_COMMON_ATTENTION, uid);
    }

    public static UsersListFragment newLikeShareUsersInstance(long shareId) {
        return withArgs(new UsersListFragment(), TYPE_LIKE_SHARE, shareId);
    }

    /**
     * The type parameter lets a subclass factory get its own class back. setArguments replaces any
     * arguments the fragment already had.
     */
    protected static <F extends UsersListFragment> F withArgs(F fragment, int type, long id) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the type and id are set before the loader and
        // adapter are built.
        mType = getArguments().getInt("type");
        mId = getArguments().getLong("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An id of 0 means the logged-in user, except for a liked share, where the id is the share
        // id. Once replaced, mId stays nonzero, so a recreated view keeps the same uid.
        if (mId == 0 && mType != TYPE_LIKE_SHARE) {
            mId = getLoginAccount().getUid();
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh reloads the first page with needCache false.
                mLoader.loadFirstPageData(false);
            }
        });
        // The first and next page both go through load(); needCache is ignored.
        mLoader = new PageDataLoader<Object>(mRecyclerView, false, PAGE_SIZE, 2) {
            @Override
            protected void onLoadFirstPageData(Listener<Object> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                load(listener, pageNextNo, pageNum, pageSize);
            }

            @Override
            protected void onLoadNextPageData(Listener<Object> listener, long pageNextNo, int pageNum, int pageSize) {
                load(listener, pageNextNo, pageNum, pageSize);
            }
        };
        mLoader.setDepositPullToRefreshView(pullToRefreshView);
        mLoader.setDepositLoadingView((LoadingView) view.findViewById(R.id.loadingView));
        mLoader.setDelegateLoadListener(new Listener<Object>() {
            @Override
            public void onNext(Controller controller, Object result) {
                List<Object> rows = new ArrayList<>();
                int count;
                if (result instanceof GetShareLikesBean) {
                    GetShareLikesBean likes = (GetShareLikesBean) result;
                    count = likes.count;
                    if (likes.likes != null) {
                        // Liker rows stay LikeUserBean and skip toRow.
                        rows.addAll(likes.likes);
                        if (!likes.likes.isEmpty()) {
                            // Likes page by the time of the last like seen.
                            mLoader.setPageNextNo(likes.likes.get(likes.likes.size() - 1).createTime);
                        }
                    }
                } else {
                    GetUserAttentionsBean users = (GetUserAttentionsBean) result;
                    count = users.count;
                    if (users.attentions != null) {
                        // Each followed user passes through toRow, so a subclass decides what the
                        // row object is.
                        for (AttentionUserBean user : users.attentions) {
                            rows.add(toRow(user));
                        }
                    }
                }
                // The first page replaces all rows and later pages append to them.
                if (mLoader.isLoadFirstData()) {
                    mAdapter.setData(rows);
                } else {
                    mAdapter.addDatas(rows);
                }
                // More pages load only while the last page had rows and fewer rows are shown than
                // the server count. Example: with count 45, pages of 20 and 20 give 40 < 45, so
                // loading stays on; a third page of 5 gives 45 and turns it off. An empty page
                // also stops loading, even when count claims more.
                mLoader.setLoadMoreEnabled(!rows.isEmpty() && mAdapter.getDataCount() < count);
                // hasFootView reads isLoadMoreEnabled, so the footer is refreshed only after that
                // flag is set.
                mAdapter.updateHeaderAndFooter();
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state text appears only when the finished load left no rows.
                if (mAdapter.isDataEmpty()) {
                    mLoader.setUINoDataVisible(PetStringUtil.getString(R.string.users_list_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the error takes the whole list area; with rows shown, a toast
                // keeps them visible.
                if (mAdapter.isDataEmpty()) {
                    mLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
        // Built after the loader, because hasFootView reads mLoader.
        mAdapter = new UsersAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @SuppressWarnings("unchecked")
    private void load(Listener<?> listener, long pageNextNo, int pageNum, int pageSize) {
        // Cancelling the earlier request keeps a late page, such as a next page arriving after a
        // refresh, from mixing into the new rows.
        cancelController(mLastController);
        if (mType == TYPE_LIKE_SHARE) {
            // The loader's Listener<Object> is cast to each request's bean type; onNext then tells
            // the results apart with instanceof. Likes page by pageNextNo alone and get no
            // pageNum.
            mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), false, mId, pageNextNo, pageSize,
                    (Listener<GetShareLikesBean>) listener);
        } else if (mType == TYPE_ATTENTION) {
            // pageNum == 1 marks the first-page request.
            mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, pageNum == 1, mId,
                    pageNextNo, pageNum, pageSize, (Listener<GetUserAttentionsBean>) listener);
        } else {
            // Friends, fans and common attention share one request that takes the type code
            // itself.
            mLastController = UserController.getInstance().getUserList(getLoginAccount(), mType, mId, pageNextNo, pageNum, pageSize,
                    (Listener<GetUserAttentionsBean>) listener);
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Each data check tries a first load through initData.
        initData();
    }

    /** Loads the first page unless rows are shown or a load runs; before the view exists, nothing. */
    public void initData() {
        // mAdapter is null until the view exists, and the running-load check keeps a second
        // first-page request from starting.
        if (mAdapter != null && mAdapter.isDataEmpty() && !mLoader.isLoadingData()) {
            mLoader.loadFirstPageData(false);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the pending request when the fragment releases.
        cancelController(mLastController);
    }

    /** The row a listed user becomes; subclasses that list plain users give his UserBean. */
    protected Object toRow(AttentionUserBean user) {
        return user;
    }

    /** The row view; by default a followed-user row, or a liker row for a share's likes. */
    protected AdapterItem onCreateUserItem() {
        if (mType == TYPE_LIKE_SHARE) {
            // Both the row and the avatar open the liker's space.
            return new LikeUserItem() {
                @Override
                public void onClickItem(LikeUserBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickIcon(LikeUserBean model) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }
            };
        }
        return new AttentionUserItem() {
            @Override
            public void onClickItem(AttentionUserBean model, int position) {
                UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
            }

            @Override
            public boolean isShowClickMoreCommon(int position) {
                // The "more common" link is never shown, so onClickMoreCommon is left empty.
                return false;
            }

            @Override
            public void onClickMoreCommon() {
            }

            @Override
            public void onClickPet(AttentionUserBean model, PetBean pet, int position) {
                // A pet tap opens that pet's space along with its owner.
                PetSpaceActivity.launch(getActivity(), pet.id, model.user.uid, model.user);
            }
        };
    }

    /** The view type of a row; lists whose rows differ (system users) tell them apart here. */
    protected int getUserItemType(Object row) {
        return 0;
    }

    /**
     * By default the view type is ignored and every row gets the same item; a subclass with mixed
     * rows overrides this.
     */
    protected AdapterItem onCreateUserItem(int viewType) {
        return onCreateUserItem();
    }

    private class UsersAdapter extends CommonRcvAdapter<Object> {
        UsersAdapter() {
            // The adapter starts empty; rows arrive through setData and addDatas from the loader's
            // listener.
            super(null);
        }

        @Override
        public int getItemType(int position, Object row) {
            return getUserItemType(row);
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            return onCreateUserItem(viewType);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while more pages can load and at least one row
            // exists, so an empty list shows no footer.
            return mLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}

/*
 * Lets the user view, reorder and delete the faces in their use list, shown in a drag-sort list
 * with a header above and a footer that opens the buy list. After creation, onPostCreate fetches
 * the list through FaceController. Until that result arrives, rows show no remove or sort buttons
 * and the title-bar button cannot enter sort mode. The title-bar right button toggles isSortMode:
 * entering it hides the header and footer and shows drag handles, and pressing it again sends the
 * current order to the server and leaves sort mode once that succeeds. The adapter and row holder
 * read isSortMode and isRemoteDataArrive from the activity, so refreshSortUi must run after either
 * changes for the rows to follow.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

public class FaceManageActivity extends PetstarActivity implements DragSortListView.DragSortListener {
    private TitleBar mTitleBar;

    private DragSortListView mDragSortListView;
    private DragSortController mController;

    private FaceSortAdapter mAdapter;

    private LoadingView mLoadingView;
    private View mHeaderView;
    private View mFooterView;
    /**
     * True while rows show drag handles instead of remove buttons; flipped only by the title-bar
     * button handler.
     */
    private boolean isSortMode;

    /**
     * Set in the first successful load; gates entering sort mode and showing per-row buttons in
     * bindData.
     */
    private boolean isRemoteDataArrive = false;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FaceManageActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manage);

        initTitleBar();
        initView();
    }

    private void initView() {
        mDragSortListView = (DragSortListView) findViewById(R.id.face_sort_list);
        // The same controller is both the float-view manager and the touch listener, so it turns
        // touches on a row's handle into drags and taps on its remove button into removals.
        mDragSortListView.setDragSortListener(this);
        mController = buildController(mDragSortListView);
        mDragSortListView.setFloatViewManager(mController);
        mDragSortListView.setOnTouchListener(mController);
        mDragSortListView.setDragEnabled(true);

        mHeaderView = getLayoutInflater().inflate(R.layout.face_sort_head_layout, mDragSortListView, false);
        mFooterView = getLayoutInflater().inflate(R.layout.face_sort_foot_layout, mDragSortListView, false);
        // Disabled so the header row is not treated as a clickable list item.
        mHeaderView.setEnabled(false);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceBuyListActivity.launch(FaceManageActivity.this);

            }
        });
        // Header and footer are added before setAdapter, which ListView required on older platform
        // versions.
        mDragSortListView.addFooterView(mFooterView);
        mDragSortListView.addHeaderView(mHeaderView);
        // A BitmapDrawable with no bitmap draws nothing, so pressed rows show no selector
        // highlight.
        mDragSortListView.setSelector(new BitmapDrawable());

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Starts with an empty list so getCount and the click guards work before the server data
        // arrives.
        mAdapter = new FaceSortAdapter(new ArrayList<FaceBean>());
        mDragSortListView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_299));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_934));
        // 80 is the alpha byte, giving half-transparent white; the button looks inactive until
        // loadData sets a solid colour.
        mTitleBar.getRightView().setTextColor(Color.parseColor("#80" + "ffffff"));
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceManageActivity.this.finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero or one face there is nothing to reorder, so the button does nothing.
                if (mAdapter == null || mAdapter.faceBeanList == null || mAdapter.faceBeanList.size() <= 1) {
                    return;
                }
                // The list only grows past one entry after the first load, so the else branch in
                // practice runs while already in sort mode and saves the order.
                if (!isSortMode && isRemoteDataArrive) {
                    isSortMode = true;
                    hideHeadView();
                    refreshSortUi();
                } else {
                    // The adapter's list has already been reordered in place by drop, so sending
                    // it sends the order the user sees; sort mode is left only inside onNext,
                    // after the server accepts it.
                    FaceUseListBean faceUseListBean = new FaceUseListBean();
                    faceUseListBean.useList = mAdapter.faceBeanList;
                    FaceController.getInstance().sortFace(getLoginAccount(), faceUseListBean, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean data) {
                            super.onNext(controller, data);
                            FaceUpdateEvent faceUpdateEvent = new FaceUpdateEvent();
                            EventBusUtil.getInstance().getCommonEventBus().post(faceUpdateEvent);
                            isSortMode = false;
                            showHeadView();
                            refreshSortUi();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Loading starts here, after onCreate has built the adapter and title bar that the
        // callback writes to.
        loadData();
    }

    private void loadData() {
        FaceController.getInstance().getFaceUseList(getLoginAccount(), new Listener<FaceUseListBean>() {
            @Override
            public void onNext(Controller controller, FaceUseListBean data) {
                // Must be set before update, because update triggers a rebind and bindData reads
                // this flag to decide whether to show the row buttons.
                isRemoteDataArrive = true;
                mAdapter.update(data.useList);
                // The right button is white when there is something to reorder and grey for zero
                // or one face, matching the guard in its click handler.
                if (data.useList.size() > 1) {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#" + "ffffff"));
                } else {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#" + "cccccc"));
                }
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown yet the loading view is simply hidden; if faces are already
                // listed, the error detail is toasted instead and the list is kept.
                if (mAdapter.faceBeanList == null || mAdapter.faceBeanList.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    public void refreshSortUi() {
        // pet_text_11 labels the button in sort mode and pet_text_934 outside it.
        mTitleBar.setRightView(isSortMode ? PetStringUtil.getString(R.string.pet_text_11) : PetStringUtil.getString(R.string.pet_text_934));
        if (isSortMode) {
            // -1 is the int value of opaque white.
            mTitleBar.getRightView().setTextColor(-1);
        }
        // Rebinding makes every row show either its sort handle or its remove button; sorting and
        // removing are enabled as exclusive opposites, and the footer is hidden while sorting.
        mAdapter.notifyDataSetChanged();
        mController.setSortEnabled(isSortMode);
        mController.setRemoveEnabled(!isSortMode);
        mFooterView.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Drags start only from a row's sort_button and taps on remove_button trigger removal; remove
     * mode 0 is the library's click-remove mode. Both start enabled; refreshSortUi makes them
     * exclusive.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController dragSortController = new DragSortController(dslv);

        dragSortController.setDragHandleId(R.id.sort_button);
        dragSortController.setClickRemoveId(R.id.remove_button);
        dragSortController.setRemoveEnabled(true);
        dragSortController.setRemoveMode(0);
        dragSortController.setSortEnabled(true);
        return dragSortController;
    }

    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void drop(int from, int to) {
        // Moves the dragged face inside the adapter's list; the new order is not sent until the
        // title-bar button is pressed again.
        mAdapter.dragItem(from, to);
    }

    @Override
    public void remove(final int which) {
        // getItem returns null for a position past the end, which skips the request.
        FaceBean faceBean = mAdapter.getItem(which);
        if (faceBean != null) {
            // The row leaves the adapter only in onNext, after the server deletes it; removeItem
            // ignores a position that is past the end by then.
            FaceController.getInstance().deleteFace(getLoginAccount(), mAdapter.getItem(which).id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean data) {
                    super.onNext(controller, data);
                    FaceUpdateEvent faceUpdateEvent = new FaceUpdateEvent();
                    EventBusUtil.getInstance().getCommonEventBus().post(faceUpdateEvent);
                    mAdapter.removeItem(which);
                }
            });
        }
    }

    /**
     * Holds one row's views; the constructor stores itself as the row's tag so getView can reuse
     * it for recycled rows.
     */
    class FaceItemHolder {

        TextView faceName;
        SimpleDraweeView faceIcon;
        TextView remove;
        ImageView sort;

        FaceItemHolder(View view) {
            view.setTag(this);
            faceName = (TextView) view.findViewById(R.id.face_name);
            faceIcon = (SimpleDraweeView) view.findViewById(R.id.face_icon);
            remove = (TextView) view.findViewById(R.id.remove_button);
            sort = (ImageView) view.findViewById(R.id.sort_button);
        }

        public void bindData(FaceBean bean) {
            faceName.setText(bean.name);
            faceIcon.setImageURI(Uri.parse(bean.icon));
            // Before the first load both buttons stay hidden; afterwards exactly one shows: sort
            // in sort mode, remove otherwise.
            if (!isRemoteDataArrive) {
                remove.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
            } else {
                remove.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
                sort.setVisibility(isSortMode ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Keeps a direct reference to the list; update swaps in the server's list object, and sorting
     * and removing then change that same object, which the title-bar handler sends when saving.
     */
    private class FaceSortAdapter extends BaseAdapter {
        List<FaceBean> faceBeanList;

        public FaceSortAdapter(List<FaceBean> beanList) {
            faceBeanList = beanList;
        }

        public void update(List<FaceBean> list) {
            faceBeanList = list;
            notifyDataSetChanged();
            // The header shows only when there are faces and sort mode is off.
            if (!faceBeanList.isEmpty() && !isSortMode) {
                showHeadView();
            } else {
                hideHeadView();
            }
        }

        public synchronized void removeItem(int position) {
            // A position past the end is ignored, but the list is still refreshed.
            if(position < faceBeanList.size()) {
                faceBeanList.remove(position);
            }
            notifyDataSetChanged();
            if (!faceBeanList.isEmpty() && !isSortMode) {
                showHeadView();
            } else {
                hideHeadView();
            }
        }

        /**
         * Example: with [A, B, C], from 0 to 2 removes A to give [B, C], then inserts it at index
         * 2, giving [B, C, A]. refreshSortUi then rebinds the rows.
         */
        public void dragItem(int from, int to) {
            FaceBean faceBean = getItem(from);
            faceBeanList.remove(from);
            faceBeanList.add(to, faceBean);
            refreshSortUi();
        }

        @Override
        public int getCount() {
            return faceBeanList.size();
        }

        @Override
        public synchronized FaceBean getItem(int position) {
            // Returns null past the end instead of throwing; remove relies on that check.
            return position < faceBeanList.size() ? faceBeanList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the face's id as the row id and, unlike getItem, has no bounds check.
            return faceBeanList.get(position).id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FaceItemHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.face_sort_list_item, parent, false);
                holder = new FaceItemHolder(convertView);
            } else {
                holder = (FaceItemHolder) convertView.getTag();
            }
            // The last row hides its divider line; others show it, which must be reset because
            // rows are recycled.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            holder.bindData(getItem(position));
            return convertView;
        }
    }

    /**
     * Hides both the header and its text child; showHeadView reverses both.
     */
    private void hideHeadView() {
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.GONE);
    }

    private void showHeadView() {
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.VISIBLE);
    }
}

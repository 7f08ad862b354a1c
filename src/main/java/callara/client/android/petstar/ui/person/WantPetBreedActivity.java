/*
 * Edits the logged-in account's list of wanted pet breeds, shown as a three-column grid with an
 * add cell after the breeds. The list is copied from the account when the page is created. It
 * grows from breeds returned by PetBreedChoiceOneActivity and shrinks through delete buttons shown
 * in edit mode. A long press on a breed turns edit mode on, and a tap on the space view or the
 * back key turns it off. Save sends the whole list through UserController, and leaving with
 * unsaved changes first asks for confirmation.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WantPetBreedActivity extends PetstarActivity {

    /**
     * Matched in onActivityResult to pick out results from the breed picker started by the add
     * cell.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 12289;

    public RecyclerView mListView;
    private PetBreedAdapter mAdapter;
    private TitleBar mTitleBar;
    /**
     * A working copy of the account's breeds. Edits here reach the account only through save().
     */
    private List<PetBreedBean> mPetBreedBeans = new ArrayList<>();
    /**
     * When true, every breed cell shows its delete button and the add cell is hidden. It is set by
     * a long press and cleared by the space view or the back key.
     */
    private boolean isEditMode = false;

    /**
     * Set by any add or delete. While true, both back paths show the discard dialog instead of
     * finishing.
     */
    private boolean mHasChange = false;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, WantPetBreedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_pet_breed);
        initTitleBar();
        // If the account's list is null, the copy stays empty and the grid shows only the add
        // cell.
        if (getLoginAccount().getWantBreedIds() != null) {
            for (PetBreedBean data : getLoginAccount().getWantBreedIds()) {
                mPetBreedBeans.add(data);
            }
        }
        mListView = (RecyclerView) findViewById(R.id.list);
        // Three columns combined with the six-cell cap in getItemCount give at most two rows.
        mListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new PetBreedAdapter();
        mListView.setAdapter(mAdapter);

        getUIModule().setViewInertOnClickListener(R.id.space, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                isEditMode = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_203));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Unlike onBackPressed, the title-bar back does not leave edit mode first; it goes
                // straight to the change check.
                if (mHasChange) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED) {
            if (resultCode == RESULT_OK) {
                // The cast assumes a RESULT_OK reply always carries a PetBreedBean under "result".
                PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
                // ignore a breed that is already in the list
                for (PetBreedBean petBreedBean : mPetBreedBeans) {
                    // Breeds are compared by id. For example, picking id 5 when id 5 is already
                    // listed returns before the add, and mHasChange stays unchanged.
                    if (petBreedBean.id == breedBean.id) {
                        return;
                    }
                }
                mPetBreedBeans.add(breedBean);
                mAdapter.notifyDataSetChanged();
                mHasChange = true;
            }
        }
    }

    private void save() {
        // Only onError is overridden, so a successful update gives no feedback on this page.
        UserController.getInstance().updateWantBreeds(getLoginAccount(), mPetBreedBeans, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
        // finish runs right after the request is started, not in a callback, so the page closes
        // without waiting for the server and any error appears only as a toast.
        finish();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, the first back press only leaves edit mode; a second press then checks
        // mHasChange.
        if (isEditMode) {
            isEditMode = false;
            mAdapter.notifyDataSetChanged();
        } else {
            if (mHasChange) {
                showDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void showDialog() {
        // Only one callback is supplied, and it finishes without saving. The other button passes
        // null, so it leaves the page open.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    class PetBreedAdapter extends RecyclerView.Adapter<PetBreedHolder> {

        @Override
        public PetBreedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.want_pet_breed_item, parent, false);
            return new PetBreedHolder(v);
        }

        @Override
        public void onBindViewHolder(PetBreedHolder holder, int position) {
            holder.bindData(position);
        }

        /**
         * For example, 2 breeds give 3 cells with the add cell last, and 5 breeds give 6 cells.
         * With 6 or more breeds the add cell drops out, and breeds past the sixth are not shown.
         */
        @Override
        public int getItemCount() {
            // one extra cell for the add button, at most six cells
            return Math.min(6, mPetBreedBeans.size() + 1);
        }
    }

    class PetBreedHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private View delete;
        private View backgroundView;

        public PetBreedHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);
            backgroundView = itemView.findViewById(R.id.background);
        }

        /**
         * Cells are recycled between breeds and the add cell. Each branch therefore resets the
         * visibility, listeners, colours and icon that the other branch may have set.
         */
        public void bindData(final int position) {
            if (position < mPetBreedBeans.size()) {
                if (isEditMode) {
                    delete.setVisibility(View.VISIBLE);

                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // This removes the position captured when the cell was bound. The full
                            // notify rebinds every cell, so the cells after it get fresh
                            // positions.
                            mPetBreedBeans.remove(position);
                            mAdapter.notifyDataSetChanged();
                            mHasChange = true;
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                    delete.setOnClickListener(null);
                }
                textView.setText(mPetBreedBeans.get(position).name);

                // Clearing the listener stops a recycled add cell from still opening the breed
                // picker when a breed is tapped.
                backgroundView.setOnClickListener(null);
                backgroundView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_cccccc_2_stroke_ffffff));
                textView.setTextColor(getResources().getColor(R.color.c666666));

                backgroundView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isEditMode = true;
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                // Removes the add icon that a recycled add cell may still carry.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
            } else {
                if (!isEditMode) {
                    delete.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                    textView.setText(PetStringUtil.getString(R.string.pet_text_704));
                    backgroundView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.corners_507daf_stroke_bg));
                    textView.setTextColor(getResources().getColor(R.color.c507daf));
                    backgroundView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED, false);
                        }
                    });
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_breed), null, null, null);
                } else {
                    // In edit mode the add cell keeps its grid slot but shows nothing, so no breed
                    // can be added while deleting.
                    delete.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }
}

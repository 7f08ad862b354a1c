/*
 * Collects the fields of one expense into activity fields as the user edits them: mCategory,
 * mCreateTime, mNote and mPicture. save() checks them and sends them through
 * TallyController.addTally. Categories load from the server in onPostCreate into mCategories,
 * which CategoryAdapter shows with a trailing add cell, and a category returned from
 * TallyCategoryActivity is appended and selected. The date comes from ChoiceDayWindow, the note
 * from TallyNoteDialog, and the picture from the picker module through onPickerImage.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Books one expense: an amount, a category (the last cell adds a category through
 * TallyCategoryActivity), the day, a note (TallyNoteDialog) and a picture. A successful save
 * returns the booked entry as the "tallyBean" extra with RESULT_OK.
 */
public class TallyAddActivity extends PetstarActivity {
    /**
     * The request code that onActivityResult matches for a newly created category.
     */
    private static final int REQUEST_CODE_CATEGORY = 0;

    private EditText mMoneyEdit;
    private TextView mDateText;
    private TextView mNoteText;
    private SimpleDraweeView mPictureView;
    private CategoryAdapter mCategoryAdapter;

    /**
     * Shared by CategoryAdapter and its holders. It receives server categories at the front and
     * new ones at the end.
     */
    private final List<TallyCategoryBean> mCategories = new ArrayList<>();
    /**
     * The chosen category, null until a cell is tapped. save refuses to book while it is null.
     */
    private TallyCategoryBean mCategory;
    /**
     * Empty until a note is saved, and always stored trimmed.
     */
    private String mNote = "";
    /**
     * Null unless a picture was picked. It is passed to addTally as it stands.
     */
    private Uri mPicture;
    /**
     * Defaults to now, so an entry booked without picking a day falls on today.
     */
    private long mCreateTime = System.currentTimeMillis();

    /**
     * The activity must not be null. The result comes back under
     * TallyMainActivity.REQUEST_CODE_ADD.
     */
    public static void launchForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, TallyAddActivity.class), TallyMainActivity.REQUEST_CODE_ADD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_add);
        initTitleBar();
        mMoneyEdit = (EditText) findViewById(R.id.money_edit);
        mDateText = (TextView) findViewById(R.id.date_text);
        mNoteText = (TextView) findViewById(R.id.note_text);
        mPictureView = (SimpleDraweeView) findViewById(R.id.picture);
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.category_list);
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mCategoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(mCategoryAdapter);
        // Today's date shows before any day is chosen.
        showDate();
        findViewById(R.id.date_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Days after today can't be chosen.
                ChoiceDayWindow window = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                window.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        // The chosen day at the current time of day, so entries of one day keep
                        // their order.
                        Calendar calendar = Calendar.getInstance();
                        // Calendar months count from 0, so the window's month is shifted down: a
                        // chosen month 3 is stored as index 2.
                        calendar.set(year, month - 1, day);
                        mCreateTime = calendar.getTimeInMillis();
                        showDate();
                    }
                });
                // The window opens on the day currently chosen.
                window.show(v, TimeUtils.getYear(mCreateTime), TimeUtils.getMonth(mCreateTime), TimeUtils.getDay(mCreateTime));
            }
        });
        findViewById(R.id.note_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                TallyNoteDialog dialog = new TallyNoteDialog(getActivity());
                dialog.setOnNoteListener(new TallyNoteDialog.OnNoteListener() {
                    @Override
                    public void onNoteSave(String note) {
                        // A note that trims to nothing puts the hint back.
                        mNote = note.trim();
                        mNoteText.setText(TextUtils.isEmpty(mNote) ? PetStringUtil.getString(R.string.tally_add_note_hint) : mNote);
                    }
                });
                dialog.show(mNote);
            }
        });
        mPictureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The picked image arrives in onPickerImage.
                getPickerModule().launchPickerForResult();
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        TallyController.getInstance().getCategories(getLoginAccount(), new Listener<TallyCategoryListBean>() {
            @Override
            public void onNext(Controller controller, TallyCategoryListBean result) {
                if (result.categories != null) {
                    // Server categories go in front of any category already added from
                    // TallyCategoryActivity.
                    mCategories.addAll(0, result.categories);
                    mCategoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.tally_add_title));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    private void showDate() {
        // Formatted in the device's default time zone.
        mDateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(mCreateTime)));
    }

    private void save() {
        String money = mMoneyEdit.getText().toString().trim();
        long cents = 0;
        try {
            // The amount is turned into cents. "12.3" gives 1230; "12.345" gives 1234, because
            // longValue drops the fraction; "abc" throws NumberFormatException and gives 0.
            cents = TextUtils.isEmpty(money) ? 0 : new BigDecimal(money).movePointRight(2).longValue();
        } catch (NumberFormatException e) {
            cents = 0;
        }
        // Zero or negative amounts, such as "-5" giving -500, are rejected before the category is
        // checked.
        if (cents <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.tally_add_money_empty));
        } else if (mCategory == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.tally_add_category_empty));
        } else {
            // The amount, category id, note, picture and chosen time go to addTally in one call.
            TallyController.getInstance().addTally(getLoginAccount(), mCategory.id, cents, mNote, mPicture, mCreateTime, new Listener<TallyBean>() {
                @Override
                public void onStart(Controller controller) {
                    // A progress dialog shows while saving. onNext and onError both dismiss it.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1358), false);
                }

                @Override
                public void onNext(Controller controller, TallyBean result) {
                    getDialogModule().dismissDialog();
                    // The creation statistic is logged only on success.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.TALLY_CREATE));
                    // The caller reads the booked entry from the "tallyBean" extra.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("tallyBean", result));
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A null URI leaves the previous picture in place.
        if (photoUri != null) {
            mPicture = photoUri;
            mPictureView.setImageURI(photoUri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is used; the category comes in the "categoryBean" extra.
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == Activity.RESULT_OK && data != null) {
            TallyCategoryBean category = (TallyCategoryBean) data.getSerializableExtra("categoryBean");
            if (category != null) {
                // The new category is appended, so it sits just before the add cell, and it
                // becomes the selection.
                mCategories.add(category);
                mCategory = category;
                mCategoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The categories, then one cell that adds a category; the chosen one is marked. */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            // The position one past the categories binds null, which makes the add cell. With 3
            // categories, positions 0 to 2 are categories and position 3 is the add cell.
            holder.bindData(position < mCategories.size() ? mCategories.get(position) : null);
        }

        @Override
        public int getItemCount() {
            // One more than the categories, for the add cell.
            return mCategories.size() + 1;
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView mIcon;
        private final TextView mName;
        /**
         * The bean last bound to this cell, null for the add cell. The click handler reads it.
         */
        private TallyCategoryBean mBean;

        CategoryHolder(View itemView) {
            super(itemView);
            mIcon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // A null bean means the add cell: it logs a statistic and opens category
                    // creation.
                    if (mBean == null) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.TALLY_CATEGORY));
                        TallyCategoryActivity.launchForResult(getActivity());
                    } else {
                        mCategory = mBean;
                        // All cells are redrawn so the selection mark moves from the old cell to
                        // the new one.
                        mCategoryAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        void bindData(TallyCategoryBean bean) {
            mBean = bean;
            if (bean == null) {
                // The add cell has an empty icon, a fixed label and is never selected.
                mIcon.setImageURI(Uri.EMPTY);
                mName.setText(PetStringUtil.getString(R.string.tally_add_category));
                itemView.setSelected(false);
            } else {
                mIcon.setImageURI(TextUtils.isEmpty(bean.icon) ? Uri.EMPTY : UriUtils.parseUri(bean.icon));
                mName.setText(bean.name);
                // Selection is matched by id, not by object.
                itemView.setSelected(mCategory != null && mCategory.id == bean.id);
            }
        }
    }
}

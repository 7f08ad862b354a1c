/*
 * Dialog that lets the user pick one pet event from a five-column grid and reports the pick to a
 * listener on confirm. setPetEvents keeps its own copy of the events and sizes the grid to fit the
 * rows. mSelectPosition is shared by the grid cells, the header shown by refreshUI and the confirm
 * button, with -1 meaning nothing is picked. Tapping a cell moves the pick, redraws the old and
 * new cells and updates the header. Confirm passes the picked bean to the listener, then
 * dismisses, and dismiss resets the pick so each show starts with nothing picked.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDialog extends Dialog{
    public static interface OnRecordEventChoiceListener{
        public void onRecordEventChoice(PetEventBean petEventBean);
    }

    private TextView mTitleText;

    /**
     * setPetEvents replaces this list rather than changing it, so later changes to the caller's
     * list are not seen.
     */
    public List<PetEventBean> mPetEvents = new ArrayList<>();
    private EventAdapter mAdapter;
    /**
     * Index into mPetEvents, or -1 when nothing is picked.
     */
    private int mSelectPosition = -1;
    private SimpleDraweeView mTitleIcon;
    private View mCancelView;
    private View mEnterView;

    private OnRecordEventChoiceListener mListener;
    private RecyclerView recyclerView;

    public EventDialog(Context context) {
        super(context);
    }

    public EventDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EventDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_dialog);
        initView();
    }


    public void setPetEvents(List<PetEventBean> petEventBeans){
        // A null argument becomes an empty list, so the grid shows no cells.
        if(petEventBeans==null){
            mPetEvents = new ArrayList<>();
        }else{
            mPetEvents = new ArrayList<>(petEventBeans);
        }
        // Before onCreate there is no adapter or grid yet, so only the list is stored.
        if(mAdapter!=null){mAdapter.notifyDataSetChanged();}
        // Rows round up: 7 events give ceil(7 / 5.0) = 2 rows, so the height is 2 × 64dp + 11dp.
        int row = (int) Math.ceil(mPetEvents.size()/5.0);
        if (recyclerView != null) {
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(getContext(), 64) * row + ScreenUtils.dp2px(getContext(), 11)));
        }
    }

    public void setOnRecordEventChoiceListener(OnRecordEventChoiceListener onRecordEventListener){
        mListener = onRecordEventListener;
    }

    private void initView(){
        mAdapter = new EventAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Five columns match the /5.0 row count and the fifth-of-screen cell width.
        RecyclerView.LayoutManager manager =new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        mCancelView=findViewById(R.id.cancel);
        mEnterView=findViewById(R.id.ok);
        mTitleIcon=(SimpleDraweeView)findViewById(R.id.event_icon);
        mTitleText=(TextView)findViewById(R.id.event_content);
        // Here each row takes 68dp. For 7 events that is 2 × 68dp + 11dp, and this size holds
        // until setPetEvents runs again after creation.
        int row = (int) Math.ceil(mPetEvents.size()/5.0);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT ,
                ScreenUtils.dp2px(getContext(), 64 + 4) * row + ScreenUtils.dp2px(getContext(), 10 + 1)));

        mEnterView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Confirming with nothing picked just dismisses without calling the listener.
                if(mListener!=null&&mSelectPosition>=0){
                    mListener.onRecordEventChoice(mPetEvents.get(mSelectPosition));
                }
                EventDialog.this.dismiss();
            }
        });

        mCancelView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                EventDialog.this.dismiss();
            }
        });
    }

    public void refreshUI(){
        // A pick shows its content in dark text with its icon; no pick shows the placeholder
        // string in gray with the icon cleared and hidden.
        if(mSelectPosition>=0){
            PetEventBean petEventBean = mPetEvents.get(mSelectPosition);
            mTitleText.setText(petEventBean.content);
            mTitleText.setTextColor(0xff464646);
            mTitleIcon.setImageURI(UriUtils.parseUri(petEventBean.icon));
            mTitleIcon.setVisibility(View.VISIBLE);
        }else {
            mTitleText.setText(PetStringUtil.getString(R.string.pet_text_220));
            mTitleText.setTextColor(0xff999999);
            mTitleIcon.setImageURI(Uri.EMPTY);
            mTitleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Dialog.show creates the dialog on first use, so the views and adapter exist before
        // refreshUI and the notify that follow.
        super.show();
        refreshUI();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // The reset cells are not redrawn until the next show, which notifies the adapter.
        super.dismiss();
        mSelectPosition=-1;
    }

    class EventAdapter extends RecyclerView.Adapter<EventViewHolder>{

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.event_item, viewGroup, false);
            // Each cell takes a fifth of the screen width less 44dp. On a 1080px screen at density
            // 3 that is (1080 - 132) / 5 = 189px.
            view.getLayoutParams().width = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 44f))/5;
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return mPetEvents.size();
        }
    }

    class EventViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private SimpleDraweeView icon;
        private View iconBg;

        public EventViewHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            icon=(SimpleDraweeView)itemView.findViewById(R.id.icon);
            iconBg=itemView.findViewById(R.id.icon_bg);
        }

        public void bindData(final int position)
        {
            PetEventBean petEventBean = mPetEvents.get(position);
            name.setText(petEventBean.name);
            // The background is set to null for cells that are not picked, which clears the
            // highlight from a reused cell.
            Drawable drawable = null;
            if(position==mSelectPosition){
                drawable = getContext().getResources().getDrawable(R.drawable.event_center);
            }
            iconBg.setBackgroundDrawable(drawable);
            // With an empty icon the image view is left untouched.
            if(!TextUtils.isEmpty(petEventBean.icon)){
                icon.setImageURI(UriUtils.parseUri(petEventBean.icon));
            }
            itemView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Only the previous and new cells are rebound, and rebinding also refreshes
                    // the position the click listener holds.
                    int lastPosition = mSelectPosition;
                    mSelectPosition = position;
                    mAdapter.notifyItemChanged(lastPosition);
                    mAdapter.notifyItemChanged(position);
                    refreshUI();
                }
            });
        }
    }
}

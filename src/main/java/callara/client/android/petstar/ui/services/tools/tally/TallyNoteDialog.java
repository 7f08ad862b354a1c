/*
 * Shows a dialog for editing a free-text tally note and reports the entered text through an
 * OnNoteListener when OK is pressed. The views are created in onCreate, so show(String) calls
 * super.show before filling the field. The dialog opens with the soft keyboard visible and ignores
 * touches outside its window.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import callara.client.android.library.bean.PetEventBean;
import callara.client.android.petstar.R;

import java.util.ArrayList;
import java.util.List;

public class TallyNoteDialog extends Dialog {

    private View mCancelView;
    private View mEnterView;

    private OnNoteListener mOnNoteListener;
    public List<PetEventBean> mPetEvents = new ArrayList<>();

    private EditText mNoteEdit;

    public TallyNoteDialog(Context context) {
        super(context);
    }

    public TallyNoteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TallyNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.tally_note_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
    }

    public void setOnNoteListener(OnNoteListener listener) {
        mOnNoteListener = listener;
    }

    private void initView() {
        mCancelView = findViewById(R.id.cancel);
        mEnterView = findViewById(R.id.ok);
        mNoteEdit = (EditText) findViewById(R.id.tally_note_edit);
        mNoteEdit.setCursorVisible(true);
        mEnterView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The dialog is dismissed before the listener is called. The listener receives the
                // raw, untrimmed text, which may be empty. If no listener is set, OK simply closes
                // the dialog.
                dismiss();
                if (mOnNoteListener != null) {
                    mOnNoteListener.onNoteSave(mNoteEdit.getText().toString());
                }
            }
        });
        mCancelView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Cancel only dismisses; the listener is not told, and edits made since show are
                // not reported.
                dismiss();
            }
        });
    }

    /**
     * super.show comes first because the first show triggers onCreate, which assigns mNoteEdit;
     * setting the text earlier would hit a null field. A null or empty note leaves the cursor
     * unset, and any other note places the cursor at its end.
     */
    public void show(String note) {
        super.show();
        mNoteEdit.setText(note);
        if (!TextUtils.isEmpty(note)) {
            mNoteEdit.setSelection(note.length());
        }
    }

    public interface OnNoteListener {
        public void onNoteSave(String note);
    }
}

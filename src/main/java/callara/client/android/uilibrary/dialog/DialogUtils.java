/*
 * Wraps MaterialDialog builders behind a single mDialog field. Every show method builds through
 * builder(), which gives null for a null or finishing activity, and then show() dismisses whatever
 * mDialog holds before keeping the new dialog. The public overloads only fill in defaults and pass
 * on to one private builder for each kind of dialog, so changes to how a kind looks belong in that
 * builder. Because one field is shared, showing through the same instance from a second activity
 * closes the dialog of the first.
 */
package callara.client.android.uilibrary.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows one dialog at a time for a screen: showing a new one closes the one before. Nothing is
 * shown for a missing or finishing activity.
 */
public class DialogUtils {
    /**
     * The dialog this instance showed last, or null after dismissDialog; a dialog the user closed
     * stays here until the next show or dismiss.
     */
    private MaterialDialog mDialog;

    private MaterialDialog.Builder builder(Activity activity) {
        return activity == null || activity.isFinishing() ? null : new MaterialDialog.Builder(activity);
    }

    private void show(Activity activity, MaterialDialog.Builder builder) {
        // The previous dialog is closed before the new one is built and shown, so this instance
        // has at most one dialog on screen.
        dismissDialog(activity);
        // builder.show() builds and shows in one step, and its result replaces the reference.
        mDialog = builder.show();
    }

    /**
     * A spinner with a message.
     */
    public void showProgressDialog(Activity activity, CharSequence content, boolean cancelable) {
        showProgressDialog(activity, content, cancelable, null);
    }

    public void showProgressDialog(Activity activity, CharSequence content, DialogInterface.OnDismissListener listener) {
        // Without the flag the dialog can be cancelled, and the listener hears when it closes.
        showProgressDialog(activity, content, true, listener);
    }

    public void showProgressDialog(Activity activity, CharSequence content, boolean cancelable,
                                   DialogInterface.OnDismissListener listener) {
        MaterialDialog.Builder b = builder(activity);
        if (b != null) {
            // progress(true, 0) gives a spinning bar with no end; a tap outside never closes it,
            // while cancelable decides whether the back key does.
            b.content(content).progress(true, 0).cancelable(cancelable).canceledOnTouchOutside(false);
            if (listener != null) {
                b.dismissListener(listener);
            }
            show(activity, b);
        }
    }

    /**
     * A bar from 0 to 100 percent, moved on by setIndeterminateProgressDialog.
     */
    public void showIndeterminateProgressDialog(Activity activity, CharSequence content, boolean cancelable) {
        showIndeterminateProgressDialog(activity, content, cancelable, null);
    }

    public void showIndeterminateProgressDialog(Activity activity, CharSequence content,
                                                DialogInterface.OnDismissListener listener) {
        showIndeterminateProgressDialog(activity, content, true, listener);
    }

    private void showIndeterminateProgressDialog(Activity activity, CharSequence content, boolean cancelable,
                                                 DialogInterface.OnDismissListener listener) {
        MaterialDialog.Builder b = builder(activity);
        if (b != null) {
            // progress(false, 100, true) gives a bar with a maximum of 100, so a value passed to
            // setProgress reads as a percent.
            b.content(content).progress(false, 100, true).cancelable(cancelable).canceledOnTouchOutside(false);
            if (listener != null) {
                b.dismissListener(listener);
            }
            show(activity, b);
        }
    }

    /**
     * Moves the bar of the dialog on screen; does nothing when no such dialog is showing.
     */
    public void setIndeterminateProgressDialog(Activity activity, int percent) {
        // Only a dialog whose bar has an end is moved, so calling this while a spinner from
        // showProgressDialog is up does nothing; 50 puts the bar halfway.
        if (isDialogShowing(activity) && mDialog.getProgressBar() != null && !mDialog.isIndeterminateProgress()) {
            mDialog.setProgress(percent);
        }
    }

    public void showOneButtonDialog(Activity activity, CharSequence content, CharSequence positiveText,
                                    MaterialDialog.SingleButtonCallback callback) {
        // A dialog without a title that can be cancelled.
        showOneButtonDialog(activity, null, content, positiveText, callback, true);
    }

    public void showOneButtonDialog(Activity activity, CharSequence title, CharSequence content, CharSequence positiveText,
                                    MaterialDialog.SingleButtonCallback callback) {
        showOneButtonDialog(activity, title, content, positiveText, callback, true);
    }

    /**
     * Closes only through its button: back and taps outside are ignored.
     */
    public void showOneButtonNoCancelDialog(Activity activity, CharSequence title, CharSequence content,
                                            CharSequence positiveText, MaterialDialog.SingleButtonCallback callback) {
        showOneButtonDialog(activity, title, content, positiveText, callback, false);
    }

    private void showOneButtonDialog(Activity activity, CharSequence title, CharSequence content, CharSequence positiveText,
                                     MaterialDialog.SingleButtonCallback callback, boolean cancelable) {
        MaterialDialog.Builder b = builder(activity);
        if (b != null) {
            // The title is set only when one is given, so a null title leaves the dialog without
            // one.
            if (title != null) {
                b.title(title);
            }
            b.content(content).positiveText(positiveText).cancelable(cancelable);
            // A null callback leaves the button without a handler of its own.
            if (callback != null) {
                b.onPositive(callback);
            }
            show(activity, b);
        }
    }

    /**
     * A question in the title with two answers.
     */
    public void showTwoButtonDialog(Activity activity, CharSequence title, CharSequence positiveText, CharSequence negativeText,
                                    MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        // A colour of 0 keeps the default button colours, and content and gravity are left unset.
        showTwoButtonDialog(activity, title, null, null, positiveText, negativeText, 0, true, positive, negative);
    }

    public void showTwoButtonDialog(Activity activity, CharSequence title, CharSequence positiveText, CharSequence negativeText,
                                    int buttonColorRes, MaterialDialog.SingleButtonCallback positive,
                                    MaterialDialog.SingleButtonCallback negative) {
        showTwoButtonDialog(activity, title, null, null, positiveText, negativeText, buttonColorRes, true, positive, negative);
    }

    public void showTwoButtonDialog(Activity activity, CharSequence title, CharSequence content, CharSequence positiveText,
                                    CharSequence negativeText, MaterialDialog.SingleButtonCallback positive,
                                    MaterialDialog.SingleButtonCallback negative) {
        showTwoButtonDialog(activity, title, content, null, positiveText, negativeText, 0, true, positive, negative);
    }

    public void showTwoButtonDialog(Activity activity, CharSequence title, CharSequence content, CharSequence positiveText,
                                    CharSequence negativeText, boolean cancelable, MaterialDialog.SingleButtonCallback positive,
                                    MaterialDialog.SingleButtonCallback negative) {
        // Passing false keeps the dialog open until a button is pressed.
        showTwoButtonDialog(activity, title, content, null, positiveText, negativeText, 0, cancelable, positive, negative);
    }

    /**
     * A message without a title and two answers.
     */
    public void showTwoBtnDialog(Activity activity, CharSequence content, CharSequence positiveText, CharSequence negativeText,
                                 MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        showTwoButtonDialog(activity, null, content, null, positiveText, negativeText, 0, true, positive, negative);
    }

    public void showTwoBtnDialog(Activity activity, CharSequence content, GravityEnum contentGravity, CharSequence positiveText,
                                 CharSequence negativeText, MaterialDialog.SingleButtonCallback positive,
                                 MaterialDialog.SingleButtonCallback negative) {
        // contentGravity aligns the message, for example GravityEnum.CENTER.
        showTwoButtonDialog(activity, null, content, contentGravity, positiveText, negativeText, 0, true, positive, negative);
    }

    private void showTwoButtonDialog(Activity activity, CharSequence title, CharSequence content, GravityEnum contentGravity,
                                     CharSequence positiveText, CharSequence negativeText, int buttonColorRes,
                                     boolean cancelable, MaterialDialog.SingleButtonCallback positive,
                                     MaterialDialog.SingleButtonCallback negative) {
        MaterialDialog.Builder b = builder(activity);
        if (b == null) {
            return;
        }
        if (title != null) {
            b.title(title);
        }
        if (content != null) {
            b.content(content);
        }
        if (contentGravity != null) {
            b.contentGravity(contentGravity);
        }
        // 0 means no colour, because no resource id is 0; any other value gives both buttons the
        // same colour resource.
        if (buttonColorRes != 0) {
            b.positiveColorRes(buttonColorRes).negativeColorRes(buttonColorRes);
        }
        b.positiveText(positiveText).negativeText(negativeText).cancelable(cancelable);
        // Each handler is attached only when it is given; the button texts are set in every case.
        if (positive != null) {
            b.onPositive(positive);
        }
        if (negative != null) {
            b.onNegative(negative);
        }
        show(activity, b);
    }

    public void dismissDialog(Activity activity) {
        // Only a dialog that is showing is dismissed, but the reference is dropped in every case,
        // so isDialogShowing is false afterwards.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public boolean isDialogShowing(Activity activity) {
        // Also false once the user has closed the dialog, because isShowing then returns false
        // even though mDialog is still kept.
        return mDialog != null && mDialog.isShowing();
    }
}

/*
 * Declares the dialog operations a screen can be driven through: indeterminate and plain progress
 * dialogs, a percent setter, dismissal and a showing check, and one- or two-button message
 * dialogs. Progress overloads take a cancelable flag, a dismiss listener, or both. Button
 * overloads report clicks through MaterialDialog single-button callbacks.
 */
package callara.client.android.uilibrary.dialog;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

public interface IDialogInterface {
    void showIndeterminateProgressDialog(CharSequence msg, boolean cancelable);
    void showIndeterminateProgressDialog(CharSequence msg, DialogInterface.OnDismissListener listener);
    /**
     * Takes a plain int; nothing in this signature bounds the percent.
     */
    void setIndeterminateProgressDialog(int percent);

    void showProgressDialog(CharSequence msg, boolean cancelable) ;
    void showProgressDialog(CharSequence msg, boolean cancelable, DialogInterface.OnDismissListener listener);
    void showProgressDialog(CharSequence msg, DialogInterface.OnDismissListener listener);

    void dismissDialog();
    boolean isDialogShowing();

    /**
     * Has the same parameters as the four-argument showOneButtonDialog; the two differ only in
     * name, which here says the dialog cannot be cancelled.
     */
    void showOneButtonNoCancelDialog(CharSequence title, CharSequence msg, CharSequence buttonText, MaterialDialog.SingleButtonCallback clickCallback);
    void showOneButtonDialog(CharSequence title, CharSequence msg, MaterialDialog.SingleButtonCallback clickCallback);
    void showOneButtonDialog(CharSequence title, CharSequence msg, CharSequence buttonText, MaterialDialog.SingleButtonCallback clickCallback);

    void showTwoButtonDialog(CharSequence title, CharSequence msg, CharSequence buttonText, MaterialDialog.SingleButtonCallback okClickCallback, MaterialDialog.SingleButtonCallback cancelClickCallback);
    void showTwoButtonDialog(CharSequence title, CharSequence msg, CharSequence buttonText1, CharSequence buttonText2, MaterialDialog.SingleButtonCallback okClickCallback, MaterialDialog.SingleButtonCallback cancelClickCallback);
    /**
     * Takes the second label as an int string resource id rather than as text.
     */
    void showTwoButtonDialog(CharSequence title, CharSequence msg, CharSequence buttonText1, int buttonText2StrId, MaterialDialog.SingleButtonCallback okClickCallback, MaterialDialog.SingleButtonCallback cancelClickCallback);
    /**
     * The only button overload that takes a cancelable flag.
     */
    void showTwoButtonDialog(CharSequence title, CharSequence msg, CharSequence buttonText1, CharSequence buttonText2, boolean cancelable, MaterialDialog.SingleButtonCallback okClickCallback, MaterialDialog.SingleButtonCallback cancelClickCallback);
}

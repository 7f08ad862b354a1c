/*
 * Exposes dialog operations to a screen by forwarding each call to a single DialogUtils instance,
 * passing along the host activity that ModuleManager.getActivity() resolves at the moment of the
 * call. Because the activity is looked up per call rather than stored here, the module behaves the
 * same whether the manager was built from an activity or from a fragment. Of the lifecycle hooks,
 * only onActivityFinish does anything: it asks the same DialogUtils to dismiss its dialog. Like
 * every hook, it runs only when ModuleManager has this class registered.
 */
package callara.client.android.petstar.module;

import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.dialog.IDialogInterface;

public class DialogModule extends BaseModule implements IDialogInterface {
    
    /**
     * One helper is shared by every show, set, dismiss and query call in this class, so
     * dismissDialog and isDialogShowing work through the same instance that showed the dialog.
     */
    private DialogUtils mDialogUtils = new DialogUtils();
    
    /**
     * Source of the host activity for every forwarded call; it is assigned once in the constructor
     * and never replaced.
     */
    private ModuleManager mModuleManager;
    
    public DialogModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public void onActivityCreateView(View contentView) {

    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {
        // ModuleManager's dispatch loop calls this only for registered modules, so without
        // registration a dialog is not dismissed here when the host finishes; it uses the same
        // helper call as dismissDialog().
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        // A fixed literal, separate from the fully qualified class name that ModuleManager uses as
        // its lookup key.
        return "DialogModule";
    }

    @Override
    public void showProgressDialog(CharSequence content, boolean isCancelable) {
        // Every forwarding method below resolves the activity anew; for a fragment-backed manager,
        // that is the fragment's current activity cast to PetstarActivity, evaluated before
        // DialogUtils is reached.
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, isCancelable);
    }

    @Override
    public void showProgressDialog(CharSequence content, OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, dismissListener);
    }

    @Override
    public void showProgressDialog(CharSequence content, boolean canceledOnTouchOutside, OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, canceledOnTouchOutside, dismissListener);
    }

    @Override
    public void showIndeterminateProgressDialog(CharSequence content, boolean isCancelable) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(), content, isCancelable);
    }

    @Override
    public void showIndeterminateProgressDialog(CharSequence content, OnDismissListener dismissListener) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(), content, dismissListener);
    }

    @Override
    public void setIndeterminateProgressDialog(int progress) {
        // The progress value is passed on unchanged, with no range check in this class.
        mDialogUtils.setIndeterminateProgressDialog(mModuleManager.getActivity(), progress);
    }

    @Override
    public void showOneButtonDialog(CharSequence content, CharSequence positiveText, SingleButtonCallback buttonCallback) {
        // This overload takes no title; the next one adds a title and otherwise forwards the same
        // arguments in the same order.
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), content, positiveText, buttonCallback);
    }

    @Override
    public void showOneButtonDialog(CharSequence title, CharSequence content, CharSequence positiveText,
        SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), title, content, positiveText, buttonCallback);
    }

    @Override
    public void showOneButtonNoCancelDialog(CharSequence title, CharSequence content, CharSequence positiveText,
            SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonNoCancelDialog(mModuleManager.getActivity(), title, content, positiveText, buttonCallback);
    }
    
    @Override
    public void showTwoButtonDialog(CharSequence title, CharSequence positiveText, CharSequence negativeText,
        SingleButtonCallback positiveButtonCallback, SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    @Override
    public void showTwoButtonDialog(CharSequence title, CharSequence positiveText, CharSequence negativeText, int buttonColorRes,
            SingleButtonCallback positiveButtonCallback, SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, positiveText, negativeText, buttonColorRes, positiveButtonCallback, negativeButtonCallback);
    }

    @Override
    public void showTwoButtonDialog(CharSequence title, CharSequence content, CharSequence positiveText,
        CharSequence negativeText, SingleButtonCallback positiveButtonCallback, SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, content, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }
    
    public void showTwoBtnDialog(CharSequence content, CharSequence positiveText, CharSequence negativeText, SingleButtonCallback positiveButtonCallback,
            SingleButtonCallback negativeButtonCallback){
        // These two showTwoBtnDialog overloads take content but no title, unlike
        // showTwoButtonDialog; the second also passes a GravityEnum for the content straight
        // through.
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), content, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    public void showTwoBtnDialog(CharSequence content, GravityEnum contentGravity, CharSequence positiveText, CharSequence negativeText,
            SingleButtonCallback positiveButtonCallback, SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), content, contentGravity, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    @Override
    public void showTwoButtonDialog(CharSequence title, CharSequence content, CharSequence positiveText, CharSequence negativeText,
        boolean isCancelable, SingleButtonCallback positiveButtonCallback, SingleButtonCallback negativeButtonCallback) {
        // Only this overload forwards an explicit isCancelable flag together with title, content
        // and both callbacks.
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, content, positiveText, negativeText, isCancelable, positiveButtonCallback, negativeButtonCallback);
    }
    

    @Override
    public void dismissDialog() {
        // Acts on the same helper instance that showed the dialog, for the activity resolved at
        // this moment.
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    @Override
    public boolean isDialogShowing() {
        // The answer comes entirely from DialogUtils for the currently resolved activity; nothing
        // is cached in this module.
        return mDialogUtils.isDialogShowing(mModuleManager.getActivity());
    }

}

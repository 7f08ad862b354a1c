/*
 * Base activity that hands its lifecycle, view inflation and content-view events to a
 * ModuleManager holding pluggable modules, and exposes those modules through getters. onCreate
 * registers the dialog, UI, picker and skin modules. It also restores their saved state before
 * super.onCreate runs, so the manager exists for any onCreateView or setContentView call made
 * during it. Every setContentView overload passes the resulting root view to the modules, and the
 * later hooks (post-create, resume, pause, save, result, finish, release) run after the
 * superclass's own handling. The picker and location callbacks are empty so subclasses override
 * only what they use.
 */
package callara.client.android.petstar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.BaseModule;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.CommonStickyHeaderAdapter;

import java.util.List;

public class PetstarActivity extends BaseActivity implements PickerModule.PickerMediaModuleCallback, LocationModule.LocationModuleCallback, LayoutInflaterFactory {

    /**
     * Null until onCreate; onPause, onSaveInstanceState, onActivityResult, finish and onRelease
     * check for null, while onResume, onCreateView, setContentView and the getters use it
     * directly.
     */
    private ModuleManager mModuleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(DialogModule.class);
        mModuleManager.registerModule(UIModule.class);
        mModuleManager.registerModule(PickerModule.class);
        mModuleManager.registerModule(SkinModule.class);
        
        // Saved module state must be restored before super.onCreate so modules are ready before
        // any view work starts.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Modules are asked only when attributes exist; a null from them falls back to the default
        // inflation.
        if (attrs != null) {
            View view = mModuleManager.onCreateView(parent, name, context, attrs);
            if (view != null) return view;
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After a layout resource is inflated, the first child of android.R.id.content is its
        // root, so modules get the same view the other two overloads pass directly.
        View root = mModuleManager.getActivity().findViewById(android.R.id.content);
        if (root != null && root instanceof ViewGroup) {
            View view = ((ViewGroup)root).getChildAt(0);
            if (view != null) {
                mModuleManager.onActivityCreateView(view);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Lets subclasses add modules beyond the four registered in onCreate; it needs mModuleManager,
     * so it works only once onCreate has built it.
     */
    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Modules' create step runs after the superclass's post-create work.
        mModuleManager.onActivityCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume of such an activity cancels all notifications this app has posted.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        mModuleManager.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mModuleManager != null) {
            mModuleManager.onActivityPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mModuleManager != null) {
            mModuleManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mModuleManager != null) {
            mModuleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Modules are told after super.finish has run.
        super.finish();
        if (mModuleManager != null) {
            mModuleManager.onActivityFinish();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        if (mModuleManager != null) {
            mModuleManager.onActivityRelease();
        }
    }

    /**
     * Empty callback bodies; subclasses override the ones they need.
     */
    @Override
    public void onPickerImage(Uri photoUri) {

    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {

    }

    @Override
    public void onPickerVideoYuv(String videoYuv) {

    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {

    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {

    }

    @Override
    public void onCheckGpsDisEnable() {

    }

    @Override
    public void onCheckGpsEnable() {

    }

    @Override
    public void onGetClientLocationError(ClientException clientException) {

    }

    @Override
    public void onGPSChangeEnable() {

    }

    /**
     * Three overloads cover the adapter types; a null adapter is ignored, so callers may release
     * before setup.
     */
    public void releaseCommonAdapter(CommonAdapter adapter) {
        if (adapter != null) {
            adapter.release();
        }
    }

    public void releaseCommonAdapter(CommonRcvAdapter adapter) {
        if (adapter != null) {
            adapter.release();
        }
    }

    public void releaseCommonAdapter(CommonStickyHeaderAdapter adapter) {
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Each getter returns what the manager holds. LocationModule and ThirdShareModule are not
     * among those registered in onCreate, so what comes back for them depends on the manager.
     */
    public DialogModule getDialogModule() {
        return mModuleManager.getDialogModule();
    }

    public LocationModule getLocationModule() {
        return mModuleManager.getLocationModule();
    }

    public ThirdShareModule getThirdShareModule() {
        return mModuleManager.getThirdShareModule();
    }

    public PickerModule getPickerModule() {
        return mModuleManager.getPickerModule();
    }
    
    public UIModule getUIModule() {
        return mModuleManager.getUIModule();
    }
    
    public SkinModule getSkinModule() {
        return mModuleManager.getSkinModule();
    }
}

/*
 * Owns a ModuleManager that is built in onCreate with the dialog and UI modules. Every later
 * lifecycle step, from view creation through post-create, resume, pause, state saving and activity
 * results to release, is passed on to that manager. The picker and location callbacks are empty
 * defaults for subclasses to override. The module getters read through the manager.
 */
package callara.client.android.petstar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseFragment;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.UIModule;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.CommonStickyHeaderAdapter;

import java.util.List;

/**
 * Base fragment that forwards its lifecycle to its own ModuleManager, the fragment counterpart
 * of PetstarActivity. Modules reach the host activity through the manager.
 */
public class PetstarFragment extends BaseFragment implements PickerModule.PickerMediaModuleCallback, LocationModule.LocationModuleCallback {

    /**
     * Null until onCreate; the module getters dereference it unchecked, so they must not be used
     * before that.
     */
    private ModuleManager mModuleManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The manager is built and its modules registered before super.onCreate, so it already
        // exists while the base class runs its onCreate.
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(DialogModule.class);
        mModuleManager.registerModule(UIModule.class);
        // Restoring after registration lets the registered modules see the saved bundle; on first
        // creation the bundle is null and is passed on as is.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Modules receive the fragment's root view only after the base class has handled it.
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        mModuleManager.onActivityCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mModuleManager.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mModuleManager.onActivityPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check lets saving run even when onCreate never built the manager.
        if (mModuleManager != null) {
            mModuleManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mModuleManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on destroy: modules see the fragment finish, then release.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (mModuleManager != null) {
            // Modules are told the fragment finished before being released, in that order.
            mModuleManager.onActivityFinish();
            mModuleManager.onActivityRelease();
        }
    }

    /**
     * Empty default for a picked image.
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

    /**
     * Empty default; the location callbacks below are overridden by subclasses that use location.
     */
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
     * One overload per adapter type; a null adapter is ignored.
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

    public DialogModule getDialogModule() {
        return mModuleManager.getDialogModule();
    }

    public LocationModule getLocationModule() {
        // Only DialogModule and UIModule are registered here, so what this returns depends on the
        // ModuleManager.
        return mModuleManager.getLocationModule();
    }


    public UIModule getUIModule() {
        return mModuleManager.getUIModule();
    }

}

/*
 * Owns the feature modules of one screen, creating each one lazily on its first lookup and fanning
 * activity lifecycle events out to them. Both constructors fix a dispatch order of six module
 * class names, and registerModule marks which of those receive events. Each on... method walks
 * that fixed order and calls getModule only for registered names, so delivery order never depends
 * on registration order. Typed getters return the same cached instances, and getActivity resolves
 * the host whether the manager was built from an activity or from a fragment.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    
    /**
     * Fixed dispatch order filled by either constructor: Location, ThirdShare, Picker, Dialog, UI,
     * Skin. Lifecycle events reach registered modules only in this order.
     */
    private final List<String> mModuleClazzNames = new ArrayList<String>();

    /**
     * Names opted in through registerModule. A name added twice still gets one call per event,
     * because dispatch iterates the fixed list and only tests membership here. A class outside the
     * fixed six is never dispatched.
     */
    private final List<String> mRegistedModuleClazzNames = new ArrayList<String>();
    
    /**
     * Lazily created caches, one instance per module type per manager; each stays null until
     * getModule first asks for that class.
     */
    private LocationModule mLocationModule;
    private DialogModule mDialogModule;
    private PickerModule mPickerModule;
    private ThirdShareModule mThirdShareModule;
    private UIModule mUIModule;
    private SkinModule mSkinModule;
    
    /**
     * Each constructor sets only one of these two fields; getModule and getActivity use the
     * activity when it is non-null and fall back to the fragment otherwise.
     */
    private PetstarActivity mActivity;
    private PetstarFragment mFragment;
    
    public ModuleManager(PetstarActivity activity) {
        mActivity = activity;
        
        mModuleClazzNames.add(LocationModule.class.getName());
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(DialogModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
        mModuleClazzNames.add(SkinModule.class.getName());
    }
    
    public ModuleManager(PetstarFragment fragment) {
        mFragment = fragment;
        
        mModuleClazzNames.add(LocationModule.class.getName());
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(DialogModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
        mModuleClazzNames.add(SkinModule.class.getName());
    }
    
    /**
     * Registration only enables event dispatch; the module is created later, on the first
     * dispatched event or getter call for it.
     */
    public void registerModule(Class<? extends BaseModule> moduleClz) {
        mRegistedModuleClazzNames.add(moduleClz.getName());
    }
    
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Skin handling applies only once mSkinModule exists, which requires an earlier getModule
        // for SkinModule through a dispatched event or getSkinModule(); until then this returns
        // null.
        if (mSkinModule != null) {
            return mSkinModule.onCreateView(parent, name, context, attrs);
        }
        return null;
    }
    
    public void onActivityCreateView(View contentView) {
        // Example: after registerModule(DialogModule.class) alone, this loop checks all six names
        // and matches only DialogModule's. On this first call, getModule creates the DialogModule
        // and then invokes its hook.
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityCreateView(contentView);
            }
        }
    }
    
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityRestoreInstanceState(savedInstanceState);
            }
        }
    }

    public void onActivityCreate() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityCreate();
            }
        }
    }
    
    public void onActivityResume() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityResume();
            }
        }
    }

    public void onActivityPause() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityPause();
            }
        }
    }

    public void onActivityFinish() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityFinish();
            }
        }
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivitySaveInstanceState(outState);
            }
        }
    }

    public void onActivityRelease() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityRelease();
            }
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    /**
     * Returns the cached module for a fully qualified class name, building it on first request. An
     * unrecognised name returns null, which the dispatch loops never pass because they only use
     * names from the fixed list.
     */
    public BaseModule getModule(String module) {
        BaseModule result = null;
        if (LocationModule.class.getName().equals(module)) {
            if (mLocationModule == null) {
                // Gets the activity as its host when one was given, otherwise the fragment.
                mLocationModule = new LocationModule(this, mActivity == null ? mFragment : mActivity);
            }
            result = mLocationModule;
        } else if (DialogModule.class.getName().equals(module)) {
            if (mDialogModule == null) {
                mDialogModule = new DialogModule(this);
            }
            result = mDialogModule;
        } else if (PickerModule.class.getName().equals(module)) {
            if (mPickerModule == null) {
                // The host itself must implement PickerModule.PickerMediaModuleCallback; otherwise
                // this cast throws ClassCastException the first time the picker is requested.
                mPickerModule = new PickerModule(this, (PickerModule.PickerMediaModuleCallback) (mActivity == null ? mFragment : mActivity));
            }
            result = mPickerModule;
        } else if (ThirdShareModule.class.getName().equals(module)) {
            if (mThirdShareModule == null) {
                mThirdShareModule = new ThirdShareModule(this);
            }
            result = mThirdShareModule;
        } else if (UIModule.class.getName().equals(module)) {
            if (mUIModule == null) {
                mUIModule = new UIModule(this);
            }
            result = mUIModule;
        } else if (SkinModule.class.getName().equals(module)) {
            if (mSkinModule == null) {
                mSkinModule = new SkinModule(this);
            }
            result = mSkinModule;
        }
        return result;
    }
    
    public DialogModule getDialogModule() {
        // The typed getters create the module if needed even when it was never registered. Such an
        // instance is shared with later dispatch, but it receives lifecycle events only if
        // registered.
        return (DialogModule) getModule(DialogModule.class.getName());
    }
    
    public LocationModule getLocationModule() {
        return (LocationModule) getModule(LocationModule.class.getName());
    }
    
    public ThirdShareModule getThirdShareModule() {
        return (ThirdShareModule) getModule(ThirdShareModule.class.getName());
    }
    
    public PickerModule getPickerModule() {
        return (PickerModule) getModule(PickerModule.class.getName());
    }
    
    public UIModule getUIModule() {
        return (UIModule) getModule(UIModule.class.getName());
    }
    
    public SkinModule getSkinModule() {
        return (SkinModule) getModule(SkinModule.class.getName());
    }
    
    public PetstarActivity getActivity(){
        // For a fragment-backed manager, this asks the fragment on every call and casts the
        // result, so the fragment's activity must be a PetstarActivity or a ClassCastException
        // follows.
        return mActivity == null? (PetstarActivity)mFragment.getActivity() : mActivity;
    }
}

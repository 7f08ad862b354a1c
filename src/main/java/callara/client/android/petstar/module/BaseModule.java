/*
 * Declares the lifecycle hooks a module receives from its owner, plus a name for it. All methods
 * are abstract, so every module implements each hook and leaves empty the ones it does not use, as
 * LocationModule and PickerModule do.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A feature module of one PetstarActivity or PetstarFragment. ModuleManager forwards the owner's
 * lifecycle to each registered module.
 */
public abstract class BaseModule {

    public abstract void onActivityCreateView(View contentView);

    public abstract void onActivityCreate();

    public abstract void onActivityRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivityFinish();

    public abstract void onActivitySaveInstanceState(Bundle outState);

    public abstract void onActivityRelease();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String getModuleName();
}

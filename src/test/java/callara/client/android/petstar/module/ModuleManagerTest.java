/*
 * Checks that PetstarActivity runs its modules through the activity lifecycle. The skin module
 * registers on the common event bus and lets go of it on release. The dialog module shows dialogs
 * and dismisses them on finish. The picker module stores its camera file in the saved state. Each
 * test builds its own activity with setup(), so the create, start and resume callbacks have
 * already run before any module is used.
 */
package callara.client.android.petstar.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.petstar.PetstarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    @Test
    public void activityLifecycleRunsItsModules() {
        ActivityController<PetstarActivity> controller = Robolectric.buildActivity(PetstarActivity.class).setup();
        PetstarActivity activity = controller.get();
        // SkinModule follows skin changes from onActivityCreate until the activity is released.
        assertTrue(EventBusUtil.getInstance().getCommonEventBus().isRegistered(activity.getSkinModule()));

        // Shows a progress dialog; ShadowDialog then exposes it as the latest dialog.
        activity.getDialogModule().showProgressDialog("wait", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Finishing the activity is enough to dismiss the dialog and unregister the skin module;
        // the assertions below rely on both happening during finish.
        activity.finish();
        // DialogModule dismisses on finish, SkinModule lets go of the bus on release.
        assertFalse(dialog.isShowing());
        assertFalse(EventBusUtil.getInstance().getCommonEventBus().isRegistered(activity.getSkinModule()));
    }

    @Test
    public void pickerModuleKeepsCameraFileAcrossRecreation() {
        ActivityController<PetstarActivity> controller = Robolectric.buildActivity(PetstarActivity.class).setup();
        // Launching the camera makes the picker module hold a camera file; without this call there
        // would be nothing to save.
        controller.get().getPickerModule().launchSystemCameraToPictureForResult();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved state carries the file under "picker_module_camera_file", so a recreated
        // activity can find the picture the camera wrote.
        assertTrue(state.containsKey("picker_module_camera_file"));
    }

    @Test
    public void twoButtonDialogButtonsCallBack() {
        PetstarActivity activity = Robolectric.buildActivity(PetstarActivity.class).setup().get();
        final List<DialogAction> clicks = new ArrayList<DialogAction>();
        // One callback serves both buttons and records which action fired, so the order of entries
        // in clicks shows which button was pressed each time.
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                clicks.add(which);
            }
        };
        activity.getDialogModule().showTwoButtonDialog("title", "content", "ok", "cancel", callback, callback);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(DialogAction.POSITIVE, clicks.get(0));

        // A second dialog is shown because the first one is closed after its positive click.
        activity.getDialogModule().showTwoButtonDialog("title", "content", "ok", "cancel", callback, callback);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(DialogAction.NEGATIVE, clicks.get(1));
    }
}

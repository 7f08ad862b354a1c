/*
 * Reads Bluetooth state through the system BluetoothManager service. It can also ask the user to
 * turn Bluetooth on with the system request intent; the answer arrives in the activity's
 * onActivityResult under requestCode.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BluetoothUtils {

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The result is null when the service or the adapter is missing, and isBluetoothOn treats
        // that as off.
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBluetoothLeSupported(Context context) {
        // This checks only the declared system feature, not whether Bluetooth is on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static void askUserToEnableBluetoothForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }
}

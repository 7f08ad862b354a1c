/*
 * Lets the user pick a nearby bowl and bind it to the pet passed in the intent. onCreate checks
 * the pet, sets up the list and starts scanning through startScan. When Bluetooth is off,
 * startScan first asks the user to turn it on and resumes through onActivityResult. Each
 * discovered device's name is added to the list on the main thread, and a tap sends that name as
 * the bowl id to BowlController.bind; only one bind request is kept in mController at a time.
 * onRelease stops the scan and drops any dialog.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Binds a bowl to a pet: scans for the bowls nearby (DeviceScanTask), lists each one found by its
 * name (the bowl's id) and binds the one tapped. On success the bind is announced with
 * BowlBindStatusChangeEvent and the screen closes with BowlUtils.RESULT_CODE_BIND_SUCCESS.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BindBowlActivity extends PetstarActivity {
    /**
     * Request code that ties the answer of the enable-Bluetooth prompt back to onActivityResult.
     */
    private static final int BLUE_TOOTH_ENABLE_REQUEST = 1011;

    /**
     * Starts the screen for a result under BowlUtils.REQUEST_CODE_BIND, and a null activity does
     * nothing. On success the caller gets RESULT_CODE_BIND_SUCCESS with the updated pet under
     * "petBean".
     */
    public static void launch(Activity activity, PetBean petBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindBowlActivity.class);
            intent.putExtra("petBean", petBean);
            activity.startActivityForResult(intent, BowlUtils.REQUEST_CODE_BIND);
        }
    }

    /**
     * The pet being bound; a successful bind overwrites its bowlInfo and sends it back in the
     * result.
     */
    private PetBean mBindPet;
    private DeviceScanTask mDeviceScanTask;
    private ArrayAdapter<String> mAdapter;
    private TextView mStatusText;
    /**
     * The bind request in flight, cancelled before a new one starts.
     */
    private Controller mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBindPet = (PetBean) getIntent().getSerializableExtra("petBean");
        // Without a pet there is nothing to bind, so the screen closes before any view or scan is
        // set up. This is why onRelease checks the scan task for null.
        if (mBindPet == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bind_bowl);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.bind_bowl_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mStatusText = (TextView) findViewById(R.id.scan_status);
        ListView listView = (ListView) findViewById(R.id.list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bind(mAdapter.getItem(position));
            }
        });
        mDeviceScanTask = new DeviceScanTask(this, new DeviceScanTask.DeviceDiscoverListener() {
            @Override
            public void newDeviceFind(final BluetoothDevice device) {
                // The adapter feeds the ListView, so the name is added from the main thread rather
                // than from the thread of the scan callback.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.add(device.getName());
                    }
                });
            }
        });
        startScan();
    }

    private void startScan() {
        if (BluetoothUtils.isBluetoothOn(this)) {
            mStatusText.setText(R.string.bind_bowl_scanning);
            mDeviceScanTask.startLeScan();
        } else {
            mStatusText.setText(R.string.bind_bowl_bluetooth_off);
            BluetoothUtils.askUserToEnableBluetoothForResult(this, BLUE_TOOTH_ENABLE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning restarts only if the user agreed. On refusal the status stays on the
        // Bluetooth-off text and no scan runs.
        if (requestCode == BLUE_TOOTH_ENABLE_REQUEST && resultCode == Activity.RESULT_OK) {
            startScan();
        }
    }

    private void bind(final String bowlId) {
        // Cancels an earlier bind that is still running, so after two quick taps only the last
        // request reports back.
        cancelController(mController);
        mController = BowlController.getInstance().bind(getLoginAccount(), mBindPet.id, bowlId, new Listener<BowlInfo>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(getString(R.string.data_requesting), true);
            }

            @Override
            public void onNext(Controller controller, BowlInfo result) {
                getDialogModule().dismissDialog();
                // The pet carries the new bowl both in the posted event and in the result intent,
                // so screens that listen and the caller see the same state.
                mBindPet.bowlInfo = result;
                EventBusUtil.getInstance().getCommonEventBus().post(new BowlBindStatusChangeEvent(mBindPet, result));
                setResult(BowlUtils.RESULT_CODE_BIND_SUCCESS, new Intent().putExtra("petBean", mBindPet));
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                // The dialog goes but the screen stays open, so the user can tap the same bowl or
                // another one again.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mDeviceScanTask != null) {
            mDeviceScanTask.release();
        }
        getDialogModule().dismissDialog();
    }
}

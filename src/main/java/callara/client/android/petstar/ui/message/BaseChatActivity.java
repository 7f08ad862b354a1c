/*
 * Abstract base for chat screens that routes call audio through the proximity sensor and delivers
 * picker results. The sensor is found in onCreate, listened to between onResume and onPause, and
 * each reading goes to the subclass's setSpeakerphoneOn. onDestroy puts the speakerphone, audio
 * mode and volume stream back. Empty message bar and add panel callbacks let subclasses override
 * only what they use. Location and pet choices arrive through onActivityResult and go to
 * onChoiceLocation or onChoicePet.
 */
package callara.client.android.petstar.ui.message;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.message.bar.AddPanel;
import callara.client.android.petstar.ui.message.bar.MessageBar;

public abstract class BaseChatActivity extends PetstarActivity implements MessageBar.MessageBarListener, AddPanel.AddPanelListener,
        SensorEventListener {
    /**
     * Request codes matched in onActivityResult to tell a location pick from a pet pick.
     */
    public final static int REQUEST_CODE_CHOICE_LOCATION = 64257;
    public final static int REQUEST_CODE_CHOICE_PET = 64258;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private int mDefaultVolumeControlStream;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor, and that null turns
        // off every sensor path below.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Saved so onDestroy can restore the volume stream the activity started with.
        mDefaultVolumeControlStream = getVolumeControlStream();
    }

    @Override
    protected void onResume() {
        if (mSensor != null) {
            // Events arrive only while the activity is in the foreground; onPause unregisters the
            // listener.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // On exit, audio goes back to speakerphone in normal mode, whatever the sensor last chose.
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(mDefaultVolumeControlStream);
    }

    @Override
    public void onTouchVoiceRecorder() {

    }

    @Override
    public void onInputVoice(Uri uri, long time) {

    }

    @Override
    public void onInputMessage(CharSequence text) {

    }

    @Override
    public void onChoosePictures(Uri... uri) {

    }

    @Override
    public void onChooseVideo(String thumb) {

    }

    protected void onChoiceLocation(Location location) {

    }

    protected void onChoicePet(PetBean petBean) {

    }

    // Proximity sensor: use the speaker when nothing is near, the earpiece otherwise (unless a headset is plugged in)
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mSensor != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (! audioManager.isWiredHeadsetOn()) {
                float distance = event.values[0];
                // A reading at the sensor's maximum range means nothing is near, e.g. with a 5 cm
                // range a reading of 5 turns the speaker on and 0 turns it off.
                if (distance >= mSensor.getMaximumRange()) {
                    setSpeakerphoneOn(true);
                } else {
                    setSpeakerphoneOn(false);
                }
            }
        }
    }

    protected abstract void setSpeakerphoneOn(boolean open);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, null intents and null extras are ignored, so the hooks are only
        // called with a non-null location or pet.
        if (requestCode == REQUEST_CODE_CHOICE_LOCATION && resultCode == RESULT_OK && data != null) {
            Location location = (Location) data.getSerializableExtra("data");
            if (location != null) {
                onChoiceLocation(location);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == RESULT_OK && data != null) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result_from_choose");
            if (petBean != null) {
                onChoicePet(petBean);
            }
        }
    }
}

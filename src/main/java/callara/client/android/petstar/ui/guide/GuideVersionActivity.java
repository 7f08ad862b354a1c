/*
 * Shows a one-screen guide with an enter button that fades in after a pause. launch opens it with
 * a fade transition. Tapping the button closes it, first opening the main screen unless the
 * logged-in account is a visitor.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.utils.OnClickListener;

public class GuideVersionActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GuideVersionActivity.class);
            activity.startActivity(intent);
            // The fade animations replace the default transition and must follow startActivity to
            // take effect.
            activity.overridePendingTransition(R.anim.alpha_activityin, R.anim.alpha_activityout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_guide);
        View enterButton = findViewById(R.id.enter_button);
        // Hide the button first, then fade it in after a delay
        final ObjectAnimator alphaInvisibleAnimator = ObjectAnimator.ofFloat(enterButton, "alpha", 0, 0);
        // Forces the button to alpha 0 at once so it stays hidden during the start delay of the
        // fade below.
        alphaInvisibleAnimator.start();
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(enterButton, "alpha", 0, 1).setDuration(1000);
        // The button starts fading in after 1.5 s and is fully visible about 2.5 s after creation.
        alphaAnimator.setStartDelay(1500);
        alphaAnimator.start();

        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A visitor account just closes this screen, while other accounts open the main
                // screen first and then close it.
                if (getLoginAccount().isVistor()) {
                    finish();
                } else {
                    MainActivity.launchToShow(getActivity());
                    finish();
                }
            }
        });
    }
}

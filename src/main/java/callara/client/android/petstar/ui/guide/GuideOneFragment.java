/*
 * Supplies one guide page whose entire content is an inflated layout; it takes no arguments and
 * keeps no state, so newInstance is just a plain constructor call.
 */
package callara.client.android.petstar.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

/**
 * Guide page 1 of four: a static picture page.
 */
public class GuideOneFragment extends PetstarFragment {

    public static GuideOneFragment newInstance() {
        return new GuideOneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is attached to a parent here; the fragment manager puts the returned view into
        // the container.
        return inflater.inflate(R.layout.fragment_guide_1, null);
    }
}

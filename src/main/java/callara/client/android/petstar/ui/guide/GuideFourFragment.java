/*
 * Last guide page: inflates its layout and closes the hosting activity when the done button is
 * tapped, which ends the guide.
 */
package callara.client.android.petstar.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;

public class GuideFourFragment extends PetstarFragment {

    private Button mDoneView;

    public static GuideFourFragment newInstance() {
        return new GuideFourFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from the root of the layout file are not
        // applied against the container.
        return inflater.inflate(R.layout.fragment_guide_4, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDoneView = (Button) view.findViewById(R.id.done);

        mDoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Finishes the activity that hosts the pager, not just this page.
                getActivity().finish();
            }
        });
    }
}

/*
 * Builds the list from an original entry plus FilterManager.getAllFilters(), shows it as a
 * horizontal row of text cells and marks the chosen one by colour. mChoiceFilterId is the only
 * selection state, and the original is the entry with filterId 0. Taps go to onClickFilter, which
 * either switches the filter and sends its GPUImageFilter to the listener, or asks the listener to
 * toggle the option bar. mIsOption is only read here to choose the direction of that toggle.
 */
package callara.client.android.media.photo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.entity.Filter;
import callara.client.android.media.photo.filter.FilterManager;
import callara.client.android.petstar.PetstarFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import yourpet.client.android.R;

/**
 * The row of photo filters. The first entry is the original photo (no filter). Tapping another
 * filter chooses it; tapping the chosen one again opens or closes its option bar (strength).
 */
public class FiltersFragment extends PetstarFragment {

    /**
     * onChoiceFilter gets null for the original photo; onOptionFilter gets the state being asked
     * for, not the current one.
     */
    public interface FiltersFragmentListener {
        void onChoiceFilter(GPUImageFilter filter);

        void onOptionFilter(boolean isOption);

        void onCloseFilters();
    }

    private FiltersFragmentListener mFiltersFragmentListener;
    private final List<Filter> mFilters = new ArrayList<Filter>();
    private RecyclerView mRecyclerView;
    /**
     * Starts at 0, so the original entry is chosen at first.
     */
    private long mChoiceFilterId;
    /**
     * Taps never change it: the owner must call setIsOption after opening or closing the bar, or
     * every tap asks for the same state.
     */
    private boolean mIsOption;

    public static FiltersFragment newInstance(boolean isHighScreenMode) {
        FiltersFragment fragment = new FiltersFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setFiltersFragmentListener(FiltersFragmentListener l) {
        mFiltersFragmentListener = l;
    }

    public boolean isOption() {
        return mIsOption;
    }

    public void setIsOption(boolean isOption) {
        mIsOption = isOption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filters, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a low screen the filters take the tools' place: their back button brings the tools again.
        if (!getArguments().getBoolean("isHighScreenMode")) {
            view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFiltersFragmentListener != null) {
                        mFiltersFragmentListener.onCloseFilters();
                    }
                }
            });
        }
        Filter original = new Filter();
        original.name = getString(R.string.filter_original);
        // Cleared first because mFilters outlives the view, so a recreated view would otherwise
        // list every filter twice.
        mFilters.clear();
        mFilters.add(original);
        mFilters.addAll(FilterManager.getAllFilters());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.filters_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // mAdapter is created with the fragment, so the same adapter is reused for each new view.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void onClickFilter(Filter filter) {
        if (mFiltersFragmentListener == null) {
            return;
        }
        // Example: with filter 3 chosen, tapping 3 again asks for !mIsOption; with the original
        // chosen, tapping it again does nothing.
        if (filter.filterId == mChoiceFilterId) {
            // The original photo has no strength to set.
            if (filter.filterId != 0) {
                mFiltersFragmentListener.onOptionFilter(!mIsOption);
            }
            return;
        }
        mChoiceFilterId = filter.filterId;
        // The whole list is rebound so the old and the new choice are both recoloured.
        mAdapter.notifyDataSetChanged();
        mFiltersFragmentListener.onChoiceFilter(filter.filterId == 0 ? null
                : FilterManager.getFilterById(getActivity(), (int) filter.filterId));
    }

    /**
     * After this every tap is ignored, since onClickFilter returns without a listener.
     */
    public void release() {
        mFiltersFragmentListener = null;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            int pad = getResources().getDimensionPixelSize(R.dimen.margin_8);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER);
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Filter filter = mFilters.get(position);
            TextView tv = (TextView) holder.itemView;
            tv.setText(filter.name);
            // The chosen cell uses R.color.ffcc00, the others R.color.ffffff.
            tv.setTextColor(getResources().getColor(filter.filterId == mChoiceFilterId ? R.color.ffcc00 : R.color.ffffff));
            // Set on every bind because holders are reused for other positions.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickFilter(filter);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFilters.size();
        }
    };
}

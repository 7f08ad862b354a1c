/*
 * Shows a horizontal strip of funny voices and reports the user's choice to a host listener. After
 * the activity is created, the fragment asks ResourceController for every voice for the login
 * account and passes a non-empty result to the adapter. The adapter's head item stands for "no
 * voice". Its other items each show one Sound's icon and name. mLastChoice holds the chosen
 * position and is shared by the head item and the sound items, so each bind decides which entry
 * gets the highlight border. release() evicts the icons from Fresco's memory cache and should run
 * while the adapter still holds its data.
 */
package callara.client.android.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import yourpet.client.android.R;

public class FunnyVoicesFragment extends PetstarFragment {

    public static FunnyVoicesFragment newInstance() {
        return new FunnyVoicesFragment();
    }

    private RecyclerView mRecyclerView;
    private FunnyVoiceRecyclerAdapter mFunnyVoiceRecyclerAdapter;
    private FunnyVoicesFragmentListener mFunnyVoicesFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout's root is inflated without a container, so its own layout_
        // attributes are not applied against one.
        return inflater.inflate(R.layout.fragment_camera_funny_voice, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.funny_voice_recycler_view);
        // A horizontal LinearLayoutManager lays the voices out as one scrolling row rather than a
        // list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(view.getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // With no item animator, the full rebind after each choice changes the highlight at once,
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        // The adapter starts with no sound items, so only the head item shows until the load
        // callback supplies data.
        mFunnyVoiceRecyclerAdapter = new FunnyVoiceRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFunnyVoiceRecyclerAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load is asynchronous; only onNext touches the UI, and onComplete and onError only
        // check that the fragment is still attached.
        ResourceController.getInstance().getAllFunnyVoices(getLoginAccount(), new Listener<List<Sound>>() {
            @Override
            public void onNext(Controller controller, List<Sound> voices) {
                // A callback that arrives after the fragment has left its activity is dropped, so
                // no views or resources are touched.
                if (getActivity() == null) {
                    return;
                }

                // A null or empty result keeps whatever data the adapter already has, rather than
                // clearing it.
                if (voices == null || voices.isEmpty()) {
                    return;
                }
                mFunnyVoiceRecyclerAdapter.setData(voices);
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }

            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }

            }
        });
    }

    /**
     * Each icon URI is rebuilt the same way as in onUpdateViews (a file scheme with the Sound's
     * icon path), so the eviction hits the same cache entry that Fresco loaded.
     */
    public void release() {
        if (mFunnyVoiceRecyclerAdapter != null) {
            List<Sound> datas = mFunnyVoiceRecyclerAdapter.getData();
            for (Sound voice : datas) {
                Fresco.getImagePipeline().evictFromMemoryCache(
                        new Uri.Builder().scheme("file").path(voice.icon).build());
            }
            // The adapter's own release runs after the evictions because the loop reads getData()
            // first.
            mFunnyVoiceRecyclerAdapter.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            // Detaching the adapter lets the RecyclerView drop its views and the adapter they were
            // bound to.
            mRecyclerView.setAdapter(null);
        }
        // Clearing the listener means a late click can no longer call into the host after destroy.
        mFunnyVoicesFragmentListener = null;
    }

    public void setFunnyVoicesFragmentListener(FunnyVoicesFragmentListener listener) {
        mFunnyVoicesFragmentListener = listener;
    }

    /**
     * -1 selects the head item ("no voice"); any other value is the position that onClickItem
     * received, and onUpdateViews compares against that same position, so both sides must use the
     * adapter's one numbering.
     */
    private int mLastChoice = -1;

    private class FunnyVoiceRecyclerAdapter extends CommonRcvAdapter<Sound> {
        protected FunnyVoiceRecyclerAdapter(List<Sound> items) {
            super(items);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The head item is built on the fragment's mRecyclerView, so it can only be created
            // after onViewCreated has set that field.
            AdapterHeadItem headItem = new AdapterHeadItem(getContext(), mRecyclerView) {

                public SimpleDraweeView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.sound_item_view;
                }

                @Override
                public void onBindViews(View root) {
                    icon = (SimpleDraweeView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onSetViews() {
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resetting the choice to -1 and then rebuilding every row moves the
                            // border from the previously chosen sound back to the head item.
                            mLastChoice = -1;
                            FunnyVoiceRecyclerAdapter.this.notifyDataSetChanged();
                            if (mFunnyVoicesFragmentListener != null) {
                                // Null thumb and null file tell the host to use no voice.
                                mFunnyVoicesFragmentListener.onChoiceVoice(null, null);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    icon.setImageURI(UriUtils.newWithResourceId(R.drawable.icon_sound_off));
                    name.setText(PetStringUtil.getString(R.string.pet_text_1072));
                    // When the head item is chosen it gets a border in the vi color, margin_2
                    // pixels wide, and vi text; otherwise the border is zero and the text is
                    // white.
                    if (mLastChoice == -1) {
                        // The rounding params are read from the hierarchy, changed and set back,
                        // because editing the object alone does not redraw the view.
                        RoundingParams roundingParams = icon.getHierarchy().getRoundingParams();
                        roundingParams.setBorder(getResources().getColor(R.color.vi), getResources().getDimensionPixelSize(R.dimen.margin_2));
                        icon.getHierarchy().setRoundingParams(roundingParams);
                        name.setTextColor(getResources().getColor(R.color.vi));
                    } else {
                        RoundingParams roundingParams = icon.getHierarchy().getRoundingParams();
                        roundingParams.setBorder(0, 0);
                        icon.getHierarchy().setRoundingParams(roundingParams);
                        name.setTextColor(getResources().getColor(R.color.ffffff));
                    }
                }
            };
            return headItem;
        }

        @Override
        public AdapterItem<Sound> onCreateItem(int viewType) {
            return new AdapterItem<Sound>() {
                public SimpleDraweeView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.sound_item_view;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (SimpleDraweeView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(Sound model, int position) {
                    super.onUpdateViews(model, position);
                    // The icon path is loaded as a local file URI, the same form release() evicts.
                    icon.setImageURI(new Uri.Builder().scheme("file").path(model.icon).build());
                    name.setText(model.name);
                    // Example: after a click on position 3, mLastChoice is 3, so the rebind
                    // borders only the row bound at position 3 and clears the border on every
                    // other row, the head item included.
                    if (mLastChoice == position) {
                        RoundingParams roundingParams = icon.getHierarchy().getRoundingParams();
                        roundingParams.setBorder(getResources().getColor(R.color.vi), getResources().getDimensionPixelSize(R.dimen.margin_2));
                        icon.getHierarchy().setRoundingParams(roundingParams);
                        name.setTextColor(getResources().getColor(R.color.vi));
                    } else {
                        RoundingParams roundingParams = icon.getHierarchy().getRoundingParams();
                        roundingParams.setBorder(0, 0);
                        icon.getHierarchy().setRoundingParams(roundingParams);
                        name.setTextColor(getResources().getColor(R.color.ffffff));
                    }
                }

                @Override
                public void onClickItem(Sound model, int position) {
                    // notifyDataSetChanged is needed because the old selection's row must lose its
                    // border as well as the new one gaining it.
                    mLastChoice = position;
                    FunnyVoiceRecyclerAdapter.this.notifyDataSetChanged();
                    if (mFunnyVoicesFragmentListener != null) {
                        // The host receives the sound's thumb string and a File built from its
                        // fileName; nothing here checks that the file exists.
                        mFunnyVoicesFragmentListener.onChoiceVoice(model.thumb, new File(model.fileName));
                    }
                }

                @Override
                public void onLongClickItem(Sound model, int position) {

                }
            };
        }
    }

    public interface FunnyVoicesFragmentListener {
        public void onChoiceVoice(String thumb, File file);
    }
}

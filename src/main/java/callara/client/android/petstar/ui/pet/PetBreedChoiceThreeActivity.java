/*
 * Shows the breeds of one race in a list and returns the tapped one to the caller. onCreate reads
 * the extras and builds the adapter over mBreeds, then onPostCreate starts loadBreeds. The
 * listener of loadBreeds may call show first with cached data and again with the network result.
 * Each call of show rebuilds mBreeds and notifies the adapter, so the list, the letter headers and
 * the item click all read the same list by position. The request is kept in mLastController so a
 * retry or onRelease can cancel it.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Last step of the breed choice: the race's breeds in letter order, each headed by its index
 * letter when showLetter is set. With showAll the first row stands for the whole race: its bean
 * holds only the race's id, name and icon. The chosen breed goes back as "result".
 */
public class PetBreedChoiceThreeActivity extends PetstarActivity {
    private int mRaceId;
    private String mRaceName;
    private String mRaceIcon;
    private boolean mShowAll;
    private boolean mShowLetter;
    private final List<PetBreedBean> mBreeds = new ArrayList<>();
    private ArrayAdapter<PetBreedBean> mAdapter;
    private LoadingView mLoadingView;
    private Controller mLastController;

    /**
     * Shorter form for callers with no race icon; the whole-race row then carries a null icon.
     */
    public static void launch(Activity activity, int requestCode, int raceId, String raceName, boolean showAll, boolean showLetter) {
        launch(activity, requestCode, raceId, raceName, null, showAll, showLetter);
    }

    public static void launch(Activity activity, int requestCode, int raceId, String raceName, String raceIcon, boolean showAll, boolean showLetter) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceThreeActivity.class)
                    .putExtra("raceId", raceId).putExtra("raceName", raceName).putExtra("raceIcon", raceIcon)
                    .putExtra("showAll", showAll).putExtra("showLetter", showLetter), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing race id, and the check below closes the screen before any layout is
        // set.
        mRaceId = getIntent().getIntExtra("raceId", -1);
        mRaceName = getIntent().getStringExtra("raceName");
        mRaceIcon = getIntent().getStringExtra("raceIcon");
        mShowAll = getIntent().getBooleanExtra("showAll", false);
        // Letters are on by default when the caller does not pass showLetter.
        mShowLetter = getIntent().getBooleanExtra("showLetter", true);
        if (mRaceId < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pet_breed_choice_three);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(mRaceName);
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        ListView listView = (ListView) findViewById(R.id.breed_list);
        // The adapter is built over mBreeds itself, so show changes what the list displays by
        // editing that list and calling notifyDataSetChanged.
        mAdapter = new ArrayAdapter<PetBreedBean>(this, R.layout.pet_breed_choice_three_item, R.id.name, mBreeds) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills R.id.name from toString(); the next line replaces that with
                // the breed's name, while toString() is kept for the letter.
                View view = super.getView(position, convertView, parent);
                PetBreedBean breed = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(breed.name);
                TextView letter = (TextView) view.findViewById(R.id.letter);
                // A letter heads only the first breed of its group; the whole-race row has none.
                boolean first = breed.id > 0 && (position == 0 || !breed.toString().equals(getItem(position - 1).toString()));
                letter.setVisibility(mShowLetter && first ? View.VISIBLE : View.GONE);
                letter.setText(breed.toString());
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into mBreeds because the list has no header rows; with
                // showAll, position 0 returns the whole-race bean.
                setResult(RESULT_OK, new Intent().putExtra("result", mBreeds.get(position)));
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Loading starts after creation, once the adapter and the loading view exist for the
        // callbacks to use.
        loadBreeds();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    private void loadBreeds() {
        // Any earlier request is cancelled first, so a retry from the fail view leaves only one
        // listener writing into mBreeds.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getHotPetRaces(getLoginAccount(), true, mRaceId, new Listener<GetHotPetBreedsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetHotPetBreedsBean result) {
                show(result);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the loading state stays up until onNext or onError replaces it.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetHotPetBreedsBean result) {
                show(result);
                // Checked after show: with showAll the list holds at least the whole-race row, so
                // it never counts as empty.
                if (mBreeds.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1390));
                } else {
                    mLoadingView.setLoading(false);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure after cached rows are shown keeps those rows on screen; the fail view
                // and its retry appear only when nothing is listed.
                if (mBreeds.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadBreeds();
                        }
                    });
                }
            }
        });
    }

    private void show(GetHotPetBreedsBean result) {
        // Rebuilt from scratch on every call, so a cached result followed by the network result
        // never doubles the rows.
        mBreeds.clear();
        if (mShowAll) {
            PetBreedBean all = new PetBreedBean();
            all.raceId = mRaceId;
            all.name = mRaceName;
            all.icon = mRaceIcon;
            mBreeds.add(all);
        }
        if (result != null && result.breeds != null) {
            // Sorting a copy leaves result.breeds in its given order. Rows compare by toString(),
            // which puts rows with equal strings next to each other, as the header test in getView
            // expects. The whole-race row is added before this and is never sorted.
            List<PetBreedBean> sorted = new ArrayList<>(result.breeds);
            Collections.sort(sorted, new Comparator<PetBreedBean>() {
                @Override
                public int compare(PetBreedBean a, PetBreedBean b) {
                    return a.toString().compareTo(b.toString());
                }
            });
            mBreeds.addAll(sorted);
        }
        mAdapter.notifyDataSetChanged();
    }
}

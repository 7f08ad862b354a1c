/*
 * Shows one pet's recorded track for a chosen day on an AMap map, lets the user replay it, and
 * lets them switch pet and date. The pet list comes from the "pets" argument and the starting pet
 * from the stored last choice. Picking a pet, a pager date or a calendar date all end in
 * getPetLocationList, which cancels the earlier request, clears the map and draws the new points
 * as an avatar marker, a polyline and start and end markers. Replay hands the shared mMarker and
 * mPolyline to a TrackRunnable run on AsyncExecutor, whose callbacks switch the play button back
 * on the UI thread.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.TrackRunnable;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import callara.client.android.petstar.ui.location.utils.AmapUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 轨迹回放页面
 */
public class HardwareTrackAMapFragment extends PetstarFragment {

    /**
     * Taken from mMapView in initMapView; every camera move and overlay (markers, polyline) goes
     * through it.
     */
    private AMap mAMap;
    private MapView mMapView;
    private AmapUtils mAmapUtils;
    private TitleBar mTitleBar;
    /**
     * Dimming layer shown together with the pet picker; a tap on it closes the picker.
     */
    private View mBackgroundView;
    /**
     * A GridView despite the name; initView sizes its width and columns from the pet count.
     */
    private GridView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private LayoutInflater mLayoutInflater;
    private DateSwitchViewPager mDateSwitchViewPager;
    private ImageView mTrackIcon;
    private TextView mTrackText;
    private View mTrackLayout;

    /**
     * Picker container that showPets and hidePets slide by animating translationY.
     */
    private View mChoosePetLayout;
    private SimpleDraweeView mPublicPetIcon;
    private View mFragmentView;

    /**
     * Filled from the "pets" argument or replaced by an empty list; the adapter reads it directly,
     * so changes only show after notifyDataSetChanged.
     */
    private List<PetBean> mAllPetList = new ArrayList<>();
    /**
     * Pet whose track is shown; null until selectPet accepts one, and its id is compared to skip
     * reselecting the same pet.
     */
    private PetBean mChoosePet;
    /**
     * Starts as the raw current time, not the start of the day; the item click and
     * onActivityResult paths truncate it with TimeUtils.getDayMills.
     */
    private long mSelectTime = System.currentTimeMillis();
    /**
     * Built lazily in track(), executed again to resume after a pause, and set to null in stopDraw
     * so the next play builds a fresh one.
     */
    private TrackRunnable mTrackRunnable;
    /**
     * Held so a new load, a dismissed progress dialog or onRelease can cancel the pending location
     * request; cleared when the request finishes.
     */
    private Controller mLastGetPetLocationController;
    /**
     * Only the most recent date-mark request is kept, so loading a new pager page cancels the
     * earlier page's request.
     */
    private Controller mLastController;

    /**
     * Exists only when the day has at least two points, because setPolyline returns before
     * creating it for a single point.
     */
    private Polyline mPolyline;
    /**
     * Cleared and refilled on each location result; index 0 is the start point and the last index
     * is the end point.
     */
    private final List<TrackLocationBean> mTrackList = new ArrayList<>();
    /**
     * Created only after the avatar download finishes, so it can stay null for a while after the
     * points have been drawn.
     */
    private Marker mMarker;
    /**
     * Marker background image that setPetMarker places under the round pet avatar.
     */
    private BitmapDrawable mBitmapDrawableBlue;
    private Marker mMarkerStart;
    private Marker mMarkerEnd;

    public static HardwareTrackAMapFragment newInstance() {
        return new HardwareTrackAMapFragment();
    }

    /**
     * Keeps the inflater for the adapter's row views; the page layout itself is inflated without a
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_track_amap, null, false);
        return mFragmentView;
    }

    /**
     * The order matters: initBundle must fill mAllPetList before the title bar and grid are sized
     * from it, and the marker background must be loaded before selectPet starts a request whose
     * result builds the avatar marker.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBundle();
        initTitleBar();
        initMapView(savedInstanceState);
        initView();
        mBitmapDrawableBlue = (BitmapDrawable) getResources().getDrawable(R.drawable.location_marker_bg_blue);
        selectPet(initSelectPet());
    }

    private void initBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The argument must hold a serializable List of PetBean; anything else fails at this
            // cast.
            mAllPetList = (List<PetBean>) mBundle.getSerializable("pets");
        }
        if (mAllPetList == null || mAllPetList.isEmpty()) {
            // An empty or missing "pets" list finishes the activity; setup continues with an
            // empty list and no pet is selected.
            mAllPetList = new ArrayList<>();
            getActivity().finish();
        }
    }

    /**
     * With exactly one pet the picker dot is hidden and the avatar gets no click listener, so the
     * picker can never open.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) mFragmentView.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getActivity().finish();
            }
        });

        //背景
        mBackgroundView = mFragmentView.findViewById(R.id.background_layout);
        mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                hidePets();
            }
        });

        //标题栏 头像
        mPublicPetIcon = (SimpleDraweeView) mFragmentView.findViewById(R.id.public_pet_icon);
        if (mAllPetList.size() == 1) {//只有一只宠物
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            //选择宠物
            mPublicPetIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    switchPetsListShown();
                }
            });
        }


        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_377));
        mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult checks for before it reads the
                // returned day.
                PetCalendarActivity.launchForTrack(getActivity(), mChoosePet.id, mSelectTime, 1);
                HardwareStatistics.addStatisticEvent(31007012);
            }
        });
    }

    /**
     * AmapUtils gets the saved state and the map view id, and supplies the MapView whose lifecycle
     * the fragment forwards below.
     */
    private void initMapView(Bundle savedInstanceState) {
        mAmapUtils = new AmapUtils(getActivity(), savedInstanceState, R.id.mapview);
        mMapView = mAmapUtils.getMapView();
        mAMap = mMapView.getMap();
        mAMap.setMapTextZIndex(2);

    }


    private void initView() {
        mTrackIcon = (ImageView) mFragmentView.findViewById(R.id.track_icon);
        mTrackText = (TextView) mFragmentView.findViewById(R.id.track_text);

        mChoosePetLayout = mFragmentView.findViewById(R.id.pets_recycler_view_layout);
        mChoosePetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePets();
            }
        });

        mTrackLayout = mFragmentView.findViewById(R.id.track_layout);
        mTrackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Replay is allowed only with a polyline (two or more points) and a finished
                // avatar marker, so a single-point day or a pending download ignores the tap.
                if (mPolyline != null && mMarker != null) {
                    // Starts playback when no runnable exists or it is stopped or paused; track()
                    // executes the same paused runnable again. A running replay is paused instead.
                    if (mTrackRunnable == null || mTrackRunnable.isStop() || mTrackRunnable.isPause()) {
                        track();
                    } else {
                        mTrackRunnable.pauseDraw();
                    }
                    HardwareStatistics.addStatisticEvent(31007013);
                }

            }
        });

        mRecyclerView = (GridView) mFragmentView.findViewById(R.id.pets_recycler_view);
        // Grid width is 72dp per pet, capped at screen width; for example 3 pets give dp2px(216),
        // while 10 pets give 720dp, which usually exceeds the screen and is cut to its width.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mAllPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.width = width;
        mRecyclerView.setLayoutParams(params);
        // Columns are capped at 4; with a 300px width and 3 pets each column is 100px. Zero pets
        // keeps the column width at 0 and avoids a division by zero.
        int column = mAllPetList.size() > 4 ? 4 : mAllPetList.size();
        int columWidth = 0;
        if (column > 0) {
            columWidth = width / column;
        }
        mRecyclerView.setColumnWidth(columWidth);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetBean mPet = (PetBean) parent.getAdapter().getItem(position);
                if (mPet != null) {
                    // Choosing another pet resets the day to the start of today and highlights it;
                    // tapping the current pet keeps the chosen day, and selectPet then returns
                    // early.
                    if (mChoosePet == null || mPet.id != mChoosePet.id) {
                        mSelectTime = TimeUtils.getDayMills(System.currentTimeMillis());
                        mDateSwitchViewPager.refreshSelect(mSelectTime);
                    }
                    selectPet(mPet);
                    // Runs after selectPet, so mChoosePet is already updated when
                    // loadDateTrackData reads it.
                    mDateSwitchViewPager.reInit();
                }

            }
        });


        mDateSwitchViewPager = (DateSwitchViewPager) mFragmentView.findViewById(R.id.date_switch);
        // Highlights the start of today, while mSelectTime still holds the unrounded current time
        // set at field init.
        mDateSwitchViewPager.refreshSelect(TimeUtils.getDayMills(System.currentTimeMillis()));
        // A date tap reloads the track for that day; each page the pager creates asks which days
        // in its range have data.
        mDateSwitchViewPager.setOnDateSelectListener(new DateSwitchViewPager.DateListener() {
            @Override
            public void onDateSelect(long date) {
                selectDate(date);
            }

            @Override
            public void onViewInstantiate(final DateSwitchViewPager.SimpleCalendarPageHolder view, long startTime, long endTime) {
                loadDateTrackData(view, startTime, endTime);
            }
        });
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);

    }


    /**
     * Reached after handleNoData requests the device location. The map first pans to it over 300
     * ms and zooms to 18 only in onFinish, so the zoom follows the pan; a cancelled pan leaves the
     * zoom unchanged.
     */
    @Override
    public void onGetClientLocation(ClientLatLng latLng, boolean isLastLocation) {
        super.onGetClientLocation(latLng, isLastLocation);
        if (latLng != null) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(
                    new com.amap.api.maps.model.LatLng(latLng.latitude, latLng.longitude)), 300,
                    new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mAMap.animateCamera(CameraUpdateFactory.zoomTo(18f));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * 刷新默认头像
     */
    public void refreshDefaultPetIcon(PetBean petBean) {
        if (petBean != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
            String icon = petBean.icon;
            if (!TextUtils.isEmpty(icon) && icon.indexOf("http") == 0) {
                icon = ImageDisplayer.getWebP160PicUrl(icon);
            }
            mPublicPetIcon.setImageURI(UriUtils.parseUri(icon));
        }
    }

    /**
     * Flipped before the animations finish, so a second tap during an animation reverses direction
     * right away.
     */
    private boolean isPetsShow;

    private boolean isPetsShow() {
        return isPetsShow;
    }

    private void switchPetsListShown() {
        if (!isPetsShow()) {
            showPets();
        } else {
            hidePets();
        }
    }

    /**
     * Slides the picker down by 421dp on full-screen devices or 396dp otherwise, making it visible
     * when the animation starts, and refreshes the adapter so the selection overlay matches
     * mChoosePet.
     */
    private void showPets() {
        isPetsShow = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421f : 396f));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mChoosePetLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
        mBackgroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Slides the picker up by 421dp and sets it GONE only when the animation ends, while the
     * dimming layer hides at once. selectPet also calls it, so every pet change leaves the picker
     * closed.
     */
    private void hidePets() {
        mTitleBar.setTitleViewIsGone();
        mPublicPetIcon.setVisibility(View.VISIBLE);
        isPetsShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", -ScreenUtils.dp2px(getContext(), 421f));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mChoosePetLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
        mBackgroundView.setVisibility(View.GONE);
    }

    /**
     * Returns null only for an empty list. A stored id of -1 means no earlier choice; a stored id
     * missing from the list (for example 7 when the pets are 3 and 5) also falls back to the first
     * pet.
     */
    private PetBean initSelectPet() {
        if (mAllPetList.isEmpty()) {
            return null;
        }
        long lastPetId = HardwarePreferencesStore.getLastChoiceTrackPet(getLoginAccount());
        if (lastPetId != -1) {
            for (PetBean petBean : mAllPetList) {
                if (petBean.id == lastPetId) {
                    return petBean;
                }
            }

            return mAllPetList.get(0);
        } else {
            return mAllPetList.get(0);
        }
    }

    /**
     * A null pet or the pet already shown returns early, so no reload or preference write happens.
     * The choice is saved per login account and read back by initSelectPet.
     */
    private void selectPet(PetBean petBean) {
        if (petBean == null || (mChoosePet != null && petBean.id == mChoosePet.id)) {
            return;
        }
        mChoosePet = petBean;
        refreshDefaultPetIcon(mChoosePet);
        hidePets();
        HardwarePreferencesStore.saveLastChoiceTrackPet(getLoginAccount(), mChoosePet.id);
        //获取宠物轨迹并显示
        getPetLocationList();
    }

    /**
     * 获取轨迹回放
     */
    private void getPetLocationList() {
        cancelController(mLastGetPetLocationController);
        HardwareController.getInstance().getPetLocationList(getLoginAccount(), mChoosePet.id, mSelectTime, new Listener<LocationsBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastGetPetLocationController = controller;
                // Closing the progress dialog cancels whichever request the field still holds, so
                // backing out of the dialog aborts the load.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastGetPetLocationController);
                    }
                });

                // Replay is stopped before the overlays are removed, so the runnable no longer
                // moves the marker or reads the polyline while they are replaced.
                stopDraw();
                if (mMarker != null) {
                    mMarker.remove();
                    mMarker = null;
                }

                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                }

                if (mMarkerStart != null) {
                    mMarkerStart.remove();
                    mMarkerStart = null;
                }

                if (mMarkerEnd != null) {
                    mMarkerEnd.remove();
                    mMarkerEnd = null;
                }

            }

            @Override
            public void onNext(Controller controller, LocationsBean result) {
                // Cleared before the dialog closes, because the dismiss listener cancels whatever
                // this field still holds.
                mLastGetPetLocationController = null;
                getDialogModule().dismissDialog();
                mTrackList.clear();
                mTrackList.addAll(result.getTrackLocationList());
                // Non-empty data shows the play control, places the avatar at the first point and
                // draws the route; an empty day falls back to the device location.
                if (!mTrackList.isEmpty()) {
                    mTrackLayout.setVisibility(View.VISIBLE);
                    setPetMarker(mTrackList.get(0));
                    setPolyline();
                } else {
                    //没有数据
                    handleNoData();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mLastGetPetLocationController = null;
                getDialogModule().dismissDialog();
                // A failed load is shown like an empty day, plus a toast with the error detail.
                handleNoData();
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    /**
     * 设置宠物位置
     */
    private void setPetMarker(final TrackLocationBean locationBean) {
        PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), ImageDisplayer.getS60PicUrl(mChoosePet.icon), new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                if (mMarker == null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    // If combining the avatar with the blue background returns null, the plain
                    // round avatar is used instead.
                    Bitmap bitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawableBlue.getBitmap(), 25);
                    if (bitmap != null) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(result));
                    }

                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(locationBean.getLatLng());
                    mMarker = mAMap.addMarker(markerOptions);
                } else {
                    mMarker.setPosition(locationBean.getLatLng());
                }

            }
        });

    }

    /**
     * 无数据
     */
    private void handleNoData() {
        mTrackLayout.setVisibility(View.INVISIBLE);
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        getLocationModule().getClientLocation(true, false, true, true);
    }

    /**
     * 加载有轨迹的日期
     */
    private void loadDateTrackData(final DateSwitchViewPager.SimpleCalendarPageHolder view, long startTime, long endTime) {
        if (mChoosePet == null) {
            return;
        }
        cancelController(mLastController);
        mLastController = HardwareController.getInstance().getSportsHistory(getLoginAccount(), mChoosePet.id, startTime + "," + endTime, new Listener<List<Long>>() {

            @Override
            public void onCacheComplete(Controller controller, List<Long> result) {
                view.bindData(result);
            }

            @Override
            public void onNext(Controller controller, List<Long> result) {
                view.bindData(result);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    /**
     * Stores the time unchanged; callers pass a day value, and the track reloads for the current
     * pet.
     */
    private void selectDate(long time) {
        mSelectTime = time;
        getPetLocationList();
    }

    /**
     * Must only run with a non-empty list. A single point just pans there over 300 ms and then
     * zooms to 16, with no polyline or start and end markers.
     */
    private void setPolyline() {
        if (mTrackList.size() < 2) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(mTrackList.get(0).getLatLng()), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mAMap.animateCamera(CameraUpdateFactory.zoomTo(16f));
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }

        // With 5 points the start marker sits at index 0 and the end marker at index 4.
        if (mMarkerStart == null) {
            MarkerOptions markerOptionsStart = new MarkerOptions();
            markerOptionsStart.position(mTrackList.get(0).getLatLng());
            markerOptionsStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_start));
            mMarkerStart = mAMap.addMarker(markerOptionsStart);
        } else {
            mMarkerStart.setPosition(mTrackList.get(0).getLatLng());
        }


        // Built on first use; otherwise its points are replaced, so the line always matches the
        // whole of mTrackList.
        if (mPolyline == null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            for (TrackLocationBean trackLocationBean : mTrackList) {
                polylineOptions.add(trackLocationBean.getLatLng());
            }

            mPolyline = mAMap.addPolyline(polylineOptions.
                    width(8).geodesic(true).color(Color.argb(255, 87, 136, 254)));
        } else {
            List<LatLng> list = new ArrayList<>();
            for (TrackLocationBean trackLocationBean : mTrackList) {
                list.add(trackLocationBean.getLatLng());
            }
            mPolyline.setPoints(list);
        }

        if (mMarkerEnd == null) {
            MarkerOptions markerOptionsEnd = new MarkerOptions();
            markerOptionsEnd.position(mTrackList.get(mTrackList.size() - 1).getLatLng());
            markerOptionsEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_end));
            mMarkerEnd = mAMap.addMarker(markerOptionsEnd);
        } else {
            mMarkerEnd.setPosition(mTrackList.get(mTrackList.size() - 1).getLatLng());
        }

        // 缩放地图，使所有Marker覆盖整个区域
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (TrackLocationBean trackLocationBean : mTrackList) {
            b.include(trackLocationBean.getLatLng());
        }

        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(),
                ScreenUtils.dp2px(getContext(), 48)));
    }

    /**
     * The callbacks may run off the main thread, so each UI change is posted with runOnUiThread.
     * getPetMarker and getPolyline give the runnable the current overlays, and a stopped replay
     * puts the avatar back at the first point.
     */
    private void track() {
        if (mTrackRunnable == null) {
            mTrackRunnable = new TrackRunnable();
            mTrackRunnable.setOnTrackRunnableListener(new TrackRunnable.OnTrackRunnableCallback() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(false);
                        }
                    });
                }

                @Override
                public void onStop() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(true);
                            if (!mTrackList.isEmpty()) {
                                setPetMarker(mTrackList.get(0));
                            }
                        }
                    });

                }

                @Override
                public void onPause() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(true);
                        }
                    });
                }

                @Override
                public Marker getPetMarker() {
                    return mMarker;
                }

                @Override
                public Polyline getPolyline() {
                    return mPolyline;
                }
            });
        }
        // Each tap executes the same runnable again, which is how a paused replay continues.
        AsyncExecutor.getInstance().execute(mTrackRunnable);
    }

    /**
     * Drops the runnable so the next play builds a new one, then resets the button to play and
     * moves the avatar back to the first point. It is called before each load, in onStop and in
     * onRelease.
     */
    private void stopDraw() {
        if (mTrackRunnable != null) {
            mTrackRunnable.stopDraw();
            mTrackRunnable = null;
        }
        setTrackIcon(true);
        if (!mTrackList.isEmpty()) {
            setPetMarker(mTrackList.get(0));
        }
    }

    /**
     * true shows the play text and icon, false shows the pause state. It posts to the UI thread
     * itself, so any thread may call it.
     */
    private void setTrackIcon(final boolean isStop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStop) {
                    mTrackText.setText(PetStringUtil.getString(R.string.pet_text_1151));
                    mTrackIcon.setBackgroundResource(R.drawable.track_on);
                } else {
                    mTrackText.setText(PetStringUtil.getString(R.string.pet_text_336));
                    mTrackIcon.setBackgroundResource(R.drawable.track_stop);
                }

            }
        });
    }

    /**
     * The AMap MapView needs the fragment lifecycle forwarded to it; the resume, pause, save and
     * destroy overrides below each pass one call on.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Leaving the screen stops replay so the background runnable stops driving the marker.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopDraw();
    }

    /**
     * Also cancels both pending requests so their listeners do not touch views after release.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        stopDraw();
        cancelController(mLastGetPetLocationController);
        cancelController(mLastController);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class PetViewHolder {

        public PetViewHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }

        public SimpleDraweeView icon;
        public TextView name;
        public ImageView selectView;
    }

    /**
     * Rows mirror mAllPetList and mark the pet held in mChoosePet.
     */
    private class PetsRecyclerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAllPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mAllPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }

            PetBean petBean = mAllPetList.get(position);
            String icon = petBean.icon;
            if (!TextUtils.isEmpty(icon) && icon.indexOf("http") == 0) {
                icon = ImageDisplayer.getWebP160PicUrl(icon);
            }
            holder.icon.setImageURI(UriUtils.parseUri(icon));

            ArrayList<Drawable> drawables = new ArrayList<>();
            // The selected pet gets an overlay drawable and its check view. The hierarchy is
            // rebuilt on every bind, so a recycled row never keeps an earlier overlay.
            if (mChoosePet != null && mChoosePet.id == petBean.id) {
                drawables.add(getResources().getDrawable(R.drawable.cc507daf));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setOverlays(drawables).build();
            // Avatars are clipped to a circle, with any overlay drawn inside the same rounded
            // hierarchy.
            genericDraweeHierarchy.setRoundingParams(RoundingParams.asCircle());
            holder.icon.setHierarchy(genericDraweeHierarchy);

            holder.name.setText(petBean.name);
            return convertView;
        }
    }

    /**
     * Handles only request code 1 from the title bar's calendar button with the day result. A
     * missing "time" extra becomes 0 before truncation to the day; the pager is highlighted and
     * the track reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == PetCalendarActivity.RESULT_DAY) {
            long timeMills = data.getLongExtra("time", 0);
            mSelectTime = TimeUtils.getDayMills(timeMills);
            mDateSwitchViewPager.refreshSelect(mSelectTime);

            selectDate(mSelectTime);
        }
    }
}

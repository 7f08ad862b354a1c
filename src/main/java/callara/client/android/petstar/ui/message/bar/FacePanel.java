/*
 * Builds the face panel in code: a frame of stacked pages over a scrollable tab row, with page i
 * paired to tab i. The emoji page is added first. When sticker faces are wanted, FaceController's
 * face sources arrive asynchronously and each one adds a MapFacePageView and its tab. showPage
 * makes one page visible and selects its tab. The sticker listener and the panel size are stored
 * in fields, so pages built after a setter call still receive the current values.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel under a text box: the emoji pages, and (with sticker faces) one page per face
 * pack on the device. A row of tabs at the bottom switches between them; the first tab is the
 * emoji.
 */
public class FacePanel extends LinearLayout {
    private final FrameLayout mPages;
    private final LinearLayout mTabs;
    private final IconFacePageView mIconFacePage;
    /**
     * Sticker pages in the order their tabs were added, after the emoji tab; the setters walk this
     * list.
     */
    private final List<MapFacePageView> mMapFacePages = new ArrayList<>();
    /**
     * Remembered so sticker pages that arrive after setOnMapFaceItemClickedListener still get the
     * listener.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListener;
    private int mWidth;
    private int mHeight;

    public FacePanel(Context context, int width, int height, boolean withMapFaces) {
        super(context);
        setOrientation(VERTICAL);
        mWidth = width;
        mHeight = height;
        mPages = new FrameLayout(context);
        // Height 0 with weight 1 lets the pages take whatever height the tab row leaves.
        addView(mPages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        HorizontalScrollView tabsScroll = new HorizontalScrollView(context);
        mTabs = new LinearLayout(context);
        tabsScroll.addView(mTabs);
        addView(tabsScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mIconFacePage = new IconFacePageView(context, width, pageHeight());
        // Added first, so the emoji page and its tab sit at index 0, which showPage(0) below
        // selects.
        addPage(mIconFacePage, "\uD83D\uDE00");
        if (withMapFaces) {
            // Answered after the constructor may already have returned; each source then adds a
            // hidden page and a new tab, and the current selection stays put.
            FaceController.getInstance().getFaceSourceList(AccountManager.getInstance().getLoginAccount(), new Listener<List<FaceSourceBean>>() {
                @Override
                public void onNext(Controller controller, List<FaceSourceBean> sources) {
                    if (sources != null) {
                        for (FaceSourceBean source : sources) {
                            MapFacePageView page = new MapFacePageView(getContext(), source, mWidth, pageHeight());
                            page.setOnMapFaceListener(mOnMapFaceListener);
                            mMapFacePages.add(page);
                            // Sticker tabs are labelled with their 1-based position among the
                            // sticker pages: the first source is "1", the second "2".
                            addPage(page, String.valueOf(mMapFacePages.size()));
                        }
                    }
                }
            });
        }
        // Runs before any sticker page exists, so only the emoji page shows at first.
        showPage(0);
    }

    /** The pages get the panel's height less the tab row. */
    private int pageHeight() {
        // The tab row's height is app_icon_size, the same size every tab gets. Example: a 600 px
        // panel with a 96 px icon size gives 504 px pages; a panel shorter than the icon size
        // gives 0 instead of a negative height.
        return Math.max(0, mHeight - getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
    }

    private void addPage(View page, String tabText) {
        page.setVisibility(GONE);
        mPages.addView(page);
        // Taken before the tab is added, so it equals the new page's index in mPages; pages and
        // tabs are always added in pairs.
        final int index = mTabs.getChildCount();
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setText(tabText);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(index);
            }
        });
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        mTabs.addView(tab, new LayoutParams(size, size));
    }

    private void showPage(int index) {
        // Relies on mPages and mTabs having the same number of children, which addPage keeps.
        for (int i = 0; i < mPages.getChildCount(); i++) {
            mPages.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
            mTabs.getChildAt(i).setSelected(i == index);
        }
    }

    public void setOnIconFaceItemClickedListener(IconFacePageView.OnIconFaceListener listener) {
        mIconFacePage.setOnIconFaceListener(listener);
    }

    public void setOnMapFaceItemClickedListener(MapFacePageView.OnMapFaceListener listener) {
        // Covers both orders: pages already built are updated here, and later ones read the field.
        mOnMapFaceListener = listener;
        for (MapFacePageView page : mMapFacePages) {
            page.setOnMapFaceListener(listener);
        }
    }

    /**
     * The stored size is also used by pages that arrive later from the face source callback.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mIconFacePage.setSize(width, pageHeight());
        for (MapFacePageView page : mMapFacePages) {
            page.setSize(width, pageHeight());
        }
    }
}

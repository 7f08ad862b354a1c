/*
 * Intercepts view creation during inflation. onCreateView scans a view's attributes for references
 * to resources whose entry names start with "skin_". When it finds any, it builds the view itself
 * through createView, records one SkinAttr per such attribute and applies the current skin at
 * once. The records stay in mSkinAttrs so that onEventMainThread can reapply all of them when a
 * SkinChangeEvent arrives. onActivityRelease drops both the bus registration made in
 * onActivityCreate and the list, which ends the module's references to the inflated views.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.skin.SkinManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Builds the views whose layout attributes point at "skin_*" resources, remembers those
 * attributes and applies SkinManager's resources to them, again on every SkinChangeEvent.
 */
public class SkinModule extends BaseModule {

    /**
     * Only resources whose entry name begins with this are recorded; all others inflate as usual.
     */
    private static final String SKIN_PREFIX = "skin_";
    /**
     * Packages tried in order for a tag without a dot, e.g. "TextView" is tried as
     * "android.widget.TextView" first.
     */
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private ModuleManager mModuleManager;
    /**
     * Holds the views strongly until onActivityRelease clears it. There is one entry per skinned
     * attribute, so a view with both textColor and background skinned appears twice.
     */
    private final List<SkinAttr> mSkinAttrs = new ArrayList<SkinAttr>();
    /**
     * Keeps the same subscriber from being registered twice, which EventBus rejects with an
     * exception, and skips unregistering when not registered.
     */
    private boolean mRegistered;

    /**
     * One skinned attribute of one view: the attribute's name as written in the layout, plus the
     * entry and type names of the resource it pointed at, which apply looks up by name in
     * SkinManager.
     */
    private static class SkinAttr {
        View view;
        String attrName;
        String entryName;
        String typeName;
    }

    public SkinModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    /**
     * Returns null (normal inflation) for views without skin attributes.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Stays null until a skinned attribute is found, so views without one allocate no list.
        List<SkinAttr> found = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String value = attrs.getAttributeValue(i);
            // Literal values and theme references ("?") are skipped; only "@" references can name
            // a resource.
            if (value == null || !value.startsWith("@")) {
                continue;
            }
            try {
                // Compiled layouts give references as "@" followed by the decimal id. A
                // non-numeric form fails parseInt and an unknown id fails getResourceEntryName,
                // and both end in the catch below. Example: a textColor pointing at colour
                // "skin_text" yields attrName "textColor", entryName "skin_text", typeName
                // "color".
                int id = Integer.parseInt(value.substring(1));
                String entryName = context.getResources().getResourceEntryName(id);
                if (entryName.startsWith(SKIN_PREFIX)) {
                    SkinAttr skinAttr = new SkinAttr();
                    skinAttr.attrName = attrs.getAttributeName(i);
                    skinAttr.entryName = entryName;
                    skinAttr.typeName = context.getResources().getResourceTypeName(id);
                    if (found == null) {
                        found = new ArrayList<SkinAttr>();
                    }
                    found.add(skinAttr);
                }
            } catch (Exception e) {
                // not a resource reference
            }
        }
        // Returning null lets the inflater create the view the normal way.
        if (found == null) {
            return null;
        }
        // If no package yields the class, the view comes back null and nothing is recorded, so the
        // found attributes are simply dropped.
        View view = createView(name, context, attrs);
        if (view != null) {
            for (SkinAttr skinAttr : found) {
                skinAttr.view = view;
                mSkinAttrs.add(skinAttr);
            }
            // Only this view's attributes are applied here, not the whole list.
            apply(found);
        }
        return view;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A dotted name is already a full class name, so it is tried once with a null prefix.
        String[] prefixes = name.indexOf('.') == -1 ? VIEW_PREFIXES : new String[]{null};
        for (String prefix : prefixes) {
            try {
                // The first package in which the class loads wins; a failure there moves on to the
                // next package.
                return inflater.createView(name, prefix, attrs);
            } catch (Exception e) {
                // try the next package
            }
        }
        return null;
    }

    /**
     * Called with one new view's attributes after inflation, or with the whole list on a skin
     * change. Any resource SkinManager returns null for leaves that attribute as it was inflated.
     */
    private void apply(List<SkinAttr> skinAttrs) {
        SkinManager skinManager = SkinManager.getInstance();
        for (SkinAttr skinAttr : skinAttrs) {
            View view = skinAttr.view;
            // The resource type decides the lookup: colour resources go through getColorStateList,
            // everything else through getDrawableByName.
            boolean isColor = "color".equals(skinAttr.typeName);
            if ("textColor".equals(skinAttr.attrName) && view instanceof TextView && isColor) {
                ColorStateList colors = skinManager.getColorStateList(skinAttr.entryName);
                if (colors != null) {
                    ((TextView) view).setTextColor(colors);
                }
            } else if ("background".equals(skinAttr.attrName)) {
                if (isColor) {
                    ColorStateList colors = skinManager.getColorStateList(skinAttr.entryName);
                    if (colors != null) {
                        // Only the list's default colour is used, so a background colour selector
                        // becomes one solid colour.
                        view.setBackgroundColor(colors.getDefaultColor());
                    }
                } else {
                    Drawable drawable = skinManager.getDrawableByName(skinAttr.entryName);
                    if (drawable != null) {
                        view.setBackgroundDrawable(drawable);
                    }
                }
            } else if ("src".equals(skinAttr.attrName) && view instanceof ImageView && !isColor) {
                Drawable drawable = skinManager.getDrawableByName(skinAttr.entryName);
                if (drawable != null) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Delivered on the main thread, since apply changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkinChangeEvent event) {
        apply(mSkinAttrs);
    }

    @Override
    public void onActivityCreateView(View contentView) {
    }

    @Override
    public void onActivityCreate() {
        if (!mRegistered) {
            mRegistered = true;
            EventBusUtil.getInstance().getCommonEventBus().register(this);
        }
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityFinish() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityRelease() {
        if (mRegistered) {
            mRegistered = false;
            EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        }
        // Drops the recorded views so they can go with the activity; a later event would find
        // nothing to apply.
        mSkinAttrs.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getModuleName() {
        return "SkinModule";
    }
}

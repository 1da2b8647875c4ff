/*
 * Keeps a weak handle on the last activity given to initService and routes every later call
 * through it. initService must run for an activity before the other methods can reach it. It adds
 * the action views once, wires the scanner and bag taps to Navigator sections and the reset button
 * to the registered RefineResetClickListener, and hands the bag icon to BagManager. The title,
 * visibility and button methods then look up the action bar or a view on demand, and do nothing if
 * the activity is gone or lacks that view.
 */
package com.welsavel.truereligion;

import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.truereligion.bag.BagAPI;

import java.lang.ref.WeakReference;

/**
 * Static access to the current activity's toolbar: its title, its visibility and its action views
 * (scanner, shopping bag with the cart count badge, and the refine screen's reset button). The
 * action views come from R.layout.app_toolbar_menu and are added to the toolbar once per activity.
 */
public class AppToolBarService {

    /**
     * Held weakly so this class never keeps a destroyed activity alive; every call made while no
     * activity is held does nothing.
     */
    private static WeakReference<AppCompatActivity> actRef = new WeakReference<>(null);

    /**
     * Held strongly, unlike the activity, and kept until setRefineResetClickListener is called
     * again; passing null removes it.
     */
    private static RefineResetClickListener refineResetClickListener;

    /**
     * The action view ids double as section ids, as with the drawer rows.
     */
    private static final View.OnClickListener menuOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For example, a tap on the scanner passes R.id.navScanner as the section.
            Navigator.navigate().toSection(view.getContext(), view.getId());
        }
    };

    private static final View.OnClickListener refineResetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap made before any listener is set does nothing.
            if (refineResetClickListener != null) {
                refineResetClickListener.onRefineResetClicked();
            }
        }
    };

    /**
     * Redraws the bag icon once BagManager has put a new badge layer into it.
     */
    private static final BagAPI.BagIconListener bagIconListener = new BagAPI.BagIconListener() {
        @Override
        public void onBagIconUpdated() {
            View bagIcon = findView(R.id.bagMenuIcon);
            if (bagIcon != null) {
                bagIcon.invalidate();
            }
        }
    };

    /**
     * Takes over the activity's toolbar (R.id.Toolbar, already its support action bar). Runs again
     * on every resume: the action views are added and the title set only the first time for a
     * toolbar; the bag icon is handed to BagManager every time.
     */
    public static void initService(AppCompatActivity activity, String title) {
        // Replaces the earlier reference, so every other method acts on the last activity that
        // called this.
        actRef = new WeakReference<>(activity);

        // The layout must contain a Toolbar with this id, or the cast or the calls below throw.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.Toolbar);
        // The bag icon marks that the menu was already added, so a second resume does not add a
        // second copy.
        if (toolbar.findViewById(R.id.bagMenuIcon) == null) {
            View menu = activity.getLayoutInflater().inflate(R.layout.app_toolbar_menu, toolbar, false);
            toolbar.addView(menu, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            // Set only on the first call, so later calls for the same toolbar ignore the title
            // argument.
            setTitle(title);
        }

        // The listeners are set again on every call, but they are the same static objects, so this
        // only repeats the wiring.
        toolbar.findViewById(R.id.navScanner).setOnClickListener(menuOnClick);
        toolbar.findViewById(R.id.toolbarRefineReset).setOnClickListener(refineResetOnClick);

        ImageView bagIcon = (ImageView) toolbar.findViewById(R.id.bagMenuIcon);
        bagIcon.setOnClickListener(menuOnClick);
        // The icon is a layer-list with the R.id.ic_badge layer that BagManager draws the count in.
        BagAPI.BagManager.INSTANCE.initialize(activity, (LayerDrawable) bagIcon.getDrawable());
        BagAPI.BagManager.INSTANCE.setBagIconListener(bagIconListener);
    }

    public static void setTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static void setTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    public static void hide() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public static void show() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Undoes what a screen may have changed before the next one shows: the toolbar is shown again
     * and the refine reset button hidden. Titles are left to the screens.
     */
    public static void restoreActionBar() {
        show();
        setToolbarRefineResetButton(false);
    }

    public static void setToolbarRefineResetButton(boolean show) {
        View refineReset = findView(R.id.toolbarRefineReset);
        if (refineReset != null) {
            // GONE rather than INVISIBLE, so the hidden button frees its space for the other
            // action views.
            refineReset.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One listener at a time; a later call replaces the earlier one.
     */
    public static void setRefineResetClickListener(RefineResetClickListener listener) {
        refineResetClickListener = listener;
    }

    private static ActionBar getActionBar() {
        AppCompatActivity activity = actRef.get();
        // Null when the activity was collected or has no support action bar set.
        return (activity != null) ? activity.getSupportActionBar() : null;
    }

    private static View findView(int viewId) {
        AppCompatActivity activity = actRef.get();
        return (activity != null) ? activity.findViewById(viewId) : null;
    }

    public interface RefineResetClickListener {
        void onRefineResetClicked();
    }
}

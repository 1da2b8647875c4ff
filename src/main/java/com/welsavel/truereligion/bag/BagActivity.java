/*
 * Hosts the shopping bag as a standalone screen on top of MainActivity. onCreate hands a new
 * BagFragment to the inherited navigator. The fragment builds a BagView and a BagPresenter, links
 * them and asks the view to load the cart. On each resume the fragment locks both drawers, stops
 * app bar scrolling and wires the close button to back, and back simply finishes the activity. The
 * session, app rater and initial-fragment hooks are overridden empty, so this screen skips that
 * setup.
 */
package com.welsavel.truereligion.bag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.Section;

import java.lang.ref.WeakReference;

/**
 * A special presentation of the activity to show the Bag. This activity provides a
 * context for the checkout on a standalone basis with all the fragments to presented
 * in the proper context of a "transaction".
 */
public class BagActivity extends MainActivity {

    public static final String TAG = BagActivity.class.getCanonicalName();

    public static class BagFragment extends Fragment {

        /**
         * Only weak references are kept, so these can read null once the view and presenter are
         * released.
         */
        protected WeakReference<BagPresenter> bagPresenterRef;
        protected WeakReference<BagView> bagViewRef;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(false);
            
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A fresh view and presenter pair is built on every onCreateView call, and
            // setPresenter is applied before loadCart runs.
            BagView bagView = new BagView(getContext());

            BagPresenter bagPresenter = new BagPresenter(getContext(), bagView);
            bagView.setPresenter(bagPresenter);
            bagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));
            bagView.loadCart();

            bagPresenterRef = new WeakReference<>(bagPresenter);
            bagViewRef = new WeakReference<>(bagView);

            // The local bagView still holds the view strongly, so get() here returns the view just
            // built.
            return bagViewRef.get();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Redone on every resume, so the drawer locks and close button apply again whenever
            // the fragment comes back to the front.
            configureNavigator();

            // Display page name from Section as title
            AppToolBarService.setTitle(Section.BAG.getDisplayName(getActivity()));

        }

        protected void configureNavigator(){
            Navigator navigator = Navigator.navigate();
            navigator.lockDrawer(true, Gravity.LEFT);
            navigator.lockDrawer(true, Gravity.RIGHT);
            navigator.enableAppBarScroll(false);
            // The close button calls the activity's onBackPressed, which in BagActivity calls
            // finish().
            navigator.enableCloseButton(onUpClicked);
        }

        protected final View.OnClickListener onUpClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator.toFragment(new BagFragment());
    }

    @Override
    public void onBackPressed() {
        // Back ends the activity directly; super.onBackPressed is not called.
        finish();
    }

    @Override
    protected void configureSession() {
        // do nothing
    }

    @Override
    protected void startAppRater() {
        // do nothing
    }

    @Override
    protected void addInitialFragment() {
        // do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the back arrow whenever the activity pauses.
        Navigator.navigate().showBackArrow(false);
    }

}

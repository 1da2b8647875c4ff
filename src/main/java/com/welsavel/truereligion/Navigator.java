/*
 * Routes every screen change in the app through one process-wide navigator that holds the main
 * activity weakly, along with its fragment manager, toolbar, drawer and tab layout. Drawer clicks
 * and calls from other screens become either fragment replacements in one container or new
 * activities. Fragment changes go through addFragment, which posts to a main-thread handler and
 * drops the change if the activity is flagged paused at that moment, so setIsActivityPaused has to
 * follow the activity's pause and resume. buildNavigator has to run before post, postDelayed or
 * any navigation call, because it creates the handler and the activity reference. configure then
 * wires the drawer toggle, inbox icon, nav rows and sign-in popup, and replays any section stored
 * by finishAndGo or toMainThenSection.
 */
package com.welsavel.truereligion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.promos.promo.Promo;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.truereligion.account.AccountLandingFragment;
import com.welsavel.truereligion.account.AccountLoginFragment;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.account.CreateAccountFragment;
import com.welsavel.truereligion.bag.BagActivity;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.order.OrderCompletedFragment;
import com.welsavel.truereligion.checkout.order.OrderSummaryFragment;
import com.welsavel.truereligion.checkout.payment.PaymentActivity;
import com.welsavel.truereligion.checkout.payment.PaymentFragment;
import com.welsavel.truereligion.checkout.shipping.ShippingFragment;
import com.welsavel.truereligion.home.HomeFragment;
import com.welsavel.truereligion.inbox.InboxListFragment;
import com.welsavel.truereligion.moments.MomentsFragment;
import com.welsavel.truereligion.moments.add.AddMomentsFragment;
import com.welsavel.truereligion.navigation.StatefulNavItem;
import com.welsavel.truereligion.products.ProductBarcodeScannerActivity;
import com.welsavel.truereligion.products.browse.BrowseProductsFragment;
import com.welsavel.truereligion.products.collection.ProductCollectionFragment;
import com.welsavel.truereligion.products.collection.SortAndFilters;
import com.welsavel.truereligion.products.details.ProductDetailActivity;
import com.welsavel.truereligion.products.details.ProductDetailFragment;
import com.welsavel.truereligion.products.details.info.ProductInfoActivity;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.products.details.zoom.ProductZoomActivity;
import com.welsavel.truereligion.products.search.SharedFiltersToApply;
import com.welsavel.truereligion.products.search.filter.RefineFragment;
import com.welsavel.truereligion.products.search.sort.SortFilterBuckets;
import com.welsavel.truereligion.products.search.sort.SortFragment;
import com.welsavel.truereligion.promos.PromosDetail;
import com.welsavel.truereligion.promos.PromosFragment;
import com.welsavel.truereligion.webview.WebViewFragment;
import com.welsavel.truereligion.stores.StoreDetailFragment;
import com.welsavel.truereligion.stores.StoresListFragment;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.IonBitmapCache;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single-constant enum, so INSTANCE is created once by the class loader and is the object that
 * both navigate and buildNavigator return.
 */
public enum Navigator {

    INSTANCE;
    /**
     * Pages that toSection opens in a WebViewFragment for the social entry and the help entries of
     * the drawer; each one is paired with a title string from resources.
     */
    private final String SOCIAL_URL = "https://www.instagram.com/acmeapparel/?hl=en";
    private final String ORDER_STATUS_URL = "https://www.acmeapparel.example/orderstatus?noheader=y";
    private final String GIFT_CARD_URL = "https://www.acmeapparel.example/on/demandware.store/Sites-AcmeApparel-Site/default/GiftCard-GiftCardBalance?page=balancechecker?noheader=y";
    private final String SHIPPING_URL = "http://www.acmeapparel.example/faq.html/#/returns?noheader=y";
    private final String PRIVACY_URL = "https://www.acmeapparel.example/privacy-policy.html?noheader=y";
    private final String TERMS_URL = "https://www.acmeapparel.example/terms-of-use.html?noheader=y";
    private final String SUPPLY_ACT_URL = "http://www.acmeapparel.example/company-supply-chains-act.html?noheader=y";

    /**
     * Weak, so the process-wide enum does not keep a finished MainActivity alive; every use calls
     * get and does nothing when it returns null. It starts empty, so get returns null until
     * buildNavigator runs.
     */
    private static WeakReference<MainActivity> actRef = new WeakReference<>(null);

    /**
     * Bound to the main looper by buildNavigator; every posted fragment transaction and menu
     * update runs on it. It is static and created only once, so later rebuilds reuse it.
     */
    private static Handler uiHandler;
    /**
     * Starts true, so posted navigation is skipped until setIsActivityPaused(false) is called. It
     * is atomic so posted runnables see the latest value set from another thread.
     */
    private static final AtomicBoolean isActivityPaused = new AtomicBoolean(true);

    private AccountService accountService;

    private FragmentManager fragMngr;
    private int fragmentContainerId;

    private DrawerLayout drawerLayout;

    private TextView navHeaderAccountName;
    private View navHeaderAccountDropdown;
    private View navDrawer;

    private View inboxMenuIcon;
    @SuppressWarnings("unused")
    private View bagMenuIcon;
    private ImageView inStoreToggle;
    private View scanMenuIcon;

    private TextView popupText;
    private PopupWindow popupWindow;
    private Toolbar toolbar;
    private ActionBarDrawerToggle abToggle;

    private TabLayout tabLayout;

    /**
     * Section to open on the next configure call; finishAndGo and toMainThenSection set it, and
     * configure clears it after navigating there.
     */
    private Section pendingSection;

    private StatefulNavItem homeNavItem;
    private StatefulNavItem shopNavItem;
    private StatefulNavItem socialNavItem;
    private StatefulNavItem storesNavItem;
    private StatefulNavItem accountNavItem;

    private LinkedList<StatefulNavItem> navItems = new LinkedList<>();

    @SuppressWarnings("unused")
    public static Navigator buildNavigator(MainActivity act, Toolbar mainToolbar, DrawerLayout drawer, Integer navDraweView, int fragmentViewId){
        // Both are required: the activity becomes the weak reference target, and the toolbar is
        // used for the drawer toggle and the menu icons.
        if(act == null || mainToolbar== null) throw new IllegalArgumentException();
        // Created only on the first build; later builds keep the same main-thread handler.
        if(uiHandler == null) uiHandler = new Handler(Looper.getMainLooper());

        actRef = new WeakReference<>(act);

        // Each build points the singleton at the new activity's views, replacing the previous
        // fragment manager, toolbar and drawer.
        INSTANCE.configure(act, mainToolbar, drawer, navDraweView, fragmentViewId);
        return INSTANCE;
    }

    public static Navigator navigate(){
        return INSTANCE;
    }

    /**
     * The flag is checked by addFragment, back, finish, finishAndGo, toMainThenSection, the drawer
     * click listener and the menu refresh.
     */
    public static void setIsActivityPaused(boolean isPaused){
        isActivityPaused.set(isPaused);
    }

    /**
     * Queues r on the main thread, so callers on any thread can touch views safely; uiHandler
     * stays null until buildNavigator has run once.
     */
    public static void post(Runnable r){
        uiHandler.post(r);
    }

    @SuppressWarnings("unused")
    public static void postDelayed(Runnable r, long delayMillis){
        uiHandler.postDelayed(r, delayMillis);
    }

    /**
     * Runs once, when the enum constant is created, so the AccountService instance is fetched once
     * for the whole process.
     */
    Navigator(){
        accountService = AccountService.getInstance();
    }

    /**
     * For the case when we want to disable the nav drawer
     */
    @SuppressWarnings("unused")
    public void disableNavigationDrawer(){
         // The visibility change is posted, so this can be called from any thread.
         post(new Runnable(){ public void run(){
            drawerLayout.setVisibility(View.GONE);
         }});

    }

    /**
     *  For the case when we want to enable the nav drawer
     */
    @SuppressWarnings("unused")
    public void enableNavigationDrawer(){
        post(new Runnable(){ public void run(){
            drawerLayout.setVisibility(View.VISIBLE);
        }});
    }

    /**
     * Stops any loading indicator on the current activity, stores the views and the fragment
     * manager, and wires the drawer only when a drawer view id is given. The pending section is
     * replayed last, after fragMngr and fragmentContainerId are set, because toSection ends in
     * addFragment, which uses both.
     */
    public void configure(FragmentActivity act, Toolbar tbar, DrawerLayout drawer, Integer navDrawerView, int fragmentViewId){
        resetNavigator();

        drawerLayout = drawer;
        // The tab layout is looked up inside the drawer view, so getSelectedTab depends on the
        // drawer layout containing it.
        tabLayout = (TabLayout) drawer.findViewById(R.id.TabLayout);
        navDrawer = act.findViewById(navDrawerView);
        toolbar = tbar;
        fragMngr = act.getSupportFragmentManager();
        fragmentContainerId = fragmentViewId;

        if(navDrawerView != null){
            // Reads the toolbar stored just above, so tbar has to be assigned before this call.
            setupDefaultNavigator(act, getToolbar());
        }
        if(pendingSection != null){
            toSection(act, pendingSection.getNavId());
            pendingSection = null;
        }
    }

    protected void resetNavigator(){
        stopLoading();
    }

    protected void setupDefaultNavigator(FragmentActivity act, Toolbar toolbar){
        // The toggle hides the soft keyboard whenever the drawer changes state (dragging, settling
        // or idle), using the activity returned by getActivity.
        abToggle = new ActionBarDrawerToggle(act, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState){
                Utility.hideKeyboard(getActivity());
            }
        };
        // Makes the hamburger indicator match whether the drawer is currently open or closed.
        abToggle.syncState();
        drawerLayout.setDrawerListener(abToggle);
        // Order matters: configureMenuIcons reads the toolbar, and configureNavigationDrawer reads
        // navDrawer; configure sets both before this point.
        configureMenuIcons();
        configureNavigationDrawer();
    }

    private void configureMenuIcons(){
        // The inbox icon is optional in the toolbar layout; when it is absent, no listener is
        // attached and getIcon returns null for its id.
        inboxMenuIcon = getToolbar().findViewById(R.id.inboxMenuIcon);
        if(inboxMenuIcon != null){
            inboxMenuIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    toInbox();
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public void showCloseButton(boolean show){
        if(show){
            enableCloseButton(backOnClick);
        } else {
            disableCloseButton(null);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void enableCloseButton(View.OnClickListener backOnClick){
        abToggle.setDrawerIndicatorEnabled(false);
        abToggle.setHomeAsUpIndicator(R.drawable.appbar_close);
        abToggle.setToolbarNavigationClickListener(backOnClick);
    }

    /**
     * Restores the drawer indicator and the menu icon, and clears the navigation click listener,
     * so the button opens the drawer again.
     */
    public void disableCloseButton(View.OnClickListener backOnClick){
        abToggle.setDrawerIndicatorEnabled(true);
        abToggle.setHomeAsUpIndicator(R.drawable.appbar_menu);
        abToggle.setToolbarNavigationClickListener(null);
    }

    @SuppressWarnings("unused")
    public void showBackArrow(boolean show) {
        if (show) {
            enableBackArrow(backOnClick);
        } else {
            disableBackArrow(null);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void enableBackArrow(View.OnClickListener backOnClick){
        abToggle.setDrawerIndicatorEnabled(false);
        abToggle.setHomeAsUpIndicator(R.drawable.appbar_arrow_back_white);
        abToggle.setToolbarNavigationClickListener(backOnClick);
    }

    /**
     * Unlike disableCloseButton, this stores the given listener; while the drawer indicator is
     * enabled, the toggle handles taps itself and opens the drawer.
     */
    public void disableBackArrow(View.OnClickListener backOnClick){
        abToggle.setDrawerIndicatorEnabled(true);
        abToggle.setHomeAsUpIndicator(R.drawable.appbar_menu);
        abToggle.setToolbarNavigationClickListener(backOnClick);
    }


    /**
     * Only the inbox icon id is mapped; any other id returns null.
     */
    public View getIcon(int viewId) {
        View view = null;
        switch (viewId) {
            case R.id.inboxMenuIcon:
                view = inboxMenuIcon;
                break;
            default:
                break;
        }
        return view;
    }

    @SuppressWarnings("unused")
    public void enableAppBarScroll(boolean enable){
        // Picks the layout params whose scroll flags control hiding: the toolbar's own params when
        // it sits directly in an AppBarLayout, otherwise those of the CollapsingToolbarLayout that
        // wraps it.
        MainActivity act = actRef.get();
        if (act != null) {
            AppBarLayout.LayoutParams params = null;
            if (getToolbar().getLayoutParams() instanceof AppBarLayout.LayoutParams) {
                params = (AppBarLayout.LayoutParams) getToolbar().getLayoutParams();
            } else if(getToolbar().getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams) {
                CollapsingToolbarLayout view = (CollapsingToolbarLayout) act.findViewById(R.id.CollapsingToolbarLayout);
                params = (AppBarLayout.LayoutParams)view.getLayoutParams();
            }

            if (enable) {
                // When enabled, the bar scrolls off with the content, comes back on any downward
                // scroll, and snaps fully open or closed; flags of 0 pin it in place.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            } else {
                params.setScrollFlags(0);
            }
        }
    }

    @SuppressWarnings("unused")
    public void enableAppBarCollapse(int collapseMode){
        // Works only when the toolbar's parent is a CollapsingToolbarLayout; in any other case it
        // logs an error and changes nothing. collapseMode is one of the COLLAPSE_MODE constants of
        // that layout.
        if (!(getToolbar().getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams)){
            Log.e("ERROR", "No parameters found for CollapsingToolbarLayout in toolbar.");
        } else {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) getToolbar().getLayoutParams();
            params.setCollapseMode(collapseMode);
        }
    }

    @SuppressWarnings({"unused", "ResourceType"})
    public void lockDrawer(boolean lock, int gravity){
        // Locked closed stops the drawer on that side from being swiped or opened; unlocked
        // restores normal behaviour.
        int lockMode =  lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerLayout.setDrawerLockMode(lockMode, gravity);
    }

    private void configureNavigationDrawer(){
        // The popup is built first so that the header arrow's listener has a window to show.
        createSignInPopUp(navDrawer.getContext());
        NavigationView leftNavigationView = (NavigationView) navDrawer.findViewById(R.id.LeftDrawer);

        navHeaderAccountDropdown = leftNavigationView.findViewById(R.id.header_arrow);
        // Tapping the header arrow opens the sign-in or sign-out popup under it.
        navHeaderAccountDropdown.setOnClickListener(navHeaderOnClick);
        navHeaderAccountName = (TextView) leftNavigationView.findViewById(R.id.accountName);

        // All drawer rows share navbarCL, which dispatches on the view id through toSection, so
        // every id wired here needs a matching case there.
        View home = leftNavigationView.findViewById(R.id.home);
        home.setOnClickListener(navbarCL);
        View shop = leftNavigationView.findViewById(R.id.shop);
        shop.setOnClickListener(navbarCL);
        View social = leftNavigationView.findViewById(R.id.social);
        social.setOnClickListener(navbarCL);
        View stores = leftNavigationView.findViewById(R.id.stores);
        stores.setOnClickListener(navbarCL);
        View account = leftNavigationView.findViewById(R.id.account);
        account.setOnClickListener(navbarCL);

        View orderstatus = leftNavigationView.findViewById(R.id.orderStatus);
        orderstatus.setOnClickListener(navbarCL);
        View giftCard = leftNavigationView.findViewById(R.id.giftCard);
        giftCard.setOnClickListener(navbarCL);
        View shipping = leftNavigationView.findViewById(R.id.shipping);
        shipping.setOnClickListener(navbarCL);
        View privacy = leftNavigationView.findViewById(R.id.policy);
        privacy.setOnClickListener(navbarCL);
        View terms = leftNavigationView.findViewById(R.id.terms);
        terms.setOnClickListener(navbarCL);
        View supplyAct = leftNavigationView.findViewById(R.id.supplyAct);
        supplyAct.setOnClickListener(navbarCL);

        // The casts assume these five rows are StatefulNavItem views in the layout; the set*Active
        // methods rely on these fields being set.
        homeNavItem = (StatefulNavItem) home;
        shopNavItem = (StatefulNavItem) shop;
        socialNavItem = (StatefulNavItem) social;
        storesNavItem = (StatefulNavItem) stores;
        accountNavItem = (StatefulNavItem) account;

        NavigationView view = (NavigationView) navDrawer.findViewById(R.id.RightDrawer);

    }

    /**
     * Each of these setters first clears all five items, so exactly one row ends up highlighted.
     */
    public void setHomeActive() {
        setNavItemsInactive();
        homeNavItem.setItemActive();
    }

    public void setShopActive() {
        setNavItemsInactive();
        shopNavItem.setItemActive();
    }

    public void setSocialActive() {
        setNavItemsInactive();
        socialNavItem.setItemActive();
    }

    public void setStoresActive() {
        setNavItemsInactive();
        storesNavItem.setItemActive();
    }

    public void setAccountActive() {
        setNavItemsInactive();
        accountNavItem.setItemActive();
    }

    private void setNavItemsInactive() {
        homeNavItem.setItemInactive();
        shopNavItem.setItemInactive();
        socialNavItem.setItemInactive();
        storesNavItem.setItemInactive();
        accountNavItem.setItemInactive();
    }

    private void createSignInPopUp(Context context) {
        // Inflated without a parent, because the PopupWindow hosts the view and sizes it itself.
        LayoutInflater ltInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = ltInflate.inflate(R.layout.navigator_signin_popup, null);
        popupText = (TextView)popupView.findViewById(R.id.signinText);
        // This label reflects the login state when the drawer is built;
        // updateMenuWithAccountStatus keeps it current afterwards.
        if (accountService.isLoggedIn()) {
            popupText.setText(R.string.logout);
        } else {
            popupText.setText(R.string.signin);
        }
        int width = (int) context.getResources().getDimension(R.dimen.nav_signin_popup_width);
        int height = (int) context.getResources().getDimension(R.dimen.nav_signin_popup_height);
        // Sized from dimension resources; false makes the window non-focusable.
        popupWindow = new PopupWindow(popupView, width, height, false);

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);

        popupView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The login state is read at click time rather than from the label, so the action
                // always follows the account service.
                if (accountService.isLoggedIn()) {
                    logOut();
                } else {
                    toAccountLogin();
                }
                // Closes the drawer so the login screen, or the refreshed menu after logout, is
                // not hidden behind it.
                drawerLayout.closeDrawers();
                popupWindow.dismiss();
            }
        });
    }

    @SuppressWarnings("unused")
    public void updateMenuWithAccountStatus() {
        // Posted so that it can be called from any thread. While the activity is paused the update
        // is skipped, and the labels stay stale until the next call.
        Navigator.post(new Runnable(){ public void run(){
            if(!isActivityPaused.get()){
                if (accountService.isLoggedIn()) {
                    String greeting = navHeaderAccountName.getResources().getString(R.string.greet);
                    String firstName = Utility.capitalize(accountService.getCurrentAccount().getFirstName());
                    // The greet resource is a format string, filled with the capitalized first
                    // name of the current account.
                    greeting = String.format(greeting, firstName);
                    navHeaderAccountName.setText(greeting);
                    popupText.setText(R.string.logout);
                } else {
                    navHeaderAccountName.setText(R.string.accountTitle);
                    popupText.setText(R.string.signin);
                }
            }
        }});
    }

    /**
     * Every fragment screen goes through this method. It replaces whatever is in the container and
     * records the change on the back stack, using the fragment's simple class name as both the
     * back-stack name and the tag, so back returns to the previous screen. The transaction is
     * built inside the posted runnable so that it runs on the main thread. If the activity is
     * paused when the runnable runs, the navigation is dropped, not deferred.
     */
    private <T extends Fragment> void addFragment(final T fragment){
        Navigator.post(new Runnable(){ public void run(){
            if(!isActivityPaused.get()){
                // Resets the shared action bar before the new fragment appears, so settings left
                // by the previous screen do not carry over.
                AppToolBarService.restoreActionBar();
                FragmentTransaction trx = fragMngr.beginTransaction();
                String name = fragment.getClass().getSimpleName();
                trx.addToBackStack(name);
                trx.replace(fragmentContainerId, fragment, name);

                // state loss is ignored here
                trx.commitAllowingStateLoss();
            }
        }});
    }

    /**
     * Public entry point for callers that build their own fragment; it shares the back-stack and
     * pause rules of addFragment.
     */
    public <T extends Fragment> void toFragment(T fragment) {
        addFragment(fragment);
    }

    /**
     * The pause check and the action bar reset happen at call time on the calling thread. Only the
     * pop is posted, and the fragment manager performs it asynchronously.
     */
    public void back(){
        if(!isActivityPaused.get()){
            AppToolBarService.restoreActionBar();
            Navigator.post(new Runnable(){ public void run(){
            fragMngr.popBackStack();
            }});
        }
    }

    /**
     * The pause check and the activity lookup happen now; the finish itself runs later on the main
     * thread on the activity captured here.
     */
    public void finish(){
        if(!isActivityPaused.get()){
            final Activity activity = actRef.get();
            if(activity != null){
                Navigator.post(new Runnable(){ public void run(){
                    activity.finish();
                }});
            }
        }
    }

    /**
     * Finishes right away on the calling thread and stores the section. The section is opened the
     * next time configure runs, for instance when buildNavigator is called for the activity that
     * comes back to the front.
     */
    public void finishAndGo(Section section){
        if(!isActivityPaused.get()) {
            Activity activity = actRef.get();
            if (activity != null) {
                activity.finish();
                pendingSection = section;
            }
        }
    }

    /**
     * Stores the section before starting the intent, so it is already in place when configure runs
     * for MainActivity.
     */
    public void toMainThenSection(Section section){
        if(!isActivityPaused.get()) {
            Activity activity = actRef.get();
            if (activity != null) {
                pendingSection = section;
                // Brings an existing MainActivity to the front instead of creating a new one.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Delegates to MainActivity; it does nothing once the activity has been collected.
     */
    public void startLoading(){
        MainActivity act = actRef.get();
        if(act != null){
            act.startLoading();
        }
    }

    public void stopLoading(){
        MainActivity act = actRef.get();
        if(act != null){
            act.stopLoading();
        }
    }

    /**
     * Shared listener for the close button and the back arrow; it pops one back-stack entry
     * through back.
     */
    private final View.OnClickListener backOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            back();
        }
    };

    /**
     * Ignores taps while the activity is paused; otherwise it closes the drawer before navigating,
     * so the new screen is visible.
     */
    View.OnClickListener navbarCL = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            if(!isActivityPaused.get()){
                drawerLayout.closeDrawers();
                Navigator.navigate().toSection(view.getContext(), view.getId());
            }
        }
    };

    /**
     * Looks up the Section for the key and routes through its menu view id, so the id switch below
     * does the actual work.
     */
    public void toSection(Context context, String sectionKey) {
        Section section = Section.getSection(sectionKey);
        toSection(context, section.getNavId());
    }

    /**
     * Dispatches on view id, so drawer rows, the bag icon and stored sections share one routing
     * table; an id without a case does nothing. Every case except the scanner starts navigation
     * and then records a metrics event.
     */
    public void toSection(Context context, int sectionId) {
        switch (sectionId){
            case R.id.bagMenuIcon:
                toBagActivity();
                Metrics.trackSection("Menu", "Shopping Bag");
                break;
            case R.id.home:
                toHome();
                Metrics.trackSection("Menu", "Home");
                break;
            case R.id.stores:
                toStoresList();
                Metrics.trackSection("Menu", "Stores");
                break;
            case R.id.shop:
                // Shop opens the top-level browse screen: a null category and empty breadcrumbs.
                toBrowse(null, "");
                Metrics.trackSection("Menu", "Shop");
                break;
            case R.id.account:
                // The same account entry leads to the landing screen when logged in and to the
                // login screen otherwise.
                if (accountService.isLoggedIn()){
                    toAccount();
                } else {
                    toAccountLogin();
                }

                Metrics.trackSection("Menu", "Account");
                break;
            case R.id.social:
                // The context is used only to resolve the title strings for the web views.
                toWebView(SOCIAL_URL, context.getString(R.string.social_fragment_title));
                Metrics.trackSection("Menu", "Social");
                break;
            case R.id.navScanner:
                toScanner();
                break;
            case R.id.orderStatus:
                toWebView(ORDER_STATUS_URL, context.getString(R.string.order_status_menu));
                Metrics.trackSection("More", "Order Status");
                break;
            case R.id.giftCard:
                toWebView(GIFT_CARD_URL, context.getString(R.string.check_gift_menu));
                Metrics.trackSection("More", "Check Gift Card Balance");
                break;
            case R.id.shipping:
                toWebView(SHIPPING_URL, context.getString(R.string.shipping_returns_menu));
                Metrics.trackSection("More", "Shipping & Returns");
                break;
            case R.id.terms:
                toWebView(TERMS_URL, context.getString(R.string.terms_menu));
                Metrics.trackSection("More", "Terms of Use");
                break;
            case R.id.policy:
                toWebView(PRIVACY_URL, context.getString(R.string.privacy_policy_menu) );
                Metrics.trackSection("More", "Privacy Policy");
                break;
            case R.id.supplyAct:
                toWebView(SUPPLY_ACT_URL, context.getString(R.string.california_menu));
                Metrics.trackSection("More", "California Supply Chains Act");
                break;

        }
    }

    private View.OnClickListener navHeaderOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shifts the popup left so that its right edge lines up with the arrow's right edge:
            // the x offset equals the arrow width minus the popup width. For example, a 40px arrow
            // and a 200px popup give an offset of -160.
            popupWindow.showAsDropDown(view, -(int)view.getContext().getResources().getDimension(R.dimen.nav_signin_popup_width) + view.getWidth(), 0);
        }
    };

    /**
     * The menu refresh after logout is posted and skipped while the activity is paused.
     */
    public void logOut() {
        accountService.logOut();
        updateMenuWithAccountStatus();
    }

    public void toHome(){
        addFragment(HomeFragment.newInstance());
    }

    public void toStoresList(){
        addFragment(StoresListFragment.newInstance());
    }

    public void toStoreDetail(Store store){
        addFragment(StoreDetailFragment.newInstance(store));
    }

    public void toProductList(String query, String title, String breadcrumb) {
        // Reset the shared filter state before showing a new collection
        SharedFiltersToApply.mapFiltersToTabs = new LinkedHashMap<>();
        SharedFiltersToApply.mapTagToSelectedFiltersToTabs = new LinkedHashMap<>();
        SharedFiltersToApply.setMapFiltersToTabs(1);
        SharedFiltersToApply.setMapTagToSelectedFiltersToTabs(1);
        addFragment(ProductCollectionFragment.newInstance(query, title, breadcrumb));
    }

    /**
     * Opens the detail screen as its own activity, with the bundle as its extras; nothing happens
     * if the activity is gone.
     */
    public void toProductDetailActivity(Bundle bundle) {
        Activity activity = actRef.get();
        if (activity != null) {
            Intent intent = new Intent(activity, ProductDetailActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public void toProductDetailActivity(ParentProduct parentProduct) {
        Bundle bundle = new Bundle();
        // The extras key is the contract with the detail screen, so renaming it here needs the
        // same change where it is read.
        bundle.putParcelable("PARAM_PRODUCT", parentProduct);
        toProductDetailActivity(bundle);
    }

    @SuppressWarnings("unused")
    public void toProductDetail(Product product) {
        addFragment(ProductDetailFragment.newInstance(product));
    }

    public void toZoomActivity(Bundle bundle) {
        MainActivity act = actRef.get();
        if (act != null) {
            Intent i = new Intent(act, ProductZoomActivity.class);
            i.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK is added even though the intent is started from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(i);
        }
    }

    public void toBrowse(Category category, String breadcrumbs){
        addFragment(BrowseProductsFragment.newInstance(category, breadcrumbs));
    }

    public void toAccountLogin() {
        addFragment(AccountLoginFragment.newInstance());
    }

    @SuppressWarnings("unused")
    public void toCreateAccount() {
        addFragment(CreateAccountFragment.newInstance());
    }
    public void toAccount(){
        addFragment(AccountLandingFragment.newInstance());
    }

    public void toInbox(){
        addFragment(InboxListFragment.newInstance());
    }

    public void toScanner() {
        FragmentActivity act = actRef.get();
        if (act != null) {
            Intent i = new Intent(act, ProductBarcodeScannerActivity.class);
            // The result comes back to the activity's onActivityResult with request code 9834, and
            // the code there has to match this one.
            act.startActivityForResult(i, 9834);
        }
    }

    public void toCoupons(){
        addFragment(PromosFragment.newInstance());
    }

    public void toCouponDetail(Promo promo){
        addFragment(PromosDetail.newInstance(promo));
    }

    public void toWebView(String url, String title){
        addFragment(WebViewFragment.newInstance(url, title));
    }

    /**
     * Variant for inline HTML content instead of a URL and title.
     */
    public void toWebView(String html){
        addFragment(com.welsavel.truereligion.webview.WebViewFragment.newInstance(html));
    }

    @SuppressWarnings("unused")
    public void toMoments() {
        addFragment(MomentsFragment.newInstance());
    }

    @SuppressWarnings("unused")
    public void toAddMoment() {
        addFragment(AddMomentsFragment.newInstance());
    }

    public void toSortOptions(SortFilterBuckets sortFilterBuckets) {
        addFragment(SortFragment.newInstance(sortFilterBuckets));
    }

    @SuppressWarnings("unused")
    public void toSortOptions(SortAndFilters.FiltersToApply filtersToApply, SortAndFilters.SortRules sortOptions, int tabIndex) {
        addFragment(SortFragment.newInstance(filtersToApply, sortOptions, tabIndex));
    }

    @SuppressWarnings("unused")
    public void toRefineOptions(SortAndFilters.FiltersToApply filtersToApply, SortAndFilters.FilterRule refineOptions, int tabIndex) {
        addFragment(RefineFragment.newInstance(filtersToApply, refineOptions, tabIndex));
    }

    public void toShare(Product product) {
        MainActivity act = actRef.get();
        if (act != null) {
            String title = product.getTitle();
            // The cast requires the product to be a ParentProduct, or a ClassCastException is
            // thrown. Html.fromHtml turns each br tag into a line break: a title T with price P
            // gives "Check this out:", a blank line, "T - P", a line break, then the product URL.
            String msg = String.format("Check this out: <br><br>%s - %s<br>%s", product.getTitle(), product.getPrice(), ((ParentProduct) product).getProductUrl());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
            intent.setType("text/html");
            Intent chooser = Intent.createChooser(intent, "Share Acme Apparel!");
            act.startActivity(chooser);
        }
    }

    /**
     * Tracked under Checkout; the same activity opened from the menu is tracked under Menu in
     * toSection.
     */
    public void toBag(){
        toBagActivity();
        Metrics.trackSection("Checkout", "Shopping Bag");
    }

    public void toBagActivity() {
        MainActivity act = actRef.get();
        if (act != null) {
            Intent intent = new Intent(act, BagActivity.class);
            act.startActivity(intent);
        }
    }

    public void toProductDetailInfoActivity(String s) {
        MainActivity act = actRef.get();
        if (act != null) {
            Intent i = new Intent(act, ProductInfoActivity.class);
            Bundle bundle = new Bundle();
            // The text is passed under the PARAM_PRODUCT_INFO key, which the info screen reads
            // back.
            bundle.putString("PARAM_PRODUCT_INFO", s);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(i);
        }
    }

    public void toProductDetailInfoFragment(Bundle s) {
        addFragment(ProductInfoActivity.ProductInfoFragment.newInstance(s));
    }

    public void toShipping() {
        addFragment(ShippingFragment.newInstance());
    }

    public void toPaymentActivity() {
        MainActivity act = actRef.get();
        if (act != null) {
            Intent intent = new Intent(act, PaymentActivity.class);
            act.startActivity(intent);
        }
    }

    public void toPayment() {
        addFragment(PaymentFragment.newInstance());
    }

    public void toOrderSummary() {
        addFragment(OrderSummaryFragment.newInstance());
    }

    public void toOrderCompleted(Object params) {
        // params has to be an AdjustedCart, or the cast throws a ClassCastException.
        addFragment(OrderCompletedFragment.newInstance((AdjustedCart)params));
    }

    public String getSelectedTab() {
        // Needs a tab to be selected: with none selected, the position is -1, getTabAt returns
        // null, and the getText call fails.
        return tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
    }

    /**
     * Returns null once the activity has been collected or before buildNavigator has run.
     */
    public Activity getActivity(){
        Activity act = actRef.get();
        if(act == null) act = null;
        return act;
    }

    public void clearImageCache(final Context context) {
        // The cache is fetched on the calling thread; only the clear runs on a worker thread from
        // a new cached pool, followed by a request for garbage collection.
        final IonBitmapCache ionBitmapCache = Ion.getDefault(context).getBitmapCache();
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ionBitmapCache.clear();
                freeGpsMemory();
            }
        });
    }

    /**
     * Runs pending finalizers and then asks for a garbage collection; the runtime is free to
     * ignore the request.
     */
    public void freeGpsMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns the toolbar from the last configure call, or null before the first one.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }


}

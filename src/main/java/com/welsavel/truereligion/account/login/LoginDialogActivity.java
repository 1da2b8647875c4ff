/*
 * Hosts the login flow as its own screen, built on MainActivity and its navigator. onCreate sets
 * the drawer layout, prepares the loading overlay and navigator, then pushes a LoginFragment.
 * onResume then locks both drawers, turns off app-bar scrolling, adds a close button and sets the
 * title. LoginFragment shows a LoginView in dialog mode, so its create-account link makes the
 * presenter push RegisterFragment into this same activity instead of leaving it. Both fragments
 * finish the activity when their view reports completion, and the back key also finishes it rather
 * than stepping back through fragments.
 */
package com.welsavel.truereligion.account.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.register.RegisterView;
import com.welsavel.truereligion.utils.Utility;

public class LoginDialogActivity extends MainActivity
{

    public static final String TAG = LoginDialogActivity.class.getCanonicalName();

    /**
     * Routes the close button through onBackPressed, so the close button and the back key both end
     * the activity the same way.
     */
    protected final View.OnClickListener onUpClicked = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            onBackPressed();
        }
    };

    @Override
    protected void startAppRater()
    {
        // not needed
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.app_drawer_layout );

        setLoadingOverlay();
        setupNavigator();

        // The navigator can only take a fragment after setupNavigator has run, so the push comes
        // last.
        LoginFragment mFrag = LoginFragment.newInstance();

        navigator.toFragment( mFrag );

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Configuration runs on every resume, not once in onCreate, so the drawer locks, close
        // button and title are applied again whenever the activity returns to the foreground.
        configureNavigator();
    }

    /**
     * Left empty because onCreate pushes the LoginFragment itself.
     */
    @Override
    protected void addInitialFragment()
    {
        // nothing to do
    }

    @Override
    protected void configureSession()
    {
    }

    @Override
    public void onBackPressed()
    {
        // Calls finish instead of super, so pressing back while RegisterFragment is showing closes
        // the whole activity rather than returning to the login form.
        finish();
    }

    protected void configureNavigator()
    {
        // Both drawers of the inherited drawer layout are locked, so neither side can be opened on
        // this screen.
        navigator.lockDrawer( true , Gravity.LEFT );
        navigator.lockDrawer( true , Gravity.RIGHT );

        navigator.enableAppBarScroll( false );
        navigator.enableCloseButton( onUpClicked );
        AppToolBarService.setTitle( "Login" );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    /**
     * Fragment that supplies the login form. It replaces LoginView's default after-login
     * navigation with finishing the hosting activity.
     */
    public static class LoginFragment extends Fragment
    {

        public static LoginFragment newInstance()
        {
            LoginFragment mFrag = new LoginFragment();
            return mFrag;
        }

        @Override
        public void onCreate( @Nullable Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );

            setHasOptionsMenu( false );
        }

        @Nullable
        @Override
        public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
        {
            LoginView mLoginView = new LoginView( getActivity() );
            // Dialog mode makes the create-account link send REQUEST_GOTO_REGISTRATION_LOCAL, so
            // registration stays inside this activity.
            mLoginView.isDialog( true );
            // With a listener set, a successful login calls it instead of navigating to the
            // account screen.
            mLoginView.setOnLoginCompleteListener( new LoginView.OnLoginCompleteListener()
            {
                @Override
                public void onComplete()
                {
                    getActivity().finish();
                }

            } );

            return mLoginView;
        }


    }

    /**
     * Fragment that the presenter pushes for REQUEST_GOTO_REGISTRATION_LOCAL. It wraps a padded
     * RegisterView.
     */
    public static class RegisterFragment extends Fragment
    {

        public static RegisterFragment newInstance()
        {
            RegisterFragment mFrag = new RegisterFragment();
            return mFrag;
        }

        @Override
        public void onCreate( @Nullable Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );

            setHasOptionsMenu( false );
        }

        @Nullable
        @Override
        public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
        {
            // Built from code with no attribute set and a default style of 0.
            RegisterView mRegisterView = new RegisterView( getActivity() , null , 0 );
            int padding = ( int ) Utility.convertDpToPixel( 16 , getActivity());
            mRegisterView.setPadding( padding , padding , padding , padding );
            mRegisterView.setBackgroundColor( ContextCompat.getColor( getContext() , R.color.primaryBackgroundColor ) );

            // Reuses LoginView's completion interface, so finishing registration also closes the
            // activity and returns to whatever launched it.
            mRegisterView.setOnActionCompleteListener( new LoginView.OnLoginCompleteListener()
            {
                @Override
                public void onComplete()
                {
                    getActivity().finish();
                }
            } );

            return mRegisterView;
        }

    }
}

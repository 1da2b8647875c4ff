/*
 * A login form view: it inflates its layout, wires the email and password fields, the login button
 * and the create-account link, and keeps the button disabled until both fields have text. Pressing
 * login calls doLoginRequest directly, not through the presenter. That method logs in with
 * ECommerceManager asynchronously, and each of its three callbacks clears the loading indicator,
 * records metrics and either finishes the login or shows a message. The create-account link goes
 * through the presenter, whose answer comes back in onDataSetChanged. The host can set isDialog
 * and onLoginCompleteListener to change where registration and a successful login lead.
 */
package com.welsavel.truereligion.account.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.ECommerceManager;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.Account;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.account.BaseAccountCallback;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.utils.ApiError;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;
import com.welsavel.truereligion.widgets.TrFontEditText;

public class LoginView extends FrameLayout implements ViewProtocol , LoginAPI
{
    /**
     * Shown for any unsuccessful presenter response; the code, description and message go only to
     * the log.
     */
    protected static final String ERROR_RESPONSE_GENERAL = "Woah! Something went wrong.";
    protected static final String TAG = LoginView.class.getSimpleName();
    protected PresenterProtocol presenter;
    protected AccountService accountService = AccountService.getInstance();
    protected OnLoginCompleteListener onLoginCompleteListener;

    protected CardView loginButton;
    protected TrFontEditText loginEmail , loginPass;
    protected TextView loginTV , createAccountTV;
    protected View guestCheckoutButton;

    /**
     * False unless the host calls isDialog(true); it decides which registration action the
     * create-account link sends.
     */
    protected boolean isDialog;

    /**
     * Callback for a finished login. When none is set, a successful login navigates to the account
     * screen instead.
     */
    public interface OnLoginCompleteListener
    {
        void onComplete();
    }

    public LoginView( Context context )
    {
        this( context , null );
    }

    public LoginView( Context context , AttributeSet attrs )
    {
        this( context , attrs , 0 );
    }

    public LoginView( Context context , @Nullable AttributeSet attrs , int defStyleAttr )
    {
        this( null , context , attrs , defStyleAttr );
    }

    /**
     * The other three constructors end here with a null presenter, so by default a LoginPresenter
     * is created with this view as the target of its responses.
     */
    public LoginView( PresenterProtocol presenter , Context context , @Nullable AttributeSet attrs , int defStyleAttr )
    {
        super( context , attrs , defStyleAttr );

        this.presenter = presenter == null ? new LoginPresenter( context , this ) : presenter;

        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // With attachToRoot true, the layout's views become children of this FrameLayout, which
        // the findViewById calls in setupViews depend on, so inflation must come before
        // setupViews.
        inflater.inflate( R.layout.account_login_view , this , true );

        setupViews();
    }

    @Override
    public void onDataSetChanged( @NonNull String action , @NonNull ResponseProtocol response )
    {
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();

        // String.format prints a null message as the text "null", so responses without a message
        // still log.
        Log.d( TAG , String.format( "%s (%d): %s" ,
                desc ,
                code ,
                mes
        ) );

        // Unsuccessful responses stop here after a toast and an error log, so the switch below
        // sees only successful ones.
        if( !response.getCode().isSuccess() )
        {
            showMessage( ERROR_RESPONSE_GENERAL );
            Log.e( TAG , String.format( "%s (%d): %s" ,
                    desc ,
                    code ,
                    mes ) );
            return;
        }

        response.getBody();

        switch ( action )
        {
            case REQUEST_LOGIN:
                break;
        }

    }

    protected void showMessage( String message )
    {

        Toast.makeText( getContext() , message , Toast.LENGTH_SHORT ).show();

    }

    /**
     * Records a metrics event, then picks the registration action from isDialog as it is at the
     * time of the click.
     */
    final View.OnClickListener createAccountOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Metrics.trackSection( "Account" , "Create Account" );
            // In dialog mode registration is pushed as a fragment in the current activity;
            // otherwise the presenter calls navigator.toCreateAccount.
            if( isDialog ){
                presenter.requestData( REQUEST_GOTO_REGISTRATION_LOCAL , null );
            }
            else
            {
                presenter.requestData( REQUEST_GOTO_REGISTRATION , null );
            }

        }
    };

    final View.OnClickListener loginOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Metrics.trackSection( "Checkout" , "Sign In" );

            // The request only starts here; its result arrives later in the callback, after the
            // keyboard has already been hidden.
            doLoginRequest();

            InputMethodManager imm = ( InputMethodManager ) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( loginPass.getWindowToken() , 0 );

        }
    };

    /**
     * Attached to both fields, so an edit in either one checks the form again.
     */
    final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged( CharSequence s , int start , int count , int after )
        {

        }

        @Override
        public void onTextChanged( CharSequence s , int start , int before , int count )
        {

        }

        @Override
        public void afterTextChanged( Editable s )
        {
            // Checked after every edit, so clearing either field disables the button again.
            boolean isValid = validate();
            loginButton.setClickable( isValid );
            toggleButton( isValid , loginButton );
        }
    };

    private void setupViews()
    {
        loginEmail = ( TrFontEditText ) findViewById( R.id.loginEmail );
        loginEmail.addTextChangedListener( textWatcher );

        loginPass = ( TrFontEditText ) findViewById( R.id.loginPass );
        loginPass.addTextChangedListener( textWatcher );

        loginTV = ( TextView ) findViewById( R.id.createAccountText );
        loginTV.setTextColor( ContextCompat.getColor( getContext() , R.color.secondaryBackgroundColor ) );

        loginButton = ( CardView ) findViewById( R.id.createAccountBtn );
        loginButton.setOnClickListener( loginOnClick );
        // Must come after setOnClickListener, because Android's setOnClickListener marks the view
        // clickable; this makes the button start disabled.
        loginButton.setClickable( false );

        createAccountTV = ( TextView ) findViewById( R.id.loginCreateAccountButton );
        createAccountTV.setTextColor( ContextCompat.getColor( getContext() , R.color.primaryColor ) );

        createAccountTV.setOnClickListener( createAccountOnClick );

        guestCheckoutButton = findViewById( R.id.guestCheckoutButton );
    }

    protected void doLoginRequest(){

        accountService.saveCurrentAccountData("DEVICE");
        String email = loginEmail.getText().toString();
        // Final because the success callback captures it and stores it on the current account.
        final String pass = loginPass.getText().toString();

        // Loading is started here, not by the presenter; every callback below stops it first.
        Navigator.navigate().startLoading();

        ECommerceManager.getInstance().doLoginAsyncEncryptBoth( email , pass ,
                new BaseAccountCallback()
                {
                    @Override
                    public void onSuccess( JsonObject resp )
                    {

                        Navigator.navigate().stopLoading();

                        // The password is set on the account before saveCurrentAccountData, so the
                        // saved data includes it, and only then is the user marked as logged in.
                        Account account = accountService.getCurrentAccount();
                        account.setEncryptedPassword( pass );

                        accountService.saveCurrentAccountData();
                        accountService.logInSavedUser( true );

                        // The default path goes to the account screen; a host such as
                        // LoginDialogActivity supplies a listener that finishes itself instead.
                        if( onLoginCompleteListener == null ){
                            Navigator.navigate().toAccount();
                        }
                        else
                        {
                            onLoginCompleteListener.onComplete();
                        }

                        // The cart is fetched after every successful login, whichever branch ran
                        // above.
                        Utility.fetchCart( getContext() );
                        // If a metrics history is being tracked, "Sign In" is added to it and the
                        // history is closed with the result; otherwise a single section event is
                        // recorded.
                        if ( MetricsHistoryHolder.isTrackingHistory() )
                        {
                            MetricsHistoryHolder.addPlace( "Sign In" );
                            MetricsHistoryHolder.trackAndFinish( "Success" );
                        }
                        else
                        {
                            Metrics.trackSection( "Account" , "Sign In" , "Success" );
                        }

                    }

                    @Override
                    public void onFailure( ApiError apiError )
                    {
                        Navigator.navigate().stopLoading();
                        // The error text from ApiError is shown to the user as it is.
                        showMessage( apiError.getError() );

                        if ( MetricsHistoryHolder.isTrackingHistory() )
                        {
                            MetricsHistoryHolder.addPlace( "Sign In" );
                            MetricsHistoryHolder.trackAndFinish( "Error" );
                        }
                        else
                        {
                            Metrics.trackSection( "Account" , "Sign In" , "Failure" );
                        }

                    }

                    @Override
                    public void onError()
                    {
                        Navigator.navigate().stopLoading();
                        // No ApiError reaches this path, so a string resource is shown instead.
                        showMessage( getContext().getString( R.string.loginFailed ) );

                        if ( MetricsHistoryHolder.isTrackingHistory() )
                        {
                            MetricsHistoryHolder.addPlace( "Sign In" );
                            MetricsHistoryHolder.trackAndFinish( "Error" );
                        }
                        else
                        {
                            Metrics.trackSection( "Account" , "Sign In" , "Failure" );
                        }

                    }
                } );
    }

    /**
     * Only checks that both fields are non-empty; TextUtils.isEmpty counts null or zero length as
     * empty. For example, "a" and "b" pass, and there is no check on the email format.
     */
    protected boolean validate(){
        return !TextUtils.isEmpty( loginEmail.getText() ) &&
                !TextUtils.isEmpty( loginPass.getText() );
    }

    /**
     * Changes only the opacity, 1.0 when enabled and 0.1 when not; the text watcher sets whether
     * the button is clickable.
     */
    protected void toggleButton( boolean enable, View button ){
        if ( enable ) {
            button.setAlpha( 1.0f );
        }
        else {
            button.setAlpha( 0.1f );
        }
    }

    /**
     * Shows the Guest Checkout Button and sets its On Click Listener.
     *
     * @param onClickListener listener to be used
     */
    public void setContinueAsGuestButtonClickListener(View.OnClickListener onClickListener)
    {

        guestCheckoutButton.setVisibility( VISIBLE );
        guestCheckoutButton.setOnClickListener( onClickListener );

    }

    /**
     * Passing null brings back the default, navigating to the account screen after a successful
     * login.
     */
    public void setOnLoginCompleteListener( OnLoginCompleteListener onLoginCompleteListener )
    {
        this.onLoginCompleteListener = onLoginCompleteListener;
    }

    /**
     * Read when the create-account link is clicked, so calling it any time before the click is
     * enough.
     */
    public void isDialog( boolean isDialog )
    {
        this.isDialog = isDialog;
    }
}

/*
 * Turns the login view's action strings into navigation and reports each outcome back through
 * view.onDataSetChanged. requestData first starts the navigator's loading indicator.
 * onActionComplete stops that indicator and then notifies the view with a SimpleResponseProtocol.
 * A null action and any string not in the switch are answered with BAD_REQUEST and an error
 * message. The two registration actions navigate and then answer OK with no message. REQUEST_LOGIN
 * is passed to login with the action name.
 */
package com.welsavel.truereligion.account.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;

public class LoginPresenter implements PresenterProtocol , LoginAPI
{
    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    protected Context context;
    protected ViewProtocol view;
    /**
     * The navigator is taken from Navigator.navigate() once, when the presenter is created.
     */
    protected Navigator navigator = Navigator.navigate();

    public LoginPresenter( Context context , ViewProtocol view )
    {
        this.context = context;
        this.view = view;
    }

    @Override
    public void requestData( @NonNull String action , @Nullable Object params )
    {
        navigator.startLoading();

        // @NonNull is only an annotation, so this check is still needed: switching on a null
        // String would throw a NullPointerException.
        if( action == null )
        {
            onActionComplete( action , new SimpleResponseProtocol( ResponseProtocol.StatusCode.BAD_REQUEST ,
                    ERROR_REQUEST_NULL ,
                    null ) );
            return;
        }

        switch ( action )
        {
            case REQUEST_LOGIN:
                login( action );
                break;

            case REQUEST_GOTO_REGISTRATION:
                navigator.toCreateAccount();
                // The OK response is sent after navigation has started, so the view's success path
                // runs with the new screen already requested.
                onActionComplete( action, new SimpleResponseProtocol( ResponseProtocol.StatusCode.OK , null ) );
                break;

            case REQUEST_GOTO_REGISTRATION_LOCAL:
                // Pushes RegisterFragment through the navigator instead of opening the full
                // create-account screen; LoginDialogActivity relies on this.
                navigator.toFragment( LoginDialogActivity.RegisterFragment.newInstance() );
                onActionComplete( action, new SimpleResponseProtocol( ResponseProtocol.StatusCode.OK , null ) );
                break;

            default:
                onActionComplete( action , new SimpleResponseProtocol( ResponseProtocol.StatusCode.BAD_REQUEST ,
                        ERROR_REQUEST_NONE ,
                        null ) );
                break;
        }

    }

    @Override
    public void setView( @NonNull ViewProtocol view )
    {
    }

    protected void login( String action ){

    }

    /**
     * Ends the loading indicator started in requestData, then hands the action and response to the
     * view. The view sees a null action when requestData received one.
     */
    protected void onActionComplete( String action , SimpleResponseProtocol responseProtocol )
    {
        navigator.stopLoading();
        view.onDataSetChanged( action , responseProtocol );
    }

}

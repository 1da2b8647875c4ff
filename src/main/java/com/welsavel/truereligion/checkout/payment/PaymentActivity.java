/*
 * Hosts the payment screen: creation asks the navigator to show payment, and each resume locks
 * both side drawers, stops app bar scrolling and shows a close button whose click runs
 * onBackPressed, which finishes the activity.
 */
package com.welsavel.truereligion.checkout.payment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;

public class PaymentActivity extends MainActivity {

    public static final String TAG = PaymentActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator.toPayment();

    }

    @Override
    protected void onResume() {
        super.onResume();
        configureNavigator();
    }

    protected void configureNavigator(){
        navigator.lockDrawer(true, Gravity.LEFT);
        navigator.lockDrawer(true, Gravity.RIGHT);
        navigator.enableAppBarScroll(false);
        Navigator.navigate().enableCloseButton(onUpClicked);
    }


    /**
     * Overridden empty without calling super, so the base implementations of this hook and the
     * next two are not run for this screen.
     */
    @Override
    protected void addInitialFragment(){
        // NOTHING
    }

    @Override
    protected void configureSession(){
        // NOTHING
    }

    @Override
    protected void startAppRater(){

    }

    /**
     * Calls finish without calling super, so back always closes the whole activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    protected final View.OnClickListener onUpClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


}

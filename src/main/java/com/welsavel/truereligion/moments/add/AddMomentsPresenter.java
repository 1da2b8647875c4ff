package com.welsavel.truereligion.moments.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.moments.MomentsManager;
import com.welsavel.sdk.moments.request.AddMomentResponse;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.utils.network.RequestCallbackFacade;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AddMomentsPresenter {

    private static final String TAG = AddMomentsPresenter.class.getSimpleName();

    private Context context;
    private View view;

    public AddMomentsPresenter(Context context) {
        this.context = context;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Builds the location text, collects product ids and sends the moment; the result callbacks do
     * nothing.
     */
    public void sendAddMomentRequest(String title, String description, Bitmap img, List<Product> productList) {

        // Stays empty when geocoding fails or finds no address.
        String location = "";
        try{
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Geocodes the position held by ConfigManager, asking for a single best match.
            List<Address> addresses =  geocoder.getFromLocation(
                    ConfigManager.getInstance().getLatitude(),
                    ConfigManager.getInstance().getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                // Either part may be null, giving text such as "null, State".
                location = String.format("%s, %s",
                        addresses.get(0).getLocality(),
                        addresses.get(0).getAdminArea());
            }
        }catch(IOException e){
            // Handle IOException
            e.printStackTrace();
        }

        // A set, so products with the same id are sent only once.
        HashSet<Long> grpids = new HashSet<>(productList.size());

        for (Product product: productList) {
            grpids.add(product.getId());
        }

        MomentsManager.getInstance().addMoment(title,
                AccountService.getInstance().getCurrentAccount().getUserID(),
                location,
                description,
                grpids,
                img,
                new HashMap<String, Object>(),
        new RequestCallbackFacade<AddMomentResponse>() {
            @Override
            public void onComplete(AddMomentResponse response) {

            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {

            }
        });
    }

}

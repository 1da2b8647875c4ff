/*
 * Sends a new moment to the server after turning the stored coordinates into a place name.
 * sendAddMomentRequest runs the reverse geocoding in an AsyncTask. Back on the main thread, it
 * reduces the products to a set of ids and calls MomentsManager.addMoment with the current
 * account's user id. A failure ends in a short error toast, whether it comes back as an error or
 * as an unsuccessful response.
 */
package com.welsavel.truereligion.moments.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.moments.MomentsManager;
import com.welsavel.sdk.moments.request.AddMomentResponse;
import com.welsavel.truereligion.R;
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
     * Looks up the location text off the main thread, then collects product ids and sends the
     * moment; a failure is shown to the user.
     */
    public void sendAddMomentRequest(final String title, final String description, final Bitmap img, final List<Product> productList) {

        // The geocoder blocks on the network, so it runs in the background; the moment is sent once
        // the place is known.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The place stays empty when geocoding throws or finds nothing, and the moment is
                // still sent with that empty place.
                String location = "";
                try{
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one address for the latitude and longitude that
                    // ConfigManager holds.
                    List<Address> addresses =  geocoder.getFromLocation(
                            ConfigManager.getInstance().getLatitude(),
                            ConfigManager.getInstance().getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        // Only the first address is used: its locality, then its admin area,
                        // joined by a comma and a space, for example a city followed by its state.
                        location = String.format("%s, %s",
                                addresses.get(0).getLocality(),
                                addresses.get(0).getAdminArea());
                    }
                }catch(IOException e){
                    // Handle IOException
                    e.printStackTrace();
                }
                return location;
            }

            @Override
            protected void onPostExecute(String location) {
                // The set is sized to the list and drops repeats, so a product that was added
                // twice sends its id once.
                HashSet<Long> grpids = new HashSet<>(productList.size());

                // productList is read here, after geocoding, so products added or removed during
                // the lookup are counted as they stand at this point.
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
                        // The server's refusal comes as a response without success.
                        if (!response.wasSuccessful()) {
                            // Routing through onError reuses its toast, passing -1, an empty
                            // message and no exception.
                            onError(-1, "", null);
                        }
                    }

                    @Override
                    public void onError(int responseCode, String responseMessage, Exception e) {
                        Toast.makeText(context, context.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.execute();
    }

}

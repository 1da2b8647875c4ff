/*
 * A scrolling form for composing a moment from a camera picture, a title, a description and a
 * cloud of product tags. Tapping the image starts the camera, and submitting a search query starts
 * the product search screen. Both go through startActivityForResult, which prefers the linked
 * fragment over the activity. The host then calls setMomentImage or onProductSearchComplete with
 * the results, and each product becomes a removable bubble in the flow layout while also being
 * kept in productList. send reads the fields and hands them, with that same list, to
 * AddMomentsPresenter.
 */
package com.welsavel.truereligion.moments.add;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.search.SearchProductsAPI;
import com.welsavel.truereligion.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AddMomentsView extends NestedScrollView implements SearchProductsAPI {
    /**
     * Request codes that the hosts compare in onActivityResult to tell a camera result from a
     * product search result.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 285;
    public static final int ACTION_PRODUCT_SEARCH_REQUEST = 332;
    protected static final String ERROR_NO_ACTIVITY_OR_FRAGMENT = "No activity or fragment reference found!";
    public static final String TAG = AddMomentsView.class.getSimpleName();

    /**
     * Set from the context when the context is an Activity, or later through setActivity; without
     * it the camera is not started.
     */
    protected Activity activity;
    protected Fragment fragment;
    protected ImageView imageView;
    protected EditText titleEditText;
    protected EditText descriptionEditText;
    protected SearchView searchView;
    protected FlowLayout flowLayout;
    protected AddMomentsPresenter presenter;
    protected Navigator navigator = Navigator.navigate();
    /**
     * Kept in the same order as the bubbles; the list itself is handed to the presenter, which
     * reads it after geocoding.
     */
    protected final List<Product> productList = new ArrayList<>();
    protected final SearchView.OnQueryTextListener onQueryTextCB = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String queryText) {
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
            showProductSearchView();
            // Returning true marks the submit as handled, so the SearchView does not run its own
            // default search.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }
    };

    public AddMomentsView(Context context) {
        this(context, (AttributeSet)null);
    }

    public AddMomentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddMomentsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each view creates its own presenter with this context, which the presenter later uses
        // for geocoding and toasts.
        presenter = new AddMomentsPresenter(context);

        if(context instanceof Activity) {
            activity = (Activity) context;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so the child ids that setupViews looks up
        // belong to it.
        layoutInflater.inflate(R.layout.moments_add_layout, this, true);
        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view built from XML goes through the constructor and then through here, so setupViews
        // runs twice; each run only finds the views and sets the listeners again.
        setupViews();
    }
    
    protected void setupViews() {
        imageView = (ImageView) findViewById(R.id.image);
        titleEditText = (EditText) findViewById(R.id.title);
        descriptionEditText = (EditText) findViewById(R.id.desc);
        searchView = (SearchView) findViewById(R.id.search);
        flowLayout = (FlowLayout) findViewById(R.id.tagCloud);
        
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView.setOnQueryTextListener(onQueryTextCB);

        // The searchable configuration comes from the stored activity, or else from the context
        // when it is an Activity; with neither, none is set.
        if(activity != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        } else if (getContext() instanceof Activity) {
            ComponentName componentName = ((Activity) getContext()).getComponentName();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
        }
    }
    
    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    public void dispatchTakePictureIntent() {
        if(activity != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The intent starts only when some app can handle image capture; otherwise the tap
            // does nothing.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    protected void showProductSearchView() {
        Intent intent = new Intent();                                                 
        intent.setAction(getContext().getString(R.string.intentActionProductSearch));
        // The query text is sent under PARAM_PRODUCTS, the same key under which the hosts read the
        // products that come back.
        intent.putExtra("PARAM_PRODUCTS", searchView.getQuery().toString());

        startActivityForResult(intent, ACTION_PRODUCT_SEARCH_REQUEST);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The fragment is tried first so that the result reaches that fragment's onActivityResult.
        // The activity is the fallback, and with neither one the request is only logged.
        if(fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null){
            activity.startActivityForResult(intent, requestCode);
        } else {
            Log.e(TAG, ERROR_NO_ACTIVITY_OR_FRAGMENT);
        }
    }

    public void onProductSearchComplete(Product product) {
        addProduct(product);
    }

    public void onProductSearchComplete(ArrayList<Product> products) {
        for (Product product: products) {
            addProduct(product);
        }
    }

    public void addProduct(final Product product) {

        // Each call adds an entry, so the same product picked twice gives two bubbles and two list
        // entries.
        productList.add(product);

        final View bubbleLayoutView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bubble_layout, null);
        TextView bubbleName = (TextView)bubbleLayoutView.findViewById(R.id.name);
        View closeView = bubbleLayoutView.findViewById(R.id.close);
        bubbleName.setText(product.getTitle());
        bubbleLayoutView.setTag(product);

        closeView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                flowLayout.removeView(bubbleLayoutView);
                // Each tap removes the first equal entry, which matches the one bubble it removes.
                productList.remove(product);
            }
        });

        flowLayout.addView(bubbleLayoutView);
    }

    public void send() {
        String title = titleEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        Bitmap image = null;

        // Only a bitmap drawable is sent as the image; any other drawable, or none, sends null.
        if(imageView.getDrawable() instanceof BitmapDrawable) {
            image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }

        presenter.sendAddMomentRequest(title, description, image, productList);
    }

    public void setMomentImage(Bitmap imageBitmap) {
        imageView.setImageBitmap(imageBitmap);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}

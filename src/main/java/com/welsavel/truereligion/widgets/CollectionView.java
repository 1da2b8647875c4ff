/*
 * A FrameLayout that shows a list as a vertical list, a grid of 5 columns or a swipeable pager,
 * and fills it with data from a presenter response or from a direct call. The constructor picks
 * the display mode, and onFinishInflate then builds the matching RecyclerView or ViewPager.
 * Because of that, setAdapterData needs inflation to have finished first. Each data set is wrapped
 * in a new GenericAdapter or GenericViewPagerAdapter and kept as a HasItems, so later item calls
 * reach whichever adapter is active. With no handler supplied, rows come from
 * defaultGenericAdapterHandler, which shows each item's toString and logs taps.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.base.genericadapter.AdapterItemSelectedCallback;
import com.welsavel.truereligion.base.genericadapter.GenericAdapter;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.base.genericadapter.GenericViewPagerAdapter;
import com.welsavel.truereligion.base.genericadapter.HasItems;
import com.welsavel.truereligion.products.search.SearchProductsPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for any collection or list.
 */
public class CollectionView extends FrameLayout implements ViewProtocol {
    public static final String TAG = CollectionView.class.getSimpleName();

    /**
     * Values of the display mode chosen in the constructor; onFinishInflate creates no child view
     * for any other number.
     */
    public static final int DISPLAY_MODE_LIST = 0;
    public static final int DISPLAY_MODE_GRID = 1;
    public static final int DISPLAY_MODE_SINDER = 2;

    protected static final int DEFAULT_GRID_SPAN = 5;
    protected static final String ERROR_EMPTY_LIST = "No data found in list!";


    protected RecyclerView recyclerView;
    protected ViewPager viewPager;
    protected GenericAdapterHandler genericAdapterHandler;
    protected HasItems adapterObject;
    protected int displayMode;

    protected PresenterProtocol presenter;

    public CollectionView(Context context) {
        this(context, null);
    }


    public CollectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The presenter passed here is null, so views inflated from XML always get a
        // SearchProductsPresenter bound to this view.
        this(null, context, attrs, defStyleAttr, null);
    }

    public CollectionView(PresenterProtocol presenter, Context context, @Nullable AttributeSet attrs, int defStyleAttr, @Nullable Integer theme) {
        super(context, attrs, defStyleAttr);

        this.presenter = presenter != null ? presenter :
                new SearchProductsPresenter(context, this);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.collection_view, this, true);

        // Index 0 is the first attribute of the CollectionView styleable; an XML value wins over
        // the theme argument, and with neither the mode is grid.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CollectionView, 0, 0);
        if(typedArray.hasValue(0)) {
            displayMode = typedArray.getInt(0, DISPLAY_MODE_GRID);
        }else if(theme != null){
            // The Integer argument is used directly as a display mode number, not as a style
            // resource.
            displayMode = theme;
        }else{
            displayMode = DISPLAY_MODE_GRID;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after children are inflated; recyclerView or viewPager stays null until this point,
        // and a mode outside the three constants creates neither.
        switch (displayMode){
            case DISPLAY_MODE_LIST:
                setupRecyclerViews(new LinearLayoutManager(getContext()));
                break;
            case DISPLAY_MODE_GRID:
                setupRecyclerViews(new GridLayoutManager(getContext(), DEFAULT_GRID_SPAN));
                break;
            case DISPLAY_MODE_SINDER:
                setupSinderViews();
                break;
        }
    }

    protected void setupRecyclerViews(LinearLayoutManager layoutManager){
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(recyclerView, layoutParams);
    }

    /**
     * Only adds a divider once the RecyclerView exists; the constant 1 is the vertical orientation
     * value.
     */
    public void enableDivider(){
        if(recyclerView != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        }
    }

    protected void setupSinderViews(){
        viewPager = new ViewPager(getContext());
        addView(viewPager);
    }


    @Override
    public void onDataSetChanged(@NonNull String methodKey, @NonNull ResponseProtocol response) {
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();

        Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));

        // Any status other than OK stops here with a toast, so the current adapter and its items
        // stay as they were.
        if(response.getCode() != ResponseProtocol.StatusCode.OK){
            showMessage("Woah! Something went wrong.");
            return;
        }

        Object responseBody = response.getBody();
        // Only a default branch exists, so every methodKey is handled the same way.
        switch (methodKey){
            default:
                if(responseBody != null) {
                    // Only an ArrayList body is shown; a null or other body type is ignored and
                    // leaves the view unchanged.
                    if (responseBody instanceof ArrayList) {
                        ArrayList dataSource = (ArrayList) responseBody;

                        // An empty list is only logged and still replaces the adapter, so the view
                        // ends up showing no items.
                        if(dataSource.isEmpty()) {
                            Log.e(TAG, ERROR_EMPTY_LIST);
                        }

                        // Passes the handler stored by the last setAdapterData call, so a custom
                        // handler survives data refreshes from the presenter.
                        setAdapterData(dataSource, genericAdapterHandler);
                    }
                }
                break;
        }

    }

    protected void showMessage(String message){
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }

    public void setAdapterData(List dataSource, @Nullable GenericAdapterHandler handler){
        // The handler is stored even when null, and then the default handler is used for this and
        // later presenter-driven refreshes.
        genericAdapterHandler = handler;
        GenericAdapterHandler adapterHandler = genericAdapterHandler != null ? genericAdapterHandler : defaultGenericAdapterHandler;


        // Pager mode needs a GenericViewPagerAdapter; every other mode assumes the RecyclerView
        // built in onFinishInflate.
        switch (displayMode){
            case DISPLAY_MODE_SINDER:
                adapterObject = new GenericViewPagerAdapter(dataSource, adapterHandler);
                viewPager.setAdapter((GenericViewPagerAdapter) adapterObject);
                break;
            default:
                adapterObject = new GenericAdapter(dataSource, adapterHandler);
                recyclerView.setAdapter((GenericAdapter) adapterObject);
                break;
        }
    }

    public void updateItem(int position){
        if(adapterObject != null) {
            adapterObject.updateItem(position);
        }
    }

    public boolean isEmpty() {
        // True before any data has been set, as well as when the adapter holds no items.
        return adapterObject == null || adapterObject.getCount() == 0;
    }

    public void addItem(Object item) {
        adapterObject.addItem(item);
    }

    public void removeItem(Object item) {
        adapterObject.removeItem(item);
    }


    /**
     * Used when no handler is supplied; it passes itself as the holder's callback so that taps
     * come back to onItemSelected.
     */
    protected final GenericAdapterHandler defaultGenericAdapterHandler = new GenericAdapterHandler()
    {
        @Override
        public GenericViewHolderBase getHolder()
        {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's root view must be a ViewGroup containing a
            // TextView with id text, which DefaultHolder casts to.
            View view = inflater.inflate(R.layout.product_variant_color_pager_item, null,false);

            return  new DefaultHolder(view, this);
        }

        // Reads the value that DefaultHolder stores under the TAG key.
        @Override
        public void onItemSelected(@Nullable Map params)
        {
            // Handle the selection here
            // Use params parameter to get the selected item
            Log.i(TAG,(String) params.get(TAG));
        }
    };

    public class DefaultHolder extends GenericViewHolderBase
    {
        protected ViewGroup container;
        protected TextView textView;
        protected AdapterItemSelectedCallback callback;

        /**
         * The callback is usually defaultGenericAdapterHandler, which passes itself in getHolder.
         */
        public DefaultHolder(View v,AdapterItemSelectedCallback callback) {
            super(v);
            this.container = (ViewGroup) v;
            this.textView = (TextView) container.findViewById(R.id.text);
            this.callback = callback;
        }

        @Override
        public void bind(final Object dataSource)
        {
            // Populate this view here
            textView.setText(dataSource.toString());

            // A new listener is set on each bind and replaces the old one, so a recycled row
            // reports the item it currently shows.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An anonymous HashMap subclass with an initializer block; its only entry maps
                    // TAG to the item's text.
                    callback.onItemSelected(new HashMap() {{
                        put(TAG, dataSource.toString());
                    }});
                }
            });
        }
    }


}

/*
 * A scrolling container that inflates the social_view layout and fills its ListView with feed
 * posts fetched through a presenter. fetchSocialFeeds asks the presenter for REQUEST_FETCH_FEEDS.
 * The presenter later calls onDataSetChanged, which stops the loading indicator, logs the status,
 * and then either shows a short error toast or, for a SocialResponse body, installs a fresh
 * SocialAdapter on the list. Every constructor chains to the four-argument one, which supplies a
 * SocialPresenter bound to this view when none is given.
 */
package com.welsavel.truereligion.social;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.Toast;

import com.welsavel.sdk.social.SocialResponse;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;

public class SocialView extends NestedScrollView implements ViewProtocol, SocialAPI {

    // Logger
    public static final String TAG = SocialView.class.getSimpleName();

    // MVP type
    protected PresenterProtocol presenter;

    // Nav
    protected Fragment fragment;
    protected Navigator navigator = Navigator.navigate();
    // Views
    protected ListView listView;
    // Adapters
    protected SocialAdapter adapter;
    protected Activity activity;

    /**
     * Constructor
     */
    public SocialView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     */
    public SocialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     */
    public SocialView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Views inflated from layout XML arrive here with no presenter, so they get the default
        // SocialPresenter, whose constructor records the social visit.
        this(null, context, attrs, defStyle);
    }

    /**
     * Constructor with Presenter; a default presenter is created when none is given
     */
    public SocialView(PresenterProtocol presenter, Context context, @Nullable AttributeSet attrs, int defStyle) {
        // The default presenter receives this view in its constructor, so no setView call is
        // needed; a supplied presenter is not handed this view here.
        super(context, attrs, defStyle);

        // presenter
        this.presenter = presenter == null ? new SocialPresenter(context, this) : presenter;

        // how to get context for this view?
        this.activity = context instanceof Activity ? (Activity) context : null;

        // fill viewport
        this.setFillViewport(true);

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to this scroll view, so the findViewById in
        // setupViews can find socialList.
        inflater.inflate(R.layout.social_view, this, true);

        // setup views
        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        // Runs when this view is itself inflated from XML, looking the list up again once its
        // children have been added.
        super.onFinishInflate();

        // setup views
        setupViews();
    }

    protected void setupViews() {
        // List
        listView = (ListView) findViewById(R.id.socialList);

        // todo set onclick listeners
    }

    /**
     * Uses getContext() rather than activity, so the toast still works when the context was not an
     * Activity and activity is null.
     */
    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set fragment
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        // hide spinner
        navigator.stopLoading();

        // log status code
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String msg = response.getMessage();

        // Every response is logged at debug level before branching, and failures are logged a
        // second time at error level below.
        Log.d(TAG, String.format("%s (%d): %s", desc, code, msg));

        // A failure, such as BAD_REQUEST or a status mapped from an SDK error code, only shows a
        // generic toast, and the list keeps its current adapter.
        if (!response.getCode().isSuccess()) {
            // todo error handling
            showMessage("Woah! Something went wrong.");
            Log.e(TAG, String.format("%s (%d): %s", desc, code, msg));
        } else {

            Object responseBody = response.getBody();
            switch (action) {
                case REQUEST_FETCH_FEEDS:
                    // A body that is null or is not a SocialResponse leaves the list untouched;
                    // otherwise a new adapter replaces any earlier one instead of updating it.
                    if (responseBody instanceof SocialResponse) {
                        SocialResponse socialResponse = (SocialResponse) responseBody;
                        adapter = new SocialAdapter(activity, socialResponse.getFeeds());
                        listView.setAdapter(adapter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the asynchronous load; the result comes back through onDataSetChanged, and the
     * presenter shows the loading indicator until then.
     */
    public void fetchSocialFeeds() {
        presenter.requestData(REQUEST_FETCH_FEEDS, null);
    }
}

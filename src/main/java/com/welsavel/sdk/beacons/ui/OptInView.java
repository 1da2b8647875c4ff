package com.welsavel.sdk.beacons.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.BeaconResources;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default opt-in widget. It inflates a layout that must hold a content body, a yes button and a no
 * button, or construction throws.
 */
public class OptInView extends RelativeLayout implements SdkUiOptIn
{
    final BeaconResources resources;

    View yesButton;
    View noButton;
    View contentBody;

    public OptInView(Context context) {
        super(context);
        // Resources have to be assigned before init, because init reads styleables, layout ids and
        // view ids from them.
        resources = BeaconResources.res();
        init(context, null, resources.getAttrOptInViewStyle());
    }

    public OptInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = BeaconResources.res();
        init(context, attrs, resources.getAttrOptInViewStyle());
    }

    public OptInView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = BeaconResources.res();
        // Here the caller's defStyle is used as given, in place of the default opt-in view style
        // attribute.
        init(context, attrs, defStyle);
    }

    /**
     * Returns null for a null view or for one that is not a TextView; callers then let
     * applyTextStyle skip the styling.
     */
    TextView asTextView(View view)
    {
        TextView textView = null;

        if (view != null)
        {
            try {
                textView = (TextView) view;
            }catch(Exception e) {
                WelsavelSdk.getLogger().d("OptInView", "Could not cast our " + view.getClass().getSimpleName() + " to TextView.");
            }
        }

        return textView;
    }

    /**
     * Each missing required view adds one localized message. An empty list means init can go on.
     */
    ArrayList<String> collectMissingViews()
    {
        ArrayList<String> missing = new ArrayList<String>();

        if (contentBody == null) {
            missing.add(getResources().getString(resources.getStringResIdMissingContentBody()));
        }

        if (yesButton == null) {
            missing.add(getResources().getString(resources.getStringResIdMissingYesButton()));
        }

        if (noButton == null) {
            missing.add(getResources().getString(resources.getStringResIdMissingNoButton()));
        }

        return missing;
    }

    /**
     * Attempts to apply the text color and background of the given style to the TextView
     * instance. If the context or textView is null or the style id is not positive, nothing is
     * done.
     */

    @TargetApi(16)
    void applyTextStyle(Context context, TextView textView, int textAppearanceRes)
    {
        // Skipped in the layout editor, and also for a null context, a null view or a style id of
        // 0 or less.
        if (context != null && textView != null && textAppearanceRes > 0 && !isInEditMode())
        {
            int[] attrs = new int[]{
                    android.R.attr.textColor,
                    android.R.attr.background
            };

            // The attribute array has to be sorted before obtainStyledAttributes, and binarySearch
            // then finds each attribute's index in it.
            Arrays.sort(attrs);

            TypedArray ta = context.obtainStyledAttributes(textAppearanceRes, attrs);

            int colorResId = 0;
            int backgroundResId = 0;

            if (ta != null)
            {
                try
                {
                    colorResId = ta.getResourceId(Arrays.binarySearch(attrs, android.R.attr.textColor), 0);
                    backgroundResId = ta.getResourceId(Arrays.binarySearch(attrs, android.R.attr.background), 0);
                }
                finally
                {
                    // The TypedArray is recycled even when a lookup throws.
                    ta.recycle();
                }
            }

            if (colorResId > 0)
            {
                textView.setTextColor(getResources().getColor(colorResId));
            }

            if (backgroundResId > 0)
            {
                Drawable drawable = getResources().getDrawable(backgroundResId);

                // setBackground is used from API 16 on; older devices take the
                // setBackgroundDrawable path.
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setBackground(drawable);
                }
                else
                {
                    textView.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    protected View getContentBody()
    {
        return contentBody;
    }

    protected int getContentLayoutId()
    {
        return resources.getLayoutOptInViewDefault();
    }

    protected View getNoButton()
    {
        return noButton;
    }

    protected View getYesButton()
    {
        return yesButton;
    }

    /**
     * Checks for valid attribute values, inflating the configured layout, initializing the yes and
     * no button views as well as the web content body and finally applying styles appropriate to
     * the yes and no button views.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle)
    {
        int yesButtonStyleId = 0;
        int noButtonStyleId = 0;

        TypedArray ta = context.obtainStyledAttributes(attrs, resources.getStyleableOptInView(), defStyle, 0);

        if (ta != null)
        {
            try
            {
                yesButtonStyleId = ta.getResourceId(resources.getStyleableYesButtonStyle(), 0);
                noButtonStyleId = ta.getResourceId(resources.getStyleableNoButtonStyle(), 0);
            }
            finally
            {
                ta.recycle();
            }
        }

        // A subclass may override getContentLayoutId, and a return of 0 falls back to the default
        // layout.
        int layoutId = getContentLayoutId();

        if (layoutId == 0) {
            layoutId = resources.getLayoutOptInViewDefault();
        }

        // Attaching the inflated layout to this view lets the findViewById lookups below search
        // it.
        LayoutInflater.from(context).inflate(layoutId, this, true);

        // Subclass hooks run first, and the plain id lookup is only the fallback when a hook
        // returns null.
        contentBody = initializeContentBody();

        if (contentBody == null) {
            contentBody = findViewById(resources.getIdOptInWebView());
        }

        yesButton = initializeYesButton();

        if (yesButton == null) {
            yesButton = findViewById(resources.getIdOptInYesButton());
        }

        noButton = initializeNoButton();

        if (noButton == null) {
            noButton = findViewById(resources.getIdOptInNoButton());
        }

        ArrayList<String> missingViews = collectMissingViews();

        // Fails at construction listing every missing view, so the unguarded calls in
        // setOptInViewsOnClickListener and setOptInMessagingAsWebView can rely on non-null views.
        if (missingViews.size() > 0)
        {
            throw new IllegalStateException("Your OptInView class ("
                    + getClass().getSimpleName() + ") must address the following errors: \n" +
                    TextUtils.join("\n", missingViews));
        }

        // Styles come from the view's styleable attributes, and an absent style gives 0, which
        // skips styling.
        if (yesButtonStyleId > 0) {
            applyTextStyle(context, asTextView(yesButton), yesButtonStyleId);
        }

        if (noButtonStyleId > 0) {
            applyTextStyle(context, asTextView(noButton), noButtonStyleId);
        }
    }

    /**
     * Fetches and saves a reference to the view that presents the messaging content of the opt-in
     * view. It is assumed to be a WebView instance, or a View of the same that implements a
     * compatible interface.
     * <p/>
     * Presently, the OptInView widget does not do anything other than load the HTML content into
     * the WebView instance. It does not catch any events, or allow the user to interact with any of
     * the content.
     *
     * @return The content body view.
     */
    protected View initializeContentBody()
    {
        return findViewById(resources.getIdOptInWebView());
    }

    /**
     * Fetches and initializes the "no" button component.
     */
    protected View initializeNoButton()
    {
        return findViewById(resources.getIdOptInNoButton());
    }

    /**
     * Fetches and initializes the "yes" button component.
     */
    protected View initializeYesButton()
    {
        return findViewById(resources.getIdOptInYesButton());
    }

    /**
     * Hook for subclasses. By default, this method does nothing.
     */
    protected void onOptInViewCreated()
    {

    }

    /**
     * Sets the attributes of the provided noButton to that of the given style identifier. If noButton
     * is null, does nothing.
     *
     * @param context             The context.
     * @param textAppearanceResId The styleId to apply.
     */
    public void setNoButtonStyling(Context context, int textAppearanceResId)
    {
        applyTextStyle(context, asTextView(noButton), textAppearanceResId);
    }

    /**
     * Intentionally empty: this widget shows no learn-more link, so the URL is ignored.
     */
    @Override
    public void setOptInLearnMoreUrl(String url)
    {
    }

    @Override
    public void setOptInMessaging(String messaging)
    {
        setOptInMessagingAsWebView(messaging);
    }

    /**
     * Given the messaging HTML, loads it into a WebView instance. If messaging is null or empty,
     * hides the WebView component, otherwise sets it visible and loads the html data.
     *
     * @param messaging The HTML stringified opt-in content.
     */

    void setOptInMessagingAsWebView(String messaging)
    {
        // Empty or null messaging hides the body rather than loading blank content.
        if (TextUtils.isEmpty(messaging))
        {
            if (contentBody.getVisibility() == View.VISIBLE)
            {
                contentBody.setVisibility(View.GONE);
            }
        }
        else
        {
            try
            {
                if (contentBody.getVisibility() == View.INVISIBLE || contentBody.getVisibility() == View.GONE)
                {
                    contentBody.setVisibility(View.VISIBLE);
                }

                // A content body that is not a WebView throws here; the catch logs it and hides
                // the body instead of crashing.
                WebView webView = (WebView) contentBody;
                webView.loadData(messaging, "text/html", null);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d("OptInView", "Could not cast our content body to WebView, hiding.");
                if (contentBody.getVisibility() == View.VISIBLE)
                {
                    contentBody.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setOptInViewsOnClickListener(OnClickListener listener)
    {
        // Only yes and no get the listener, so the activity's learn-more branch never fires from
        // this widget.
        yesButton.setOnClickListener(listener);
        noButton.setOnClickListener(listener);
    }

    /**
     * Sets the attributes of the provided yesButton to that of the given style identifier.
     *
     * @param context             The context.
     * @param textAppearanceResId The styleId to apply.
     */
    public void setYesButtonStyling(Context context, int textAppearanceResId)
    {
        applyTextStyle(context, asTextView(yesButton), textAppearanceResId);
    }
}

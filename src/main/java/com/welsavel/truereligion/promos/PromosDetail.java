/*
 * Shows one promo's full details in a fragment. newInstance puts the Promo in the fragment
 * arguments as a Parcelable; onCreateView inflates the layout, reads the promo back and calls
 * configureUi, which fills the title, subtitle, end date, barcode image, SKU, long description and
 * legal link. The barcode URL is first passed through getAugmentedUrl, which rewrites URLs from
 * two host patterns with size parameters before Ion loads the image into the ImageView.
 */
package com.welsavel.truereligion.promos;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.promos.promo.Promo;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.R;
import com.koushikdutta.ion.Ion;

import java.text.DateFormatSymbols;

/**
 * Shows the details of a single promo.
 */
public class PromosDetail extends Fragment
{

    private static final String ARG_PROMO = "ARG_PROMO";

    private Promo mPromo;
    private View mView;

    public static PromosDetail newInstance(Promo promo)
    {
        PromosDetail fragment = new PromosDetail();
        Bundle args = new Bundle();
        // Fragment arguments are kept by the framework when the fragment is recreated, so the
        // promo is available again after a restore.
        args.putParcelable(ARG_PROMO, promo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so the promo
     * must travel only through the arguments.
     */
    public PromosDetail()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.promos_details_layout, container, false);

        AppToolBarService.setTitle("Promo Details");

        // Without the argument mPromo stays null and configureUi leaves every view with its layout
        // defaults.
        if (getArguments() != null && getArguments().containsKey(ARG_PROMO))
            mPromo = getArguments().getParcelable(ARG_PROMO);

        // Must run after inflating, because configureUi does nothing while mView is null.
        configureUi();

        return mView;
    }

    private void configureUi()
    {
        if (mPromo != null && mView != null)
        {
            TextView couponTitle = (TextView) mView.findViewById(R.id.coupon_title);
            couponTitle.setTextSize(20f);
            TextView couponSubtitle = (TextView) mView.findViewById(R.id.coupon_subtitle);
            TextView couponValidDate = (TextView) mView.findViewById(R.id.coupon_validDate);
            TextView couponDetailText = (TextView) mView.findViewById(R.id.coupon_detail_text);
            TextView smallPrintText = (TextView) mView.findViewById(R.id.coupon_detail_smallPrint);
            ImageView couponBarcode = (ImageView) mView.findViewById(R.id.coupon_detail_barcode);
            TextView legalLinkText = (TextView) mView.findViewById(R.id.coupon_legal_link);
            String couponEndDate = "";
            if (mPromo != null && mPromo.getProdName() != null)
                couponTitle.setText(mPromo.getProdName());
            if (mPromo != null && mPromo.getShortDesc() != null)
                couponSubtitle.setText(mPromo.getShortDesc());
            if (mPromo != null && mPromo.getSupplementalData() != null && mPromo.getSupplementalData().get("coupon_end_date") != null)
                couponEndDate = mPromo.getSupplementalDataValue("coupon_end_date");

            // Unlike the list row, only a value equal to "tbd" is skipped here, and the length of
            // at least 10 keeps substring(0, 10) in range; e.g. a month part "11" picks
            // getMonths()[10], the eleventh month name.
            if (couponEndDate != null && !couponEndDate.isEmpty() &&
                    !couponEndDate.toLowerCase().contains("none") && !couponEndDate.toLowerCase().equals("tbd"))
                if (couponEndDate.length() >= 10 && couponEndDate.length() < 20 && couponEndDate.contains("-"))
                {
                    // reformat the date
                    String[] dates = couponEndDate.substring(0, 10).split("-");
                    // change the month for dates[1]
                    int month = Integer.parseInt(dates[1]);
                    dates[1] = new DateFormatSymbols().getMonths()[month - 1];
                    couponEndDate = dates[1] + " " + dates[2] + ", " + dates[0];
                    couponEndDate = "Valid thru " + couponEndDate;
                }
                else
                    couponEndDate = "Valid thru " + couponEndDate;
            else
                couponEndDate = "";
            couponValidDate.setText(couponEndDate);
            if (mPromo != null && mPromo.getSupplementalData() != null && mPromo.getSupplementalData().get("coupon_barcode_url") != null)
            {
                // The supplemental value is turned into a string with toString before its
                // host-specific rewrite.
                String urlBarcode = mPromo.getSupplementalData().get("coupon_barcode_url").toString();
                urlBarcode = getAugmentedUrl(urlBarcode);
                // Load the Barcode image
                Ion.with(this.getActivity())
                        .load(urlBarcode)
                        .withBitmap()
                        .intoImageView(couponBarcode);
            }
            if (mPromo != null && mPromo.getSku() != null && !mPromo.getSku().isEmpty())
                couponDetailText.setText(mPromo.getSku());
            // Lets the small-print text scroll inside its own bounds when it is longer than the
            // view.
            smallPrintText.setMovementMethod(new ScrollingMovementMethod());
            if (mPromo != null && mPromo.getLongDescr() != null)
                smallPrintText.setText(mPromo.getLongDescr());
            if (mPromo != null && mPromo.getSupplementalData() != null && mPromo.getSupplementalData().get("LegalLink") != null)
                legalLinkText.setText(mPromo.getSupplementalData().get("LegalLink").toString());
        }
    }

    private String getAugmentedUrl(String urlBarcode)
    {
        // Both rewrites read the host and the "d" parameter from this parsed Uri; if "d" is
        // absent, barcodeReplacement is null.
        Uri uri = Uri.parse(urlBarcode);
        String authority = uri.getHost();
        // get the "d" query parameter of the url
        String barcodeReplacement = uri.getQueryParameter("d");
        Uri finalUri = null;
        // For the first host pattern, scheme, authority and path are kept and the query is rebuilt
        // with only s=14 and the original d value, so other original parameters are dropped.
        if (authority.contains("qrcode.kaywa"))
        {
            Uri.Builder builder = new Uri.Builder();
            // remove the "/" at the beginning of the path
            String temp = uri.getPath().replaceFirst("/", "");
            builder.scheme(uri.getScheme()).authority(uri.getAuthority()).appendPath(temp).appendQueryParameter("s", "14").appendQueryParameter("d", barcodeReplacement);
            finalUri = builder.build();
        }
        else if (authority.contains("barcodes4"))
        {
            // For the second host pattern, scheme, authority and path are kept and the whole query
            // is replaced by width=600.
            Uri.Builder builder = new Uri.Builder();
            // remove the "/" at the beginning of the path
            String temp = uri.getPath().replaceFirst("/", "");
            builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(temp).appendQueryParameter("width", "600");
            finalUri = builder.build();
        }
        // Any other host leaves finalUri null, and the URL is returned as received.
        return finalUri != null ? finalUri.toString() : urlBarcode;
    }

}

/*
 * One row in the gift card and promo lists, filled from either an SDK GiftCard or a Coupon. For a
 * gift card it shows the number, the applied amount and a shortened remainder. For a coupon it
 * shows a formatted applied message. Its remove button passes the bound object back through the
 * callback under "PARAM_GIFTCARD_COLLECTION_ITEM", which is the key GiftCardView reads to choose
 * which removal to request.
 */
package com.welsavel.truereligion.checkout.giftcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.genericadapter.AdapterItemSelectedCallback;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;

import java.util.HashMap;

public class GiftCardViewHolder extends GenericViewHolderBase implements GiftCardAPI {

    protected static final String TAG = GiftCardViewHolder.class.getCanonicalName();
    /**
     * Used as the label followed by the value, so "Applied" with "$5.00" gives "Applied $5.00".
     */
    protected static final String FORMAT_GIFTCARD = "%s %s";
    protected static final String FORMAT_REMAINING = "%s: %s";
    protected static final String ERROR_BIND_FAILURE
            = "Could not bind data to view. Please ensure data and views are present!";

    protected Context context;

    protected ViewGroup container;

    protected TextView lineOneContent;
    protected TextView lineTwoContent;
    protected TextView lineThreeContent;
    protected TextView removeView;

    /**
     * The adapter handler that created this row; the remove button reports to it.
     */
    protected AdapterItemSelectedCallback callback;


    public GiftCardViewHolder(Context context,
                              View itemView,
                              AdapterItemSelectedCallback itemSelectedCallback) {

        super(itemView);

        this.context = context;
        container = (ViewGroup) itemView;

        this.callback = itemSelectedCallback;

        // The row is inflated with no parent, so its XML layout params are lost. This sets full
        // width and content height in their place.
        container.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lineOneContent = (TextView) container.findViewById(R.id.lineOneContent);
        lineTwoContent = (TextView) container.findViewById(R.id.lineTwoContent);
        lineThreeContent = (TextView) container.findViewById(R.id.lineThreeContent);
        removeView = (TextView) container.findViewById(R.id.giftCardRemove);
    }

    @Override
    public void bind(final Object dataSource) {

        if (dataSource instanceof com.welsavel.sdk.ecommerce.model.promos.GiftCard) {
            com.welsavel.sdk.ecommerce.model.promos.GiftCard giftCard =
                    (com.welsavel.sdk.ecommerce.model.promos.GiftCard) dataSource;
            String giftCardNumberString = giftCard.getGiftcardNumber();
            String giftCardAppliedString =
                    String.format(FORMAT_GIFTCARD, "Applied", giftCard.getGiftcardApplied());

            String detailsString = "";
            if (!TextUtils.isEmpty(giftCard.getGiftcardRemainder())) {
                detailsString = giftCard.getGiftcardRemainder();
                // Keep only the text before the third space
                int threeSpaceIndex = detailsString.indexOf(' ',
                        detailsString.indexOf(' ', detailsString.indexOf(' ', 1) + 1) + 1);

                String giftcardRemainderString = threeSpaceIndex < 0
                        ? detailsString : detailsString.substring(0, threeSpaceIndex);
                String remainderDueString = detailsString.substring(threeSpaceIndex + 1);

                detailsString = giftcardRemainderString;
                lineThreeContent.setText(detailsString);
                lineThreeContent.setVisibility(View.VISIBLE);
            } else {
                // Rows are reused, so this line is hidden here and shown again when a remainder
                // is bound.
                lineThreeContent.setVisibility(View.GONE);
            }

            lineOneContent.setText(giftCardNumberString);
            lineTwoContent.setText(giftCardAppliedString);

        } else if (dataSource instanceof Coupon) {
            final Coupon coupon = (Coupon) dataSource;
            String couponAppliedString =
                    String.format(context.getResources().getString(R.string.coupon_applied_message), coupon.getCode());
            lineOneContent.setText(couponAppliedString);
            lineTwoContent.setText(context.getResources().getString(R.string.applied));
            lineThreeContent.setVisibility(View.GONE);
        }

        // Set on every bind, so a reused row removes the object it is bound to now. For a type
        // that is neither a gift card nor a coupon, the text is left as it was but the button is
        // still wired.
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemSelected(new HashMap() {

                    {
                        put("PARAM_GIFTCARD_COLLECTION_ITEM", dataSource);
                    }
                });
            }
        });
    }
}

package com.welsavel.truereligion.checkout.giftcard;

import com.welsavel.truereligion.config.CpaAppConfig;

public class GiftCardConfig {

    /**
     * The flag is read from the UIElementConfig object, not from a key of its own.
     */
    private final String KEY_GIFT_CARD_ENABLED = "UIElementConfig";

    private CpaAppConfig appConfig;

    public GiftCardConfig(CpaAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Returns 'true' if gift card feature is enabled and false if not.
     * @return boolean value.
     */
    public boolean getIsGiftCardEnabled() {

        // A null result here, such as when the key is absent, makes the next line throw.
        GiftCard util = (GiftCard)appConfig.getObjectByKey(KEY_GIFT_CARD_ENABLED, GiftCard.class);

        // Any nonzero value counts as enabled, e.g. 1 or 2 gives true and 0 gives false.
        return util.getIsGiftCardEnabled() != 0;
    }
}

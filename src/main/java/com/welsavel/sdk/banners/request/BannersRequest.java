/*
 * Builds the request body for the banners endpoint and configures how its reply is parsed. The
 * constructor seeds proximity elements and an empty positions array, then each requested position
 * is appended as an object with a name and an image size flag. onConfigureGson registers the
 * adapters so that parsing a BannersResponse reaches the banner, image and child banner adapters
 * through the Gson context.
 */
package com.welsavel.sdk.banners.request;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class BannersRequest extends LegacyRequestAdapter<BannersResponse> {
    public static final String      POSITION_IMAGE_SIZES_KEY    = "image_sizes";
    public static final String      MAX_DIST_KEY                = "max_dist";
    public static final String      POSITIONS_KEY               = "positions";
    public static final String      POSITION_NAME_KEY           = "name";
    public static final String      TYPE                        = "banners/";
    public static final String      ZIP_CODE_KEY                = "zipcode";

    /**
     * Constructor.
     * 
     * @param sdk
     *            The request API client.
     */
    public BannersRequest(WelsavelSdk sdk) {
        super(sdk, BannersResponse.class);

        // Add proximity search elements
        addElement(ZIP_CODE_KEY, "USEGPS");
        // The zip code is sent as the literal USEGPS and the distance as a fixed number; nothing
        // else in this class changes either.
        addElement(MAX_DIST_KEY, 1200000);

        // Called for its side effect: it creates and stores the positions array, so the element is
        // present even when no position is added.
        getPositionsArray();
        
        setPreferredHttpMethod(HttpMethod.GET, false);
    }

    public BannersRequest(WelsavelSdk sdk, String ... positions) {
        this(sdk);
        setBannerPositions(positions);
    }

    // ///////////////
    // Private Methods
    private JsonArray getPositionsArray() {
        // The cast assumes whatever is stored under positions is a JsonArray; it is created once
        // and later calls reuse the same array.
        JsonArray posArr = (JsonArray) getElement(POSITIONS_KEY);
        if (posArr == null) {
            posArr = new JsonArray();
            addElement(POSITIONS_KEY, posArr);
        }
        return posArr;
    }
    
    private void addPositionWithSize(String position, int imageSizeInBitFlag) {
        JsonArray posArr = getPositionsArray();
        JsonObject posObj = new JsonObject();
        posObj.add(POSITION_NAME_KEY, new JsonPrimitive(position));
        posObj.add(POSITION_IMAGE_SIZES_KEY, new JsonPrimitive(imageSizeInBitFlag));
        posArr.add(posObj);
    }

    // ///////////////
    // Public Methods
    public void addBannerPosition(String position) {
        // Every position is sent with the same image size flag.
        addPositionWithSize(position, 0x80400000);
    }

    @Override
    public String getRequestType() {
        return TYPE;
    }
    
    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);
        
        GpEnvironment environment = getSdk().getEnvironment();
        gsonBuilder.registerTypeAdapter(BannersResponse.class, BannersResponse.getTypeAdapter());
        // Banner and child banner adapters receive the SDK's environment so parsed banners can
        // build image URLs.
        gsonBuilder.registerTypeAdapter(Banner.class, new Banner.BannerTypeAdapter(environment));
        gsonBuilder.registerTypeAdapter(BannerImage.class, new BannerImage.TypeAdapter());
        gsonBuilder.registerTypeAdapter(ChildBanner.class, new ChildBanner.ChildBannerTypeAdapter(environment));
    }
    
    public void setBannerPositions(String ... positions) {
        // Null or empty input adds nothing; a repeated position is appended again, not merged.
        if (positions != null && positions.length > 0) {
            for (String pos : positions) {
                addBannerPosition(pos);
            }
        }
    }
} // end BannersRequest

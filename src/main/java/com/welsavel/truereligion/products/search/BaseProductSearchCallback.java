/*
 * Abstract search callback that records the result count from the search JSON response.
 */
package com.welsavel.truereligion.products.search;

import com.welsavel.sdk.catalog.search.BaseSearchCallback;
import com.welsavel.sdk.catalog.search.GpSearch;

/**
 * Base callback. Used to get search response count.
 *
 */
public abstract class BaseProductSearchCallback extends BaseSearchCallback
{
    protected int responseCount = 0;

    @Override
    public void onComplete(GpSearch.ResponseApi resp)
    {
        // The count is read from the inherited jsonResp field, not from resp. If jsonResp is null,
        // the previous count is kept, which starts at 0.
        if(jsonResp!=null)
        {
            int respCount = jsonResp.get("count").getAsInt();
            setSearchResponseCount(respCount);
        }
    }

    public int getSearchResponseCount()
    {
        return responseCount;
    }

    public void setSearchResponseCount(int responseCount)
    {
        this.responseCount = responseCount;
    }

}

package com.welsavel.sdk.catalog.search;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * This class defines the interfaces that WelsaVel search-related objects implement, along
 * with helpers for generating their hash codes.
 */
public class GpSearch
{
    /**
     * Models a decoded WelsaVel category
     */
    public interface CategoryApi
    {

        /**
         * Only the getters listed here feed the hash helpers below.
         */
        String getBannerPosition();

        <C extends CategoryApi> List<C> getChildList();

        <C extends CategoryApi> List<C> getChildListNoSideEffects();

        int getId();

        String getImageUrl();

        String getQuery();

        String getTitle();

        @Override int hashCode();

    }

    /**
     * Models a decoded browse response that providing a list of categories
     */
    public interface BrowseResponseApi
    {

        <C extends CategoryApi> List<C> getCategories();

        @Override int hashCode();

    }

    /**
     * Implemented by objects that represent a decoded default search response, i.e. no matter
     * which response parser was used to decode the response, a class implementing this interface
     * can be used for retrieving all the stores and products from the response.
     */
    public interface ResponseApi
    {

        /**
         * Retrieves the different RIs/product listings from the response.
         *
         * @return  a list of RIs from the response.
         */
        <P extends ProductApi> List<P> getProducts();

        /**
         * Retrieves the different stores/retailer from the response.
         *
         * @return  a list of stores from the response.
         */
        <S extends StoreApi> List<S> getStores();

        /**
         * Mutates the response in place; it is called by BaseSearchCallback.doProductSort.
         */
        void sortProductsByDistance();

        @Override int hashCode();
    }

    /**
     * Implemented by objects that represent a decoded product, i.e. no matter which response
     * parser was used to decode the response, a class implementing this interface can be used
     * for retrieving the product's information.
     */
    public interface ProductApi
    {

        int getPrice();
        int getSalePrice();
        String getImageUrl();
        String getUrl();
        String getTitle();
        String getBrand();
        String getShortDescription();
        String getLongDescription();
        String getUpc();
        String getSku();
        String getManufacturer();
        String getRetailerProductId();
        String getMpn();
        Long getId();
        Map<String, Object> getSupplementalData();
        String getStoreZipcode();
        int getScore();

        /**
         * Retrieves the child products of this product.
         *
         * @return  a list of child products.
         */
        <CP extends ChildProductApi> List<CP> getChildren();

        /**
         * Retrieves the instances of this product.
         *
         * @return  a list of product instances.
         */
        <PI extends ProductInstanceApi> List<PI> getProductInstances();

        @Override int hashCode();
    }

    /**
     * Implemented by objects that represent a decoded store, i.e. no matter which response
     * parser was used to decode the response, a class implementing this interface can be used
     * for retrieving the store's information.
     */
    public interface StoreApi
    {

        String getStoreZipcode();
        int getStoreId();
        double getDist();
        String getStoreName();
        String getStoreSubname();
        Double getStoreLatitude();
        Double getStoreLongitude();
        String getStoreStreetAddr();
        String getStoreCity();
        String getStoreState();
        String getStorePhone();
        String getStoreHours();
        String getStoreMessage();
        String getStoreMap();
        String getStoreMapImageUrl();
        String getStoreUrl();
        Map<String, Object> getStoreSupplemental();

        @Override int hashCode();
    }

    /**
     * Implemented by objects that represent RI instances for a decoded default search response,
     * i.e. no matter which response parser was used to decode the response, a class implementing
     * this interface can be used for retrieving the instance's information.
     */
    public interface ProductInstanceApi
    {
        long getPiid();

        int getStoreId();

        int getPrice();

        String getMiles();

        /**
         * The distance comes as an int here, while StoreApi.getDist returns a double.
         */
        int getDist();

        @Override int hashCode();
    }

    /**
     * Implemented by objects that represent a decoded child product, i.e. no matter which
     * response parser was used to decode the response, a class implementing this interface
     * can be used for retrieving the child product's information.
     */
    public interface ChildProductApi
    {
        BigInteger getInstanceId();

        long getGrpid();

        String getSku();

        String getRetailerProductId();

        int isInStock();

        Map<String, Object> getSupplementalData();

        long getPiid();

        @Override int hashCode();
    }

    /**
     * @param <P>   the class that implements the {@link ProductApi} interface
     */
    public interface RiProductResponseParser<P extends ProductApi>
    {
        P parseResponse(JsonObject respJSON);
    }

    /**
     * @param <C>   the class that implements the {@link BrowseResponseApi} interface
     */
    public interface BrowseResponseParser<C extends BrowseResponseApi>
    {
        C parseResponse(JsonObject respJSON);
    }


    /**
     * Parsers take an already decoded JsonObject; reading the raw body is done by the callback.
     */
    public interface ResponseParser<R extends ResponseApi>
    {
        R parseResponse(JsonObject respJSON);
    }

    // Methods
    static public int generateProductHashCode(ProductApi product)
    {
        // Equal products must give equal hashes, so the fields below must stay in step with equals
        // in the implementations. A null field counts as 0.
        int result = (product.getId()!=null ? product.getId().hashCode() : 0);
        result = 31 * result + (product.getTitle()!=null ? product.getTitle().hashCode() : 0);
        result = 31 * result + (product.getBrand()!=null ? product.getBrand().hashCode() : 0);
        result = 31 * result + (product.getShortDescription() !=null ? product.getShortDescription().hashCode() : 0);
        result = 31 * result + (product.getLongDescription() !=null ? product.getLongDescription().hashCode() : 0);
        result = 31 * result + (product.getUpc()!=null ? product.getUpc().hashCode() : 0);
        result = 31 * result + (product.getSku()!=null ? product.getSku().hashCode() : 0);
        result = 31 * result + (product.getMpn() !=null ? product.getMpn().hashCode() : 0);
        result = 31 * result + (product.getManufacturer()!=null ? product.getManufacturer().hashCode() : 0);
        result = 31 * result + (product.getRetailerProductId()!=null ? product.getRetailerProductId().hashCode() : 0);
        result = 31 * result + (product.getUrl() !=null ? product.getUrl().hashCode() : 0);
        result = 31 * result + (product.getImageUrl() !=null ? product.getImageUrl().hashCode() : 0);
        result = 31 * result + product.getPrice();
        result = 31 * result + (product.getStoreZipcode()!=null ? product.getStoreZipcode().hashCode() : 0);
        result = 31 * result + (product.getSupplementalData()!=null ? product.getSupplementalData().hashCode() : 0);
        // The lists are hashed element by element, so each child and instance must give a stable
        // hashCode.
        result = 31 * result + (product.getChildren()!=null ? product.getChildren().hashCode() : 0);
        result = 31 * result + (product.getProductInstances()!=null ? product.getProductInstances().hashCode() : 0);
        result = 31 * result + product.getScore();

        return result;
    }

    static public int generateStoreHashCode(StoreApi store)
    {
        int result = store.getStoreId();
        result = 31 * result + (store.getStoreName() !=null ? store.getStoreName().hashCode() : 0);
        result = 31 * result + (store.getStoreSubname() !=null ? store.getStoreSubname().hashCode() : 0);
        result = 31 * result + (store.getStoreStreetAddr() !=null ? store.getStoreStreetAddr().hashCode() : 0);
        result = 31 * result + (store.getStoreCity() !=null ? store.getStoreCity().hashCode() : 0);
        result = 31 * result + (store.getStoreState() !=null ? store.getStoreState().hashCode() : 0);
        result = 31 * result + (store.getStoreZipcode() !=null ? store.getStoreZipcode().hashCode() : 0);
        result = 31 * result + (store.getStoreUrl() !=null ? store.getStoreUrl().hashCode() : 0);
        result = 31 * result + (store.getStoreLatitude() !=null ? store.getStoreLatitude().hashCode() : 0);
        result = 31 * result + (store.getStoreLongitude() !=null ? store.getStoreLongitude().hashCode() : 0);
        result = 31 * result + (store.getStorePhone() !=null ? store.getStorePhone().hashCode() : 0);
        result = 31 * result + (store.getStoreHours() !=null ? store.getStoreHours().hashCode() : 0);
        result = 31 * result + (store.getStoreMessage() !=null ? store.getStoreMessage().hashCode() : 0);
        result = 31 * result + (store.getStoreMap() !=null ? store.getStoreMap().hashCode() : 0);
        // The same mixing Double.hashCode uses: the upper and lower 32 bits of the double are
        // XORed.
        long temp = Double.doubleToLongBits(store.getDist());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (store.getStoreSupplemental()!=null ? store.getStoreSupplemental().hashCode() : 0);
        return result;
    }

    static public int generateProductInstanceHashCode(ProductInstanceApi productInstance)
    {
        // Folds the 64-bit piid into an int, as Long.hashCode does.
        int result = (int) (productInstance.getPiid() ^ (productInstance.getPiid() >>> 32));
        result = 31 * result + productInstance.getPrice();
        result = 31 * result + productInstance.getDist();
        result = 31 * result + productInstance.getStoreId();
        return result;
    }

    static public int generateSearchResponseHashCode(ResponseApi response)
    {
        // Hashes only products and stores; a response that differs only in order of products will
        // hash differently.
        int result = (response.getProducts()!=null ? response.getProducts().hashCode() : 0);
        result = 31 * result + (response.getStores()!=null ? response.getStores().hashCode() : 0);
        return result;
    }

    static public int generateSearchRequestHashCode(GpSearchRequest<?> request)
    {
        // A null request is rejected, unlike the other helpers, which would throw a
        // NullPointerException instead.
        if (request == null)
            throw new IllegalArgumentException();

        // The fields are joined with no separator, so different requests can give the same string.
        // For example, offset 1 with maxDist 23 and offset 12 with maxDist 3 both give "...123".
        StringBuilder searchReqHash = new StringBuilder();

        // Empty and null strings are both skipped, so they hash the same.
        if (!TextUtils.isEmpty(request.getQuery()))
            searchReqHash.append(request.getQuery());
        searchReqHash.append(Integer.toString(request.getMaxResults()));
        searchReqHash.append(Integer.toString(request.getItemsPerPage()));
        searchReqHash.append(Integer.toString(request.getOffset()));
        searchReqHash.append(Integer.toString(request.getMaxDist()));
        if (request.getMaxInstances() != null)
            searchReqHash.append(Integer.toString(request.getMaxInstances()));
        if (request.getLatitude() != null)
            searchReqHash.append(Double.toString(request.getLatitude()));
        if (request.getLongitude() != null)
            searchReqHash.append(Double.toString(request.getLongitude()));
        if (!TextUtils.isEmpty(request.getZipCode()))
            searchReqHash.append(request.getZipCode());
        if (!TextUtils.isEmpty(request.getFilters()))
            searchReqHash.append(request.getFilters());

        // String.hashCode is already an int; widening it and folding gives back the same value.
        long h = searchReqHash.toString().hashCode();
        return (int)(h ^ (h >>> 32));
    } 
    
    static public int generateCategoryHashCode(CategoryApi category)
    {
        int result = category.getId();
        result = 31 * result + (category.getTitle()!=null ? category.getTitle().hashCode() : 0);
        result = 31 * result + (category.getQuery()!=null ? category.getQuery().hashCode() : 0);
        result = 31 * result + (category.getImageUrl()!=null ? category.getImageUrl().hashCode() : 0);
        result = 31 * result + (category.getBannerPosition()!=null ? category.getBannerPosition().hashCode() : 0);
        // Uses the child list without side effects, so hashing does not change the category.
        result = 31 * result + (category.getChildListNoSideEffects()!=null ? category.getChildListNoSideEffects().hashCode() : 0);
        return result;
    }

    static public int generateBrowseResponseHashCode(BrowseResponseApi browseResponse)
    {
        // Starts at 0, so the result is just the categories' list hash.
        int result = 0;

        result = 31 * result + (browseResponse.getCategories()!=null ? browseResponse.getCategories().hashCode() : 0);

        return result;
    }

    static public int generateChildProductHashCode(ChildProductApi child)
    {
        // Instance IDs are BigInteger, so they are hashed as objects, not folded like longs.
        int result = (child.getInstanceId() != null ? child.getInstanceId().hashCode() : 0);
        result = 31 * result + (child.getSku()!=null ? child.getSku().hashCode() : 0);
        result = 31 * result + (child.getRetailerProductId()!=null ? child.getRetailerProductId().hashCode() : 0);
        result = 31 * result + (child.getSupplementalData()!=null ? child.getSupplementalData().hashCode() : 0);
        // Folds each 64-bit ID into 32 bits, as Long.hashCode does.
        result = 31 * result + (int) (child.getGrpid() ^ (child.getGrpid() >>> 32));
        result = 31 * result + (int) (child.getPiid() ^ (child.getPiid() >>> 32));
        return result;
    }
}

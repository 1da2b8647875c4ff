package com.welsavel.sdk.banners;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.base.AbsBannerContext;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.request.ChildBanner;
import com.welsavel.sdk.utility.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This {@link AbsBannerContext} subclass builds the merge operations that bring local banner
 * content provider data in line with incoming banner data.
 */
@Deprecated
class BannerProviderHandler extends AbsBannerContext<Map<String, List<Banner>>> {

    /**
     * Incoming banners keyed by banner ID, rebuilt on each mapIncoming call. mergeBanners removes
     * each one it finds locally, so whatever remains is inserted as new.
     */
    final HashMap<Long, Banner> banners = new HashMap<>();

    /**
     * Incoming supplemental data per banner ID. Every incoming banner gets an entry, even an empty
     * one, and mergeAttributes removes keys that already exist locally.
     */
    final HashMap<Long, HashMap<String, Object>> attributesByBannerId = new HashMap<>();

    /**
     * Only banners that carry at least one child banner get an entry here.
     */
    final HashMap<Long, ArrayList<ChildBanner>> childBannersByBannerId = new HashMap<>();

    SyncResult syncResult;

    final private String authority;

    final private Uri bannerUri;

    final private Uri bannerAttrUri;

    final private Uri childBannerUri;

    final private ContentResolver resolver;

    /**
     * Column order must match the cursor indexes read in mergeBanners (0 is the row ID, 1 the
     * banner ID, and so on).
     */
    static final String[] bannerColumns = new String[] {
            "_id",
            "banner_id",
            "object_id",
            "script_type",
            "script_value",
            "position_name",
            "banner_type",
            "label",
            "image_md5_hash",
            "image_type",
            "stop_date"
    };

    /**
     * Read by index in mergeAttributes: 0 row ID, 1 name, 2 value.
     */
    static final String[] attributeColumns = new String[] {
            "_id",
            "name",
            "value"
    };

    static final String[] childBannerColumns = new String[] {
            "_id",
            "script_type",
            "script_value",
            "overlay_x",
            "overlay_y",
            "overlay_width",
            "overlay_height"
    };

    protected BannerProviderHandler(Context context, ContentResolver resolver,
                                    String authority, Uri bannerUri, Uri bannerAttrUri, Uri childBannerUri) {
        super(context);
        this.resolver = resolver;
        this.authority = authority;
        this.bannerUri = bannerUri;
        this.bannerAttrUri = bannerAttrUri;
        this.childBannerUri = childBannerUri;
    }

    BannerProviderHandler(Context context, BannerManager manager) {
        this(context, context.getContentResolver(), manager.getAuthority(),
                manager.getBannerTableUri(),
                manager.getBannerAttrTableUri(),
                manager.getChildBannerTableUri());
    }

    BannerProviderHandler(BannerManager manager) {
        this(manager.getContext(), manager);
    }

    /**
     * Checks supplied output data and generates a list of operations for updating, deleting, and/or inserting data
     * into these content providers:
     * 1) BannerTable,
     * 2) BannerAttributeTable (i.e. banner supplemental data),
     * 3) ChildBannerTable.
     * @param syncResult Sync result whose stats count the scheduled operations; may be null.
     * @param outData Collection containing data to process before generating list; only the first entry is used.
     * @return List of operations to run against one or more content providers.
     */
    @SafeVarargs
    @Override
    public final ArrayList<ContentProviderOperation> buildOperations(SyncResult syncResult,
                                                                 Map<String, List<Banner>>... outData) {

        WelsavelSdk.getLogger().d("BannerProviderHandler", "---> Start processResponse();");

        WelsavelSdk.getLogger().d("BannerProviderHandler", "SyncResult: " +
                (syncResult != null ? syncResult.toString() : "N/A") + ".");

        // Kept in a field so every helper can bump the stats; a null value turns all counting off.
        this.syncResult = syncResult;

        ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

        if (outData != null) {

            // Only the first map is read; with an empty varargs array this index throws, and any
            // further maps are ignored.
            mapIncoming(outData[0]);

            // Order matters: mergeBanners removes matched banners from the incoming map and prunes
            // supplemental data, so insertBanners and insertAttributes see only what is left to
            // add.
            mergeBanners(operations);

            insertBanners(operations);

            insertAttributes(operations);

            // Child banners are never updated in place; every matched banner's local children are
            // deleted during the merge and all incoming children are inserted again here.
            insertChildBanners(operations);
        }

        int numOperations = operations.size();

        if (numOperations > 0) {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "Merge routines for (" +
                    "BannerProviderHandler) generated " + numOperations +
                    " ContentProviderOperation " + (numOperations == 1 ? "entry" : "entries") + ".");
        } else {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "Merge routines for (" +
                    "BannerProviderHandler) did not generate any " +
                    "ContentProviderOperation entries.");
        }

        WelsavelSdk.getLogger().d("BannerProviderHandler", "---> End processResponse();");

        return operations;
    }

    /**
     * Compares supplemental data for a single banner with banner supplemental data that is
     * indexed by a single banner ID. Incoming entries that already exist locally are removed
     * from the incoming collection; any remaining entries are inserted later.
     * @param bannerId ID of banner to check.
     * @param operations Collection to hold any ContentProviderOperation entries generated from
     *                   this method.
     */
    void mergeAttributes(long bannerId, ArrayList<ContentProviderOperation> operations) {
        WelsavelSdk.getLogger().i("BannerProviderHandler",
            "Fetching local Supplemental Data entries for Banner ID " + bannerId + " for merge");
        // Build the Uri for querying existing supplemental data for this banner ID.
        Uri deleteUri = BannerContract.BannerAttributeTable.buildAttrBannerIdUri(authority, Long.toString(bannerId));
        Cursor cursor = resolver.query(deleteUri, attributeColumns, null, null, null);
        if (cursor != null) {
            int size = cursor.getCount();
            if (size > 0) {
                WelsavelSdk.getLogger().i("BannerProviderHandler", "Found "
                        + size + " local banner supplemental data " + (size == 1 ? "entry" : "entries")
                        + " for banner ID " + bannerId + ". Computing merge solution...");
                // The same map that insertAttributes later walks; removing a key here stops it
                // from being inserted again.
                HashMap<String, Object> currentAttrs = attributesByBannerId.get(bannerId);
                // No incoming data for this banner means every local attribute row goes, through a
                // single delete on the banner-ID Uri.
                if (currentAttrs != null && currentAttrs.size() > 0) {
                    // Comparing incoming supplemental data entries against local ones.
                    WelsavelSdk.getLogger().d("BannerProviderHandler", "Banner ID " + bannerId
                            + " has valid incoming Supplemental Data. Comparing incoming Supplemental Data values against "
                            + "local entries...");
                    while (cursor.moveToNext()) {
                        int _id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        String value = cursor.getString(2);
                        // Build the Uri for this banner attribute database row.
                        Uri attrRowIdUri = BannerContract.BannerAttributeTable.buildAttrRowIdUri(authority, Integer.toString(_id));
                        Object attrValue = currentAttrs.get(name);
                        // An incoming key whose value is null or renders as empty text counts as
                        // removed, so the local row is deleted rather than updated.
                        if (attrValue != null && !TextUtils.isEmpty(attrValue.toString())) {
                            // Remove from current attributes because it still exists.
                            currentAttrs.remove(name);
                            // The incoming value is compared with the stored string through
                            // Object.equals, so a non-String value such as an Integer never equals
                            // the cursor string and is always rewritten.
                            if (!attrValue.equals(value)) {
                                WelsavelSdk.getLogger().i("BannerProviderHandler", "Value for " +
                                        "Supplemental Data key \"" + name + "\" has changed from " +
                                        "\"" + value + "\" to \"" + attrValue.toString() + "\". " +
                                        "Scheduling banner supplemental data update in Uri: " + attrRowIdUri);
                                operations.add(ContentProviderOperation
                                        .newUpdate(BannerContract.addCallerIsSyncAdapterParameter(attrRowIdUri))
                                        .withValue("value", attrValue)
                                        .build());
                                if (syncResult != null) {
                                    syncResult.stats.numUpdates++;
                                }
                            } else {
                                WelsavelSdk.getLogger().i("BannerProviderHandler", "No "
                                        + "action required for Supplemental data key \"" + name + "\" "
                                        + "in Uri: " + attrRowIdUri);
                            }
                        } else {
                            WelsavelSdk.getLogger().i("BannerProviderHandler", "Supplemental Data "
                                    + "key \"" + name + "\" either does not exist or has no value. "
                                    + "Scheduling banner supplemental data delete for Uri: " + attrRowIdUri);
                            operations.add(ContentProviderOperation
                                    .newDelete(BannerContract.addCallerIsSyncAdapterParameter(attrRowIdUri))
                                    .build());
                            if (syncResult != null) {
                                syncResult.stats.numDeletes++;
                            }
                        }
                    }
                } else {
                    // Delete banner supplemental data.
                    WelsavelSdk.getLogger().i("BannerProviderHandler", "Supplemental Data does not "
                            + "exist for Banner ID " + bannerId + ". Scheduling banner supplemental data "
                            + "delete with Uri: " + deleteUri);
                    operations.add(ContentProviderOperation
                            .newDelete(BannerContract.addCallerIsSyncAdapterParameter(deleteUri))
                            .build());
                    if (syncResult != null) {
                        syncResult.stats.numDeletes++;
                    }
                }
            } else {
                WelsavelSdk.getLogger().d("BannerProviderHandler", "No local Supplemental Data "
                        + "entries found for Banner ID " + bannerId + ".");
            }
            cursor.close();
        } else {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "No local Supplemental Data "
                    + "exists for Banner ID " + bannerId + ".");
        }
    }

    /**
     * Schedule banner updates.
     * @param bannerRowIdUri Uri used to target row for update.
     * @param current Incoming banner data.
     * @param operations Collection to hold scheduled banner updates.
     */
    void scheduleBannerUpdate(Uri bannerRowIdUri, Banner current, ArrayList<ContentProviderOperation> operations) {
        // With any argument null nothing is scheduled and no update is counted.
        if (bannerRowIdUri != null && current != null && operations != null) {
            operations.add(ContentProviderOperation
                    .newUpdate(BannerContract.addCallerIsSyncAdapterParameter(bannerRowIdUri))
                    .withValue("script_type", current.getScriptType())
                    .withValue("script_value", current.getScriptValue())
                    .withValue("object_id", current.getObjectId())
                    .withValue("position_name", current.getPosition())
                    .withValue("label", current.getLabel())
                    .withValue("banner_type", current.getBannerTypeFlag())
                    .withValue("image_md5_hash", current.getImageMd5Hash())
                    .withValue("image_type", current.getImageType())
                    .withValue("last_updated", current.getLocalDateInMillis())
                    .withValue("stop_date", current.getStopDate())
                    .withValue("stop_date_timestamp", current.getStopDateInMillis())
                    .build());
            if (syncResult != null) {
                syncResult.stats.numUpdates++;
            }
        }
    }

    /**
     * Compares current banners against incoming banners. Any existing banners that exist and that do not need
     * updates will not be re-inserted. New or existing banners that require updates will be set up in a collection
     * of {@link ContentProviderOperation} entries for quick updating later.
     * @param operations Collection to hold any ContentProviderOperation entries generated from
     *                   this method.
     */
    void mergeBanners(ArrayList<ContentProviderOperation> operations) {
        WelsavelSdk.getLogger().i("BannerProviderHandler", "Fetching local Banner entries for merge");
        Cursor cursor = resolver.query(bannerUri, bannerColumns, null, null, null);
        if (cursor != null) {
            int size = cursor.getCount();
            if (size > 0) {
                WelsavelSdk.getLogger().i("BannerProviderHandler", "Found "
                        + size + " local Banner " + (size == 1 ? "entry" : "entries") +
                        ". Computing merge solution...");
                while (cursor.moveToNext()) {
                    if (syncResult != null) {
                        // Counts every local banner row examined, whether kept, updated or
                        // deleted.
                        syncResult.stats.numEntries++;
                    }
                    int _id = cursor.getInt(0);
                    long bannerId = cursor.getLong(1);
                    long objectId = cursor.getLong(2);
                    String scriptType = cursor.getString(3);
                    String scriptValue = cursor.getString(4);
                    String positionName = cursor.getString(5);
                    int bannerType = cursor.getInt(6);
                    String label = cursor.getString(7);
                    String imageHash = cursor.getString(8);
                    long imageType = cursor.getLong(9);
                    String stopDate = cursor.getString(10);
                    Uri bannerRowIdUri = BannerContract.BannerTable.buildBannerRowIdUri(authority, Integer.toString(_id));
                    // Local rows are matched to incoming banners by banner_id, not by the provider
                    // row _id.
                    Banner current = banners.get(bannerId);
                    if (current != null) {
                        // Removing the banner here keeps insertBanners from adding a second row
                        // for it; a second local row with the same banner_id then finds nothing
                        // and is deleted.
                        banners.remove(bannerId);
                        boolean bannerChanged = isBannerChanged(current, positionName, label, objectId,
                                bannerType, scriptType, scriptValue, imageHash, stopDate, imageType);
                        if (bannerChanged) {
                            WelsavelSdk.getLogger().i("BannerProviderHandler",
                                    "Scheduling Banner update for Uri: " + bannerRowIdUri);
                            scheduleBannerUpdate(bannerRowIdUri, current, operations);
                        } else {
                            WelsavelSdk.getLogger().i("BannerProviderHandler", "No action required "
                                    + "for Banner Uri: " + bannerRowIdUri);
                        }
                        // Runs even when the banner itself is unchanged, since attributes and
                        // children can change on their own.
                        mergeAttributes(bannerId, operations);
                        deleteChildBanners(bannerId, operations);
                    } else {
                        WelsavelSdk.getLogger().i("BannerProviderHandler",
                                "Scheduling Banner delete for Uri: " + bannerRowIdUri);
                        operations.add(ContentProviderOperation
                                .newDelete(BannerContract.addCallerIsSyncAdapterParameter(bannerRowIdUri))
                                .build());
                        if (syncResult != null) {
                            syncResult.stats.numDeletes++;
                        }
                        // A banner that is gone upstream takes its attribute and child rows with
                        // it.
                        deleteAttributes(bannerId, operations);
                        deleteChildBanners(bannerId, operations);
                    }
                }
            } else {
                WelsavelSdk.getLogger().d("BannerProviderHandler", "No local Banner Data entries "
                        + "were found.");
            }
            cursor.close();
        } else {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "No local Banner Data exists.");
        }
    }

    /**
     * Maps a reference to incoming banner data, banner supplemental data, and child banners.
     * @param outData Collection containing views of processed {@link com.welsavel.sdk.banners.request.BannersResult} stored
     *                by position name.
     */
    void mapIncoming(Map<String, List<Banner>> outData) {
        if (outData != null) {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "Mapping incoming BannersResult data's "
                    + "banners, banner attributes, and child banners by Banner ID....");
            // The maps persist across calls, so stale entries from an earlier sync must be cleared
            // before remapping.
            if (banners.size() > 0) {
                WelsavelSdk.getLogger().d("BannerProviderHandler", "Cleared out previous Banner map "
                        + "entries.");
                banners.clear();
            }
            if (attributesByBannerId.size() > 0) {
                WelsavelSdk.getLogger().d("BannerProviderHandler", "Cleared out previous Banner supplemental data"
                        + " map entries.");
                attributesByBannerId.clear();
            }
            if (childBannersByBannerId.size() > 0) {
                WelsavelSdk.getLogger().d("BannerProviderHandler", "Cleared out previous child "
                        + "Banner map entries.");
                childBannersByBannerId.clear();
            }
            for (Map.Entry<String, List<Banner>> entry : outData.entrySet()) {
                List<Banner> positionBanners = entry.getValue();
                if (positionBanners != null && positionBanners.size() > 0) {
                    for (Banner b : positionBanners) {
                        // Banner IDs are unique across all positions: a banner listed under two
                        // positions keeps only the last copy seen.
                        banners.put(b.getId(), b);

                        // A copy, so the removals in mergeAttributes leave the banner's own
                        // supplemental map untouched.
                        HashMap<String, Object> attributes = new HashMap<>();
                        Map<String, Object> supplementalDataMap = b.getSupplementalDataMap();
                        if (supplementalDataMap != null && supplementalDataMap.size() > 0) {
                            for (Map.Entry<String, Object> dataEntry : supplementalDataMap.entrySet()) {
                                attributes.put(dataEntry.getKey(), dataEntry.getValue());
                            }
                        }
                        attributesByBannerId.put(b.getId(), attributes);

                        ArrayList<ChildBanner> childBanners = b.getChildBanners();
                        if (childBanners != null && childBanners.size() > 0) {
                            childBannersByBannerId.put(b.getId(), childBanners);
                        }
                    }
                }
            }
            WelsavelSdk.getLogger().d("BannerProviderHandler", "Incoming BannersResult data mapping "
                    + "complete.");
        }
    }

    /**
     * Compares two banners and detects if a change occurred between local banner and an incoming
     * banner.
     * @param current Incoming banner to compare.
     * @param positionName Local banner position name.
     * @param label Local banner label.
     * @param objectId Local banner object ID.
     * @param bannerType Local banner type.
     * @param scriptType Local banner script type.
     * @param scriptValue Local banner script value.
     * @param imageMd5Hash Local banner image MD5 hash.
     * @param stopDate Local banner stop date.
     * @param imageType Local banner image type.
     * @return {@code true} if a change in any of the above columns, since the banner in local storage,
     * have been detected; {@code false} otherwise.
     */
    boolean isBannerChanged(Banner current, String positionName, String label, long objectId, int bannerType, String scriptType, String scriptValue,
                            String imageMd5Hash, String stopDate, long imageType) {
        // Position, label, image hash and stop date count as changed only when the incoming value
        // is non-null, so a null incoming value never triggers an update. Script type and value
        // are dereferenced without a null check.
        return current != null
                && ((current.getPosition() != null && !current.getPosition().equals(positionName)) ? true :
                    // Position names are equal.
                    ((current.getLabel() != null && !current.getLabel().equals(label)) ? true :
                    // Labels are equal.
                    (current.getObjectId() != objectId ? true :
                    // Object IDs are equal.
                    (current.getBannerTypeFlag() != bannerType ? true :
                    // Banner types are equal.
                    (!current.getScriptType().equals(scriptType) ? true :
                    // Script types are equal.
                    (!current.getScriptValue().equals(scriptValue) ? true :
                    // Script values are equal.
                    (current.getImageMd5Hash() != null && !current.getImageMd5Hash().equals(imageMd5Hash) ? true :
                    // Image MD5 hashes are equal.
                    (current.getStopDate() != null && !current.getStopDate().equals(stopDate) ? true :
                    // Stop dates are equal.
                    (current.getImageType() != imageType) ? true : false))))))));
    }

    /**
     * Deletes supplemental data entries associated with a single banner ID.
     * @param bannerId ID of banner associated with supplemental data to delete.
     * @param operations Collection to hold delete operations.
     */
    void deleteAttributes(long bannerId, ArrayList<ContentProviderOperation> operations) {
        Uri uri = BannerContract.BannerAttributeTable.buildAttrBannerIdUri(authority, Long.toString(bannerId));
        Cursor cursor = resolver.query(uri, attributeColumns, null, null, null);
        // A single delete on the banner-ID Uri removes all of that banner's attribute rows; the
        // query only skips scheduling when none exist.
        if (cursor != null && cursor.getCount() > 0) {
            WelsavelSdk.getLogger().i("BannerProviderHandler", "Scheduling banner attributes delete: " + uri);
            operations.add(ContentProviderOperation
                    .newDelete(BannerContract.addCallerIsSyncAdapterParameter(uri))
                    .build());
            if (syncResult != null) {
                syncResult.stats.numDeletes++;
            }
        } else {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "No banner attribute data to delete "
                    + "for banner ID " + bannerId + ".");
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Schedules inserts for all incoming banners that were not matched with local entries.
     * @param operations Collection to hold global banner insert operations.
     */
    void insertBanners(ArrayList<ContentProviderOperation> operations) {
        // Holds only incoming banners that matched no local row once mergeBanners has run.
        for (Banner b : banners.values()) {
            WelsavelSdk.getLogger().i("BannerProviderHandler", "Scheduling banner insert: banner_id=" +
                    b.getId() + ", position_name=" + b.getPosition() + ", banner_data=" + b.toString());
            operations.add(ContentProviderOperation
                    .newInsert(BannerContract.addCallerIsSyncAdapterParameter(bannerUri))
                    .withValue("script_type", b.getScriptType())
                    .withValue("script_value", b.getScriptValue())
                    .withValue("banner_id", b.getId())
                    .withValue("banner_type", b.getBannerTypeFlag())
                    .withValue("label", b.getLabel())
                    .withValue("object_id", b.getObjectId())
                    .withValue("position_name", b.getPosition())
                    .withValue("image_md5_hash", b.getImageMd5Hash())
                    .withValue("image_type", b.getImageType())
                    .withValue("stop_date", b.getStopDate())
                    .withValue("stop_date_timestamp", b.getStopDateInMillis())
                    .build());
            if (syncResult != null) {
                syncResult.stats.numInserts++;
            }
        }
    }

    /**
     * Deletes all child banners associated to the supplied banner ID.
     * @param bannerId ID of banner to use for deleting child banners.
     * @param operations Collection to hold child banner delete operations.
     */
    void deleteChildBanners(long bannerId, ArrayList<ContentProviderOperation> operations) {
        Uri uri = BannerContract.ChildBannerTable.buildChildBannerBidUri(authority, Long.toString(bannerId));
        Cursor cursor = resolver.query(uri, childBannerColumns, null, null, null);
        // The query only decides whether a delete is worth scheduling; the delete itself targets
        // every child row for the banner.
        if (cursor != null && cursor.getCount() > 0) {
            WelsavelSdk.getLogger().i("BannerProviderHandler", "Scheduling child banners delete: " + uri);
            operations.add(ContentProviderOperation
                    .newDelete(BannerContract.addCallerIsSyncAdapterParameter(uri))
                    .build());
            if (syncResult != null) {
                syncResult.stats.numDeletes++;
            }
        } else {
            WelsavelSdk.getLogger().d("BannerProviderHandler", "No child banner data to delete for "
                    + "banner ID " + bannerId + ".");
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Inserts all data for banner supplemental data for single banner IDs.
     * @param operations Collection to hold banner supplemental data insert operations.
     */
    void insertAttributes(ArrayList<ContentProviderOperation> operations) {
        // Includes banners that matched local rows; their map holds only keys that had no local
        // row left after mergeAttributes.
        for (HashMap.Entry<Long, HashMap<String, Object>> entry : attributesByBannerId.entrySet()) {
            long bannerId = entry.getKey();
            HashMap<String, Object> attributes = entry.getValue();
            if (attributes != null && attributes.size() > 0) {
                for (Map.Entry<String, Object> attr : attributes.entrySet()) {
                    WelsavelSdk.getLogger().i("BannerProviderHandler", "Scheduling banner "
                            + "supplemental data insert: banner_id=" + bannerId + ", name=" +
                            attr.getKey() + ", value=" + attr.getValue());
                    operations.add(ContentProviderOperation
                            .newInsert(BannerContract.addCallerIsSyncAdapterParameter(bannerAttrUri))
                            .withValue("banner_id", bannerId)
                            .withValue("name", attr.getKey())
                            .withValue("value", attr.getValue())
                            .build());
                    if (syncResult != null) {
                        syncResult.stats.numInserts++;
                    }
                }
            }
        }
    }

    /**
     * Inserts all child banners related to a single ID.
     * @param operations Collection to hold child banner insert operations.
     */
    void insertChildBanners(ArrayList<ContentProviderOperation> operations) {
        for (HashMap.Entry<Long, ArrayList<ChildBanner>> entry : childBannersByBannerId.entrySet()) {
            long bannerId = entry.getKey();
            ArrayList<ChildBanner> childBanners = entry.getValue();
            if (childBanners != null && childBanners.size() > 0) {
                for (ChildBanner cb : childBanners) {
                    WelsavelSdk.getLogger().i("BannerProviderHandler", "Scheduling child banner "
                            + "insert: banner_id=" + bannerId + ", child_banner_data=" + cb.toString());
                    operations.add(ContentProviderOperation
                            .newInsert(BannerContract.addCallerIsSyncAdapterParameter(childBannerUri))
                            .withValue("banner_id", bannerId)
                            .withValue("script_type", cb.getScriptType())
                            .withValue("script_value", cb.getScriptValue())
                            .withValue("overlay_x", cb.getX())
                            .withValue("overlay_y", cb.getY())
                            .withValue("overlay_width", cb.getWidth())
                            .withValue("overlay_height", cb.getHeight())
                            .build());
                    if (syncResult != null) {
                        syncResult.stats.numInserts++;
                    }
                }
            }
        }
    }
}

/*
 * Exposes three SQLite tables (banner, banner_attribute, child_banner) through a content provider
 * whose authority is supplied by a subclass via setupProvider, which must run before onCreate.
 * Incoming URIs are mapped to integer codes by one UriMatcher, and each CRUD method switches on
 * those codes. Reads go through SQLiteQueryBuilder, while delete and update go through
 * buildSelection and SelectionBuilder, so the two switches must be kept in step. Every write
 * notifies observers of the request URI, and applyBatch wraps a whole batch of operations in one
 * transaction. The nested DatabaseHelper owns the schema and, on upgrade, drops all data and
 * resets the download state kept in BannerPrefsStore.
 */
package com.welsavel.sdk.banners;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.util.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements a {@link ContentProvider} for banner, banner attribute and child banner data.
 * 
 * @deprecated
 */
@Deprecated
public abstract class BannerProvider extends ContentProvider {

    /**
     * Log tag passed to the SDK logger by the provider and by DatabaseHelper.
     */
    private static final String TAG = BannerProvider.class.getSimpleName();

    /**
     * Created in onCreate, so any CRUD call made before onCreate would find it null.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Set only by setupProvider; onCreate refuses to start while it is still null.
     */
    private String authority;

    /*
     * URI mappers
     */
    private UriMatcher uriMatcher;

    /*
     * Preference Storage
     */
    private BannerPrefsStore prefs;

    /*
     * Paths 
     */
    private Uri bannerUri;
    private Uri bannerAttributeUri;

    /**
     * Builds a {@link SelectionBuilder} for the given {@link Uri}
     * 
     * @param uri
     *            The URI to build the selection builder for
     * @return The builder.
     */
    private SelectionBuilder buildSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // The codes matched here are the ones registered in setupProvider: 0-4 banner, 5-7
        // banner_attribute, 8-10 child_banner. Any other URI falls to the default branch and
        // throws.
        final int match = uriMatcher.match(uri);
        // Only used by the "/#" item codes (1, 6, 9), where the last path segment is the row _id;
        // for example .../banner/7 gives "7" and selects _id=7.
        String id = uri.getLastPathSegment();

        switch (match) {
            case 0:
                builder.table("banner");
                break;
            case 1:
                builder.table("banner").where("_id=?", id);
                break;
            case 2:
                // Values are bound as selection arguments rather than concatenated, so a position
                // name with quotes needs no escaping on this path.
                builder.table("banner").where("position_name=?", BannerContract.BannerTable.getPositionName(uri));
                break;
            case 3:
                builder.table("banner").where("banner_id=?", BannerContract.BannerTable.getBannerId(uri));
                break;
            case 4:
                builder.table("banner").where("object_id=?", BannerContract.BannerTable.getObjectId(uri));
                break;
            case 5:
                builder.table("banner_attribute");
                break;
            case 6:
                builder.table("banner_attribute").where("_id=?", id);
                break;
            case 7:
                builder.table("banner_attribute").where("banner_id=?", BannerContract.BannerAttributeTable.getBannerId(uri));
                break;
            case 8:
                builder.table("child_banner");
                break;
            case 9:
                builder.table("child_banner").where("_id=?", id);
                break;
            case 10:
                builder.table("child_banner").where("banner_id=?", BannerContract.ChildBannerTable.getBannerId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return builder;
    }

    /* 
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A URI flagged as coming from a sync adapter yields false, so the change notification
        // does not ask for another network sync.
        boolean syncToNetwork = !BannerContract.hasCallerIsSyncAdapterParameter(uri);
        WelsavelSdk.getLogger().v(TAG, "delete(uri=" + uri + ", syncToNetwork: " + syncToNetwork + ")");

        final SelectionBuilder builder = buildSelection(uri);
        // The caller's selection is ANDed with the URI-derived filter, so a delete on .../banner/7
        // with selection "label=?" removes only row 7, and only if its label also matches.
        int rows = builder.where(selection, selectionArgs).delete(db);
        // Observers are notified even when no row was deleted.
        notifyChange2(uri, syncToNetwork);

        return rows;
    }

    /* 
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {

        // Codes 0, 5 and 8 address whole tables and report a "dir" type; every other code names a
        // single row or a filtered subset and reports an "item" type.
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.com.welsavel.provider.banner";
            case 1:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.banner";
            case 2:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.banner";
            case 3:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.banner";
            case 4:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.banner";
            case 5:
                return "vnd.android.cursor.dir/vnd.com.welsavel.provider.banner_attribute";
            case 6:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.banner_attribute";
            case 7:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.banner_attribute";
            case 8:
                return "vnd.android.cursor.dir/vnd.com.welsavel.provider.child_banner";
            case 9:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.child_banner";
            case 10:
                return "vnd.android.cursor.item/vnd.com.welsavel.provider.child_banner";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /* 
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {

        // Declared synchronized, like update, so concurrent inserts into this provider instance
        // run one at a time.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean syncToNetwork = !BannerContract.hasCallerIsSyncAdapterParameter(uri);
        WelsavelSdk.getLogger().v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ", syncToNetwork: " + syncToNetwork + ")");

        long recId = 0;
        Uri contentUri = null;

        // Only the collection codes 0, 5 and 8 accept inserts; item or filtered URIs leave recId
        // at 0 and reach the SQLException below.
        switch (uriMatcher.match(uri)) {
            case 0:
                // insertOrThrow raises an SQLException on a constraint failure, such as a null
                // position_name or label, instead of returning -1.
                recId = db.insertOrThrow("banner", null, values);
                contentUri = BannerContract.BannerTable.getContentUri(authority);
                break;
            case 5:
                recId = db.insertOrThrow("banner_attribute", null, values);
                contentUri = BannerContract.BannerAttributeTable.getContentUri(authority);
                break;
            case 8:
                recId = db.insertOrThrow("child_banner", null, values);
                contentUri = BannerContract.ChildBannerTable.getContentUri(authority);
                break;
            default:
                break;
        }

        // SQLite row ids start at 1, so a positive id means the insert succeeded. With recId 42,
        // the result is the table content URI with "/42" appended.
        if (recId > 0) {
            Uri recUri = ContentUris.withAppendedId(contentUri, recId);
            // Observers are notified on the request URI, not on the returned row URI.
            notifyChange2(uri, syncToNetwork);
            return recUri;
        }

        throw new SQLException("Failed to insert row into " + uri);

    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {

        // Guards the precondition that a subclass has called setupProvider before the system calls
        // onCreate.
        if (authority == null) {
            throw new IllegalArgumentException("Provider not configured.");
        }

        // The application context is used for the preferences, so the store does not hold on to a
        // shorter-lived context.
        prefs = new BannerPrefsStore(getContext().getApplicationContext());
        // Records the authority in preferences so that code outside the provider can read it
        // through getAuthority.
        prefs.setAuthority(this.authority);
        // The helper gets the same prefs so that onUpgrade can reset the download state kept
        // there.
        dbHelper = new DatabaseHelper(getContext(), prefs);

        return false;
    }

    private void notifyChange2(Uri uri, boolean syncToNetwork) {
        // The third argument tells the content resolver whether registered sync adapters should be
        // asked to sync this change.
        getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
    }

    /* 
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        WelsavelSdk.getLogger().d(
                TAG,
                "query(uri=" + uri + ", proj=" + Arrays.toString(projection)
                        + (!TextUtils.isEmpty(selection) ? ", selection=" + selection : "") + ")");

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Mirrors the code-to-table mapping in buildSelection, but builds its WHERE clause with
        // SQLiteQueryBuilder; both switches need changing together.
        switch (uriMatcher.match(uri)) {
            case 0:
                builder.setTables("banner");
                break;
            case 1:
                builder.setTables("banner");
                // The "#" wildcard in UriMatcher matches digits only, so the appended segment here
                // is always numeric.
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 2:
                builder.setTables("banner");
                builder.appendWhere("position_name");
                builder.appendWhere("=");
                // Position names come from a "*" segment and may be any text, so the value is
                // escaped and quoted. For example, .../banner/position_name/top gives
                // position_name='top'.
                builder.appendWhereEscapeString(BannerContract.BannerTable.getPositionName(uri));
                break;
            case 3:
                builder.setTables("banner");
                builder.appendWhere("banner_id=" + BannerContract.BannerTable.getBannerId(uri));
                break;
            case 4:
                builder.setTables("banner");
                builder.appendWhere("object_id=" + BannerContract.BannerTable.getObjectId(uri));
                break;
            case 5:
                builder.setTables("banner_attribute");
                break;
            case 6:
                builder.setTables("banner_attribute");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 7:
                builder.setTables("banner_attribute");
                builder.appendWhere("banner_id=" + BannerContract.BannerAttributeTable.getBannerId(uri));
                break;
            case 8:
                builder.setTables("child_banner");
                break;
            case 9:
                builder.setTables("child_banner");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 10:
                builder.setTables("child_banner");
                builder.appendWhere("banner_id=" + BannerContract.ChildBannerTable.getBannerId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The URI filter set with appendWhere is ANDed with any caller selection; grouping and
        // having are not supported.
        Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for the request URI so that notifyChange calls from insert, update
        // or delete on it reach the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /* 
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean syncToNetwork = !BannerContract.hasCallerIsSyncAdapterParameter(uri);
        WelsavelSdk.getLogger().v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ", syncToNetwork: " + syncToNetwork + ")");

        final SelectionBuilder builder = buildSelection(uri);
        // The caller's selection is combined with the URI filter as in delete, and observers are
        // notified whatever the row count.
        int rows = builder.where(selection, selectionArgs).update(db, values);
        notifyChange2(uri, syncToNetwork);

        return rows;
    }

    /**
     * {@link ContentProvider#applyBatch(ArrayList)} is overridden to use a database transaction
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results = null;

        // Each operation calls back into this provider's insert, update or delete on the same
        // database, so all of them join this one transaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the results so far lets an operation use earlier results by index, such
                // as the new row id of an insert made earlier in the batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if no operation threw; if one did, endTransaction rolls back every
            // change in the batch and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return results;
    }

    /**
     * Sets up the provider using the given authority and sets up the content URIs.
     * 
     * @param authority
     *            The authority to set up the provider with.
     */
    protected void setupProvider(String authority) {

        // Null or empty authorities are rejected before any URI or matcher is built.
        if (TextUtils.isEmpty(authority)) {
            throw new IllegalArgumentException("You must pass in a valid authority.");
        }

        this.authority = new String(authority);

        // Set up URIs
        this.bannerUri = BannerContract.BannerTable.getContentUri(this.authority);
        this.bannerAttributeUri = BannerContract.BannerAttributeTable.getContentUri(this.authority);

        /*
         * Set up URI matches
         */
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // banners
        uriMatcher.addURI(this.authority, "banner", 0);
        // The two "banner_id" and "object_id" patterns have three segments, so a URI like
        // .../banner/banner_id/5 cannot be taken as the two-segment item code 1.
        uriMatcher.addURI(this.authority, "banner/#", 1);
        uriMatcher.addURI(this.authority, "banner/position_name/*", 2);
        uriMatcher.addURI(this.authority, "banner/banner_id/#", 3);
        uriMatcher.addURI(this.authority, "banner/object_id/#", 4);
        // banner attributes
        uriMatcher.addURI(this.authority, "bannerattr", 5);
        uriMatcher.addURI(this.authority, "bannerattr/#", 6);
        uriMatcher.addURI(this.authority, "bannerattr/banner_id/#", 7);
        // child banners
        uriMatcher.addURI(this.authority, "child_banner", 8);
        uriMatcher.addURI(this.authority, "child_banner/#", 9);
        uriMatcher.addURI(this.authority, "child_banner/banner_id/#", 10);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this number causes onUpgrade to run on existing installs, which discards all
         * stored banner data.
         */
        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "banner.db";
        private Context context;
        private BannerPrefsStore prefs;

        public DatabaseHelper(Context context, BannerPrefsStore prefs) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
            this.prefs = prefs;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The same three CREATE statements are repeated in onUpgrade; a schema change must be
            // made in both places.
            db.execSQL("CREATE TABLE banner (_id INTEGER PRIMARY KEY, script_type TEXT, script_value TEXT, banner_type INTEGER, position_name TEXT NOT NULL, label TEXT NOT NULL, banner_id LONG, object_id LONG, image_md5_hash TEXT, image_type LONG, last_updated DATETIME DEFAULT CURRENT_TIMESTAMP, stop_date DATETIME, stop_date_timestamp LONG)");

            db.execSQL("CREATE TABLE banner_attribute (_id INTEGER PRIMARY KEY, banner_id INTEGER, name TEXT NOT NULL, value TEXT NOT NULL)");

            db.execSQL("CREATE TABLE child_banner (_id INTEGER PRIMARY KEY, banner_id INTEGER, script_type TEXT NOT NULL, script_value TEXT NOT NULL, overlay_x REAL, overlay_y REAL, overlay_width REAL, overlay_height REAL)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            try {
                // Each drop is tried separately and failures are only logged, so one failing drop
                // does not stop the others or the recreation below.
                db.execSQL("DROP TABLE IF EXISTS banner");
            } catch (SQLException e) {
                WelsavelSdk.getLogger().w(TAG, "Caught while trying to drop banner table: " + e.getMessage());
            }

            try {
                db.execSQL("DROP TABLE IF EXISTS banner_attribute");
            } catch (SQLException e) {
                WelsavelSdk.getLogger().w(TAG, "Caught while trying to drop banner attribute table: " + e.getMessage());
            }

            try {
                db.execSQL("DROP TABLE IF EXISTS child_banner");
            } catch (SQLException e) {
                WelsavelSdk.getLogger().w(TAG, "Caught while trying to drop child banner table: " + e.getMessage());
            }

            db.execSQL("CREATE TABLE banner (_id INTEGER PRIMARY KEY, script_type TEXT, script_value TEXT, banner_type INTEGER, position_name TEXT NOT NULL, label TEXT NOT NULL, banner_id LONG, object_id LONG, image_md5_hash TEXT, image_type LONG, last_updated DATETIME DEFAULT CURRENT_TIMESTAMP, stop_date DATETIME, stop_date_timestamp LONG)");

            db.execSQL("CREATE TABLE banner_attribute (_id INTEGER PRIMARY KEY, banner_id INTEGER, name TEXT NOT NULL, value TEXT NOT NULL)");

            db.execSQL("CREATE TABLE child_banner (_id INTEGER PRIMARY KEY, banner_id INTEGER, script_type TEXT NOT NULL, script_value TEXT NOT NULL, overlay_x REAL, overlay_y REAL, overlay_width REAL, overlay_height REAL)");

            // After the data is wiped, the prefs are reset to their own defaults (time -1, status
            // "first_run") so that the next check sees no previous download, and the upgrade flag
            // is raised for readers of isDbVersionUpgraded.
            if (prefs != null) {
                prefs.setLastDownloadTime(-1);
                prefs.setCurrentStatus("first_run");
                prefs.setDbVersionUpgraded(true);
            }

            WelsavelSdk.getLogger().d(TAG, "SQL upgrade statements executed successfully, resetting banner download state and time.");

        }
    }
}

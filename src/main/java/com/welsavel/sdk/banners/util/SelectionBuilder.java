/*
 * Collects a table name and a WHERE clause with its bound values, then hands them to
 * SQLiteDatabase.update or delete in one call. Clauses and values build up in two places, the
 * selection text and the argument list. Their order must stay aligned with the placeholders.
 */
package com.welsavel.sdk.banners.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the table, selection and selection arguments of an SQL update or delete step by step.
 * Every {@link #where(String, String...)} clause is wrapped in parentheses and ANDed with the ones
 * before it, so a later clause can only narrow the rows. Values are never spliced into the SQL
 * text; they travel as bound arguments for the <code>?</code> placeholders.
 */
public class SelectionBuilder {

    /**
     * Must be set through table() before update or delete, or requireTable throws.
     */
    private String table = null;

    private final StringBuilder selection = new StringBuilder();

    /**
     * In the order of the placeholders across all clauses added so far.
     */
    private final ArrayList<String> selectionArgs = new ArrayList<>();

    /**
     * Sets the table the statement runs against; a later call replaces the earlier table.
     *
     * @param table Table name.
     * @return This builder, for chaining.
     */
    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * ANDs a clause with the selection built so far. A null or empty clause is ignored, so a
     * caller's optional selection can be passed straight through.
     *
     * @param selection     Clause using <code>?</code> placeholders, e.g. <code>"_id=?"</code>.
     * @param selectionArgs Values bound to the clause's placeholders, in order.
     * @return This builder, for chaining.
     * @throws IllegalArgumentException if arguments are given without a clause to bind them to.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments.");
            }
            return this;
        }

        // Only clauses after the first get a joining AND. For example, where("a=?", "1") then
        // where("b=? OR c=?", "2", "3") gives "(a=?) AND (b=? OR c=?)" with arguments 1, 2, 3. The
        // parentheses keep the OR from widening the first clause.
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');

        // A null varargs array, as from where(clause, (String[]) null), adds no arguments.
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    /**
     * Updates the rows matched by the built selection; with no selection every row of the table
     * is updated.
     *
     * @param db     Database to write to.
     * @param values Column values to set.
     * @return Number of rows updated.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        // The builder is not reset after update or delete, so a further where() on the same
        // instance narrows this selection instead of starting a new one.
        return db.update(requireTable(), values, getSelection(), getSelectionArgs());
    }

    /**
     * Deletes the rows matched by the built selection; with no selection every row of the table
     * is deleted.
     *
     * @param db Database to write to.
     * @return Number of rows deleted.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(requireTable(), getSelection(), getSelectionArgs());
    }

    /**
     * Throws before the database is touched, so a call without a table never reaches SQLite.
     */
    private String requireTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified.");
        }
        return table;
    }

    /**
     * Null rather than empty when no clause was added, so the database applies no WHERE.
     */
    private String getSelection() {
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // Null when there are no arguments, matching the null selection when no clause was added.
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}

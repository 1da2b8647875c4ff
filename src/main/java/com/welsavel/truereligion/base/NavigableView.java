/*
 * Describes a screen that gives a title, icon and layout ids, can inflate itself, and is told when
 * it becomes active or inactive.
 */
package com.welsavel.truereligion.base;

import android.content.Context;
import android.view.View;

/**
 * An interface representing a navigable view.
 *
 */
public interface NavigableView {
    public String getTitle();
    public View inflate(Context context);
    public int getIconId();
    public int getLayoutId();

    void onActive();
    void onInactive();
}

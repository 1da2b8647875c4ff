/*
 * Declares a public class with no fields or methods of its own.
 */
package com.welsavel.sdk.moments;

public class Item {
}

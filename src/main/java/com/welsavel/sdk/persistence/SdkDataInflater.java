package com.welsavel.sdk.persistence;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An object that knows how to convert objects to/from String. This is useful when storing data
 * in {@link android.content.SharedPreferences} and elsewhere
 *
 * @param <T> An object of this type can be inflated or deflated by this object
 */
public interface SdkDataInflater<T> {
  /**
   * Convert the String input to an object of the required type
   * @param input a non-null String if this is a valid input, otherwise null
   * @return A non-null object of the required type (T) if the input was valid, otherwise null
   */
  @Nullable
  T inflate(@Nullable String input);

  /**
   * Convert the input object to a String
   * @param input a non-null object of the required type (T) to write to String representation
   * @return A non-null String of the object if the input was valid, otherwise null
   */
  @NonNull
  String deflate(@NonNull T input);
}

package com.welsavel.sdk.concurrent;

@Deprecated
public enum SdkTaskPriority {

    MINOR,  //0
    NORMAL, // 1
    MAJOR, // 2
    URGENT; // 3


  /**
   * Result is positive when o ranks higher than tp, so sorting ascending puts the higher priority
   * first. Anything not a wrapper counts as NORMAL.
   */
  static <Y> int comparePriority(SdkTaskPriorityWrapper tp, Y o) {
    if (o instanceof SdkTaskPriorityWrapper) {
      return ((SdkTaskPriorityWrapper) o).getTaskPriority().ordinal() - tp.getTaskPriority().ordinal();
    } else {
      return NORMAL.ordinal() - tp.getTaskPriority().ordinal();
    }
  }
}

package com.welsavel.truereligion.widgets.slidingtab;

/**
 * Values for which side of a sliding tab is exposed when it is fully closed.
 */
public interface SlidingTabAPI {

  // These constants configure which side of
  // the tab is exposed when the view is
  // load fully closed.
  int TAP_POSITION_TOP = 0;
  int TAP_POSITION_BOTTOM = 1;
}

/*
 * Keeps a single selection among AnnotatedRadioButton rows. Each row added through addView gets a
 * freshly generated id, is stored in a SparseArray under that id and receives the group's shared
 * PassThroughListener. That listener sets or toggles the chosen row through its hard methods, then
 * clears every other stored row with reset. A listener given to setCustomListener is called with a
 * null view after each toggle, but not after setChecked or check.
 */
package com.welsavel.truereligion.widgets.annotatedradiobutton;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class AnnotatedRadioGroup extends LinearLayout {
  protected static final AtomicInteger nextGeneratedId = new AtomicInteger(1);
  /**
   * Keyed by view id; SparseArray keeps keys in ascending order, which sets the order reset and
   * getCheckedRadioButtonId walk.
   */
  protected final SparseArray<AnnotatedRadioButton> radioButtons = new SparseArray<>();
  private View.OnClickListener radioBtnonClickListener;
  public AnnotatedRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs);
    setOrientation(VERTICAL);
    init();
  }

  public AnnotatedRadioGroup(Context context) {
    this(context, null);
  }

  public AnnotatedRadioGroup(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  protected void init() {
    for (int ii = 0; ii < getChildCount(); ii++) {
      final View child = getChildAt(ii);
      if (child instanceof AnnotatedRadioButton) {
        AnnotatedRadioButton radioButton = ((AnnotatedRadioButton) child);
        radioButton.setPassThroughListener(passThroughListener);
        radioButtons.put(radioButton.getId(), radioButton);
      }
    }
  }

  @Override
  public void addView(View child) {
    super.addView(child);
    // Every child passed here must be an AnnotatedRadioButton; the id is assigned before storing,
    // so the map key and getId agree.
    AnnotatedRadioButton rb = (AnnotatedRadioButton) child;
    rb.setId(generateViewId());
    radioButtons.put(child.getId(), rb);
    rb.setPassThroughListener(passThroughListener);
  }

  final AnnotatedRadioButton.PassThroughListener passThroughListener = new AnnotatedRadioButton.PassThroughListener() {
    @Override public void onClick(int id, boolean checked) {
      AnnotatedRadioButton rb = radioButtons.get(id);
      if (rb != null) {
        rb.hardSetChecked(checked);
        reset(rb.getId());
      }
    }

    @Override public void onToggle(int id) {
      AnnotatedRadioButton rb = radioButtons.get(id);
      if (rb != null) {
        if (rb.getId() == id) {
          // RadioButton.toggle only checks an unchecked button, so this never unchecks the row.
          rb.hardToggle();
        }
        reset(rb.getId());

        if(radioBtnonClickListener != null){
          radioBtnonClickListener.onClick(null);
        }
      }
    }
  };

  protected void reset(int safeId) {
    for (int ii = 0; ii < radioButtons.size(); ii++) {
      int key = radioButtons.keyAt(ii);
      final AnnotatedRadioButton btn = radioButtons.get(key);
      // Example: with rows of ids 1, 2 and 3 and safeId 2, row 2 is left as it is and rows 1 and 3
      // are unchecked.
      if (btn.getId() == safeId) continue;
      btn.hardSetChecked(false);
    }
  }

  // TODO This is not properly handled when multiple radio buttons are selected at the same time. Only the last radio button is returned.
  public int getCheckedRadioButtonId() {
    // Stays 0 when no row is checked; if several are checked, the highest id wins because keys
    // ascend.
    int result = 0;
    for (int ii = 0; ii < radioButtons.size(); ii++) {
      int key = radioButtons.keyAt(ii);
      final AnnotatedRadioButton rb = radioButtons.get(key);
      if (rb.isChecked()) result = radioButtons.get(key).getId();
    }
    return result;
  }

  public static int generateViewId() {
    for (; ; ) {
      final int result = nextGeneratedId.get();
      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
      int newValue = result + 1;
      // Example: with the counter at 0x00FFFFFF the method returns 0x00FFFFFF and stores 1; a
      // failed compareAndSet means another thread took the value, so the loop rereads and retries.
      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
      if (nextGeneratedId.compareAndSet(result, newValue)) {
        return result;
      }
    }
  }

  public void setCustomListener(View.OnClickListener onClickListener) {
    radioBtnonClickListener = onClickListener;
  }

  public void check(final Integer integer) {
    for (int ii=0; ii < radioButtons.size(); ii++) {
      int key = radioButtons.keyAt(ii);
      // The Integer is unboxed for this comparison; an id not in the group checks nothing.
      if(key == integer){
        passThroughListener.onClick(integer,true);
      }
    }
  }
}

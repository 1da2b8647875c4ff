/*
 * Composes a horizontal row of a radio button and a vertical column holding a bold title and a
 * plain subtext, and exposes the whole row as one Checkable. The Checkable setters do not change
 * the inner radio button themselves. setChecked and toggle only forward the row's view id to a
 * PassThroughListener, which is expected to call hardSetChecked or hardToggle back, so a
 * coordinator such as a group decides the state. isChecked always reads the inner radio button, so
 * it reflects only what the hard methods set.
 */
package com.welsavel.truereligion.widgets.annotatedradiobutton;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.widgets.TrFontTextView;

public class AnnotatedRadioButton extends LinearLayout implements Checkable {
  protected static final String TAG = AnnotatedRadioButton.class.getSimpleName();

  protected AppCompatRadioButton radioButton;

  protected TrFontTextView textView;

  protected TrFontTextView subtextView;

  public AnnotatedRadioButton(Context context) {
    this(context, null);
  }

  public AnnotatedRadioButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AnnotatedRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.LEFT);
    // Runs after orientation and gravity are set; it adds the radio button first and the text
    // column second, so the button sits at the left.
    setupViews();
  }

  protected void setupViews() {
    radioButton = new AppCompatRadioButton(getContext());
    textView = new TrFontTextView(getContext());
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
    subtextView = new TrFontTextView(getContext());
    configureRadioButton();
    configureTextViews();
  }

  protected void configureTextViews() {
    LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setOrientation(VERTICAL);
    linearLayout.addView(textView);
    linearLayout.addView(subtextView);
    addView(linearLayout);
  }

  protected void configureRadioButton() {
    addView(radioButton);
    // A tap on the inner button goes through this row's toggle, so it reaches the listener with
    // the row's id rather than the inner button's.
    radioButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        AnnotatedRadioButton.this.toggle();
      }
    });
  }

  public void setText(String subtext) {
    textView.setText(subtext);
  }

  public void setSubtext(String subtext) {
    subtextView.setText(subtext);
  }

  public interface PassThroughListener {
    public void onClick(int id, boolean checked);

    public void onToggle(int id);
  }

  protected PassThroughListener passThroughListener;

  public void setPassThroughListener(PassThroughListener passThroughListener) {
    this.passThroughListener = passThroughListener;
  }

  @Override
  public void setChecked(boolean checked) {
    // With no listener attached the call does nothing, and isChecked keeps its old value.
    if (passThroughListener != null) {
      passThroughListener.onClick(getId(), checked);
    }
  }

  // Set the radio button to save state.
  public void hardSetChecked(boolean checked) {
    radioButton.setChecked(checked);
  }

  @Override
  public void toggle() {
    if (passThroughListener != null) {
      passThroughListener.onToggle(getId());
    }
  }

  // Toggle the radio button to save state.
  public void hardToggle() {
    radioButton.toggle();
  }

  @Override
  public boolean isChecked() {
    return radioButton.isChecked();
  }
}

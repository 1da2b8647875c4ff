/*
 * A horizontal pair of TrFontTextViews, one on the left and one on the right, each configured from
 * PairedTextView attributes. Indices 0 to 4 give the left view's gravity, text, color, size and
 * typeface, and indices 5 to 9 give the same for the right. The TypedArray is read in the
 * constructor and kept until onFinishInflate builds the two views. That means setLeftText and
 * setRightText work only after inflation has finished.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.welsavel.truereligion.R;

public class PairedTextView extends LinearLayout {
    protected static final String TAG = PairedTextView.class.getSimpleName();

    protected TrFontTextView leftTextView;
    protected TrFontTextView rightTextView;

    /**
     * Held as a field because the views are built in onFinishInflate, after the constructor
     * returns.
     */
    protected final TypedArray typedArray;

    public PairedTextView(Context context ) {
        this(context, null);
    }

    public PairedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PairedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PairedTextView, 0, 0);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupViews();
    }

    protected void setupViews(){
        //left text
        String leftText = typedArray.getString(1);
        // Without the attribute, the left view's text aligns to the start and the right view's
        // text aligns to the end.
        int leftGravity = typedArray.getInteger(0, Gravity.START);
        String leftTypeFace = typedArray.getString(4);
        int leftTextColor = typedArray.getInteger(2, Color.BLACK);
        // An unset size gives 14 pixels; set sizes are already converted to pixels by the
        // TypedArray.
        float leftTextSize = typedArray.getDimensionPixelSize(3, 14);

        leftTextView = new TrFontTextView(getContext());
        leftTextView.setText(leftText);
        leftTextView.setGravity(leftGravity);
        // A typeface name with no matching asset falls back to Typeface.DEFAULT, since getFont
        // catches the load failure.
        leftTextView.applyTypeFace(leftTypeFace);//todo: what happens if leftTypeFace is crap!? do we apply a default font or throws an exception?
        leftTextView.setTextColor(leftTextColor);
        // COMPLEX_UNIT_PX is used because the size is already in pixels, and setting it in sp
        // would scale it a second time.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

        //right text
        String rightText = typedArray.getString(6);
        int rightGravity = typedArray.getInteger(5, Gravity.END);
        String rightTypeFace = typedArray.getString(9);
        int rightTextColor = typedArray.getInteger(7, Color.BLACK);
        float rightTextSize = typedArray.getDimension(8, 14);

        rightTextView = new TrFontTextView(getContext());
        rightTextView.setText(rightText);
        rightTextView.setGravity(rightGravity);
        rightTextView.applyTypeFace(rightTypeFace);
        rightTextView.setTextColor(rightTextColor);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        //add views
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both views share these params with weight 1, so after each takes its content width, the
        // width left over is split equally between them.
        layoutParams.weight = 1;

        addView(leftTextView, layoutParams);
        addView(rightTextView, layoutParams);
    }

    public void setLeftText(String text){
        leftTextView.setText(text);
    }

    public void setRightText(String text){
        rightTextView.setText(text);
    }
}

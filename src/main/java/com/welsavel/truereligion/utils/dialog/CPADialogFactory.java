/*
 * Builds custom Android dialogs from one shared layout. The nested Builder collects the title,
 * content, button texts and listeners, header action, separator, orientation and extra actions,
 * then build() passes them into this class's final fields. getDialog() creates a fresh Dialog,
 * sets the layout, and runs configure steps that fill or reveal views by id. showDialog() also
 * sets cancelability and shows the result. Every click handler set up here cancels the dialog
 * before calling the caller's listener. The static createDialog is a separate path that builds a
 * plain AlertDialog and uses no instance state.
 */
package com.welsavel.truereligion.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.widgets.TrFontTextView;

import java.util.ArrayList;

/**
 * Holds one finished configuration; each getDialog call turns it into a new Dialog, so one factory
 * can produce the same dialog many times.
 */
public class CPADialogFactory {

    /**
     * Every id below must exist in this layout, because the configure methods cast and use the
     * findViewById results without null checks.
     */
    public final int VIEW_LAYOUT = R.layout.dialog_factory_layout;

    // View ids part of the layout above
    public final int VIEW_HEADER = R.id.dialogHeader;
    public final int VIEW_ID_HEADER_ACTION = R.id.windowActionIcon;
    public final int VIEW_ID_TITLE = R.id.dialogTitle;
    public final int VIEW_ID_CONTENT = R.id.dialogContent;
    public final int VIEW_ID_ACTION_CONTAINER = R.id.actionContainer;
    public final int VIEW_ID_POSITIVE = R.id.dialogPositive;
    public final int VIEW_ID_NEGATIVE = R.id.dialogNegative;
    public final int VIEW_ID_DIVIDER = R.id.dialog_separator;

    private final Context context;

    private final String titleData;
    private final View titleView;

    private final String contentData;
    private final View contentView;

    private final String positiveText;
    private final View.OnClickListener positiveListener;
    private final String negativeText;
    private final View.OnClickListener negativeListener;

    private final boolean showActionMenu;
    private final View.OnClickListener actionMenuListener;

    private final boolean showSeparator;

    private final int actionViewOrientation;

    /**
     * Same list object the Builder holds, so actions added to the Builder after build() also show
     * up here.
     */
    private final ArrayList<Action> actions;

    /**
     * Set by getDialog and used by the configure methods. The click handlers read this field at
     * click time, so they cancel the dialog from the most recent getDialog call.
     */
    private Dialog dialog;

    /**
     * Optional caller views that take the place of the layout's positive and negative buttons and
     * are added to the action container.
     */
    private final View positiveView;
    private final View negativeView;

    /**
     * Written only by showDialog(boolean); getDialog alone leaves the Dialog's own default.
     */
    private boolean cancelable;

    public CPADialogFactory(Context _context,
                            String _titleData,
                            View _titleView,
                            String _contentData,
                            View _contentView,
                            String _positiveText,
                            View.OnClickListener _positiveListener,
                            String _negativeText,
                            View.OnClickListener _negativeListener,
                            boolean _showActionMenu,
                            View.OnClickListener _actionMenuListener,
                            boolean _showSeparator,
                            int _actionViewOrientation,
                            ArrayList<Action> _actions,
                            View _positiveView,
                            View _negativeView) {

        context = _context;

        titleData = _titleData;
        titleView = _titleView;

        contentData = _contentData;
        contentView = _contentView;

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the fixed label; the
        // label is shown only when a listener is set and the target is a TextView.
        positiveText = (TextUtils.isEmpty(_positiveText))? "Positive" : _positiveText;
        positiveListener = _positiveListener;
        negativeText = (TextUtils.isEmpty(_negativeText))? "Negative" : _negativeText;
        negativeListener = _negativeListener;

        showActionMenu = _showActionMenu;
        actionMenuListener = _actionMenuListener;

        showSeparator = _showSeparator;

        actionViewOrientation = _actionViewOrientation;

        actions = _actions;

        positiveView = _positiveView;
        negativeView = _negativeView;
    }

    public Dialog getDialog() {

        dialog = new Dialog(context);

        // Android requires window features to be requested before content is set, and
        // setContentView must run before the configure calls so their findViewById lookups find
        // the layout's views.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(VIEW_LAYOUT);

        // Setup title
        configureTitle();

        // Setup the content
        configureContent();

        // Setup cancel action
        configureActionMenu();

        // Setup positive action
        configurePositiveListener();

        // Setup negative action
        configureNegativeListener();

        // Setup separator
        configureSeparator();

        // Setup the appearance the action container
        configureActionView();

        // Setup additional actions
        configureActions();

        return dialog;
    }

    public Dialog showDialog() {

        return showDialog(true);
    }

    public Dialog showDialog(boolean cancelable) {

        // Cancelability is applied after the build and before show(); getDialog itself never sets
        // it.
        Dialog dialog = getDialog();
        this.cancelable = cancelable;
        dialog.setCancelable(this.cancelable);
        dialog.show();

        return dialog;
    }

    /**
     * A non-empty title string wins over a title view whatever order the Builder setters ran in;
     * with neither, the header keeps whatever state the layout gives it.
     */
    private void configureTitle() {

        ViewGroup dialogHeader = (ViewGroup) dialog.findViewById(VIEW_HEADER);
        TextView titleTV = (TextView) dialog.findViewById(VIEW_ID_TITLE);

        if (!TextUtils.isEmpty(titleData)) {
            titleTV.setText(titleData);
            dialogHeader.setVisibility(View.VISIBLE);
            titleTV.setVisibility(View.VISIBLE);
        } else if (titleView != null) {
            // Index 0 puts the custom view before the header's existing children, such as the
            // action icon.
            dialogHeader.addView(titleView, 0);
            dialogHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless showActionMenu is true; the listener is optional, so the icon can simply
     * cancel the dialog.
     */
    private void configureActionMenu() {

        View headerActionView = dialog.findViewById(VIEW_ID_HEADER_ACTION);

        if(showActionMenu) {

            headerActionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // cancel() runs any OnCancelListener and then dismisses, and it does so before
                    // the caller's listener runs.
                    dialog.cancel();

                    if (actionMenuListener != null) {

                        actionMenuListener.onClick(v);
                    }
                }
            });

            headerActionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same precedence as the title: a non-empty string is wrapped in a new TrFontTextView,
     * otherwise the caller's view is added as is.
     */
    private void configureContent() {

        ViewGroup contentContainerView = (ViewGroup) dialog.findViewById(VIEW_ID_CONTENT);

        if(!TextUtils.isEmpty(contentData)) {

            TrFontTextView content = new TrFontTextView(context);
            content.setText(contentData);
            contentContainerView.addView(content);
            contentContainerView.setVisibility(View.VISIBLE);

        } else if(contentView != null) {

            contentContainerView.addView(contentView);
            contentContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is set up only when a listener exists; setting positiveText alone leaves the
     * button untouched.
     */
    private void configurePositiveListener() {

        if(positiveListener != null) {

            // A caller-supplied view is preferred over the layout's built-in button.
            View positiveView1 = (this.positiveView != null)? this.positiveView : dialog.findViewById(VIEW_ID_POSITIVE);

            // A custom view that is not a TextView keeps its own content, and positiveText is
            // ignored.
            if(positiveView1 instanceof TextView) {
                TextView textView = (TextView) positiveView1;
                textView.setText(positiveText);
            }

            positiveView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();

                    if (positiveListener != null) {

                        positiveListener.onClick(v);
                    }
                }
            });

            // Only a custom view needs adding, because the built-in button already sits in the
            // layout; setMargins takes pixels, for example 64 on the left and right and 32 below.
            if(positiveView != null) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(64, 0, 64, 32);

                LinearLayout actionContainer = (LinearLayout) dialog.findViewById(VIEW_ID_ACTION_CONTAINER);
                // Unlike configureActions, the view is not detached first, and Android's addView
                // throws if the view already has a parent.
                actionContainer.addView(positiveView, params);
            }

            positiveView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs last, so extra actions are appended after any custom positive and negative views, in
     * the order they were added; an empty list adds nothing.
     */
    private void configureActions() {

        ViewGroup viewGroup = (ViewGroup) dialog.findViewById(VIEW_ID_ACTION_CONTAINER);

        for(final Action action : actions) {

            View view = action.getView();
            final View.OnClickListener clickListener = action.getClickListener();

            // Detaching first lets the same Action views be reused when getDialog is called again,
            // since a view can have only one parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();

                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

            viewGroup.addView(view);
        }
    }

    /**
     * This only ever makes the divider visible; when showSeparator is false, the layout's own
     * visibility stands.
     */
    private void configureSeparator() {

        View dialogSeparator  = dialog.findViewById(VIEW_ID_DIVIDER);

        if(showSeparator) {

            dialogSeparator.setVisibility(View.VISIBLE);
        }
    }

    private void configureActionView() {

        LinearLayout actionContainer = (LinearLayout) dialog.findViewById(VIEW_ID_ACTION_CONTAINER);
        // The value comes from the Builder and defaults to LinearLayout.HORIZONTAL, so buttons sit
        // side by side unless VERTICAL is passed.
        actionContainer.setOrientation(actionViewOrientation);
    }

    /**
     * Mirrors configurePositiveListener: the text fallback, the custom view preference and the
     * same 64/0/64/32 margins.
     */
    private void configureNegativeListener() {

        if(negativeListener != null) {

            View negativeView1 = (this.negativeView != null)? this.negativeView : dialog.findViewById(VIEW_ID_NEGATIVE);

            if(negativeView1 instanceof TextView) {
                TextView textView = (TextView) negativeView1;
                textView.setText(negativeText);
            }

            negativeView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();

                    if (negativeListener != null) {

                        negativeListener.onClick(v);
                    }
                }
            });

            if(negativeView != null) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(64, 0, 64, 32);

                LinearLayout actionContainer = (LinearLayout) dialog.findViewById(VIEW_ID_ACTION_CONTAINER);
                actionContainer.addView(negativeView, params);
            }

            negativeView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the AlertDialog without showing it, so the caller must call show(). The listeners
     * are DialogInterface ones, and AlertDialog dismisses itself after a button click.
     */
    public static AlertDialog createDialog(String title, String message, String positiveBtnLabel, String negativeBtnLabel, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative, Context ctxt) {
        AlertDialog dialog;
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(message)
                .setTitle(title);

        builder.setPositiveButton(positiveBtnLabel, listenerPositive);

        builder.setNegativeButton(negativeBtnLabel, listenerNegative);

        // 3. Get the AlertDialog from create()
        dialog = builder.create();

        return dialog;
    }

    /**
     * Pairs a view with its listener; configureActions puts the view into the action container and
     * wraps the listener so the dialog cancels first.
     */
    public static class Action {

        private View view;
        private View.OnClickListener clickListener;

        public Action(View _view, View.OnClickListener _clickListener) {
            view = _view;
            clickListener = _clickListener;
        }

        public final View getView() {
            return view;
        }

        public final View.OnClickListener getClickListener() {
            return clickListener;
        }
    }

    /**
     * Fluent setters each return this. Nothing is checked until getDialog runs, so a missing
     * listener just leaves that button unconfigured.
     */
    public static class Builder {

        private final Context context;

        private String titleData;
        private View titleView;

        private String contentData;
        private View contentView;

        private View positiveView;
        private View negativeView;

        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        private boolean showActionMenu;
        private View.OnClickListener actionMenuListener;

        private boolean showSeparator;

        private int actionViewOrientation = LinearLayout.HORIZONTAL;

        /**
         * Never null, so configureActions can loop over it safely; build() passes this same
         * instance on to the factory.
         */
        private ArrayList<Action> actions = new ArrayList<>();

        public Builder(@NonNull Context _context) {

            context = _context;
        }

        /**
         * Each call makes a new factory, but every factory shares this builder's actions list.
         */
        public CPADialogFactory build() {

            CPADialogFactory dialogFactory = new CPADialogFactory(context,
                                                                  titleData,
                                                                  titleView,
                                                                  contentData,
                                                                  contentView,
                                                                  positiveText,
                                                                  positiveListener,
                                                                  negativeText,
                                                                  negativeListener,
                                                                  showActionMenu,
                                                                  actionMenuListener,
                                                                  showSeparator,
                                                                  actionViewOrientation,
                                                                  actions,
                                                                  positiveView,
                                                                  negativeView);

            return dialogFactory;
        }

        public Builder title(@NonNull String _titleData) {

            titleData = _titleData;
            return this;
        }

        public Builder title(@NonNull View _titleView) {

            titleView = _titleView;
            return this;
        }

        public Builder content(@NonNull String _contentData) {

            contentData = _contentData;
            return this;
        }

        public Builder content(@NonNull View _contentView) {

            contentView = _contentView;
            return this;
        }

        public Builder positiveView(@NonNull View _positiveView) {
            this.positiveView = _positiveView;
            return this;
        }

        public Builder negativeView(@NonNull View negativeView) {
            this.negativeView = negativeView;
            return this;
        }

        public Builder positiveText(@NonNull String _positiveText) {

            positiveText = _positiveText;
            return this;
        }

        public Builder positiveListener(@NonNull View.OnClickListener _positiveListener) {

            positiveListener = _positiveListener;
            return this;
        }

        public Builder negativeText(@NonNull String _negativeText) {

            negativeText = _negativeText;
            return this;
        }

        public Builder negativeListener(@NonNull View.OnClickListener _negativeListener) {

            negativeListener = _negativeListener;
            return this;
        }

        public Builder actionMenu(@NonNull boolean _showActionMenu) {

            showActionMenu = _showActionMenu;
            return this;
        }

        /**
         * Also turns the header action on, so a later actionMenu(false) turns it off again while
         * keeping the listener.
         */
        public Builder actionMenuListener(@NonNull View.OnClickListener _actionMenuListener) {

            actionMenuListener = _actionMenuListener;

            actionMenu(true);

            return this;
        }

        public Builder showSeparator(@NonNull boolean _showSeparator) {

            showSeparator = _showSeparator;
            return this;
        }

        public Builder actionOrientation(@NonNull int _actionViewOrientation) {

            actionViewOrientation = _actionViewOrientation;
            return this;
        }

        public Builder addAction(@NonNull View _view, @NonNull View.OnClickListener _clickListener) {

            Action action = new Action(_view, _clickListener);
            actions.add(action);

            return this;
        }

        /**
         * The label is wrapped in a TrFontTextView built with the Builder's context; the view is
         * then treated like any other action view.
         */
        public Builder addAction(@NonNull String _text, @NonNull View.OnClickListener _clickListener) {

            TrFontTextView view = new TrFontTextView(context);
            view.setText(_text);
            Action action = new Action(view, _clickListener);
            actions.add(action);

            return this;
        }
    }
}

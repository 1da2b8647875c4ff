package com.welsavel.sdk.review;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Used to show and handle the App Review prompt.
 */
@SuppressWarnings("UnusedDeclaration")
public class AppReview
{
   /**
    * Implemented by the host UI; the manager holds it weakly and calls it on the UI thread.
    */
   public interface ViewControlApi
   {

      void showMainDialog();

      /**
       * @deprecated
       */
      @Deprecated
      void gotoSubmitSuccessSection();

      /**
       * Navigate to the page for user feedback.
       */
      void gotoFeedbackSection();
   }

   /**
    * Creates a "Leave Feedback" dialog with Positive Leave Feedback, Neutral No
    * Thanks, and Negative Remind Me Later buttons.
    *
    * @see AppReviewManager#doFeedbackDialogLeaveFeedbackThenGotoFeedbackSection()
    * @see AppReviewManager#doNoThanks()
    * @see AppReviewManager#doRemindMeLater()
    */
   public static AlertDialog buildFeedbackDialog(Context context)
   {
      // Throws IllegalStateException if the SDK feature has not been started, so build dialogs
      // only after SDK setup.
      final AppReviewManager manager = AppReviewManager.getInstance();

      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      // Not cancelable so the user must pick a button; each button updates the stored prompt
      // state, which back-press would skip.
      builder.setCancelable(false);
      builder.setTitle(manager.getFeedbackDialogTitle())
             .setMessage(manager.getFeedbackDialogMessage())
             .setPositiveButton(R.string.gps_sdk_review_button_feedback, new DialogInterface.OnClickListener()
             {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                   manager.doFeedbackDialogLeaveFeedbackThenGotoFeedbackSection();
                }
             })
             .setNeutralButton(R.string.gps_sdk_review_button_no_thanks, new DialogInterface.OnClickListener()
             {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                   manager.doNoThanks();
                }
             })
             .setNegativeButton(R.string.gps_sdk_review_button_neutral, new DialogInterface.OnClickListener()
             {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                   manager.doRemindMeLater();
                }
             });

      return builder.create();
   }

   /**
    * Creates an alert dialog that asks if you like the app.
    * Contains a positive Yes button, which opens the rate dialog, and a
    * negative No button, which opens the feedback dialog.
    *
    * @see AppReviewManager#getMainDialogTitle()
    * @see AppReviewManager#getMainDialogMessage()
    */
   public static AlertDialog buildMainDialog(final Context context)
   {
      final AppReviewManager manager = AppReviewManager.getInstance();

      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      builder.setTitle(manager.getMainDialogTitle());
      builder.setMessage(manager.getMainDialogMessage());
      builder.setCancelable(false);

      // Dismisses before showing the next dialog so only one prompt is on screen at a time.
      builder.setPositiveButton(R.string.gps_sdk_review_button_yes, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
            dialog.dismiss();
            AppReview.buildRateDialog(context).show();
         }
      });

      builder.setNegativeButton(R.string.gps_sdk_review_button_no, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
            dialog.dismiss();
            AppReview.buildFeedbackDialog(context).show();
         }
      });

      return builder.create();
   }

   /**
    * Creates the "Rate this app" dialog with Positive Rate Now, Neutral No Thanks, and
    * Negative Remind Me Later buttons.
    * <br> This is shown by the above buildMainDialog() button listeners.
    *
    * @see AppReviewManager#doRateDialogRateNowThenOpenGooglePlayStore(Context)
    * @see AppReviewManager#doNoThanks()
    * @see AppReviewManager#doRemindMeLater()
    */
   public static AlertDialog buildRateDialog(final Context context)
   {
      final AppReviewManager manager = AppReviewManager.getInstance();

      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      builder.setTitle(manager.getRateDialogTitle());
      builder.setMessage(manager.getRateDialogMessage());
      builder.setCancelable(false);

      builder.setPositiveButton(R.string.gps_sdk_review_button_rate, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
            manager.doRateDialogRateNowThenOpenGooglePlayStore(context);
         }
      });

      builder.setNeutralButton(R.string.gps_sdk_review_button_no_thanks, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            manager.doNoThanks();
         }
      });

      builder.setNegativeButton(R.string.gps_sdk_review_button_neutral, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
            manager.doRemindMeLater();
         }
      });

      // Repeats the earlier setCancelable(false); the dialog is non-cancelable either way.
      builder.setCancelable(false);

      return builder.create();
   }

}

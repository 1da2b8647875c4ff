package com.welsavel.sdk.ui.event;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Defined classes of events describing UI behavior from a registered Activity or Fragment within the host Android app.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class SdkUiEvents {
    // Returns "" for a null class, so an EVENT_NAME built here is never null.
    public static final String getClassName(Class<?> className){
        return (className!= null) ? className.getSimpleName() : "";
    }

    /**
     * Base class for all events that are UI click related.
     */
    public static class BaseUiClickEvent extends SdkUiEvents{

        /**
         * Simple name only, so two event classes with the same simple name in different packages
         * get the same event name.
         */
        public static final String EVENT_NAME = getClassName(BaseUiClickEvent.class);

        /**
         * Tag associated with the fragment
         */
        public String fragmentTag;

        /**
         * Id of the fragment
         */
        public int fragmentId;

        /**
         * Arguments associated to the Activity / Service intent which spawned the fragment.
         */
        public Bundle intentArgs;

        /**
         * Generic field that can be used to deliver other general information that is of
         * relevance for the UI click event.
         */
        public Object miscData;

        /**
         * Each subclass overrides this to return its own EVENT_NAME; a subclass that skips it
         * reports its parent's name.
         */
        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }


    /**
     * A view of the displayed fragment has been clicked (inter component)
     * Convenience class prehaps better suited for when a View was clicked within a Fragment that in turn
     * must act upon its underlying parent Activity.
     */
    public static class ViewClickEvent extends BaseUiClickEvent{
        /**
         * Static fields are hidden, not overridden, so code reading BaseUiClickEvent.EVENT_NAME on
         * a ViewClickEvent reference gets the base name; use getEventName() for the runtime type.
         */
        public static final String EVENT_NAME = getClassName(ViewClickEvent.class);

        /**
         * resource Id of the clicked view
         */
        public int viewId;

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }


    /**
     * A button of a dialog has been clicked.
     */
    public static class DialogClickEvent extends BaseDialogUiEvent{
        public static final String EVENT_NAME = getClassName(DialogClickEvent.class);

        /**
         * which button was clicked
         */
        public int whichButton;

        /**
         * A button click reports the view-click type, so listeners filtering on
         * UI_EVENT_TYPE_VIEW_CLICK see dialog button clicks too.
         */
        @Override
        public int getUiEventType() {
            return UI_EVENT_TYPE_VIEW_CLICK;
        }

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }


    // Sent for a dialog cancel; type is UI_EVENT_TYPE_CANCEL.
    public static class DialogCancelEvent extends BaseDialogUiEvent{
        public static final String EVENT_NAME = getClassName(DialogCancelEvent.class);

        @Override
        public int getUiEventType() {
            return UI_EVENT_TYPE_CANCEL;
        }

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }

    // Sent for a dialog dismiss; type is UI_EVENT_TYPE_DISMISS.
    public static class DialogDismissEvent extends BaseDialogUiEvent{
        public static final String EVENT_NAME = getClassName(DialogDismissEvent.class);

        @Override
        public int getUiEventType() {
            return UI_EVENT_TYPE_DISMISS;
        }

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }


    // Sent when a dialog is shown; type is UI_EVENT_TYPE_SHOW.
    public static class DialogShowEvent extends BaseDialogUiEvent{
        public static final String EVENT_NAME = getClassName(DialogShowEvent.class);

        @Override
        public int getUiEventType() {
            return UI_EVENT_TYPE_SHOW;
        }

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }

    /**
     * Base class for all events that are dialog related.
     */
    public static abstract class BaseDialogUiEvent extends SdkUiEvents{

        /**
         * Built from BaseUiClickEvent.class, so this name equals BaseUiClickEvent.EVENT_NAME
         * rather than this class's own simple name.
         */
        public static final String EVENT_NAME = getClassName(BaseUiClickEvent.class);

        /**
         * Values are distinct single bits (0x02, 0x04, 0x08, 0x10), so they can be OR-ed into a
         * mask, e.g. SHOW | DISMISS = 0x0A.
         */
        public static final int UI_EVENT_TYPE_SHOW = 0x02;
        public static final int UI_EVENT_TYPE_CANCEL = 0x04;
        public static final int UI_EVENT_TYPE_DISMISS = 0x08;
        public static final int UI_EVENT_TYPE_VIEW_CLICK = 0x10;


        /**
         * Each concrete dialog event returns exactly one of the UI_EVENT_TYPE_* bits.
         */
        public abstract int getUiEventType();

        /**
         * Tag associated with the fragment
         */
        public String fragmentTag;

        /**
         * Id of the fragment
         */
        public int fragmentId;

        /**
         * Arguments associated to the Activity / Service intent which spawned the fragment.
         */
        public Bundle intentArgs;

        /**
         * Generic field that can be used to deliver other general information that is of
         * relevance for the UI dialog event.
         */
        public Object miscData;

        /**
         * Dialog instance the event relates to.
         */
        public DialogInterface dialog;

        /**
         * Subclasses override this; only a direct instance would report the name above.
         */
        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }


    /**
     * Event carrying the id and tag of the sending fragment.
     */
    public static class LocalActivityEvent extends BaseUiClickEvent {
        public static final String EVENT_NAME = getClassName(LocalActivityEvent.class);

        /**
         * Default 0 and "" mean "not set"; the tag starts empty rather than null.
         */
        public int senderFragId;
        public String senderFragTag = "";

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }



    /**
     * This is a convenience class which defines a generic event used to "route" messages from one
     * fragment to another.
     */
    public static class InterFragmentMessageEvent extends BaseUiClickEvent {
        public static final String EVENT_NAME = getClassName(InterFragmentMessageEvent.class);

        /**
         * Sender and recipient tags start as "" so they can be compared without a null check.
         */
        public int senderFragId;
        public String senderFragTag = "";
        public int recipientFragId;
        public String recipientFragTag = "";

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }



    /**
     * If one fragment in a host activity has data to impart to another fragment
     */
    public static class FragmentMessageEvent extends BaseUiClickEvent {
        public static final String EVENT_NAME = getClassName(FragmentMessageEvent.class);

        /**
         * Starts as "" rather than null, as does the recipient tag.
         */
        public String senderActivity = "";
        public String recipientFragTag = "";

        /**
         * If known, the id of the fragment that should be receiving this message / event.
         */
        public int recipientFragId;

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }

    }

    // Every concrete event must supply a name; the nested classes return their static EVENT_NAME.
    public abstract String getEventName();
}

/*
 * Shared helpers for the account screens: a custom toast placed below the app bar, a dimming
 * toggle for buttons, an empty-field check, the default account title and the toolbar inbox icon
 * switch.
 */
package com.welsavel.truereligion.account;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;

public class BaseAccountFragment extends Fragment
{
    protected void displayToast(View view, String message) {
        View layout = getLayoutInflater(null).inflate(R.layout.app_toast_layout, (ViewGroup) view.findViewById(R.id.customToast));

        final TextView text = (TextView) layout.findViewById(R.id.toastTextView);
        text.setText(message);

        Toast toast = new Toast(getContext());
        toast.setView(layout);

        int yPosition = getActivity().findViewById(R.id.AppBarLayout).getHeight();
        // Places the toast one and a half app bar heights from the top; an app bar 112 px high
        // gives 112 + 56 = 168 px, and integer division drops the half pixel for odd heights.
        yPosition = yPosition + (yPosition / 2);
        toast.setGravity(Gravity.TOP, 0, yPosition);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void toggleButton(boolean enabled, View button) {
        // Only the opacity changes, down to 10%; the button's enabled state and click listener are
        // left as they are.
        float alpha = (enabled) ? 1.0f : 0.10f;
        button.setAlpha(alpha);
    }

    protected boolean isEmpty(EditText editText) {
        // Also true when the text is null.
        return TextUtils.isEmpty(editText.getText());
    }

    protected String getTitle() {
        return getString(R.string.accountTitle);
    }

    protected void showInboxIcon(boolean showIcon) {
        int visibility = (showIcon) ? View.VISIBLE : View.GONE;
        Navigator.navigate().getIcon(R.id.inboxMenuIcon).setVisibility(visibility);
    }
}

/*
 * Hosts the registration view, built in code and padded 16 dp on every side over the primary
 * background colour. onResume shows the close button, turns off app bar scrolling and sets the
 * create-account title from the overriding getTitle; onPause hides the close button and turns
 * scrolling back on, but leaves the title as it is.
 */
package com.welsavel.truereligion.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.register.RegisterView;
import com.welsavel.truereligion.utils.Utility;

public class CreateAccountFragment extends BaseAccountFragment {

    private View view;

    public static CreateAccountFragment newInstance() {
        CreateAccountFragment fragment = new CreateAccountFragment();

        Bundle args = new Bundle();

        // The Bundle is empty; setting it just gives the fragment a non-null arguments object.
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // RegisterView is built directly with no attribute set and default style 0, so the
        // inflater and container go unused.
        view = new RegisterView(getActivity(), null, 0);
        // The converted value is cast to int, dropping any fractional pixel before it is used for
        // all four sides.
        int padding = (int) Utility.convertDpToPixel(16, getActivity());
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Navigator.navigate().showCloseButton(true);
        Navigator.navigate().enableAppBarScroll(false);
        AppToolBarService.setTitle(getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();

        Navigator.navigate().showCloseButton(false);
        Navigator.navigate().enableAppBarScroll(true);
    }

    /**
     * Overrides the base title, so the toolbar shows the create-account title instead of the
     * account title.
     */
    @Override
    public String getTitle() {
        return getString(R.string.createAccountTitle);
    }
}

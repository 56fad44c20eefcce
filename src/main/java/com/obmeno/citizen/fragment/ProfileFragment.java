/*
 * onCreateView inflates the layout and wires the edit button to EditProfileActivity. onResume then
 * reads the current values from AppPreferences and fills the views, hiding any field that is
 * empty.
 */
package com.obmeno.citizen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.activity.EditProfileActivity;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

/**
 * Profile tab of the home screen: the signed-in user's photo, name, email, mobile number and
 * address from the preferences, and a button to edit them. The values are read again whenever
 * the tab is shown, so edits appear on return.
 */
public class ProfileFragment extends Fragment {

    /**
     * Set in onCreateView, which always runs before onResume, so show can look up views through
     * it.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        rootView.findViewById(R.id.btnEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences prefs = UMApp.getInstance().getPrefs();
        // Null names become empty so the joined name never shows "null".
        String first = prefs.getFirstName() == null ? "" : prefs.getFirstName();
        String last = prefs.getLastName() == null ? "" : prefs.getLastName();
        // For example, first "X" and last null give "X ", trimmed to "X". With both empty the
        // result is "", and the view is hidden.
        show(R.id.tvProfileName, (first + " " + last).trim());
        show(R.id.tvProfileEmail, prefs.getEmail());
        show(R.id.tvProfileMobile, prefs.getMobileNumber());
        show(R.id.tvProfileAddress, prefs.getAddress());
        ImageView avatarView = (ImageView) rootView.findViewById(R.id.ivProfileAvatar);
        // With no saved avatar URL the view keeps whatever it already shows; it is not reset to
        // the placeholder.
        if (!TextUtils.isEmpty(prefs.getAvatarUrl())) {
            Picasso.with(getActivity()).load(prefs.getAvatarUrl()).placeholder(R.drawable.img_place_holder).into(avatarView);
        }
    }

    private void show(int viewId, String text) {
        TextView view = (TextView) rootView.findViewById(viewId);
        view.setText(text);
        // An empty field is hidden rather than left blank, and a later resume that brings a value
        // makes it visible again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

/*
 * newInstance stores the URL in the arguments bundle, which survives fragment recreation.
 * onCreateView then builds a bare ImageView and has Picasso load that URL into it.
 */
package com.obmeno.citizen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

/**
 * One page of the photo pager: the photo at the given URL, fitted to the screen.
 */
public class PhotoFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static PhotoFragment newInstance(String url) {
        // Use this factory rather than the constructor. Without arguments, getArguments returns
        // null and onCreateView throws.
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView photoView = new ImageView(getActivity());
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(getActivity()).load(getArguments().getString(ARG_URL))
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder)
                .into(photoView);
        return photoView;
    }
}

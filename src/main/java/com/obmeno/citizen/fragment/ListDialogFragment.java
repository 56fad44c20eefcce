/*
 * Shows a ShopItemListResponse in a dialog. newInstance stores the response in a static field,
 * onCreateView reads that field to build a vertical list with dividers and a close button, and
 * onStart stretches the dialog window to the full screen. The response is not kept in fragment
 * arguments, so the list depends on newInstance having run in this process before the view is
 * built.
 */
package com.obmeno.citizen.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.obmeno.citizen.adapter.FoodDetailAdapter;
import com.obmeno.citizen.api.response.ShopItemListResponse;
import com.obmeno.sanand.R;

/**
 * Full-screen dialog that lists a ShopItemListResponse's items through FoodDetailAdapter, with a close
 * button.
 */
public class ListDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    /**
     * Static, so every instance shares it and sees whatever the latest newInstance call passed,
     * including null.
     */
    public static ShopItemListResponse data;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Resizing after super.onStart applies to the window the dialog already has; when
            // there is no dialog, nothing is resized.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public static ListDialogFragment newInstance(ShopItemListResponse dialogData) {
        ListDialogFragment fragment = new ListDialogFragment();
        // Overwrites any earlier response, so the returned fragment shows this call's data unless
        // another newInstance call runs before its view is built.
        data = dialogData;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Button close = (Button) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView
                .addItemDecoration(new DividerItemDecoration(getActivity(),
                        LinearLayoutManager.VERTICAL));
        // data is set through newInstance; when the dialog is recreated without it, the list stays empty.
        if (data != null) {
            recyclerView.setAdapter(new FoodDetailAdapter(getActivity(), data.getItems()));
        }

        return view;
    }

}

/*
 * Inflates a two-button layout and returns it as the dialog's content; the buttons' listeners are
 * its only behaviour.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.qcamera.photolab.R;

/**
 * Asks before leaving the camera: Exit finishes the activity, Cancel only closes this dialog.
 */
public class ExitBottomSheetFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment, not the inflater, adds the view to its
        // container.
        View view = inflater.inflate(R.layout.exit_bottom_sheet, container, false);
        view.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireActivity throws if the fragment is no longer attached; finishing the host
                // also closes this dialog with it.
                requireActivity().finish();
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

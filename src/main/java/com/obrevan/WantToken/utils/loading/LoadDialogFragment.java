package com.obrevan.WantToken.utils.loading;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevan.WantToken.R;

public class LoadDialogFragment extends DialogFragment {

    public static LoadDialogFragment newInstance() {
        return new LoadDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_load, container, false);
        v.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key can cancel it, which calls onCancel and then onDismiss.
        setCancelable(true);
        // This must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.myDialogFragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showInfo("onCancel() is called");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showInfo("onDismiss() is called");
        super.onDismiss(dialog);
    }

    private void showInfo(String message) {
        Log.d("PromptDialogFragment", message);
    }


    public void cancelLoadDialog() {
        // Allowing state loss, so an answer that comes while the app is away still removes it;
        // any exception is ignored, so this can be called even when the dialog is no longer
        // showing.
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

}

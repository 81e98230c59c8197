/*
 * Builds an AlertDialog around dialog_settings, with the field filled from the stored key, and
 * writes the field's text back only from the OK button; Cancel or dismissing leaves the stored key
 * unchanged.
 */
package com.zalmetix.dna.console.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalmetix.dna.console.R;
import com.zalmetix.library.view.LabeledEditText;

/**
 * Edits the server key that LoginFragment encrypts the next sign-in with (prefs "DNA", "serverKey").
 */
public class SettingsDialogFragment extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings, null);
        final LabeledEditText serverKey = view.findViewById(R.id.serverKey);
        final SharedPreferences prefs = getActivity().getSharedPreferences("DNA", Context.MODE_PRIVATE);
        // The empty default leaves the field blank while no key has been stored yet.
        serverKey.setText(prefs.getString("serverKey", ""));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a sign-in right after OK reads the new key; any text,
                        // even an empty one, is stored as typed.
                        prefs.edit().putString("serverKey", serverKey.getText().toString()).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

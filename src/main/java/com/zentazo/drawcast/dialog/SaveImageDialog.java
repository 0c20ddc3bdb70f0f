/*
 * Shows an alert dialog that asks for an image name. onCreate inflates the name field and adds two
 * buttons: Save hands the field's text to the callback given at construction, and Cancel dismisses
 * the dialog. The callback is used only when Save is pressed.
 */
package com.zentazo.drawcast.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zentazo.drawcast.R;

public class SaveImageDialog extends AlertDialog
{
    private EditText mConfirmationText;
    private SaveImageDialogCallback mCallback;
    public SaveImageDialog(Context context, SaveImageDialogCallback callback)
    {
        super(context);
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The view, title and buttons are set before AlertDialog.onCreate, which builds the alert's
        // layout around them.
        View view = getLayoutInflater().inflate(R.layout.save_image_dialog, null);
        setView(view);
        setTitle("Save image");

        // The field is looked up only here, so the Save listener reads it after onCreate has run,
        // because the buttons exist only from then on.
        mConfirmationText = (EditText) view.findViewById(R.id.image_name);

        setButton(AlertDialog.BUTTON_POSITIVE, "Save", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed exactly as typed and may be empty, since nothing trims or
                // checks it here.
                mCallback.save(mConfirmationText.getText().toString());
            }
        });

        setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * The caller implements this to receive the name typed into the field.
     */
    public static interface SaveImageDialogCallback
    {
        void save(String imageName);
    }



}

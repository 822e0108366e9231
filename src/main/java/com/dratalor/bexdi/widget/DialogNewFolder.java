/*
 * Collects one trimmed, non-empty name and hands it to the FragmentCatalogPhone given at
 * construction, then closes itself.
 */
package com.dratalor.bexdi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.fragment.FragmentCatalogPhone;

/**
 * Asks for a folder name. Accepting a new name calls addNewFolderCatalog; after setReNameFolder it
 * calls renameFolderCatalog with the id and extension given there. Cancel calls
 * onCancelDlgNewFolder.
 */
public class DialogNewFolder extends Dialog implements View.OnClickListener {

    private FragmentCatalogPhone _controller;
    private EditText editNameFolder;
    private TextView txtTitle;
    /**
     * Null marks a new folder; only setReNameFolder sets it and nothing clears it, so a reused
     * dialog keeps renaming.
     */
    private Integer mIdRename = null;
    /**
     * Passed back to renameFolderCatalog as given; the dialog itself does not read it.
     */
    private String mExtension = "";

    public DialogNewFolder(Context context, int aIdLayout, FragmentCatalogPhone aController) {
        super(context, R.style.MyDialogTheme);
        this._controller = aController;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it, so the buttons are the user's way out.
        setCancelable(false);
        setContentView(aIdLayout);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        editNameFolder = (EditText) findViewById(R.id.editNameFolder);
        ((Button) findViewById(R.id.btnDlgOk)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnDlgCancel)).setOnClickListener(this);
    }

    /**
     * Call before the user presses OK; it also fills the box, so the old name can be edited.
     */
    public void setReNameFolder(String aName, Integer aId, String aExtension) {
        txtTitle.setText("Renombrar");
        editNameFolder.setText(aName);
        mIdRename = aId;
        mExtension = aExtension;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDlgOk:
                // Surrounding spaces are trimmed, so "  Docs " is sent as "Docs" and a name of
                // only spaces counts as empty.
                String name = editNameFolder.getText().toString().trim();
                if (name.isEmpty()) {
                    editNameFolder.setError("Escriba un nombre");
                    // Returns without dismissing, so the dialog stays open with the error shown.
                    return;
                }
                if (mIdRename == null) {
                    _controller.addNewFolderCatalog(name);
                } else {
                    _controller.renameFolderCatalog(name, mIdRename, mExtension);
                }
                dismiss();
                break;
            case R.id.btnDlgCancel:
                _controller.onCancelDlgNewFolder();
                dismiss();
                break;
            default:
                break;
        }
    }
}

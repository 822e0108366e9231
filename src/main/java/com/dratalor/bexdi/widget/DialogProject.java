/*
 * Collects a project's name and description and hands them to the FragmentMisProyectos given at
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
import com.dratalor.bexdi.fragment.FragmentMisProyectos;

/**
 * Asks for a project's name and description. Accepting calls addProyecto, or editProyecto with the
 * id given to setData; cancel calls onCancelDlgNewFolder.
 */
public class DialogProject extends Dialog implements View.OnClickListener {

    private FragmentMisProyectos _controller;
    private EditText editNameProject;
    private EditText editDescriptionProject;
    private TextView txtTitle;
    /**
     * Null means a new project; setData sets it and nothing clears it afterwards.
     */
    private Integer mId = null;

    public DialogProject(Context context, int aIdLayout, FragmentMisProyectos aController) {
        super(context, R.style.MyDialogTheme);
        this._controller = aController;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside touches leave it open until a button is pressed.
        setCancelable(false);
        setContentView(aIdLayout);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        editNameProject = (EditText) findViewById(R.id.editNameProject);
        editDescriptionProject = (EditText) findViewById(R.id.editDescriptionProject);
        ((Button) findViewById(R.id.btnDlgOk)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnDlgCancel)).setOnClickListener(this);
    }

    /**
     * Fills both boxes with the current values so the user edits rather than retypes them.
     */
    public void setData(String aName, Integer aId, String aDescription) {
        txtTitle.setText("Editar proyecto");
        editNameProject.setText(aName);
        editDescriptionProject.setText(aDescription);
        mId = aId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDlgOk:
                // Both texts are sent as typed, untrimmed and possibly empty; no check happens
                // here.
                String name = editNameProject.getText().toString();
                String description = editDescriptionProject.getText().toString();
                if (mId == null) {
                    _controller.addProyecto(name, description);
                } else {
                    _controller.editProyecto(name, description, mId);
                }
                // Both buttons dismiss after calling the controller, so it hears about every close
                // the user makes.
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

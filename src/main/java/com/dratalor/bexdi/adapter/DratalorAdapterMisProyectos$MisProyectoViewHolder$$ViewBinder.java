/*
 * Binds the three views of one project row into a MisProyectoViewHolder by resource id, and clears
 * them again on unbind.
 */
package com.dratalor.bexdi.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

public class DratalorAdapterMisProyectos$MisProyectoViewHolder$$ViewBinder<T extends DratalorAdapterMisProyectos.MisProyectoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the layout lacks the id, so all
    // three ids must exist in the row layout.
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtDescription, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txtDescription, "field 'txtDescription'");
    view = finder.findRequiredView(source, R.id.btnMenuContextual, "field 'btnMenuContextual'");
    target.btnMenuContextual = finder.castView(view, R.id.btnMenuContextual, "field 'btnMenuContextual'");
  }

  /**
   * Drops the holder's references to its row views.
   */
  @Override public void unbind(T target) {
    target.txtTitle = null;
    target.txtDescription = null;
    target.btnMenuContextual = null;
  }
}

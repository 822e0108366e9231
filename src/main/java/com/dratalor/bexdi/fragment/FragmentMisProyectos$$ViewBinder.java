/*
 * Copies six views of the inflated layout into the fragment's package-private fields and clears
 * them again; ButterKnife.bind in the fragment's onCreateView reaches bind, so those fields are
 * usable only after that call.
 */
package com.dratalor.bexdi.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

public class FragmentMisProyectos$$ViewBinder<T extends FragmentMisProyectos> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id under source and then cast to the type of its target field; the
   * quoted field name only labels the failure raised when the id is missing or the type does not
   * match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lytAccionPorLotes, "field 'lytAccionPorLotes'");
    target.lytAccionPorLotes = finder.castView(view, R.id.lytAccionPorLotes, "field 'lytAccionPorLotes'");
    view = finder.findRequiredView(source, R.id.spinnerLotes, "field 'spinnerLotes'");
    target.spinnerLotes = finder.castView(view, R.id.spinnerLotes, "field 'spinnerLotes'");
    view = finder.findRequiredView(source, R.id.btnAplicarAccionPorLote, "field 'btnAplicarAccionPorLote'");
    target.btnAplicarAccionPorLote = finder.castView(view, R.id.btnAplicarAccionPorLote, "field 'btnAplicarAccionPorLote'");
    view = finder.findRequiredView(source, R.id.lytMessageNoEmpty, "field 'lytMessageNoEmpty'");
    target.lytMessageNoEmpty = finder.castView(view, R.id.lytMessageNoEmpty, "field 'lytMessageNoEmpty'");
    view = finder.findRequiredView(source, R.id.txtTitleMessage, "field 'txtTitleMessage'");
    target.txtTitleMessage = finder.castView(view, R.id.txtTitleMessage, "field 'txtTitleMessage'");
    view = finder.findRequiredView(source, R.id.btnRecargar, "field 'btnRecargar'");
    target.btnRecargar = finder.castView(view, R.id.btnRecargar, "field 'btnRecargar'");
  }

  /**
   * Sets the same six fields back to null, so the fragment must not touch them after unbinding.
   */
  @Override public void unbind(T target) {
    target.lytAccionPorLotes = null;
    target.spinnerLotes = null;
    target.btnAplicarAccionPorLote = null;
    target.lytMessageNoEmpty = null;
    target.txtTitleMessage = null;
    target.btnRecargar = null;
  }
}

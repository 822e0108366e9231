/*
 * Binds the five views of a catalog list row to the holder's package-private fields, and clears
 * them again. bind looks up each id under source and casts the view to the type of the field it
 * fills. unbind nulls the same five fields. The holder's constructor starts bind by calling
 * ButterKnife.bind.
 */
package com.dratalor.bexdi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

public class DratalorAdapterCatalog$EstanteriaViewHolder$$ViewBinder<T extends com.dratalor.bexdi.adapter.DratalorAdapterCatalog.EstanteriaViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. If the row layout lacks the id, the finder fails and names the
    // field by this text, instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtKb, "field 'txtKb'");
    target.txtKb = finder.castView(view, R.id.txtKb, "field 'txtKb'");
    view = finder.findRequiredView(source, R.id.txtDate, "field 'txtDate'");
    target.txtDate = finder.castView(view, R.id.txtDate, "field 'txtDate'");
    view = finder.findRequiredView(source, R.id.imgCatalog, "field 'imgCatalog'");
    target.imgCatalog = finder.castView(view, R.id.imgCatalog, "field 'imgCatalog'");
    view = finder.findRequiredView(source, R.id.btnMenuContextual, "field 'btnMenuContextual'");
    target.btnMenuContextual = finder.castView(view, R.id.btnMenuContextual, "field 'btnMenuContextual'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, each view field is null and must not be touched until bind runs again on a row
    // view.
    target.txtTitle = null;
    target.txtKb = null;
    target.txtDate = null;
    target.imgCatalog = null;
    target.btnMenuContextual = null;
  }
}

/*
 * Copies the view with id recycleViewCatalog from the inflated layout into the fragment's field on
 * bind, failing if it is absent, and clears that field on unbind.
 */
package com.dratalor.bexdi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

public class FragmentCatalogPhone$$ViewBinder<T extends com.dratalor.bexdi.fragment.FragmentCatalogPhone> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycleViewCatalog, "field 'recycleViewCatalog'");
    target.recycleViewCatalog = finder.castView(view, R.id.recycleViewCatalog, "field 'recycleViewCatalog'");
  }

  /**
   * Nulling the field drops the fragment's hold on the view.
   */
  @Override public void unbind(T target) {
    target.recycleViewCatalog = null;
  }
}

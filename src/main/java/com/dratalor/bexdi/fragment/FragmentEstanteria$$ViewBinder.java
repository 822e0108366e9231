/*
 * Binds the fragment's recycleViewEstanteria RecyclerView from the inflated layout, and sets it
 * back to null on unbind.
 */
package com.dratalor.bexdi.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

public class FragmentEstanteria$$ViewBinder<T extends FragmentEstanteria> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycleViewEstanteria, "field 'recycleViewEstanteria'");
    target.recycleViewEstanteria = finder.castView(view, R.id.recycleViewEstanteria, "field 'recycleViewEstanteria'");
  }

  @Override public void unbind(T target) {
    target.recycleViewEstanteria = null;
  }
}

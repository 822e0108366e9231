/*
 * Binds the single title view of a shelf grid cell to the holder's title field, and unbind sets it
 * back to null.
 */
package com.dratalor.bexdi.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class DratalorAdapterGridEstanteria$EstanteriaViewHolder$$ViewBinder<T extends DratalorAdapterGridEstanteria.EstanteriaViewHolder> implements ButterKnife.ViewBinder<T> {
	/**
	 * Fails, quoting the field name, if the cell layout has no view with id title.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.title, "field 'title'");
		target.title = finder.castView(view, R.id.title, "field 'title'");
	}

	@Override public void unbind(T target) {
		target.title = null;
	}
}

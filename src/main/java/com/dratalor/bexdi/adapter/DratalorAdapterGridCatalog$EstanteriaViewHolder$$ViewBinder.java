/*
 * Binds the three views of a catalog grid row to the holder's fields. bind looks up each required
 * view by id in the row view and casts it to the field's type, and unbind sets the same fields
 * back to null so the holder stops referencing the row's views.
 */
package com.dratalor.bexdi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class DratalorAdapterGridCatalog$EstanteriaViewHolder$$ViewBinder<T extends DratalorAdapterGridCatalog.EstanteriaViewHolder> implements ButterKnife.ViewBinder<T> {
	/**
	 * findRequiredView fails, quoting the field name, when the id is absent from the row layout. A
	 * layout that drops title, imgCatalog or btnMenuContextual therefore breaks here, not later at
	 * first use.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.title, "field 'txtTitle'");
		target.txtTitle = finder.castView(view, R.id.title, "field 'txtTitle'");
		view = finder.findRequiredView(source, R.id.imgCatalog, "field 'imgCatalog'");
		target.imgCatalog = finder.castView(view, R.id.imgCatalog, "field 'imgCatalog'");
		view = finder.findRequiredView(source, R.id.btnMenuContextual, "field 'btnMenuContextual'");
		target.btnMenuContextual = finder.castView(view, R.id.btnMenuContextual, "field 'btnMenuContextual'");
	}

	@Override public void unbind(T target) {
		target.txtTitle = null;
		target.imgCatalog = null;
		target.btnMenuContextual = null;
	}
}

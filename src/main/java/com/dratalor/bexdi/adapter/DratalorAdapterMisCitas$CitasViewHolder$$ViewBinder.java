/*
 * Binds a project row's title, contextual-menu button and selection checkbox to the holder's
 * fields. bind resolves each required view by id and casts it, and unbind sets all three fields
 * back to null.
 */
package com.dratalor.bexdi.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class DratalorAdapterMisCitas$CitasViewHolder$$ViewBinder<T extends DratalorAdapterMisCitas.CitasViewHolder> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each lookup fails, quoting the field name, if lyt_item_mis_citas lacks that id.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
		target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
		view = finder.findRequiredView(source, R.id.btnMenuContextual, "field 'btnMenuContextual'");
		target.btnMenuContextual = finder.castView(view, R.id.btnMenuContextual, "field 'btnMenuContextual'");
		view = finder.findRequiredView(source, R.id.chboSelection, "field 'chboSelection'");
		target.chboSelection = finder.castView(view, R.id.chboSelection, "field 'chboSelection'");
	}

	@Override public void unbind(T target) {
		target.txtTitle = null;
		target.btnMenuContextual = null;
		target.chboSelection = null;
	}
}

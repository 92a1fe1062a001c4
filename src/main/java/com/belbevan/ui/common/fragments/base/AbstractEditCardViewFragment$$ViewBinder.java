/*
 * Binds the view with id form_main_text into the fragment's mTextContent field when a layout is
 * bound, and sets that field back to null on unbind so the fragment stops holding the view.
 */
package com.belbevan.ui.common.fragments.base;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class AbstractEditCardViewFragment$$ViewBinder<T extends com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_main_text, "field 'mTextContent'");
    target.mTextContent = finder.castView(view, R.id.form_main_text, "field 'mTextContent'");
  }

  @Override public void unbind(T target) {
    target.mTextContent = null;
  }
}

/*
 * Finds the required web view in the source, casts it and stores it in the fragment's mNewsWebView
 * field; unbind sets that field back to null.
 */
package com.belbevan.ui.resources;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class OstheoArthritisFragment$$ViewBinder<T extends OstheoArthritisFragment>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ostheoarthritis_webview,
				"field 'mNewsWebView'");
		target.mNewsWebView = finder.castView(view,
				R.id.ostheoarthritis_webview, "field 'mNewsWebView'");
	}

	@Override
	public void unbind(T target) {
		target.mNewsWebView = null;
	}
}

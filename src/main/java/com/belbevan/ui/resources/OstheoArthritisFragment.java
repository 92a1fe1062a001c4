/*
 * Shows a local HTML page from the app's assets in a web view and picks a page for the device
 * language when one exists. Once the view is created, the web view gets a transparent background
 * and software rendering, then loads the chosen page.
 */
package com.belbevan.ui.resources;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;

import java.io.IOException;
import java.util.Locale;

public class OstheoArthritisFragment extends BaseSectionFragment {

	@Bind(R.id.ostheoarthritis_webview)
	WebView mNewsWebView;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflateView(inflater, container,
				R.layout.fragment_ostheoarthritis);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initWebView();
	}

	private void initWebView() {
		mNewsWebView.setBackgroundColor(Color.TRANSPARENT);
		mNewsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		mNewsWebView.loadUrl(getResourcesPath());
		mNewsWebView.getSettings().setLoadWithOverviewMode(true);
		// The wide viewport is enabled only on API 17 and above (JELLY_BEAN_MR1).
		mNewsWebView.getSettings().setUseWideViewPort(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	}

	private String getResourcesPath() {
		// With the language "fr", for example, the name is resources_fr.html.
		final String sub_dir = "resources_"
				+ Locale.getDefault().getLanguage() + ".html";
		String url = "file:///android_asset/resources.html";
		try {
			// Opening and closing the asset only tests whether it exists. An IOException leaves
			// the default resources.html in place.
			getResources().getAssets().open(sub_dir).close();
			url = "file:///android_asset/" + sub_dir;
		} catch (IOException e) {
			// No page for the current language; keep the default one.
		}
		return url;
	}

	@Override
	protected String getSectionName() {
		return "Ostheoarthritis";
	}

	@Override
	protected boolean showFAB() {
		return false;
	}
}

package com.garvalix.se.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Fills the container with the partner apps page and shows the action bar's Up arrow, which
 * MainActivity hides again when the last page is popped.
 */
public class PartnerFragment extends Fragment {

	/** The string resource holding the page's URL. */
	protected int page() {
		// Subclasses override this to load another page into the same full-size WebView.
		return R.string.partner_apps_url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is set on each view creation, so the arrow shows again whenever a popped-back page
		// is rebuilt.
		MainActivity.AB.setDisplayHomeAsUpEnabled(true);
		WebView web = new WebView(getActivity());
		web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		web.loadUrl(getString(page()));
		return web;
	}
}

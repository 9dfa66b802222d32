package com.garvalix.se.android;

/** PartnerFragment's page for the publisher's own apps. */
public class TabSocialFragment extends PartnerFragment {

	@Override
	protected int page() {
		// Only the URL differs. The Up arrow and the WebView come from PartnerFragment.
		return R.string.more_apps_url;
	}
}

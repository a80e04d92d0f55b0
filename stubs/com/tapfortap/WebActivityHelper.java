/* Stand-in for the Tap for Tap SDK: what WebActivity asks of its helper. */
package com.tapfortap;

public interface WebActivityHelper
{
	void setWebActivity(WebActivity webActivity);

	boolean onBackPressed();

	void openMarketUrl(WebActivity webActivity, String url);

	boolean shouldOverrideUrlLoading(String url);

	void onReady(WebActivity webActivity, String url);
}

/* Stand-in for the Tap for Tap SDK: back walks the page history, market links go to the store. */
package com.tapfortap;

public class DefaultWebActivityHelper implements WebActivityHelper
{
	private WebActivity mWebActivity;

	public DefaultWebActivityHelper(WebActivity webActivity)
	{
		mWebActivity = webActivity;
	}

	public void setWebActivity(WebActivity webActivity)
	{
		mWebActivity = webActivity;
	}

	public boolean onBackPressed()
	{
		if (mWebActivity.getWebView().canGoBack())
		{
			mWebActivity.getWebView().goBack();
			return true;
		}
		return false;
	}

	public void openMarketUrl(WebActivity webActivity, String url)
	{
		webActivity.openMarketUrl(url);
	}

	public boolean shouldOverrideUrlLoading(String url)
	{
		return false;
	}

	public void onReady(WebActivity webActivity, String url)
	{
	}
}

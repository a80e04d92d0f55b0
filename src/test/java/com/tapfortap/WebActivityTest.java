/*
 * Robolectric tests of the ad page. Clicking ad_view on the game-over screen starts WebActivity,
 * which loads the intent's "html" extra into its WebView. Its WebViewClient turns market links
 * into an ACTION_VIEW intent and leaves other links to the WebView. Back first walks the WebView's
 * history and finishes only when none is left.
 */
package com.tapfortap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valnevel.R;
import com.valnevel.setup.RushHourGameOver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest
{
	@Test
	public void j20BannerTapShowsAdPageMarketLinkOpensStoreBackCloses()
	{
		// Gives every media source an empty info, so any player the game-over screen prepares can
		// run under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RushHourGameOver.class);
		// The extras the game-over screen needs to start.
		i.putExtra("score", 100L).putExtra("distance", 0.5f).putExtra("time", 10L);
		RushHourGameOver over = Robolectric.buildActivity(RushHourGameOver.class, i).setup().get();

		// tap the banner: the ad page opens
		over.findViewById(R.id.ad_view).performClick();
		Intent page = shadowOf(over).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		ShadowWebView sw = shadowOf(web.getWebView());
		// The page body must be exactly the html extra passed through loadDataWithBaseURL.
		assertEquals(page.getStringExtra("html"), sw.getLastLoadDataWithBaseURL().data);

		// its market link opens the store
		String market = "market://details?id=com.valnevel";
		// true means the client handled the URL itself rather than letting the WebView load it.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), market));
		Intent store = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(market, store.getDataString());

		// back closes the page
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backWalksHistoryBeforeClosing()
	{
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("html", "<p>ad</p>");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		WebView view = web.getWebView();
		// an ordinary link is left to the page itself
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://ad.example/more"));
		assertEquals(null, shadowOf(web).getNextStartedActivity());
		// the WebView follows it: the data page (about:blank), then the link
		shadowOf(view).pushEntryToHistory("about:blank");
		shadowOf(view).pushEntryToHistory("http://ad.example/more");
		web.onBackPressed();
		assertFalse(web.isFinishing());
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}

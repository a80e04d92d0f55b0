/*
 * Drives the game-over screen through Robolectric: each test builds it from score, distance and
 * time extras, then checks shown texts, stored cash, the scores table, prompt dialogs, started
 * intents and log lines. The RushHour preferences carry state between screens within a test,
 * namely cash, the month of the last rate prompt and RushHourDownloadHB, the count of download
 * prompts. Sharing and check-in are checked only through lines logged under their tags. The last
 * test checks that the boot broadcast reaches exactly one receiver and that this receiver loads a
 * notification ad.
 */
package com.valnevel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.valnevel.R;
import com.valnevel.database.RushHourDBManager;
import com.valnevel.game.RushHourGame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RushHourGameOverTest
{
	Application app;
	SharedPreferences pref;
	/**
	 * Zero-based current month; tests store (month + 1) % 12 as the last rate month so it always
	 * differs, e.g. December, 11, wraps to 0.
	 */
	int month = Calendar.getInstance().get(Calendar.MONTH);

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		pref = app.getSharedPreferences("RushHour", 0);
		// sounds play as silent media
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// create the table first, so polling never races the insert thread's creation
		scores();
	}

	/* The game's end: the game-over screen with its extras. */
	RushHourGameOver gameOver(long score, float distance, long time)
	{
		// putExtra keeps score and time as long and distance as float.
		Intent i = new Intent(app, RushHourGameOver.class);
		i.putExtra("score", score).putExtra("distance", distance).putExtra("time", time);
		// setup runs the whole start, so prompts shown and inserts begun on start-up have already
		// happened when this returns.
		return Robolectric.buildActivity(RushHourGameOver.class, i).setup().get();
	}

	void offline()
	{
		// A null active network is how the tests make the screen see no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	String text(RushHourGameOver a, int id)
	{
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/* Texts of the prompts shown since the last reset. */
	List<String> prompts()
	{
		// Only dialogs holding R.id.menureset count, since that view carries the prompt text; one
		// rate prompt gives a one-item list.
		List<String> l = new ArrayList<>();
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d.findViewById(R.id.menureset) != null)
				l.add(((TextView)d.findViewById(R.id.menureset)).getText().toString());
		// Resetting makes each call see only dialogs shown since the previous call, so tests can
		// check one game over at a time.
		ShadowDialog.reset();
		return l;
	}

	static List<Long> scores()
	{
		// Column 1 of each getScore row is read as the score; cursor and manager are closed after
		// each read.
		RushHourDBManager db = new RushHourDBManager(RuntimeEnvironment.getApplication());
		Cursor c = db.getScore();
		List<Long> l = new ArrayList<>();
		while(c.moveToNext())
			l.add(c.getLong(1));
		c.close();
		db.closeDB();
		return l;
	}

	/* insertScore runs on a thread: wait for it, 5 s at most. */
	static List<Long> awaitScores(Predicate<List<Long>> done) throws Exception
	{
		// 100 tries, 50 ms apart, so 5 s in all; the predicate sees the whole list, e.g.
		// l.contains(4250L).
		for(int i = 0; i < 100; i++)
		{
			List<Long> l = scores();
			if(done.test(l))
				return l;
			Thread.sleep(50);
		}
		// On timeout the message shows the table as it stands.
		throw new AssertionError("scores: " + scores());
	}

	String latestLog(String tag)
	{
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag(tag);
		// An empty string when nothing was logged, so equality asserts fail with a readable value
		// instead of an exception.
		return l.isEmpty() ? "" : l.get(l.size() - 1).msg;
	}

	@Test
	public void j15ShowsResultSavesCashAndKeepsScore() throws Exception
	{
		pref.edit().putLong("cash", 50).commit();
		// 4250 points turn the stored 50 into 92, a gain of 42, both shown and saved.
		RushHourGameOver a = gameOver(4250, 3.456f, 95);
		assertEquals(" 4250 pts", text(a, R.id.gameoverscore));
		assertEquals(" $ 92", text(a, R.id.gameovercash));
		// 3.456 is shown to two decimals as 3.46.
		assertEquals(" 3.46 Km", text(a, R.id.gameoverdistance));
		assertEquals(" 95 S", text(a, R.id.gameovertime));
		assertEquals(92, pref.getLong("cash", 0));
		// The insert runs on a thread, so the score is polled for.
		awaitScores(l -> l.contains(4250L));
	}

	@Test
	public void j16PlayAgainStartsGameSkipCloses()
	{
		RushHourGameOver a = gameOver(100, 0.5f, 10);
		a.findViewById(R.id.playagain).performClick();
		// Play again starts the game and finishes this screen; skip only finishes it.
		assertEquals(RushHourGame.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		RushHourGameOver b = gameOver(100, 0.5f, 10);
		b.findViewById(R.id.skip).performClick();
		assertTrue(b.isFinishing());
		assertEquals(null, shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void j17FacebookPostsAndCheckinSendsScoreAndTime()
	{
		RushHourGameOver a = gameOver(4250, 3.4f, 95);
		a.findViewById(R.id.facebook).performClick();
		// the stand-in logs each request parameter as key=value
		assertTrue(ShadowLog.getLogsForTag("AsyncFacebookRunner").stream()
				.anyMatch(l -> l.msg.startsWith("attachment=") && l.msg.contains("I scored 4250 points in 95 seconds")));
		assertTrue(ShadowLog.getLogsForTag("AsyncFacebookRunner").stream()
				.anyMatch(l -> l.msg.equals("method=stream.publish")));

		// Check-in logs one line carrying score and time.
		a.findViewById(R.id.checkin).performClick();
		assertEquals("checkin: Scored 4250 points in 95 seconds on Rush Hour!", latestLog("HeyzapLib"));
	}

	@Test
	public void j17OfflineFacebookShowsConnectionError()
	{
		// Set before building, so the screen sees no connection from the start.
		offline();
		RushHourGameOver a = gameOver(4250, 3.4f, 95);
		a.findViewById(R.id.facebook).performClick();
		// The connection-error dialog shows instead of a post; its OK button dismisses it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.connectionerror), ((TextView)d.findViewById(R.id.errorconnection)).getText().toString());
		d.findViewById(R.id.errorok).performClick();
		assertFalse(d.isShowing());
		// No request was logged, so nothing was sent.
		assertTrue(ShadowLog.getLogsForTag("AsyncFacebookRunner").isEmpty());
	}

	@Test
	public void j18PromptsYesOpensStoreNoCloses()
	{
		// A last-rate month unlike the current one makes the rate prompt due.
		pref.edit().putInt("RushHourRate", (month + 1) % 12).commit();
		RushHourGameOver a = gameOver(3000, 3.4f, 95);
		// Copied before prompts() resets the shadow list; index 0 is the rate prompt and 1 the
		// download prompt, in show order.
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		assertEquals(List.of(a.getString(R.string.rate), a.getString(R.string.hexablastdownload)), prompts());

		// Hexablast on top: Yes opens its store page
		shown.get(1).findViewById(R.id.menuyes).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Yes opens a store page for another app's package.
		assertEquals("market://details?id=com.foiwe.hexablast", store.getDataString());
		assertFalse(shown.get(1).isShowing());

		// rate: No closes, nothing opens
		shown.get(0).findViewById(R.id.menuno).performClick();
		assertFalse(shown.get(0).isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rateYesOpensOwnStorePage()
	{
		// A counter of 5 suppresses the download prompt, so the latest dialog is the rate prompt.
		pref.edit().putInt("RushHourRate", (month + 1) % 12).putInt("RushHourDownloadHB", 5).commit();
		RushHourGameOver a = gameOver(5000, 3.4f, 95);
		ShadowDialog.getLatestDialog().findViewById(R.id.menuyes).performClick();
		// Yes on the rate prompt opens this app's own store page.
		assertEquals("market://details?id=com.valnevel", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateNeedsScoreOnlineAndNewMonthOnce()
	{
		String rate = app.getString(R.string.rate);
		pref.edit().putInt("RushHourRate", (month + 1) % 12).putInt("RushHourDownloadHB", 5).commit();
		// 2999 is one short of 3000, so no rate prompt.
		gameOver(2999, 3.4f, 95);
		assertEquals(List.of(), prompts());
		gameOver(3000, 3.4f, 95);
		assertEquals(List.of(rate), prompts());
		// The shown month is stored, so the prompt stays off until the month changes.
		assertEquals(month, pref.getInt("RushHourRate", -1));
		// same month: no more
		gameOver(9000, 3.4f, 95);
		assertEquals(List.of(), prompts());
		// offline: neither prompt
		pref.edit().putInt("RushHourRate", (month + 1) % 12).putInt("RushHourDownloadHB", 0).commit();
		offline();
		gameOver(9000, 3.4f, 95);
		assertEquals(List.of(), prompts());
	}

	@Test
	public void hexablastOnlyFirstFiveTimes()
	{
		// At 4 the prompt shows and the counter becomes 5; at 5 the prompt stops and the counter
		// stays 5.
		pref.edit().putInt("RushHourDownloadHB", 4).commit();
		gameOver(100, 0.5f, 10);
		assertEquals(List.of(app.getString(R.string.hexablastdownload)), prompts());
		assertEquals(5, pref.getInt("RushHourDownloadHB", 0));
		gameOver(100, 0.5f, 10);
		assertEquals(List.of(), prompts());
		assertEquals(5, pref.getInt("RushHourDownloadHB", 0));
	}

	@Test
	public void j19BootReachesReceiverWhichLoadsNotificationAd()
	{
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The manifest must route the boot broadcast to exactly one receiver.
		List<ResolveInfo> r = app.getPackageManager().queryBroadcastReceivers(boot, 0);
		assertEquals(1, r.size());
		assertEquals(RushHourBootReceiver.class.getName(), r.get(0).activityInfo.name);
		// Delivery runs on the main looper, hence the idle before reading the log.
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver's ad load is seen only as the last line under the ad controller's tag.
		assertEquals("loadNotification: " + RushHourConstant.kmLEADBOLT_NOTIFICATION_SECTIONID, latestLog("AdController"));
	}
}

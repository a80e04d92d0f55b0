/*
 * Robolectric tests of the score table. scores() reads column 1 of every row in cursor order,
 * which the asserts expect to be highest first. Only the ten highest scores are kept. A manager's
 * insert lands from another thread, and closeDB also closes the database behind the cursor from
 * getScore.
 */
package com.valnevel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RushHourDBAdapterTest {

	private static List<Long> scores(RushHourDBAdapter db) {
		List<Long> list = new ArrayList<>();
		Cursor c = db.fetchAllScore();
		while (c.moveToNext())
			list.add(c.getLong(1));
		c.close();
		return list;
	}

	@Test
	public void keepsTheTenHighestScores() {
		RushHourDBAdapter db = new RushHourDBAdapter(RuntimeEnvironment.getApplication()).openConnection();
		for (long s : new long[] {40, 100, 10, 70, 20, 90, 30, 60, 80, 50})
			db.insertScore(s);
		db.insertScore(5); // below the lowest: dropped
		// The eleventh score, 5, is below all ten and is not stored.
		assertEquals(List.of(100L, 90L, 80L, 70L, 60L, 50L, 40L, 30L, 20L, 10L), scores(db));
		db.insertScore(55); // beats the lowest: replaces it
		// 55 pushes out the lowest score, 10, and takes its sorted place.
		assertEquals(List.of(100L, 90L, 80L, 70L, 60L, 55L, 50L, 40L, 30L, 20L), scores(db));
		db.closeConnection();
	}

	@Test
	public void aManagersInsertThreadLeavesItsBoardConnectionToCloseDB() throws Exception {
		RushHourDBManager manager = new RushHourDBManager(RuntimeEnvironment.getApplication());
		SQLiteCursor board = (SQLiteCursor) manager.getScore();
		manager.insertScore(30);
		RushHourDBAdapter db = new RushHourDBAdapter(RuntimeEnvironment.getApplication()).openConnection();
		// The insert lands from another thread, so the test polls every 20 ms for up to 5 seconds.
		for (long end = System.currentTimeMillis() + 5000; scores(db).isEmpty() && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertEquals(List.of(30L), scores(db));
		manager.closeDB();
		// The board cursor's database must be closed by closeDB too.
		assertFalse(board.getDatabase().isOpen());
		db.closeConnection();
	}
}

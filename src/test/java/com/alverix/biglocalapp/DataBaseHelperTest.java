/*
 * Checks that the database schema accepts rows shaped the way the app's screens write them, and
 * that those rows read back as the screens expect. The helper is built, its database created and
 * opened, and a writable handle is then used for raw inserts and count queries before the helper
 * is closed.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void tablesTakeTheRowsTheScreensWrite() throws Exception {
		// Building a helper with a null context must not throw; this instance is discarded.
		new DataBaseHelper(null);
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		helper.openDataBase();
		SQLiteDatabase db = helper.getWritableDatabase();

		// As HomeScreenActivity writes the feed: ZORDER arrives as text and must sort as a number.
		String home = "INSERT INTO ZHOME (_id, ZORDER, ZTYPE, ZNAME, ZIMAGEURL, ZID, ZRSS, ZMETA) VALUES (?,?,?,?,?,?,?,?);";
		db.execSQL(home, new Object[] { 1, "10", "1", "Ten", "ten.png", "5", "", "" });
		db.execSQL(home, new Object[] { 2, "2", "3", "Two", "two.png", "", "http://feed", "" });
		// The rows carry ZORDER "10" and "2". A text sort would put "10" first, so reading "Two"
		// first requires the column to compare its values as numbers.
		Cursor c = db.query("ZHOME", new String[] { "ZNAME" }, null, null, null, null, "ZORDER ASC");
		c.moveToFirst();
		assertEquals("Two", c.getString(0));
		c.close();

		// As DetailsActivity writes a favourite and a recent: the uid is text.
		db.execSQL("INSERT INTO ZFAVOURITES (_id, ZACTIVE, ZSECORDER, ZSECNAME, ZSECAREA) VALUES (?, 1, ?, ?, ?);", new Object[] { "5109", 1L, "Mill Cafe", "preston" });
		db.execSQL("INSERT INTO ZRECENTS (_id, ZACTIVE, ZSECORDER, Z_OPT, ZSECNAME, ZSECAREA) VALUES (?, 1, ?, ?, ?, ?);", new Object[] { 10000L, 10000L, "5109", "Mill Cafe", "preston" });
		db.execSQL("INSERT INTO ZAREAS (ZACTIVE, ZSECNAME, ZSECDESCRIPTION) VALUES (1, ?, ?)", new Object[] { "Preston", "preston" });
		assertEquals(1, db.compileStatement("SELECT COUNT(*) FROM ZFAVOURITES WHERE _id = '5109' AND ZSECAREA = 'preston'").simpleQueryForLong());
		assertEquals(1, db.compileStatement("SELECT COUNT(*) FROM ZRECENTS WHERE Z_OPT = '5109'").simpleQueryForLong());
		assertEquals(1, db.compileStatement("SELECT COUNT(*) FROM ZAREAS WHERE ZSECDESCRIPTION = 'preston'").simpleQueryForLong());
		helper.close();
	}
}

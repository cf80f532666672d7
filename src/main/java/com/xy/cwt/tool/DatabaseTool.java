/*
 * Persists PhoneCommand objects in one SQLite table and returns them as arrays sorted by position,
 * then id. Every public method opens the database through the helper and closes it before
 * returning, so no connection outlives a call. The type column holds an index into CMD_TYPES_BG:
 * values converts a drawable id to that index, and query converts it back.
 */
package com.xy.cwt.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the phone commands in SQLite. The type is stored as its index in
 * PhoneCommand.CMD_TYPES_BG, since resource ids may change between builds.
 */
public class DatabaseTool extends SQLiteOpenHelper {
	private static final String TABLE = "phone_command";

	public DatabaseTool(Context context) {
		super(context, "commands.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, cmd TEXT, type INTEGER, position INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addPhoneCommand(PhoneCommand pCmd) {
		getWritableDatabase().insert(TABLE, null, values(pCmd));
		// Closing after each write is safe because no caller keeps the database open across calls.
		close();
	}

	public void updatePhoneCommand(PhoneCommand pCmd) {
		// The id is turned into a string because the selection arguments are strings.
		getWritableDatabase().update(TABLE, values(pCmd), "id = ?",
				new String[] { "" + pCmd.getId() });
		close();
	}

	public void delPhoneCommandById(String id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
		close();
	}

	/** The command with that id, or null. */
	public PhoneCommand getPhoneCommandById(int id) {
		PhoneCommand[] found = query("id = ?", new String[] { "" + id });
		// Ids are unique because of the primary key, so at most one row can match.
		return found.length == 0 ? null : found[0];
	}

	/** All commands, by position, then in the order they were added. */
	public PhoneCommand[] getPhoneCommands() {
		return query(null, null);
	}

	private PhoneCommand[] query(String where, String[] args) {
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null,
				"position, id");
		// The array is sized from the row count, so the loop fills every slot exactly once.
		PhoneCommand[] pCmds = new PhoneCommand[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			pCmds[i] = new PhoneCommand();
			pCmds[i].setId(c.getInt(c.getColumnIndexOrThrow("id")));
			pCmds[i].setName(c.getString(c.getColumnIndexOrThrow("name")));
			pCmds[i].setCmdStr(c.getString(c.getColumnIndexOrThrow("cmd")));
			// The stored index is turned back into a drawable id. For example, 1 becomes
			// R.drawable.cmd_call. An index outside the array throws.
			pCmds[i].setType(PhoneCommand.CMD_TYPES_BG[c.getInt(c.getColumnIndexOrThrow("type"))]);
			pCmds[i].setPosition(c.getInt(c.getColumnIndexOrThrow("position")));
		}
		c.close();
		// The cursor is closed first, so its rows are read before the helper closes the database.
		close();
		return pCmds;
	}

	private static ContentValues values(PhoneCommand pCmd) {
		ContentValues v = new ContentValues();
		v.put("name", pCmd.getName());
		v.put("cmd", pCmd.getCmdStr());
		// This is a linear search for the type's index. For example, R.drawable.cmd_sms gives 0. A
		// type not in CMD_TYPES_BG puts no type value at all.
		for (int i = 0; i < PhoneCommand.CMD_TYPES_BG.length; i++) {
			if (PhoneCommand.CMD_TYPES_BG[i] == pCmd.getType()) {
				v.put("type", i);
			}
		}
		v.put("position", pCmd.getPosition());
		return v;
	}
}

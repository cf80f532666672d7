/*
 * Main screen. It builds a GridView in code, fills it from DatabaseTool with an extra "add" entry
 * appended, and hands the array to CmdViewAdapter. The phone number and column count live in the
 * "settings" preferences. The options menu opens a text dialog for either one, which writes or
 * removes the key and then redraws the grid without rereading the database. phoneNumber is static,
 * so it is read through getPhoneNumber; it is refreshed in onCreate and after every dialog.
 */
package com.xy.cwt.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Arrays;
import java.util.Locale;

/**
 * Shows the stored commands as a grid of cells, the add cell last. The options menu sets the
 * phone number the commands work against and the number of columns.
 */
public class MainActivity extends Activity {
	private static final String PHONE_NUMBER = "phoneNumber";
	private static final String COLUMN = "column";
	/** "zh" on a Chinese locale, else "en"; picks the common commands. */
	public static String language;
	private static String phoneNumber;
	private SharedPreferences settings;
	private GridView grid;
	private PhoneCommand[] pCmds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		// The value is null until a number is saved, so getPhoneNumber returns null on first
		// start.
		phoneNumber = settings.getString(PHONE_NUMBER, null);
		grid = new GridView(this);
		// Converts 10 dp to pixels. At density 2.0 the gap is 20 px.
		int gap = Math.round(10 * MyTools.getWindowDensity(this));
		grid.setHorizontalSpacing(gap);
		grid.setVerticalSpacing(gap);
		grid.setPadding(gap, gap, gap, gap);
		setContentView(grid);
		// Loads the rows before the grid is first shown, because pCmds is still null here.
		updatePCmdView(true);
		requestPermissions(new String[] { Manifest.permission.SEND_SMS,
				Manifest.permission.CALL_PHONE }, 0);
	}

	/** The phone number the commands go to, or null while none is set. */
	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public String getColumn() {
		// Saved values always pass the regex in the dialog, so Integer.parseInt never gets a bad
		// stored value. The default "4" gives four columns.
		return settings.getString(COLUMN, "4");
	}

	/** Rebuilds the grid; with reload the commands are read from the database again. */
	public void updatePCmdView(boolean reload) {
		if (reload) {
			PhoneCommand[] stored = new DatabaseTool(this).getPhoneCommands();
			// copyOf keeps the stored rows and adds one empty slot at the end for the add entry.
			// With 3 rows the array has length 4.
			pCmds = Arrays.copyOf(stored, stored.length + 1);
			PhoneCommand add = new PhoneCommand();
			// The add entry keeps id 0 and a null command. Its type, cmd_add, is not in
			// CMD_TYPES_BG.
			add.setType(R.drawable.cmd_add);
			add.setName(getString(R.string.cmdAdd));
			pCmds[stored.length] = add;
		}
		// The column count is applied even without a reload, so a changed setting takes effect at
		// once.
		grid.setNumColumns(Integer.parseInt(getColumn()));
		grid.setAdapter(new CmdViewAdapter(this, pCmds));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.phoneNumber);
		menu.add(0, 1, 0, R.string.column);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 0 and 1 come from onCreateOptionsMenu: 0 is the phone number and 1 is the
		// column count.
		final boolean isPhone = item.getItemId() == 0;
		final EditText input = new EditText(this);
		input.setInputType(isPhone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER);
		input.setText(isPhone ? phoneNumber : getColumn());
		new AlertDialog.Builder(this).setTitle(item.getTitle()).setView(input)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString().trim();
						String key = isPhone ? PHONE_NUMBER : COLUMN;
						// An empty number, or a column count that isn't 1 to 99, goes back to
						// the default.
						if (isPhone ? value.isEmpty() : !value.matches("[1-9][0-9]?")) {
							settings.edit().remove(key).apply();
						} else {
							settings.edit().putString(key, value).apply();
						}
						// The number is reread from settings, so removing it makes phoneNumber
						// null again.
						phoneNumber = settings.getString(PHONE_NUMBER, null);
						// No reload is needed because only the settings changed, not the rows.
						updatePCmdView(false);
					}
				}).show();
		return true;
	}
}

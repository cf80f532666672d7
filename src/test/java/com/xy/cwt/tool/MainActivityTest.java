/*
 * Robolectric tests that drive MainActivity through its grid cells, menu and dialogs, then check
 * the database, the shadowed SmsManager, started intents and toasts. Each test gets a fresh
 * activity. Helpers store rows directly and rebuild the grid, and they idle the main looper before
 * reading views or dialogs so that posted work has run. Cell indexes follow grid order: stored
 * commands by position then id, with the add cell last.
 */
package com.xy.cwt.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Clears the last recorded SMS so one test's message can't satisfy another test's
		// assertion.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/**
	 * Saves a row and reloads the grid. The returned id is that of the first row in sort order,
	 * which is the new row only when it sorts first.
	 */
	private int store(int typeIndex, String name, String cmd, int position) {
		PhoneCommand p = new PhoneCommand();
		p.setType(PhoneCommand.CMD_TYPES_BG[typeIndex]);
		p.setName(name);
		p.setCmdStr(cmd);
		p.setPosition(position);
		new DatabaseTool(activity).addPhoneCommand(p);
		activity.updatePCmdView(true);
		return new DatabaseTool(activity).getPhoneCommands()[0].getId();
	}

	private GridView grid() {
		shadowOf(Looper.getMainLooper()).idle();
		// The GridView is the only child of the content view because onCreate passes it straight
		// to setContentView.
		return (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private TextView cell(int i) {
		// Each cell is a ViewGroup whose first child is the TextView with the command's name.
		return (TextView) ((ViewGroup) grid().getChildAt(i)).getChildAt(0);
	}

	private AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void ok(AlertDialog dialog) {
		// The click only posts work, so the looper is idled to let the dialog's handler finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Menu item 0 sets the phone number and item 1 sets the column count, both through the same OK
	 * path.
	 */
	private void set(int menuItem, String value) {
		shadowOf(activity).clickMenuItem(menuItem);
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		ok(dialog);
	}

	@Test
	public void showsStoredCommandsAndTheAddCellLast() {
		store(1, "Ring", "", 0);
		// No column setting is saved, so the default of four applies.
		assertEquals(4, grid().getNumColumns());
		assertEquals(2, grid().getChildCount());
		assertEquals("Ring", cell(0).getText().toString());
		assertEquals("Add", cell(1).getText().toString());
	}

	@Test
	public void addsACommandAndRefusesAnEmptySmsCommand() {
		// With an empty table, the only cell is the add cell.
		cell(0).performClick();
		AlertDialog dialog = dialog();
		EditText cmd = (EditText) dialog.findViewById(R.id.apc_cmdET);
		assertEquals("STATUS", cmd.getText().toString());
		((EditText) dialog.findViewById(R.id.apc_aliasET)).setText("Lamp");
		cmd.setText("");
		ok(dialog);
		// An empty SMS command must leave the dialog open with focus on the field, and nothing
		// must be saved.
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(cmd.hasFocus());
		assertEquals(0, new DatabaseTool(activity).getPhoneCommands().length);
		cmd.setText("ON");
		ok(dialog);
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		PhoneCommand stored = new DatabaseTool(activity).getPhoneCommands()[0];
		assertEquals("ON", stored.getCmdStr());
		assertEquals(R.drawable.cmd_sms, stored.getType());
		assertEquals("Lamp", cell(0).getText().toString());
	}

	@Test
	public void addsACallCommandWithTheFieldsDisabled() {
		cell(0).performClick();
		AlertDialog dialog = dialog();
		((Spinner) dialog.findViewById(R.id.apc_typeSpinner)).setSelection(1);
		// Idles again so the spinner's selection listener runs before the fields are checked.
		dialog();
		assertFalse(dialog.findViewById(R.id.apc_cmdET).isEnabled());
		assertFalse(dialog.findViewById(R.id.apc_aliasET).isEnabled());
		((EditText) dialog.findViewById(R.id.apc_cmdET)).setText("");
		ok(dialog);
		// A call command is saved even with an empty command string.
		assertEquals(R.drawable.cmd_call, new DatabaseTool(activity).getPhoneCommands()[0].getType());
		assertEquals(2, grid().getChildCount());
	}

	@Test
	public void editsAnSmsCommandKeepingTypeAndPosition() {
		int id = store(0, "Lamp", "ON", 3);
		cell(0).performLongClick();
		AlertDialog dialog = dialog();
		EditText cmd = (EditText) dialog.findViewById(R.id.upc_cmdET);
		assertEquals("ON", cmd.getText().toString());
		cmd.setText("");
		ok(dialog);
		// A refused edit leaves the dialog open and the stored row unchanged.
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertEquals("ON", new DatabaseTool(activity).getPhoneCommandById(id).getCmdStr());
		((EditText) dialog.findViewById(R.id.upc_aliasET)).setText("Light");
		cmd.setText("OFF");
		ok(dialog);
		PhoneCommand stored = new DatabaseTool(activity).getPhoneCommandById(id);
		assertEquals("Light", stored.getName());
		assertEquals("OFF", stored.getCmdStr());
		assertEquals(R.drawable.cmd_sms, stored.getType());
		// The edit must keep the type and position the row was stored with.
		assertEquals(3, stored.getPosition());
		assertEquals("Light", cell(0).getText().toString());
	}

	@Test
	public void deletesACallCommandAfterConfirming() {
		store(1, "Ring", "", 0);
		cell(0).performLongClick();
		// For a call command, a long click opens a confirmation dialog, and OK deletes the row.
		ok(dialog());
		assertEquals(0, new DatabaseTool(activity).getPhoneCommands().length);
		assertEquals(1, grid().getChildCount());
	}

	@Test
	public void deletesAnSmsCommandFromItsUpdateDialog() {
		store(0, "Lamp", "ON", 0);
		cell(0).performLongClick();
		AlertDialog dialog = dialog();
		dialog.findViewById(R.id.upc_delBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete button must close the update dialog as well as remove the row.
		assertFalse(dialog.isShowing());
		assertEquals(0, new DatabaseTool(activity).getPhoneCommands().length);
		assertEquals(1, grid().getChildCount());
	}

	@Test
	public void sendsAnSmsCommandToThePhoneNumber() {
		set(0, "5551234");
		store(0, "Lamp", "ON", 0);
		cell(0).performClick();
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("ON", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("Sending: ON", ShadowToast.getTextOfLatestToast());
		// This row also has position 0 but a higher id, so it sorts after "Lamp" and appears as
		// cell 1. The expected text shows the command is sent unchanged.
		store(0, "Timer", "SET::=10", 0);
		cell(1).performClick();
		assertEquals("SET::=10", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void callsThePhoneNumber() {
		set(0, "5551234");
		store(1, "Ring", "", 0);
		cell(0).performClick();
		// The call is checked through the recorded intent, because no activity really starts.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
	}

	@Test
	public void showsANoticeForTheOtherType() {
		set(0, "5551234");
		store(2, "Other", "", 0);
		cell(0).performClick();
		assertEquals(activity.getString(R.string.notCanUse), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void asksForAPhoneNumberBeforeSending() {
		store(0, "Lamp", "ON", 0);
		cell(0).performClick();
		// With no number set, nothing may be sent, and a toast asks for a number.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(activity.getString(R.string.pleaseAddPhoneNumber), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setsThePhoneNumberAndTheColumns() {
		set(0, "5551234");
		assertEquals("5551234", MainActivity.getPhoneNumber());
		set(1, "2");
		assertEquals(2, grid().getNumColumns());
		set(0, "");
		assertNull(MainActivity.getPhoneNumber());
	}

	@Test
	public void cutsCellTextByColumnsAndScript() {
		store(0, "abcdefghijklmnopqrstuvwxyz", "ON", 0);
		store(0, "一二三四五六七八九十", "ON", 0);
		// Expected truncation with four columns: 16 Latin characters but only 8 Chinese ones. With
		// two columns the Latin limit drops to 8.
		assertEquals("abcdefghijklmnop", cell(0).getText().toString());
		assertEquals("一二三四五六七八", cell(1).getText().toString());
		set(1, "2");
		assertEquals("abcdefgh", cell(0).getText().toString());
	}
}

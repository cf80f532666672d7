/*
 * Static helpers with no shared state: dialog control, spinner filling, toasts, sending an SMS,
 * placing a call, display metrics and a check for Chinese text. sendSMS and call act at once on
 * whatever number they get; they neither check it nor catch failures.
 */
package com.xy.cwt.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.lang.reflect.Field;

/** Small helpers for the dialogs, the phone and the screen. */
public class MyTools {

	/**
	 * Whether a button click may close the dialog. With false the dialog stays open: a dialog
	 * that counts as not showing ignores the dismiss that follows the click.
	 */
	public static void dialogAskedToQuit(DialogInterface dialog, boolean quit) {
		try {
			// Writes Dialog's private mShowing field by reflection. If the field can't be reached,
			// the exception is printed and the dialog closes as usual.
			Field showing = Dialog.class.getDeclaredField("mShowing");
			showing.setAccessible(true);
			showing.set(dialog, quit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getFocus(EditText editText) {
		editText.requestFocus();
	}

	public static void updateSpinner(Context context, Spinner spinner, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public static void displayToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void sendSMS(Context context, String phoneNumber, String message) {
		// The null intents mean no sent or delivery callback is reported.
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
	}

	public static void call(Context context, String phoneNumber) {
		// ACTION_CALL places the call directly rather than opening the dialer, so it needs the
		// CALL_PHONE permission.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getWindowDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Whether the text holds a Chinese character. */
	public static boolean isChinese(String text) {
		// (?s) lets the dot match line breaks, so a character on any line counts. For example,
		// "Lamp\n灯" gives true and "Lamp" gives false.
		return text.matches("(?s).*[\\u4e00-\\u9fff].*");
	}
}

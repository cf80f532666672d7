/*
 * Loads predefined command strings from an app asset chosen by language code. For example, "en"
 * opens commands_en.txt. Lines are trimmed and blank ones dropped. A missing or unreadable asset
 * gives an empty array rather than an exception, and any lines read before a failure are kept.
 */
package com.xy.cwt.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Reads the common commands of a language from the asset commands_<language>.txt. */
public class InitFile {
	private final Context context;

	public InitFile(Context context) {
		this.context = context;
	}

	/** The file's non-empty lines, or none when it can't be read. */
	public String[] getCommonCommands(String language) {
		List<String> commands = new ArrayList<String>();
		// Try-with-resources closes the reader, and with it the asset stream, on success and on
		// error.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				context.getAssets().open("commands_" + language + ".txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty()) {
					commands.add(line.trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commands.toArray(new String[0]);
	}
}

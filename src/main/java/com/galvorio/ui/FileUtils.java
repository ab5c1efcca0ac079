/*
 * Reads, writes, checks and deletes text files in the app's private storage through the activity
 * from AppHelper. Failures are logged rather than thrown, so a missing or unreadable file reads as
 * an empty string.
 */
package com.galvorio.ui;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
	public static String readFile(String filename) {
		String ret = "";

		try {
			InputStream inputStream = AppHelper.getActivity().openFileInput(
					filename);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				// readLine strips line endings, so each line gets "\n" back and the last one is
				// removed afterwards; a file holding "a\nb" reads back as "a\nb".
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
					stringBuilder.append("\n");
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}
		// This also runs after a failed read, where ret is empty and the check skips the strip.
		if (ret.length() >= "\n".length()) {
			ret = ret.substring(0, ret.length() - "\n".length());
		}

		return ret;
	}

	public static void saveFile(String filename, String text) {
		writeFile(filename, text);
	}

	public static void writeFile(String filename, String payload) {
		// One trailing newline is dropped before writing, which matches the newline readFile
		// strips.
		if (payload.endsWith("\n")) {
			payload = payload.substring(0, payload.length() - "\n".length());
		}
		try {
			// MODE_PRIVATE replaces any existing file of the same name.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(AppHelper
					.getActivity().openFileOutput(filename,
							Context.MODE_PRIVATE));
			outputStreamWriter.write(payload);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	public static boolean fileExists(String filename) {
		File file = AppHelper.getActivity().getFileStreamPath(filename);
		return file.exists();
	}

	public static void deleteFile(String filename) {
		File file = AppHelper.getActivity().getFileStreamPath(filename);
		// Missing files are skipped.
		if (file.exists()) {
			file.delete();
		}
	}
}

/*
 * Holds two stream helpers: one writes a string to a file, replacing or appending, and reports
 * success as a boolean; the other reads a whole input stream into a single string. Both close
 * their stream in finally and ignore errors from close.
 */
package by.briretor.paperama.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtil {

	public static boolean writeToFile(String content, File outputFile, boolean append) {
		boolean result = true;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(outputFile, append);
			// The writer encodes with the platform default charset, not a fixed one.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
			writer.write(content);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			}
		}
		return result;
	}

	public static String readFromStream(InputStream stream) {
		String result = "";
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(stream));
			for (String line = null; (line = r.readLine()) != null;) {
				// readLine strips the line endings and nothing puts them back, so lines are joined
				// with no separator; for example "a\nb" comes back as "ab".
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("FileUtil", "can't read from stream", e);
			// On a read failure the result is null, which differs from the empty string returned
			// for an empty stream.
			result = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			}
		}
		return result;
	}
}

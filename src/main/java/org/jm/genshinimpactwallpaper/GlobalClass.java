package org.jm.genshinimpactwallpaper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application: keeps the page and wallpaper selected on the main screen and saves the config
 * string "setCount,unlockPremium,language" in an app-private file.
 */
public class GlobalClass extends Application {
	private static final String CONFIG_FILE = "config.txt";

	/**
	 * Both start at 1, so before any choice getWallpaperName(0) gives "wallpaper1_1".
	 */
	private int page = 1;
	private int index = 1;

	/** The config string last saved by writeToFile, or "" when none was saved. */
	public String readFromFile(Context context) {
		// A missing file throws FileNotFoundException, which is an IOException, so the first start
		// reads "".
		try (FileInputStream input = context.openFileInput(CONFIG_FILE)) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			for (int read; (read = input.read(buffer)) != -1; ) {
				content.write(buffer, 0, read);
			}
			return content.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public void writeToFile(String data) {
		try (FileOutputStream output = openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE)) {
			// The UTF-8 here must match the decoding in readFromFile.
			output.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed save is only logged; the caller cannot tell.
			Log.e("GlobalClass", "Could not save the config.", e);
		}
	}

	/** The page chosen in the spinner, 1-based. */
	public void setPage(int page) {
		this.page = page;
	}

	/** The wallpaper selected in the strip, 1-based. */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The drawable name of the current page's wallpaper at index (1-based); 0 means the one last
	 * given to setIndex.
	 */
	public String getWallpaperName(int index) {
		// Example: page 2 after setIndex(3) gives getWallpaperName(0) = "wallpaper2_3".
		return "wallpaper" + this.page + "_" + (index == 0 ? this.index : index);
	}
}

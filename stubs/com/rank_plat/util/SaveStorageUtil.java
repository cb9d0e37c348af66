/*
 * Stand-in for the ranking SDK's file storage: one file, <external storage>/<dir>/<file>.
 */
package com.rank_plat.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SaveStorageUtil implements SaveDataUtil {

	private final File file;

	public SaveStorageUtil(String dir, String fileName) {
		file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
	}

	public String load() {
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public void save(String data) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot save " + file, e);
		}
	}
}

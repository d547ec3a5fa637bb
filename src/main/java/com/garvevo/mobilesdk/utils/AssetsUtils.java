package com.garvevo.mobilesdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Copies the files the SDK ships on its class path (scripts, HTML stub, images) into the application's files
 * directory, where the web view and the bitmap decoder can read them.
 */
public class AssetsUtils {

	private static final Object LOCK = new Object();

	private Context context;

	public AssetsUtils(Context context) {
		this.context = context;
	}

	/**
	 * Copies a class path resource to the files directory.
	 *
	 * @param alias  the path of the copy, under the files directory
	 * @param source the class path of the resource
	 * @return the absolute path of the copy
	 * @throws IOException if the resource is missing or cannot be copied
	 */
	public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
		File target = new File(context.getFilesDir(), alias);
		synchronized (LOCK) {
			InputStream in = AssetsUtils.class.getClassLoader().getResourceAsStream(source);
			if (in == null) {
				throw new FileNotFoundException("Missing SDK resource: " + source);
			}
			File temp = new File(target.getPath() + ".tmp");
			FileUtils.copyInputStreamToFile(in, temp);
			if (!temp.renameTo(target)) {
				throw new IOException("Could not write " + target);
			}
		}
		return target.getAbsolutePath();
	}
}

/*
 * Reads a stream fully in 1 KB chunks and decodes it as GB2312 when the text, read in the platform
 * charset, contains charset=gb2312, else as UTF-8. It closes the stream in finally and returns
 * null on IOException.
 */
package com.zalbevan.scan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {
	public static String readStream(InputStream is) {

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {

				bos.write(buffer, 0, len);
			}
			is.close();

			String str = new String(bos.toByteArray());

			if (str.contains("charset=gb2312")) {
				return new String(bos.toByteArray(), "gb2312");
			} else {
				return new String(bos.toByteArray(), "utf-8");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}

/*
 * Holds a server file's folder, name and version together with its whole content. The constructor
 * reads the stream into memory once and then closes it. When content was read, each getInputStream
 * call hands out a fresh stream over that buffered copy, so the file can be read any number of
 * times.
 */
package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.ext.PlmServerFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of PlmServerFile interface. Converts the file contents into byte[].
 */
public class PlmServerFileImpl implements PlmServerFile {

	private String mFolder, mName, mVersion;

	private byte[] bytes;

	public PlmServerFileImpl(String folder, String name, String version,
			InputStream is) throws PlmException {
		mFolder = folder;
		mName = name;
		mVersion = version;
		copyStreamToByteArray(is);
	}

	/**
	 * Reads through a 1024-byte buffer and copies each read into its own exact-size chunk, then
	 * sums the chunk lengths and joins the chunks in order. For example, reads of 1024, 1024 and
	 * 452 bytes give one 2500-byte array. A read or close failure becomes a PlmException.
	 */
	private void copyStreamToByteArray(InputStream is) throws PlmException {
		if (is == null) { // no such file: getInputStream() gives null
			return;
		}

		final int bufLen = 1024;
		byte[] buf = null;
		try {
			buf = new byte[bufLen];
			byte[] tmp = null;
			int len = 0;

			List<byte[]> data = new ArrayList<>(4);
			while ((len = is.read(buf, 0, bufLen)) != -1) {
				tmp = new byte[len];
				System.arraycopy(buf, 0, tmp, 0, len);
				data.add(tmp);
			}

			if (data.size() == 1) {
				bytes = (byte[]) data.get(0);
			}

			len = 0;
			for (int i = 0; i < data.size(); i++) {
				len += ((byte[]) data.get(i)).length;
			}

			bytes = new byte[len];
			len = 0;

			for (int i = 0; i < data.size(); i++) {
				tmp = (byte[]) data.get(i);
				System.arraycopy(tmp, 0, bytes, len, tmp.length);
				len += tmp.length;
			}

		} catch (IOException e) {
			throw new PlmException("Unable to read file from input stream :", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new PlmException(
							"Unable to close file input stream :", e);
				}
			}
		}

	}

	public String getFolder() {

		return mFolder;
	}

	public InputStream getInputStream() {
		// A null stream given to the constructor leaves the content null, so this returns null
		// rather than an empty stream.
		return (bytes == null) ? null : new ByteArrayInputStream(bytes);
	}

	public String getName() {
		return mName;
	}

	public String getVersion() {
		return mVersion;
	}

}

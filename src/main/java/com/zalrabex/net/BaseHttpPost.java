/*
 * Builds a multipart/form-data body in memory, text fields first and then each file, posts it to
 * the given address and returns the response body read as UTF-8.
 */
package com.zalrabex.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * multipart/form-data POST of text fields and files.
 */
public class BaseHttpPost {

	/**
	 * Separates the parts; it is sent in the Content-Type header so the server can split the body,
	 * and it must not occur inside any field value or file.
	 */
	private static final String BOUNDARY = "----ZalrabexFormBoundary7MA4YWxk";

	public static String getJsonStringByValueandFile(String url, Map<String, String> fields,
			Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
					+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// Each file is copied through this 8 KB buffer, so the whole file ends up in the in-memory
		// body before anything is sent.
		byte[] buffer = new byte[8192];
		for (Map.Entry<String, File> file : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Closing in finally releases the file even when a read throws; the IOException
				// still reaches the caller.
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter carries a trailing "--" to mark the end of the parts.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		HttpPost post = new HttpPost(url);
		NetUtils.addDefaultHeader(post);
		post.setEntity(entity);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		// The response body is returned whatever the HTTP status.
		return EntityUtils.toString(new DefaultHttpClient(httpParameters).execute(post).getEntity(), "UTF-8");
	}
}

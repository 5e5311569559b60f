/*
 * Posts an optional file plus text fields as a multipart request in the background. Progress and
 * the outcome go to a ViewResponse, tagged with the task's id. onPreExecute reports 0.
 * doInBackground builds an AndroidMultiPartEntity whose byte counts are turned into percentages
 * through publishProgress, and onProgressUpdate passes them to the view. onPostExecute sorts the
 * returned string into success or error.
 */
package com.veldaria.android.app;

import android.os.AsyncTask;

import com.veldaria.android.unit.Field;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFileToServer extends AsyncTask<Void, Integer, String> {
	int id;
	String url;
	File file;
	ArrayList<Field> fieldList;
	ViewResponse viewResponse;

	/**
	 * Filled in from the entity before the request is sent. The progress listener divides by it.
	 */
	long totalSize = 0;

	public UploadFileToServer(int id, String url, File file, ArrayList<Field> fieldList, ViewResponse viewResponse) {
		this.id = id;
		this.url = url;
		this.file = file;
		this.fieldList = fieldList;
		this.viewResponse = viewResponse;
	}

	@Override
	protected void onPreExecute() {
		viewResponse.onUploading(id, 0);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		viewResponse.onUploading(id, progress[0]);
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(url);

		// Cancellation is checked only here, before the request is built. A cancelled task's
		// result goes to onCancelled, not onPostExecute.
		if(isCancelled()) {
			return "canceled";
		} else {
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// The float division keeps the fraction from truncating to 0. For example,
						// 512 of 2048 bytes gives 0.25 × 100 = 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});


				if(file != null) {
					// The file goes in a part named "file". It is left out when no file is given.
					entity.addPart("file", new FileBody(file));
				}

				Charset chars = Charset.forName("UTF-8");

				// Each Field supplies a part name and a UTF-8 value. fieldList must be non-null,
				// and an empty list adds no parts.
				for(int i = 0; i < fieldList.size(); i++) {
					entity.addPart(fieldList.get(i).get("name"), new StringBody(fieldList.get(i).get("value"), chars));
				}

				// Must run after every part is added, or the length would be short. Progress
				// callbacks only start during execute, so totalSize is set by then.
				totalSize = entity.getContentLength();

				httpPost.setEntity(entity);


				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity resEntity = httpResponse.getEntity();

				int responseStatus = httpResponse.getStatusLine().getStatusCode();

				// Only status 200 returns the server's body. Other codes return a message that
				// lacks the success prefix and so is reported as an error.
				if(responseStatus == 200) {
					return EntityUtils.toString(resEntity);
				} else {
					return "Error occurred! Http Status Code: "
							+ responseStatus;
				}

			} catch (ClientProtocolException e) {
				// Exceptions are turned into text so they reach onUploadError like any other
				// failure.
				return e.toString();
			} catch (IOException e) {
				return e.toString();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null) {
			// The server answers a successful upload with a "sent_" prefix
			if(result.startsWith("sent_")) {
			  viewResponse.onUploadSuccess(id);
			} else {
				// Any other text, such as the HTTP status message or exception text, is passed on
				// unchanged.
				viewResponse.onUploadError(id, result);
			}

		}
		super.onPostExecute(result);
	}

	/**
	 * id is the task's id, as given to the constructor.
	 */
	public static interface ViewResponse {
		/**
		 * progress is a percentage, starting at 0 from onPreExecute.
		 */
		void onUploading(int id, int progress);
		void onUploadError(int id, String result);
		void onUploadSuccess(int id);
	}
}

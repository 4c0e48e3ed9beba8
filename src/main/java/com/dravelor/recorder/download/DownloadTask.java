/*
 * Runs one download in the background. The background step parses {url, local path, thread count}
 * and gets the shared job for that URL from DownloadManager. The post-execute step calls finish on
 * the job unless the job reported failure.
 */
package com.dravelor.recorder.download;

import com.dravelor.recorder.utils.AsyncTask;

import java.io.Serializable;

public class DownloadTask<T extends Serializable> extends AsyncTask {

	String url = null;
	DownloadJob job = null;

	T data;
	
	int type;
	
	public DownloadTask(T data, int type) {
		super();
		this.data = data;
		this.type = type;
	}

	@Override
	protected void onPostExecute(Object result) {
		onDownloadFinished((LoadInfo) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadFile((String[]) params);
	}

	@Override
	protected void onPreExecute() {
	}

	protected LoadInfo downloadFile(String... params) {
		this.url = params[0];
		String localFile = params[1];
		int num = Integer.parseInt(params[2]);
		job = DownloadManager.getInstance().obtainJob(url, localFile, num, data, type);
		// Returns null when the job failed, so onDownloadFinished skips finish.
		return job.isFailed() ? null : job.getLoadInfo();
	}

	protected void onDownloadFinished(LoadInfo info) {
		if(info != null){//下载完毕
			job.finish();
		}
	}
}

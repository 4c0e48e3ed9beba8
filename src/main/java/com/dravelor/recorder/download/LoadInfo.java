/*
 * Holds a download's total size, completed size and URL as passed to the constructor. Only
 * fileSize can be read from outside, while toString prints all three.
 */
package com.dravelor.recorder.download;

public class LoadInfo {

	public int fileSize;//文件总大小
	private int complete;//完成大小
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		super();
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public LoadInfo() {
		super();
	}

	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete
				+ ", urlstring=" + urlstring + "]";
	}
}

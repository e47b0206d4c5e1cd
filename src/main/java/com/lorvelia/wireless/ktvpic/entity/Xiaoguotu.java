package com.lorvelia.wireless.ktvpic.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One picture of the picture server: its file name (a path on the server) and its size.
 */
public class Xiaoguotu implements Serializable {

	/**
	 * A fixed version, so the serialized form stays readable while the fields stay as they are.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String filename;

	@Expose
	private int width;

	@Expose
	private int height;

	/**
	 * Needed to build an instance from JSON, which then fills the exposed fields.
	 */
	public Xiaoguotu() {
	}

	public Xiaoguotu(String filename, int width, int height) {
		this.filename = filename;
		this.width = width;
		this.height = height;
	}

	public String getFilename() {
		return filename;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

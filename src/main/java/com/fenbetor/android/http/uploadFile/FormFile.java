package com.fenbetor.android.http.uploadFile;

import java.io.File;

/**
 * A file sent as one part of a form, under its field name.
 */
public class FormFile {
	private final String parameterName;
	private final File file;

	public FormFile(String parameterName, File file) {
		this.parameterName = parameterName;
		this.file = file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public File getFile() {
		return file;
	}
}

package com.tcs.jie.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one of the given extensions
 * (given without the dot, matched in any case).
 */
public class ExtensionFileFilter extends FileFilter {
	private final String[] extensions;

	public ExtensionFileFilter(String... extensions) {
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File f) {
		// Folders are always shown so the user can move between them.
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : extensions)
			if (name.endsWith("." + ext.toLowerCase()))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		for (String ext : extensions)
			sb.append(sb.length() == 0 ? "*." : ", *.").append(ext);
		return sb.toString();
	}
}

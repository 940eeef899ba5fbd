package com.pt.gamesdk.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StreamUtil {

	public static InputStream fileToInputStream(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}
}

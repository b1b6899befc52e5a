/*
 * Deletes one named file under a directory. Directories and missing paths are skipped, and the
 * result of delete is not checked.
 */
package com.lorletro.cn.org.tools;

import java.io.File;

public class ImageTools {

	/*
	 *	删除指定目录下的图片文件
	 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		if (file.isFile()) {
			file.delete();
		}
	}
}

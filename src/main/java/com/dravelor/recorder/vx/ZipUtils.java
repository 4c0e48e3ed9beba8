package com.dravelor.recorder.vx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Helpers to extract a zip archive and list its entry names, with GB2312 name conversion.
 */
public class ZipUtils {

	/**

	 * 解压文件

	 * @param zipPath 要解压的目标文件

	 * @param descDir 指定解压到的文件夹

	 */

	@SuppressWarnings("rawtypes")

	public static void extractZip(File zipPath, String descDir)

			throws ZipException, IOException

	{

		File pathFile = new File(descDir);

		if (!pathFile.exists())

		{

			pathFile.mkdirs();

		}

		ZipFile zip = new ZipFile(zipPath);
		try {

		for (Enumeration entries = zip.entries(); entries.hasMoreElements();)

		{

			ZipEntry entry = (ZipEntry) entries.nextElement();

			InputStream in = zip.getInputStream(entry);



			// 指定解压后的文件夹+当前条目的名称

			String outPath = descDir + File.separator + entry.getName();

			// Turns the entry name back into Latin-1 bytes and reads them as GB2312, for archives whose
			// names were stored in that encoding.
			String name = descDir + File.separator + extractedName(entry);
			//判断路径是否存在,不存在则创建文件路径

			File file=new File(name);

			// 跳过解压目录之外的条目
			if(!file.getCanonicalPath().startsWith(pathFile.getCanonicalPath() + File.separator)){

				in.close();

				continue;

			}

			// Directory entries create nothing themselves. Folders appear only when a file inside
			// them needs its parent.
			if(!entry.isDirectory()){

				if(!file.exists()){

					File fileParent = file.getParentFile();

					if(!fileParent.exists()){

						fileParent.mkdirs();

					}

					file.createNewFile();

				}

				OutputStream out=new FileOutputStream(file);

				// Each extracted file is copied through a 1 MiB buffer.
				byte [] buff=new byte[1024*1024];

				int len;

				while((len= in.read(buff))>0){

					out.write(buff, 0, len);

				}

				in.close();

				out.close();

			}
		}
		} finally {
			zip.close();
		}

	}

	/**

	 * 返回zip文件中的文件列表

	 * @param zipFile 解压文件

	 */

	@SuppressWarnings("rawtypes")

	public static ArrayList<String> listEntryNames(File zipFile)

			throws ZipException, IOException

	{

		ArrayList<String> entryNames = new ArrayList<String>();



		Enumeration entries = entries(zipFile);

		while (entries.hasMoreElements())

		{

			ZipEntry entry = (ZipEntry) entries.nextElement();

			// The same name extractZip writes the entry under, so callers can build its path.
			entryNames.add(extractedName(entry));

		}



		return entryNames;

	}
	/**

	 * 获取文件的所有实体，没有具体文件

	 *

	 * @param zipFile zip压缩文件

	 * @return Enumeration<?> 集合

	 */

	public static Enumeration<?> entries(File zipFile) throws ZipException, IOException

	{


		ZipFile zf = new ZipFile(zipFile);

		try {
			return Collections.enumeration(Collections.list(zf.entries()));
		} finally {
			zf.close();
		}
	}


	/**
	 * The name an entry is extracted under: a name that fits Latin-1 is read back as GB2312 bytes,
	 * for archives whose names were stored in that encoding; any other name is kept as it is.
	 */
	private static String extractedName(ZipEntry entry) throws UnsupportedEncodingException {
		String entryName = entry.getName();
		return Charset.forName("ISO-8859-1").newEncoder().canEncode(entryName)
				? new String(entryName.getBytes("8859_1"), "GB2312") : entryName;
	}

	/**

	 * 字符编码转码

	 *

	 * @param entry 文件实体

	 */

	public static String decodeEntryName(ZipEntry entry)

			throws UnsupportedEncodingException

	{

		String strGBK = new String(entry.getName().getBytes("GB2312"), "8859_1");
		return strGBK;
	}



}

/*
 * Static file helpers for creating directories, measuring and formatting sizes, deleting trees,
 * writing, copying and reading files, resolving content URIs to paths and serializing objects.
 * Most methods catch failures, log them through LogUtil and return a default value or nothing
 * instead of throwing. uri2Path needs init to have stored the application context first.
 */
package com.bradelin.hdwificambrazil.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * <p>在如下求大/写小中内容中，凡是原本为字节的变量都用long,避免超过int的最大值导致溢出,
 * 不要使用int来记录字节大小
 * 不要使用 512*1024*1024
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Bytes per mebibyte (1024 × 1024), shared by the size formatting and parsing methods.
	 */
	public static double pers = 1048576D;
	private static Context appContext;

	/**
	 * Must run before uri2Path, which reads appContext; keeping the application context avoids
	 * holding on to an activity.
	 */
	protected static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static File mkdir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取文件大小；目录只统计其直接子项的大小
	 */
	public static long getFileSize(File path) {
		long length = 0L;
		try {
			//处理目录
			if (path.isDirectory()) {
				// listFiles returns null if the directory cannot be listed; the resulting
				// NullPointerException is caught and logged and the method returns 0.
				File[] files = path.listFiles();
				for (File file : files) {
					length += file.length();
				}
			} else {
				length += path.length();
			}
		} catch (Exception e) {
			LogUtil.e( e);
		}
		return length;
	}

	/**
	 * 格式转换
	 *
	 */
	public static String formetFileSize(@NonNull File... files) {
		// Sums the sizes of all non-null existing files, then picks the largest unit the total
		// reaches; "#.00" always gives two decimals, e.g. 512 bytes gives "512.00B" and 1536 bytes
		// gives 1536 / 1024 = "1.50KB".
		if (files == null || files.length == 0) {
			return "";
		}
		long fileSize = 0;
		for (File file : files) {
			if (file != null && file.exists()) {
				fileSize += getFileSize(file);
			}
		}
		DecimalFormat df = new DecimalFormat("#.00");
		double holder;
		if (fileSize == 0) {
			return "0B";
		} else if (fileSize < 1024) {
			return df.format((double) fileSize) + "B";
		} else if (fileSize < 1024 * 1024) {
			holder = fileSize;
			holder /= 1024.0;
			String fileSizeBaseOnMbStr = df.format(holder);
			return fileSizeBaseOnMbStr + "KB";
		} else if (fileSize < 1024 * 1024 * 1024) {
			holder = fileSize;
			holder /= 1024.0 * 1024.0;
			String doubleValue = df.format(holder);
			return doubleValue + "MB";
		} else {
			holder = fileSize;
			holder /= (1024.0 * 1024.0 * 1024.0);
			String doubleValue = df.format(holder);
			return doubleValue + "GB";
		}
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		try {
			// Depth-first: children are deleted before their directory, because File.delete fails
			// on a non-empty directory.
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < childFiles.length; i++) {
					deleteFile(childFiles[i]);
				}
				file.delete();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/**
	 * 删除单个文件
	 *
	 * @param fileName $Filepath + $Filename
	 * @return Boolean 成功删除返回true，否则返回false
	 */
	public static boolean deleteSingleFile(String fileName) {
		File file = new File(fileName);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			// 删除文件
			if (file.delete()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将字符串写入文件
	 * dir：目录
	 * fileName：文件名
	 * content：要写入的字符串
	 * append：追加到文件末尾
	 */
	public static void writeFileData(String dir, String fileName,
									 String content, boolean append) {
		FileOutputStream out = null;
		try {
			try {
				File fx = new File(dir);
				if (!fx.exists()) {
					fx.mkdirs();// 创建目录
				}
				// Directory and name are joined with "/"; content is encoded with the platform
				// default charset, and append true adds to the end while false replaces the file.
				out = new FileOutputStream(new File(dir + "/" + fileName),
						append);
				out.write(content.getBytes());
			} catch (Exception e) {
				LogUtil.e(e);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}

	/**
	 * 拷贝文件
	 * inputStream : 文件输入流
	 * filepath : 保存到本地的路径
	 */
	public static boolean copy(InputStream inputStream, String filepath) {
		if (inputStream == null) {
			return false;
		}
		boolean flag = true;
		FileOutputStream fos = null;
		try {
			// Everything up to and including the last "/" is the directory, e.g. "/a/b/c.jpg"
			// gives "/a/b/".
			String directory = filepath.substring(0, filepath.lastIndexOf("/") + 1);
			mkdir(directory);// 创建文件夹
			File file = new File(filepath);
			fos = new FileOutputStream(file);
			copy(inputStream, fos);
		} catch (Throwable e) {
			// Any Throwable, including a failure while creating the directory or the file, makes
			// the result false.
			flag = false;
			LogUtil.e("copy file error", e);
		} finally {
			// The caller's input stream is closed here as well, on success or failure, so it must
			// not be reused afterwards.
			closeQuietly(inputStream);
			closeQuietly(fos);
		}
		return flag;
	}

	/**
	 * 复制流
	 */
	public static void copy(InputStream input, OutputStream output)
			throws IOException {
		// Unbuffered streams are wrapped so reads and writes move in larger chunks; the wrappers
		// stay local and neither stream is closed here.
		if (!(input instanceof BufferedInputStream)) {
			input = new BufferedInputStream(input);
		}
		if (!(output instanceof BufferedOutputStream)) {
			output = new BufferedOutputStream(output);
		}

		byte[] buffer = new byte[1024];
		while (true) {
			int length = input.read(buffer);
			if (length == -1) {
				break;
			}
			output.write(buffer, 0, length);
		}
		// Needed because the BufferedOutputStream wrapper is never closed; without it the last
		// partial buffer would stay in the wrapper and never reach output.
		output.flush();
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
				LogUtil.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns each line followed by "\n", read with the platform default charset; an empty path or
	 * a directory yields "", and a missing or unreadable file yields whatever was read before the
	 * error.
	 */
	public static String readFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		File file = new File(filePath);
		if (file.isDirectory()) {
			LogUtil.e("readFile:" + filePath + "\n The File doesn't not exist.");
		} else {
			InputStream instream = null;
			InputStreamReader inputreader = null;
			BufferedReader buffreader = null;
			try {
				instream = new FileInputStream(file);
				inputreader = new InputStreamReader(instream);
				buffreader = new BufferedReader(inputreader);

				String line = null;
				while ((line = buffreader.readLine()) != null) {
					builder.append(line).append("\n");
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e);
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (Exception e) {
					}
				}

				if (inputreader != null) {
					try {
						inputreader.close();
					} catch (Exception e) {
					}
				}

				if (buffreader != null) {
					try {
						buffreader.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 将Uri转换为文件路径
	 */
	public static String uri2Path(Uri uri) {
		Cursor cursor = null;
		String path = "";
		try {
			// The URI's path is returned directly when it names an existing file; otherwise the
			// content resolver is asked for the "_data" column of the first row.
			File file = new File(uri.getPath());
			if (file.exists()) {
				return file.getAbsolutePath();
			}
			cursor = appContext.getContentResolver().query(uri, null, null, null, null);
			if (null != cursor) {
				// An empty cursor or a missing "_data" column makes getString throw, which is
				// caught and yields "".
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex("_data"));
				return path;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * 必须要关闭流，将所有的对象写入本地
	 */
	public static final void saveObject2File(String fliePathStr, Object obj) {
		File filePath = new File(fliePathStr);
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(filePath);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(obj);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		} finally {
			// The object stream is closed first so its buffered data is written into the file
			// stream before that one is closed.
			closeStream(objectOutputStream);
			closeStream(fileOutputStream);
		}
	}

	/**
	 * Same as closeQuietly, but the exception is discarded without logging.
	 */
	public static void closeStream(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}

	public static String sizeFormatNum2String(long size) {
		String sizeStr;
		// Above 1 MiB the size is printed with one decimal in M, e.g. 3145728 gives "3.0M";
		// otherwise it is printed in whole kilobytes, truncated, so 1500 gives "1K" and exactly
		// 1048576 gives "1024K".
		if (size > 1024 * 1024) {
			double kb = size / FileUtils.pers;
			sizeStr = String.format("%.1f", kb) + "M";
		} else {
			// The cast applies to size before the division; values in this branch are at most
			// 1048576, so they fit in an int.
			int removev = (int) size / 1024;
			sizeStr = String.valueOf(removev) + "K";
		}
		return sizeStr;
	}

	public static long sizeFormatString2Num(String size) {
		if (size != null) {
			// Accepts "KB", "K" and "M" suffixes; other suffixes return 0,
			// and a non-numeric prefix throws NumberFormatException.
			if (size.endsWith("KB")) {
				String num = size.substring(0, size.length() - 2);
				double kb = Double.parseDouble(num);
				kb = kb * 1024;
				return (long) kb;
			} else if (size.endsWith("K")) {
				String num = size.substring(0, size.length() - 1);
				double kb = Double.parseDouble(num);
				kb = kb * 1024;
				return (long) kb;
			} else if (size.endsWith("M")) {
				// e.g. "1.5M" gives 1.5 × 1048576 = 1572864 bytes, and "2KB" and "2K" both give
				// 2048.
				String num = size.substring(0, size.length() - 1);
				double mb = Double.parseDouble(num);
				mb = mb * pers;
				return (long) mb;
			}
		}
		return 0;
	}
}

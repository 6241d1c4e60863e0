/*
 * File-system helpers that create a directory and a file if they are absent, delete a file or a
 * whole directory tree, list the plain files of one directory whose names contain a search string,
 * and append text to a file. Errors are swallowed or printed, never thrown to the caller.
 */
package com.welteren.core.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtil {
	/**
	 * 创建目录及文件
	 * @param path ： 文件路径 如：/SD/
	 * @param filename ： 文件名称 如： aaa.txt
	 */
	public static void CreateFile(String path,String filename)
	{
		//如果目录不存在，创建目录
		File dirFile = new File(path);
		if(!dirFile.exists())
		{
			try {
				dirFile.mkdirs();
			} catch (Exception e) {
			}
		}
		//创建文件
		String filenameTemp = path + filename;
		File realfilename = new File(filenameTemp);
		if(!realfilename.exists())
		{
			try {
				realfilename.createNewFile();
			} catch (Exception e) {
			}
		}
	}
	public static void DeleteFile(File file) {
		if (!file.exists())
			return;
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
			// Children are deleted first because File.delete does not remove a non-empty
			// directory.
			for (File childFile : childFiles) {
				DeleteFile(childFile);
			}
			file.delete();
		}
	}
	public static void searchFile(String name,File file ,List<Map<String,Object>> lst){
		if(PublicFunction.fileIsExists(file.getPath())){
			// listFiles may return null here, which is treated like an empty listing.
			File[] files=file.listFiles();
			if(files!=null&&files.length>0){
				int i=1;
				for (File file2 : files) {
					if(!file2.isDirectory()){
					Map<String, Object> item=new HashMap<String, Object>();
					try {
						// Matches the name as given or fully upper-cased, so "abc" finds
						// "xabc.txt" and "ABC.TXT" but not "Abc.txt". Only this directory is
						// searched, not its subdirectories.
						if(file2.getName().indexOf(name)>-1||file2.getName().indexOf(name.toUpperCase())>-1){
								// number counts matches from 1 within this call, so it starts
								// again at 1 even when lst already holds items.
								item.put("number", i);
								item.put("bookName", file2.getName());
								item.put("path", file2.getPath());
								item.put("size",file2.length());
								lst.add(item);
								i++;
					}
					} catch (Exception e) {
					}
					}
				}
			}
		}

	}
	public static void print(String path,String msg){
		FileWriter writer = null;
		BufferedWriter bw = null;
		try {
		    // The true flag opens the file in append mode, so each call adds msg to the end
		    // instead of replacing the contents.
		    writer = new FileWriter(path, true);
		    bw = new BufferedWriter(writer);
		    bw.write(msg);
		    bw.flush();
		    bw.close();
		    writer.close();
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    try {
			    if(bw != null) {
			    	bw.close();
			    }
			    if(bw != null) {
			    	writer.close();
			    }
		    } catch (IOException e) {
		    }
		}		
	}
}

/*
 * Reads and writes UTF-8 text files in the app's private "dataCache" directory or in a folder on
 * external storage, converts Album and Category lists to and from JSON with Gson, and saves a
 * Bitmap as a JPEG file. The external methods get their folder from getExternalStoragePath, which
 * creates any missing levels on the way. The read methods return null when the file does not exist
 * or reading fails. The write methods print the stack trace on failure and report nothing to the
 * caller. Text saved by a writeFile method is read back by the matching readFile method with the
 * same file name.
 */
package com.zalrabex.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.models.Album;
import com.zalrabex.models.Category;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtilClass {
	private static final String LOG_TAG = "FileUtilClass";
	
	/**
	 * Chunk size for the read loops; each pass appends only the bytes actually read, so a short
	 * last chunk is handled.
	 */
	private static final int READ_BUFFER_BYTES_LENGTH = 1023;
	//写文件注意采用UTF-8编码
	private static final String ENCODING = "UTF-8";
    /**
     * Segments of the external data folder; the internal methods use only the last segment as the
     * name passed to getDir.
     */
    public final static String[] dataDir = {"ZalraBex", "dataCache"};
    public final static String[] imageDir = {"ZalraBex", "imageCache/"};

    public static String readFileInternal(Context context, String fileName){
		String readString = null;
		//在内部存储器读取文件，首先要得到位置
		//并打开输入流读取文件
		ContextWrapper cw = new ContextWrapper(context);	
	    // getDir creates the private directory if it does not exist yet, so only the file itself
	    // can be missing here.
	    File dir = cw.getDir(dataDir[1], Context.MODE_PRIVATE);
	    File aFile = new File(dir, fileName);
	    
	    // A missing file gives null, while an existing empty file gives an empty string.
	    if(aFile.exists()){
	    	ByteArrayOutputStream totalLineBuffer = new ByteArrayOutputStream();
			byte[] tempBuffer = new byte[READ_BUFFER_BYTES_LENGTH];
			int bytesNum;
			try(BufferedInputStream fin = new BufferedInputStream(new FileInputStream(aFile))){
				while(true){
					bytesNum = fin.read(tempBuffer, 0, READ_BUFFER_BYTES_LENGTH);
					if(bytesNum == -1)
						break;
					totalLineBuffer.write(tempBuffer, 0, bytesNum);
				}
				fin.close();
				// Decoding happens once, after all bytes are collected, so a multi-byte UTF-8
				// character split across two chunks still decodes correctly.
				readString = totalLineBuffer.toString(ENCODING);
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
		return readString;
	}
    
    public static String readFileExternal(String fileName){
		String readString = null;
		//获取读文件的地址，并打开文件输入流开始读取文件
		String readPath = getExternalStoragePath(dataDir);
		String readFileName = readPath + fileName;
		
		File aFile = new File(readFileName);
	    if(aFile.exists()){
	    	ByteArrayOutputStream totalLineBuffer = new ByteArrayOutputStream();
			byte[] tempBuffer = new byte[READ_BUFFER_BYTES_LENGTH];
			int bytesNum;
			try(FileInputStream fin = new FileInputStream(readFileName)){
				while(true){
					bytesNum = fin.read(tempBuffer, 0, READ_BUFFER_BYTES_LENGTH);
					if(bytesNum == -1)
						break;
					totalLineBuffer.write(tempBuffer, 0, bytesNum);
				}
				fin.close();
				readString = totalLineBuffer.toString(ENCODING);
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
		
		return readString;
	}
	
	public static void writeFileInternal(Context context, String fileName, String content){
		//在内部存储器写文件，首先要得到位置
		//并打开输出流写文件
		ContextWrapper cw = new ContextWrapper(context);	
	    File dir = cw.getDir(dataDir[1], Context.MODE_PRIVATE);
	    File aFile = new File(dir, fileName);
		// FileOutputStream truncates an existing file, so each write replaces the whole content; a
		// null content throws inside the try after truncation and leaves an empty file.
		try(BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(aFile))){
			byte[] bytes = content.getBytes(ENCODING);
			fout.write(bytes);
			fout.close();
		}catch(Exception e){
		
			e.printStackTrace();
		}
	}
	
	public static void writeFileExternal(String fileName, String content){
		//获取写文件的地址，并打开文件输出流开始写文件
		String storePath = getExternalStoragePath(dataDir);
		String storeFileName = storePath + fileName;

	    // Unbuffered single write of the whole byte array, which also replaces any existing file.
	    try(FileOutputStream fout = new FileOutputStream(storeFileName)){
	    	byte[] bytes = content.getBytes(ENCODING);
	    	fout.write(bytes);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Builds the path one segment at a time because mkdir creates only the last level. Example:
	 * {"ZalraBex","dataCache"} gives "<external root>/ZalraBex/dataCache/" with a trailing slash.
	 * Returns null for an empty array, a null or empty segment, or a directory that could not be
	 * created.
	 */
	public static String getExternalStoragePath(String[] fileList){
		//如果目录名为空或无法创建则返回null
		//如果文件路径不存在，则创建该路径
		
		String externalStoragePath = null;
		if(fileList.length > 0){
			externalStoragePath = Environment.getExternalStorageDirectory().getPath();
			for(int i = 0; i < fileList.length; ++i){
				if(fileList[i] != null && !fileList[i].equals("")){
					externalStoragePath += "/" + fileList[i];
					File file = new File(externalStoragePath);
					if(!file.exists())
						file.mkdir();	//创建目录
					if(!file.exists()){  //验证文件是否创建失败
						externalStoragePath = null;
						break;
					}
				}else{
					externalStoragePath = null;
					break;
				}
			}
			if(externalStoragePath != null)
				externalStoragePath += "/";
		}
		
		return externalStoragePath;
	}
	
	public static String AlbumArrayList2Json(ArrayList<Album> arrayList){
		// serializeNulls makes null fields appear as explicit JSON nulls instead of being dropped.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(arrayList);
	}
	
	/**
	 * Malformed JSON is swallowed here and gives null, the same result the caller sees for a
	 * missing file.
	 */
	public static ArrayList<Album> Json2AlbumArrayList(String jsonStr){
		Gson gson = new GsonBuilder().serializeNulls().create();
		ArrayList<Album> retList = null;
		try {
			retList = gson.fromJson(jsonStr, 
			         new TypeToken<ArrayList<Album>>(){}.getType());
		} catch (JsonSyntaxException e) {
		}
		return retList;
	}
	
	public static String CategoryArrayList2Json(ArrayList<Category> arrayList){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(arrayList);
	}
	
	/**
	 * Unlike the Album version, a JsonSyntaxException from bad input reaches the caller.
	 */
	public static ArrayList<Category> Json2CategoryArrayList(String jsonStr){
		Gson gson = new GsonBuilder().serializeNulls().create();
		ArrayList<Category> retList = gson.fromJson(jsonStr, 
		         new TypeToken<ArrayList<Category>>(){}.getType());
		return retList;
	}

	public static void storeDrawable2File(Bitmap bitmap, String fileFullName){
		File f = new File(fileFullName);
		// mkdir creates only the immediate parent, so every level above it must already exist.
		if (!f.getParentFile().exists())
			f.getParentFile().mkdir();
		FileOutputStream os;
		try {
			os = new FileOutputStream(fileFullName);
			// JPEG at quality 80 on the 0 to 100 scale; any transparency in the bitmap is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

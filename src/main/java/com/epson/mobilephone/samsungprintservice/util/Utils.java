/*
 * Prepares the app's temporary folder tree under DEFAULT_FOLDER and posts Handler messages under a
 * shared lock.
 */
package com.epson.mobilephone.samsungprintservice.util;

import android.os.Handler;
import android.os.Message;

import com.epson.mobilephone.samsungprintservice.common.CommonDefine;

import java.io.File;

public  class Utils {
	private static final Object mCallbackLock = new Object();

	private Utils() {
		
	}

	/**
	 * When DEFAULT_FOLDER is missing, it is built under a suffixed name and then renamed into
	 * place. The tree is then cleared and its subfolders recreated, clearing first so that they
	 * start empty.
	 */
	public static void initTempFolder() {
		File printDir = new File(CommonDefine.DEFAULT_FOLDER);
		if (!printDir.exists()) {
			createTempFolder(CommonDefine.DEFAULT_FOLDER + "_epson_print");
			File epsonprintfolder = new File(CommonDefine.DEFAULT_FOLDER + "_epson_print");
			epsonprintfolder.renameTo(new File(CommonDefine.DEFAULT_FOLDER));
		}
		deleteTempFolder(CommonDefine.DEFAULT_FOLDER);
		createTempFolder(CommonDefine.TEMP_VIEW_FOLDER);
		createTempFolder(CommonDefine.PRINT_FOLDER);
		createTempFolder(CommonDefine.SUPPORT_MEDIA_FOLDER);
	}
	
	/**
	 * True only when this call created the folder; false both when it already exists and when
	 * mkdirs fails.
	 */
	public static boolean createTempFolder(String dst) {
		File printDir = new File(dst);
		boolean ret = false;
		if (!printDir.exists()) {
			ret = printDir.mkdirs();
		}
		return ret;
	}
	
	/**
	 * Deletes files recursively but leaves every directory in place; the SUPPORT_MEDIA_FOLDER
	 * subtree is kept untouched, matched by an exact comparison of path strings. A missing or
	 * unreadable folder gives a null list and nothing is deleted.
	 */
	public static void deleteTempFolder(String folderPath) {
		File folder = new File(folderPath);

		File[] list = folder.listFiles();
		if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isFile())	{
                    list[i].delete();
                }
                else if (list[i].isDirectory()) {
                	if(!list[i].toString().equals(CommonDefine.SUPPORT_MEDIA_FOLDER)) {
                 		deleteTempFolder(list[i].toString());
                	}
                }
            }
        }

		// The folder path itself is removed only when it names a plain file.
		if (folder.exists() && folder.isFile()) {
			folder.delete();	
		}
	}

    /**
     * Builds a message from what, arg1, arg2 and obj and returns Handler.sendMessage's result; a
     * null handler returns false without sending.
     */
    public static synchronized  boolean sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        synchronized (mCallbackLock) {
            if (handler != null)                    {
                    Message m = handler.obtainMessage(what,arg1, arg2,obj);
                    return handler.sendMessage(m);
            }
            else {
                return false;
            }
        }
    }
}

/*
 * Holds shared constants: folder paths built from the device's external storage root and the
 * package name, and string keys for saved print settings, with each subfolder path built on
 * DEFAULT_FOLDER.
 */
package com.epson.mobilephone.samsungprintservice.common;

import android.os.Environment;

public interface CommonDefine {
    public static final String PACKAGE_NAME = "com.epson.mobilephone.samsungprintservice";
    /**
     * Evaluated once when the interface is initialised, so the path stays fixed for the process
     * even if storage state changes later.
     */
    public static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Concatenated without a trailing slash, so each subfolder appends its own leading "/"
	 * segment.
	 */
	public static final String DEFAULT_FOLDER = ROOT_FOLDER + "/Android/data/" + PACKAGE_NAME;
    public static final String SUPPORT_MEDIA_FOLDER = DEFAULT_FOLDER + "/files";
	public static final String PRINT_FOLDER = DEFAULT_FOLDER + "/print";
	public static final String TEMP_VIEW_FOLDER = DEFAULT_FOLDER + "/temp";


	/**
	 * Changing any of these string values stops them matching entries already saved under the old
	 * text.
	 */
	public static final String PREFS_INFO_PRINT = "PrintSetting";
	public static final String PREFS_INFO_LANG = "LANG";
	public static final String PREFS_INFO_COPIES = "COPIES";
	public static final String PREFS_INFO_BRIGHTNESS = "BRIGHTNESS";
	public static final String PREFS_INFO_CONTRAST = "CONTRAST";
	public static final String PREFS_INFO_PAPER_TYPE = "PAPER_TYPE";
	public static final String PREFS_INFO_PAPER_SIZE = "PAPER_SIZE";
	public static final String PREFS_INFO_COLOR = "COLOR";
	public static final String PREFS_INFO_LAYOUT = "LAYOUT";
	public static final String PREFS_INFO_PRINTDATE = "PRINTDATE";
	public static final String PREFS_INFO_QUALITY = "QUALITY";
	public static final String PREFS_INFO_DUPLEX = "DUPLEX";
	public static final String PREFS_INFO_PAPER_SOURCE = "PAPER_SOURCE";
	public static final String PREFS_INFO_FEED_DIRECTION = "FEED_DIRECTION";
	public static final String PREFS_INFO_SATURATION = "SATURATION";
}

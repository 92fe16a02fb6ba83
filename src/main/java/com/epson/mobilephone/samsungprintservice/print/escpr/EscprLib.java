package com.epson.mobilephone.samsungprintservice.print.escpr;

import android.os.Handler;

import com.epson.mobilephone.samsungprintservice.util.Utils;

public class EscprLib {
    public static final int SAMSUNG_ERROR_INTERNAL_ERROR = 0;
    public static final int SAMSUNG_ERROR_OUT_OF_MEMORY = 1;
    public static final int SAMSUNG_ERROR_PRINT_OPTION_ERROR = 2;
    public static final int SAMSUNG_ERROR_NOT_SUPPORTED_CONTENTS = 3;
    public static final int SAMSUNG_ERROR_OUTPUT_STREAM_ERROR = 4;
    public static final int SAMSUNG_ERROR_STILL_RUNNING = 5;
    public static final int SAMSUNG_ERROR_NOT_SUPPORTED_PRINTER = 6;
    public static final int SAMSUNG_ERROR_CONTENTS_NOT_AVAILABLE = 7;
    public static final int SAMSUNG_ERROR_PRINTER_NOT_AVAIABLE = 8;

    static {
        try {
            System.loadLibrary("escpr");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static fields are initialized in textual order, so mCallbackLock is still null while this
     * constructor runs. The constructor must not touch it.
     */
    private static final EscprLib instance = new EscprLib();

    private Handler mHandler;

    private EscprLib() {
    }

    public static EscprLib getInstance() { return instance; }

    /**
     * Every callback reads mHandler under the same lock. Once this returns, no further message
     * reaches the previous handler. Passing null makes every later callback drop its message.
     */
    public void setHanlder(Handler h) {
        synchronized (mCallbackLock) {
            mHandler = h;
        }
    }

    private static final Object mCallbackLock = new Object();

    public static final int MSG_NOTIFY_PREPARING_JOB = 0;
    public static final int MSG_NOTIFY_START_JOB = 1;
    public static final int MSG_NOTIFY_START_PAGE = 2;
    public static final int MSG_NOTIFY_PRINTING = 3;
    public static final int MSG_NOTIFY_END_PAGE = 4;
    public static final int MSG_NOTIFY_END_JOB = 5;
    public static final int MSG_NOTIFY_CANCEL_JOB = 6;
    public static final int MSG_NOTIFY_ERROR = 7;
    public static final int MSG_FIND_PRINTER_CALLBACK = 10;
    public static final int MSG_NOTIFY_CONTINUEABLE = 11;

    // Callback methods called by native lib.
    public void epsNotifyPage(int page_number) {
        // The message is sent while the lock is held, so setHanlder cannot swap the handler
        // between the null check and the send.
        synchronized (mCallbackLock) {
            if (mHandler != null) {
                // arg1 carries the page number and arg2 is always 0.
                Utils.sendMessage(mHandler, MSG_NOTIFY_PRINTING, page_number, 0, null);
            }
        }
    }

    public void epsNotifyError(int ps, int errs, boolean isContinuable) {
        synchronized (mCallbackLock) {
            if (mHandler != null) {
                int errorCode = SAMSUNG_ERROR_INTERNAL_ERROR;
                // printer status 2 is always reported as still running
                if (ps == 2) {
                    // errs is never examined on this path, so a status of 2 hides whatever error
                    // code came with it.
                    Utils.sendMessage(mHandler, MSG_NOTIFY_ERROR, SAMSUNG_ERROR_STILL_RUNNING, 0, null);
                    return;
                }
                // map native error codes to Samsung print service error codes
                switch (errs) {
                    // Codes are matched one by one, not by range. For example, -1002 and -1054 are
                    // not listed, so they fall through to the default branch even though their
                    // neighbours map elsewhere.
                    case -2005:
                    case -2004:
                    case -2003:
                    case -2002:
                    case -2001:
                    case -1610:
                    case -1603:
                    case -1601:
                    case -1600:
                        errorCode = SAMSUNG_ERROR_NOT_SUPPORTED_CONTENTS;
                        break;

                    case -1801:
                    case -1800:
                    case -1750:
                    case -1710:
                    case -1700:
                    case -1650:
                    case -1451:
                    case -1450:
                    case -1436:
                    case -1435:
                    case -1434:
                    case -1433:
                    case -1432:
                    case -1431:
                    case -1428:
                    case -1427:
                    case -1426:
                    case -1425:
                    case -1424:
                    case -1423:
                    case -1422:
                    case -1421:
                    case -1420:
                    case -1412:
                    case -1411:
                    case -1410:
                    case -1409:
                    case -1408:
                    case -1407:
                    case -1406:
                    case -1405:
                    case -1404:
                    case -1403:
                    case -1402:
                    case -1401:
                    case -1400:
                    case -1352:
                    case -1351:
                    case -1350:
                    case -1306:
                    case -1305:
                    case -1304:
                    case -1303:
                    case -1302:
                    case -1301:
                    case -1300:
                    case -1234:
                    case -1233:
                    case -1232:
                    case -1231:
                    case -1230:
                    case -1229:
                    case -1228:
                    case -1227:
                    case -1226:
                    case -1225:
                    case -1224:
                    case -1223:
                    case -1222:
                    case -1221:
                    case -1217:
                    case -1216:
                    case -1215:
                    case -1214:
                    case -1213:
                    case -1212:
                    case -1211:
                    case -1206:
                    case -1205:
                    case -1204:
                    case -1203:
                    case -1202:
                    case -1201:
                    case -1200:
                    case -1103:
                    case -1102:
                    case -1101:
                    case -1100:
                    case -1055:
                        errorCode = SAMSUNG_ERROR_PRINT_OPTION_ERROR;
                        break;

                    case -1053:
                    case -1052:
                    case -1051:
                    case -1050:
                    case -1003:
                    case -1000:
                        // -1001 and the -1010 to -1015 block sit inside this numeric span but map
                        // to different errors below. Reordering cases does not change that, since
                        // each code is listed explicitly.
                        errorCode = SAMSUNG_ERROR_INTERNAL_ERROR;
                        break;

                    case -1015:
                    case -1014:
                    case -1013:
                    case -1012:
                    case -1011:
                    case -1010:
                        errorCode = SAMSUNG_ERROR_NOT_SUPPORTED_PRINTER;
                        break;

                    case -1001:
                        errorCode = SAMSUNG_ERROR_OUT_OF_MEMORY;
                        break;

                    // 100 is the only positive code that is mapped.
                    case 100:
                        errorCode = SAMSUNG_ERROR_STILL_RUNNING;
                        break;

                    default:
                        // Any unlisted value, including 0 and every positive code other than 100,
                        // is reported as printer not available.
                        errorCode = SAMSUNG_ERROR_PRINTER_NOT_AVAIABLE;
                }
                // The listener receives only the mapped code in arg1. The native values ps and
                // errs are not passed on.
                Utils.sendMessage(mHandler, MSG_NOTIFY_ERROR, errorCode, 0, null);
            }
        }
    }

    public void epsNotifyContinueable(int mId) {
        synchronized (mCallbackLock) {
            if (mHandler != null) {
                Utils.sendMessage(mHandler, MSG_NOTIFY_CONTINUEABLE, mId, 0, null);
            }
        }
    }

    /**
     * Callback method called when we find a printer.
     * @param address String of the address of the found printer
     */
    public void findPrinterCallback(char[] address) {
        synchronized (mCallbackLock) {
            if (mHandler != null) {
                // The string takes the full array length and is not cut at a terminator character.
                // A null array throws NullPointerException here, while the lock is held.
                Utils.sendMessage(mHandler, MSG_FIND_PRINTER_CALLBACK, 0, 0, new String(address));
            }
        }
    }

    // Methods wrapping native shared library methods.
    public native int init_driver(String folder);
    public native int search_printer(String address);
    public native int cancel_search_printer();
    public native boolean is_printer_set();
    public native int set_printer(int index);
    public native int get_lang();
    public native int start_job(int unused, int paperSize, int paperType, int layout, int quality, int paperSource, int color, int brightness, int contrast, int saturation, int feedDirection, int duplex);
    public native int init_image(String filepath);
    public native int release_image();
    public native int confirm_cancel(boolean b);
    public native int print_jpeg(String filepath);
    public native int print_page();
    public native int start_page();
    public native int end_page(boolean b);
    public native int end_job();
    public native int end_job(int job_properties);
    public native int cancel_print();
    public native int release_driver();
    public native int epsWrapperDoMainteCmd(int cmd);
    public native int epsWrapperGetInkInfo(int[] inkInfo);
    public native int epsWrapperGetStatus(int[] status);
    public native int[] get_printer_status();
    public native int[] get_paper_size(String folder);
    public native int get_supported_media(String folder);
    public native int[] get_printable_area();
    public native int[] get_color (int size_id, int type_id);
    public native int[] get_quality (int size_id, int type_id);
    public native int[] get_paper_type(int size_id);
    public native int[] get_paper_source(int size_id, int type_id);
    public native int[] get_layout(int size_id, int type_id);
    public native String epsWrapperGetIp();
    public native int get_duplex(int size_id, int type_id);
    public native int confirm_continue(boolean b);
}

package com.epson.mobilephone.samsungprintservice.print.escpr;

import android.os.Handler;

import com.epson.mobilephone.samsungprintservice.util.Utils;

public class EscprLib {
    /**
     * Result codes for clients, sent as the first integer of an MSG_NOTIFY_ERROR message;
     * epsNotifyError folds the many native error codes into these nine values.
     */
    public static final int SAMSUNG_ERROR_INTERNAL_ERROR = 0;
    public static final int SAMSUNG_ERROR_OUT_OF_MEMORY = 1;
    public static final int SAMSUNG_ERROR_PRINT_OPTION_ERROR = 2;
    public static final int SAMSUNG_ERROR_NOT_SUPPORTED_CONTENTS = 3;
    public static final int SAMSUNG_ERROR_OUTPUT_STREAM_ERROR = 4;
    public static final int SAMSUNG_ERROR_STILL_RUNNING = 5;
    public static final int SAMSUNG_ERROR_NOT_SUPPORTED_PRINTER = 6;
    public static final int SAMSUNG_ERROR_CONTENTS_NOT_AVAILABLE = 7;
    public static final int SAMSUNG_ERROR_PRINTER_NOT_AVAILABLE = 8;

    static {
        // Runs once when the class is first used, before getInstance can return, so the native
        // methods below are bound before any client calls them.
        try {
            System.loadLibrary("escpr");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during static initialization, before mCallbackLock further down is assigned, because
     * static fields initialize in textual order; the constructor must therefore not use the lock.
     */
    private static final EscprLib instance = new EscprLib();

    /**
     * Destination for every callback message; while it is null each callback does nothing, and
     * calling setHandler(null) later stops forwarding.
     */
    private Handler mHandler;

    private EscprLib() {
    }

    public static EscprLib getInstance() { return instance; }

    /**
     * Takes the same lock as the callbacks, so a swap waits for any message being posted and later
     * callbacks all see the new handler.
     */
    public void setHandler(Handler h) {
        synchronized (mCallbackLock) {
            mHandler = h;
        }
    }

    private static final Object mCallbackLock = new Object();

    /**
     * Message codes for the Handler; of these, the callbacks here post only MSG_NOTIFY_PRINTING,
     * MSG_NOTIFY_ERROR, MSG_FIND_PRINTER_CALLBACK and MSG_NOTIFY_CONTINUEABLE, with 8 and 9 left
     * unassigned.
     */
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
        // The message is sent while the lock is held, so setHandler cannot swap the handler
        // between the null check and the send.
        synchronized (mCallbackLock) {
            if (mHandler != null) {
                // Passes the page number from the native side as the first integer and 0 as the
                // second, with no object.
                Utils.sendMessage(mHandler, MSG_NOTIFY_PRINTING, page_number, 0, null);
            }
        }
    }

    /**
     * Translates a native printer status and error code into one SAMSUNG_ERROR_* value and posts
     * it as MSG_NOTIFY_ERROR; the printer status is checked before the error code, so a busy
     * status wins over any error.
     */
    public void epsNotifyError(int ps, int errs, boolean isContinuable) {
        synchronized (mCallbackLock) {
            if (mHandler != null) {
                // This starting value is overwritten by every switch branch, including default, so
                // it only sets the variable before the switch.
                int errorCode = SAMSUNG_ERROR_INTERNAL_ERROR;
                // printer status 2 is always reported as still running
                if (ps == EscprError.EPS_PRNST_BUSY) {
                    // Returning here still releases mCallbackLock, because leaving a synchronized
                    // block by any path unlocks it.
                    Utils.sendMessage(mHandler, MSG_NOTIFY_ERROR, SAMSUNG_ERROR_STILL_RUNNING, 0, null);
                    return;
                }
                // map native error codes to Samsung print service error codes
                switch (errs) {
                    // Rejected image data or QR content counts as content the printer cannot
                    // print.
                    case EscprError.EPS_ERR_QRSOURCE_TOO_LAGE:
                    case EscprError.EPS_ERR_INV_ARG_QRYPOS:
                    case EscprError.EPS_ERR_INV_ARG_QRXPOS:
                    case EscprError.EPS_ERR_INV_ARG_QRSOURCE:
                    case EscprError.EPS_ERR_INV_ARG_ADDDATA:
                    case EscprError.EPS_ERR_INV_ARG_DATASIZE:
                    case EscprError.EPS_ERR_INV_ARG_HEIGHT_PIXELS:
                    case EscprError.EPS_ERR_INV_ARG_WIDTH_PIXELS:
                    case EscprError.EPS_ERR_INV_ARG_DATA:
                        errorCode = SAMSUNG_ERROR_NOT_SUPPORTED_CONTENTS;
                        break;

                    // Bad job or page settings, setup and I/O failures and network function
                    // pointer errors are all reported to the client as a print option error.
                    case EscprError.EPS_ERR_INV_ARG_PRINTABLE_HEIGHT:
                    case EscprError.EPS_ERR_INV_ARG_PRINTABLE_WIDTH:
                    case EscprError.EPS_ERR_INV_ARG_SUPPORTED_MEDIA:
                    case EscprError.EPS_ERR_INV_ARG_INKINFO:
                    case EscprError.EPS_ERR_INV_ARG_STATUS:
                    case EscprError.EPS_ERR_CAN_NOT_RESET:
                    case EscprError.EPS_ERR_INV_ARG_PAGE_ATTRIB:
                    case EscprError.EPS_ERR_INV_ARG_JOB_ATTRIB:
                    case EscprError.EPS_ERR_INV_CMDTYPE:
                    case EscprError.EPS_ERR_INV_CD_OUTDIM:
                    case EscprError.EPS_ERR_INV_CD_INDIM:
                    case EscprError.EPS_ERR_INV_APF_RDE:
                    case EscprError.EPS_ERR_INV_APF_SHP:
                    case EscprError.EPS_ERR_INV_APF_ACT:
                    case EscprError.EPS_ERR_INV_FEED_DIRECTION:
                    case EscprError.EPS_ERR_INV_DUPLEX:
                    case EscprError.EPS_ERR_INV_PAPER_SOURCE:
                    case EscprError.EPS_ERR_MARGIN_OVER_PRINTABLE_HEIGHT:
                    case EscprError.EPS_ERR_MARGIN_OVER_PRINTABLE_WIDTH:
                    case EscprError.EPS_ERR_INV_RIGHT_MARGIN:
                    case EscprError.EPS_ERR_INV_BOTTOM_MARGIN:
                    case EscprError.EPS_ERR_INV_LEFT_MARGIN:
                    case EscprError.EPS_ERR_INV_TOP_MARGIN:
                    case EscprError.EPS_ERR_INV_SATURATION:
                    case EscprError.EPS_ERR_INV_CONTRAST:
                    case EscprError.EPS_ERR_INV_BRIGHTNESS:
                    case EscprError.EPS_ERR_INV_PALETTE_DATA:
                    case EscprError.EPS_ERR_INV_PALETTE_SIZE:
                    case EscprError.EPS_ERR_INV_COLOR_PLANE:
                    case EscprError.EPS_ERR_INV_PRINT_DIRECTION:
                    case EscprError.EPS_ERR_INV_INPUT_RESOLUTION:
                    case EscprError.EPS_ERR_INV_COLOR_MODE:
                    case EscprError.EPS_ERR_INV_PRINT_QUALITY:
                    case EscprError.EPS_ERR_INV_BORDER_MODE:
                    case EscprError.EPS_ERR_INV_MEDIA_TYPE:
                    case EscprError.EPS_ERR_INV_MEDIA_SIZE:
                    case EscprError.EPS_ERR_INV_PRINT_LANGUAGE:
                    case EscprError.EPS_ERR_PRINTER_NOT_SET:
                    case EscprError.EPS_ERR_INV_ARG_PRINTER:
                    case EscprError.EPS_ERR_PRINTER_NOT_USEFUL:
                    case EscprError.EPS_ERR_FIND_NOT_STARTED:
                    case EscprError.EPS_ERR_INV_ARG_PRINTER_ADDR:
                    case EscprError.EPS_ERR_INV_ARG_PRINTER_ID:
                    case EscprError.EPS_ERR_INV_ARG_UNK_METHOD:
                    case EscprError.EPS_ERR_INV_ARG_PROBEINFO:
                    case EscprError.EPS_ERR_PRINTER_NOT_FOUND:
                    case EscprError.EPS_ERR_INV_FNCP_NETSETBROADCAST:
                    case EscprError.EPS_ERR_INV_FNCP_NETSETMULTITTL:
                    case EscprError.EPS_ERR_INV_FNCP_NETGETSOCKNAME:
                    case EscprError.EPS_ERR_INV_FNCP_NETRECEIVEFROM:
                    case EscprError.EPS_ERR_INV_FNCP_NETRECEIVE:
                    case EscprError.EPS_ERR_INV_FNCP_NETSENDTO:
                    case EscprError.EPS_ERR_INV_FNCP_NETSEND:
                    case EscprError.EPS_ERR_INV_FNCP_NETACCEPT:
                    case EscprError.EPS_ERR_INV_FNCP_NETLISTEN:
                    case EscprError.EPS_ERR_INV_FNCP_NETBIND:
                    case EscprError.EPS_ERR_INV_FNCP_NETSHUTDOWN:
                    case EscprError.EPS_ERR_INV_FNCP_NETCONNECT:
                    case EscprError.EPS_ERR_INV_FNCP_NETCLOSE:
                    case EscprError.EPS_ERR_INV_FNCP_NETSOCKET:
                    case EscprError.EPS_ERR_INV_FNCP_FINDCLOSE:
                    case EscprError.EPS_ERR_INV_FNCP_FINDNEXT:
                    case EscprError.EPS_ERR_INV_FNCP_FINDFIRST:
                    case EscprError.EPS_ERR_INV_FNCP_WRITEPORTAL:
                    case EscprError.EPS_ERR_INV_FNCP_READPORTAL:
                    case EscprError.EPS_ERR_INV_FNCP_CLOSEPORTAL:
                    case EscprError.EPS_ERR_INV_FNCP_OPENPORTAL:
                    case EscprError.EPS_ERR_INV_FNCP_GETTIME:
                    case EscprError.EPS_ERR_INV_FNCP_SLEEP:
                    case EscprError.EPS_ERR_INV_FNCP_MEMFREE:
                    case EscprError.EPS_ERR_INV_FNCP_MEMALLOC:
                    case EscprError.EPS_ERR_INV_FNCP_FINDCALLBACK:
                    case EscprError.EPS_ERR_INV_FNCP_NULL:
                    case EscprError.EPS_ERR_INV_ARG_COMMMODE:
                    case EscprError.EPS_ERR_2ND_OPEN_IO:
                    case EscprError.EPS_ERR_NOT_CLOSE_IO:
                    case EscprError.EPS_ERR_NOT_OPEN_IO:
                    case EscprError.EPS_ERR_COMM_ERROR:
                    case EscprError.EPS_ERR_PAGE_NOT_CLOSED:
                        errorCode = SAMSUNG_ERROR_PRINT_OPTION_ERROR;
                        break;

                    // Job and library state errors and general operation failures are listed
                    // explicitly, even though they keep the initial INTERNAL_ERROR value.
                    case EscprError.EPS_ERR_JOB_NOT_CLOSED:
                    case EscprError.EPS_ERR_JOB_NOT_INITIALIZED:
                    case EscprError.EPS_ERR_LIB_NOT_INITIALIZED:
                    case EscprError.EPS_ERR_LIB_INTIALIZED:
                    case EscprError.EPS_ERR_PRINTER_ERR_OCCUR:
                    case EscprError.EPS_ERR_OPR_FAIL:
                        errorCode = SAMSUNG_ERROR_INTERNAL_ERROR;
                        break;

                    case EscprError.EPS_ERR_LANGUAGE_NOT_SUPPORTED:
                    case EscprError.EPS_ERR_INVALID_DATATYPE:
                    case EscprError.EPS_ERR_INVALID_VERSION:
                    case EscprError.EPS_ERR_INVALID_CALL:
                    case EscprError.EPS_ERR_NEED_BIDIRECT:
                    case EscprError.EPS_ERR_PROTOCOL_NOT_SUPPORTED:
                        errorCode = SAMSUNG_ERROR_NOT_SUPPORTED_PRINTER;
                        break;

                    case EscprError.EPS_ERR_MEMORY_ALLOCATION:
                        errorCode = SAMSUNG_ERROR_OUT_OF_MEMORY;
                        break;

                    // A busy error code gives the same result as the busy printer status above.
                    case EscprError.EPS_PRNERR_BUSY:
                        errorCode = SAMSUNG_ERROR_STILL_RUNNING;
                        break;

                    // Any code not listed, including ones added to EscprError later, becomes
                    // PRINTER_NOT_AVAILABLE; for example, an unknown errs of 12345 posts error 8.
                    default:
                        errorCode = SAMSUNG_ERROR_PRINTER_NOT_AVAILABLE;
                }
                // For example, errs equal to EPS_ERR_MEMORY_ALLOCATION posts MSG_NOTIFY_ERROR with
                // arguments 1 and 0.
                Utils.sendMessage(mHandler, MSG_NOTIFY_ERROR, errorCode, 0, null);
            }
        }
    }

    /**
     * Relays the identifier from the native side unchanged as the first integer, so the receiver
     * of MSG_NOTIFY_CONTINUEABLE must know what it refers to.
     */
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
                // The whole char array becomes the string, so any padding the native side leaves
                // in the array stays in the address; a null array throws NullPointerException
                // here.
                Utils.sendMessage(mHandler, MSG_FIND_PRINTER_CALLBACK, 0, 0, new String(address));
            }
        }
    }

    // Methods wrapping native shared library methods.
    public native int init_driver(String folder);
    /**
     * The search, printer and job entry points below return an int status from the native side;
     * these wrappers do not check it, so callers must compare it themselves.
     */
    public native int search_printer(String address);
    public native int cancel_search_printer();
    public native boolean is_printer_set();
    public native int set_printer(int index);
    public native int get_lang();
    /**
     * The arguments are passed by position, so the order here has to match the native function's
     * signature exactly.
     */
    public native int start_job(int unused, int paperSize, int paperType, int layout, int quality, int paperSource, int color, int brightness, int contrast, int saturation, int feedDirection, int duplex);
    public native int init_image(String filepath);
    public native int release_image();
    public native int confirm_cancel(boolean b);
    public native int print_jpeg(String filepath);
    public native int print_page();
    public native int start_page();
    public native int end_page(boolean b);
    public native int end_job();
    /**
     * An overload of end_job; Java picks the native function by argument list, so both forms need
     * a matching native implementation.
     */
    public native int end_job(int job_properties);
    public native int cancel_print();
    public native int release_driver();
    public native int epsWrapperDoMainteCmd(int cmd);
    /**
     * Both wrappers fill an array the caller allocates and return a status code instead of a new
     * array.
     */
    public native int epsWrapperGetInkInfo(int[] inkInfo);
    public native int epsWrapperGetStatus(int[] status);
    /**
     * These methods return a newly built array from the native side; callers must check it for
     * null and check its length before indexing.
     */
    public native int[] get_printer_status();
    public native int[] get_paper_size(String folder);
    public native int get_supported_media(String folder);
    public native int[] get_printable_area();
    /**
     * The size_id and type_id arguments come from the IDs given by get_paper_size and
     * get_paper_type, so options are queried per size and media pair.
     */
    public native int[] get_color (int size_id, int type_id);
    public native int[] get_quality (int size_id, int type_id);
    public native int[] get_paper_type(int size_id);
    public native int[] get_paper_source(int size_id, int type_id);
    public native int[] get_layout(int size_id, int type_id);
    /**
     * Gives the printer's IP address as a Java string from the native side.
     */
    public native String epsWrapperGetIp();
    public native int get_duplex(int size_id, int type_id);
    public native int confirm_continue(boolean b);
}

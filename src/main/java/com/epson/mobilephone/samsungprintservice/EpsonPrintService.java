/*
 * Runs an Android bound service that hands a print framework a binder for finding a network
 * printer, reading its media and color/duplex capabilities, and printing image files. A client
 * first calls createPrinterInstance, which probes the address and returns a time-based handle;
 * every later call must pass that handle back. getCapabilities and getReferencePaperSizeList query
 * the printer library and fill the shared paper-size and paper-type arrays, and
 * getReferencePaperTypeList and print then read those arrays. print stores the chosen settings in
 * the "PrintSetting" preferences and starts the job. The library reports progress through
 * mHandler, which forwards events to the client's print callback and also drives the
 * printer-search wait in probePrinter.
 */
package com.epson.mobilephone.samsungprintservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.epson.mobilephone.samsungprintservice.common.CommonDefine;
import com.epson.mobilephone.samsungprintservice.print.EpsonPrint;
import com.epson.mobilephone.samsungprintservice.print.data.EPImage;
import com.epson.mobilephone.samsungprintservice.print.data.EPImageList;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprDef;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprError;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprLib;
import com.epson.mobilephone.samsungprintservice.print.escpr.Info_paper;
import com.epson.mobilephone.samsungprintservice.print.escpr.MediaInfo;
import com.epson.mobilephone.samsungprintservice.util.EPLog;
import com.epson.mobilephone.samsungprintservice.util.Utils;
import com.sec.android.app.mobileprint.service.Capabilities;
import com.sec.android.app.mobileprint.service.ICapabilitiesCallback;
import com.sec.android.app.mobileprint.service.IPrintCallback;
import com.sec.android.app.mobileprint.service.IPrintService;
import com.sec.android.app.mobileprint.service.PaperSizeList;
import com.sec.android.app.mobileprint.service.PaperTypeList;
import com.sec.android.app.mobileprint.service.PrintSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EpsonPrintService extends Service {

    private static final String Tag = "EpsonPrintService";
    /**
     * Returned by getVendorName and matched case-insensitively inside model names by
     * isSupportedPrinter.
     */
    private static final String vendorName = "Epson";
    /**
     * Static lock that the handler holds while it dispatches each library message.
     */
    private static final Object mCallbackLock = new Object();
    /**
     * Printer library wrapper, created on bind and released and nulled on unbind; most binder
     * methods refuse to work while it is null.
     */
    private EpsonPrint mEpsonPrint = null;
    private String mPrinterIp = "";
    private String mModelName = "";
    /**
     * Handle of the current printer instance, with -1 meaning none; every handle-taking binder
     * method compares the caller's handle against this value.
     */
    private int mHandle = -1;
    /**
     * Id of the latest print job, passed back to the client in every print callback; -1 until the
     * first print call.
     */
    private int mJobId = -1;
    /**
     * Media size ids from the library; clients see positions in this array, not the ids, as
     * paper-size indices.
     */
    private int[] mPaperSizeList = null;
    /**
     * Union of paper-type ids over all sizes, in first-seen order; a value above BORDERLESS_ID
     * stands for type (value - BORDERLESS_ID) printed borderless.
     */
    private int[] mPaperTypeList = null;
    /**
     * Capability flags: color becomes 1 once any size/type pair offers color mode, and duplex
     * becomes 3 once any pair reports duplex support; getCapabilities resets both to 0.
     */
    private int color = 0;
    private int duplex = 0;
    /**
     * Printer-language string last reported to the client, chosen from the library's language
     * code.
     */
    private String language = "ESC/P-R";
    private static final String PRINTER_LANGUAGE_ESC_PR = "ESC/P-R";
    private static final String PRINTER_LANGUAGE_ESC_PAGE = "ESC/Page";
    private static final String PRINTER_LANGUAGE_PCL = "PCL";
    private static final String PRINTER_LANGUAGE_ESC_PAGE_COLOR = "ESC/Page-Color";
    private static final String PRINTER_LANGUAGE_PCL_COLOR = "PCL-Color";
    private static final String PRINTER_LANGUAGE_ESC_PAGE_S = "ESC/Page-S";
    /**
     * Shared between probePrinter's polling loop and the handler, which moves it to FOUND or
     * ERROR.
     */
    private int mSearchStatus = SEARCH_PRINTER_STATUS_IDLE;
    /**
     * True from the start of a print until the job ends or is cancelled; it decides how an error
     * message is handled.
     */
    private boolean mPrintWaitLoop = false;
    /**
     * Client callback for job events; replaced on every print call, even one that is then
     * rejected.
     */
    private IPrintCallback mPrintCallback = null;
    /**
     * Offset added to a type id to mark its borderless form, e.g. 1002 stands for type 2
     * borderless.
     */
    private int BORDERLESS_ID = 1000;

    private static final int GET_CAPABILITY_DELAY = 500;
    private static final int SEARCH_PRINTER_STATUS_IDLE = 0;
    private static final int SEARCH_PRINTER_STATUS_SEARCHING = 1;
    private static final int SEARCH_PRINTER_STATUS_FOUND = 2;
    private static final int SEARCH_PRINTER_STATUS_ERROR = 3;
    /**
     * Polling every 300 ms for up to 30000 ms gives at most 100 sleeps before a search counts as
     * failed.
     */
    private static final int SEARCH_PRINTER_CHECK_INTERVAL = 300; /* msec */
    private static final int SEARCH_PRINTER_TIME_OUT = 30 * 1000; /* msec */
    /**
     * Printer states returned by getPrinterStatus.
     */
    private static final int PRINTER_STATUS_NOT_CONNECTED = 0;
    private static final int PRINTER_STATUS_READY = 1;
    private static final int PRINTER_STATUS_PRINTER_IN_USE = 2;
    private static final int PRINTER_STATUS_LOW_INK_OR_TONER = 3;
    private static final int PRINTER_STATUS_PRINTER_HARDWARE_ERROR = 4;

    @Override
    public IBinder onBind(Intent intent) {
        EPLog.isDebuggable(this);

        EPLog.d(Tag, "onBind() call.");

        Utils.initTempFolder();
        initEpsonPrint();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        EPLog.d(Tag, "onUnbind() call");

        releaseEpsonPrint();

        return super.onUnbind(intent);
    }

    protected void initEpsonPrint() {

        EPLog.d(Tag, "initEpsonPrint() call.");

        // Creating only when null makes repeated binds reuse one library instance; passing
        // mHandler routes all library events back into this service.
        if (mEpsonPrint == null) {
            mEpsonPrint = new EpsonPrint();
            mEpsonPrint.init(this, mHandler);
        }

        EPLog.d(Tag, "initEpsonPrint() end.");
    }

    protected void releaseEpsonPrint() {

        EPLog.d(Tag, "releaseEpsonPrint() call.");

        if (mEpsonPrint != null) {
            mEpsonPrint.release();
            mEpsonPrint = null;
        }

        // Resetting the ids to -1 lets the handle checks in the binder methods reject the old
        // handle.
        mHandle = -1;
        mJobId = -1;
        mPrinterIp = "";
        mModelName = "";

        EPLog.d(Tag, "releaseEpsonPrint() end.");
    }

    /**
     * Binder exposed to the print framework; each method validates its handle and job id against
     * the service's fields before touching the library.
     */
    private final IPrintService.Stub mBinder = new IPrintService.Stub() {

        @Override
        public int getAPILevel() throws RemoteException {

            EPLog.d(Tag, "getAPILevel() call. - 1");

            return 1;
        }

        @Override
        public String getVendorName() throws RemoteException {

            EPLog.d(Tag, "getVendorName() call. - " + vendorName);

            return vendorName;
        }

        @Override
        public boolean isUsbPrintingSupport() throws RemoteException {

            EPLog.d(Tag, "isUsbPrintingSupport() call. - false");

            return false;
        }

        @Override
        public boolean isSupportedPrinter(int connectType, String destination, String modelName)
                throws RemoteException {

            EPLog.d(Tag, "isSupportedPrinter() call.");

            // Only Wi-Fi connections are supported.
            if (connectType != 1) {
                return false;
            }

            // Substring match in upper case, so any model name containing the vendor name in any
            // letter case counts as supported.
            if (modelName.toUpperCase().indexOf(EpsonPrintService.vendorName.toUpperCase()) != -1) {
                return true;
            }

            return false;
        }

        @Override
        public int createPrinterInstance(int connectType, String destination, String modelName)
                throws RemoteException {

            // Returns -1 for a wrong connect type, an empty destination, a missing library or a
            // failed probe; otherwise returns a new handle and remembers the address and model.
            EPLog.d(Tag, "createPrinterInstance() call.");

            if (connectType != 1) {
                EPLog.e(Tag, "createPrinterInstance() end. (Connect Type is not Wifi.)");
                return -1;
            }

            if (destination == null || destination.equals("")) {
                EPLog.e(Tag, "createPrinterInstance() end. (Destination is invalid.)");
                return -1;
            }

            if (mEpsonPrint == null) {
                EPLog.e(Tag, "createPrinterInstance() end. (Library not init.)");
                return -1;
            }

            // Blocks this call until the search reports found or error, or until
            // SEARCH_PRINTER_TIME_OUT passes.
            if (probePrinter(destination) == false) {
                EPLog.e(Tag, "createPrinterInstance() end. (Printer not found.)");
                return -1;
            }
            // The handle is the time of day as HHMMSS, e.g. 14:05:09 gives 140509, so it ranges
            // from 0 to 235959 and repeats daily.
            mHandle = createTimeStampNumber();
            mPrinterIp = destination;
            mModelName = modelName;

            EPLog.d(Tag, "createPrinterInstance() end.");

            return mHandle;
        }

        @Override
        public void getCapabilities(int handle, ICapabilitiesCallback callback)
                throws RemoteException {

            EPLog.d(Tag, "getCapabilities() call.");
            // The cached lists, flags and language are reset before any check, because
            // getSupportedSettingList only raises color and duplex from 0 and would otherwise keep
            // the last printer's values.
            Utils.initTempFolder();
            mPaperSizeList = null;
            mPaperTypeList = null;
            color = 0;
            duplex = 0;
            language = PRINTER_LANGUAGE_ESC_PR;

            // On a bad handle or missing library, the callback still gets an answer, with null
            // capabilities.
            if (mEpsonPrint == null || mHandle != handle) {
                if (callback != null) {
                    callback.responseCapabilities(handle, null);
                }
                EPLog.e(Tag, "getCapabilities() end. (Handle is invalid.)");
                return;
            }

            // Waits GET_CAPABILITY_DELAY before querying media; an interrupt is only printed and
            // the query goes ahead.
            try {
                Thread.sleep(GET_CAPABILITY_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Capabilities capa = new Capabilities();

            int ret = mEpsonPrint.getSupportedMedia();

            // Only these three results abort with null capabilities; any other result goes on to
            // read the lists.
            if (ret == EscprError.EPS_ERR_COMM_ERROR
                    || ret == EscprError.EPS_ERR_PRINTER_NOT_SET
                    || ret == EscprError.EPS_ERR_OPR_FAIL) {

                if (callback != null) {
                    callback.responseCapabilities(handle, null);
                }
                EPLog.e(Tag, "getCapabilities() end. (Communication error.)");
                return;
            }

            getSupportedSettingList();

            // Set valiable paper size.

            if (mPaperSizeList != null) {

                // Copies the ids into a list so that entries already reported can be marked with
                // -1.
                ArrayList<Integer> paperSizeList = new ArrayList<Integer>();
                for (int i = 0; i < mPaperSizeList.length; i++) {
                    paperSizeList.add(mPaperSizeList[i]);
                }

                // Create sort paper list.
                int[] sortPageList = new int[]{
                        EscprDef.EPS_MSID_A4,
                        EscprDef.EPS_MSID_L,
                        EscprDef.EPS_MSID_4X6,
                };

                // For US or Canadian default locales, Letter leads the list and the order of 4x6
                // and L is swapped.
                if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
                        Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {

                    sortPageList = new int[]{
                            EscprDef.EPS_MSID_LETTER,
                            EscprDef.EPS_MSID_A4,
                            EscprDef.EPS_MSID_4X6,
                            EscprDef.EPS_MSID_L,
                    };
                }
                
                // Set sort paper list.
                for (int i = 0; i < sortPageList.length; i++) {
                    for (int j = 0; j < paperSizeList.size(); j++) {
                        if (paperSizeList.get(j) == sortPageList[i]) {
                            capa.addAvaliablePaperSize(j);
                            // Marking -1 keeps the second loop from adding the same index twice;
                            // that loop skips negative entries.
                            paperSizeList.set(j, -1);
                            break;
                        }
                    }
                }

                // Set other paper list.
                for (int i = 0; i < paperSizeList.size(); i++) {
                    int paperSize = paperSizeList.get(i);
                    if (paperSize >= 0) {
                        capa.addAvaliablePaperSize(i);
                    }
                }
            }

            // Set valiable paper type.

            if (mPaperTypeList != null) {

                // Same two-pass ordering as for sizes: plain and then photo-glossy type indices
                // first, then the remaining indices of mPaperTypeList.
                ArrayList<Integer> paperTypeList = new ArrayList<Integer>();
                for (int i = 0; i < mPaperTypeList.length; i++) {
                    paperTypeList.add(mPaperTypeList[i]);
                }

                // Create sort paper type list.
                int[] sortPageTypeList = new int[]{
                        EscprDef.EPS_MTID_PLAIN,
                        EscprDef.EPS_MTID_PGPHOTO,
                };

                // Set sort paper list.
                for (int i = 0; i < sortPageTypeList.length; i++) {
                    for (int j = 0; j < paperTypeList.size(); j++) {
                        if (paperTypeList.get(j) == sortPageTypeList[i]) {
                            capa.addAvaliablePaperType(j);
                            paperTypeList.set(j, -1);
                            break;
                        }
                    }
                }

                // Set other paper list.
                for (int i = 0; i < paperTypeList.size(); i++) {
                    int paperType = paperTypeList.get(i);
                    if (paperType >= 0) {
                        capa.addAvaliablePaperType(i);
                    }
                }
            }

            // Set Printer Color.
            capa.setColorType(color);

            // Set Duplex.
            capa.setDuplexType(duplex);

            // Set Language.
            if (mEpsonPrint != null) {

                // Maps the library's language code to a language string; any code not listed falls
                // back to the default language string.
                int lang = mEpsonPrint.getLang();
                switch (lang) {

                    case EscprDef.EPS_LANG_ESCPAGE:
                        language = PRINTER_LANGUAGE_ESC_PAGE;
                        break;

                    case EscprDef.EPS_LANG_ESCPAGE_COLOR:
                        language = PRINTER_LANGUAGE_ESC_PAGE_COLOR;
                        break;

                    case EscprDef.EPS_LANG_ESCPAGE_S:
                        language = PRINTER_LANGUAGE_ESC_PAGE_S;
                        break;

                    case EscprDef.EPS_LANG_PCL_COLOR:
                        language = PRINTER_LANGUAGE_PCL_COLOR;
                        break;

                    case EscprDef.EPS_LANG_PCL:
                        language = PRINTER_LANGUAGE_PCL;
                        break;

                    default:
                        language = PRINTER_LANGUAGE_ESC_PR;
                        break;
                }
            }
            capa.addAvaliableLanguage(language);

            // PDF Support
            capa.setPdfSupported(false);

            // Reaching here means the query succeeded, so the callback receives the filled
            // capabilities object.
            if (callback != null) {
                callback.responseCapabilities(handle, capa);
            }

            EPLog.d(Tag, "getCapabilities() end.");
        }

        @Override
        public int getPrinterStatus(int handle) throws RemoteException {

            EPLog.d(Tag, "getPrinterStatus() call.");

            int returnValue = 0;

            // A bad handle or missing library reports not connected instead of an error.
            if (mEpsonPrint == null || handle != mHandle) {
                EPLog.e(Tag, "getPrinterStatus() end. (Handle is invalid.)");
                return PRINTER_STATUS_NOT_CONNECTED;
            }

            // status[0] holds the printer state and status[1] the error detail; status[2] is not
            // read here.
            int[] status = new int[3];
            mEpsonPrint.getStatus(status);
            // Any state other than idle, busy or error is reported as ready.
            returnValue = PRINTER_STATUS_READY;
            if (status[0] == EscprError.EPS_PRNST_IDLE) {
                returnValue = PRINTER_STATUS_READY;
            }
            else if (status[0] == EscprError.EPS_PRNST_BUSY) {
                returnValue = PRINTER_STATUS_PRINTER_IN_USE;
            }
            else if (status[0] == EscprError.EPS_PRNST_ERROR) {
                // An error caused by ink or cartridge problems maps to low ink, a busy error maps
                // to in use, and any other error maps to hardware error.
                if (status[1] == EscprError.EPS_PRNERR_INKOUT
                        || status[1] == EscprError.EPS_PRNERR_CEMPTY
                        || status[1] == EscprError.EPS_PRNERR_CFAIL) {
                    returnValue = PRINTER_STATUS_LOW_INK_OR_TONER;
                }
                else if (status[1] == EscprError.EPS_PRNERR_BUSY) {
                    returnValue = PRINTER_STATUS_PRINTER_IN_USE;
                }
                else {
                    returnValue = PRINTER_STATUS_PRINTER_HARDWARE_ERROR;
                }
            }

            EPLog.d(Tag, "getPrinterStatus() end.");

            return returnValue;
        }

        @Override
        public int print(int handle, PrintSettings settings, IPrintCallback callback)
                throws RemoteException {

            EPLog.d(Tag, "print() call.");

            // The callback is stored before validation so that the delayed error below can still
            // reach this client.
            mPrintCallback = callback;

            if (mEpsonPrint == null || handle != mHandle || mHandle == -1) {
                EPLog.e(Tag, "print() end. (Handle is invalid.)");
                // On a bad handle the error is posted to mHandler after one second. With no print
                // running, the handler sends error and then end job and clears the temp folder.
                // The id returned is the previous job's id, or -1 if none.
                Message msg = mHandler.obtainMessage(EscprLib.MSG_NOTIFY_ERROR,
                        EscprLib.SAMSUNG_ERROR_OUTPUT_STREAM_ERROR, 0);
                mHandler.sendMessageDelayed(msg, 1000);
                return mJobId;
            }

            EPImageList imageList = new EPImageList();
            ArrayList<String> fileList = settings.getContentList();

            int margin = convertMargin(settings.getMargin());

            for (int i = 0; i < fileList.size(); i++) {
                // Each content path becomes one image, numbered by its position in the list.
                EPImage image = new EPImage(fileList.get(i), i);
                // Source and destination are both the unit rectangle from 0 to 1 on each axis.
                image.src = new RectF(0, 0, 1, 1);
                image.dst = new RectF(0, 0, 1, 1);
                image.margin = margin;
                // Orientation 1 forces portrait and 2 forces landscape; any other value leaves the
                // image's own default.
                if (settings.getOrientationType() == 1) {
                    image.isPaperLandScape = false;
                }
                else if (settings.getOrientationType() == 2) {
                    image.isPaperLandScape = true;
                }
                imageList.add(image);
            }

            // Settings are resolved and committed to preferences before the job starts.
            writePrintSettings(settings);

            // Setting this before starting means an error during the job takes the cancel path in
            // the handler.
            mPrintWaitLoop = true;

            // Job ids use the same HHMMSS scheme as handles, so a job started in the same second
            // as the instance gets the same number.
            mJobId = createTimeStampNumber();
            mEpsonPrint.print(imageList);

            EPLog.d(Tag, "print() end.");

            return mJobId;
        }

        @Override
        public int cancel(int handle, int jobId) throws RemoteException {

            EPLog.d(Tag, "cancel() call.");

            // Both the handle and the current job id must match; cancelling an older job id
            // returns -1.
            if (mEpsonPrint == null || handle != mHandle || jobId != mJobId) {
                EPLog.e(Tag, "cancel() end.");
                return -1;
            }

            // Only requests the cancel; the client learns that the job ended from the cancel-job
            // message.
            mEpsonPrint.confirmCancel(true);

            EPLog.d(Tag, "cancel() end.");

            return 0;
        }

        @Override
        public PaperSizeList getReferencePaperSizeList() throws RemoteException {

            EPLog.d(Tag, "getReferencePaperSizeList() call.");

            PaperSizeList paperSizeList = new PaperSizeList();

            int ret;
            try {
                // Like getCapabilities, this waits and re-queries media, but it leaves the color
                // and duplex flags as they were.
                Utils.initTempFolder();
                Thread.sleep(GET_CAPABILITY_DELAY);

                ret = mEpsonPrint.getSupportedMedia();

                // On these errors an empty list is returned.
                if (ret == EscprError.EPS_ERR_COMM_ERROR
                        || ret == EscprError.EPS_ERR_PRINTER_NOT_SET
                        || ret == EscprError.EPS_ERR_OPR_FAIL) {
                    EPLog.e(Tag, "createPrinterInstance() end.");
                    return paperSizeList;
                }

                getSupportedSettingList();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Entries follow mPaperSizeList order, so entry i matches paper-size index i in the
            // capabilities.
            if (mPaperSizeList != null && mPaperSizeList.length > 0) {
                for (int i = 0; i < mPaperSizeList.length; i++) {
                    String paperSizeName = getPaperSizeName(mPaperSizeList[i]);
                    MediaInfo.PaperSize_constants mediaInfo = new MediaInfo.PaperSize_constants();
                    Info_paper infoPaper = mediaInfo.getStringId(mPaperSizeList[i]);
                    // Width and height come from the Info_paper entry for the same size id.
                    int paperWidth = infoPaper.getPaper_width_boder();
                    int paperHeight = infoPaper.getPaper_height_boder();
                    paperSizeList.addPaper(paperSizeName, paperWidth, paperHeight);
                }
            }

            EPLog.d(Tag, "getReferencePaperSizeList() end.");

            return paperSizeList;
        }

        @Override
        public PaperTypeList getReferencePaperTypeList() throws RemoteException {

            EPLog.d(Tag, "getReferencePaperTypeList() call.");

            PaperTypeList paperTypeList = new PaperTypeList();

            // Reads the cached type list from the last media query without querying again, so it
            // returns an empty list until getCapabilities or getReferencePaperSizeList has run.
            if (mPaperTypeList != null && mPaperTypeList.length > 0) {
                for (int i = 0; i < mPaperTypeList.length; i++) {
                    String paperTypeName = "";
                    // Ids strictly above the offset get the base type's name plus the borderless
                    // label, e.g. 1003 shows type 3's name with that label; 1000 itself is looked
                    // up as it is.
                    if (mPaperTypeList[i] > BORDERLESS_ID) {
                        paperTypeName = getPaperTypeName(mPaperTypeList[i] - BORDERLESS_ID)
                                + " (" + getString(R.string.EPS_MLID_BORDERLESS) + ")";
                    }
                    else {
                        paperTypeName = getPaperTypeName(mPaperTypeList[i]);
                    }
                    paperTypeList.addPaper(paperTypeName);
                }
            }

            EPLog.d(Tag, "getReferencePaperTypeList() end.");

            return paperTypeList;
        }
    };

    /**
     * Created during field setup, so it runs on the thread that builds the service; the binder
     * methods run elsewhere, which lets probePrinter's polling loop see its updates.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public synchronized boolean handleMessage(Message msg) {
            synchronized (mCallbackLock) {
                switch (msg.what) {
                    case EscprLib.MSG_NOTIFY_PREPARING_JOB:
                    case EscprLib.MSG_NOTIFY_START_JOB:
                    case EscprLib.MSG_NOTIFY_START_PAGE:
                    case EscprLib.MSG_NOTIFY_END_PAGE:
                        // Job and page events are forwarded with the library's argument as the
                        // value.
                        notifyResponsePrint(mJobId, msg.what, msg.arg1);
                        break;

                    case EscprLib.MSG_NOTIFY_PRINTING:
                        notifyResponsePrint(mJobId, EscprLib.MSG_NOTIFY_PRINTING, msg.arg1);
                        break;

                    case EscprLib.MSG_NOTIFY_END_JOB:
                        // Ending clears the wait flag so a later error is not treated as mid-job,
                        // then removes the job's temp files.
                        mPrintWaitLoop = false;
                        notifyResponsePrint(mJobId, EscprLib.MSG_NOTIFY_END_JOB, msg.arg1);
                        Utils.deleteTempFolder(CommonDefine.DEFAULT_FOLDER);
                        break;

                    case EscprLib.MSG_NOTIFY_CANCEL_JOB:
                        mPrintWaitLoop = false;
                        // Cancel is always forwarded with value 0, then the temp files are
                        // removed.
                        notifyResponsePrint(mJobId, EscprLib.MSG_NOTIFY_CANCEL_JOB, 0);
                        Utils.deleteTempFolder(CommonDefine.DEFAULT_FOLDER);
                        break;

                    case EscprLib.MSG_NOTIFY_ERROR:
                        // During a search, an error only marks the search failed so probePrinter
                        // stops waiting; nothing goes to the client.
                        if (mSearchStatus == SEARCH_PRINTER_STATUS_SEARCHING) {
                            mSearchStatus = SEARCH_PRINTER_STATUS_ERROR;
                        }
                        else if (mPrintWaitLoop) {

                            // Mid-job, the error is forwarded and the job is cancelled through the
                            // binder's own cancel with the current ids; temp files are removed
                            // later in the end-job or cancel branch.
                            notifyResponsePrint(mJobId, EscprLib.MSG_NOTIFY_ERROR, msg.arg1);

                            try {
                                if (mBinder != null) {
                                    mBinder.cancel(mHandle, mJobId);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Outside a search or job, for example after print was called with a
                            // bad handle, the client gets an error followed by end job, and the
                            // temp files are removed here.
                            notifyResponsePrint(mJobId, EscprLib.MSG_NOTIFY_ERROR, msg.arg1);
                            notifyResponsePrint(mJobId, EscprLib.MSG_NOTIFY_END_JOB, 0);

                            Utils.deleteTempFolder(CommonDefine.DEFAULT_FOLDER);
                        }
                        break;

                    case EscprLib.MSG_FIND_PRINTER_CALLBACK:
                    case EscprLib.MSG_NOTIFY_CONTINUEABLE:
                        // Either message ends probePrinter's wait with success.
                        mSearchStatus = SEARCH_PRINTER_STATUS_FOUND;
                        break;
                }
                return true;
            }
        }
    });

    protected boolean probePrinter(String destination) throws RemoteException {

        // Without a library nothing is probed and the status stays idle.
        if (mEpsonPrint == null) {
            mSearchStatus = SEARCH_PRINTER_STATUS_IDLE;
            return false;
        }

        mSearchStatus = SEARCH_PRINTER_STATUS_SEARCHING;
        mEpsonPrint.searchPrinters(destination);

        // The handler ends this wait: messages 10 or 11 set FOUND, and message 7 sets ERROR. With
        // no answer within SEARCH_PRINTER_TIME_OUT the printer counts as not found. mHandler runs
        // on the thread that created the service, so an answer can arrive only when this is
        // called from another thread, such as a binder thread. An interrupt is swallowed and
        // polling continues.
        int waited = 0;
        while (mSearchStatus != SEARCH_PRINTER_STATUS_FOUND) {

            if (mSearchStatus == SEARCH_PRINTER_STATUS_ERROR || waited >= SEARCH_PRINTER_TIME_OUT) {
                mSearchStatus = SEARCH_PRINTER_STATUS_IDLE;
                return false;
            }

            try {
                Thread.sleep(SEARCH_PRINTER_CHECK_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waited += SEARCH_PRINTER_CHECK_INTERVAL;
        }

        // Every exit resets the status to idle, so an error message after the search is not taken
        // as a search failure.
        mSearchStatus = SEARCH_PRINTER_STATUS_IDLE;
        return true;
    }

    /**
     * Does nothing when no client callback is set; a RemoteException from a gone client is only
     * printed, and the event is logged only after a successful call.
     */
    private synchronized void notifyResponsePrint(int jobId, int type, int value) {

        if (mPrintCallback != null) {
            try {
                mPrintCallback.responsePrint(jobId, type, value);

                outputCallbackLog(type, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds "HHmmss" and parses it, e.g. 09:03:07 gives "090307" and then 90307; the result is
     * unique only within one second of one day.
     */
    private int createTimeStampNumber() {

        Calendar now = Calendar.getInstance();

        return Integer.parseInt(String.format("%02d%02d%02d",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
    }

    /**
     * Looks up the display string for a size id through MediaInfo's string-resource mapping.
     */
    private String getPaperSizeName(int paperSize) {

        return getString(new MediaInfo.PaperSize().getStringId(paperSize));
    }

    private String getPaperTypeName(int paperType) {

        return getString(new MediaInfo.PaperType().getStringId(paperType));
    }

    /**
     * Fetches the size list, then for each size index i the type list for i, merging types into a
     * de-duplicated list in first-seen order. Sizes [A, B] with types [1, 2] and [2, 5] give
     * mPaperTypeList [1, 2, 5]. The merged list no longer records which size supports which type.
     */
    protected void getSupportedSettingList() throws RemoteException {

        ArrayList<Integer> tmpTypeList = new ArrayList<Integer>();
        mPaperSizeList = mEpsonPrint.getPaperSize(CommonDefine.SUPPORT_MEDIA_FOLDER);
        int[] typelist;

        int tmpDuplex = 0;

        for (int i = 0; i < mPaperSizeList.length; i++) {

            // getPaperType, getColor and getDuplex take positions in the size and type lists just
            // fetched, not media ids.
            typelist = mEpsonPrint.getPaperType(i);

            for (int j = 0; j < typelist.length; j++) {

                boolean bFound = false;
                for (int k = 0; k < tmpTypeList.size(); k++) {
                    if (typelist[j] == tmpTypeList.get(k)) {
                        bFound = true;
                        break;
                    }
                }
                if (bFound == false) {
                    tmpTypeList.add(typelist[j]);
                }

                // Color and duplex are probed only until first found, which saves library calls
                // once a flag is set.
                if (color == 0) {
                    int[] colorList = mEpsonPrint.getColor(i, j);
                    for (int k = 0; k < colorList.length; k++) {
                        if (colorList[k] == EscprDef.EPS_CM_COLOR) {
                            color = 1;
                            break;
                        }
                    }
                }

                if (duplex == 0) {
                    tmpDuplex = mEpsonPrint.getDuplex(i, j);
                    if (tmpDuplex == 1) {
                        duplex = 3;
                    }
                }
            }
        }

        mPaperTypeList = new int[tmpTypeList.size()];
        for (int i = 0; i < tmpTypeList.size(); i++) {
            mPaperTypeList[i] = tmpTypeList.get(i);
        }
    }

    private void writePrintSettings(PrintSettings settings) {

        // Maps the client's size and type indices to media ids, checks the pair against the
        // printer, and stores all job settings as ints in the private "PrintSetting" preferences.
        SharedPreferences pref = getSharedPreferences("PrintSetting", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        int sizeIdx = 0;
        int paperSize = 0;
        int typeIdx = 0;
        int paperType = 0;

        // Fills the lists from the library if print is called before any capability query.
        if (mPaperSizeList == null || mPaperTypeList == null) {
            try {
                getSupportedSettingList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Write PAPER_SIZE.

        if (mPaperSizeList != null && mPaperSizeList.length > 0) {
            paperSize = mPaperSizeList[0];
            if (settings.getPaperSize() < mPaperSizeList.length) {
                sizeIdx = settings.getPaperSize();
                paperSize = mPaperSizeList[sizeIdx];
            }
        }

        editor.putInt("PAPER_SIZE", paperSize);

        // Write PAPER_TYPE. (Include relation with Paper Size.)

        if (mPaperTypeList != null && mPaperTypeList.length > 0) {

            paperType = mPaperTypeList[0];

            // An out-of-range type index keeps the first merged type and typeIdx 0; otherwise the
            // borderless offset is removed to get the base type id.
            if (settings.getPaperType() < mPaperTypeList.length) {
                paperType = mPaperTypeList[settings.getPaperType()];
                if (paperType > BORDERLESS_ID) {
                    paperType -= BORDERLESS_ID;
                }

                int[] typeList = null;
                try {
                    // The merged list can offer a type that the chosen size lacks, so the type is
                    // checked against this size's own list.
                    typeList = mEpsonPrint.getPaperType(sizeIdx);
                    if (typeList != null && typeList.length > 0) {
                        {
                            boolean bFound = false;
                            for (int i = 0; i < typeList.length; i++) {
                                if (paperType == typeList[i]) {
                                    bFound = true;
                                    break;
                                }
                            }

                            // Fall back to a default type for this paper size.
                            if (bFound == false) {
                                switch (paperSize) {
                                    case EscprDef.EPS_MSID_A4:
                                    case EscprDef.EPS_MSID_LETTER:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 61:
                                    case 62:
                                    case 63:
                                    case 66:
                                    case 67:
                                        paperType = EscprDef.EPS_MTID_PLAIN;
                                        break;

                                    case 16:
                                    case 17:
                                        paperType = EscprDef.EPS_MTID_HAGAKIINKJET;
                                        break;

                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 26:
                                    case 27:
                                    case 29:
                                    case 30:
                                    case 31:
                                    case 32:
                                    case 44:
                                    case 45:
                                        paperType = EscprDef.EPS_MTID_ENVELOPE;
                                        break;

                                    default:
                                        paperType = EscprDef.EPS_MTID_PGPHOTO;
                                        break;
                                }
                            }

                            // Finds the default's position in this size's list; if it is absent
                            // too, the first type the size offers is used at index 0.
                            bFound = false;
                            for (int i = 0; i < typeList.length; i++) {
                                if (paperType == typeList[i]) {
                                    typeIdx = i;
                                    bFound = true;
                                    break;
                                }
                            }

                            if (bFound == false) {
                                typeIdx = 0;
                                paperType = typeList[typeIdx];
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        editor.putInt("PAPER_TYPE", paperType);

        // Write LAYOUT.

        int layout = EscprDef.EPS_MLID_BORDERS;
        // The layout is always written as the bordered layout id.
        editor.putInt("LAYOUT", layout);

        // Write QUALITY. (Include relation with Paper Size and Paper Type.)

        int quality = EscprDef.EPS_MQID_NORMAL;
        // Chooses normal quality if the list from getLayout for this size/type pair contains it,
        // else the first entry; with no list, normal is kept.
        try {
            int[] qualityList = mEpsonPrint.getLayout(sizeIdx, typeIdx);
            if (qualityList != null && qualityList.length > 0) {
                quality = qualityList[0];
                for (int i = 0; i < qualityList.length; i++) {
                    if (qualityList[i] == EscprDef.EPS_MQID_NORMAL) {
                        quality = EscprDef.EPS_MQID_NORMAL;
                        break;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        editor.putInt("QUALITY", quality);

        // Write PAPER_SOURCE.

        int paper_source = EscprDef.EPS_MPID_NOT_SPEC;
        editor.putInt("PAPER_SOURCE", paper_source);

        // Write DUPLEX. (Include relation with Paper Type.)

        int duplex = EscprDef.EPS_DUPLEX_NONE;

        try {
            // Duplex is set only when the library reports 1 for this pair: client type 1 or 3
            // gives long edge, 2 gives short edge, and anything else gives none.
            int duplexSupport = mEpsonPrint.getDuplex(sizeIdx, typeIdx);
            if (duplexSupport == 1) {
                switch (settings.getDuplexType()) {
                    case 1:
                    case 3:
                        duplex = EscprDef.EPS_DUPLEX_LONG;
                        break;

                    case 2:
                        duplex = EscprDef.EPS_DUPLEX_SHORT;
                        break;

                    default:
                        break;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        editor.putInt("DUPLEX", duplex);

        // Write COLOR.

        int color = EscprDef.EPS_CM_COLOR;
        // Client color type 0 means monochrome; any other value means color.
        if (settings.getColorType() == 0) {
            color = EscprDef.EPS_CM_MONOCHROME;
        }
        editor.putInt("COLOR", color);

        // Write COPIES.

        editor.putInt("COPIES", settings.getCopies());

        // Write FEED_DIRECTION.

        int feed_direction = EscprDef.EPS_FEEDDIR_PORTRAIT;
        // Feed direction, print date, brightness, contrast and saturation are always written with
        // the fixed values below.
        editor.putInt("FEED_DIRECTION", feed_direction);

        // Write PRINTDATE.

        int print_date = 0;
        editor.putInt("PRINTDATE", print_date);

        // Write BRIGHTNESS.

        int brightness = 0;
        editor.putInt("BRIGHTNESS", brightness);

        // Write CONTRAST.

        int contrast = 0;
        editor.putInt("CONTRAST", contrast);

        // Write SATURATION.

        int saturation = 0;
        editor.putInt("SATURATION", saturation);

        // commit writes synchronously, so every value is stored before print starts the job.
        editor.commit();
    }

    protected void outputCallbackLog(int type, int value) {

        // The debuggable flag is read from the package's ApplicationInfo on every call.
        Boolean isDebuggable = false;

        PackageManager manager = this.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = manager.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            isDebuggable = false;
        }
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            isDebuggable = true;
        }

        if (isDebuggable) {
            // Progress events are never logged, which keeps the frequent percentage updates out of
            // the log; other events get readable names, and unknown types keep their number.
            if (type != EscprLib.MSG_NOTIFY_PRINTING) {
                String typeString = Integer.toString(type);
                switch (type) {
                    case EscprLib.MSG_NOTIFY_PREPARING_JOB:
                        typeString = "Preparing Job";
                        break;

                    case EscprLib.MSG_NOTIFY_START_JOB:
                        typeString = "Start Job";
                        break;

                    case EscprLib.MSG_NOTIFY_START_PAGE:
                        typeString = "Start Page";
                        break;

                    case EscprLib.MSG_NOTIFY_PRINTING:
                        typeString = "Progress";
                        break;

                    case EscprLib.MSG_NOTIFY_END_PAGE:
                        typeString = "End Page";
                        break;

                    case EscprLib.MSG_NOTIFY_END_JOB:
                        typeString = "End Job";
                        break;

                    case EscprLib.MSG_NOTIFY_CANCEL_JOB:
                        typeString = "Cancel Job";
                        break;

                    case EscprLib.MSG_NOTIFY_ERROR:
                        typeString = "Error";
                        break;
                }
                EPLog.d(Tag, "type = " + typeString + ", value = " + value);
            }
        }
    }

    int convertMargin(int value) {
        // Turns the client's margin into the library's margin after removing the printer's fixed
        // border, clamped at 0.
        int margin = value;
        int borderMargin = 60;

        // If the language query throws, the default EPS_LANG_ESCPR code is kept and its rule
        // applies.
        int lang = EscprDef.EPS_LANG_ESCPR;
        if (mEpsonPrint != null) {
            try {
                lang = mEpsonPrint.getLang();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (lang == EscprDef.EPS_LANG_ESCPR) {
            // For that language the value is scaled by 6/5 and reduced by 42, e.g. 101 becomes 121
            // after truncation, giving 79; other languages only subtract 60, e.g. 100 gives 40.
            margin = (int) (value * 6 / 5.0f);
            borderMargin = 42;
        }

        margin -= borderMargin;
        // Margins smaller than the border, e.g. 30 with the 60 border, become 0 instead of going
        // negative.
        if (margin < 0) {
            margin = 0;
        }
        return margin;
    }
}

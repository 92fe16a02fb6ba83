// Stand-in for the host print app's interface (outside code): only what the plug-in and the example host use.
package com.sec.android.app.mobileprint.service;

import com.sec.android.app.mobileprint.service.Capabilities;
import com.sec.android.app.mobileprint.service.ICapabilitiesCallback;
import com.sec.android.app.mobileprint.service.IPrintCallback;
import com.sec.android.app.mobileprint.service.PaperSizeList;
import com.sec.android.app.mobileprint.service.PaperTypeList;
import com.sec.android.app.mobileprint.service.PrintSettings;

interface IPrintService {
    int getAPILevel();
    String getVendorName();
    boolean isUsbPrintingSupport();
    boolean isSupportedPrinter(int connectType, String destination, String modelName);
    int createPrinterInstance(int connectType, String destination, String modelName);
    void getCapabilities(int handle, ICapabilitiesCallback callback);
    int getPrinterStatus(int handle);
    int print(int handle, in PrintSettings settings, IPrintCallback callback);
    int cancel(int handle, int jobId);
    PaperSizeList getReferencePaperSizeList();
    PaperTypeList getReferencePaperTypeList();
}

/*
 * Binds EpsonPrintService under Robolectric and plays the host app against it, printing one line
 * for each answer and each callback. The main thread only idles the main looper, so anything the
 * service posts there can run. The calls go from a second thread through talk, which asks for
 * identity, support, a printer handle, its status, its capabilities and the reference lists. When
 * the files property is set, talk then passes to print. print builds PrintSettings from system
 * properties and blocks until a callback reports End Job, Cancel Job or Error.
 */
package com.epson.mobilephone.samsungprintservice;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sec.android.app.mobileprint.service.Capabilities;
import com.sec.android.app.mobileprint.service.ICapabilitiesCallback;
import com.sec.android.app.mobileprint.service.IPrintCallback;
import com.sec.android.app.mobileprint.service.IPrintService;
import com.sec.android.app.mobileprint.service.PaperSizeList;
import com.sec.android.app.mobileprint.service.PaperTypeList;
import com.sec.android.app.mobileprint.service.PrintSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

/**
 * The host print app's part, under Robolectric: binds EpsonPrintService and calls it as the host
 * does, printing one line per answer and per callback. Inputs are system properties (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Entry i names callback type i. responsePrint prints the raw number for any type at or past
     * the end of this array.
     */
    private static final String[] TYPES = {"Preparing Job", "Start Job", "Start Page", "Progress",
            "End Page", "End Job", "Cancel Job", "Error"};

    /**
     * Reads an int system property or falls back to value: -Dcopies=2 gives 2, and an unset copies
     * gives 1. Text that is not a number throws NumberFormatException and ends the run.
     */
    private static int number(String name, int value) {
        return Integer.parseInt(System.getProperty(name, String.valueOf(value)));
    }

    @Test
    public void run() throws Exception {
        // setupService creates the service and runs onCreate; the binder that onBind returns is
        // then used in-process through asInterface.
        EpsonPrintService service = Robolectric.setupService(EpsonPrintService.class);
        IPrintService api = IPrintService.Stub.asInterface(service.onBind(new Intent()));
        // Binder calls come on their own thread while the main thread runs the main looper.
        FutureTask<Void> host = new FutureTask<>(() -> {
            talk(api);
            return null;
        });
        new Thread(host).start();
        // The 10 ms sleep between idles keeps this loop from spinning while the host thread waits
        // on the service.
        while (!host.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The unbind runs before get, so the service is released even when talk failed; get then
        // rethrows that failure wrapped in ExecutionException.
        service.onUnbind(new Intent());
        System.out.println("Unbound");
        host.get();
    }

    private static void talk(IPrintService api) throws Exception {
        int connect = number("connect", 1);
        String address = System.getProperty("address", "127.0.0.1");
        String model = System.getProperty("model", "EPSON Sample Printer");
        System.out.println("API level: " + api.getAPILevel());
        System.out.println("Vendor name: " + api.getVendorName());
        System.out.println("USB printing: " + api.isUsbPrintingSupport());
        System.out.println("Supported printer: " + api.isSupportedPrinter(connect, address, model));
        // A handle of -1 means no printer instance, and nothing more is asked.
        int handle = api.createPrinterInstance(connect, address, model);
        System.out.println("Printer handle: " + handle);
        if (handle == -1) {
            return;
        }
        System.out.println("Printer status: " + api.getPrinterStatus(handle));
        // The callback may deliver null capabilities, and then only "none" is printed.
        api.getCapabilities(handle, new ICapabilitiesCallback.Stub() {
            @Override
            public void responseCapabilities(int h, Capabilities capa) {
                System.out.println(capa == null ? "Capabilities: none"
                        : "Capabilities: paper sizes " + capa.getAvaliablePaperSize()
                        + ", paper types " + capa.getAvaliablePaperType()
                        + ", color " + capa.getColorType() + ", duplex " + capa.getDuplexType()
                        + ", languages " + capa.getAvaliableLanguage());
            }
        });
        PaperSizeList sizes = api.getReferencePaperSizeList();
        for (int i = 0; i < sizes.size(); i++) {
            System.out.println("Paper size " + i + ": " + sizes.getName(i) + ", "
                    + sizes.getWidth(i) + " x " + sizes.getHeight(i));
        }
        PaperTypeList types = api.getReferencePaperTypeList();
        for (int i = 0; i < types.size(); i++) {
            System.out.println("Paper type " + i + ": " + types.getName(i));
        }
        // files is a comma-separated list of paths; the empty default skips printing.
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            print(api, handle, files);
        }
    }

    private static void print(IPrintService api, int handle, String files) throws Exception {
        PrintSettings settings = new PrintSettings();
        settings.setContentList(new ArrayList<>(Arrays.asList(files.split(","))));
        // Size and type are positions in the reference lists printed by talk, not driver ids;
        // colour defaults to 1 and copies to 1.
        settings.setPaperSize(number("size", 0));
        settings.setPaperType(number("type", 0));
        settings.setColorType(number("color", 1));
        settings.setDuplexType(number("duplex", 0));
        settings.setCopies(number("copies", 1));
        settings.setOrientationType(number("orientation", 0));
        settings.setMargin(number("margin", 0));
        // Boolean.getBoolean is true only when the cancel property equals "true", ignoring case.
        boolean cancel = Boolean.getBoolean("cancel");
        // One-element arrays let the anonymous callback read the job id and set the end flag,
        // since captured locals must be effectively final; job is also the monitor both sides
        // lock.
        int[] job = {-1};
        boolean[] ended = {false};
        // The monitor is held from the print call until wait releases it, so a callback cannot set
        // ended and notify between the check and the wait.
        synchronized (job) {
            job[0] = api.print(handle, settings, new IPrintCallback.Stub() {
                @Override
                public void responsePrint(int jobId, int type, int value) throws android.os.RemoteException {
                    System.out.println("Print callback: " + (type < TYPES.length ? TYPES[type] : type)
                            + ", value " + value);
                    // On Start Page (type 2) with cancel set, asks the service to cancel this job
                    // and prints its answer.
                    if (cancel && type == 2) {
                        System.out.println("Cancel: " + api.cancel(handle, job[0]));
                    }
                    synchronized (job) {
                        // End Job, Cancel Job and Error (5, 6, 7) end the wait; |= keeps the flag
                        // true once set.
                        ended[0] |= type == 5 || type == 6 || type == 7;
                        job.notifyAll();
                    }
                }
            });
            System.out.println("Print job: " + job[0]);
            // The loop rechecks after each wakeup, because every callback notifies, not only the
            // final ones.
            while (!ended[0]) {
                job.wait();
            }
        }
    }
}

/*
 * Each test writes printer.txt under PRINTER_ROOT/test-printer, giving language, status and media,
 * then binds the service under Robolectric and opens that printer. It drives IPrintService and
 * checks the answers, the print callbacks collected in events, and the job.txt and page_N.bmp
 * files the folder holds after a print. Calls that need main-looper work run on a helper thread
 * while the main looper idles. The default locale is set before binding, because paper order and
 * margins follow it.
 */
package com.epson.mobilephone.samsungprintservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.epson.mobilephone.samsungprintservice.common.CommonDefine;
import com.epson.mobilephone.samsungprintservice.print.EpsonPrint;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprLib;
import com.epson.mobilephone.samsungprintservice.util.EPImageUtil;
import com.sec.android.app.mobileprint.service.Capabilities;
import com.sec.android.app.mobileprint.service.ICapabilitiesCallback;
import com.sec.android.app.mobileprint.service.IPrintCallback;
import com.sec.android.app.mobileprint.service.IPrintService;
import com.sec.android.app.mobileprint.service.PaperSizeList;
import com.sec.android.app.mobileprint.service.PaperTypeList;
import com.sec.android.app.mobileprint.service.PrintSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Drives the bound service as the host app does, against a stand-in printer folder under
 * PRINTER_ROOT that each test describes.
 */
@RunWith(RobolectricTestRunner.class)
public class EpsonPrintServiceTest {

    /**
     * Serves both as the folder name under PRINTER_ROOT and as the printer address given to the
     * service.
     */
    private static final String ADDRESS = "test-printer";
    /**
     * If PRINTER_ROOT is unset, getenv returns null and the File becomes a relative test-printer
     * path.
     */
    private static final File PRINTER = new File(System.getenv("PRINTER_ROOT"), ADDRESS);
    /** Sizes 0 (A4), 10 (4x6), 3 (A5), 1 (Letter), 15 (L), small in dots to keep pages small. */
    private static final String MEDIA = "size 0 300 400\ntype 5 layouts 2 colors 1 duplex 0\n"
            + "type 0 layouts 2 colors 0 1 duplex 1\nsize 10 200 300\ntype 11 layouts 2 colors 0 duplex 0\n"
            + "type 1011 layouts 1 colors 0 duplex 0\nsize 3 210 300\ntype 0 layouts 2 colors 1 duplex 0\n"
            + "size 1 310 390\ntype 0 layouts 2 colors 1 duplex 0\nsize 15 180 250\n"
            + "type 11 layouts 2 colors 0 duplex 0\n";

    private EpsonPrintService service;
    private IPrintService api;
    /**
     * The handle opened in bind; tests use handle + 1 as one the service never gave out.
     */
    private int handle;
    /**
     * Copy-on-write, because binder callbacks add from other threads while seen iterates.
     */
    private final List<int[]> events = new CopyOnWriteArrayList<>();
    /**
     * Keeps only {type, value}, so events from every job share one list; tests clear it between
     * jobs.
     */
    private final IPrintCallback printCallback = new IPrintCallback.Stub() {
        @Override
        public void responsePrint(int jobId, int type, int value) {
            events.add(new int[]{type, value});
        }
    };

    @Before
    public void bind() throws Exception {
        // Set before binding, since capability order and convertMargin depend on the default
        // locale (see capabilitiesAndMarginsFollowLocaleAndLanguage).
        Locale.setDefault(Locale.JAPAN);
        describePrinter(1, 0, 0);
        service = Robolectric.setupService(EpsonPrintService.class);
        api = IPrintService.Stub.asInterface(service.onBind(new Intent()));
        handle = open(ADDRESS);
    }

    @After
    public void unbind() {
        service.onUnbind(new Intent());
    }

    /**
     * Deleting every file first drops job.txt and page files left by an earlier print. Because
     * printer.txt is rewritten in place, a test can change language, status or code between calls
     * on the same handle.
     */
    private static void describePrinter(int lang, int status, int code) throws Exception {
        PRINTER.mkdirs();
        for (File f : PRINTER.listFiles()) {
            f.delete();
        }
        Files.writeString(new File(PRINTER, "printer.txt").toPath(),
                "lang " + lang + "\nstatus " + status + " " + code + "\n" + MEDIA);
    }

    /** Runs a binder call off the main thread, as binder calls come, while the main looper runs. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get rethrows a failure of the call wrapped in ExecutionException.
        return task.get();
    }

    private int open(String address) throws Exception {
        // Opening a printer goes through offMain, as does no other API call here except the search
        // in createsInstanceOnlyForFoundWifiPrinter.
        return offMain(() -> api.createPrinterInstance(1, address, "EPSON Test Series"));
    }

    private Capabilities capabilities(int handle) throws Exception {
        // The result is read right after getCapabilities returns, so this gives null unless the
        // callback has run by then.
        Capabilities[] result = new Capabilities[1];
        api.getCapabilities(handle, new ICapabilitiesCallback.Stub() {
            @Override
            public void responseCapabilities(int h, Capabilities capa) {
                result[0] = capa;
            }
        });
        return result[0];
    }

    private String file(String name, Bitmap.CompressFormat format, int width, int height)
            throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Two halves: red and blue across the longer side.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A wide image splits left and right, a tall or square one top and bottom; 60 x 40
                // is red for x below 30.
                boolean first = width > height ? x < width / 2 : y < height / 2;
                bitmap.setPixel(x, y, first ? Color.RED : Color.BLUE);
            }
        }
        // Written next to the printer folder, not in it, so describePrinter's clearing leaves it
        // in place.
        File file = new File(PRINTER.getParentFile(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG stays lossy even at quality 100, which is why the pixel checks go through near.
            bitmap.compress(format, 100, out);
        }
        return file.getPath();
    }

    private String bmpFile() throws Exception {
        File file = new File(PRINTER.getParentFile(), "landscape.bmp");
        // Copies landscape.bmp from the test classpath, replacing any earlier copy.
        try (InputStream in = getClass().getResourceAsStream("/landscape.bmp")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /**
     * size and type are positions in the reference lists, not driver ids: size 4 is L, the fifth
     * entry.
     */
    private static PrintSettings settings(int size, int type, int color, String... files) {
        PrintSettings settings = new PrintSettings();
        settings.setContentList(new ArrayList<>(Arrays.asList(files)));
        settings.setPaperSize(size);
        settings.setPaperType(type);
        settings.setColorType(color);
        return settings;
    }

    private boolean seen(int type) {
        for (int[] e : events) {
            if (e[0] == type) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until a callback of the type arrives. */
    private void await(int type) throws Exception {
        // Fails with "no callback N" after 60 seconds without that type.
        long end = System.currentTimeMillis() + 60000;
        while (!seen(type)) {
            assertTrue("no callback " + type, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Asks the capabilities, as the host does first, and starts the print; returns the job id. */
    private int startJob(PrintSettings settings) throws Exception {
        // Asking for capabilities also fills the reference paper type list, which is empty until
        // then.
        capabilities(handle);
        return api.print(handle, settings, printCallback);
    }

    /** Prints, waits for End Job and returns the job the printer recorded. */
    private String printJob(PrintSettings settings) throws Exception {
        startJob(settings);
        // Type 5 is End Job; job.txt is only read after it.
        await(5);
        return Files.readString(new File(PRINTER, "job.txt").toPath());
    }

    private static Bitmap page(int n) {
        // Pages are numbered from 1; decodeFile gives null when the page file is missing.
        return BitmapFactory.decodeFile(new File(PRINTER, "page_" + n + ".bmp").getPath());
    }

    @Test
    public void bindMakesTempFoldersAndUnbindReleasesDriver() throws Exception {
        assertTrue(new File(CommonDefine.PRINT_FOLDER).isDirectory());
        assertTrue(new File(CommonDefine.TEMP_VIEW_FOLDER).isDirectory());
        assertTrue(new File(CommonDefine.SUPPORT_MEDIA_FOLDER).isDirectory());
        // Five sizes, one for each size line in MEDIA.
        assertEquals(5, api.getReferencePaperSizeList().size());

        // The same service object is unbound and then bound again.
        service.onUnbind(new Intent());
        api = IPrintService.Stub.asInterface(service.onBind(new Intent()));
        // The driver forgot the printer, and the old handle is gone.
        assertEquals(0, api.getReferencePaperSizeList().size());
        // 0 is the status answer for a handle the service does not know.
        assertEquals(0, api.getPrinterStatus(handle));
    }

    @Test
    public void identifiesPlugIn() throws Exception {
        assertEquals(1, api.getAPILevel());
        assertEquals("Epson", api.getVendorName());
        assertFalse(api.isUsbPrintingSupport());
    }

    @Test
    public void supportsWifiPrintersNamingVendor() throws Exception {
        // The vendor check ignores case, and only connection type 1 is accepted.
        assertTrue(api.isSupportedPrinter(1, ADDRESS, "epson XP-100"));
        assertFalse(api.isSupportedPrinter(2, ADDRESS, "EPSON XP-100"));
        assertFalse(api.isSupportedPrinter(1, ADDRESS, "Other printer"));
    }

    @Test
    public void createsInstanceOnlyForFoundWifiPrinter() throws Exception {
        assertTrue(handle >= 0);
        // Status 2 is described before the failing probes, so the check below reads it through the
        // kept handle.
        describePrinter(1, 2, 0);
        assertEquals(-1, open("no-such-printer"));
        assertEquals(-1, (int) offMain(() -> api.createPrinterInstance(2, ADDRESS, "EPSON")));
        assertEquals(-1, open(""));
        // A failed probe keeps the previous printer: in use, with its capabilities.
        assertEquals(2, api.getPrinterStatus(handle));
        assertNotNull(capabilities(handle));

        // A search waiting for a running job ends at once when cancelled, without searching, and
        // the call that started it gives up when no answer comes.
        String bmp = bmpFile();
        // Three pages keep the job running while the search starts.
        startJob(settings(0, 1, 1, bmp, bmp, bmp));
        // Reads the private field mEpsonPrint by reflection; renaming that field breaks this test.
        Field field = EpsonPrintService.class.getDeclaredField("mEpsonPrint");
        field.setAccessible(true);
        EpsonPrint print = (EpsonPrint) field.get(service);
        FutureTask<Integer> search = new FutureTask<>(() -> api.createPrinterInstance(1, ADDRESS, "EPSON"));
        new Thread(search).start();
        // The 500 ms pause gives the search time to start waiting before it is cancelled.
        Thread.sleep(500);
        print.cancelSearchPrinter();
        assertTrue(print.isPrinting());
        // The search must give up within 40 seconds.
        assertEquals(-1, (int) search.get(40, TimeUnit.SECONDS));
    }

    @Test
    public void reportsSortedCapabilities() throws Exception {
        Capabilities capa = capabilities(handle);
        // Sizes 0, 15, 10 first, by index into the driver's list, then the rest in its order.
        assertEquals(Arrays.asList(0, 4, 1, 2, 3), capa.getAvaliablePaperSize());
        // Types merged in first-seen order {5, 0, 11, 1011}; 0 and 11 first.
        assertEquals(Arrays.asList(1, 2, 0, 3), capa.getAvaliablePaperType());
        assertEquals(1, capa.getColorType());
        assertEquals(3, capa.getDuplexType());
        assertEquals(Arrays.asList("ESC/P-R"), capa.getAvaliableLanguage());
    }

    @Test
    public void capabilitiesAndMarginsFollowLocaleAndLanguage() throws Exception {
        // With the JAPAN locale from bind, a margin of 100 converts to 78.
        assertEquals(78, service.convertMargin(100));

        Locale.setDefault(Locale.US);
        // Language 5 with the US locale changes both the size order and the reported language.
        describePrinter(5, 0, 0);
        Capabilities capa = capabilities(handle);
        assertEquals(Arrays.asList(3, 0, 1, 4, 2), capa.getAvaliablePaperSize());
        assertEquals(Arrays.asList("PCL-Color"), capa.getAvaliableLanguage());
        assertEquals(40, service.convertMargin(100));
        // A margin of 30 converts to 0 here.
        assertEquals(0, service.convertMargin(30));
    }

    @Test
    public void capabilitiesAreNullForStaleHandleOrLostPrinter() throws Exception {
        assertNull(capabilities(handle + 1));
        for (File f : PRINTER.listFiles()) {
            f.delete();
        }
        // With the folder gone the printer is lost, and the size list empties as well.
        PRINTER.delete();
        assertNull(capabilities(handle));
        assertEquals(0, api.getReferencePaperSizeList().size());
    }

    @Test
    public void mapsPrinterStatus() throws Exception {
        // Each row is {described status, described code, expected answer}, checked in turn on the
        // same handle.
        int[][] cases = {{0, 0, 1}, {1, 0, 1}, {2, 0, 2}, {4, 6, 3}, {4, 100, 2}, {4, 5, 4}};
        for (int[] c : cases) {
            describePrinter(1, c[0], c[1]);
            assertEquals(Arrays.toString(c), c[2], api.getPrinterStatus(handle));
        }
        assertEquals(0, api.getPrinterStatus(handle + 1));
    }

    @Test
    public void printsImagesRotatedAndFittedToPrintableArea() throws Exception {
        // A4 at index 0, and type index 1, which is Plain paper, driver type 0; colour setting 1
        // shows up as color 0 in the job.
        String job = printJob(settings(0, 1, 1,
                file("wide.jpg", Bitmap.CompressFormat.JPEG, 60, 40),
                file("tall.png", Bitmap.CompressFormat.PNG, 40, 50), bmpFile()));

        assertTrue(job, job.contains("size 0\ntype 0\nlayout 2\n") && job.contains("color 0\n"));
        assertTrue(job, job.contains("pages 3\n"));
        List<Integer> types = new ArrayList<>();
        for (int[] e : events) {
            // Collects the distinct callback types in first-seen order, skipping 3 (Progress),
            // which repeats.
            if (e[0] != 3 && !types.contains(e[0])) {
                types.add(e[0]);
            }
        }
        // Preparing Job, Start Job, Start Page, End Page, End Job.
        assertEquals(Arrays.asList(0, 1, 2, 4, 5), types);
        assertTrue(seen(3));
        for (int n = 1; n <= 3; n++) {
            Bitmap page = page(n);
            // A4 here is 300 x 400 dots, less 42 a side.
            assertEquals(216, page.getWidth());
            assertEquals(316, page.getHeight());
        }
        // The wide JPEG turned clockwise: its red left half is on top, fitted to the height.
        assertEquals(Color.RED, near(page(1).getPixel(108, 5)));
        assertEquals(Color.BLUE, near(page(1).getPixel(108, 310)));
        // The rotated image is 40 x 60, so fitting it to 316 rows scales it about 5.27 times to
        // about 211 columns. That leaves white at x = 0.
        assertEquals(Color.WHITE, near(page(1).getPixel(0, 158)));
        // The tall PNG as it is: red on top, fitted to the width with white bands.
        assertEquals(Color.RED, near(page(2).getPixel(108, 100)));
        assertEquals(Color.BLUE, near(page(2).getPixel(108, 250)));
        // The 40 x 50 image fitted to 216 columns is 270 rows high, leaving (316 - 270) / 2 = 23
        // white rows at top and bottom.
        assertEquals(Color.WHITE, near(page(2).getPixel(108, 2)));
        // The wide BMP (green left, yellow right) turned clockwise.
        assertEquals(Color.GREEN, near(page(3).getPixel(108, 5)));
        assertEquals(Color.YELLOW, near(page(3).getPixel(108, 310)));

        // ESC/Page-S on Legal, duplex 2: portrait images stay upright on both sides.
        Files.writeString(new File(PRINTER, "printer.txt").toPath(),
                "lang 4\nsize 2 300 400\ntype 0 layouts 2 colors 0 duplex 1\n");
        events.clear();
        String tall = file("tall.png", Bitmap.CompressFormat.PNG, 40, 50);
        // Two pages so that both sides of the duplex sheet are checked.
        PrintSettings settings = settings(0, 0, 1, tall, tall);
        settings.setDuplexType(2);
        printJob(settings);
        for (int n = 1; n <= 2; n++) {
            assertEquals(Color.RED, near(page(n).getPixel(108, 60)));
            assertEquals(Color.BLUE, near(page(n).getPixel(108, 260)));
        }
    }

    @Test
    public void decodesStreamsAndReportsImagesThatDoNotDecode() throws Exception {
        // A 60 x 30 image fitted inside 30 x 30 keeps its 2:1 ratio: 30 x 15.
        try (InputStream in = new FileInputStream(file("wide.png", Bitmap.CompressFormat.PNG, 60, 30))) {
            Bitmap bitmap = EPImageUtil.loadBitmapWithExif(in, 30, 30, 0, EPImageUtil.SCALE_TYPE_INSIDE);
            assertEquals(30, bitmap.getWidth());
            assertEquals(15, bitmap.getHeight());
        }
        File text = new File(PRINTER.getParentFile(), "text.png");
        Files.writeString(text.toPath(), "not an image");
        // png2jpeg gives null when the source does not decode.
        assertNull(EPImageUtil.png2jpeg(text.getPath(), 1));

        // A second image that does not decode ends the job with an error after the first page.
        startJob(settings(0, 1, 1, bmpFile(), text.getPath()));
        await(7);
        // The job ends with an Error callback whose value is 7.
        assertTrue(events.stream().anyMatch(e -> e[0] == 7 && e[1] == 7));
    }

    /** The pure colour nearest to c. */
    private static int near(int c) {
        // Rounds each channel to 0 or 255 at the 127 threshold.
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0,
                Color.blue(c) > 127 ? 255 : 0);
    }

    @Test
    public void printSettingsFallBackToWhatThePaperTakes() throws Exception {
        // L (index 4) does not take plain paper (type index 1): its default, 11, is used. Colour
        // type 0 prints grey, and the margin leaves white all round.
        PrintSettings settings = settings(4, 1, 0,
                file("wide.jpg", Bitmap.CompressFormat.JPEG, 60, 40));
        settings.setMargin(50);
        settings.setDuplexType(1);
        String job = printJob(settings);
        // Duplex 1 was asked for, but the job has duplex 0, as MEDIA lists duplex 0 for type 11 on
        // size 15.
        assertTrue(job, job.contains("size 15\ntype 11\n") && job.contains("color 1\nduplex 0\n"));
        Bitmap page = page(1);
        // A grey pixel has red equal to green equal to blue, with red below 200 so white does not
        // pass.
        int c = page.getPixel(page.getWidth() / 2, page.getHeight() / 4);
        assertTrue(Color.red(c) < 200 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        // The image fills the width; 50 is 18 dots of margin here.
        assertEquals(Color.WHITE, page.getPixel(5, page.getHeight() / 2));
        assertTrue(page.getPixel(20, page.getHeight() / 2) != Color.WHITE);

        // Borderless 1011 on 4x6 (index 1) is printed as type 11; an index past the end keeps
        // the first size.
        events.clear();
        // Type index 3 is the Borderless entry, 1011.
        job = printJob(settings(1, 3, 1, bmpFile()));
        assertTrue(job, job.contains("size 10\ntype 11\n"));
        events.clear();
        // Index 9 is past the five sizes.
        job = printJob(settings(9, 1, 1, bmpFile()));
        assertTrue(job, job.contains("size 0\ntype 0\n"));
    }

    @Test
    public void printerErrorReportsAndCancelsJob() throws Exception {
        // Status 4 with code 4.
        describePrinter(1, 4, 4);
        startJob(settings(0, 1, 1, bmpFile()));
        await(6);
        // Cover open (4) is no listed driver code: printer not available.
        assertTrue(events.stream().anyMatch(e -> e[0] == 7 && e[1] == 8));
        assertFalse(seen(5));
        // No page was written before the job was cancelled.
        assertFalse(new File(PRINTER, "page_1.bmp").exists());

        // After the job, a print with a stale handle reports the error and ends.
        events.clear();
        api.print(handle + 1, settings(0, 1, 1, bmpFile()), printCallback);
        // idleFor advances the clock one second, so delayed posts on the main looper also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(seen(7) && seen(5));
    }

    @Test
    public void cancelsRunningJob() throws Exception {
        String bmp = bmpFile();
        int jobId = startJob(settings(0, 1, 1, bmp, bmp, bmp));
        // A job id the service did not give is refused with -1.
        assertEquals(-1, api.cancel(handle, jobId + 1));
        // The cancel is sent only after Start Page.
        await(2);
        assertEquals(0, api.cancel(handle, jobId));
        await(6);
        assertFalse(seen(5));
        // The third page is never written.
        assertFalse(new File(PRINTER, "page_3.bmp").exists());
    }

    @Test
    public void mapsDriverErrors() throws Exception {
        List<Integer> codes = new ArrayList<>();
        EscprLib lib = EscprLib.getInstance();
        // Each message posted to this handler adds its arg1; they are only delivered when the main
        // looper is idled.
        lib.setHandler(new Handler(getMainLooper(), (Message m) -> codes.add(m.arg1)));
        // Each row is {first argument, driver code, expected arg1}.
        int[][] cases = {{2, -1001, 5}, {4, -1001, 1}, {4, -1300, 2}, {4, -1010, 6}, {4, -2001, 3},
                {4, -1000, 0}, {4, 100, 5}};
        for (int[] c : cases) {
            lib.epsNotifyError(c[0], c[1], true);
        }
        shadowOf(getMainLooper()).idle();
        int[] expected = new int[cases.length];
        for (int i = 0; i < cases.length; i++) {
            expected[i] = cases[i][2];
        }
        // The codes must come in the same order as the calls.
        assertArrayEquals(expected, codes.stream().mapToInt(Integer::intValue).toArray());
    }

    @Test
    public void listsPaperSizesWithNamesAndBorderedSizes() throws Exception {
        PaperSizeList list = api.getReferencePaperSizeList();
        assertEquals(5, list.size());
        assertEquals("A4 (210 x 297 mm)", list.getName(0));
        // A4 is 2100 x 2970 tenths of a mm. At 360 dpi that is round(2976.4) = 2976 and
        // round(4209.4) = 4209 dots, and less 84 for both borders gives 2892 x 4125.
        assertEquals(2892, list.getWidth(0));
        assertEquals(4125, list.getHeight(0));
        assertEquals("L (89 x 127 mm)", list.getName(4));
        // L is 890 x 1270, which gives 1261 and 1800 dots; less 84 that is 1177 x 1716.
        assertEquals(1177, list.getWidth(4));
        assertEquals(1716, list.getHeight(4));
    }

    @Test
    public void listsPaperTypesWithBorderlessLabel() throws Exception {
        // The list is empty until capabilities have been asked for.
        assertEquals(0, api.getReferencePaperTypeList().size());
        capabilities(handle);
        PaperTypeList list = api.getReferencePaperTypeList();
        // The four types merged from MEDIA: 5, 0, 11 and 1011.
        assertEquals(4, list.size());
        assertEquals("Matte paper", list.getName(0));
        assertEquals("Plain paper", list.getName(1));
        assertEquals("Premium glossy photo paper (Borderless)", list.getName(3));
    }
}

/*
 * Wraps the shared EscprLib driver to search for printers, read printer capabilities and run print
 * jobs on background threads, reporting progress to the caller's Handler. searchPrinters starts a
 * SearchingThread and blocks until it ends, and that thread waits while a job is printing. print
 * starts a job thread that reads settings from the "PrintSetting" preferences and calls start_job.
 * It then renders and sends each page through init_image, start_page, print_page and end_page, and
 * calls end_job in its finally block. Cancelling sets a static flag that the job thread checks
 * between driver steps. Driver queries are serialised on mLock, and each job runs while holding
 * mPrinting.
 */
package com.epson.mobilephone.samsungprintservice.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;

import com.epson.mobilephone.samsungprintservice.common.CommonDefine;
import com.epson.mobilephone.samsungprintservice.print.data.EPImage;
import com.epson.mobilephone.samsungprintservice.print.data.EPImageList;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprDef;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprError;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprLib;
import com.epson.mobilephone.samsungprintservice.util.EPLog;
import com.epson.mobilephone.samsungprintservice.util.Utils;

public class EpsonPrint
{

	/**
	 * One driver instance, shared by every EpsonPrint and by both worker threads.
	 */
	private final EscprLib mEscprLib = EscprLib.getInstance();

	/**
	 * Printer id for the search; set by searchPrinters and read by SearchingThread.
	 */
	private String id;
	/**
	 * Set to true when a search for a non-empty id returns 0.
	 */
	private boolean bSetPrinter = false;

	/**
	 * Pages of the current job, indexed by page number; read by the job thread, by the
	 * page-rendering helper and by createPrintImage.
	 */
	private EPImageList gImageList;

	private static boolean bNotifyPrinter;
	/**
	 * Static, so a cancel reaches whichever instance is printing; cleared when a job starts and
	 * again when it ends.
	 */
	private static volatile boolean bCancelPrinting = false;

	private volatile boolean bPrinting = false;
	private volatile boolean bSearching = false;
	/**
	 * Index of the sheet the helper thread renders, set by the job thread just before it creates
	 * that helper.
	 */
	private int mCreateSheetIndex = 0;

	/**
	 * Static, so the driver is set up once for all instances until release clears the flag.
	 */
	private static boolean isInitDriver = false;

	private volatile SearchingThread searchingPrinter = null;

	private Thread printingThread = null;

	private final int EPS_ERR_NONE = 0;
	/**
	 * Paper size ids that createPrintImage treats differently when deciding rotation for
	 * ESC/Page-S.
	 */
	private final int EPS_MSID_LEGAL = 2;
	private final int EPS_MSID_A3 = 62;
	private final int EPS_MSID_B4 = 63;
	private final int EPS_CP_FULLCOLOR = 0;
	
	EPImageCreator mEPImageCreator;

	/**
	 * Serialises calls into the driver. Where both are held, mPrinting is taken before mLock.
	 */
	private static final Object mLock = new Object();
	private static final Object mLockPrintingStatus = new Object();
	private static final Object mLockSearchingStatus = new Object();

	/**
	 * Held by the job thread for the whole job, so job bodies never overlap, even across
	 * instances.
	 */
	private static final Object mPrinting = new Object();

	/**
	 * Guards mEPImageCreator, which createPrintImage sets and clears and confirmCancel stops.
	 */
	private static final Object mCancelLock = new Object();
	
	private Context mContext = null;
	private Handler mHandler = null;

	private static final String PREFS_NAME = "PrintSetting";
	private String Tag = "EpsonPrint";

	/**
	 * Pause in milliseconds after some progress messages and around print_page.
	 */
	private int MESSAGE_INTERVAL = 500;

	/**
	 * Sets up the driver only while isInitDriver is false. An exception is printed and swallowed,
	 * leaving the flag false, so a later init tries again.
	 */
	public void init(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		try{
			if (!isInitDriver) {
				mEscprLib.init_driver(CommonDefine.SUPPORT_MEDIA_FOLDER);
				isInitDriver = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void release() {
		mEscprLib.release_driver();
		isInitDriver = false;
		mContext = null;
		mHandler = null;
	}
	/**
	 * Raised per search and lowered by SearchingThread when it ends. A value above 1 means
	 * searches overlap, and that is only logged.
	 */
	private volatile int mSearchCount = 0;

	/**
	 * Blocks until the new search finishes or is cancelled, because it joins the thread it starts,
	 * and it always returns 0. Any earlier search is interrupted and joined first, so only one
	 * search thread runs. This method is synchronized, but cancelSearchPrinter is not, so another
	 * thread can cancel while this one waits in join.
	 */
	public synchronized int searchPrinters(final String myId) throws RemoteException
	{
		synchronized (mLockSearchingStatus) {
			bNotifyPrinter = false;
		}
		this.id = myId;
		if(searchingPrinter != null){
			searchingPrinter.interrupt();
			try {
				searchingPrinter.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mSearchCount++;
		if(mSearchCount > 1)
			EPLog.d(Tag,"search count error! mSearchCount => "+mSearchCount );
		if (!isInitDriver) {
			isInitDriver = true;
			// The flag is set before the call, so a failing init_driver is not retried here.
			mEscprLib.init_driver(CommonDefine.DEFAULT_FOLDER);
		}
		try{
			createSearchingThread();
			searchingPrinter.start();
			searchingPrinter.join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Interrupting runs SearchingThread.interrupt, which also cancels a driver search already
	 * under way. Joining makes the call return only once the thread has stopped. It always returns
	 * 0.
	 */
	public int cancelSearchPrinter() throws RemoteException
	{
		EPLog.d(Tag, "cancelSearchPrinter() call");
		if(searchingPrinter == null){
			EPLog.d(Tag, "cancelSearchPrinter() finish");
		}else{
			searchingPrinter.interrupt();
			try {
				searchingPrinter.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			EPLog.d(Tag, "cancelSearchPrinter() finish");
		}
		return 0;
	}

	/**
	 * Stops any search first so that set_printer does not run while search_printer is under way.
	 * It returns the driver's result code.
	 */
	public int setCurPrinter(int id) throws RemoteException
	{
		EPLog.d(Tag, "setCurPrinter(): " + id);
		cancelSearchPrinter();
		EPLog.d(Tag, "Finish cancelSearchPrinter()");

		synchronized (mLock) {
			EPLog.d(Tag, "Start set_printer()");
			int result = mEscprLib.set_printer(id);
			EPLog.d(Tag, "setCurPrinter: result = " + result);
			return result;
		}

	}

	/**
	 * Returns 0 at once and never reports errors. Results come back as Handler messages from the
	 * job thread, and with a null list the thread is created but never started.
	 */
	public int print(EPImageList imageList) throws RemoteException
	{
			gImageList = imageList;
			createPrintingThread();
			if(gImageList != null && printingThread != null) {
				printingThread.start();
			}
		return 0;
	}

	public int cancelPrint() throws RemoteException
	{
		return mEscprLib.cancel_print();
	}

	/**
	 * Takes mPrinting first, so it waits until any running job has finished.
	 */
	public int getSupportedMedia()
	{
		synchronized (mPrinting) {
			synchronized (mLock) {
				return mEscprLib.get_supported_media(CommonDefine.SUPPORT_MEDIA_FOLDER);
			}
		}
	}

	public boolean isPrinting()
	{
		synchronized (mLockPrintingStatus) {
			return bPrinting;
		}
	}

	public boolean isSearchingPrinter()
	{
		synchronized (mLockSearchingStatus) {
			return bSearching;
		}
	}

	/**
	 * Does something only when isCancel is true, and always returns 0. It raises the cancel flag,
	 * stops image rendering, and then either forwards the confirmation to the driver for a running
	 * job or cancels a search.
	 */
	public int confirmCancel(boolean isCancel){
		EPLog.d(Tag, "confirmCancel() call");
		EPLog.d(Tag, "iscancel "+isCancel);
		int result = 0;
		if (isCancel) {
			synchronized (mLockPrintingStatus) {
				bCancelPrinting = true;
				synchronized (mCancelLock) {
					if(mEPImageCreator != null)
					mEPImageCreator.requestStop();
				}

				if (bPrinting) {
					EPLog.d(Tag, "confirm_cancel: " + isCancel);
					mEscprLib.confirm_cancel(isCancel);
				} else if (isSearchingPrinter() == true) {
					try {
						cancelSearchPrinter();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	public int confirmContinueable(boolean isCancel) {
		EPLog.d(Tag, "confirmContinueable() call: "+isCancel);
		return mEscprLib.confirm_continue(isCancel);
	}

	public int getLang() throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_lang();
		}
	}

	public int[] getPaperSize(String folder) throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_paper_size(folder);
		}
	}

	public int[] getPaperType(int size_id) throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_paper_type(size_id);
		}
	}

	public int[] getLayout(int size_id, int type_id) throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_layout(size_id, type_id);
		}
	}

	public int[] getQuality(int size_id, int type_id) throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_quality(size_id, type_id);
		}
	}

	public int[] getPaperSource(int size_id, int type_id) throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_paper_source(size_id, type_id);
		}
	}

	public int[] getColor(int size_id, int type_id) throws RemoteException
	{// 0: Full color
		synchronized (mLock) {
			return mEscprLib.get_color(size_id, type_id);
		}
	}

	public int getDuplex(int size_id, int type_id) throws RemoteException
	{
		synchronized (mLock) {
			return mEscprLib.get_duplex(size_id, type_id);
		}
	}

	/**
	 * The driver fills the caller's status array, and its return code is passed back.
	 */
	public int getStatus(int[] status )
	{
		synchronized (mLock) {
			return mEscprLib.epsWrapperGetStatus(status);
		}
	}

	/**
	 * Only constructs the thread; the caller starts it.
	 */
	private synchronized void createSearchingThread()
	{
		EPLog.d(Tag, "createSearchingThread() call");
		searchingPrinter = new SearchingThread();
	}

	private void stopSearchingThread() throws RemoteException
	{
		if (searchingPrinter != null) {
			cancelSearchPrinter();
		}
	}

	/**
	 * Builds a fresh job thread on each call and always returns 0. Starting it is left to print.
	 */
	private synchronized int createPrintingThread()
	{
		this.printingThread = new Thread()
		{
			@Override
			public void run() {
				synchronized (mPrinting) {
			// Settings are read once at the start of the job; missing keys fall back to the
			// defaults shown.
			SharedPreferences print_setting = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			int paperSize = print_setting.getInt("PAPER_SIZE", 0);
			int paperType = print_setting.getInt("PAPER_TYPE", 0);
			int layout = print_setting.getInt("LAYOUT", EscprDef.EPS_MLID_BORDERS);
			int quality = print_setting.getInt("QUALITY", EscprDef.EPS_MQID_NORMAL);
			int paperSource = print_setting.getInt("PAPER_SOURCE", 0);
			int color = print_setting.getInt("COLOR", 0);
			int copies = print_setting.getInt("COPIES", 1);
			int brightness = print_setting.getInt("BRIGHTNESS", 0);
			int contrast = print_setting.getInt("CONTRAST", 0);
			int saturation = print_setting.getInt("SATURATION", 0);
			int duplex = print_setting.getInt("DUPLEX", 0);
			int feedDirection = print_setting.getInt("FEED_DIRECTION", 0);
			int date = print_setting.getInt("PRINTDATE", 0);			

				int pageCount = 0;
				int copy = 0;
				int result = 0;
				Thread threadCreatePrintImage = null;
				// Set without mLockPrintingStatus, and the volatile fields make the change visible
				// to SearchingThread and confirmCancel.
				bPrinting = true;
				bCancelPrinting = false;

			try {

				Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_PREPARING_JOB, 0, 0, null);
				try {
					Thread.sleep(MESSAGE_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

						// For the ESC/Page, ESC/Page-S and PCL languages the stored paper source
						// is replaced by automatic selection.
						int lang = getLang();
						if (lang == EscprDef.EPS_LANG_ESCPAGE || lang == EscprDef.EPS_LANG_ESCPAGE_COLOR || lang == EscprDef.EPS_LANG_ESCPAGE_S
								|| lang == EscprDef.EPS_LANG_PCL || lang == EscprDef.EPS_LANG_PCL_COLOR){
							paperSource = EscprDef.EPS_MPID_AUTO;
						}
					result = mEscprLib.start_job(0, paperSize, paperType, layout, quality, paperSource, color, brightness, contrast, saturation, feedDirection, duplex);

					// On failure a cancel message is sent and the thread returns, but the finally
					// block still calls end_job.
					if (result != EPS_ERR_NONE){
						Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_CANCEL_JOB, 0, 0, null);
						bPrinting = false;
						bCancelPrinting = false;
						return;
					}
					// Each cancel check throws a bare Exception to reach finally, and there the
					// raised flag turns into a cancel message.
					if (bCancelPrinting == true) {
						throw new Exception();
					}

					// The total sheet count is pages times copies; for example, 3 images with 2
					// copies gives 6.
					Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_START_JOB, (gImageList.size() * copies), 0, null);
					EPLog.d(Tag, "Start Job: "+ (gImageList.size() * copies));

					// Page 0 is rendered on this thread before the loop. A null result sets -5201,
					// which finally reports as content not available.
					String fileName = createPrintImage(0, paperSize, color, duplex, layout, quality, date);
					if(fileName == null){
						result = -5201;
						throw new Exception();
					}

					// Images are rendered only during the first copy; later copies reuse each
					// EPImage's printImageFileName.
					for(copy = 0; copy < copies ; copy++){
					for (pageCount = 0; pageCount<gImageList.size(); pageCount++) {

						EPImage image = gImageList.get(pageCount);

						if (bCancelPrinting == true) {
							throw new Exception();
						}

					// ////////////////////////
					// // Thread Start
					// ////////////////////////
							mCreateSheetIndex = pageCount + 1;
							// The helper reads its settings from the preferences again instead of
							// using this thread's locals, and renders the sheet at
							// mCreateSheetIndex.
							threadCreatePrintImage = new Thread() {

								@Override
								public void run() {
									SharedPreferences print_setting = mContext.getSharedPreferences(
											PREFS_NAME, Context.MODE_PRIVATE);
									int paperSize = print_setting.getInt("PAPER_SIZE", 0);
									int color = print_setting.getInt("COLOR", 0);
									int layout = print_setting.getInt("LAYOUT", EscprDef.EPS_MLID_BORDERS);
									int quality = print_setting.getInt("QUALITY", EscprDef.EPS_MQID_NORMAL);
									int duplex = print_setting.getInt("DUPLEX", 0);
									int date = print_setting.getInt("PRINTDATE", 0);
									createPrintImage(mCreateSheetIndex,paperSize,color,duplex,layout,quality,date );
								}

							};
						// the next sheet's image is prepared in the background during the first copy
						if (threadCreatePrintImage != null && copy == 0 && pageCount + 1 < gImageList.size()) {
							threadCreatePrintImage.start();
						}

						// An image that did not render ends the job as the first one does.
						if (image.printImageFileName == null) {
							result = -5201;
							throw new Exception();
						}
						// Loads the rendered file into the driver; any non-zero code ends the job.
						result = mEscprLib.init_image(image.printImageFileName);
						if (result != EPS_ERR_NONE) {
						throw new Exception();
						}

						if (bCancelPrinting == true) {
						throw new Exception();
						}

						result = mEscprLib.start_page();

						if (result != EPS_ERR_NONE) {
						throw new Exception();
						}

						if (bCancelPrinting == true) {
						throw new Exception();
						}

						// The overall page number is size × copy + pageCount + 1; for example,
						// with 3 images, copy 1 and pageCount 0 it is 4.
						Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_START_PAGE, ((gImageList.size() * copy) + pageCount + 1), 0, null);

						EPLog.d(Tag, "Start Page: "+ ((gImageList.size() * copy) + pageCount + 1));

						try {
							Thread.sleep(MESSAGE_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						result = mEscprLib.print_page();
						try {
							Thread.sleep(MESSAGE_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (result != EPS_ERR_NONE) {
						throw new Exception();
						}

						if (bCancelPrinting == true) {
						throw new Exception();
						}

						// Passes true for every page except the last image of the list, and false
						// for that last one in each copy.
						if (pageCount < (gImageList.size() -1)) {
						result = mEscprLib.end_page(true);
						} else {
						result = mEscprLib.end_page(false);
						}

						if (result != EPS_ERR_NONE) {
						throw new Exception();
						}

						if (bCancelPrinting == true) {
						throw new Exception();
						}

						Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_END_PAGE, ((gImageList.size() * copy) + pageCount + 1), 0, null);

						EPLog.d(Tag, "End Page: "+ ((gImageList.size() * copy) + pageCount + 1));

						mEscprLib.release_image();

					// ////////////////////////
					// // Thread Join
					// ////////////////////////
						if(threadCreatePrintImage != null && copy == 0){
								// Waits for the next sheet's file before the next pass reads it.
								// Joining a helper that was never started returns at once.
								threadCreatePrintImage.join();
							}

					// ////////////////////////
					// Check Cancel
					// ////////////////////////
						if (bCancelPrinting == true) {
						throw new Exception();
						}
					}//for(pageCount)
					// duplex with an odd page count: add an empty page before the next copy
					if (duplex != 0 && pageCount % 2 == 1 && copy != (copies -1)) {
							// After the loop pageCount equals the list size. With 3 images this
							// sends a blank sheet and reports page number size × copy + 4.
							mEscprLib.start_page();
							mEscprLib.end_page(false);
							Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_END_PAGE, ((gImageList.size() * copy) + pageCount + 1), 0, null);
							EPLog.d(Tag, "End Page: "+ ((gImageList.size() * copy) + pageCount + 1));
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after success, an early return, a driver error or a cancel.
						mEscprLib.end_job();

						// Waits for a helper still rendering, so that it has ended before the
						// final status is sent.
						if (threadCreatePrintImage != null && copy == 0) {
							try {
								threadCreatePrintImage.join();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}


						// A driver cancel code or the cancel flag gives a cancel message, and 0
						// gives end of job. -5201 gives a content error, and any other error code
						// sends no message.
						if (result != EscprError.EPS_JOB_CANCELED && bCancelPrinting == false) {
							if (result != EPS_ERR_NONE) {
								switch (result) {
								case -5201:
									Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_ERROR, EscprLib.SAMSUNG_ERROR_CONTENTS_NOT_AVAILABLE, 0, null);

									EPLog.d(Tag, "Notify Error: "	+ 7);
									break;
								default:
									break;
								}
							} else {
								Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_END_JOB, (gImageList.size() * copies), 0, null);
								EPLog.d(Tag, "End Job: "	+ (gImageList.size()*copies));
							}
						} else {
							Utils.sendMessage(mHandler, EscprLib.MSG_NOTIFY_CANCEL_JOB, 0, 0, null);
						}
						// Clearing bPrinting lets a waiting SearchingThread go ahead with its
						// search.
						bPrinting = false;
						bCancelPrinting = false;

					}
				}

			}

		};

		return 0;
	}

	/**
	 * Polls once a second while a job is printing and starts the driver search only once no job is
	 * running. An interrupt before that point ends it without searching.
	 */
	class SearchingThread extends Thread
	{
		/**
		 * True only while search_printer runs, so interrupt cancels the driver search only then.
		 */
		private volatile boolean mExecuting_search_printer = false;

		@Override
		public void run()
		{
			boolean bCancel = false;
			while (true) {
				// interrupted() clears the interrupt status. If sleep is interrupted, the catch
				// interrupts again so that the next pass sees it and stops.
				if (!interrupted()) {
					synchronized (mLockPrintingStatus) {
						if(!bPrinting) {
							break;
						}
					}
					try {
						Thread.sleep(1000);
						EPLog.d(Tag, "sleep some second to waiting printing thread");
					} catch (InterruptedException e) {
						e.printStackTrace();
						interrupt();
					}
					continue;
				}
				EPLog.d(Tag, "user cancel searching printer");
				bCancel = true;
				break;
			}

			if (!bCancel) {
				synchronized (mLockSearchingStatus) {
					bSearching = true;
					mExecuting_search_printer = true;
				}

				EPLog.d(Tag, "begin search printer");
				// The Handler is passed in first so that the driver can report the printers it
				// finds while the blocking search runs.
				mEscprLib.setHandler(mHandler);
				int ret = mEscprLib.search_printer(id);
				if (ret == 0 && id != null && id.length() > 0) {
					bSetPrinter = true;
				}
				synchronized (mLockSearchingStatus) {
					bSearching = false;
					bNotifyPrinter = false;
					mExecuting_search_printer = false;
				}
				mSearchCount--;
				EPLog.d(Tag, "search printer finish");
			} else {
				EPLog.d(Tag, "bCancel = true");
				mSearchCount--;
			}
		}

		@Override
		public void interrupt()
		{
			// Cancels the driver search before the interrupt flag is set, so a blocked
			// search_printer can return.
			if(mExecuting_search_printer == true)
				mEscprLib.cancel_search_printer();
			super.interrupt();
			synchronized(mLockSearchingStatus) {
				bSearching = false;
			}
		}

	}
	
	
	/**
	 * Registers the creator so that confirmCancel can stop it, adjusts the rotation, renders the
	 * page and returns its file name. On any exception, a cancel included, it returns null and
	 * leaves printImageFileName null.
	 */
	private String createPrintImage(int pageCount, int paperSize, int color, int duplex, int layout, int quality, int date) {

		EPImage image = gImageList.get(pageCount);
		EPImageCreator create = EPImageCreator.getInstance();
		synchronized (mCancelLock) {
			mEPImageCreator = create;
		}
		System.gc();
		try {
			// A landscape page gets 90 degrees for every language except ESC/Page-S. For
			// ESC/Page-S, landscape pages turn only on A3, B4 or Legal, and portrait pages turn
			// only on other sizes.
			if (getLang() != EscprDef.EPS_LANG_ESCPAGE_S && image.isPaperLandScape == true) {
				image.rotate += 90;
			} else if (getLang() == EscprDef.EPS_LANG_ESCPAGE_S && image.isPaperLandScape == true) {
				if (paperSize == EPS_MSID_A3 || paperSize == EPS_MSID_B4 || paperSize == EPS_MSID_LEGAL) {
					image.rotate += 90;
				}
			} else if (getLang() == EscprDef.EPS_LANG_ESCPAGE_S && image.isPaperLandScape == false){
				if (paperSize != EPS_MSID_A3 && paperSize != EPS_MSID_B4 && paperSize != EPS_MSID_LEGAL) {
					image.rotate += 90;
				}
			}

			// Odd indexes are the back sides in duplex and get 180 degrees: for ESC/P-R with
			// long-edge binding, and for ESC/Page-S with long edge on A3, B4 or Legal or short
			// edge on other sizes. Rotation adds to the EPImage, so rendering the same page twice
			// turns it again.
			if (duplex != 0 && pageCount % 2 == 1) {
				if (getLang() == EscprDef.EPS_LANG_ESCPR) {
					if (duplex == EscprDef.EPS_DUPLEX_LONG){
						image.rotate += 180;
					}
				} else if (getLang() == EscprDef.EPS_LANG_ESCPAGE_S) {
					if ((paperSize == EPS_MSID_A3 || paperSize == EPS_MSID_B4 || paperSize == EPS_MSID_LEGAL) && duplex == EscprDef.EPS_DUPLEX_LONG){
						image.rotate += 180;
					} else if ((paperSize != EPS_MSID_A3 && paperSize != EPS_MSID_B4 && paperSize != EPS_MSID_LEGAL) && duplex == EscprDef.EPS_DUPLEX_SHORT){
						image.rotate += 180;
					}
				}
			}
			if (bCancelPrinting == true) {
				throw new Exception();
			}
			// Elements 0 and 1 of the driver's printable area are passed to createImage as the
			// render width and height.
			int printable_rect[] = mEscprLib.get_printable_area();
			create.createImage(image, printable_rect[0], printable_rect[1], paperSize, layout, color);

			image.printImageFileName =image.decodeImageFileName;
		} catch (Exception e) {
			image.printImageFileName = null;
		}
		
		// Cleared on every path, so a later cancel does not call requestStop on a finished render.
		synchronized (mCancelLock) {
			mEPImageCreator = null;
		}

		return image.printImageFileName;
	}
}

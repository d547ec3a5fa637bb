/*
 * Prefetches the feeds and images behind each configured app section in the background and reports
 * progress in one status-bar notification. start spawns a low-priority runner thread that, for
 * each section the config contains, fills up to three levels of transactions and then runs them.
 * Level one holds top feeds whose finished runnables queue child images and detail feeds into
 * level two; detail feeds can queue images into level three. Each level runs on its own download
 * thread while the runner polls until every transaction in it is complete, and only then starts
 * the next level. Results arrive in onDataReady and onDataError on other threads; these find the
 * transaction by treating its id as an index into activeLevel and update the shared counters that
 * drive the progress notification.
 */
package com.zalralor.batchdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalralor.app_1588.About;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.music.MusicModel;
import com.zalralor.app_1588.news.NewsModel;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One eagerly built instance, reached through get(), receives the data callbacks for every feed
 * and image transaction it starts.
 */
public class BatchDownloadManager extends OnDataReadyAdapter {

	public static final String TAG = BatchDownloadManager.class.getName();
	
	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000), passed to each feed request so slow
	 * downloads are not cut off early.
	 */
	private static final int TRANSACTION_TIMEOUT = 1000 * 60 * 5;
	
	private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();
	
	/**
	 * Codes passed to sendNotification to choose which notification state is built.
	 */
	private static final int DOWNLOAD_STARTING = 0;
	private static final int DOWNLOAD_FINISHED = 1;
	private static final int DOWNLOAD_INTERRUPTED = 2;
	
	private ConfigManager confMan;
	private NotificationManager notificationMan;
	private NotificationCompat.Builder mBuilder;
	
	private Runnable updateProgress;
	private Handler handler;
	private Thread downloadThread;
	private Thread runnerThread;
	private boolean isRunning;
	
	/**
	 * The three levels are rebuilt by setupTransactions and then read and appended to from
	 * callback threads, which is why they are volatile.
	 */
	private volatile List<Transaction> firstLevel;
	private volatile List<Transaction> secondLevel;
	private volatile List<Transaction> thirdLevel;
	
	/**
	 * Whichever level is being run; the callbacks resolve their id argument against this list, so
	 * it must be set before a level starts.
	 */
	private volatile List<Transaction> activeLevel;
	/**
	 * Synchronized because the download thread adds to it while callback threads remove from it;
	 * its size is the download thread's throttle.
	 */
	private volatile List<Transaction> running;
	private volatile List<Transaction> retries;
	
	/**
	 * workDone counts finished units; totalWork is the progress denominator, and UpdateProgress
	 * divides one by the other.
	 */
	private volatile int workDone;
	private volatile int totalWork;
	private Activity activity;
	private long startTimeMs;
	
	private BatchDownloadManager() {
	    Log.i(TAG, "BatchDownloadManager() construction");
	    updateProgress = new UpdateProgress();
	    // Bound to the main looper so notifications and the isRunning updates posted from
	    // background threads run on the UI thread.
	    handler = new Handler(Looper.getMainLooper());
	    // totalWork starts at 500 and is only ever incremented, once per queued transaction, so it
	    // can never be zero when UpdateProgress divides by it.
	    totalWork = 500;
	    confMan = ConfigManager.get();
	    notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static BatchDownloadManager get() {
		return(INSTANCE);
	}
	
	/**
	 * Nothing happens when the network is down at call time; otherwise all preparation and
	 * downloading runs on runnerThread and this method returns at once.
	 */
	public void start(Activity launchingActivity) {
		activity = launchingActivity;
		if (Utils.isNetworkUp()) {
			runnerThread = ThreadFactory.newThread(new Runnable() {
				
				@Override
				public void run() {
			        // The start time is taken on the runner thread and read again by
			        // setupTransactions to log how long the whole batch took.
			        startTimeMs = System.currentTimeMillis();
			        handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            sendNotification(DOWNLOAD_STARTING);
                        }
                    });
			        Log.d(TAG, "Batch Download Starting");
			        isRunning = true;
			        setupTransactions();
				}
			}, Strings.build(TAG, "->runnerThread.start()"));
			// Minimum priority keeps the batch from competing with the UI thread.
			runnerThread.setPriority(Thread.MIN_PRIORITY);
			runnerThread.start();
		}
	}
	
	/**
	 * Only acts while a batch is marked running; interrupting runnerThread makes its current poll
	 * sleep throw, so each remaining level returns at once and the finished flag is not written.
	 */
	public void stop() {
		if (isRunning) {
	        // Pending progress updates are dropped first so a late one cannot overwrite the
	        // interrupted notification.
	        handler.removeCallbacks(updateProgress);
	        handler.post(new Runnable() {
	            
	            @Override
	            public void run() {
	                sendNotification(DOWNLOAD_INTERRUPTED);
	            }
	        });
			downloadThread.interrupt();
			runnerThread.interrupt();
			isRunning = false;
		}
	}
	
	/**
	 * Runs entirely on runnerThread and blocks until every section has been fully processed. Each
	 * section is prepared and then run through all three levels before the next section is
	 * prepared, so the level lists only ever hold one section's work.
	 */
	private void setupTransactions() {
		firstLevel = new ArrayList<Transaction>();
		secondLevel = new ArrayList<Transaction>();
		thirdLevel = new ArrayList<Transaction>();
		running = Collections.synchronizedList(new ArrayList<Transaction>());
		retries = new ArrayList<Transaction>();
		
		prepareCategories();
		// An empty first level is skipped here because no tab maps to a category section.
		if (!firstLevel.isEmpty()) {
			startTransactions();
		}
		
		if (confMan.hasSection("SpeakersViewController")) {
			prepareItems(5);
			startTransactions();
		}
		if (confMan.hasSection("DirectoryViewController")) {
		    prepareItems(6);
		    startTransactions();
		}
		if (confMan.hasSection("ItemsViewController")) {
			prepareItems(1);
			startTransactions();
		}
		if (confMan.hasSection("TourBusViewController")
				|| confMan.hasSection("SessionsViewController")) {
			prepareTour();
			startTransactions();
		}
		if (confMan.hasSection("AttendeesViewController")) {
			prepareAttendees();
			startTransactions();
		}
		if (confMan.hasSection("DiscViewController")) {
			prepareDiscography();
			startTransactions();
		}
		if (confMan.hasSection("FavoritesViewController")) {
			prepareFavorites();
			startTransactions();
		}
		if (confMan.hasSection("FeaturesViewController")) {
			prepareFeatures();
			startTransactions();
		}
		if (confMan.hasSection("MusicViewController")) {
			prepareMusic();
			startTransactions();
		}
		if (confMan.hasSection("NewsViewController")) {
			prepareNews();
			startTransactions();
		}
		if (confMan.hasSection("PhotosViewController")) {
			preparePhotos();
			startTransactions();
		}
		if (confMan.hasSection("LocationsViewController")) {
			prepareLocations();
			startTransactions();
		}

		prepareMiscellaneous();
		startTransactions();
		
		if (Thread.currentThread().isInterrupted()) {
			return; // stopped, or the network went: the batch is not finished
		}
		
		// Written only on an uninterrupted run, so the flag means every section went through all
		// of its levels.
		PreferenceManager pm = PreferenceManager.get();
		pm.setBoolean("batchDownloadFinished", true);
		
		// Example: 185000 ms gives 185000 / 60000 = 3 minutes and 185000 % 60000 = 5000 ms, which
		// is logged as 5 seconds.
		long duration = System.currentTimeMillis() - startTimeMs;
		long minutes = duration / 60000L ;
		long msRemainder = duration % 60000L;
		Log.i(TAG, Strings.build("Batch download has finished in -> ", String.valueOf(minutes), " minutes, ", String.valueOf(msRemainder / 1000L), " seconds"));
		
		// A queued progress update is removed so it cannot replace the finished notification after
		// it is shown.
		handler.removeCallbacks(updateProgress);
		handler.post(new Runnable() {
            
            @Override
            public void run() {
                sendNotification(DOWNLOAD_FINISHED);
                isRunning = false;
            }
        });
	}
	
	/**
	 * The order matters: level two only exists after level one's finished runnables have run, and
	 * level three after level two's. Each call blocks until its level is done, and the lists are
	 * cleared afterwards so the next section starts from empty levels.
	 */
	private void startTransactions() {
		activeLevel = firstLevel;
		beginLevelAndMonitor(activeLevel);
		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);
		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);

		clearTransactions();
	}
	
	private void clearTransactions() {
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}
	
	/**
	 * Runs one level and blocks the calling runner thread, polling every three seconds, until each
	 * transaction in the list reports complete. An empty list counts as finished at once.
	 */
	private void beginLevelAndMonitor(List<Transaction> transactionLevel) {
		// After an interruption, this check makes every later level of every remaining section
		// return without starting a download thread.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		runTransactions(transactionLevel);
		while (!isLevelFinished(transactionLevel)) {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				Log.w(TAG, "Batch download manager interrupted", e);
				// The interrupt flag is restored because catching InterruptedException clears it,
				// and the checks in this method and in setupTransactions depend on it.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	/**
	 * Returns true for an empty list and false as soon as one incomplete transaction is found.
	 */
	private boolean isLevelFinished(List<Transaction> list) {
		boolean finished = true;
		for (Transaction trx : list) {
			if (!trx.isComplete()) {
				finished = false;
				break;
			}
		}
		
		return(finished);
	}
	
	/**
	 * Starts a new download thread for the given level and returns at once; completion is detected
	 * by beginLevelAndMonitor polling, not by joining this thread.
	 */
	private void runTransactions(final List<Transaction> list) {
		// Factory is reset once per level, before any of the callbacks that add transactions to
		// the next level can run.
		Factory.resetIdGenerator();
		downloadThread = ThreadFactory.newThread(new Runnable() {
			
			@Override
			public void run() {
				Iterator<Transaction> itr = list.iterator();
				while (itr.hasNext() && !downloadThread.isInterrupted()) {
					// Throttles dispatch: a new transaction is executed only while five or fewer
					// are in flight. With five running it goes ahead and makes a sixth, so the
					// count stays near six.
					while (running.size() > 5) {
						Utils.sleep(250);
					}
					executeTransaction(itr.next());
					// Checked after each transaction so a lost connection stops the level between
					// items rather than during one.
					checkNetwork();
				}
			}
		}, Strings.build(TAG, "-> runTransactions().downloadThread"));
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}
	
	/**
	 * Starts one transaction asynchronously, or completes it immediately when nothing needs
	 * fetching. Fetched work reports back through onDataReady or onDataError with the transaction
	 * id as the argument.
	 */
	private void executeTransaction(Transaction trx) {
		final String url = trx.getUrl();
		switch (trx.getType()) {
			case DataFeed:
				// A feed found on disk is completed here without a callback, so its finished
				// runnable does not run and none of its child transactions are queued.
				final boolean onDisk = DataAccess.isOnDisk(url);
				if (onDisk) {
					trx.setComplete(true);
					workDone++;
				} else {
					// Added to running before the request starts so the throttle counts it while
					// it is in flight.
					running.add(trx);
					DataAccess dao = DataAccess.newInstance();
					dao.setSuspendTimeoutNotifications(true);
					dao.extendTImeout(TRANSACTION_TIMEOUT);
					dao.getFreshData(url, trx.getFeedType(), this, Integer.valueOf(trx.getId()));
				}
				break;
			case Image:
				final int id = trx.getId();
				boolean exists = ImageAccess.exists(url);
				// An empty URL is treated as done, so missing image fields in a feed row do not
				// block the level.
				if (Utils.isEmpty(url) || exists) {
					trx.setComplete(true);
					workDone++;
				} else {
					running.add(trx);
					Thread thread = ThreadFactory.newThread(new Runnable() {
						
						@Override
						public void run() {
							// The image is loaded only for its side effect; afterwards onDataReady
							// is called directly with a plain String, which is not a row model, so
							// no results are stored.
							getBitmapAndRecycle(url);
							// simulate listener
							onDataReady("image", "image", Integer.valueOf(id));
						}
					}, Strings.build(TAG, "->runTransactions(): Type.Image"));
					thread.setPriority(Thread.MIN_PRIORITY);
					thread.start();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Loads the image once and, if that gives null, tries once more. Each bitmap that comes back
	 * is recycled at once because only the load is wanted, not the pixels.
	 */
	private void getBitmapAndRecycle(String url) {
		ImageAccess images = ImageAccess.get();
		try {
			Bitmap bm = images.getImage(url);
			if (bm != null) {
				bm.recycle();
			} else {
				bm = images.getImage(url);
				if (bm != null) {
					bm.recycle();
				}
			}							
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is swallowed after a gc request, so the caller still reports the
			// image as done and the level can finish.
			System.gc();
		}
	}
	
	/**
	 * Gives the connection one five-second grace period; if it is still down, the batch is ended
	 * as interrupted.
	 */
	private void checkNetwork() {
		if (!Utils.isNetworkUp()) {
			Utils.sleep(5000);
		}
		if (!Utils.isNetworkUp()) {
	        handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {
			    
			    @Override
			    public void run() {
			        sendNotification(DOWNLOAD_INTERRUPTED);
			        isRunning = false;
			    }
			});
			// Interrupting runnerThread wakes its poll sleep, which then stops the remaining
			// levels and sections and skips the finished flag.
			downloadThread.interrupt();
			runnerThread.interrupt();
		}
	}
	
	/**
	 * Builds a fresh notification for the given state and stores the builder in mBuilder, which
	 * UpdateProgress then reuses. Every state posts under the same id, TAG.hashCode(), so each
	 * post replaces the previous notification.
	 */
	@SuppressLint("InlinedApi")
    private void sendNotification(int runConsts) {
        Context context = App.get();
       
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_download);
        
        // The large-icon dimension resource exists only from Honeycomb (API 11), so older devices
        // get the small icon alone.
        if (Versions.minHoneycomb()) {
            int notificationIconWidth = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
            mBuilder.setLargeIcon(GraphicsHelper.getScaledBitmap(R.drawable.icon, notificationIconWidth));
        }
        mBuilder.setContentTitle(context.getString(R.string.content_download));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        String statusMsg = context.getString(R.string.downloading_all_content);
        if (runConsts == DOWNLOAD_STARTING) {
            // While starting, the notification is ongoing, high priority and shows an
            // indeterminate bar. UpdateProgress later turns this into a real percentage on the
            // same builder.
            mBuilder.setOngoing(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setProgress(100, 0, true);
        } else if (runConsts == DOWNLOAD_FINISHED) {
            statusMsg = context.getString(R.string.downloading_content_finished);
            mBuilder.setAutoCancel(true);
            // A progress call with max 0 and indeterminate false removes the bar, and auto-cancel
            // lets a tap dismiss the final notification.
            mBuilder.setProgress(0, 0, false);
        } else if (runConsts == DOWNLOAD_INTERRUPTED) {
            statusMsg = context.getString(R.string.downloading_content_interrupted);
            mBuilder.setAutoCancel(true);
            mBuilder.setProgress(0, 0, false);
        }

        mBuilder.setTicker(statusMsg);
        mBuilder.setContentText(statusMsg);
        Intent notificationIntent = new Intent(context, Home.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing Home to the front instead of stacking a new
        // copy on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        mBuilder.setContentIntent(contentIntent);
        notificationMan.notify(TAG.hashCode(), mBuilder.build());
    }
	
	/**
	 * Queues one Categories feed per tab whose controller maps to a category section. When such a
	 * feed arrives, each of its rows adds its images and its item feed to level two. Tabs that map
	 * to the same section give duplicate feeds, because the list is not deduplicated.
	 */
	private void prepareCategories() {
		List<DataRow> tabs = confMan.getTabData();
		
		List<String> categorySectionControllers = new ArrayList<String>(); 
		for (DataRow tab : tabs) {
			String sectionController = tab.getValue(R.string.K_TAB_CONTROLLER);
			String categorySection = ConfigManager.getSectionForCategory(sectionController);
			if (!Utils.isEmpty(categorySection)) {
				categorySectionControllers.add(categorySection);
			}
		}
		
		for (String section : categorySectionControllers) {
			final Transaction trx = Factory.newTransaction(confMan.getCategoriesUrl(section), "Categories");
			firstLevel.add(trx);
			totalWork++;
			
			final String cat = section;
			Runnable finished = new Runnable() {
				
				@Override
				public void run() {
					// Runs inside onDataReady on a callback thread while level one is still
					// active, so these additions land in secondLevel before that level is started.
					for (DataRow row : trx.getResults()) {
						String featuredImgUrl = row.getValue(R.string.K_FEATURED_IMAGE);
						if (!Utils.isEmpty(featuredImgUrl)) {
							secondLevel.add(Factory.newTransaction(featuredImgUrl, Type.Image));
							totalWork++;
						}
						
						secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_ROW_IMAGE), Type.Image));
						totalWork++;
						
						String id = row.getValue(R.string.K_ID);
						String categoryItemUrl = confMan.getCategorizedSectionUrl(id, cat);
						// The item feed is queued only when both the row id and the resolved URL
						// are non-empty; the image transactions above are queued regardless.
						if (!Utils.isEmpty(id) && !Utils.isEmpty(categoryItemUrl)) {
							Transaction trxItems = Factory.newTransaction(categoryItemUrl, cat);
							secondLevel.add(trxItems);
							totalWork++;
						}
					}
				}
			};
			
			trx.setFinishedRunnable(finished);
		}
	}
	
	/**
	 * Queues the attendees feed; for each attendee it then queues the thumbnail and, when a
	 * country is present, the flag image for that country.
	 */
	private void prepareAttendees() {
		final Transaction trx = Factory.newTransaction(confMan.getAttendeesUrl("0"), "Attendees");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> details = trx.getResults();
				for (DataRow row : details) {
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_THUMBNAIL), Type.Image));
					totalWork++;
					
					String country = row.getValue(R.string.K_COUNTRY);
					if (!Utils.isEmpty(country)) {
						String flagUrl = confMan.getFlagUrl(country);
						secondLevel.add(Factory.newTransaction(flagUrl, Type.Image));
						totalWork++;
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the news feed; each news row then queues the model's featured image, a row image and
	 * a NewsDetail feed.
	 */
	private void prepareNews() {
		final Transaction trx = Factory.newTransaction(confMan.getNewsUrl(1, "0"), "News");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				NewsModel model = (NewsModel) trx.getDataModel();
				List<DataRow> news = trx.getResults();
				boolean isTwitter = false;
				String url;
				for (DataRow row : news) {
					url = model.getFeaturedImageUrl();
					if (!Utils.isEmpty(url)) {
						secondLevel.add(Factory.newTransaction(url, Type.Image));
						totalWork++;
					}
					// Twitter rows fetch the full-size image in place of the thumbnail, and their
					// detail feed is given a finished runnable that queues the thumbnail from the
					// detail's first row into level three.
					isTwitter = NewsModel.NewsTypes.twitter.toString().equals(model.getType(row));
					url = !isTwitter ? row.getValue(R.string.K_THUMBNAIL) : row.getValue(R.string.K_FULLSIZE);
					
					secondLevel.add(Factory.newTransaction(url, Type.Image));
					totalWork++;
					final Transaction detail = Factory.newTransaction(confMan.getNewsDetailUrl(row.getValue(R.string.K_GUID)), "NewsDetail");
					secondLevel.add(detail);
					totalWork++;
					
					if (isTwitter) {
						Runnable detailFinished = new Runnable() {
							
							@Override
							public void run() {
								// An empty detail result makes get(0) throw; onDataReady catches
								// and logs it, and the detail is still marked complete.
								String thumbUrl = detail.getResults().get(0).getValue(R.string.K_THUMBNAIL);
								thirdLevel.add(Factory.newTransaction(thumbUrl, Type.Image));
								totalWork++;
							}
						};
						detail.setFinishedRunnable(detailFinished);
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the photos feed; each row with a full-size path then queues two images, the thumbnail
	 * derived from that path and the full-size image itself.
	 */
	private void preparePhotos() {
		final Transaction trx = Factory.newTransaction(confMan.getPhotosUrl("0"), "Photos");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> photos = trx.getResults();
				for (DataRow row : photos) {
					String fullPath = row.getValue(R.string.K_FULLSIZE);
					if (!Utils.isEmpty(fullPath)) {
						String thumbPath = PhotosHelper.fullsizeToThumbnail(fullPath);
						secondLevel.add(Factory.newTransaction(thumbPath, Type.Image));
						totalWork++;
						secondLevel.add(Factory.newTransaction(fullPath, Type.Image));
						totalWork++;
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the features feed and one image per feature row.
	 */
	private void prepareFeatures() {
		final Transaction trx = Factory.newTransaction(confMan.getFeaturesUrl("0"), "Features");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> features = trx.getResults();
				for (DataRow row : features) {
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the locations feed. Each row adds its icon and a detail feed to level two, and each
	 * detail feed adds its first row's header image to level three.
	 */
	private void prepareLocations() {
		final Transaction trx = Factory.newTransaction(confMan.getLocationsUrl(null, null, "0"), "Locations");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> locations = trx.getResults();
				for (DataRow row : locations) {
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_ICON_IMGURL), Type.Image));
					totalWork++;
					
					final Transaction detail = Factory.newTransaction(confMan.getLocationsDetailUrl(row.getValue(R.string.K_ID)), "LocationsDetail");
					secondLevel.add(detail);
					totalWork++;
					
					Runnable detailFinished = new Runnable() {
						
						@Override
						public void run() {
							List<DataRow> details = detail.getResults();
							String headerUrl = details.get(0).getValue(R.string.K_IMGURL);
							thirdLevel.add(Factory.newTransaction(headerUrl, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the favorites index feed and one image per favorite row.
	 */
	private void prepareFavorites() {
		final Transaction trx = Factory.newTransaction(confMan.getFavoritesUrl("index", null), "Favorites");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> favorites = trx.getResults();
				for (DataRow row : favorites) {
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the tour feed. Each tour row adds a detail feed to level two, and each detail adds
	 * the flyer image from its first row to level three.
	 */
	private void prepareTour() {
		final Transaction trx = Factory.newTransaction(confMan.getToursUrl("0"), "Tour");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> tours = trx.getResults();
				for (DataRow row : tours) {
					String tourId = row.getValue(R.string.K_GUID);
					final Transaction preview = Factory.newTransaction(confMan.getToursDetailUrl(tourId), "TourDetail");
					secondLevel.add(preview);
					totalWork++;
					
					Runnable previewFinished = new Runnable() {
						
						@Override
						public void run() {
							List<DataRow> tourDetail = preview.getResults();
							thirdLevel.add(Factory.newTransaction(tourDetail.get(0).getValue(R.string.K_FLYER_IMAGE), Type.Image));
							totalWork++;
						}
					};
					preview.setFinishedRunnable(previewFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	private void prepareRoster() {
		final Transaction trx = Factory.newTransaction(confMan.getRosterUrl("0"), "Roster");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> roster = trx.getResults();
				for (DataRow row : roster) {
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_HEADSHOT), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the discography feed. Each disc adds its cover image and a detail feed to level two,
	 * and each detail adds the cover image from its first row to level three.
	 */
	private void prepareDiscography() {
		final Transaction trx = Factory.newTransaction(confMan.getDiscographyUrl("0"), "Discography");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> discs = trx.getResults();
				for (DataRow row : discs) {
					String coverFlow = row.getValue(R.string.K_CFIMAGE);
					secondLevel.add(Factory.newTransaction(coverFlow, Type.Image));
					totalWork++;
					
					final Transaction detail = Factory.newTransaction(confMan.getDiscographyDetailUrl(row.getValue(R.string.K_GUID)), "DiscographyDetail");
					secondLevel.add(detail);
					totalWork++;
					
					Runnable detailFinished = new Runnable() {
						
						@Override
						public void run() {
							List<DataRow> discData = detail.getResults();
							String thumb = discData.get(0).getValue(R.string.K_CFIMAGE);
							thirdLevel.add(Factory.newTransaction(thumb, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the items feed for the given item type, used for several sections. Each row adds its
	 * image and a detail feed to level two, and each detail adds the image from its first row to
	 * level three.
	 */
	private void prepareItems(int itemType) {
		final Transaction trx = Factory.newTransaction(confMan.getItemsUrl(itemType, "0"), "Items");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> items = trx.getResults();
				for (DataRow row : items) {
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_IMG), Type.Image));
					totalWork++;
					
					String guid = row.getValue(R.string.K_GUID);
					final Transaction detail = Factory.newTransaction(confMan.getItemsDetailUrl(guid), "ItemsDetail");
					secondLevel.add(detail);
					totalWork++;
					
					Runnable detailFinished = new Runnable() {
						
						@Override
						public void run() {
							List<DataRow> itemDetail = detail.getResults();
							String flyer = itemDetail.get(0).getValue(R.string.K_IMG);
							thirdLevel.add(Factory.newTransaction(flyer, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	private void prepareFanwall() {
		Transaction trxByDate = Factory.newTransaction(confMan.getCommentsUrl("fanwall", confMan.getAppId(), "1", 1), "FanWall");
		firstLevel.add(trxByDate);
		totalWork++;
		Transaction trxNearby = Factory.newTransaction(confMan.getCommentsUrl("fanwall", confMan.getAppId(), "1", -1), "FanWall");
		firstLevel.add(trxNearby);
		totalWork++;
	}
	
	private void prepareMenus() {
		final Transaction trx = Factory.newTransaction(confMan.getMenusUrl("index", null), "Menus");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> productRows = trx.getResults();
				for (DataRow product : productRows) {
					final Transaction child = Factory.newTransaction(confMan.getMenusUrl("section", product.getValue(R.string.K_GUID)), "MenusSection");
					firstLevel.add(child);
					totalWork++;
					
					Runnable finished2 = new Runnable() {
						
						@Override
						public void run() {
							List<DataRow> menuRows = trx.getResults();
							for (DataRow menuRow : menuRows) {
								final Transaction child = new Transaction();
								child.setFeedType("MenusItemDetail");
								child.setUrl(confMan.getMenusUrl("itemDetail", menuRow.getValue(R.string.K_GUID)));
								firstLevel.add(child);
								totalWork++;
							}
						}
					};
					child.setFinishedRunnable(finished2);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	private void prepareTopUsers() {
		prepareTopUserFiltered(R.string.ALL);
		prepareTopUserFiltered(R.string.MONTHLY);
		prepareTopUserFiltered(R.string.WEEKLY);
		prepareTopUserFiltered(R.string.DAILY);
	}
	
	private void prepareTopUserFiltered(int filter) {
		final Transaction trx = Factory.newTransaction(confMan.getTopUsersUrl(Keys.get(filter), 1), "TopUsers");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				List<DataRow> topUsersRows = trx.getResults();
				for (DataRow row : topUsersRows) {
					String profileImageUrl = row.getValue(R.string.K_PROFILE_IMAGE);
					secondLevel.add(Factory.newTransaction(profileImageUrl, Type.Image));
					totalWork++;
				}
			}
		};
		
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues the music feed. When it arrives, the header image from the model (if there is one)
	 * and a detail feed per row go to level two, and each detail adds its first row's thumbnail to
	 * level three.
	 */
	private void prepareMusic() {
		final Transaction trx = Factory.newTransaction(confMan.getMusicUrl("0"), "Music");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable() {
			
			@Override
			public void run() {
				MusicModel musicModel = (MusicModel) trx.getDataModel();
				// getDataModel returns whatever onDataReady stored, so a null model is skipped
				// here while the rows are still processed.
				if (musicModel != null) {
					if (!Utils.isEmpty(musicModel.getHeader())) {
						secondLevel.add(Factory.newTransaction(musicModel.getHeader(), Type.Image));
						totalWork++;
					}
				}
				
				List<DataRow> musicRows = trx.getResults();
				for (DataRow musicRow : musicRows) {
					final Transaction detail = Factory.newTransaction(confMan.getMusicDetailUrl(musicRow.getValue(R.string.K_GUID)), "MusicDetail");
					secondLevel.add(detail);
					totalWork++;
					
					Runnable detailFinished = new Runnable() {
						
						@Override
						public void run() {
							List<DataRow> detailRows = detail.getResults();
							String thumbUrl = detailRows.get(0).getValue(R.string.K_THUMBNAIL);
							thirdLevel.add(Factory.newTransaction(thumbUrl, Type.Image));
							totalWork++;
						}
					};
					
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Adds the app icon, at the About screen's size, and every theme background image to level
	 * one; setupTransactions runs these last, after all sections.
	 */
	private void prepareMiscellaneous() {
		String appIconUrl = confMan.getApplicationImageUrl(About.IMG_WIDTH, About.IMG_HEIGHT);
		firstLevel.add(Factory.newTransaction(appIconUrl, Type.Image));
		totalWork++;
		
		Iterable<String> backgroundImages = ThemeManager.get().getBackgroundUrls();
		for (String backgroundImage : backgroundImages) {
			firstLevel.add(Factory.newTransaction(backgroundImage, Type.Image));
			totalWork++;
		}
	}
	
	/**
	 * Names the active level by comparing references, not contents; if activeLevel matches none of
	 * the three lists, only the prefix is returned.
	 */
	private String buildLevelLogString() {
		StringBuilder sb = new StringBuilder("Active Level: ");
		if (activeLevel == firstLevel) {
			sb.append("1st level");
		} else if (activeLevel == secondLevel) {
			sb.append("2nd level");
		} else if (activeLevel == thirdLevel) {
			sb.append("3rd level");
		}
		
		return(sb.toString());
	}
	
	private void logWork() {
		Log.d(TAG, Strings.build("Batch work done: ", String.valueOf(workDone), " of ", String.valueOf(totalWork)));
	}
	
	/**
	 * Handles a failed feed: the transaction is retried once, and a second failure counts it as
	 * done so its level can finish. Any exception while doing so, such as an argument that does
	 * not index activeLevel, is logged and ignored.
	 */
	@Override
	public void onDataError(Exception e, String type, Object arg) {
		try {
			int pos = (Integer) arg;
			// The callback argument is the transaction id, used directly as its position in the
			// level being run.
			Transaction trx = activeLevel.get(pos);
			running.remove(trx);
			
			// The retries list is never cleared, so membership means this exact transaction has
			// already been retried once.
			if (!retries.contains(trx)) {
				Log.w(TAG, "Retrying batch transaction: " + trx.getUrl());
				retries.add(trx);
				executeTransaction(trx);
			} else {
				Log.e(TAG, "Batch transaction failed: " + trx.getUrl());
				workDone++;
				logWork();
				// Marking a failed transaction complete is what lets beginLevelAndMonitor move
				// past it; its finished runnable does not run, so its children are not queued.
				trx.setComplete(true);
				Log.e(TAG, buildLevelLogString(), e);
				// Progress is posted on every fifth unit, for example when workDone reaches 5, 10
				// or 15, so the notification is not rebuilt on each callback.
				if (workDone % 5 == 0) {
				    handler.post(updateProgress);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, buildLevelLogString(), ex);
		}
	}
	
	/**
	 * Handles a successful feed or image: it counts the work, stores the rows and model, runs the
	 * finished runnable, and only then marks the transaction complete.
	 */
	@Override
	public void onDataReady(Object data, String type, Object arg) {
		try {
			// Counted before the lookup, so the unit is counted even if the lookup below throws.
			workDone++;
			logWork();
			int pos = (Integer) arg;
			Transaction trx = activeLevel.get(pos);
			running.remove(trx);
			
			// Only row models add rows to the results; image callbacks pass a String and leave the
			// results unchanged.
			if (data instanceof AbstractDataRowModel) {
				AbstractDataRowModel model = (AbstractDataRowModel) data;
				trx.getResults().addAll(model.getData());
				Log.v(TAG, "Model count: type=" + type + ", count=" + trx.getResults().size());
			}
			trx.setDataModel(data);
			Runnable finished = trx.getFinishedRunnable();
			if (finished != null) {
				try {
					// A finished runnable that throws, for example on an empty detail result, is
					// logged here so the transaction below is still marked complete.
					finished.run();
				} catch (Exception ex) {
					Log.e(TAG, buildLevelLogString(), ex);
				}
			}
			
			// Completing after the finished runnable means that, by the time the monitor sees this
			// level as done, the next level already holds all of this transaction's children.
			trx.setComplete(true);
			if (workDone % 5 == 0) {
			    handler.post(updateProgress);
			}
		} catch (Exception e) {
			Log.e(TAG, buildLevelLogString(), e);
		}
	}
	
	/**
	 * Runs on the main thread and turns the counters into a determinate percentage on the
	 * notification built by sendNotification.
	 */
	private class UpdateProgress implements Runnable {
        
        @Override
        public void run() {
		    BigDecimal workSoFar = new BigDecimal(workDone);
		    BigDecimal total = new BigDecimal(totalWork);
		    // Rounded to two decimals half-up before scaling, so 37 of 510 gives 0.0725, which
		    // rounds to 0.07 and shows as 7.
		    BigDecimal percent = workSoFar.divide(total, 2, BigDecimal.ROUND_HALF_UP);
		    int percentNotificationFormat = percent.multiply(new BigDecimal(100)).intValue();
		    // Values above 95 are not shown; the bar stays at its last value until the finished or
		    // interrupted notification replaces it.
		    if (percentNotificationFormat <= 95) {
		    	// mBuilder is null until the first sendNotification, so a progress post before
		    	// then is skipped.
		    	if (mBuilder != null) {
			    	mBuilder.setProgress(100, percentNotificationFormat, false);
			        notificationMan.notify(TAG.hashCode(), mBuilder.build());
		    	}
		    }
	    }
    }
}

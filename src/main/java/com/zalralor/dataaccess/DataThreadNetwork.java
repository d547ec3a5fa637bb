/*
 * Builds a data row model chosen by a type string, writes it to a disk file named after an integer
 * key, and reports the outcome to a listener, all on its own thread. run() picks one model
 * constructor for the URL, stores the model through FileSystemAccessor with one retry, then calls
 * onCacheReady or onCacheError. Any Exception thrown along the way goes through onException to the
 * same listener. The listener is invoked directly from run(), so it executes on this worker thread
 * rather than the caller's.
 */
package com.zalralor.dataaccess;

import android.util.Log;

import com.zalralor.app_1588.attendees.AttendeesModel;
import com.zalralor.app_1588.badges.BadgesModel;
import com.zalralor.app_1588.badges.BadgesPreviewModel;
import com.zalralor.app_1588.categories.CategoriesModel;
import com.zalralor.app_1588.fanwall.CommentsModel;
import com.zalralor.app_1588.features.FeaturesModel;
import com.zalralor.app_1588.geofencing.GeoFencingModel;
import com.zalralor.app_1588.goldenticket.GoldenTicketModel;
import com.zalralor.app_1588.home.HomeModel;
import com.zalralor.app_1588.interactivemap.InteractiveMapModel;
import com.zalralor.app_1588.items.ExtrasModel;
import com.zalralor.app_1588.items.ItemsModel;
import com.zalralor.app_1588.locations.LocationsModel;
import com.zalralor.app_1588.menus.MenusItemModel;
import com.zalralor.app_1588.menus.MenusModel;
import com.zalralor.app_1588.menus.MenusSectionModel;
import com.zalralor.app_1588.music.DiscographyModel;
import com.zalralor.app_1588.music.MusicModel;
import com.zalralor.app_1588.news.NewsModel;
import com.zalralor.app_1588.photos.PhotocardsModel;
import com.zalralor.app_1588.photos.PhotosModel;
import com.zalralor.app_1588.polls.PollsModel;
import com.zalralor.app_1588.recentactivity.RecentActivityModel;
import com.zalralor.app_1588.sports.AthleteModel;
import com.zalralor.app_1588.topusers.TopUsersModel;
import com.zalralor.app_1588.tour.TourDetailModel;
import com.zalralor.app_1588.tour.TourGoingUsersModel;
import com.zalralor.app_1588.tour.TourModel;
import com.zalralor.app_1588.tour.TourPhotosModel;
import com.zalralor.app_1588.user.FriendsModel;
import com.zalralor.app_1588.user.MessagesModel;
import com.zalralor.app_1588.user.UserProfileModel;
import com.zalralor.app_1588.videos.LivestreamModel;
import com.zalralor.app_1588.videos.PlaylistModel;
import com.zalralor.app_1588.videos.UstreamModel;
import com.zalralor.app_1588.videos.VideosModel;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.InAppPurchaseListModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.SearchModel;
import com.zalralor.models.StoreModel;
import com.zalralor.models.UpdatesModel;

/**
 * Thread that loads the data model for a given type, caches it to disk
 * and reports the result through a callback.
 *
 */
public class DataThreadNetwork extends Thread{

	public static final String TAG = DataThreadNetwork.class.getName();

	/**
	 * Assigned at most once in run(); it stays null when the type matches no branch, and the null
	 * check further down turns that into an error callback.
	 */
	private AbstractDataRowModel dataModel;
	
	private OnNetworkDataListener callback;
	
	/**
	 * Caller-supplied value handed back unchanged in every callback so the listener can tell
	 * requests apart.
	 */
	private Object arg;

	private String url;
	
	private String type;
	
	/**
	 * Serves both as the cache filename, through String.valueOf, and as the request id in
	 * callbacks; a null key yields the filename "null".
	 */
	private Integer key;
	
	
	/**
	 * Only stores its arguments; nothing is built or written until start() runs run() on the new
	 * thread, while calling run() directly would do the work on the caller's thread.
	 */
	public DataThreadNetwork(String url, String type, OnNetworkDataListener callback, Integer key, Object arg) {
		// The thread name is built from TAG and the type, so logs and thread dumps show which load
		// a thread belongs to.
		super( Strings.build(new String[]{TAG, "->", type}) );
		this.url		= url;
		this.type 		= type;
		this.callback 	= callback;
		this.key  		= key;
		this.arg		= arg;
	}

	@Override
	public void run(){
		
		try{
		    // Dispatch uses exact, case-sensitive matches, and several types share one model
		    // class, for example "Speakers" and "Directory" both build an ItemsModel. A null type
		    // throws NullPointerException here, which the general catch reports through
		    // onException.
		    if( type.equals("Roster") ){
			    dataModel = new AthleteModel(url);
		    }else if(type.equals("Attendees") ){
			    dataModel = new AttendeesModel(url);
		    }else if( type.equals("Badges") ){
			    dataModel = new BadgesModel(url);
		    }else if( type.equals("BadgesDetail") ){
			    dataModel = new BadgesPreviewModel(url);
		    }else if( type.equals("Categories") ){
			    dataModel = new CategoriesModel(url);
		    }else if( type.equals("FanWall")  ||  type.equals("Comments")  ||  type.equals("CommentsReplies")){
			    dataModel = new CommentsModel(url);
		    }else if( type.equals("Discography")  ||  type.equals("DiscographyDetail") ){
			    dataModel = new DiscographyModel(url);
		    }else if( type.equals("Extras") ){
			    dataModel = new ExtrasModel(url);
		    }else if( type.equals("Favorites") ){
			    dataModel = new FavoritesModel(url);
		    }else if( type.equals("Features")  ||  type.equals("FeaturesCategories") ){
			    dataModel = new FeaturesModel(url);
		    }else if( type.equals("Friends") ){
			    dataModel = new FriendsModel(url);
		    }else if( type.equals("GeoFencing") ){
			    dataModel = new GeoFencingModel(url);
		    }else if( type.equals("GoldenTicketDialog") ){
			    dataModel = new GoldenTicketModel(url);
		    }else if( type.equals("Home") ){
			    dataModel = new HomeModel(url);
		    }else if( type.equals("Items")  ||  type.equals("ItemsDetail")  ||  type.equals("Speakers")  ||  type.equals("Directory") ){
			    dataModel = new ItemsModel(url);
		    }else if( type.equals("InAppPurchaseList") ){
			    dataModel = new InAppPurchaseListModel(url);
		    }else if( type.equals("Links") ){
			    dataModel = new LinksModel(url);
		    }else if( type.equals("Livestream") ){
			    dataModel = new LivestreamModel(url);
		    }else if( type.equals("Locations")  ||  type.equals("LocationsDetail") ){
			    dataModel = new LocationsModel(url);
		    }else if( type.equals("Menus") ){
			    dataModel = new MenusModel(url);
		    }else if( type.equals("MenusItemDetail") ){
			    dataModel = new MenusItemModel(url);
		    }else if( type.equals("MenusSection") ){
			    dataModel = new MenusSectionModel(url);
		    }else if( type.equals("Messages")  ||  type.equals("MessagesReplies") ){
			    dataModel = new MessagesModel(url);
		    }else if( type.equals("Music")  ||  type.equals("MusicDetail") ){
			    dataModel = new MusicModel(url);
		    }else if( type.equals("News")  ||  type.equals("NewsDetail")  ||  type.equals("Twitter")  ||  type.equals("TwitterDetail") ){
			    dataModel = new NewsModel(url);
		    }else if( type.equals("PhotocardsGallery") ){
			    dataModel = new PhotocardsModel(url);
		    }else if( type.equals("Photos") ){
			    dataModel = new PhotosModel(url);
		    }else if( type.equals("Playlist") ){
			    dataModel = new PlaylistModel(url);
		    }else if( type.equals("Polls")  ||  type.equals("PollsDetail") ){
			    dataModel = new PollsModel(url);
		    }else if( type.equals("RecentActivity") ){
			    dataModel = new RecentActivityModel(url);
		    }else if( type.equals("SearchResults") ){
			    dataModel = new SearchModel(url);
		    }else if( type.equals("Store") ){
			    dataModel = new StoreModel(url);
		    }else if( type.equals("TopUsers") ){
			    dataModel = new TopUsersModel(url);
		    }else if( type.equals("Tour")  ||  type.equals("Sessions") ){
			    dataModel = new TourModel(url);
		    }else if( type.equals("TourGoingUsers") ){
			    dataModel = new TourGoingUsersModel(url);
		    }else if( type.equals("TourPhotos") ){
			    dataModel = new TourPhotosModel(url);
		    }else if( type.equals("TourDetail")  ||  type.equals("TourDetail") ){
			    dataModel = new TourDetailModel(url);
		    }else if( type.equals("Updates") ){
			    dataModel = new UpdatesModel(url);
		    }else if( type.equals("InteractiveMapPreload") ){
			    dataModel = new InteractiveMapModel(url);
		    }else if( type.equals("UserProfile")  ||  type.equals("UserAccount") ){
			    dataModel = new UserProfileModel(url);
		    }else if( type.equals("Ustream") ){
			    dataModel = new UstreamModel(url);
		    }else if( type.equals("Videos")  ||  type.equals("VideosDetail") ){
			    dataModel = new VideosModel(url);
		    } 
		    
		    // The filename is the key's decimal text, e.g. key 42 gives "42", so two threads
		    // started with the same key write to the same file name.
		    String filename = String.valueOf(key);
            FileSystemAccessor files = FileSystemAccessor.get();
            
            if( dataModel != null ){
                // A failed write is retried exactly once; if the second attempt also fails it is
                // only logged, and the callback below still reports success when data is present,
                // so disk failures never reach the listener.
                boolean success = files.putObjectToFile(filename, dataModel);
                
                if( !success ){
                    Log.e(TAG, Strings.build(new String[]{"FAILURE PUT TO DISK. ", "retrying for type -> ", dataModel.getClass().getName()}));
                    success = files.putObjectToFile(filename, dataModel);
                    
                    if( !success )
                        Log.e(TAG, Strings.build(new String[]{"aborting for type -> ", dataModel.getClass().getName()}));
                }
            }

            // Without a listener the model is still built and written to disk, but nothing is
            // reported.
            if( callback != null ){
                
                if( dataModel == null ){
                    Log.e(TAG, Strings.build(new String[]{"DataModel is Null",", make sure the right model type (",type,") was set."}));
                    // This error callback passes the filename in both trailing string positions,
                    // whereas onCacheReady and onException pass url and type there.
                    callback.onCacheError(new Exception("DataModel is Null"), key, filename, filename, arg);
                }else{
                    
                    // Data that Utils.isEmpty reports as empty becomes a "Zero Records" error
                    // unless the model forces readiness; an empty model with isDataReadyForced()
                    // true still goes to onCacheReady.
                    if(  Utils.isEmpty( dataModel.getData() )  &&  !dataModel.isDataReadyForced() )
                        callback.onCacheError(new Exception("Zero Records"), key, filename, filename, arg);
                    else
                        callback.onCacheReady(dataModel, key, url, type, arg);
                }
            }
        }catch(ClassCastException e){
            // This catch has to stay ahead of the Exception catch, since the subclass clause would
            // otherwise be unreachable and fail to compile.
            onException(Strings.build(new String[]{"CLASS CAST EXCEPTION for type->", type}), e);
        }catch( Exception e ){
            // Only Exception subclasses are caught, so an Error such as OutOfMemoryError escapes
            // run() and no callback is made.
            onException("General Exception caught in DataThreadNetwork", e);
        }
	}
	
	/**
	 * Logs the message with the stack trace, then forwards the exception to the listener with the
	 * url and type, giving it the same key and arg as a normal result.
	 */
	private void onException(String message, Exception e) {
	    Log.e(TAG, message, e);
	    if( callback != null )
	        callback.onCacheError(e, key, url, type, arg);
    }	
}

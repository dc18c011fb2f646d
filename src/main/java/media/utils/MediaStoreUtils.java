/*
 * Looks up, deletes and makes thumbnails for entries in the device media store, where an int code
 * picks the kind: 0 image, 1 video, 2 audio. The per-kind public wrappers all pass into four
 * generic methods. Each builds a MediaStoreItem for the kind, which supplies its content URI, a
 * three-column projection (id, display name, data path) and an id-descending sort order, then
 * queries or deletes through the Activity. Failures are caught and printed, so callers get null or
 * an empty string back rather than an exception.
 */
package media.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

import media.core.MediaMetadataRetriever;

@TargetApi(8)
public class MediaStoreUtils {
	
	@SuppressWarnings("deprecation")
	public static String getImagePathById(Activity mContext,String id) {
		return getMediaStorePathById(mContext,0,id);
	}
	
	@SuppressWarnings("deprecation")
	public static String getVideoPathById(Activity mContext,String id) {
		return getMediaStorePathById(mContext,1,id);
	}
	
	@SuppressWarnings("deprecation")
	public static String getAudioPathById(Activity mContext,String id) {
		return getMediaStorePathById(mContext,2,id);
	}
	
	// mediaType: 0 image, 1 video, 2 audio
	@SuppressWarnings("deprecation")
	public static String getMediaStorePathById(Activity mContext,int mediaType,String id) {
		// Returns the DATA column, index 2 of the projection, from the row whose _ID equals id. If
		// the query fails or finds no row, it returns null, because getString on an empty cursor
		// throws and the catch below swallows it.
		String path = null;
		try {
			MediaStoreItem item = new MediaStoreItem(mediaType);
			String selection = null;
			// A mediaType outside 0 to 2 leaves this selection null, and MediaStoreItem also
			// leaves its uri and projection null.
			switch(mediaType) {
				case 0:
					selection = Media._ID+"=?";
					break;
				case 1:
					selection = MediaStore.Video.Media._ID+"=?"; 
					break;
				case 2:
					selection = MediaStore.Audio.Media._ID+"=?";
					break;
			}
			String[] selectionArgs = { id };
			// managedQuery ties the cursor to the Activity's lifecycle, so it is not closed here.
			Cursor cursor = mContext.managedQuery(item.uri, item.projection, selection, selectionArgs, null);
			if(cursor != null) {
				cursor.moveToFirst();
				path = cursor.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * An unknown name makes the lookup return an empty string, and deleteMediaStoreById skips
	 * empty ids, so nothing is deleted in that case.
	 */
	public static void deleteImageByDisplayName(Activity mContext, String displayName) {
		String id = getMediaStoreIdByDisplayName(mContext,0,displayName);
		deleteMediaStoreById(mContext,0,id);
	}
	
	public static void deleteVideoByDisplayName(Activity mContext, String displayName) {
		String id = getMediaStoreIdByDisplayName(mContext,1,displayName);
		deleteMediaStoreById(mContext,1,id);
	}
	
	public static void deleteAudioByDisplayName(Activity mContext, String displayName) {
		String id = getMediaStoreIdByDisplayName(mContext,2,displayName);
		deleteMediaStoreById(mContext,2,id);
	}
	
	public static String getImageIdByDisplayName(Activity mContext,String displayName) {
		return getMediaStoreIdByDisplayName(mContext,0,displayName);
	}
	
	public static String getVideoIdByDisplayName(Activity mContext,String displayName) {
		return getMediaStoreIdByDisplayName(mContext,1,displayName);
	}
	
	public static String getAudioIdByDisplayName(Activity mContext,String displayName) {
		return getMediaStoreIdByDisplayName(mContext,2,displayName);
	}
	
	public static String getLatestImageId(Activity mContext) {
		return getLatestMediaStoreId(mContext,0);
	}
	
	public static String getLatestVideoId(Activity mContext) {
		return getLatestMediaStoreId(mContext,1);
	}
	
	public static String getLatestAudioId(Activity mContext) {
		return getLatestMediaStoreId(mContext,2);
	}
	
	public static void deleteImageById(Activity mContext, String id) {
		deleteMediaStoreById(mContext,0,id);
	}
	
	public static void deleteVideoById(Activity mContext, String id) {
		deleteMediaStoreById(mContext,1,id);
	}
	
	public static void deleteAudioById(Activity mContext, String id) {
		deleteMediaStoreById(mContext,2,id);
	}
	
	@SuppressWarnings("deprecation")
	public static String getMediaStoreIdByDisplayName(Activity mContext,int mediaType, String displayName) {
		// Starts as an empty string rather than null, so a failed or empty lookup yields "", which
		// the delete path checks for.
		String id = "";
		try {
			// The two-argument constructor is the form whose selection and selectionArgs match on
			// display name. There is no sort order, so if several rows share the name, the first
			// row the provider returns wins, and column 0 is its _ID.
			MediaStoreItem item = new MediaStoreItem(mediaType,displayName);
			Cursor cursor = mContext.managedQuery(item.uri, item.projection, item.selection, item.selectionArgs, null);
			if(cursor != null) {
				cursor.moveToFirst();
				id = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	@SuppressWarnings("deprecation")
	public static String getLatestMediaStoreId(Activity mContext,int mediaType) {
		String id = "";
		try {
			MediaStoreItem item = new MediaStoreItem(mediaType);
			// With no filter and the item's _ID DESC order, the row with the highest id comes
			// first.
			Cursor cursor = mContext.managedQuery(item.uri, item.projection, null, null, item.sortOrder);
			if(cursor != null) {
				cursor.moveToFirst();
				id = cursor.getString(0);		
				// closeCursor may skip the close on some devices, so the isClosed check below
				// decides whether to detach the cursor from the Activity.
				closeCursor(cursor);
				// The activity must not requery a cursor closed here when it restarts.
				if(cursor.isClosed()) mContext.stopManagingCursor(cursor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	@SuppressWarnings("deprecation")
	public static void deleteMediaStoreById(Activity mContext, int mediaType, String id) {
		try {
			// An empty id, such as a failed display-name lookup returns, is skipped, so no delete
			// runs with an empty key.
			if(!TextUtils.isEmpty(id)) {
				MediaStoreItem item = new MediaStoreItem(mediaType);
				ContentResolver cr = mContext.getContentResolver();
				// The uri picks the image, video or audio table, and the row is matched on its _id
				// column.
				cr.delete(item.uri,"_id=?", new String[] { id });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
	        Bitmap bitmap = null;
	        // Takes a MICRO_KIND frame, then scales and center-crops it to width by height.
	        // OPTIONS_RECYCLE_INPUT recycles the first bitmap once the sized copy exists.
	        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
	                Thumbnails.MICRO_KIND);
	        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
	                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	        return bitmap;
	}

	/**
	 * The switch fills only codes 0, 1 and 2, and any other code leaves uri, projection, selection
	 * and sortOrder null. The projection order is id, display name, data, and the getString(0) and
	 * getString(2) calls above rely on it.
	 */
	static final class MediaStoreItem {
		int mediaType;
		String selection = null;
		String[] selectionArgs = null;
		String[] projection = null;
		String sortOrder = null;
		Uri uri = null;
		
		public MediaStoreItem(int mediaType) {
			// Passes the DISPLAY_NAME column name as the display name, so selectionArgs holds that
			// column name. Every caller of this form supplies its own selection or none.
			this(mediaType,Media.DISPLAY_NAME);
		}
		
		public MediaStoreItem(int mediaType,String displayName) {
			this.mediaType = mediaType;
			selectionArgs = new String[] { displayName };
			switch(mediaType) {
			case 0:
				selection = Media.DISPLAY_NAME+"=?";
				projection = new String[] { Media._ID, Media.DISPLAY_NAME, Media.DATA };
				uri = Media.EXTERNAL_CONTENT_URI;
				sortOrder = Media._ID+" DESC";
				break;
			case 1:
				selection = MediaStore.Video.Media.DISPLAY_NAME+"=?"; 
				projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA };
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				sortOrder = MediaStore.Video.Media._ID+" DESC";
				break;
			case 2:
				selection = MediaStore.Audio.Media.DISPLAY_NAME+"=?";
				projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA };
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				sortOrder = MediaStore.Audio.Media._ID+" DESC";
				break;
			}
		}
	}
	
	/**
	 * 根据音频文件的地址，获取音频文件的cover的bitmap
	 * @param filePath 音频文件
	 * @return
	 */
	public static Bitmap createAlbumThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setMode(1);
			retriever.setDataSource(filePath);
			byte[] data = retriever.extractAlbumArt();
			// When the file has no embedded art, data is null and data.length throws a
			// NullPointerException. The RuntimeException catch absorbs it, so the method returns
			// null.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException ex) {
			// Unreadable file or no album art
		} catch (RuntimeException ex) {
			// Unreadable file or no album art
		} finally {
			try {
				// Runs in finally so the retriever is released whether or not extraction
				// succeeded.
				retriever.release();
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}
	
	/**
	 * 关闭Cursor，防止内存泄露。
	 * 部分机型不关闭。
	 * @param cursor
	 */
	public static void closeCursor(Cursor cursor) {
		try {
			if(canCloseCursor() && cursor != null)
				cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static boolean canCloseCursor() {
		// On this one model the close is skipped, so callers cannot assume the cursor is closed
		// after closeCursor returns.
		if(Build.MODEL.equalsIgnoreCase("HUAWEI G520-0000"))
			return false;
		return true;
	}
}

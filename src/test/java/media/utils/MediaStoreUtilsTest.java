/*
 * Tests MediaStoreUtils against an in-memory SQLite content provider registered under MediaStore's
 * authority. The provider's images, video and audio tables are filled before each test. A shadow
 * MediaMetadataRetriever returns embedded pictures from a static map keyed by path. The tests
 * cover lookups by id, by display name and of the latest id, deletions, album art and a scaled
 * video thumbnail.
 */
package media.utils;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreUtilsTest.RetrieverWithPictures.class)
public class MediaStoreUtilsTest {

	/** Plays Android's media provider: one table a kind, with _id, _display_name and _data. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database that lives as long as the provider, with
			// one table per media kind.
			db = SQLiteDatabase.create(null);
			for (String kind : new String[] { "images", "video", "audio" })
				db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT)");
			return true;
		}

		private static String table(Uri uri) {
			// The second path segment names the table. For the external images URI the segments
			// are external, images and media, which gives images.
			return uri.getPathSegments().get(1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the URI, as a content provider's insert returns it.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// No update is counted, so every call reports 0 rows changed.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Plays Android's retriever for embedded pictures, which Robolectric's does not give. */
	@Implements(android.media.MediaMetadataRetriever.class)
	public static class RetrieverWithPictures extends ShadowMediaMetadataRetriever {
		/**
		 * Static and shared across instances; the key is the exact path given to setDataSource.
		 */
		static final Map<String, byte[]> PICTURES = new HashMap<String, byte[]>();
		private String path;

		@Override
		@Implementation
		protected void setDataSource(String path) {
			this.path = path;
			// Calling super keeps the base shadow's source, so metadata and frames added through
			// it for that path are still found.
			super.setDataSource(path);
		}

		@Implementation
		protected byte[] getEmbeddedPicture() {
			// A path with no entry gives null, which is the no-cover case.
			return PICTURES.get(path);
		}
	}

	private Activity activity;

	private void add(Uri uri, long id, String name) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("_display_name", name);
		// _data is /sdcard/media/ plus the name, and that is what the path lookups must return.
		values.put("_data", "/sdcard/media/" + name);
		activity.getContentResolver().insert(uri, values);
	}

	@Before
	public void fillTheProvider() {
		// The provider is registered before the activity's resolver first uses it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// In each kind the last-added row also has the highest id, so the latest ids here are 5, 3
		// and 4.
		add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "a.jpg");
		add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5, "b.jpg");
		add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, "v.mp4");
		add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, "w.mp4");
		add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4, "s.mp3");
	}

	@Test
	public void lookupsByIdNameAndAge() {
		assertEquals("/sdcard/media/b.jpg", MediaStoreUtils.getImagePathById(activity, "5"));
		assertEquals("/sdcard/media/v.mp4", MediaStoreUtils.getVideoPathById(activity, "2"));
		assertEquals("/sdcard/media/s.mp3", MediaStoreUtils.getAudioPathById(activity, "4"));
		// A missing id gives null, while a missing display name gives an empty string.
		assertNull(MediaStoreUtils.getImagePathById(activity, "99"));

		assertEquals("1", MediaStoreUtils.getImageIdByDisplayName(activity, "a.jpg"));
		assertEquals("3", MediaStoreUtils.getVideoIdByDisplayName(activity, "w.mp4"));
		assertEquals("4", MediaStoreUtils.getAudioIdByDisplayName(activity, "s.mp3"));
		assertEquals("", MediaStoreUtils.getImageIdByDisplayName(activity, "none.jpg"));

		assertEquals("5", MediaStoreUtils.getLatestImageId(activity));
		assertEquals("3", MediaStoreUtils.getLatestVideoId(activity));
		assertEquals("4", MediaStoreUtils.getLatestAudioId(activity));
	}

	@Test
	public void deletesByIdAndByName() {
		MediaStoreUtils.deleteImageById(activity, "5");
		// With 5 gone, the latest image falls back to 1. Deleting an unknown name changes nothing,
		// and an emptied table gives an empty string.
		assertEquals("1", MediaStoreUtils.getLatestImageId(activity));
		MediaStoreUtils.deleteVideoByDisplayName(activity, "w.mp4");
		assertEquals("2", MediaStoreUtils.getLatestVideoId(activity));
		MediaStoreUtils.deleteAudioByDisplayName(activity, "none.mp3");
		assertEquals("4", MediaStoreUtils.getLatestAudioId(activity));
		MediaStoreUtils.deleteAudioById(activity, "4");
		assertEquals("", MediaStoreUtils.getLatestAudioId(activity));
	}

	@Test
	public void albumArtAndVideoThumbnail() throws Exception {
		Bitmap cover = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.PNG, 100, png);
		// PNG bytes of an 8×6 bitmap are stored under the path, so the shadow returns them as the
		// embedded picture.
		RetrieverWithPictures.PICTURES.put("/music/with-cover.mp3", png.toByteArray());
		Bitmap art = MediaStoreUtils.createAlbumThumbnail("/music/with-cover.mp3");
		assertNotNull(art);
		assertNull(MediaStoreUtils.createAlbumThumbnail("/music/no-cover.mp3"));

		// Android reads the size and length first, then takes the frame from the middle.
		String clip = "/video/clip.mp4";
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// Frame times are in microseconds, so 1,000,000 is the middle of the 2000 ms clip. The
		// 80×60 frame is then scaled to the requested 64×48.
		ShadowMediaMetadataRetriever.addFrame(clip, 1000000L, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		Bitmap thumbnail = MediaStoreUtils.getVideoThumbnail("/video/clip.mp4", 64, 48);
		assertEquals(64, thumbnail.getWidth());
		assertEquals(48, thumbnail.getHeight());
	}
}

package media.core;

/**
 * Reads a media file's metadata through Android's android.media.MediaMetadataRetriever.
 */
public class MediaMetadataRetriever {
	private final android.media.MediaMetadataRetriever mRetriever = new android.media.MediaMetadataRetriever();

	/**
	 * Android's retriever takes no mode any more: it reads metadata and frames alike, so the mode
	 * changes nothing.
	 */
	public void setMode(int mode) {
	}

	public void setDataSource(String path) {
		mRetriever.setDataSource(path);
	}

	/** The embedded picture's bytes, or null when the file has none. */
	public byte[] extractAlbumArt() {
		return mRetriever.getEmbeddedPicture();
	}

	public void release() {
		try {
			mRetriever.release();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}

package evratix.um.com.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evratix.um.jinan.zhcg.R;

/**
 * Shows the picture at a path (an attachment's Uri), or the loading-failed picture when there is
 * none there.
 */
public class PictureFragment extends Fragment {

	private static final String PATH = "path";

	/** Android recreates the fragment through this; the path stays in its arguments. */
	public PictureFragment() {
	}

	public PictureFragment(String path) {
		Bundle arguments = new Bundle();
		arguments.putString(PATH, path);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_picture, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.img_pic);
		String path = getArguments() == null ? null : getArguments().getString(PATH);
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.post_image_loading_failed);
		}
		return view;
	}
}

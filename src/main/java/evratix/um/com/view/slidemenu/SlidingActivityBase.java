/*
 * Declares what an activity hosting a SlidingMenu must offer: setting the behind view from a
 * layout id or a view, and showing, hiding or toggling the menus.
 */
package evratix.um.com.view.slidemenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	void setBehindContentView(int layoutResID);
	void setBehindContentView(View view);
	void setBehindContentView(View view, ViewGroup.LayoutParams params);
	SlidingMenu getSlidingMenu();
	void toggle();
	void showContent();
	void showMenu();
	void showSecondaryMenu();
	void setSlidingActionBarEnabled(boolean enabled);
}

package evratix.um.com.view.slidemenu;

/**
 * The sliding menu that a SlidingActivityBase hosts; nothing of it is used yet.
 */
public class SlidingMenu {
}

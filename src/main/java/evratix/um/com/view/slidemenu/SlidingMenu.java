package evratix.um.com.view.slidemenu;

/**
 * The sliding menu that a SlidingActivityBase hosts.
 */
public class SlidingMenu {
}

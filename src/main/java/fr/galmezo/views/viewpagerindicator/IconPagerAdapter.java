package fr.galmezo.views.viewpagerindicator;

/**
 * Lets a page indicator fetch one icon per page; getCount has the same signature as the
 * PagerAdapter method.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Return the number of views available.
	 */
	int getCount();
}

package widget.pager.base;

import androidx.viewpager.widget.PagerAdapter;

/** The adapter of a pager whose pages have tabs: each page has a title for its tab. */
public abstract class TabPagerAdapter extends PagerAdapter {

    @Override
    public abstract CharSequence getPageTitle(int position);
}

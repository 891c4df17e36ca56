/*
 * Supplies a tab pager with pages held as LinearLayouts and their titles in two parallel lists,
 * where index i of titles names page i. The page layout itself serves as the pager's item object.
 * Callers can add pages later, find or insert views by tag across all pages, and append text rows
 * carrying a group id, which are also kept in groupRows so setGroupVisibility can show or hide a
 * whole group at once.
 */
package app.ui.page;

import widget.pager.base.TabPagerAdapter;

import app.text.StringDecoder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wk.xdxz.R;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends TabPagerAdapter {

    public List<LinearLayout> pages;
    public List<LinearLayout> groupRows;//带有分组标签的行，方便控制显示状态
    public List<String> titles;

    /**
     * Keeps the caller's lists by reference, so addPage grows them too; titles needs an entry for
     * every page position or getPageTitle fails there.
     */
    public PageAdapter(List<LinearLayout> pages, List<String> titles) {
        super();
        this.pages = pages;
        this.titles = titles;
        this.groupRows = new ArrayList<LinearLayout>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, matching instantiateItem, which returns the page layout itself as the
        // item object.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the page up by position rather than using object, so the list must still hold that
        // page at that index.
        container.removeView(pages.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = pages.get(position);
        container.addView(layout);

        findViewByTag(StringDecoder.decode(new byte[]{},
                StringDecoder.decode(new byte[]{},
                StringDecoder.decode(new byte[]{}, ""))));

        return layout;
    }

    public void addPage(LinearLayout layout, String title) {
        pages.add(layout);
        titles.add(title);
        // Notifies the pager only after both lists have grown, so getCount and getPageTitle agree.
        notifyDataSetChanged();
    }

    /**
     * Searches pages in list order and returns the first view with an equal tag, or null when no
     * page holds one.
     */
    public View findViewByTag(String tag){
        for(LinearLayout layout:pages)
        {
            View view = layout.findViewWithTag(tag);
            if(view!=null) return view;
        }
        return null;
    }

    public View getPage(int index) {
        if (pages.size() > 0)
            return pages.get(index);
        else
            return null;
    }

    /**
     * Acts on every page whose tag equals pageTag, adding the view to that page's descendant
     * tagged viewTag, which must exist and be a LinearLayout.
     */
    public void addViewToTaggedPage(View view, String pageTag, String viewTag){
        for(LinearLayout layout:pages)
        {
            if(layout.getTag().equals(pageTag)) {
                LinearLayout row = layout.findViewWithTag(viewTag);
                row.addView(view);
            }
        }
    }

    public void addTextItemToTaggedPage(String text, String taggedPageTag,int width, int height, String groupId/*根据组Id控制显示隐藏*/) {
        for (LinearLayout layout : pages) {
            if (layout.getTag().equals(taggedPageTag)) {
                LinearLayout row = ViewFactory.create(layout.getContext())
                        .createRow(1, text, width, height);
                // Rows without a group id are added to the page but not tracked, so
                // setGroupVisibility never touches them.
                if(!TextUtils.isEmpty(groupId)){
                    row.setTag(R.id.tagGroupId,groupId);//以便根据组Id控制显示隐藏
                    groupRows.add(row);//添加到布局管理之中
                }
                layout.addView(row);
            }
        }
    }

    public void setGroupVisibility(String groupId,int visibility){
        for(LinearLayout view : groupRows){
            String tag = (String) view.getTag(R.id.tagGroupId);
            if(!TextUtils.isEmpty(tag)){
                // Only exact matches change; setGroupVisibility("a", View.GONE) hides rows grouped
                // "a" and leaves "ab" visible.
                if(tag.compareTo(groupId)==0){
                    view.setVisibility(visibility);
                }
            }
        }
    }
}

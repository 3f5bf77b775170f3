// Stand-in for com.sollario.reader_sdk.component.object.content.PageGroups of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/** The reader's positions in order, with lookups by page, page id and page number. */
public class PageGroups extends ArrayList<PageGroup> {
    /** True when the positions run from the last page to the first (right-to-left editions). */
    public boolean isReversed;

    public PageGroups() {}

    /** Groups the pages one per position, or as spreads (front page alone, then pairs) when dualPage is set. */
    public PageGroups(List<? extends BaseReaderPage> pages, boolean dualPage) {
        for (int i = 0; i < pages.size(); i++) {
            BaseReaderPage page = pages.get(i);
            PageGroup group = new PageGroup(page, dualPage && page.getPageNum() != 1);
            if (group.isDualPage && i + 1 < pages.size()) group.setRight(pages.get(++i));
            add(group);
        }
    }

    /** All pages of all positions, in order. */
    public List<BaseReaderPage> getPageList() {
        List<BaseReaderPage> list = new ArrayList<>();
        for (PageGroup group : this) list.addAll(group.getPages());
        return list;
    }

    public int getIndexForPage(BaseReaderPage page) {
        return page == null ? -1 : getIndexForId(page.getId());
    }

    /** The position holding a page with this id, or -1. */
    public int getIndexForId(String id) {
        if (id == null) return -1;
        for (int i = 0; i < size(); i++) {
            for (BaseReaderPage p : get(i).getPages()) {
                if (id.equals(p.getId())) return i;
            }
        }
        return -1;
    }

    /** The position holding the page with this (one-based) number, or -1. */
    public int getIndexForPnum(int pageNum) {
        for (int i = 0; i < size(); i++) {
            for (BaseReaderPage p : get(i).getPages()) {
                if (p.getPageNum() == pageNum) return i;
            }
        }
        return -1;
    }

    public BaseReaderPage getPageById(String id) {
        int index = getIndexForId(id);
        if (index < 0) return null;
        for (BaseReaderPage p : get(index).getPages()) {
            if (id.equals(p.getId())) return p;
        }
        return null;
    }

    /** Puts the page in place of the page with its id; returns its position, or -1 when it is not here. */
    public int setPage(BaseReaderPage page) {
        int index = page != null ? getIndexForId(page.getId()) : -1;
        if (index < 0) return -1;
        PageGroup group = get(index);
        if (group.page != null && page.getId().equals(group.page.getId())) group.page = page;
        else group.setRight(page);
        return index;
    }

    public int getFirstPageIndex() { return isReversed ? size() - 1 : 0; }

    public int getLastPageIndex() { return isReversed ? 0 : size() - 1; }
}

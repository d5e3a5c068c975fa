/*
 * LinksFilter holds the three link-list filters (URL group, search text and date) as plain mutable
 * fields, set through the constructor or setters. It answers two questions from them: isEmpty
 * checks search text and group, and isForCurrentMonth checks the date.
 */
package ly.adf.adflypublisher.ui.misc;

import android.text.TextUtils;

import java.util.Date;

import ly.adf.adflypublisher.model.UrlGroup;
import ly.adf.adflypublisher.util.DateHelper;

/**
 * Url filters holder
 */
public class LinksFilter {
    private UrlGroup mUrlGroup;
    private String mSearch;
    private Date mDate;

    public LinksFilter(UrlGroup urlGroup, String search, Date date) {
        mUrlGroup = urlGroup;
        mSearch = search;
        mDate = date;
    }

    public void setUrlGroup(UrlGroup urlGroup) {
        mUrlGroup = urlGroup;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public UrlGroup getUrlGroup() {
        return mUrlGroup;
    }

    public String getSearch() {
        return mSearch;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Null and "" search both count as no search, and a null group counts the same as the default
     * group. The date is not checked, so a filter with only a date set still counts as empty.
     */
    public boolean isEmpty() {
        if (TextUtils.isEmpty(mSearch)
                && (mUrlGroup == null || mUrlGroup.id == UrlGroup.DEFAULT_GROUP_ID)) {
            return true;
        }
        return false;
    }

    /**
     * A null date is treated as the current month. Otherwise DateHelper.isSameMonth compares the
     * date with the current time.
     */
    public boolean isForCurrentMonth() {
        if (mDate == null) {
            return true;
        }

        return DateHelper.isSameMonth(mDate, new Date());
    }
}

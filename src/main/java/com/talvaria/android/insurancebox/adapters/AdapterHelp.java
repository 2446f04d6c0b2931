/*
 * Pages a ViewPager through the bundled help HTML. Each page gets a new WebView when the pager
 * instantiates it, and that WebView is removed when the pager destroys the page.
 */
package com.talvaria.android.insurancebox.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Help pages shown as bundled HTML: page 0 is Info, page 1 the FAQs.
 */
public class AdapterHelp extends PagerAdapter {

    /**
     * The order of this array fixes the page positions, and its length is the page count, so
     * appending a URL adds a page.
     */
    private static final String[] pages = {
            "file:///android_asset/html/help_info.htm",
            "file:///android_asset/html/help_faqs.htm"
    };

    private Context context;

    public AdapterHelp(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView webView = new WebView(context);
        webView.loadUrl(pages[position]);
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the WebView itself as the page key, so identity is enough to
        // match a view to its page.
        return view == object;
    }
}

package com.velvatra.honey.imageview;

/**
 * 图片浏览页 ViewPager 的适配器基类，即 support-v4 的 PagerAdapter
 * （它保留了以 View 为容器的 instantiateItem/destroyItem 等旧方法，浏览页的适配器用的就是这些）。
 * */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}

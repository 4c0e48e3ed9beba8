/*
 * Supplies a pager with pages taken from a list of XFragments given at construction, in list
 * order. A null list gives zero pages and a null item for any position. Page titles come from
 * titles when that list is set, and from the superclass default otherwise.
 */
package com.dravelor.recorder.ui.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravelor.recorder.base.XFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentPagerAdapter {
  /**
   * Held by reference, not copied, so position i of the pager is index i of the caller's list.
   */
  private ArrayList<XFragment> fragments;
  private List<String> titles;

  public GalleryPagerAdapter(FragmentManager fm, ArrayList<XFragment> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    // Because getCount returns 0 for a null list, the pager should not ask for an item in that
    // case; otherwise ArrayList.get throws for an index out of range.
    return fragments != null ? fragments.get(position) : null;
  }

  @Override
  public int getCount() {
    return fragments != null ? fragments.size() : 0;
  }

  /** The number of pages, as getCount. */
  public int getPageCount() {
    return getCount();
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // When titles is set, it needs at least getCount entries, or get throws for the later
    // positions.
    return titles != null ? titles.get(position) : super.getPageTitle(position);
  }
}

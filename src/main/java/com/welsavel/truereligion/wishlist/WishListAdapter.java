/*
 * Supplies one ProductDetailView page per product to a pager, drawing on a private copy of the
 * list handed to setList.
 */
package com.welsavel.truereligion.wishlist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.products.details.ProductDetailView;
import com.welsavel.truereligion.widgets.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WishListAdapter extends ViewPagerAdapter {

  private final List<Product> list = new ArrayList<>();
  private LayoutInflater inflater;
  private Context context;

  public WishListAdapter(Context context) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
  }

  public void setList(List<Product> list){
    this.list.clear();
    this.list.addAll(list);
    notifyDataSetChanged();
  }

  @Override public View getView(int position, ViewPager pager) {
    // A new detail view is built on each call and starts loading its product by id, so a page's
    // data is fetched again whenever the pager recreates it.
    ProductDetailView view = new ProductDetailView(null,context,null,0);

    Product item = list.get(position);
    view.getProduct(String.valueOf(item.getId()));
    return view;
  }

  @Override public int getCount() {
    return list.size();
  }
}

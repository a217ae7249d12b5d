/*
 * Reports which material items are on screen in a RecyclerView to browse statistics, recomputing
 * the visible range on every scroll callback and whenever forceReport is called. The header count
 * is read once at construction, and adapter positions are turned into data indices by subtracting
 * that fixed count. Plain materials become BrowserBeans keyed by bi_id, and spin ads become beans
 * keyed by their ad slot. The batch goes to BrowserStatistics, which flushStatistics asks to
 * flush.
 */
package com.duowan.bi.biz.tool.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.utils.AppContextHolder;
import com.bi.basesdk.pojo.BrowserBean;
import com.duowan.bi.entity.MaterialItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.ad.AdHolder;
import com.duowan.bi.biz.tool.adapter.ToolMainMaterialAdapter;
import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.statistics.BrowserStatistics;
import com.duowan.bi.tool.MaterialCardRecyclerViewAdapter;
import com.duowan.bi.utils.AdUtils;
import com.yy.bimodule.resourceselector.resource.util.RecyclerViewUtils;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMainBrowserScrollListener<T extends BaseQuickAdapter> extends RecyclerView.OnScrollListener {

  private RecyclerView recyclerView;
  private T adapter;
  /**
   * Read once in the constructor, so headers added or removed later do not change the offset used
   * to map positions to data indices.
   */
  private int headerLayoutCount;


  public HomeMainBrowserScrollListener(RecyclerView recyclerView, T adapter) {
    this.recyclerView = recyclerView;
    this.adapter = adapter;
    this.headerLayoutCount = adapter.getHeaderLayoutCount();
  }

  /**
   * Scroll state is ignored; reporting is driven only by onScrolled.
   */
  @Override
  public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
  }

  @Override
  public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    // Runs for every onScrolled callback, so a single fling reports the same visible items many
    // times.
    reportVisibleItems();
  }

  // Collects browse statistics for the items currently on screen
  private void reportVisibleItems() {
    // Both ends are adapter positions for the sign check below and are then shifted back by the
    // header count. With 1 header, first 0 and last 3, the loop reads data indices 0, 1 and 2.
    int first = RecyclerViewUtils.firstVisible(recyclerView);
    int last = RecyclerViewUtils.lastVisible(recyclerView);

    // Spin ads are keyed by spin_ad_ plus their slot; an id met twice in the range keeps only the
    // last bean.
    Map<String, BrowserBean> beans = new HashMap<>();

    // A negative end means no visible position was found, and nothing is reported.
    if (first >= 0 && last >= 0) {
      // If every visible row is a header, last turns negative and the loop does not run.
      last -= headerLayoutCount;
      first = Math.max(first - headerLayoutCount, 0);
      for (int i = first; i <= last; ++i) {
        // Skips positions past the end of the data list.
        if (i < adapter.getData().size()) {
          try {
            MaterialItem item = null;
            // The two known adapters return MaterialItem from a typed getItem; any other adapter
            // must hold MaterialItem data, or the cast throws and is caught below.
            if (adapter instanceof ToolMainMaterialAdapter) {
              item = ((ToolMainMaterialAdapter) adapter).getItem(i);
            } else if (adapter instanceof MaterialCardRecyclerViewAdapter) {
              item = ((MaterialCardRecyclerViewAdapter) adapter).getItem(i);
            } else {
              item = (MaterialItem) adapter.getItem(i);
            }
            // Only non-ad items with a bi_id become material beans; native and goods ads are
            // dropped.
            if (item != null && item.bi_id != null && !AdUtils.isNativeAd(item) && !AdUtils.isGoodsAd(item)) {
              Property property = new Property();
              property.putString("key1", item.bi_id);
              // 1-based data position, so data index 0 is reported as 1.
              property.putString("key2", String.valueOf(i+1));
              property.putString("key3", item.dispatchId);
              property.putString("key4", item.strategy);
              property.putString("key5", String.valueOf(item.score));
              BrowserBean bean = new BrowserBean.Builder()
                      .id(item.bi_id)
                      .uid(AppContextHolder.getUid())
                      .eid("13101")
                      .labId("0001")
                      .property(property)
                      .clientTimestampS(System.currentTimeMillis()).build();
              beans.put(item.bi_id, bean);
            } else if (AdUtils.isSpinAd(item)) {
              // item.action holds the index of the ad in the adapter's ad list
              List<AdHolder> list = null;
              if (adapter instanceof ToolMainMaterialAdapter) {
                list = ((ToolMainMaterialAdapter)adapter).getAdItems();
              } else if (adapter instanceof MaterialCardRecyclerViewAdapter) {
                list = ((MaterialCardRecyclerViewAdapter)adapter).getAdItems();
              }
              // item.action must be a valid index into the ad list, otherwise the spin ad is
              // skipped.
              if (list != null && list.size() > item.action) {
                if (list.get(item.action).content instanceof SpinAdRsp) {
                  SpinAdRsp spinAdRsp = (SpinAdRsp) list.get(item.action).content;
                  String id = "spin_ad_" + item.action;
                  beans.put(id, new BrowserBean.Builder()
                          .id(id).ext(spinAdRsp)
                          .clientTimestampS(System.currentTimeMillis()).build());
                }
              }
            }
          } catch (Exception e) {
            // A failure on one item only skips that item; the loop goes on with the next index.
            e.printStackTrace();
          }
        }
      }
      // Nothing is sent when no item qualified.
      if (beans.size() > 0) {
        BrowserStatistics.getInstance().reportBrowsers(beans);
      }
    }
  }

  /**
   * Reports the current visible range without waiting for a scroll.
   */
  public void forceReport(){
    reportVisibleItems();
  }

  public void flushStatistics() {
    BrowserStatistics.getInstance().flush();
  }
}

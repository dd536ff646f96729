/*
 * Adapter for the feed of resources, where one bindItem serves every layout. Each setter and
 * findView lookup is skipped when the current layout lacks that id, so the same code fills video
 * cards, image carousels, nested horizontal lists, article rows and the load-more footer. A nested
 * RecyclerView gets another ResourceAdapter over the item's child resources, with the item_video
 * layout. Clicks open the article, source-detail or wallpaper screen with the item as an extra,
 * and the load-more button hands its loading view to the listener set through setLoadMoreListener.
 */
package com.mibelor.fortnite.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.mibelor.fortnite.R;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.interfaces.MultiItemTypeSupport;
import com.mibelor.fortnite.interfaces.OnLoadMoreListener;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.ui.ArticleDetailActivity;
import com.mibelor.fortnite.ui.SourceDetailActivity;
import com.mibelor.fortnite.ui.WallpaperActivity;
import com.mibelor.fortnite.widget.ViewPagerLoop;
import com.ldoublem.loadingviewlib.view.LVCircularZoom;

import java.util.List;

public class ResourceAdapter extends MultiItemTypeAdapter<ApiService.Json.Result.Resource> {
    /**
     * Optional; while it is null the load-more button does nothing.
     */
    private OnLoadMoreListener loadMoreListener;



    public void setLoadMoreListener(final OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public ResourceAdapter(Context context, List<ApiService.Json.Result.Resource> items, MultiItemTypeSupport<ApiService.Json.Result.Resource> typeSupport) {
        super(context, items, typeSupport);
    }

    @Override
    protected void bindItem(final ViewHolder viewHolder, final ApiService.Json.Result.Resource item, int position) {
        // ViewHolder setters ignore ids that the bound layout does not contain, so every layout
        // can share this chain.
        viewHolder.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_duration, item.duration)
                .loadImage(context, R.id.iv_img, item.imageUrl)
                .setText(R.id.tv_game_description, item.description)
                .setText(R.id.tv_postime, item.postime);
        JZVideoPlayerStandard jzVideoPlayerStandard = viewHolder.findView(R.id.videoplayer);
        // The player needs both the view and a video URL; SCREEN_WINDOW_LIST sets it up for use
        // inside a list, and the item's image becomes its thumbnail.
        if (jzVideoPlayerStandard != null && item.videoUrl != null) {
            jzVideoPlayerStandard.setUp(item.videoUrl, JZVideoPlayer.SCREEN_WINDOW_LIST);
            Glide
                    .with(context)
                    .load(item.imageUrl)
                    .centerCrop()
                    .into(jzVideoPlayerStandard.thumbImageView);
        }
        ViewPagerLoop viewPagerLoop = viewHolder.findView(R.id.viewPagerLoop);
        if (viewPagerLoop != null && item.resource != null) {
            // The loop adapter is set up whenever this view is bound to another item's list;
            // auto-scroll starts only the first time.
            if (viewPagerLoop.getTag() != item.resource) {
                viewPagerLoop.setTag(item.resource);
                viewPagerLoop.setAdapter(new ViewPagerLoop.LoopPagerAdapter(context, item.resource, viewPagerLoop));
                viewPagerLoop.startAutoScroll(3000);
            }

        }
        final RecyclerView  recyclerView  = viewHolder.findView(R.id.recyclerView);
        if (recyclerView != null) {
            // The nested list is built once per view; later binds hand this item's resources to
            // the adapter already there.
            if (recyclerView.getAdapter() == null) {
                // Horizontal row; turning off focus in touch mode keeps the nested list from
                // taking focus.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setFocusableInTouchMode(false);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Adds 6 dp of right spacing after every child except the last, so the row
                        // has no trailing gap; index 0 places this decoration first.
                        int pos = parent.getChildAdapterPosition(view);
                        if (pos != parent.getAdapter().getItemCount() - 1) {
                            Logger.log("ResourceAdapter", "getItemOffsets:");
                            outRect.right = DensityUtils.dpToPx(context, 6.0F);
                        }
                    }
                }, 0);

                // Child rows use a single view type, 0, mapped to item_video, and pass through
                // this same bindItem, but with no load-more listener.
                recyclerView.setAdapter(new ResourceAdapter(context, item.resource,
                        new MultiItemTypeSupport<ApiService.Json.Result.Resource>() {
                            @Override
                            public int getItemViewType(int position,
                                                       ApiService.Json.Result.Resource bean) {
                                return 0;
                            }

                            @Override
                            public int getLayoutId(int viewType) {
                                return R.layout.item_video;
                            }
                        }) {

                    // Each horizontal item is wrapped in a fixed-size frame
                    @Override
                    protected View decorateItemView(View itemView, int viewType) {
                        // A fixed 238 x 240 dp frame gives every card in the horizontal row the
                        // same size.
                        FrameLayout frameLayout = new FrameLayout(context);
                        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                DensityUtils.dpToPx(context, 238.0F),
                                DensityUtils.dpToPx(context, 240.0F)));
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View childView = inflater.inflate(R.layout.item_video, frameLayout, false);
                        frameLayout.addView(childView);
                        return frameLayout;
                    }
                });
            } else {
                ((ResourceAdapter) recyclerView.getAdapter()).items = item.resource;
                // A full refresh is needed because the whole list object was replaced rather than
                // edited.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // Opens the article screen with the whole item under the key "resource", which requires
        // Resource to be Serializable or Parcelable.
        viewHolder.setClickListener(R.id.ll_article, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                intent.putExtra("resource", item);
                context.startActivity(intent);
            }
        }).setClickListener(R.id.rl_source, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With child resources, the tap opens SourceDetailActivity when hasDetail equals
                // FLAG_HAS_DETAIL and WallpaperActivity otherwise. With no children but a linkUrl,
                // it opens the article screen. With neither, the tap does nothing.
                if (item.resource != null && item.resource.size() > 0) {
                    Intent intent;
                    // Both of these destinations read the key "resources", while the article paths
                    // use "resource".
                    if (item.hasDetail == ApiService.Json.Result.Resource.FLAG_HAS_DETAIL) {
                        intent = new Intent(context, SourceDetailActivity.class);
                        intent.putExtra("resources", item);
                    } else {
                        intent = new Intent(context, WallpaperActivity.class);
                        intent.putExtra("resources", item);
                    }
                    context.startActivity(intent);
                } else if (item.linkUrl != null) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("resource", item);
                    context.startActivity(intent);
                }
            }
        });
        // Only an LVCircularZoom is recoloured grey; any other view under that id is left as it
        // is.
        View loadingView = viewHolder.findView(R.id.loading);
        if (loadingView != null && loadingView instanceof LVCircularZoom) {
            ((LVCircularZoom) loadingView).setViewColor(Color.GRAY);
        }
        viewHolder.setClickListener(R.id.btn_loadmore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    // The loading view found here, possibly null, is what the listener receives to
                    // show progress.
                    loadMoreListener.onLoadMore(viewHolder.findView(R.id.loading));
                }
            }
        });
    }




	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Only a GridLayoutManager gets a lookup: source items take span 1 and every other type
		// takes 2, so in a two-column grid two source items share a row and any other item fills a
		// row by itself.
		if (layoutManager instanceof GridLayoutManager) {
			// Source items take one column, everything else spans two
			((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Looked up by position on each layout pass, so the span follows the current
					// items list.
					int viewType = typeSupport.getItemViewType(position, items.get(position));
					switch (viewType) {
						case ApiService.Json.Result.Resource.RESOURCE_TYPE_SOURCE:
							return 1;
						default:
							return 2;
					}
				}
			});
		}
	}
}

package com.mibelor.fortnite.adapter;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.interfaces.MultiItemTypeSupport;
import com.mibelor.fortnite.retrofit.ApiService;

/**
 * The view type is the resource type; each type has its own row layout, and the load-more footer
 * has its own.
 */
public class LayoutTypeSupport implements MultiItemTypeSupport<ApiService.Json.Result.Resource> {

    public static final int TYPE_FOOTER = -1;

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case ApiService.Json.Result.Resource.RESOURCE_TYPE_SOURCE:
                return R.layout.item_source;
            case ApiService.Json.Result.Resource.RESOURCE_TYPE_TOP_SOURCE:
            case ApiService.Json.Result.Resource.RESOURCE_TYPE_TOP_ARTICLE:
                return R.layout.item_top_banner;
            case ApiService.Json.Result.Resource.RESOURCE_TYPE_VIDEO:
                return R.layout.item_video;
            case ApiService.Json.Result.Resource.RESOURCE_TYPE_TOP_VIDEO:
                return R.layout.item_top_video;
            case TYPE_FOOTER:
                return R.layout.item_load_more;
            default:
                return R.layout.item_article;
        }
    }

    @Override
    public int getItemViewType(int position, ApiService.Json.Result.Resource data) {
        return data.resType;
    }
}

package com.mibelor.fortnite.adapter;

import android.os.Bundle;

import com.mibelor.fortnite.interfaces.DataAdapter;
import com.mibelor.fortnite.interfaces.PageFactory;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.ui.ResourceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab position "0".."3" is the resource type the page lists. Its first page gets the load-more
 * footer appended, which later pages are inserted before.
 */
public class FragmentPageFactory implements PageFactory<ResourceListFragment, String> {

    @Override
    public ResourceListFragment create(String param) {
        ResourceListFragment fragment = new ResourceListFragment();
        Bundle args = new Bundle();
        args.putString("type", param);
        fragment.setArguments(args);
        fragment.setConverter(new DataAdapter<List<ApiService.Json.Result.Resource>>() {
            @Override
            public List<ApiService.Json.Result.Resource> convert(List<ApiService.Json.Result.Resource> data) {
                List<ApiService.Json.Result.Resource> items = new ArrayList<>(data);
                ApiService.Json.Result.Resource footer = new ApiService.Json.Result.Resource();
                footer.resType = LayoutTypeSupport.TYPE_FOOTER;
                items.add(footer);
                return items;
            }
        });
        return fragment;
    }
}

/*
 * A single callback through which a presenter hands the view a loaded list of resources.
 */
package com.mibelor.fortnite.contract;

import com.mibelor.fortnite.base.MvpView;
import com.mibelor.fortnite.retrofit.ApiService;

import java.util.List;

public interface ResourceListView extends MvpView{

    void onResourcesLoaded(List<ApiService.Json.Result.Resource> resources);

}

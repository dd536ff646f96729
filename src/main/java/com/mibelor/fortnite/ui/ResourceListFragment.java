package com.mibelor.fortnite.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.adapter.ResourceAdapter;
import com.mibelor.fortnite.adapter.LayoutTypeSupport;
import com.mibelor.fortnite.base.BaseFragment;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.contract.ResourceListView;
import com.mibelor.fortnite.util.Constants;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.util.NetworkUtils;
import com.mibelor.fortnite.interfaces.DataAdapter;
import com.mibelor.fortnite.interfaces.OnLoadMoreListener;
import com.mibelor.fortnite.interfaces.OnRecyclerScrollListener;
import com.mibelor.fortnite.presenter.ResourcePresenter;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.widget.GridSpacingDecoration;
import com.ldoublem.loadingviewlib.view.LVBlock;
import com.ldoublem.loadingviewlib.view.LVCircularZoom;

import java.util.List;

public class ResourceListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ResourceListView, OnLoadMoreListener
{

	private ResourceAdapter adapter;
	private LVBlock loadingView;
	private View errorView;
	private TextView errorTextView;
	private String type;
	private DataAdapter<List<ApiService.Json.Result.Resource>> converter;
	// 1 = refresh, 2 = load more, 3 = initial load
	private int requestMode = 3;
	/**
	 * Zero-based. onRefresh resets it to 0 and onLoadMore pre-increments it, so two load-mores
	 * request pages 1 and 2.
	 */
	private int page = 0;
	private SwipeRefreshLayout refreshLayout;
	private LVCircularZoom loadMoreView;
	private RecyclerView recyclerView;

	@Override
	protected Presenter createPresenter()
	{
		return newPresenter();
	}

	@Override
	protected void onPreCreate()
	{
		super.onPreCreate();
		// Read once here and sent unchanged with every page request.
		type = getArguments().getString("type");
	}

	protected ResourcePresenter newPresenter()
	{
		Logger.log("SourceFragment", "createPresenter");
		return new ResourcePresenter();
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		loadingView = view.findViewById(R.id.loading_view);
		errorView = view.findViewById(R.id.layout_error);
		recyclerView = view.findViewById(R.id.recyclerView);
		refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		errorTextView = view.findViewById(R.id.btn_error);
		errorTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry keeps the current page. If an adapter already exists, a non-empty result
				// replaces all items.
				requestMode = 3;
				((ResourcePresenter) presenter).loadResourcePage(3, type, page, false);
			}
		});
		refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setEnabled(false);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
		GridSpacingDecoration decoration = new GridSpacingDecoration(DensityUtils.dpToPx(getActivity(), 6.0F), 2, getResources().getColor(R.color.divider));
		recyclerView.addItemDecoration(decoration);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				((OnRecyclerScrollListener) ResourceListFragment.this.getActivity()).onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				Logger.log("SourceFragment", "dx=" + dx + " dy=" + dy);
				((OnRecyclerScrollListener) ResourceListFragment.this.getActivity()).onScrolled(recyclerView, dx, dy);
			}
		});
		return view;
	}

	@Override
	protected void onActivityReady()
	{
		((ResourcePresenter) presenter).loadResourcePage(3, type, page, false);
	}

	@Override
	public void onResourcesLoaded(List<ApiService.Json.Result.Resource> resources)
	{
		// The first response builds the adapter whatever requestMode is, even when empty.
		// converter is applied only here; later pages go in unconverted.
		if (adapter == null)
		{
			adapter = new ResourceAdapter(getActivity(), converter != null ? converter.convert(resources) : resources, new LayoutTypeSupport());
			adapter.setLoadMoreListener(this);
			recyclerView.setAdapter(adapter);
		} else
		{
			switch (requestMode)
			{
				case 3:
					if (resources != null && resources.size() > 0)
					{
						adapter.replaceItems(resources);
					}
					break;
				case 1:

					if (resources != null && resources.size() > 0)
					{
						showToast(getResources().getString(R.string.refresh_success));
						adapter.setItems(resources);
					} else
					{
						showToast(getResources().getString(R.string.refresh_failure));
					}

					// Runs on success and on failure, so the refresh spinner always stops.
					refreshLayout.setRefreshing(false);
					break;
				case 2:
					// Null when no load-more has run yet.
					if (loadMoreView != null)
					{
						loadMoreView.stopAnim();
					}
					if (resources != null && resources.size() != 0)
					{
						adapter.insertItems(adapter.getItemCount() - 1, resources);
					} else
					{
						// page is not rolled back after an empty page, so the next load-more asks
						// for the following page.
						showToast(getResources().getString(R.string.no_more));
					}
					break;
			}
		}
	}

	@Override
	public void showWarning(String message)
	{
		// message is not displayed. This only switches to the loading state, hiding both the list
		// and the error view.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnim();
		refreshLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	@Override
	public void dismissLoading()
	{
		Logger.log("SourceFragment", "hideLoading");
		loadingView.stopAnim();
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void showError(String message)
	{
		Logger.log("SourceFragment", "showError" + message);
		// The offline check runs first, so it wins over the server flag. When the network is up,
		// message must be non-null for contains.
		if (!NetworkUtils.isNetworkAvailable(getActivity()))
		{
			message = getResources().getString(R.string.please_check_network);
		} else if (message.contains(Constants.SERVER_ERROR_FLAG))
		{
			message = getResources().getString(R.string.service_error);
		}

		loadingView.stopAnim();
		loadingView.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		errorTextView.setText(message);
	}

	public void setConverter(DataAdapter<List<ApiService.Json.Result.Resource>> converter)
	{
		this.converter = converter;
	}

	@Override
	public void onRefresh()
	{
		Logger.log("SourceFragment", "onRefresh()");
		// page is reset before the request, so later load-mores continue from page 1.
		page = 0;
		requestMode = 1;
		((ResourcePresenter) presenter).loadResourcePage(1, type, page, true);
	}

	@Override
	public void onLoadMore(View footerView)
	{
		requestMode = 2;
		Logger.log("SourceFragment", "onLoadMore");
		// footerView must be an LVCircularZoom. It is kept so the mode 2 branch of
		// onResourcesLoaded can call stopAnim() on it.
		loadMoreView = (LVCircularZoom) footerView;
		loadMoreView.startAnim();
		((ResourcePresenter) presenter).loadResourcePage(2, type, ++page, false);
	}
}

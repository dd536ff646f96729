package com.mibelor.fortnite.ui;

import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.adapter.ImagePagerAdapter;
import com.mibelor.fortnite.adapter.SwitchListAdapter;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.interfaces.AdapterSwitchListener;
import com.mibelor.fortnite.retrofit.ApiService;

/**
 * Two modes share one screen. List mode shows recyclerView on white. Pager mode shows viewPager
 * and positionText on black. The back button and back key return from pager mode to list mode
 * before leaving the screen.
 */
public class WallpaperActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterSwitchListener
{

	private ViewPager viewPager;
	private ApiService.Json.Result.Resource resource;
	private View container;
	private RecyclerView recyclerView;
	private TextView positionText;

	@Override
	public void onItemClick(Object data, int position)
	{
		showPager((ApiService.Json.Result.Resource) data, position);
	}

	@Override
	protected Presenter createPresenter()
	{
		return null;
	}


	@Override
	protected void setupWindow()
	{
		super.setupWindow();
		// initViews dereferences resource, so the "resources" extra must be present; without it
		// resource.title throws NullPointerException.
		resource = (ApiService.Json.Result.Resource) getIntent().getSerializableExtra("resources");
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_wallpaper);
		container =  findViewById(R.id.rl_container);
		positionText = findViewById(R.id.tv_postion);
		TextView textView = findViewById(R.id.tv_top_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		textView.setText(resource.title);
		initRecyclerView();
		initViewPager();
	}

	private void initViewPager()
	{
		viewPager = findViewById(R.id.viewPager);
		// The pager and the list are built from the same resource.resource list, so a list
		// position passed to showPager is the matching page index.
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(resource.resource, this);
		viewPager.setAdapter(imagePagerAdapter);
		// Matches the onPageSelected format for page 0, so the text is correct before any page
		// change.
		positionText.setText("1/" + imagePagerAdapter.getCount());
		viewPager.addOnPageChangeListener(this);
	}

	private void initRecyclerView()
	{
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		SwitchListAdapter allWallpaperAdapter=new SwitchListAdapter(this, resource.resource, R.layout.item_wallpaper);
		allWallpaperAdapter.setListener(this);
		recyclerView.setAdapter(allWallpaperAdapter);
	}

	@Override
	public void onClick(View view)
	{
         switch (view.getId()){
			 case R.id.iv_back:
               // Back icon behaves like onBackPressed: in list mode it leaves; in pager mode it
               // returns to the list.
               if (recyclerView.getVisibility() != View.GONE )
			   {
				   onBackPressed();
			   }else
			   {
				   recyclerView.setVisibility(View.VISIBLE);
				   container.setBackgroundColor(0xFFFFFFFF);
				   positionText.setVisibility(View.GONE);
				   viewPager.setVisibility(View.GONE);
			   }

			 break;
		 }
	}

	/**
	 * Toggles between the two modes. bean is not used; only position picks the page.
	 */
	public void showPager( ApiService.Json.Result.Resource bean, int position) {
		if (recyclerView.getVisibility() == View.VISIBLE) {
			recyclerView.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(position, false);
			positionText.setVisibility(View.VISIBLE);
			container.setBackgroundColor(0xFF000000);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			container.setBackgroundColor(0xFFFFFFFF);
			positionText.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
	}


	@Override
	public void onBackPressed() {
		if ( recyclerView.getVisibility() == View.GONE) {
			recyclerView.setVisibility(View.VISIBLE);
			container.setBackgroundColor(0xFFFFFFFF);
			positionText.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Asked for by ImagePagerAdapter on a long press; the picture saved is the
				// current page's.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					((ImagePagerAdapter) viewPager.getAdapter()).saveImage(resource.resource.get(viewPager.getCurrentItem()).imageUrl);
				} else {
					Toast.makeText(this, getResources().getString(R.string.write_external_storage_denied), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so pager mode falls back to the list instead of finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			onBackPressed();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// position is zero-based, so page 2 shows "3/".
		positionText.setText((position+1 ) + "/" + viewPager.getAdapter().getCount());
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}
}

/*
 * Shows the user's profile as two tabbed ViewPager pages, creations and favourites, with the app
 * switched to night mode.
 */
package com.jalnetor.purefaithstudio.live3d.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.fragments.FavouriteFragment;
import com.jalnetor.purefaithstudio.live3d.fragments.UserCreationsFragment;
import com.jalnetor.purefaithstudio.live3d.pager.ProfilePagerAdapter;

public class UserProfileActivity extends AppCompatActivity
{
	private ViewPager viewPager;
	private TabLayout tabLayout;
	
	private void setupPager(ViewPager pager)
	{
		// Two pages are added, creations first, and then the adapter is attached to the pager.
		ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
		
		adapter.addFragment(new UserCreationsFragment(), "Creations");
		adapter.addFragment(new FavouriteFragment(), "My Favourites");
		
		pager.setAdapter(adapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_dialog);
		// setDefaultNightMode applies to the whole app, not just this screen.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		
		this.viewPager=findViewById(R.id.viewpager_content);
		this.tabLayout=findViewById(R.id.userProfileTabs);
		// The tabs are linked before the adapter is set; TabLayout follows the pager's adapter
		// change and fills its tabs then.
		tabLayout.setupWithViewPager(this.viewPager);
		setupPager(this.viewPager);
	}
}

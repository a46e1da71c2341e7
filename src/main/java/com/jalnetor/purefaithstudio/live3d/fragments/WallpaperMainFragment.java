/*
 * Hosts the wallpaper screens as two pages of a view pager joined to a tab layout: the 3D gallery
 * first and the live gallery second.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.pager.ProfilePagerAdapter;

public class WallpaperMainFragment extends Fragment {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Page order follows the addFragment calls, so the 3D gallery is page 0 and LIVE is page 1.
     * The adapter uses the child fragment manager, so both pages are nested in this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new WallpaperGalleryFragment2(), "3D");
        adapter.addFragment(new WallpaperGalleryFragment(), "LIVE");
        viewPager.setAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.wallpaper_main_fragment, container, false);
            viewPager = root.findViewById(R.id.viewpager_content);
            tabLayout = root.findViewById(R.id.tabs);
            // The tabs are linked before the pager has an adapter; the tab layout picks up the
            // adapter set just below.
            tabLayout.setupWithViewPager(viewPager);
            setupViewPager(viewPager);

        return root;
    }
}

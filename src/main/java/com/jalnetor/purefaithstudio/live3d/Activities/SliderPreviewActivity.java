/*
 * Shows a horizontally snapping carousel of wallpapers around the one passed in the intent,
 * previews the centred one and lets the user download or apply it. onCreate reads the wallpaper,
 * wires the views and fetches one page of neighbours through ListTask. When scrolling settles on a
 * new centre, LayerListTask fetches that wallpaper's layer list and ImageDownloadTask fetches its
 * images, which become packets for a GdxWallpaperFragment. The fields wallpaper, currentIndex and
 * wallpaperList are the shared state: the scroll listener and the task callbacks overwrite them,
 * and the download and apply actions read them. Downloaded layers are recorded in WallpaperStore
 * and LwpStorage, so later visits show the set button instead of the download button.
 */
package com.jalnetor.purefaithstudio.live3d.Activities;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.AppSettings;
import app.wallpaper.Packet;
import app.wallpaper.TextureSet;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.gson.Gson;
import com.jalnetor.purefaithstudio.live3d.CenterZoomLayoutManager;
import com.jalnetor.purefaithstudio.live3d.LwpStorage;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;
import com.jalnetor.purefaithstudio.live3d.adapter.WallpaperPreviewAdapter;
import com.jalnetor.purefaithstudio.live3d.fragments.GdxWallpaperFragment;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.network.FileDownloader;
import com.jalnetor.purefaithstudio.live3d.network.ImageDownloadTask;
import com.jalnetor.purefaithstudio.live3d.network.LayerListTask;
import com.jalnetor.purefaithstudio.live3d.network.ListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the listener interface of each task it starts, so every task reports back through one
 * of the callback methods below; it also registers itself as LwpStorage.marker while alive.
 */
public class SliderPreviewActivity extends AppCompatActivity implements AndroidFragmentApplication.Callbacks, ListTask.ListListener, LwpStorage.Marker, LayerListTask.LayerListListener, ImageDownloadTask.ImagesListener
{
	private ImageView backButton;
	/**
	 * The wallpaper currently centred, at first the one from the intent; updateButtons,
	 * startDownload and applyWallpaper all act on it.
	 */
	private Wallpaper wallpaper;
	private Button downloadButton;
	
	private RecyclerView previewList;
	/**
	 * Filled only by onListLoaded, so positions here are the carousel's adapter positions.
	 */
	private ArrayList<Wallpaper> wallpapers=new ArrayList<>();
	private WallpaperPreviewAdapter previewAdapter;

	private Button setWallpaperButton;
	/**
	 * Layer list of the wallpaper whose info arrived last, set in onLayerListLoaded and read by
	 * startDownload and onImagesDownloaded.
	 */
	private GalleryResponse2 wallpaperList;
	private View progressBar;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Range sent to ListTask, derived from the opened wallpaper's numeric id in
	 * loadInitialWallpapers.
	 */
	private int startIndex=0,visibleThreshold;
	private int pageSize=10;
	/**
	 * Carousel position last seen at the snap centre; starts at 0 and is changed only by
	 * centerChanged.
	 */
	private int currentIndex;
	private ListTask loadWallpapersTask;
	
	// imageview array of thumbnails
	private ImageView[] thumbnails=new ImageView[10];


	private LayerListTask wallpaperInfoTask;
	private ImageDownloadTask imageDownloadTask;


	/**
	 * Needs wallpaper to be non-null. An id present in WallpaperStore.wallpapers shows only the
	 * set button; otherwise only the download button is shown.
	 */
	private void updateButtons()
	{
		if(WallpaperStore.wallpapers.containsKey(wallpaper.getId()))
		{
			downloadButton.setVisibility(View.GONE);
			setWallpaperButton.setVisibility(View.VISIBLE);
		}
		else
		{
			downloadButton.setVisibility(View.VISIBLE);
			setWallpaperButton.setVisibility(View.GONE);
		}
	}

	// make a map corresponding to wallpaper_id and it's index in arraylist
	private HashMap<String, Integer> buildIndexMap(ArrayList<Wallpaper> list)
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// If an id appears twice, the later index overwrites the earlier one; an empty list gives
		// an empty map.
		for (int i = 0; i < list.size(); i++)
		{
			String id=list.get(i).getId();
			map.put(id, i);
		}

		return map;
	}

	private LinearSnapHelper snapHelper;
	
	/**
	 * Downloads every layer file of the centred wallpaper, each on its own thread, and records the
	 * wallpaper as downloaded once all layers have reported. Does nothing if the id is already
	 * stored; any exception is logged and the click then has no other effect.
	 */
	private void startDownload()
	{
		try {
			if(!WallpaperStore.wallpapers.containsKey(wallpaper.getId()))
			{
				ArrayList<WallpaperItem> list=wallpaperList.getItems();
				// Per-layer share of the progress bar; with four layers each arrival adds 25.
				int progress=100/list.size();
				// Copied to finals so the handler records the wallpaper that was clicked even if
				// scrolling later replaces wallpaper and wallpaperList.
				final Wallpaper downloading = wallpaper;
				final GalleryResponse2 layers = wallpaperList;
				// Each layer's downloader reports here when its file has arrived or failed.
				Handler handler = new Handler(Looper.getMainLooper()) {
					// Counts successful layers; the handler runs on the main looper, so only the
					// main thread touches this count.
					private int arrived = 0;

					@Override
					public void handleMessage(Message msg) {
						// A failure message does not count toward arrived, so the wallpaper is
						// recorded only after as many success messages as there are layers.
						if ("Thread Failed".equals(msg.obj)) {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(SliderPreviewActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
							return;
						}
						arrived++;
						((ProgressBar) progressBar).setProgress(arrived * progress);
						// The store entry, the layer data file and the saved store are all written
						// before updateButtons, which then finds the id and swaps in the set
						// button.
						if (arrived == list.size()) {
							WallpaperStore.wallpapers.put(downloading.getId(), downloading);
							// This saved layer list is what applyWallpaper later reads back from
							// the same folder and data file path.
							LwpStorage.saveObject(SliderPreviewActivity.this, layers, downloading.getFolder() + "/" + downloading.getDataFileName());
							WallpaperStore.save(SliderPreviewActivity.this);
							progressBar.setVisibility(View.GONE);
							updateButtons();
						}
					}
				};
				// Progress is shown per arrived layer, not per byte.
				FileDownloader.progressListener = (status, target, messageWhat) -> { };
				progressBar.setVisibility(View.VISIBLE);
				for(WallpaperItem item:list)
				{
					// Each thread gets the layer's preview URL, the wallpaper's folder and the
					// layer's file name, and reports to the shared handler.
					new Thread(new FileDownloader(this, 1, item.getPreviewUrl(), downloading.getFolder(), item.getFileName(), handler)).start();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.i("error",String.valueOf(e.getMessage()));
		}
		
	}
	
	/**
	 * The progress bar shown here stays up until onImagesDownloaded hides it; without a network
	 * nothing starts and the bar, hidden by onLayerListLoaded, stays hidden.
	 */
	private void startImageDownload(ArrayList<WallpaperItem> files)
	{
		if(isNetworkAvailable())
		{
			progressBar.setVisibility(View.VISIBLE);
			imageDownloadTask = new ImageDownloadTask();
			imageDownloadTask.setListener(this);
			imageDownloadTask.execute(files);
		}
	}
	
	private void loadInitialWallpapers()
	{
		// The id must be numeric or Integer.parseInt throws. With id 25 and pageSize 10,
		// startIndex is 15 and visibleThreshold 35; with id 4, startIndex clamps to 0 and
		// visibleThreshold is 14.
		int wallId=Integer.parseInt(wallpaper.getId());
		startIndex=(wallId-pageSize)<0?0:wallId-pageSize;
		visibleThreshold=pageSize+wallId;
		Log.i("startIndex","wallId: "+wallId+" startIndex: "+startIndex+" visibleThreshold: "+visibleThreshold);
		if(isNetworkAvailable()) {
			loadWallpapersTask = new ListTask();
			loadWallpapersTask.setListener(this);
			// The reply arrives in onListLoaded; this is the only ListTask the activity starts.
			loadWallpapersTask.execute("" + startIndex, "" + visibleThreshold, "1", "0", "0");
		}
		else
		{
			Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
		}

	}
	
	private void setupButtons()
	{
		downloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startDownload();
			}
		});

		this.setWallpaperButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				applyWallpaper();
			}
		});
	}

	private void setupRecycler()
	{
		this.previewList = findViewById(R.id.preview_viewpager);

		// CenterZoomLayoutManager plus a LinearSnapHelper make one item settle at the centre;
		// getCenterPosition relies on this same snapHelper.
		LinearLayoutManager layoutManager = new CenterZoomLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		this.previewList.setLayoutManager(layoutManager);
		snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(previewList);


		// binding the adapter to preview-list
		previewAdapter = new WallpaperPreviewAdapter(this, wallpapers);
		previewList.setAdapter(previewAdapter);
	}

	private int getCenterPosition(RecyclerView recyclerView)
	{
		RecyclerView.LayoutManager centerZoomLayoutManager = recyclerView.getLayoutManager();
		// The snap helper picks the view nearest the centre, and that view's adapter position is
		// taken as the centred index.
		View centerView = snapHelper.findSnapView(centerZoomLayoutManager);
		int pos = centerZoomLayoutManager.getPosition(centerView);
		return pos;
	}

	/**
	 * True whenever the system reports an active network; it gates ListTask, LayerListTask and
	 * ImageDownloadTask.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null)
			return true;
		else
			return false;

	}

	private void setupScrollListener()
	{
		this.previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				// Calling the default onScrolled of the super class
				super.onScrolled(recyclerView, dx, dy);

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				// Acts only once scrolling comes to rest, when the snap helper has settled an item
				// at the centre.
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					float itemWidthInRecyclerView = 10;

					float offset = recyclerView.computeHorizontalScrollOffset() / itemWidthInRecyclerView;
					int upTo = (int) Math.floor(offset);


					if (centerChanged(recyclerView))
					{
						progressBar.setVisibility(View.VISIBLE);
						// The layer info and preview are fetched only when a scroll lands on a new
						// centre, never for the opened wallpaper alone.
						wallpaper = wallpapers.get(currentIndex);
						updateButtons();


						// Pending requests for the previous centre are cancelled before the new
						// one starts, so only the newest centred wallpaper's info is asked for.
						if (wallpaperInfoTask != null && !wallpaperInfoTask.isCancelled())
							wallpaperInfoTask.cancel(true);

						if(imageDownloadTask!=null && !imageDownloadTask.isCancelled())
							imageDownloadTask.cancel(true);
						
						loadWallpaperInfo(wallpapers.get(currentIndex));
					}
				}
				
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		
	}

	// to check if the wallpaper center displayed (on screen center) is changed by scrolling of recycler-view
	private boolean centerChanged(RecyclerView recyclerView)
	{

		// Updates currentIndex as a side effect, so a second call with no scroll in between
		// returns false.
		int newCurrentItem = getCenterPosition(recyclerView);
		boolean hasChanged = (currentIndex != newCurrentItem);
		if (hasChanged)
		{
			currentIndex = newCurrentItem;
			return true;
		}

		return false;
	}

	private void initPrefs() {
		// The editor is kept for setLiveWallpaper, so initPrefs must run before the set button is
		// used.
		prefsEditor=getSharedPreferences("preferences",MODE_PRIVATE).edit();
	}
	
	/**
	 * Reads the layer object stored with the downloaded wallpaper. Layer file names keep the order
	 * of the item list.
	 */
	private void applyWallpaper() {
		AppSettings.openedFromPreview=true;
		// Reads the object written by startDownload; the cast assumes it was saved as a
		// GalleryResponse2.
		ArrayList<WallpaperItem> list=((GalleryResponse2) LwpStorage.loadObject(this, wallpaper.getFolder() + "/" + wallpaper.getDataFileName())).getItems();
		String[] layers = new String[list.size()];

		Iterator<WallpaperItem> iterator = list.iterator();
		int count = 0;
		while (iterator.hasNext()) {
			WallpaperItem nextItem = iterator.next();
			String layer = nextItem.getFileName();
			layers[count] = layer;
			count++;
		}

		// The texture set names the folder and the layer files in list order, and useAlternateSet
		// is cleared before AppSettings.save persists the settings.
		TextureSet textureSet=new TextureSet();
		textureSet.setFolder(wallpaper.getFolder());
		textureSet.setCount(list.size());
		textureSet.setFileNames(layers);
		AppSettings.textureSet=textureSet;
		AppSettings.useAlternateSet=false;
		AppSettings.save();
		
		// The id is parsed as an int for the preference written in setLiveWallpaper.
		setLiveWallpaper(Integer.parseInt(wallpaper.getId()));
	}

	private void loadWallpaperInfo(Wallpaper wallpaper)
	{

		// The reply arrives in onLayerListLoaded; without a network, the bar shown by the scroll
		// listener is hidden here instead.
		if (isNetworkAvailable())
		{
			wallpaperInfoTask = new LayerListTask();
			wallpaperInfoTask.setWallId(wallpaper.getId());
			wallpaperInfoTask.setListener(this);
			wallpaperInfoTask.execute();
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onListLoaded(String result)
	{
		Log.i("Robin_1", "onPostExecute" + result);

		Gson gson = new Gson();
		try
		{
			if(!result.equals("") && result!=null) {


				// One page of wallpapers around the opened one; a parse failure falls into the
				// catch below.
				GalleryResponse gsr = gson.fromJson(result, GalleryResponse.class);
				if (gsr != null)
				{
					ArrayList<Wallpaper> gallery = gsr.getWallpapers();
					if (gallery != null)
					{

						// map each wallpaper id to its position in the list
						HashMap<String, Integer> indexesMap = buildIndexMap(gallery);
						wallpapers.addAll(gallery);
						previewAdapter.notifyDataSetChanged();
						// wallpapers starts empty and is filled only here, so an index in this
						// page is also the adapter position. If the opened id is absent, get
						// returns null and unboxing it throws into the catch below.
						int wallindex=indexesMap.get(wallpaper.getId());
						previewList.scrollToPosition(wallindex+1);

					} else
					{
						Log.i("morgan", "gallery null");
					}
				} else
				{
					Log.i("morgan", "gsr null");
				}
			}
			else
			{
				Log.i("morgan", "network Connection error!!");
			}
		}
		catch(Exception e)
		{
			Log.i("morgan","server unreachable!!");
		}
	}

	@Override
	public void onLayerListLoaded(String response)
	{

		Gson gson=new Gson();
		// Shown again while the layer images download.
		progressBar.setVisibility(View.GONE);
		try
		{
			// Stored in the shared field so the download and preview steps use this wallpaper's
			// layers.
			if(!response.equals("") && response!=null) {


				wallpaperList = gson.fromJson(response, GalleryResponse2.class);
				if (wallpaperList != null) {
					ArrayList<WallpaperItem> list = wallpaperList.getItems();

					if (list != null) {

						// The images follow the order of items; onImagesDownloaded pairs them by
						// index.
						startImageDownload(list);
					}

				}
			}
		}
		catch(Exception e)
		{
			Log.i("morgan",String.valueOf(e.getMessage()));
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wallpaper_preview_activity);

		// The extra must be present and be a Wallpaper; it is read before updateButtons, which
		// needs it.
		wallpaper=(Wallpaper)getIntent().getExtras().get("wallpaper");
		backButton = findViewById(R.id.back_btn);

		downloadButton = findViewById(R.id.download);
		this.setWallpaperButton = findViewById(R.id.setwallpaper);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		this.progressBar = findViewById(R.id.peview_progress);
		
		// Registered for this activity's lifetime; onDestroy clears it.
		LwpStorage.marker = this;
		
		// updateButtons sets visibility before any listener exists, and setupRecycler must come
		// before setupScrollListener, which uses previewList.
		updateButtons();
		setupRecycler();
		setupScrollListener();
		setupButtons();
		initPrefs();
		
		loadInitialWallpapers();
		
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it is still this instance, so a newer activity that registered itself is
		// left in place.
		if (LwpStorage.marker == this) {
			LwpStorage.marker = null;
		}
	}

	public void setLiveWallpaper(int wallpaperID) {
		// commit writes synchronously, so the id is stored before the system wallpaper screen
		// opens.
		prefsEditor.putString("listTest", ""+wallpaperID);
		prefsEditor.commit();

		try {
			// First choice is the system screen that previews this app's wallpaper service
			// directly; if that cannot start, the chooser is tried, and then a hint toast.
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			if (AppSettings.lockScreenEnabled) {
				// also request the lock screen wallpaper
				intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
			}
			// finally starting live wallpaper changing activity
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, ThreeDWallpaperService.class));
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			try {
				Log.e("morgan", "moved to chooser fragment" + e.toString());
				Intent intent = new Intent();
				// open the live wallpaper chooser and tell the user what to pick
				Toast toast = Toast.makeText(this, "Choose Live wallpaper-3d parallax...\n in the list to start the Live Wallpaper.", Toast.LENGTH_SHORT);
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivityForResult(intent, 1);
				toast.show();
			} catch (Exception ee) {
				// if above two fail, inform the user to set wallpaper from system settings
				Toast.makeText(this, "Please go to your system settings or long press on your homescreen to set Live Wallpaper",
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public void onImagesDownloaded(byte[][] images)
	{
		getSupportFragmentManager().beginTransaction();
		
		GdxWallpaperFragment gdxWallpaperFragment = new GdxWallpaperFragment();
		
		// images must follow the order of items and hold at least as many entries, since item i
		// gets images[i].
		ArrayList<WallpaperItem> list=wallpaperList.getItems();
		
		int count=0;

		ArrayList<Packet> packetList=new ArrayList<>();
		for(WallpaperItem info:list)
		{
			Packet packet=new Packet(info.getFileName(),info.getTitle(),info.getAuthor(),
					info.getLayers(), images[count++]);
			packetList.add(packet);
			
			
		}

		// The packets are stored in the shared settings before the fragment is committed.
		AppSettings.packets=packetList;

		progressBar.setVisibility(View.GONE);
		
		showFragment(gdxWallpaperFragment);
	}

	public void showFragment(Fragment fragment)
	{
		// replace removes any preview fragment already in the container, so only one preview is
		// shown at a time.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.preview_fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * Required by AndroidFragmentApplication.Callbacks; nothing happens here.
	 */
	@Override
	public void exit() {

	}
}

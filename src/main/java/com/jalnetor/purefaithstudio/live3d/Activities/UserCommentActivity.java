/*
 * Lists the comments of the wallpaper passed in the intent, loads them a page at a time as the
 * user scrolls down, and lets the user post a new comment. loadComments sends offset, pageSize and
 * the wallpaper id to CommentListTask and moves offset on at once. onCommentListLoaded appends the
 * page, and when a page requested by scrolling fails it moves offset back. isLoading keeps the
 * scroll listener from sending a second request while one is pending. A posted comment goes out
 * through AddCommentTask and is also appended locally without waiting for a reply.
 */
package com.jalnetor.purefaithstudio.live3d.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.adapter.CommentAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Comment;
import com.jalnetor.purefaithstudio.live3d.model.CommentsResponse;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.network.AddCommentTask;
import com.jalnetor.purefaithstudio.live3d.network.CommentListTask;

import java.util.ArrayList;

public class UserCommentActivity extends AppCompatActivity implements CommentListTask.CommentListListener, AddCommentTask.AddCommentCallback
{
	private Wallpaper wallpaper;
	private RecyclerView commentsList;
	private ArrayList<Comment> comments=new ArrayList<Comment>();
	private CommentAdapter commentAdapter;
	
	private EditText commentInput;
	private ImageView commentButton;
	private GoogleSignInAccount account;

	private CommentListTask loadCommentsTask;
	
	/**
	 * offset is the index of the next comment to ask for; totalItemCount is the adapter size seen
	 * at the last downward scroll.
	 */
	private int offset,totalItemCount;
	private int pageSize = 10;
	/**
	 * True from a scroll-triggered request until its reply is handled or the request could not be
	 * sent.
	 */
	private boolean isLoading;

	private GridLayoutManager gridLayoutManager;

	private void loadComments()
	{
		if(isNetworkAvailable())
		{
			loadCommentsTask=new CommentListTask();
			loadCommentsTask.setListener(this);
		
			if(wallpaper!=null && !wallpaper.getId().isEmpty())
			{
				// The id must be numeric. With offset 0 this sends (0, 10, id) and leaves offset
				// at 10.
				loadCommentsTask.execute(offset,pageSize,Integer.parseInt(wallpaper.getId()));
				offset+=pageSize;
				return;
			}
		}
		else
		{
			Log.i("robin","Not Connected to Internet");
			Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
		}
		// Nothing was sent, so no reply will take the loading footer away.
		commentAdapter.removeLoadingItem();
		isLoading=false;

	}

	private void setupGrid(Context ctx)
	{
		this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				switch (commentAdapter.getItemViewType(position)) {
					// Items of view type 1 span the whole row; the span count is 1 as created in
					// onCreate, so for now every item fills one column.
					case 1: return gridLayoutManager.getSpanCount();
					default: return 1;
				}
			}


		});

		this.commentAdapter =new CommentAdapter(this, this.comments);
		this.commentsList.setAdapter(commentAdapter);
	}

	private void setupCommentButton()
	{
		commentButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				if(isNetworkAvailable())
				{
					AddCommentTask task=new AddCommentTask();
					task.setCallback(UserCommentActivity.this);
					// Without a signed-in account the comment goes in as user "0".
					task.execute(account!=null?account.getId():"0",wallpaper.getId(),commentInput.getText().toString());
				
					// The entry is appended locally with id 0 and a fixed age text, without
					// waiting for onCommentAdded; the name and photo fall back to "User" and an
					// empty string when nobody is signed in.
					comments.add(new Comment(0,Integer.parseInt(wallpaper.getId()),"0",account!=null?account.getDisplayName():"User",account!=null && account.getPhotoUrl()!=null?account.getPhotoUrl().toString():"", commentInput.getText().toString(),"1 sec ago"));
	
					commentAdapter.notifyDataSetChanged();
	
					// Cleared only after both the request and the local entry have read the text.
					commentInput.setText("");
				}
				else
				{
					Toast.makeText(UserCommentActivity.this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void setupScrollListener()
	{
		commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				// Calling the default onScrolled of the super class
				super.onScrolled(recyclerView, dx, dy);
				// Only downward scrolls can trigger the next page.
				if (dy <= 0) return;

				GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
				totalItemCount = layoutManager.getItemCount();

				Log.i("Casey_Scrolled", "onScrolled: " + dx + ", " + dy+ "   "+layoutManager.findLastVisibleItemPosition()+"   "+totalItemCount);

				int lastVisibleItem=layoutManager.findLastVisibleItemPosition();
				if(!isLoading)
				{
					// Loads when fewer than a page of items remain after the last visible one; for
					// example, 20 items with item 10 last visible gives 20 <= 20, so a load
					// starts.
					if(totalItemCount <= (lastVisibleItem +pageSize) && layoutManager!=null )
					{
						// Cleared when the reply arrives, or when no request could be sent.
						isLoading=true;
						loadNextPage();
					}
				}
			}
		});

	}

	private boolean isNetworkAvailable()
	{
		// True whenever the system reports an active network.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null)
			return true;
		else
			return false;
	
	}

	private void loadNextPage()
	{
		// show the loading footer while the next page is fetched
		commentAdapter.addLoadingItem();
		loadComments();
	}

	@Override
	public void onCommentListLoaded(String result)
	{
		Log.i("Robin_1", "onPostExecute" + result);

		Gson gson = new Gson();
		try {
			// The footer is removed first, whatever the reply holds.
			commentAdapter.removeLoadingItem();
			if(!result.equals("") && result!=null) {
				CommentsResponse gsr = gson.fromJson(result, CommentsResponse.class);
				if (gsr != null) {
					ArrayList<Comment> gallery = gsr.getComments();
					if (gallery != null) {
						comments.addAll(gallery);
						commentAdapter.notifyDataSetChanged();
						// Only a parsed, non-null list clears isLoading; any other outcome leaves
						// it set for the rollback below.
						isLoading=false;
					} else {
						Log.i("morgan", "gallery null");
					}
				} else {
					Log.i("morgan", "gsr null");
				}

			}
			else
			{
				Log.i("morgan","network Connection error!!");
			}
		}
		catch(Exception e)
		{
			Log.i("morgan", "server unreachable!!");
		}
		// A page asked for by scrolling that did not arrive is asked for again on the next scroll.
		if (isLoading) {
			isLoading=false;
			offset-=pageSize;
		}
	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comments);
		
		offset=0;
		
		this.commentsList = findViewById(R.id.commentsListView);
		this.commentButton = findViewById(R.id.commentBtn);
		this.commentInput = findViewById(R.id.writeComment);
		
		// A single-column grid, set on the list before setupGrid installs its span lookup on it.
		this.gridLayoutManager = new GridLayoutManager(this, 1);
		this.commentsList.setLayoutManager(gridLayoutManager);
		
		this.wallpaper=(Wallpaper)getIntent().getExtras().get("wallpaper");
		
		// Null when nobody is signed in; setupCommentButton handles that with fallbacks.
		this.account= GoogleSignIn.getLastSignedInAccount(this);
		
		setupGrid(this);
		setupScrollListener();
		
		setupCommentButton();
		
		// The first page is requested without setting isLoading, so the rollback in
		// onCommentListLoaded does not apply to it.
		loadComments();
	}
	
	/**
	 * The reply from AddCommentTask is not used, because the local entry was already added on
	 * click.
	 */
	@Override
	public void onCommentAdded(String result)
	{
		
	}


}

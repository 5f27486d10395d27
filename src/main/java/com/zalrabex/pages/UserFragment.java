/*
 * Shows one of three pages of a user's profile, picked by mPosition: an action-history list, a
 * grid of albums the user created, or a grid of albums the user follows. onCreateView inflates the
 * matching layout and starts one AsyncTask. That task shows the shared progress toast and fetches
 * up to 50 items for UserInfoActivity.userId over HTTP in the background. On the UI thread it then
 * cancels the toast and hands the parsed list to both an adapter and the field the click listener
 * reads. Taps open AlbumPageActivity, ClipContentActivity through startClipContent, or
 * UserInfoActivity, with the tapped item's ids as extras; position and content survive recreation
 * through onSaveInstanceState.
 */
package com.zalrabex.pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.models.Clip;
import com.zalrabex.models.NewMessageList;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.GlobalCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public final class UserFragment extends Fragment {
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreateView; both must use the same keys for
	 * position and content to come back after the fragment is recreated.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_POSITION = "TestFragment:Position";

	/**
	 * Only the widgets, adapter and list for the current mPosition are ever assigned; the others
	 * stay null for the life of the instance.
	 */
	private GridView mCreatedGridView;
	private GridView mFollowedGridView;
	private ListView mNewMessageLv;
	private AlbumGridViewAdapter mCreatedAlbumAdapter;
	private AlbumGridViewAdapter mFollowedAlbumAdapter;
	private NewMessageDapter mNewMessageAdapter;
	private NewMessageList mNewMessageList;
	private String mContent;
	public static CustomToast progressToast;
	/**
	 * Set in the load tasks' onPostExecute together with the grid adapter; the grid click
	 * listeners index into these by position.
	 */
	private AlbumList createdAlbumList;
	private AlbumList followedAlbumList;
	/**
	 * Set by newInstance or restored from the saved Bundle; a fragment rebuilt through the
	 * no-argument constructor holds 0 here until onCreateView restores the saved value.
	 */
	private int mPosition;

	/**
	 * Writes fields directly rather than through setArguments, so these values survive recreation
	 * only because onSaveInstanceState stores them.
	 */
	public static UserFragment newInstance(String content,int position) {
		UserFragment fragment = new UserFragment();
		fragment.mContent=content;
		fragment.mPosition=position;

		return fragment;
	}
	/**
	 * Stores only the position; mContent keeps the placeholder set by the constructor.
	 */
	public static UserFragment newInstance(int tag,int position){
		UserFragment fragment = new UserFragment();
		fragment.mPosition=position;
		return fragment;
	}


	public UserFragment() {
		this.mContent="???";
	}

	// Position 0 shows the user's messages, 1 the created albums, 2 the followed albums.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=null;
        // Saved values override the fields, so a recreated fragment whose fields hold defaults
        // returns to the page it showed before.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_POSITION)) {
        	mPosition = savedInstanceState.getInt(KEY_POSITION);
        }
        // Example: newInstance(x, 2) after a rotation is rebuilt with mPosition 0, the saved
        // KEY_POSITION restores 2, and the followed-albums grid is inflated. Any position other
        // than 0, 1 or 2 leaves v null, so the fragment has no view.
        if(mPosition==0)
        {
        	v=inflater.inflate(R.layout.newmessagelayout, null);
			mNewMessageLv=(ListView)v.findViewById(R.id.newmessagelist);
			mNewMessageLv.setOnItemClickListener(new ListNewMessageListener());
			 // A RejectedExecutionException from the executor is swallowed, so the page just stays
			 // without an adapter.
			 try{new LoadSomeOneMessage().execute();}catch(RejectedExecutionException e){}
        }
        else if(mPosition==1)
        {
        	v=inflater.inflate(R.layout.useralbumlayout, null);
			mCreatedGridView=(GridView)v.findViewById(R.id.gridview);
			mCreatedGridView.setOnItemClickListener(new AlbumCreateGridViewListener());
			 try{new LoadCreateAlbum().execute();}catch(RejectedExecutionException e){}
        }
        else if(mPosition==2){

        	v=inflater.inflate(R.layout.useralbumlayout, null);
			mFollowedGridView=(GridView)v.findViewById(R.id.gridview);
			mFollowedGridView.setOnItemClickListener(new AlbumFollowGridViewListener());
			// Same load-and-bind pattern as the other two pages, except that a rejection is
			// printed rather than ignored silently.
			try{new LoadFollopwedAlbum().execute();}catch(RejectedExecutionException es){es.printStackTrace();}

        }
        return v;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT,mContent);
        outState.putInt(KEY_POSITION, mPosition);
	}

  /**
   * Opens ClipContentActivity for one clip. The one-element list goes into the shared GlobalCache
   * before the activity starts, and the id, title and brief also travel as extras.
   */
  private void startClipContent(Clip clip) {
		List<Clip> clipList = new ArrayList<Clip>();
		clipList.add(clip);
		Intent intent = new Intent(getActivity(), ClipContentActivity.class);
		GlobalCache.sharedCache().setSelectClips(clipList);
		intent.putExtra("ClipID", clip.getId());
		intent.putExtra("ClipTitle", clip.getTitle());
		intent.putExtra("ClipContentBrief", clip.getContentBrief());
		getActivity().startActivity(intent);
	}

	/**
	 * Opens AlbumPageActivity for a created album, passing its fields one by one as extras plus
	 * the Album object itself under "album".
	 */
	private class AlbumCreateGridViewListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// position indexes createdAlbumList directly. This holds because onPostExecute fills the
			// grid adapter and createdAlbumList from the same result on the UI thread.
			Album album=createdAlbumList.get(position);
			Intent albumPageIntent = new Intent(getActivity(), AlbumPageActivity.class);
			albumPageIntent.putExtra("ALBUM", album.bguid);
			albumPageIntent.putExtra("album_name", album.name);
			albumPageIntent.putExtra("album_image_url", album.image_url);
			albumPageIntent.putExtra("editor_num", album.editor_num);
			albumPageIntent.putExtra("clip_num", album.clip_num);
			albumPageIntent.putExtra("clip_view_count", album.clip_view_count);
			albumPageIntent.putExtra("follower_num", album.flollower_num);
			albumPageIntent.putExtra("follow_relationship", album.follow_relationship);
			albumPageIntent.putExtra("SUBSCRIPTION", "SUBSCRIPTION");
			albumPageIntent.putExtra("album",album);
			getActivity().startActivity(albumPageIntent);
		}
	}
	/**
	 * Identical to AlbumCreateGridViewListener except that it reads followedAlbumList, which
	 * LoadFollopwedAlbum fills together with the followed grid's adapter.
	 */
	private class AlbumFollowGridViewListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Until that load succeeds the grid has no adapter and so no items, so this never runs
			// against a null list.
			Album album=followedAlbumList.get(position);
			Intent albumPageIntent = new Intent(getActivity(), AlbumPageActivity.class);
			albumPageIntent.putExtra("ALBUM", album.bguid);
			albumPageIntent.putExtra("album_name", album.name);
			albumPageIntent.putExtra("album_image_url", album.image_url);
			albumPageIntent.putExtra("editor_num", album.editor_num);
			albumPageIntent.putExtra("clip_num", album.clip_num);
			albumPageIntent.putExtra("clip_view_count", album.clip_view_count);
			albumPageIntent.putExtra("follower_num", album.flollower_num);
			albumPageIntent.putExtra("follow_relationship", album.follow_relationship);
			albumPageIntent.putExtra("SUBSCRIPTION", "SUBSCRIPTION");
			albumPageIntent.putExtra("album",album);
			getActivity().startActivity(albumPageIntent);
		}
	}
	private class ListNewMessageListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Positions index the inner list that LoadSomeOneMessage bound to the adapter; a
			// missing or empty list means there is nothing to open.
			if(mNewMessageList==null||mNewMessageList.mNewMessageList==null||mNewMessageList.mNewMessageList.size()<=0)
				return;
			String actiontype=mNewMessageList.mNewMessageList.get(position).ActionType;
			// Reclip and Detail are handled the same way: they open a Clip built only from the
			// message's clip id and title.
			if("Reclip".equals(actiontype))
			{
				 Clip clip=new Clip();
				 clip.Id=mNewMessageList.mNewMessageList.get(position).ClipId;
				 clip.title=mNewMessageList.mNewMessageList.get(position).ClipTitle;
				 startClipContent(clip);
			}
			else if("Detail".equals(actiontype))
			{

				 Clip clip=new Clip();
				 clip.Id=mNewMessageList.mNewMessageList.get(position).ClipId;
				 clip.title=mNewMessageList.mNewMessageList.get(position).ClipTitle;
				 startClipContent(clip);
			}
			else if("Board".equals(actiontype))
			{

			// A Board message carries only the album's id and name, so the statistics and image
			// extras are sent as empty strings.
			Intent albumPageIntent = new Intent(getActivity(), AlbumPageActivity.class);
			albumPageIntent.putExtra("ALBUM", mNewMessageList.mNewMessageList.get(position).SubscribeId);
			albumPageIntent.putExtra("album_name", mNewMessageList.mNewMessageList.get(position).SubscribeName);
			albumPageIntent.putExtra("album_image_url", "");
			albumPageIntent.putExtra("editor_num", "");
			albumPageIntent.putExtra("clip_num", "");
			albumPageIntent.putExtra("clip_view_count", "");
			albumPageIntent.putExtra("follower_num", "");
			albumPageIntent.putExtra("follow_relationship", "");
			albumPageIntent.putExtra("SUBSCRIPTION", "SUBSCRIPTION");
			getActivity().startActivity(albumPageIntent);
			}
			else if("User".equals(actiontype))
			{
				// For a User message SubscribeId is the user's id, and no portrait is known, so an
				// empty string is passed. Any other action type matches no branch and the tap does
				// nothing.
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
		        intent.putExtra("userInfo_id", mNewMessageList.mNewMessageList.get(position).SubscribeId);
		        intent.putExtra("userInfo_name", mNewMessageList.mNewMessageList.get(position).SubscribeName);
				intent.putExtra("userInfo_portrait", "");
				getActivity().startActivity(intent);
			}
		}
	}

	private class LoadSomeOneMessage extends AsyncTask<Void, Void, NewMessageList>{

		@Override
		protected NewMessageList doInBackground(Void... params) {
			// Asks for up to 50 action-history entries for the static UserInfoActivity.userId, as
			// JSON with InHtml=false.
			String url="http://www.service.example/api/User/GetUserActionHistory?UserGuid="+UserInfoActivity.userId+"&InHtml=false&format=json&MaxCount="+50;
			Bundle retBundle=NetInterface.HttpRequest(getActivity(), url, false, null);
			// Any ret other than SUCCESS, or a parse failure, returns null, which onPostExecute
			// reports with the error toast.
			if(retBundle.getString("ret").equals("SUCCESS")){
				try {
					return new NewMessageList(retBundle.getString("data"));
				} catch (ZalraBexParseException e) {}
			}
			return null;
		}
		@Override
		protected void onPostExecute(NewMessageList result) {
			super.onPostExecute(result);
			// The toast is cancelled before the result is checked, so it goes away on success,
			// empty and failed results alike.
			cancelProgress();
			if(result!=null)
			{
				// An empty result still gets an adapter, so the list ends up blank and the
				// no-message toast explains why.
				if(result.mNewMessageList.size()<=0)
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(), R.string.noaboutmessage, Toast.LENGTH_SHORT).show();
				}
				mNewMessageList=result;
				mNewMessageAdapter=new NewMessageDapter(getActivity(),mNewMessageList);
				mNewMessageLv.setAdapter(mNewMessageAdapter);
			}
			else
			{
				if(getActivity()!=null)
					Toast.makeText(getActivity(), R.string.getnewmessageerror, Toast.LENGTH_SHORT).show();
			}

		}
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the progress toast
			// appears before the request starts.
			super.onPreExecute();
			showProgress();
		}

	}

	private class LoadCreateAlbum extends AsyncTask<Void, Void, AlbumList>{

		@Override
		protected AlbumList doInBackground(Void... params) {

			// MaxCount=50 caps the result. The user id is read from the static
			// UserInfoActivity.userId on the background thread.
			String url="http://service.example/VFanRequest.ashx?MsgType=GetCreatedBoardList&ContinueId=0"+
			"&MaxCount=50&ChannelId=-1&UserGuid="+UserInfoActivity.userId;
			Bundle retBundle=NetInterface.HttpRequest(getActivity(), url, false, null);
			// Only a SUCCESS response is parsed; any other ret returns null and leads to the error
			// toast.
			if(retBundle.getString("ret").equals("SUCCESS")){
				return new AlbumList(retBundle.getString("data"));
			}
			return null;
		}
		@Override
		protected void onPostExecute(AlbumList result) {
			super.onPostExecute(result);
			cancelProgress();
			if(result!=null)
			{
				// An empty list still replaces the adapter, so the grid shows nothing and the
				// no-album toast appears.
				if(result.size()<=0)
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(), R.string.noalbumerror, Toast.LENGTH_SHORT).show();
				}
				mCreatedAlbumAdapter=new AlbumGridViewAdapter(getActivity(), result,mCreatedGridView);
				mCreatedGridView.setAdapter(mCreatedAlbumAdapter);
				createdAlbumList=result;
			}
			else
			{
				if(getActivity()!=null)
					Toast.makeText(getActivity(), R.string.getalbumerror, Toast.LENGTH_SHORT).show();
			}

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

	}


	private class LoadFollopwedAlbum extends AsyncTask<Void, Void, AlbumList>{

		@Override
		protected AlbumList doInBackground(Void... params) {

			// Same request as LoadCreateAlbum but with MsgType GetFollowingBoardList, and the
			// result goes through the same AlbumList parsing.
			String url="http://service.example/VFanRequest.ashx?MsgType=GetFollowingBoardList&ContinueId=0"+
			"&MaxCount=50&ChannelId=-1&UserGuid="+UserInfoActivity.userId;
			Bundle retBundle=NetInterface.HttpRequest(getActivity(), url, false, null);
			if(retBundle.getString("ret").equals("SUCCESS")){
				return new AlbumList(retBundle.getString("data"));
			}
			return null;
		}
		@Override
		protected void onPostExecute(AlbumList result) {
			super.onPostExecute(result);
			cancelProgress();
			if(result!=null)
			{
				if(result.size()<=0)
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(), R.string.noalbumerror, Toast.LENGTH_SHORT).show();
				}
				// Binds to mFollowedGridView, the grid assigned only when mPosition is 2.
				mFollowedAlbumAdapter=new AlbumGridViewAdapter(getActivity(), result,mFollowedGridView);
				mFollowedGridView.setAdapter(mFollowedAlbumAdapter);
				followedAlbumList=result;
			}
			else
			{
				if(getActivity()!=null)
					Toast.makeText(getActivity(), R.string.getalbumerror, Toast.LENGTH_SHORT).show();
			}

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

	}
	   /**
	    * progressToast is static, so every UserFragment shares one toast, built with the
	    * application context. Whichever load finishes first cancels it for all of them.
	    */
	   public void showProgress(){
			// The toast is built only once, from the first caller's activity; later calls from any
			// instance reuse it.
			if(progressToast==null)
				progressToast=Utils.createProgressCustomToast(R.string.loadinfo,getActivity().getApplicationContext());
			progressToast.show();
		}
	   /**
	    * Does nothing when the toast was never created or is no longer shown, so every load task
	    * can call it unconditionally.
	    */
	   public void cancelProgress(){
			if(null!=progressToast&&progressToast.isShown())
				progressToast.cancel();
		}



}

/*
 * Shows a dialog listing the boards that BoardInfoCenter returns for BoardInfo.RECLIP. Tapping a
 * board logs an analytics event, then opens SendMessageActivity in mode 5 with that board's id and
 * name and the clip id, and closes the dialog. The list is read once in onCreate, and that same
 * list backs both the adapter and the click handler, so row positions match list indexes.
 */
package com.zalrabex.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.business.BoardInfoCenter;
import com.zalrabex.models.BoardInfo;

import java.util.List;

public class ReclipDialog extends AlertDialog{
	private List<BoardInfo> boardInfos;
	private ListView listView;
	private Context context;
    private String clipId;
	public ReclipDialog(Context context,String clipId) {
		super(context);
		this.context=context;
		this.clipId=clipId;
	}
	/**
	 * With this constructor clipId is never assigned, so a later tap sends a null ClipID extra.
	 */
	public ReclipDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recliplist_layout);
		listView=(ListView) findViewById(R.id.reclipList);
		boardInfos=getBoardInfoFromDB();
		ReclipListAdapter reclipAdapter=new ReclipListAdapter(context,boardInfos);
		listView.setAdapter(reclipAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, and it indexes boardInfos directly because the
				// adapter was built from this same list.
				MobclickAgent.onEvent(context, "0020", boardInfos.get(arg2).getBoardName());
				Intent intent=new Intent(context,SendMessageActivity.class);
				intent.putExtra("boardId", boardInfos.get(arg2).getBoardGuid());
				intent.putExtra("boardName", boardInfos.get(arg2).getBoardName());
				// Mode 5 makes SendMessageActivity show boardName as its title and reclip to this
				// board.
				intent.putExtra("mode", 5);
				intent.putExtra("ClipID", clipId);
				context.startActivity(intent);
				ReclipDialog.this.dismiss();
			}
		});
	}

	private List<BoardInfo> getBoardInfoFromDB() {
		BoardInfoCenter boardInfoCenter=new BoardInfoCenter(context);
		return boardInfoCenter.getBoardInfo(BoardInfo.RECLIP);
	}
}

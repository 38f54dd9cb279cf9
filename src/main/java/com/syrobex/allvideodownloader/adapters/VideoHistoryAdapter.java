/*
 * Shows a cursor of videos as a grid of thumbnails and tracks which rows are selected. Column 0 of
 * the cursor serves as a video id, both for the MediaStore thumbnail lookup and as the key of the
 * selection map. The methods that check, uncheck or query a row move the adapter's cursor to that
 * position, read column 0 and change the map. They then call notifyDataSetChanged so that bindView
 * repaints each row's background.
 */
package com.syrobex.allvideodownloader.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrobex.allvideodownloader.R;

import java.util.HashMap;
import java.util.Set;

public class VideoHistoryAdapter extends CursorAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Keyed by the column-0 id rather than by position, so a selection stays with its video if the
	 * cursor's row order changes.
	 */
	private HashMap<Long, Boolean> checkedItems = new HashMap<Long, Boolean>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoHistoryAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	public VideoHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
		// The autoRequery argument is not used; the superclass always receives false.
		super(context, c, false);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		mCursor.getString(3);		
		// The thumbnail is fetched synchronously through the ContentResolver on every bind, using
		// MINI_KIND and the id in column 0.
		viewHolder.thumbnail.setImageBitmap(MediaStore.Video.Thumbnails
				.getThumbnail(ctx.getContentResolver(), mCursor.getLong(0),
						MediaStore.Video.Thumbnails.MINI_KIND, null));
		// Any id with an entry is drawn blue, whatever its Boolean value; only uncheckItem or
		// clearChecked remove entries.
		if (checkedItems.get(mCursor.getLong(0)) != null) {
			view.setBackgroundColor(ctx.getResources().getColor(R.color.blue));
		} else {
			view.setBackgroundColor(ctx.getResources().getColor(android.R.color.background_light));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.video_history_gridview_row_layout, null, false);		
		v.setTag(new ViewHolder(v));	
		
		return v;
	}
	
	public void setItemChecked(int position, boolean isChecked) {		
		// This moves the shared cursor, so position must be one of the cursor's rows for
		// getLong(0) to read a value.
		getCursor().moveToPosition(position);
		checkedItems.put(getCursor().getLong(0), isChecked);
		notifyDataSetChanged();
	}

	public boolean isItemChecked(int position) {		
		getCursor().moveToPosition(position);
		Boolean isChecked = checkedItems.get(getCursor().getLong(0));
		
		// An id with no entry counts as unchecked.
		if (isChecked == null) {
			return false;
		}

		return isChecked.booleanValue();
	}
	
	public Set<Long> getCheckedIds() {
		// The key set is a live view of the map, so later checks and unchecks show through it.
		return checkedItems.keySet();
	}

	public void uncheckItem(int i) {
		getCursor().moveToPosition(i);
		checkedItems.remove(getCursor().getLong(0));
		notifyDataSetChanged();
	}
	
	public void clearChecked() {
		checkedItems.clear();
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		private ImageView thumbnail;
		
		public ViewHolder(View parent) {			
			super();
			
			thumbnail = (ImageView)parent.findViewById(R.id.thumbnail);
		}
	}
}

/*
 * Turns a list of MediaInfo items into list rows, inflating detected_video_layout only when the
 * list supplies no view to reuse. The subviews of each new row are found once, kept in a
 * ViewHolder and stored as the row's tag, so a recycled row skips those lookups. On every call the
 * three image views are tagged with the item's priority, and the row shows the file name and, when
 * not empty, the formatted content length. The italic typeface is applied only when a row is first
 * inflated, since a recycled row keeps it.
 */
package com.syrobex.allvideodownloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrobex.allvideodownloader.MainActivity;
import com.syrobex.allvideodownloader.R;
import com.syrobex.allvideodownloader.download.model.MediaInfo;
import com.syrobex.allvideodownloader.utils.FormatUtils;

import java.util.List;

public class DetectedVideoAdapter extends ArrayAdapter<MediaInfo> {

	public DetectedVideoAdapter(Context context, int resource,
			List<MediaInfo> objects) {
		
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Read before the branch because both branches tag the image views with this item's
		// priority.
		final MediaInfo mediaInfo = getItem(position);
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null root with attachToRoot false returns the inflated row itself, unattached; the
			// list adds it to the parent.
			convertView = layoutInflater.inflate(R.layout.detected_video_layout, null, false);
			viewHolder = new ViewHolder();

			viewHolder.contextImage = (ImageView) convertView
					.findViewById(R.id.current_download_context_image);
			viewHolder.downloadButton = (ImageView) convertView
					.findViewById(R.id.download);
			viewHolder.playButton = (ImageView) convertView
					.findViewById(R.id.play);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.download_name);
			viewHolder.infoText = (TextView) convertView.findViewById(R.id.download_info);
			viewHolder.position = position;
			// Each tag uses the view's own id as its key, so code handling a click can call
			// getTag(id) on the clicked view to get the item's priority.
			viewHolder.contextImage.setTag(R.id.current_download_context_image, mediaInfo.getPriority());
			viewHolder.downloadButton.setTag(R.id.download, mediaInfo.getPriority());
			viewHolder.playButton.setTag(R.id.play, mediaInfo.getPriority());
			
			// store the holder with the view.
			convertView.setTag(viewHolder);
			
			// apply fonts
			MainActivity.applyTypefaceSimpleItalic(viewHolder.nameText);
			MainActivity.applyTypefaceSimpleItalic(viewHolder.infoText);
		} else {
			// A recycled row may last have shown another item, so its position and the three
			// priority tags are set again here.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.position = position;
			viewHolder.contextImage.setTag(R.id.current_download_context_image, mediaInfo.getPriority());
			viewHolder.downloadButton.setTag(R.id.download, mediaInfo.getPriority());
			viewHolder.playButton.setTag(R.id.play, mediaInfo.getPriority());
			
			// store the holder with the view.
			convertView.setTag(viewHolder);
		}

		final String name = mediaInfo.getFileName();
		viewHolder.nameText.setText(FormatUtils.isEmpty(name) ? mediaInfo.getFileName() : name);
		
		String info = FormatUtils.formatContentLength(mediaInfo.getContentLength());
		// The info line is hidden when the formatted size is empty and shown again otherwise,
		// because a recycled row may arrive hidden.
		if (FormatUtils.isEmpty(info)) {
			viewHolder.infoText.setVisibility(View.GONE);
		} else {
			viewHolder.infoText.setVisibility(View.VISIBLE);
			viewHolder.infoText.setText(info);
		}

		return convertView;
	}
	
	/**
	 * Caches the row's subviews so each bind avoids findViewById; position holds the index last
	 * bound to the row.
	 */
	private static class ViewHolder {
		public int				position;
		public ImageView		contextImage;
		public ImageView		downloadButton;
		public ImageView		playButton;
		public TextView			nameText;
		public TextView			infoText;
		
	}
}

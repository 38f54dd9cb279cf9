package com.syrobex.allvideodownloader.adapters;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrobex.allvideodownloader.BottomNavActivity;
import com.syrobex.allvideodownloader.R;
import com.syrobex.allvideodownloader.download.model.DownloadStatus;
import com.syrobex.allvideodownloader.utils.FormatUtils;

/**
 * Binds rows from a DownloadManager query. The cursor must contain the title, total size,
 * bytes-so-far and status columns.
 */
public class DownloadRecordsAdapter extends CursorAdapter {

	private LayoutInflater inflater = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DownloadRecordsAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The autoRequery argument is not passed on. The adapter is always built with auto-requery
	 * off.
	 */
	public DownloadRecordsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, false);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Makes a new view to hold the data pointed to by cursor.
	 * 
	 * @param context
	 *            Interface to application's global information
	 * @param cursor
	 *            The cursor from which to get the data. The cursor is already
	 *            moved to the correct position.
	 * @param parent
	 *            The parent to which the new view is attached to
	 * @return the newly created view.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.download_records, null, false);
		v.setTag(new ViewHolder(v));
		return v;
	}

	/**
	 * Bind an existing view to the data pointed to by cursor
	 * 
	 * @param view
	 *            Existing view, returned earlier by newView
	 * @param context
	 *            Interface to application's global information
	 * @param cursor
	 *            The cursor from which to get the data. The cursor is already
	 *            moved to the correct position.
	 */
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder viewHolder = (ViewHolder) view.getTag();
		final String title = cursor.getString(cursor
				.getColumnIndex(DownloadManager.COLUMN_TITLE));
		final long totalBytes = cursor.getLong(cursor
				.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		final long bytesSoFar = cursor.getLong(cursor
				.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		final DownloadStatus downloadStatus = DownloadStatus.fromCode(cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS)));

		viewHolder.titleText.setText(title);
		// Running, paused and pending downloads show a progress bar and "done/total (n%)". Other
		// states show only the total size, and failed downloads hide that line too.
		if (downloadStatus.equals(DownloadStatus.STATUS_RUNNING)
				|| downloadStatus.equals(DownloadStatus.STATUS_PAUSED)
				|| downloadStatus.equals(DownloadStatus.STATUS_PENDING)) {

			int percentage = 0;
			// DownloadManager reports the total as -1 until it is known, so this guard also
			// prevents dividing by zero or by a negative. If either count is not positive, the bar
			// and the text show 0%.
			if (totalBytes > 0 && bytesSoFar > 0) {
				// The counts are long, so downloads over 2 GB and bytesSoFar * 100 do not overflow.
				// For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
				percentage = (int) (bytesSoFar * 100L / totalBytes);
			}
			viewHolder.progressBar.setProgress(percentage);
			viewHolder.percentageText.setText(FormatUtils.formatBytes(bytesSoFar) + "/" + FormatUtils.formatBytes(totalBytes) + " ( " + percentage + "% )");
			viewHolder.percentageText.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.bytesText.setVisibility(View.GONE);
		} else {
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.percentageText.setText(FormatUtils.formatBytes(totalBytes));
			if (downloadStatus.equals(DownloadStatus.STATUS_FAILED)) {
				viewHolder.percentageText.setVisibility(View.GONE);
			} else {
				viewHolder.percentageText.setText(FormatUtils.formatBytes(totalBytes));
				viewHolder.percentageText.setVisibility(View.VISIBLE);
			}
		}
		viewHolder.statusText.setText(downloadStatus.getLabel());
		// The context image is tagged with the row's cursor position so a click on it can find its
		// row.
		viewHolder.contextImage.setTag(R.id.current_download_context_image, cursor.getPosition());
	}
	
	private static class ViewHolder {
		public ProgressBar progressBar;
		public TextView titleText;
		public TextView percentageText;
		public TextView bytesText;
		public TextView statusText;
		public ImageView contextImage;

		/**
		 * Looks up the views once per inflated row and applies the italic font. That font is null
		 * until a BottomNavActivity has been created.
		 */
		public ViewHolder(View parent) {
			super();

			progressBar = (ProgressBar) parent.findViewById(R.id.download_manager_progressbar);
			titleText = (TextView) parent.findViewById(R.id.download_name);
			percentageText = (TextView) parent.findViewById(R.id.download_percentage);
			bytesText = (TextView) parent.findViewById(R.id.download_bytes);
			statusText = (TextView) parent.findViewById(R.id.download_status_actual);
			contextImage = (ImageView) parent.findViewById(R.id.current_download_context_image);
			
			BottomNavActivity.applyTypefaceSimpleItalic(titleText);
			BottomNavActivity.applyTypefaceSimpleItalic(percentageText);
			BottomNavActivity.applyTypefaceSimpleItalic(bytesText);
			BottomNavActivity.applyTypefaceSimpleItalic(statusText);
		}
	}
}

/*
 * List adapter that shows each risky app with its name, icon and a delete button. Delete taps go
 * to an OnDeleteListener instead of removing the row, and the listener's owner can then call
 * removeItem to drop the entry and refresh the list. Icons come from the APK file for SD-card apps
 * and from the installed package otherwise, with a type-based fallback.
 */
package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

public class RiskTipAdapter extends BaseGiftAdapter<ContentEntry> {

	/**
	 * Null until setListener is called; delete taps do nothing while it is null.
	 */
	private OnDeleteListener listener;
	
	public interface OnDeleteListener{
		public void onDelete(ContentEntry entry);
	}
	
	public void setListener(OnDeleteListener listener) {
		this.listener = listener;
	}
	
	public RiskTipAdapter(Context context, List<ContentEntry> datas) {
		super(context, MediaType.FILE, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.risk_tip_dialog_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.risk_name);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.risk_delete);
			holder.view = convertView.findViewById(R.id.risk_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards against a position past the current item list: the recycled or newly inflated
		// view is returned unbound.
		if(position >= items.size()) {
			return convertView;
		}
		holder.position = position;
		final ContentEntry entry = items.get(position);
		holder.setName(entry.getId());
		holder.item = entry;
		holder.titleView.setText(entry.getName());
		holder.setIconDrawable(getRiskIcon(entry));

		// A fresh listener is attached on every bind because recycled rows are reused for other
		// entries; the captured entry is the one now shown.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onDelete(entry);
				}
			}
		});
		return convertView;
	}

	public void removeItem(ContentEntry item) {
		// Items not in the list are skipped, so no refresh is triggered.
		if (!items.contains(item)) {
			return;
		}
		items.remove(item);
		notifyDataSetChanged();
	}
	
	class ViewHolder extends ContentItemHolder {
		ImageView deleteButton;

		private ViewHolder() {
		}
	}

	private Drawable getRiskIcon(ContentEntry item) {
		// Every entry must be an AppItem; any other type fails this cast.
		AppItem appItem = (AppItem) item;
		Drawable drawable = null;
		if (appItem.getStorageType() == AppItem.StorageType.SDCARD) {
			drawable = ApkUtils.getApkIcon(context, appItem.getFilePath());
		} else {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo
						(appItem.getPackageName(), 0);
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				drawable = applicationInfo.loadIcon(packageManager);
			} catch (Exception e) {
			}
		}

		// Fall back to a type-based icon when no app icon could be loaded
		if(drawable == null && item instanceof MediaItem2) {
			drawable = IconMapper.getItemIcon(context, (MediaItem2)item);
		}
		return drawable;
	}
}

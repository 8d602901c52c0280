/*
 * Shows an array of items in a list or spinner by drawing each one as an image inside one row
 * layout. The closed view and the drop-down rows both go through createView, so they look the
 * same. Each item must hold an Integer drawable id, because it is cast to Integer before
 * setImageResource.
 */
package co.com.fentator.commons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Shows each item, a drawable resource id, as the image of one row layout.
 */
public class IconArrayAdapter<T> extends ArrayAdapter<T> {

	private final int layoutId;
	private final int imageViewId;

	public IconArrayAdapter(Context context, int layoutId, int imageViewId, T[] icons) {
		super(context, layoutId, icons);
		this.layoutId = layoutId;
		this.imageViewId = imageViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	private View createView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView skips inflation. Inflating with attachToRoot false leaves it to the
		// AdapterView to add the row.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		// imageViewId must name an ImageView inside layoutId, or the cast or the call below fails.
		ImageView image = (ImageView) view.findViewById(imageViewId);
		image.setImageResource((Integer) getItem(position));
		return view;
	}
}

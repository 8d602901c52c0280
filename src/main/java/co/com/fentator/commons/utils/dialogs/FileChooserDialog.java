/*
 * Collects texts through setters and turns them into an AlertDialog in create. With no items, the
 * dialog shows the message. With items, it shows a ListView, with the message as an optional
 * header. Every button and list click goes to the one listener passed to create, and each call
 * receives the items list. Title, message and button texts are read when create runs.
 */
package co.com.fentator.commons.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Builds an AlertDialog with a title, a message, an optional list of items shown below the message,
 * and the buttons whose texts are set.
 */
public class FileChooserDialog {

	private final Context context;
	private String title;
	private String message;
	private List<String> items;
	private String okText;
	private String noText;
	private String neutralText;

	public FileChooserDialog(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public void setNoText(String noText) {
		this.noText = noText;
	}

	public void setNeutralText(String neutralText) {
		this.neutralText = neutralText;
	}

	public AlertDialog create(final FileChooserListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		if (items == null) {
			builder.setMessage(message);
		} else {
			// An AlertDialog shows either a message or items, so both go into one list
			final ListView list = new ListView(context);
			if (message != null) {
				TextView header = new TextView(context);
				header.setText(message);
				// setPadding takes pixels, so this spacing does not scale with screen density.
				header.setPadding(32, 16, 32, 16);
				// The header is not selectable, so taps on it never reach the item listener.
				list.addHeaderView(header, null, false);
			}
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header views come first in the positions. With the message header, a tap at
					// position 1 reports choice 0, the first item.
					listener.onChoiceSelected(position - list.getHeaderViewsCount(), items);
				}
			});
			builder.setView(list);
		}
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					listener.onOK(items);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					listener.onNO(items);
				} else {
					listener.onNeutral(items);
				}
			}
		};
		// A null text leaves that button out, so with no texts set the dialog has no buttons.
		if (okText != null) {
			builder.setPositiveButton(okText, buttons);
		}
		if (noText != null) {
			builder.setNegativeButton(noText, buttons);
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText, buttons);
		}
		return builder.create();
	}
}

package co.com.fentator.commons.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import co.com.fentator.commons.R;
import co.com.fentator.commons.utils.dialogs.FileChooserDialog;
import co.com.fentator.commons.utils.dialogs.FileChooserListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paths starting with "content:" are document tree URIs handled through DocumentFile. Any other
 * string is treated as a file system path.
 */
public class OutputPathUtils {

	private static FileFilter directoryFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	/**
	 * Holds either a File or a DocumentFile. Ordered and printed by absolute path or by URI
	 * string.
	 */
	public static class OutputFile implements Comparable {
		private Object file;

		/* package */ OutputFile(Object file) {
			this.file = file;
		}

		public boolean delete() {
			if(file instanceof File) {
				return ((File) file).delete();
			} else {
				return ((DocumentFile) file).delete();
			}
		}

		@Override
		public int compareTo(Object another) {
			return toString().compareTo(another.toString());
		}

		@Override
		public String toString() {
			if(file instanceof File) {
				return ((File) file).getAbsolutePath();
			} else {
				return ((DocumentFile) file).getUri().toString();
			}
		}
	}

	public static long getAvailableSpace(Context context, String path) {
		// For content URIs, scans the directories two levels above external storage and returns
		// free space for the first one whose name appears in the URI. No match or any error yields
		// 2 GiB (2^31 bytes).
		if (!path.startsWith("content:")) {
			return AppStorage.getFreeBytes(path);
		} else {
			try {
				String parent = Environment.getExternalStorageDirectory().getParent();
				// e.g. with /storage/emulated/0, parent is /storage/emulated and external is
				// /storage.
				String external = new File(parent).getParent();
				LogUtils.logInfo("OutputPathUtils", "External folder parent " + parent);
				for (File child : new File(external).listFiles()) {
					String childName = child.getName();
					if(path.contains(childName)) {
						LogUtils.logInfo("OutputPathUtils", "Returning size for " + childName);
						return AppStorage.getFreeBytes(child.getAbsolutePath());
					}
				}
			} catch(Exception e) {
				LogUtils.logInfo("OutputPathUtils", "Cannot calculate available space... default 2147483648. " + e.getMessage());
			}
		}
		return 2147483648L; //2GB
	}

	public static void ensureDirectory(String path) {
		if (!path.startsWith("content:")) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		//Document files are always chosen from the path chooser thus they should exist
	}

	public static String toDisplayPath(String path) {
		if(path.startsWith("content:")) {
			int last = path.lastIndexOf("/");
			// Keeps the part from the last slash on, decoded, e.g. ".../tree/primary%3AMovies"
			// gives "/primary:Movies".
			return URLDecoder.decode(path.substring(last < 0 ? 0 : last));
		}
		return path;
	}

	public static List<OutputFile> listOutputFiles(Context context, String path,
			final String startsWith, final String contains) {
		List<OutputFile> outputFiles = new ArrayList<OutputFile>();
		if (path.startsWith("content:")) {
			DocumentFile files = DocumentFile.fromTreeUri(context, Uri.parse(path));
			for(DocumentFile file : files.listFiles()) {
				String uri = file.getUri().toString();
				// For documents the filters match the whole URI; for plain files they match only
				// the file name.
				if(uri.contains(startsWith) && uri.contains(contains)) {
					outputFiles.add(new OutputFile(file));
				}
			}
		} else { //Use IO
			File[] files = new File(path).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String s) {
					return s.contains(startsWith) && s.contains(contains);
				}
			});
			// listFiles returns null when path is not a readable directory, giving an empty list.
			if(files != null) {
				for (File file : files) {
					outputFiles.add(new OutputFile(file));
				}
			}
		}
		// Sorted by path or URI string.
		Collections.sort(outputFiles);
		return outputFiles;
	}

	public static boolean canWriteToPath(Context context, String path) {
		try {
			if (path.startsWith("content:")) {
				Uri outputUri = Uri.parse(path);
				//Take the persistable permission before checking it
				if(VersionUtils.isAtLeastApi19()) {
					// The persistable permission is taken before checking so access lasts past a
					// restart. Any exception, such as no grant, yields false.
					context.getContentResolver().takePersistableUriPermission(outputUri,
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				return DocumentFile.fromTreeUri(context, outputUri).canWrite();
			} else {
				return new File(path).canWrite();
			}
		} catch(Exception e) {
			LogUtils.logError("OutputPathUtils", "Cannot retrieve permission for path; not able to write");
			return false;
		}
	}

	public static void setRecorderOutput(MediaRecorder recorder, Context context, String path, String name) throws IOException {
		if(path.startsWith("content:")) {
			Uri outputUri = Uri.parse(path);
			if (VersionUtils.isAtLeastApi19()) {
				context.getContentResolver().takePersistableUriPermission(outputUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			DocumentFile outDocument = DocumentFile.fromTreeUri(context, outputUri).createFile("video/moca_paid", name);
			// createFile returns null when the document cannot be created; that becomes an
			// IOException here.
			if(outDocument == null) {
				throw new IOException("Cannot create file " + name);
			}
			recorder.setOutputFile(context.getContentResolver().
					openFileDescriptor(outDocument.getUri(), "w").getFileDescriptor());
		} else {
			// Plain paths are written to "path/name".
			recorder.setOutputFile(path + "/" + name);
		}
	}

	public static boolean isChooserAvailable(Activity activity) {
		boolean available = false;
		// Needs both an app that resolves the tree intent and API 21 or later.
		if(GuiUtils.isIntentResolvable(activity, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))) {
			if(VersionUtils.isAtLeastApi21()) {
				available = true;
			}
		}
		LogUtils.logInfo("OutputPathUtils", "Is path chooser available? " + available);
		return available;
	}

	private static AlertDialog chooserDialog;
	public static void showPathChooser(final Activity activity, final int requestCode) {
		try {
			// Dismisses any previous dialog. When none exists yet the call throws, which is
			// ignored.
			chooserDialog.dismiss();
		} catch(Exception ignored) {}

		FileChooserDialog dialog = new FileChooserDialog(activity);
		dialog.setTitle(activity.getString(R.string.configure_path_title));
		dialog.setMessage(activity.getString(R.string.configure_path_description));
		dialog.setOkText(activity.getString(R.string.ok));
		chooserDialog = dialog.create(new FileChooserListener() {

			@Override
			public void onOK(List<String> list) {
				// OK launches the system tree picker; the result arrives in the activity with
				// requestCode.
				Intent chooser = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				activity.startActivityForResult(chooser, requestCode);
			}

			@Override
			public void onNO(List<String> list) {}

			@Override
			public void onChoiceSelected(int choice, List<String> list) {}

			@Override
			public void onNeutral(List<String> list) {}
		});
		chooserDialog.show();
	}
}

package co.com.fentator.commons.utils.dialogs;

import java.util.List;

/**
 * The buttons and the list choice of a FileChooserDialog; each gets the dialog's items.
 */
public interface FileChooserListener {

	void onOK(List<String> list);

	void onNO(List<String> list);

	void onChoiceSelected(int choice, List<String> list);

	void onNeutral(List<String> list);
}

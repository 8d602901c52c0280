/*
 * Dialog for editing the app title, the stop, record and detect labels and their icons, all stored
 * in AppSettings. onCreateView fills three text fields, the title field and three icon spinners
 * from the current settings. The save button writes the edited values back, keeping the stored
 * value for any blank field, while the restore button writes the defaults. Either button dismisses
 * the dialog and then notifies the listener set through setListener, so the hosting screen can
 * redraw.
 */
package co.com.fentator.moca_paid;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import co.com.fentator.commons.adapters.IconArrayAdapter;
import co.com.fentator.moca_paid.camera.AppSettings;

import fentator.moca_paid.R;

public class LabelsDialog extends DialogFragment {

    /**
     * May be null; the buttons then save or restore without notifying anyone.
     */
    private LabelsDialogListener listener;

    public void setListener(LabelsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_change_labels, container, false);

        AppSettings settings = AppSettings.getInstance(getActivity());

        EditText editText = (EditText) rootView.findViewById(R.id.app_text_edit);
        editText.setText(settings.getAppTitle());

        editText = (EditText) rootView.findViewById(R.id.stop_text_edit);
        editText.setText(settings.getStopLabel());

        editText = (EditText) rootView.findViewById(R.id.record_text_edit);
        editText.setText(settings.getRecordLabel());

        editText = (EditText) rootView.findViewById(R.id.detect_text_edit);
        editText.setText(settings.getDetectLabel());

        // One adapter over the same Integer icon resources backs all three spinners, so each
        // selection is found by the position of the stored icon id.
        Integer[] resources = AppSettings.getIconResources();

        IconArrayAdapter<Integer> iconsAdapter = new IconArrayAdapter<Integer>(getActivity(), R.layout.change_icon_row_layout, R.id.change_icon_image, resources);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.record_icon_edit);
        spinner.setAdapter(iconsAdapter);
        spinner.setSelection(iconsAdapter.getPosition(settings.getRecordIcon()));

        spinner = (Spinner) rootView.findViewById(R.id.detect_icon_edit);
        spinner.setAdapter(iconsAdapter);
        spinner.setSelection(iconsAdapter.getPosition(settings.getDetectIcon()));

        spinner = (Spinner) rootView.findViewById(R.id.stop_icon_edit);
        spinner.setAdapter(iconsAdapter);
        spinner.setSelection(iconsAdapter.getPosition(settings.getStopIcon()));

        // Shared by both buttons; the listener is notified after either one, once the dialog is
        // dismissed.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.save_changes) {
                    saveLabels(rootView);
                } else if (view.getId() == R.id.restore_values) {
                    restore();
                }
                if (LabelsDialog.this.listener != null) {
                    LabelsDialog.this.listener.onLabelsChanged();
                }
            }
        };

        rootView.findViewById(R.id.save_changes).setOnClickListener(listener);
        rootView.findViewById(R.id.restore_values).setOnClickListener(listener);

        return rootView;
    }

    private void restore() {

        AppSettings settings = AppSettings.getInstance(getActivity());

        // Restores all seven values from their defaults, then closes the dialog.
        settings.setAppTitle(settings.getDefaultAppTitle());
        settings.setStopLabel(settings.getDefaultStopLabel());
        settings.setRecordLabel(settings.getDefaultRecordLabel());
        settings.setDetectLabel(settings.getDefaultDetectLabel());
        settings.setStopIcon(settings.getDefaultStopIcon());
        settings.setRecordIcon(settings.getDefaultRecordIcon());
        settings.setDetectIcon(settings.getDefaultDetectIcon());

        dismiss();
    }

    private void saveLabels(View rootView) {

        AppSettings settings = AppSettings.getInstance(getActivity());

        // Blank text keeps the stored value, so clearing a field does not erase its label.
        settings.setAppTitle(textOrDefault((EditText) rootView.findViewById(R.id.app_text_edit), settings.getAppTitle()));
        settings.setStopLabel(textOrDefault((EditText) rootView.findViewById(R.id.stop_text_edit), settings.getStopLabel()));
        settings.setRecordLabel(textOrDefault((EditText) rootView.findViewById(R.id.record_text_edit), settings.getRecordLabel()));
        settings.setDetectLabel(textOrDefault((EditText) rootView.findViewById(R.id.detect_text_edit), settings.getDetectLabel()));

        Spinner spinner = (Spinner) rootView.findViewById(R.id.stop_icon_edit);
        // The cast holds because the adapter holds Integer resource ids.
        settings.setStopIcon((Integer) spinner.getSelectedItem());

        spinner = (Spinner) rootView.findViewById(R.id.record_icon_edit);
        settings.setRecordIcon((Integer) spinner.getSelectedItem());

        spinner = (Spinner) rootView.findViewById(R.id.detect_icon_edit);
        settings.setDetectIcon((Integer) spinner.getSelectedItem());

        dismiss();
    }

    /**
     * Returns the text unchanged unless it is empty or only whitespace, in which case the default
     * comes back; the trim is used only for the test, so a label typed with surrounding spaces is
     * saved with them.
     */
    private String textOrDefault(EditText editText, String defaultValue) {

        String text = editText.getText().toString();

        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }

        return text;
    }

    /**
     * Implemented by BaseRecorderActivity, which refreshes its controls and widgets.
     */
    public interface LabelsDialogListener {
        void onLabelsChanged();
    }

}

/*
 * Stand-in for the colour picker preference library that the app used and that no package
 * registry serves: a small working replacement written from its callers. Its dialog
 * (R.layout.dialog_color_picker) shows the stored colour, the new one and five preset panels; a
 * tapped panel becomes the new colour and OK persists it as an int.
 */
package colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelix.nexustriangles.R;

public class ColorPickerPreference extends DialogPreference implements View.OnClickListener {
	private static final int[] PRESET_PANELS = { R.id.red_panel, R.id.green_panel, R.id.blue_panel,
			R.id.yellow_panel, R.id.purple_panel };

	private int mColor = Color.BLACK;
	private int mNewColor;
	private View mNewPanel;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_color_picker);
		setDialogTitle(R.string.dialog_color_picker);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		mColor = restorePersistedValue ? getPersistedInt(mColor) : (Integer) defaultValue;
		persistInt(mColor);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mNewColor = mColor;
		view.findViewById(R.id.old_color_panel).setBackgroundColor(mColor);
		mNewPanel = view.findViewById(R.id.new_color_panel);
		mNewPanel.setBackgroundColor(mNewColor);
		for (int id : PRESET_PANELS)
			view.findViewById(id).setOnClickListener(this);
	}

	public void onClick(View panel) {
		mNewColor = ((ColorDrawable) panel.getBackground()).getColor();
		mNewPanel.setBackgroundColor(mNewColor);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(mNewColor)) {
			mColor = mNewColor;
			persistInt(mColor);
		}
	}
}

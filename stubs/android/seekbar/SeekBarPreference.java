/*
 * Stand-in for the seek bar preference library that the app used and that no package registry
 * serves: a small working replacement written from its callers. It shows
 * R.layout.seek_bar_preference and persists an int from 0 up to the XML's android:max; the plain
 * attributes unitsLeft and unitsRight label the value.
 */
package seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelix.nexustriangles.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int mMax;
	private final String mUnitsLeft;
	private final String mUnitsRight;
	private int mValue;
	private TextView mValueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		mUnitsLeft = attrs.getAttributeValue(null, "unitsLeft");
		mUnitsRight = attrs.getAttributeValue(null, "unitsRight");
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
	}

	private void setValue(int value) {
		mValue = Math.max(0, Math.min(mMax, value));
		persistInt(mValue);
		if (mValueText != null)
			mValueText.setText(String.valueOf(mValue));
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.seekBarPrefUnitsLeft)).setText(mUnitsLeft);
		((TextView) view.findViewById(R.id.seekBarPrefUnitsRight)).setText(mUnitsRight);
		mValueText = (TextView) view.findViewById(R.id.seekBarPrefValue);
		mValueText.setText(String.valueOf(mValue));
		SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
		bar.setMax(mMax);
		bar.setProgress(mValue);
		bar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (!fromUser)
			return;
		if (callChangeListener(progress))
			setValue(progress);
		else
			bar.setProgress(mValue);
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}

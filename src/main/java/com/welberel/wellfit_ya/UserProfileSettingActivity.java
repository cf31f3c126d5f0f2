/*
 * Lets the user edit a profile of unit system, gender, birthday, height and weight, with a
 * half-circle BMI gauge that updates as they type. UserProfileSettingDataHolder stores height and
 * weight in centimetres and kilograms. When the unit toggle is unchecked the fields show inches
 * and pounds, and flipping the toggle converts and clamps whatever the fields hold. Every edit of
 * either field runs setBMIValue, which sets the chart's centre text and colour. On confirm, save()
 * checks ranges and stores the values, the profile is sent to a connected cycle computer, and the
 * activity moves on to HomeActivity or CycleSettingActivity.
 */
package com.welberel.wellfit_ya;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.view.OptionButton;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UserProfileSettingActivity extends BaseActivity implements View.OnClickListener,
					DatePickerDialog.OnDateSetListener, OptionButton.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Read from the launching intent; after a successful save it chooses between returning
	 * RESULT_OK and opening HomeActivity, or continuing to CycleSettingActivity.
	 */
	private boolean mIsFromHomeActivity;
	/**
	 * Ordered by BMI band from lowest to highest. setData gives slice i colour i, and
	 * changeBMIValueColor uses the same indices, so a gauge slice and the centre text for that
	 * band share a colour.
	 */
	public static final int[] MATERIAL_COLORS = {
	    ColorTemplate.rgb("#3498db"), 
	    ColorTemplate.rgb("#2ecc71"), 
	    ColorTemplate.rgb("#f1c40f"), 
	    ColorTemplate.rgb("#e74c3c")
	};
	
	private TextView mTextViewBack;
	private TextView mTextViewDone;
	private TextView mTextViewHeightUnit;
	private TextView mTextViewWeightUnit;
	private EditText mEditTextBirth;
	private OptionButton mOptionButtonUnit;
	private ImageButton mImageButton;
	private OptionButton optionButtonGender;
	private EditText editTextHeight;
	private EditText editTextWeight;
	SwitchCompat switchCompatGender;
	SwitchCompat switchCompatUnit;
	protected String[] mBmiSections;
	final String TAG = "Welberel/UserProfile";
	private PieChart mChart;
	private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
	private CycleSettingDataHolder mCycleSettingDataHolder;
	ImageView mImageViewDone;
	/**
	 * Slice sizes for the four gauge bands, nearly equal so the arc splits about evenly.
	 * BMIValueFormatter also uses these exact numbers as keys for the band labels, so changing one
	 * means changing the formatter too.
	 */
	protected double[] value=new double[]{24,25,26,27};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_setting);
		// Both holders are created before initViews, which reads the stored unit, gender,
		// birthday, height and weight from the profile holder.
		mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);
		mCycleSettingDataHolder = new CycleSettingDataHolder(this);
		mIsFromHomeActivity = getIntent().getBooleanExtra("IsFromHomeActivity", false);
		initToolbar();
		initViews();
		// Publishes the live instance through a static field; onDestroy clears it so the field
		// does not keep a destroyed activity reachable.
		ActivityInstanceDataHolder.UserProfileSettingActivity = this; 
		GetInfoApplication.setCurrentActivity(this);
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		ActivityInstanceDataHolder.UserProfileSettingActivity = null;
	}
	
	@Override
	protected void onWellfitServiceConnected() { }
	
	private void initActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(
				androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_back_done);
		((Toolbar) getSupportActionBar().getCustomView().getParent()).setContentInsetsAbsolute(0,0);
		
		TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		textViewTitle.setTypeface(TypeFaceUtil.getTypeface1(this));
		textViewTitle.setText(getString(R.string.menu_profile));
		
		mTextViewBack = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_back);
		mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
		mTextViewBack.setOnClickListener(this);
		
		mTextViewDone = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_done);
		mTextViewDone.setTypeface(TypeFaceUtil.getTypeface3(this));
		mTextViewDone.setOnClickListener(this);
	}

	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		getSupportActionBar().setTitle("");
		toolbar.setContentInsetsAbsolute(0,0);
		
		TextView textViewTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		textViewTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
		textViewTitle.setText(getString(R.string.menu_profile));
		
		mImageViewDone = (ImageView) toolbar.findViewById(R.id.imageView_right);
		mImageViewDone.setImageResource(R.drawable.img_icon_check);
		mImageViewDone.setOnClickListener(this);
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
	  	{
		  case android.R.id.home:
			  // The Up button closes this screen and opens HomeActivity explicitly instead of
			  // relying on the back stack.
			  finish();
			  Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			  return super.onOptionsItemSelected(item);
		  default:
			  return super.onOptionsItemSelected(item);
	  	}
	}
	
	private void resetChartView()
	{
		// mBmiSections must hold at least four labels, because setData indexes it with the same
		// loop counter as value.
		mBmiSections = getResources().getStringArray(R.array.bmi_sections);
		mChart = (PieChart) findViewById(R.id.bmi_bar);
		mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        
        // Sets the centre text from the current field contents before the chart has data; if that
        // fails, setBMIValue catches the exception and the centre text stays empty.
        this.setBMIValue();

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setTransparentCircleRadius(0f);
        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        // Half-circle gauge
        mChart.setMaxAngle(180f);
        mChart.setRotationAngle(180f);
        mChart.setCenterTextOffset(0, -20);
        
        // The count of 4 matches the lengths of value and MATERIAL_COLORS.
        setData(4, 102);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart.setEntryLabelColor(getResources().getColor(R.color.white));
        mChart.setEntryLabelTextSize(12f);
        
        Legend l = mChart.getLegend(); 
        l.setEnabled(false);        
    }
	
	/**
	 * Builds one PieEntry per band, sized by value[i] and labelled by mBmiSections[i], then
	 * attaches a formatter that replaces the numeric slice value with a BMI range.
	 */
	private void setData(int count, float range) {

        ArrayList<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // With the default 24..27, slices take about 24/102, 25/102, 26/102 and 27/102 of the
            // arc.
            entries.add(new PieEntry((float) ( value[i]),
                            mBmiSections[i]
                    ));
        }

        // The empty label is harmless because resetChartView turns the legend off.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f); 

        dataSet.setColors(MATERIAL_COLORS);
        
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new BMIValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(getResources().getColor(R.color.white));
        mChart.setData(data);
        mChart.invalidate();
    }
	
	private void initViews()
	{
		mTextViewHeightUnit = (TextView) this.findViewById(R.id.profile_height_unit);
		mTextViewHeightUnit.setTypeface(TypeFaceUtil.getTypeface3(this));
		
		mTextViewWeightUnit = (TextView) this.findViewById(R.id.profile_weight_unit);
		mTextViewWeightUnit.setTypeface(TypeFaceUtil.getTypeface3(this));
		
		mOptionButtonUnit = (OptionButton) this.findViewById(R.id.optionButton_unit);
		mOptionButtonUnit.setValues(getString(R.string.unit_metric), getString(R.string.unit_imperial));
		// A checked unit button means metric, as updateUnits shows by labelling the fields cm and
		// kg in that case.
		mOptionButtonUnit.setChecked(mUserProfileSettingDataHolder.getUnit().toValue());
		mOptionButtonUnit.setOnCheckedChangeListener(this);
		
		switchCompatUnit = (SwitchCompat) this.findViewById(R.id.switchCompat_unit);
		switchCompatUnit.setChecked(mUserProfileSettingDataHolder.getUnit().toValue());
		switchCompatUnit.setOnCheckedChangeListener(this);
		// The switch and the option button start from the same stored value, so they agree until
		// the user toggles one of them.
		updateSwitchCompatUnitText();
		
		optionButtonGender = (OptionButton) this.findViewById(R.id.optionButton_gender);
		optionButtonGender.setValues(getString(R.string.gender_male), getString(R.string.gender_female));
		optionButtonGender.setChecked(mUserProfileSettingDataHolder.getGender().toValue());
		
		switchCompatGender = (SwitchCompat) this.findViewById(R.id.switchCompat_gender);
		switchCompatGender.setChecked(mUserProfileSettingDataHolder.getGender().toValue());
		switchCompatGender.setOnCheckedChangeListener(this);
		updateSwitchCompatGenderText();
		
		mEditTextBirth = (EditText) this.findViewById(R.id.editText_birthday);
		mEditTextBirth.setFocusable(false);
		mEditTextBirth.setTypeface(TypeFaceUtil.getTypeface3(this));
		mEditTextBirth.setText(mUserProfileSettingDataHolder.getBirthday());
		mEditTextBirth.setOnClickListener(this);
		editTextHeight=(EditText) this.findViewById(R.id.editext_height);
		editTextHeight.setTypeface(TypeFaceUtil.getTypeface3(this));
		editTextWeight=(EditText) this.findViewById(R.id.editext_weight);
		editTextWeight.setTypeface(TypeFaceUtil.getTypeface3(this));
		mImageButton = (ImageButton) this.findViewById(R.id.imageButton_birthday);
		mImageButton.setOnClickListener(this);
		// Stored values are metric; convert to inch / pound for imperial display
		if(!mOptionButtonUnit.isChecked())
		{
			editTextHeight.setText(new DecimalFormat("0").format(Math.round(mUserProfileSettingDataHolder.getHeight()*0.3937f)));
			editTextWeight.setText(new DecimalFormat("0").format(Math.round(mUserProfileSettingDataHolder.getWeight()*2.204623f)));
		}
		else
		{
			editTextHeight.setText(new DecimalFormat("0").format(Math.round(mUserProfileSettingDataHolder.getHeight())));
			// The "#0.##" pattern formats an already rounded long, so the metric weight shows no
			// decimals here either.
			editTextWeight.setText(new DecimalFormat("#0.##").format(Math.round(mUserProfileSettingDataHolder.getWeight())));
		}
		updateUnits();
		// The chart must exist before the text watchers are attached, because each watcher
		// callback writes to mChart through setBMIValue.
		resetChartView();
		editTextHeight.addTextChangedListener(changeBMIValue);
		editTextWeight.addTextChangedListener(changeBMIValue);
	}
	
	private void updateUnits()
	{
		// Only relabels the unit captions; the numbers in the fields are converted separately by
		// updateHeight and updateWeight.
		if(mOptionButtonUnit.isChecked())
		{
			mTextViewHeightUnit.setText(getString(R.string.cm));
			mTextViewWeightUnit.setText(getString(R.string.kg));
		}
		else
		{
			mTextViewHeightUnit.setText(getString(R.string.unit_inch));
			mTextViewWeightUnit.setText(getString(R.string.unit_pound));
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		// DatePicker months are zero-based, hence the +1. The ENGLISH locale keeps the digits
		// ASCII, so the yyyy/MM/dd string can be split on "/" and parsed by showDatePickerDialog().
		String date = String.format(Locale.ENGLISH, "%d/%02d/%02d",
				year, monthOfYear + 1, dayOfMonth);
		mEditTextBirth.setText(date);
	}

	@Override
	public void onClick(View v)
	{
		if(v == mTextViewBack)
		{
			finish();
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		else if(v == mTextViewDone)
		{
			if(save())
			{
				// Persisting happens first, so the device receives the profile that was just
				// saved.
				syncUserAndBikeData();
				if(CycleBitmapHandler.getCameraImageTempFile() != null)
					CycleBitmapHandler.getCameraImageTempFile().delete();
				if(mIsFromHomeActivity)
				{
					setResult(Activity.RESULT_OK);
					finish();
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
				}
				else
				{
					goToCycleSettingActivity();
				}
			}
		}
		else if(v == mEditTextBirth || v == mImageButton)
		{
			showDatePickerDialog();
		}
		else if(v == mImageViewDone)
		{
			if(save())
			{
				// Sending runs on a worker thread so the two sends and the delay between them do
				// not block the UI thread. Navigation below continues at once without waiting for
				// the thread to finish.
				new Thread() {
					@Override
				    public void run() {
						syncUserAndBikeData();
						if(CycleBitmapHandler.getCameraImageTempFile() != null)
							CycleBitmapHandler.getCameraImageTempFile().delete();
			         }
				}.start();
				if(mIsFromHomeActivity)
				{
					setResult(Activity.RESULT_OK);
					finish();
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
				}
				else
				{
					goToCycleSettingActivity();
				}
			}
		}
	}
	@Override
	public void onBackPressed() 
	{
		finish();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
	
	private void syncUserAndBikeData()
	{
		// Nothing is sent when no cycle computer is connected or no profile exists for the
		// preferred bike; the stored values are kept either way.
		if(!mWellfitService.isCycleComputerConnected())
			return;
		
		UserProfile userProfile = mUserProfileSettingDataHolder.
			getUserProfile(mCycleSettingDataHolder.getPreferredBike());
		if(userProfile == null)
			return;
		// D0 is sent before D1, with the Tools delay between them.
		mWellfitService.send(userProfile.toD0());
		Tools.d0AndD1Delay();
		mWellfitService.send(userProfile.toD1());
	}
	
	private void goToCycleSettingActivity()
	{
		Intent intent = new Intent(this, CycleSettingActivity.class);
		long currentBikeId = mCycleSettingDataHolder.getPreferredBikeId();
		// The BikeId extra is added only for a positive id, so CycleSettingActivity gets no extra
		// when no preferred bike is set.
		if(currentBikeId > 0)
			intent.putExtra("BikeId", currentBikeId);
		startActivity(intent);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id)
	{
		// No managed dialogs are used; the date picker is built and shown directly by
		// showDatePickerDialog.
		return null;
	}
	
	private void showDatePickerDialog()
	{
		// The stored birthday must be in the year/month/day form that onDateSet writes, with three
		// numeric parts; any other shape makes parseInt or the array index throw.
		String[] dateList = mUserProfileSettingDataHolder.getBirthday().split("/");
		int defaultYear = Integer.parseInt(dateList[0]);
		int defaultMonth = Integer.parseInt(dateList[1]);
		int defaultDay = Integer.parseInt(dateList[2]);

		Calendar cal = Calendar.getInstance();
		int min_year = cal.get(Calendar.YEAR)-99;
		
		DatePickerDialog datepickerdialog = new DatePickerDialog(this,
				this, defaultYear, (defaultMonth - 1), defaultDay);
		
		// Selectable birth years: from 99 to 5 years ago
		cal.set(Calendar.YEAR, min_year);
        android.widget.DatePicker datepicker1 = datepickerdialog.getDatePicker();
        datepicker1.setMinDate(cal.getTimeInMillis()); 
        // cal still holds the minimum date, so adding 94 years from minus 99 leaves the upper
        // bound 5 years before today.
        cal.add(Calendar.YEAR, 94);
        datepicker1.setMaxDate(cal.getTimeInMillis()); 
		
		datepickerdialog.show();
	}
	
	/**
	 * Returns false after showing an alert and clearing the bad field, or true once every value
	 * has been written to the holder. Ranges follow the unit toggle: imperial allows 39 to 91 in
	 * and 33 to 441 lb, metric allows 100 to 230 cm and 15 to 200 kg.
	 */
	private boolean save()
	{
		// Height & weight range check
		String heightText=editTextHeight.getText().toString();
		String weightText=editTextWeight.getText().toString();
		if(heightText==null||heightText.length()==0)
		{
			if(!mOptionButtonUnit.isChecked())
			{
				showAlertDialog(getString(R.string.height_value_tip_inch));
				editTextHeight.setText("");
				editTextHeight.requestFocus();
				return false;
			}
			else
			{
				showAlertDialog(getString(R.string.height_value_tip_cm));
				editTextHeight.setText("");
				editTextHeight.requestFocus();
				return false;
			}
		}
		// Integer.valueOf accepts only whole-number text, so decimal input is not handled here.
		int heightValue=Integer.valueOf(heightText);
		if(weightText==null||weightText.length()==0)
		{
			if(!mOptionButtonUnit.isChecked())
			{
				showAlertDialog(getString(R.string.weight_value_tip_pound));
				editTextWeight.setText("");
				editTextWeight.requestFocus();
				return false;
			}
			else
			{
				showAlertDialog(getString(R.string.weight_value_tip_kg));
				editTextWeight.setText("");
				editTextWeight.requestFocus();
				return false;
			}
		}
		int weightValue=Integer.valueOf(weightText);
		if(!mOptionButtonUnit.isChecked())
		{
			if(heightValue<39||heightValue>91)
			{
				showAlertDialog(getString(R.string.height_value_tip_inch));
				editTextHeight.setText("");
				editTextHeight.requestFocus();
				return false;
			}
			else if(weightValue<33||weightValue>441)
			{
				showAlertDialog(getString(R.string.weight_value_tip_pound));
				editTextWeight.setText("");
				editTextWeight.requestFocus();
				return false;
			}
		}
		else
		{
			if(heightValue<100||heightValue>230)
			{
				showAlertDialog(getString(R.string.height_value_tip_cm));
				editTextHeight.setText("");
				editTextHeight.requestFocus();
				return false;
			}
			else if(weightValue<15||weightValue>200)
			{
				showAlertDialog(getString(R.string.weight_value_tip_kg));
				editTextWeight.setText("");
				editTextWeight.requestFocus();
				return false;
			}
		}
		
		// Unit, gender and birthday are stored before height and weight, and setSaved(true) is set
		// only once all of them are written.
		mUserProfileSettingDataHolder.setUnit(Unit.get(mOptionButtonUnit.isChecked()));
		mUserProfileSettingDataHolder.setGender(Gender.get(optionButtonGender.isChecked()));
		mUserProfileSettingDataHolder.setBirthday(mEditTextBirth.getText().toString());

		// Height and weight are stored in metric units
		if(!heightText.isEmpty())
		{
			float heightFloat = 0.0f;
	        try
	        {
	        	heightFloat = Float.parseFloat(heightText);
	        }
	        catch (NumberFormatException e) {}
	        if(!mOptionButtonUnit.isChecked())
				heightFloat = heightFloat / 0.3937f;
	        if(heightFloat == 0.0f)
	        {
	        	if(!mOptionButtonUnit.isChecked())
					heightFloat = 67 / 0.3937f;
				else
					heightFloat = 170;
	        }
	        mUserProfileSettingDataHolder.setHeight(heightFloat);
	    }
	    else
	    {
	    	if(!mOptionButtonUnit.isChecked())
	    		mUserProfileSettingDataHolder.setHeight(67 / 0.3937f);
	    	else
	    		mUserProfileSettingDataHolder.setHeight(170);
	    }
		if(!weightText.isEmpty())
		{
			float weightFloat = 0.0f;
	        try
	        {
	        	weightFloat = Float.parseFloat(weightText);
	        }
	        catch (NumberFormatException e) {}
	        if(weightFloat == 0.0f)
	        {
	        	if(!mOptionButtonUnit.isChecked())
					weightFloat = 154;
				else
					weightFloat = 70;
	        }
	        if(!mOptionButtonUnit.isChecked())
	        	weightFloat = weightFloat / 2.204623f;
			
			mUserProfileSettingDataHolder.setWeight(weightFloat);
	    }
	    else
	    {
	    	if(!mOptionButtonUnit.isChecked())
				mUserProfileSettingDataHolder.setWeight(154 / 2.204623f);
			else
				mUserProfileSettingDataHolder.setWeight(70);
	    }
		mUserProfileSettingDataHolder.setSaved(true);
		return true;
	}

	@Override
	public void onCheckedChanged(OptionButton optionButton, boolean isChecked) 
	{
		// This handles toggles of the unit option button, the only OptionButton given this
		// listener. Captions are updated first, then both fields are converted to the newly chosen
		// unit.
		updateUnits();
		updateHeight();
		updateWeight();
	}
	/**
	 * Converts the height field in place, in the direction of the current unit state. Example: 67
	 * in becomes 170.18 cm, clamped to 100..230 and shown as 170; going back, 170 cm becomes 66.93
	 * in, clamped to 39..91 and shown as 67. If the text does not parse, the exception is caught
	 * and the field is left as it was.
	 */
	private void updateHeight()
	{
		try
		{
			double num = Double.parseDouble(this.editTextHeight.getText().toString());
			if(this.mOptionButtonUnit.isChecked())
			{
				num = num / 0.3937D;
				if(num < 100.0D) 
					num = 100.0D;
				if(num > 230.0D) 
					num = 230.0D;
			}
			else
			{
				num = num * 0.3937D;  
				if(num < 39.0D) 
					num = 39.0D;
				if(num > 91.0D) 
					num = 91.0D; 
			}
			String rounding =  new DecimalFormat("#0.##").format(Math.round(num));
			// This setText also fires the TextWatcher, so the BMI gauge is recomputed from the
			// converted value.
			this.editTextHeight.setText(rounding);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like updateHeight for weight. Example: 154 lb becomes 69.85 kg, clamped to 15..200 and
	 * shown as 70; 70 kg becomes 154.32 lb, clamped to 33..441 and shown as 154.
	 */
	private void updateWeight() 
	{
		try
		{
		    double num = Double.parseDouble(this.editTextWeight.getText().toString());
		    if(this.mOptionButtonUnit.isChecked())
		    {
		      num /= 2.204623D;
		      if(num < 15.0D) 
		        num = 15.0D;
		      if(num > 200.0D) 
		        num = 200.0D;
		    }
		    else
		    {
		      num *= 2.204623D;
		      if(num < 33.0D) 
		        num = 33.0D;
		      if(num > 441.0D) 
		        num = 441.0D;
		    }
		    String rounding =  new DecimalFormat("#0.##").format(Math.round(num));
		    this.editTextWeight.setText(rounding);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showAlertDialog(String string) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(string).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() 
		{
			  @Override
			  public void onClick(DialogInterface dialog, int whichButton) {}
		});
		AlertDialog dialog = builder.create();
		// The OK listener does nothing, so the button just dismisses the alert; tapping outside
		// closes it as well.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Maps the exact slice sizes from value to BMI range labels; any other slice value gets an
	 * empty label.
	 */
	public class BMIValueFormatter implements IValueFormatter 
	{
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) 
        {
        	if(value == 24)
        		return ("<18.5");
        	else if(value == 25)
        		return ("18.5-25");
        	else if(value == 26)
        		return ("25-30");
        	else if(value == 27)
        		return (">30");
        	else 
        		return ("");
        }
    }
   
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		int id = buttonView.getId();
		switch(id)
		{
			case R.id.switchCompat_gender:
				{
					// Keeps the gender option button in step with the switch, since save() reads
					// gender from the option button.
					optionButtonGender.setChecked(switchCompatGender.isChecked());
					updateSwitchCompatGenderText();
				}
				break;
			case R.id.switchCompat_unit:
				{
					// The option button has to be updated before the conversions, because
					// updateUnits, updateHeight, updateWeight and save() all read the unit from
					// mOptionButtonUnit.
					mOptionButtonUnit.setChecked(switchCompatUnit.isChecked());
					updateSwitchCompatUnitText();
					updateUnits();
					updateHeight();
					updateWeight();
				}
				break;
		}
	}
	
	private void updateSwitchCompatUnitText() 
	{
		// The checked state means metric here, the same as in updateUnits.
		if(switchCompatUnit.isChecked())
			switchCompatUnit.setText(getString(R.string.unit_metric));
		else
			switchCompatUnit.setText(getString(R.string.unit_imperial));
	}
	
	private void updateSwitchCompatGenderText() 
	{
		// The checked state is labelled male, matching the first value given to
		// optionButtonGender.
		if(switchCompatGender.isChecked())
			switchCompatGender.setText(getString(R.string.gender_male));
		else
			switchCompatGender.setText(getString(R.string.gender_female));
	}
	
	/**
	 * Recomputes the BMI after every change to the height or weight text, including the setText
	 * calls made by updateHeight and updateWeight.
	 */
	TextWatcher changeBMIValue = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			setBMIValue();	
		}
	};
	
	/**
	 * Reads both fields and takes the unit from switchCompatUnit. For imperial, it converts to
	 * centimetres and kilograms and clamps to the metric save ranges; metric input is used without
	 * clamping. If either field is empty or not a number, the exception is caught and the centre
	 * text keeps its last value.
	 */
	private void setBMIValue() 
	{
		try
		{
		    double weight = Double.parseDouble(this.editTextWeight.getText().toString());
		    double height = Double.parseDouble(this.editTextHeight.getText().toString());
		    if (!this.switchCompatUnit.isChecked()) 
		    {
		      weight /= 2.204623D;
		      if(weight < 15.0D) 
		        weight = 15.0D;
		      if(weight > 200.0D) 
		        weight = 200.0D;
		      height /= 0.3937D;
		      if(height < 100.0D) 
		        height = 100.0D;
		      if(height > 230.0D) 
		        height = 230.0D;
		    }
		    height /= 100.0D;
		    // 1.3 * weight(kg) / height(m)^2.5
		    double bmi = 1.3 * weight / Math.pow(height, 2.5D);
		    DebugUtil.d(TAG, "BMI W = " + weight + ", H = " + height + ", Result = " + bmi + ", print out = " +  new DecimalFormat("#0.##").format(bmi));
		    
		    final SpannableString sb = generateCenterSpannableText(new DecimalFormat("#0.##").format(bmi));
	        mChart.setCenterText(sb);
	        changeBMIValueColor(bmi);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private SpannableString generateCenterSpannableText(String bmiVlaue) 
	{
		// The BMI text is drawn 1.7 times larger and in bold across its whole length.
		final SpannableString sb = new SpannableString(bmiVlaue);
		sb.setSpan(new RelativeSizeSpan(1.7f), 0, sb.length(), 0);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
		return sb;
	}
	
	/**
	 * Band edges are exclusive: a BMI of exactly 25 gets MATERIAL_COLORS[1] and exactly 30 gets
	 * MATERIAL_COLORS[2]. The 24.15 example falls in band 1.
	 */
	private void changeBMIValueColor(double bmiValue) 
	{
		if(bmiValue > 30)
			mChart.setCenterTextColor(MATERIAL_COLORS[3]);
		else if(bmiValue > 25)
			mChart.setCenterTextColor(MATERIAL_COLORS[2]);
		else if(bmiValue > 18.5)
			mChart.setCenterTextColor(MATERIAL_COLORS[1]);
		else
			mChart.setCenterTextColor(MATERIAL_COLORS[0]);
	}
}

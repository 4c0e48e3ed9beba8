/*
 * Builds a lock-screen calendar strip in code: a month and year title, a row of seven weekday
 * names from Sunday to Saturday, and a row with the dates of the current week, with today's column
 * highlighted. buildLayout reads the calendar once and stores today's day of month, today's day of
 * week and the lengths of this month and last month in fields. It then creates the child views.
 * setDayName and setDayNumber read those fields, so they give correct output only after
 * buildLayout has set them. The constructor posts the setup instead of building the views at once.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.GatedLogger;

import java.util.Calendar;

/**
 * 锁屏 - 简洁版 日历布局
 */
public class LockSimpleDateView extends LinearLayout {

	private int dayOfMonth;
	/**
	 * Uses Calendar numbering, where 1 is Sunday and 7 is Saturday.
	 */
	private int dayOfWeek;
	private int currentMonthDays;
	private int lastMonthDays;

	public LockSimpleDateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockSimpleDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Deferred via post: buildLayout sizes the date row from getMeasuredWidth(), which stays 0
		// until the view has been measured.
		post(new DateViewInitTask(this,context));

	}

	void buildLayout(Context context) {
		setOrientation(VERTICAL);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		int lastYear = year;

		// Calendar.MONTH is 0-based, so for last month's length January (0) wraps to December (11)
		// of the previous year.
		int lastMonth = month - 1;

		if (lastMonth < 0) {
			lastMonth = 11;
			lastYear = year - 1;
		}

		// getDaysInMonth takes a 1-based month, hence the + 1.
		currentMonthDays = getDaysInMonth(month + 1, year);
		lastMonthDays = getDaysInMonth(lastMonth + 1, lastYear);

		GatedLogger.info("SimpleDateView", "month" + month + "  dayOfMonth " + dayOfMonth + "    dayOfWeek " + dayOfWeek + "currentMonthDays" + currentMonthDays +
				"lastMonthDays" + lastMonthDays);


		// 月份显示
		TextView text1 = new TextView(context);

		text1.setTextColor(Color.parseColor("#99ffffff"));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		text1.setText((month + 1) + "月 " + year);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		text1.setLayoutParams(param);

		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		text1.setTypeface(font);
		text1.setGravity(Gravity.CENTER);
		addView(text1, param);

		// 星期和日期显示

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) lParams).topMargin = DensityUtil.dpToPx(10);

		header.setLayoutParams(lParams);
		for (int i = 0; i < 7; i++) {
			TextView hView = new TextView(context);

			hView.setTypeface(font);

			hView.setTextColor(Color.WHITE);

			hView.setGravity(Gravity.CENTER);

			hView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			setDayName(i, hView);



			// Zero width with weight 1 gives each of the seven labels an equal share of the row.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			para.weight = 1;


			hView.setLayoutParams(para);
			header.addView(hView);

		}
		addView(header);

		LinearLayout bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(HORIZONTAL);


		// The row height is one seventh of this view's width, so each date cell is about square; a
		// 700 px wide view gives 100 px cells.
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getMeasuredWidth() / 7);

		((LinearLayout.LayoutParams) bodyParams).topMargin = DensityUtil.dpToPx(4);

		bodyLayout.setLayoutParams(bodyParams);
		addView(bodyLayout);
		for (int i = 0; i < 7; i++) {
			TextView bView = new TextView(context);

			bView.setTypeface(font);

			bView.setTextColor(Color.WHITE);

			bView.setGravity(Gravity.CENTER);

			bView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);


			setDayNumber(i, bView);



			LinearLayout.LayoutParams pParam = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);


			pParam.weight = 1;
			bView.setLayoutParams(pParam);
			bodyLayout.addView(bView);

		}

	}


	public void setDayName(int i, TextView hView) {
		switch (i) {

			case 0:
				hView.setText("Sun");
				break;
			case 1:
				hView.setText("Mon");
				break;
			case 2:
				hView.setText("Tus");
				break;
			case 3:
				hView.setText("Wed");
				break;
			case 4:
				hView.setText("Thu");
				break;
			case 5:
				hView.setText("Fri");
				break;
			case 6:
				hView.setText("Sat");
				break;
			default:break;
		}
		// dayOfWeek - 1 maps Calendar's Sunday = 1 onto column 0, so only today's column is
		// tinted.
		if (dayOfWeek - 1 == i) {

			hView.setTextColor(Color.parseColor("#ffc400"));
		}
	}

	public void setDayNumber(int i, TextView bView) {
		// Gives the date in column i of the week containing today, wrapped into the neighbouring
		// month. With today the 2nd on a Wednesday (dayOfWeek 4) and a 31-day previous month,
		// column 0 gives 2 + 1 - 4 = -1, plus 31 = 30, and column 3 gives 2. With today the 30th
		// on a Friday in a 30-day month, column 6 gives 31, wrapped to 1.
		int date = dayOfMonth + 1 - dayOfWeek + i;
		if (date > currentMonthDays) {
			date = date - currentMonthDays;
		} else {
			if (date < 1) {
				date = date + lastMonthDays;
			}
		}
		bView.setText(String.valueOf(date));
		if (dayOfWeek - 1 == i) {
			bView.setTextColor(Color.parseColor("#ffc400"));

			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);

			// A transparent 10 dp stroke around the oval keeps the darker fill inset from the cell
			// edges.
			drawable.setStroke(DensityUtil.dpToPx(10), Color.TRANSPARENT);

			drawable.setColor( Color.parseColor("#19000000"));
			bView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Takes a 1-based month. Any value other than the listed 31-day months and February, including
	 * out-of-range values, yields 30.
	 */
	public static int getDaysInMonth(int month, int year) {
		int day = 30;

		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12: {
				day = 31;
			}
			break;

			case 2: {
				day = isLeapYear(year) ? 29 : 28;
			}
			break;
			default:break;
		}
		return day;
	}

	private static boolean isLeapYear(int year) {
		// Gregorian rule: 2000 and 2024 are leap years, but 1900 is not.
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}


}

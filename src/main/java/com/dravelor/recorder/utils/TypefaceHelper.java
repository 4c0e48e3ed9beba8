/*
 * Loads a fixed set of font assets once, when the class is first used, and applies them to
 * TextViews. defaultTypeface and boldTypeface alias two of them, and the many style-named entry
 * points forward to applyDefault or applyBold, so changing either field restyles every caller of
 * that group. Single-view methods skip null views; varargs forms loop over them.
 * applyDefaultToDialog reaches an AlertDialog's private controller by reflection to set the font
 * on its title, message and buttons.
 */
package com.dravelor.recorder.utils;

import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dravelor.recorder.app.AppContext;

import java.lang.reflect.Field;

public class TypefaceHelper {

	/**
	 * Every font loads in a static initializer, so AppContext must hold the application context
	 * before the class is first touched.
	 */
	private final static Typeface merriweatherBold = Typeface.createFromAsset(
            AppContext.getAppContext().getAssets(),"fonts/Merriweather-Bold.ttf");
	private final static Typeface merriweatherRegular = Typeface.createFromAsset(
            AppContext.getAppContext().getAssets(),"fonts/Merriweather-Regular.ttf");

    private final static Typeface avenirHeavy = Typeface.createFromAsset(
            AppContext.getAppContext().getAssets(),"fonts/Avenir-Heavy.otf");
    private final static Typeface avenirMedium = Typeface.createFromAsset(
            AppContext.getAppContext().getAssets(),"fonts/Avenir-Medium.otf");
    private final static Typeface avenirBlack = Typeface.createFromAsset(
            AppContext.getAppContext().getAssets(),"fonts/Avenir-Black.otf");

	private final static Typeface robotoBoldItalic = Typeface.createFromAsset(
			AppContext.getAppContext().getAssets(),"fonts/Roboto-BoldItalic.ttf");
	private final static Typeface robotoMedium = Typeface.createFromAsset(
			AppContext.getAppContext().getAssets(),"fonts/Roboto-Medium.ttf");
	private final static Typeface robotoRegular = Typeface.createFromAsset(
			AppContext.getAppContext().getAssets(),"fonts/Roboto-Regular.ttf");

    /**
     * Aliases for loaded fonts; every view styled through the default or bold group shares these
     * same instances.
     */
    public final static Typeface defaultTypeface = avenirMedium;
	public final static Typeface boldTypeface = avenirHeavy;
    
    public static void applyDefault(TextView textView){
		if (textView!=null) {
			textView.setTypeface(defaultTypeface);
		}
    }
    
    public static void applyBold(TextView textView){
		if (textView!=null) {
			textView.setTypeface(boldTypeface);
		}
    }

	/**
	 * Direct setters such as this one use a specific loaded font, apart from the default and bold
	 * aliases.
	 */
	public static void applyRobotoBoldItalic(TextView textView){
		if (textView!=null) {
			textView.setTypeface(robotoBoldItalic);
		}
	}

	public static void applyRobotoMedium(TextView textView){
		if (textView!=null) {
			textView.setTypeface(robotoMedium);
		}
	}

	/**
	 * Null entries are skipped by the single-view overload.
	 */
	public static void applyRobotoMedium(TextView...textViews){
		for (TextView textView : textViews) {
			applyRobotoMedium(textView);
		}
	}

	public static void applyRobotoRegular(TextView textView){
		if (textView!=null) {
			textView.setTypeface(robotoRegular);
		}
	}

	public static void applyRobotoRegular(TextView...textViews){
		for (TextView textView : textViews) {
			applyRobotoRegular(textView);
		}
	}

    public static void applyBold(TextView...textViews){
    	for (TextView textView : textViews) {
			applyBold(textView);
		}
    }

    /**
     * Headline, title, emphasis, button and header styles all resolve to boldTypeface.
     */
    public static void applyHeadline(TextView...textViews){
    	applyBold(textViews);
    }

    public static void applyTitleTypeface(TextView...textViews){
    	applyBold(textViews);
    }

    public static void applyEmphasisTypeface(TextView...textViews){
    	applyBold(textViews);
    }

    public static void applyButtonTypeface(TextView...textViews){
    	applyBold(textViews);
    }

    public static void applyHeaderTypeface(TextView...textViews){
    	applyBold(textViews);
    }
    
    public static void applyDefault(TextView...textViews){
    	for (TextView textView : textViews) {
    		applyDefault(textView);
		}
    }

    /**
     * Caption, body, normal, unselected and the other general names below all resolve to
     * defaultTypeface.
     */
    public static void applyCaption(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyBodyTypeface(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyNormalTypeface(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyUnselectedTypeface(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyTypeface(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyDefaultAll(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyToViews(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void apply(TextView...textViews){
    	applyDefault(textViews);
    }

    public static void applyRegular(TextView...textViews){
    	applyDefault(textViews);
    }
    
    public static void applyDefaultToDialog(AlertDialog dialog){
    	if (dialog!=null) {
    		try {
    			// mAlert and the controller's view fields are private, so each is read by
    			// reflection after setAccessible; the names must match the fields of the
    			// android.support.v7 AlertDialog and its controller.
    			Field aField = AlertDialog.class.getDeclaredField("mAlert"); 
    			aField.setAccessible(true); 
    			Object controller = aField.get(dialog);
    			
    			// getDeclaredField looks only at the controller's own runtime class, so a field it
    			// lacks throws NoSuchFieldException and every field after it is skipped.
    			Field tField = controller.getClass().getDeclaredField("mTitleView"); 
    			tField.setAccessible(true); 
    			// A null field value is skipped by applyDefault; the buttons are cast to TextView,
    			// which Button extends.
    			applyDefault((TextView) tField.get(controller));
    			
    			Field mField = controller.getClass().getDeclaredField("mMessageView"); 
    			mField.setAccessible(true); 
    			applyDefault((TextView) mField.get(controller));
    			
    			Field pField = controller.getClass().getDeclaredField("mButtonPositive"); 
    			pField.setAccessible(true); 
    			applyDefault((TextView) pField.get(controller));
    			
    			Field nField = controller.getClass().getDeclaredField("mButtonNeutral"); 
    			nField.setAccessible(true); 
    			applyDefault((TextView) nField.get(controller));
    			
    			Field nsField = controller.getClass().getDeclaredField("mButtonNegative"); 
    			nsField.setAccessible(true); 
    			applyDefault((TextView) nsField.get(controller));

			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
    	}
    }

	public static void applyMerriweatherRegular(TextView textView)
	{
		if (textView!=null) {
			textView.setTypeface(merriweatherRegular);
		}
	}

	public static void applyMerriweatherBold(TextView textView)
	{
		if (textView!=null) {
			textView.setTypeface(merriweatherBold);
		}
	}

    public static void applyAvenirHeavy(TextView textView)
    {
        if (textView!=null) {
            textView.setTypeface(avenirHeavy);
        }
    }

    public static void applyAvenirMedium(TextView textView)
    {
        if (textView!=null) {
            textView.setTypeface(avenirMedium);
        }
    }

    public static void applyAvenirBlack(TextView textView)
    {
        if (textView!=null) {
            textView.setTypeface(avenirBlack);
        }
    }
}

/*
 * Holds one greeting tip with a category label, a default text and an alternate text, and can be
 * passed between Android components as a Parcelable. The stored category text is matched against
 * the labels of the nested enum to give a typed category, and getLocalizedTip picks between the
 * two texts from the device's default language.
 */
package com.belbevan.model.greendao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.utils.ParcelableUtils;
import com.belbevan.utils.Utils;

import java.util.Locale;
import java.util.Random;

public class GreetingsTip implements Parcelable {

    public GreetingsTip() {
    }

    public GreetingsTip(String category, String tip, String tipES) {
        this.category = category;
        this.tip = tip;
        this.tipES = tipES;
    }

    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private String tip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
    
    private String tipES;
    
    public String getTipES() {
        return this.tipES;
    }

    public void setTipES(String tipES) {
        this.tipES = tipES;
    }
    
	/**
	 * Each constant carries a display label, and the label, not the constant name, is what the
	 * stored category must match.
	 */
	public enum CATEGORY {
		EXERCISE("Move"), 
		THERAPY("Physical therapy"), 
		SYMPTOM ("Symptoms"), 
		WEIGHT("Weight"), 
		MOOD("Lifestyle");
		
		private final String value;

		
	    private CATEGORY(String value) {
	        this.value = value;
	    }
	    
	    public String value() {
	    	return value;
	    }
	    
	    public static CATEGORY random() {
	    	return CATEGORY.values()[new Random().nextInt(CATEGORY.values().length)];
	    }
	    
	    /**
	     * Compares case-insensitively against each label: "lifestyle" gives MOOD, while "MOOD" or
	     * null matches nothing and throws IllegalArgumentException.
	     */
	    public static CATEGORY fromString(String text) {
	        if (text != null) {
	          for (CATEGORY category : CATEGORY.values()) {
	            if (text.equalsIgnoreCase(category.value)) {
	              return category;
	            }
	          }
	        }
	        throw new IllegalArgumentException("Could not match text");
	      }	    
	}

    /**
     * Returns null both when the stored category is empty and when it matches no label; the
     * exception from fromString is printed and not passed on.
     */
    public CATEGORY getTipCategory() {
        CATEGORY category = null;
        if (!TextUtils.isEmpty(this.category)) {
            try {
                category = CATEGORY.fromString(this.category);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order category, tip, tipES; the Parcel constructor must read
        // them back in exactly this order or the values land in the wrong fields.
        ParcelableUtils.writeString(dest, category);
        ParcelableUtils.writeString(dest, tip);
        ParcelableUtils.writeString(dest, tipES);
    }

    private GreetingsTip(Parcel in) {
        category = ParcelableUtils.readString(in);
        tip = ParcelableUtils.readString(in);
        tipES = ParcelableUtils.readString(in);
    }

    public static final Parcelable.Creator<GreetingsTip> CREATOR = new Parcelable.Creator<GreetingsTip>() {
        public GreetingsTip createFromParcel(Parcel in) {
            return new GreetingsTip(in);
        }

        public GreetingsTip[] newArray(int size) {
            return new GreetingsTip[size];
        }
    };
    
    public CharSequence getLocalizedTip() {
    	// Compares only language codes, so any region of the Utils.ES_LOCALE language selects
    	// tipES and every other language selects tip.
    	return Locale.getDefault().getLanguage().equals(Utils.ES_LOCALE.getLanguage()) ? tipES : tip;
    }

}

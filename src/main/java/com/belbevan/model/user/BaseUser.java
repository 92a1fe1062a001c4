/*
 * Abstract user model whose name, avatar, thumbnail, type, function and organization live behind
 * accessors that subclasses implement, and on which it builds display text and resolved image
 * URLs. update copies these six fields plus the shared synchronizable state from another BaseUser
 * and drops the cached URLs. writeToParcel and the Parcel constructor must keep the same
 * six-string order. Relative image paths are resolved lazily against an injected endpoint, so
 * injection through the application context happens first.
 */
package com.belbevan.model.user;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.utils.ParcelableUtils;

import dagger.Lazy;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.mivonex.scheduler.model.Injectator;

public abstract class BaseUser extends OASynchronizable {

	/**
	 * Set only when inject runs; Lazy defers producing the endpoint string until get is called.
	 */
	@Inject
	Lazy<String> mEndpoint;

	public enum ACCOUNT_TYPE {
		PROFESSIONAL("Professional"), INDIVIDUAL("Individual");

		private String value;

		ACCOUNT_TYPE(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * Matches the display value ignoring case, so "professional" gives PROFESSIONAL; null or
		 * unmatched text throws instead of returning null.
		 */
		public static ACCOUNT_TYPE fromString(String text) {
			if (text != null) {
				for (ACCOUNT_TYPE b : ACCOUNT_TYPE.values()) {
					if (text.equalsIgnoreCase(b.value))
						return b;
				}
			}

			throw new IllegalArgumentException("Could not match text");
		}
	}

	/**
	 * Cached resolved URLs; null means not yet computed, and a path that fails to resolve stays
	 * null, so it is retried on every call.
	 */
	private String avatarUrl, thumbUrl;

	public BaseUser() {
		super();
	}

	protected abstract void setName(String name);

	protected abstract void setType(String type);

	protected abstract void setFunction(String function);

	protected abstract void setOrganization(String organization);

	protected abstract void setAvatar(String avatar);

	protected abstract void setThumb(String thumb);

	public abstract String getAvatar();

	public abstract String getThumb();

	public abstract String getType();

	public abstract String getName();

	public abstract String getFunction();

	public abstract String getOrganization();

	/**
	 * Numeric ids are ignored and always read back as null; isPersisted relies on the username
	 * instead.
	 */
	@Override
	public void setId(Long id) {
	}

	@Override
	public Long getId() {
		return null;
	}

	@Override
	public void setPlatformId(Long id) {
	}

	@Override
	public Long getPlatformId() {
		return null;
	}

	/**
	 * The creation time is kept in the parent's happenedAt value.
	 */
	@Override
	public long getCreatedAt() {
		return getHappenedAt();
	}

	@Override
	public void setCreatedAt(long time) {
		setHappenedAt(time);
	}

	@Override
	public boolean update(Object updated) {
		boolean ok = false;
		// A null or non-BaseUser argument leaves this object unchanged and returns false.
		if (updated != null) {

			if (updated instanceof BaseUser) {
				BaseUser updatedUser = (BaseUser) updated;

				updateFromOASynchronizable((OASynchronizable) updated);

				setName(updatedUser.getName());
				setAvatar(updatedUser.getAvatar());
				setThumb(updatedUser.getThumb());
				setType(updatedUser.getType());
				setFunction(updatedUser.getFunction());
				setOrganization(updatedUser.getOrganization());
				// The avatar and thumbnail paths may have changed, so the caches must be
				// recomputed on next access.
				avatarUrl = null;
				thumbUrl = null;

				ok = true;
			}
		}
		return ok;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in the Parcel constructor below, or
		// fields land in the wrong setters.
		super.writeToParcel(dest, flags);
		ParcelableUtils.writeString(dest, getName());
		ParcelableUtils.writeString(dest, getAvatar());
		ParcelableUtils.writeString(dest, getThumb());
		ParcelableUtils.writeString(dest, getType());
		ParcelableUtils.writeString(dest, getFunction());
		ParcelableUtils.writeString(dest, getOrganization());
	}

	protected BaseUser(Parcel in) {
		super(in);
		setName(ParcelableUtils.readString(in));
		setAvatar(ParcelableUtils.readString(in));
		setThumb(ParcelableUtils.readString(in));
		setType(ParcelableUtils.readString(in));
		setFunction(ParcelableUtils.readString(in));
		setOrganization(ParcelableUtils.readString(in));
	}

	@Override
	public boolean isPersisted() {
		return !TextUtils.isEmpty(getUsername());
	}

	/**
	 * Any non-null type other than exactly "Professional" counts as patient, including unknown
	 * values; a null type is neither patient nor doctor. Unlike fromString, this check is
	 * case-sensitive.
	 */
	public boolean isPatient() {
		return getType() != null && !getType().equals(ACCOUNT_TYPE.PROFESSIONAL.toString());
	}

	public boolean isDoctor() {
		return getType() != null && getType().equals(ACCOUNT_TYPE.PROFESSIONAL.toString());
	}

	public void setType(ACCOUNT_TYPE type) {
		setType(type.toString());
	}

	/**
	 * With name "Ann", function "Nurse", organization "Clinic" and addOrganization true, this
	 * gives "Ann, Nurse, Clinic"; an empty name gives "" whatever else is set.
	 */
	public CharSequence getSingleLineDescription(Context context, boolean addOrganization) {
		if (TextUtils.isEmpty(getName())) {
			return "";
		} else {
			StringBuilder bld = new StringBuilder(getName());
			if (addOrganization) {
				bld.append(", ").append(getHumanFunction(context));
				if (!TextUtils.isEmpty(getOrganization())) {
					bld.append(", ").append(getOrganization());
				}
			}
			return bld.toString();
		}
	}

	public CharSequence getHumanFunction(Context context) {
		CharSequence result;
		String username = SignInPreferences.getUsername(context);
		// The signed-in user is labelled with the "you" string rather than a function or type.
		if (username.equals(getUsername())) {
			result = context.getString(R.string.profile_avatar_you);
		} else {

			if (TextUtils.isEmpty(getFunction())) {
				result = getLocalizedType(context);
			} else {
				result = getFunction();
			}
		}
		return result;
	}

	public CharSequence getLocalizedType(Context context) {
		// Only a type exactly equal to "Professional" gets the professional label; empty or any
		// other type shows the patient label.
		return !TextUtils.isEmpty(getType()) && getType().equals(ACCOUNT_TYPE.PROFESSIONAL.toString()) ? StringUtils.capitalize(context
				.getString(R.string.professional)) : StringUtils.capitalize(context.getString(R.string.patient));
	}

	public String getAvatarUrl(Context context) {
		if (avatarUrl == null) {
			avatarUrl = getAndValidateUrl(context, getAvatar());
		}
		return avatarUrl;
	}

	public String getThumbUrl(Context context) {
		if (thumbUrl == null) {
			thumbUrl = getAndValidateUrl(context, getThumb());
		}
		return thumbUrl;
	}

	private String getAndValidateUrl(Context context, String path) {
		String result = null;
		if (!TextUtils.isEmpty(path)) {
			try {
				URI uri = new URI(path);
				// Absolute URIs are returned as given, without injection.
				if (uri.isAbsolute()) {
					result = path;
				} else {
					// relative paths are resolved against the injected endpoint
					inject(context);
					// Plain concatenation with no separator added, so the endpoint must end where
					// the path can follow; the result is kept only if it is an http or https URL,
					// otherwise null.
					String url = mEndpoint.get() + path;
					if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
						result = url;
					}
				}
			} catch (URISyntaxException e) {
				// A malformed path is logged and yields null.
				e.printStackTrace();
			}
		}
		return result;
	}

	protected void inject(Context context) {
		((Injectator) context.getApplicationContext()).inject(this);
	}
	
	@Override
	public void clearNonSynchronizableFields() {
		avatarUrl = null;
		thumbUrl = null;
	}
	
	/**
	 * Looks in the contact table first, then the user table; returns null if neither has the
	 * username.
	 */
	public static BaseUser loadFromDB(Context context, String username) {
		BaseUser result = OAGreenDao.getDaoSession(context).getContactDao().load(username);
		if (result == null) {
			result = OAGreenDao.getDaoSession(context).getUserDao().load(username);
		}
		return result;
	}

}

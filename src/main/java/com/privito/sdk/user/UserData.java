/*
 * Holds optional user targeting data: a birthday, a gender and a set of interests. The setters
 * validate or copy their input, so a birthday less than a day old is rejected and stored Date
 * objects are not shared with callers. The copy constructor goes through those setters, so a
 * copied birthday is checked again. The has methods and isEmpty report which fields are set.
 */
package com.privito.sdk.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.Gender;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UserData implements UserDataInterface {

	@Nullable
	private Date birthday;
	@Nullable
	private Gender gender;
	@NonNull
	private Set<String> interests = new HashSet<>();

	public UserData() {
	}

	public UserData(@NonNull UserData userData) {
		if (userData.hasBirthday()) {
			setBirthday(userData.getBirthday());
		}
		if (userData.hasGender()) {
			setGender(userData.getGender());
		}
		if (userData.hasInterests()) {
			setInterests(userData.getInterests());
		}
	}

	private static boolean isValidBirthday(@Nullable Date date) {
		// A date is valid only if it is more than 24 hours before the current time: one from 12
		// hours ago is rejected, and one from two days ago is kept.
		return (date != null) && (date.getTime() < new Date().getTime() - TimeUnit.DAYS.toMillis(1));
	}

	@Nullable
	@Override
	public Gender getGender() {
		return gender;
	}

	@Override
	public void setGender(@Nullable Gender gender) {
		this.gender = gender;
	}

	@Nullable
	@Override
	public Date getBirthday() {
		return birthday != null ? new Date(birthday.getTime()) : null;
	}

	@Override
	public void setBirthday(@Nullable Date birthday) {
		// Clearing first means an invalid or null date erases any earlier birthday instead of
		// leaving it in place.
		this.birthday = null;
		if (isValidBirthday(birthday)) {
			this.birthday = new Date(birthday.getTime());
		} else {
			PrivitoLogger.debug(String.format("Entered the wrong birthday=[%s]. The birthday should be before now.", birthday));
		}
	}

	@NonNull
	@Override
	public Set<String> getInterests() {
		// This is a read-only view of the live set, so it reflects later setInterests calls.
		return Collections.unmodifiableSet(interests);
	}

	@Override
	public void setInterests(@Nullable Collection<String> interests) {
		this.interests.clear();
		if (interests != null) {
			this.interests.addAll(interests);
		}
	}

	@Override
	public boolean hasBirthday() {
		return birthday != null;
	}

	@Override
	public boolean hasGender() {
		return gender != null;
	}

	@Override
	public boolean hasInterests() {
		return !interests.isEmpty();
	}

	@Override
	public boolean isEmpty() {
		return (birthday == null) && (gender == null) && interests.isEmpty();
	}

	@NonNull
	@Override
	public String toString() {
		return "UserData{" +
				", birthday=" + birthday +
				", gender=" + gender +
				", interests=" + interests +
				'}';
	}

}

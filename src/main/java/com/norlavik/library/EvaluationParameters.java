/*
 * Holds the settings sent to the service when evaluation mode is switched on: two integer
 * settings, defaulting to 2000 and 10000, and an optional building. Setters return the same
 * instance so calls can be chained, and the Parcelable methods let the object travel inside a
 * message bundle.
 */
package com.norlavik.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.library.model.Building;

public final class EvaluationParameters implements Parcelable {

	int candidateSpread = 2000;
	int floorchangeInterval = 10000;
	Building building;

	public static final Parcelable.Creator<EvaluationParameters> CREATOR = new Parcelable.Creator<EvaluationParameters>() {
		public EvaluationParameters createFromParcel(Parcel in) {
			return new EvaluationParameters(in);
		}

		public EvaluationParameters[] newArray(int size) {
			return new EvaluationParameters[size];
		}
	};

	public EvaluationParameters() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Building getBuilding() {
		return building;
	}

	public int getCandidateSpread() {
		return candidateSpread;
	}

	public int getFloorchangeInterval() {
		return floorchangeInterval;
	}

	/**
	 * Each setter returns this, so several settings can be applied in one chained expression.
	 */
	public EvaluationParameters setBuilding(Building building) {
		this.building = building;
		return this;
	}

	public EvaluationParameters setCandidateSpread(int candidateSpread) {
		this.candidateSpread = candidateSpread;
		return this;
	}

	public EvaluationParameters setFloorchangeInterval(int floorchangeInterval) {
		this.floorchangeInterval = floorchangeInterval;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the private Parcel constructor exactly,
		// since fields are read back by position, not by name.
		dest.writeInt(candidateSpread);
		dest.writeInt(floorchangeInterval);
		dest.writeParcelable(building, flags);
	}

	private EvaluationParameters(Parcel in) {
		candidateSpread = in.readInt();
		floorchangeInterval = in.readInt();
		building = in.readParcelable(Building.class.getClassLoader());
	}
}

/*
 * A Parcelable value that holds a start and an end Measurements, a temperature and a boolean flag,
 * so it can travel in an Intent or Bundle. writeToParcel writes start, end, the double and a flag
 * byte, and the Parcel constructor must read them back in that same order. The constructor stores
 * its arguments without checks, and the class exposes only getters, so values cannot change after
 * construction.
 */
package pl.tallavex.bluradiomobile;

import android.os.Parcel;
import android.os.Parcelable;

import renbeTro.Measurements;

public class tempErrorPeriod implements Parcelable {
    private Measurements startMeasurement, endMeasurement;

    private double maxMinTemp;

    private boolean toHigh;

    public tempErrorPeriod(Measurements startMeasurement, Measurements endMeasurement, double maxMinTemp, boolean toHigh) {
        this.startMeasurement = startMeasurement;
        this.endMeasurement = endMeasurement;
        this.maxMinTemp = maxMinTemp;
        this.toHigh = toHigh;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; Measurements is rebuilt with
     * its own class loader, and a null written for it reads back as null.
     */
    protected tempErrorPeriod(Parcel in) {
        startMeasurement = in.readParcelable(Measurements.class.getClassLoader());
        endMeasurement = in.readParcelable(Measurements.class.getClassLoader());
        maxMinTemp = in.readDouble();
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        toHigh = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<tempErrorPeriod> CREATOR = new Creator<tempErrorPeriod>() {
        @Override
        public tempErrorPeriod createFromParcel(Parcel in) {
            return new tempErrorPeriod(in);
        }

        @Override
        public tempErrorPeriod[] newArray(int size) {
            return new tempErrorPeriod[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(startMeasurement, i);
        parcel.writeParcelable(endMeasurement, i);
        parcel.writeDouble(maxMinTemp);
        parcel.writeByte((byte) (toHigh ? 1 : 0));
    }

    public Measurements getStartMeasurement() {
        return startMeasurement;
    }

    public Measurements getEndMeasurement() {
        return endMeasurement;
    }

    public double getMaxMinTemp() {
        return maxMinTemp;
    }

    public boolean isToHigh() {
        return toHigh;
    }
}

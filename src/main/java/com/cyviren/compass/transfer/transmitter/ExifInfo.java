/*
 * Gson-mapped holder for image EXIF fields; each field is bound to the snake_case JSON key named
 * in its annotation.
 */
package com.cyviren.compass.transfer.transmitter;

import com.google.gson.annotations.SerializedName;

public class ExifInfo {
    /**
     * Most values are kept as raw strings, so numbers such as coordinates or exposure time are not
     * parsed here.
     */
    @SerializedName("scene_type")
    public String sceneType;
    @SerializedName("gps_altitude_ref")
    public String gpsAltitudeRef;
    @SerializedName("gps_img_direction_ref")
    public String gpsImgDirectionRef;
    @SerializedName("latitude_ref")
    public String latitudeRef;
    @SerializedName("date_time_original")
    public String dateTimeOriginal;
    @SerializedName("recovery")
    public int recovery;
    /**
     * Numeric fields stay 0 when their key is absent, and a non-numeric JSON value for one of them
     * makes Gson parsing fail.
     */
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("make")
    public String make;
    @SerializedName("longitude_ref")
    public String longitudeRef;
    @SerializedName("model")
    public String model;
    @SerializedName("manual_type")
    public String manualType;
    @SerializedName("gps_altitude")
    public String gpsAltitude;
    @SerializedName("flash")
    public String flash;
    @SerializedName("gps_img_direction")
    public String gpsImgDirection;
    /**
     * Bound to the key gps_datastamp exactly as written: renaming the field is harmless, but
     * changing the key string stops it matching existing JSON.
     */
    @SerializedName("gps_datastamp")
    public String gpsDatestamp;
    @SerializedName("gps_processing_method")
    public String gpsProcessingMethod;
    @SerializedName("gps_timestamp")
    public String gpsTimestamp;
    @SerializedName("icloud")
    public String iCloud;
    @SerializedName("parent_path")
    public String parentPath;
    @SerializedName("shutter_speed_value")
    public String shutterSpeedValue;
    @SerializedName("fnumber")
    public String fNumber;
    @SerializedName("longitude")
    public String longitude;
    @SerializedName("date_time_digitized")
    public String dateTimeDigitized;
    @SerializedName("date_time")
    public String dateTime;
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("focal_length")
    public String focalLength;
    @SerializedName("orientation")
    public int orientation;
    /**
     * Read as a double, unlike the other values here, which are strings or ints.
     */
    @SerializedName("white_balance")
    public double whiteBalance;
    @SerializedName("exposure_time")
    public String exposureTime;
    @SerializedName("iso_speed_ratings")
    public String isoSpeedRatings;
}

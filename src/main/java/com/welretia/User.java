/*
 * Holds a user built from a login service's JSON payload and passes it between Android components
 * as a Parcelable. fromJSONObject fills the fields and picks where the picture URL comes from by
 * account type. writeToParcel and the private Parcel constructor must agree on field order. The
 * session token is not part of the parceled state.
 */
package com.welretia;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

final class User implements Parcelable {
    /**
     * Rebuilds users through the private Parcel constructor; Android looks up this static field to
     * unparcel the type.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    enum Gender {
        Male, Female, Unknown
    }

    private String      email;
    private String      name;
    private AccountType type;
    private String      picture;
    private Gender      gender;
    /**
     * Stored as a byte so it can go through writeByte/readByte; a nonzero value means the user has
     * a Facebook login.
     */
    @SuppressWarnings("WeakerAccess")
	private byte      hasFacebook;
    private String sessionToken;

    /**
     * Write order must match User(Parcel): email, name, picture, type name, hasFacebook, gender
     * name. sessionToken is not parceled, so a parceled copy has it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(type.name());
        dest.writeByte(hasFacebook);
        dest.writeString(gender.name());
    }

    @SuppressWarnings("SameReturnValue")
	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; valueOf throws
     * IllegalArgumentException when a name matches no enum constant.
     */
    private User(Parcel in) {
        email = in.readString();
        name = in.readString();
        picture = in.readString();
        type = AccountType.valueOf(in.readString());
        hasFacebook = in.readByte();
        gender = Gender.valueOf(in.readString());
    }
    /**
     * Defaults that fromJSONObject starts from; picture keeps its default only for Invalid
     * accounts.
     */
    private User() {
        email = "";
        name = "";
        type = AccountType.Invalid;
        picture = "";
        gender = Gender.Unknown;
        hasFacebook = 0;
    }

    /**
     * email is required, since getString throws JSONException when it is missing. name keeps its
     * default when absent, and has_facebook becomes 1 or 0. Gender is matched case-insensitively,
     * so "Female" becomes Female, while an absent or other value gives Unknown. A null type throws
     * NullPointerException at the second switch, so every returned user has a non-null type.
     */
    static User fromJSONObject(JSONObject payload, AccountType type) throws JSONException {
        User user = new User();
        String genderName = "";

        user.type = type;
        user.email = payload.getString("email");
        if (payload.has("name"))
            user.name = payload.optString("name");
        user.hasFacebook = payload.optBoolean("has_facebook") ? (byte)1 : (byte)0;
        if (payload.has("gender"))
            genderName = payload.optString("gender", "").toLowerCase();
        switch (genderName) {
            case "male":
                user.gender = Gender.Male;
                break;
            case "female":
                user.gender = Gender.Female;
                break;
            default:
                user.gender = Gender.Unknown;
                break;
        }
        // For Google, Facebook and Twitter a missing key leaves picture null rather than at its
        // default.
        switch (type) {
            case Google:
                user.picture = payload.optString("picture", null);
                break;
            case Facebook:
                user.picture = extractFacebookPicture(payload);
                break;
            case Twitter:
                user.picture = payload.optString("picture_image_url", null);
                break;
            case Invalid:
            default:
                break;
        }
        return user;
    }

    /**
     * Follows picture.data.url; a missing level at any point gives null.
     */
    private static String extractFacebookPicture(JSONObject payload) {
        JSONObject imageData = payload.optJSONObject("picture");

        if (imageData == null)
            return null;
        else {
            JSONObject dataObject = imageData.optJSONObject("data");

            if (dataObject == null)
                return null;
            else
                return dataObject.optString("url", null);
        }
    }

    String getEmail() {
        return email;
    }

    @SuppressWarnings({"SameReturnValue", "unused"})
	String getName() {
        return name;
    }

    AccountType getType() {
        return type;
    }

    @SuppressWarnings("SameReturnValue")
	@Override
    public String toString() {
        // For example, name N, email E, type Twitter and gender Unknown give "N<E>::Twitter (2)",
        // where the number is the gender's enum position.
        return Util.format("%s<%s>::%s (%d)", getName(), getEmail(), type, gender.ordinal());
    }

    boolean hasFacebookLogin() {
        return hasFacebook != 0;
    }

    String getSessionToken() {
        return sessionToken;
    }
}

package com.cyvelio.smartscopeprofessional.model.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Customer record passed between components as a Parcelable. Every String field starts as "" and
 * the setters ignore null, so the setters never make a field null. mCounselor is public, though,
 * and can still be assigned directly.
 */
public class CustomerInfoItem implements Parcelable {
    private long mID;
    private String mName;
    private String mPhone;
    private String mBirthYear;
    private String mBirthMonth;
    private String mBirthDay;
    private String mCustomerCheck;
    private String mSex;
    private String mMarry;
    private String mEmail;
    private String mSpEmail;
    private String mAddress;
    private String mVisitYear;
    private String mVisitMonth;
    private String mVisitDay;
    public String mCounselor;
    private String mSignImagePath;
    public boolean mIsChecked;

    /**
     * 생성자
     */
    public CustomerInfoItem() {
        mID = 0;
        mName = "";
        mPhone = "";
        mBirthYear = "";
        mBirthMonth = "";
        mBirthDay = "";
        mCustomerCheck = "";
        mSex = "";
        mMarry = "";
        mEmail = "";
        mSpEmail = "";
        mAddress = "";
        mVisitYear = "";
        mVisitMonth = "";
        mVisitDay = "";
        mCounselor = "";
        mSignImagePath = "";
        mIsChecked = false;
    }
    public boolean isCheck() {
        return mIsChecked;
    }
    public void setCheck(boolean check) {
        mIsChecked = check;
    }
    /**
     * ID를 설정한다.
     * @param id ID
     */
    public void setID(long id) {
        mID = id;

        // Negative IDs are clamped to 0; for example, setID(-5) stores 0. Zero is also the
        // constructor default.
        if (mID < 0)
            mID = 0;
    }
    /**
     * ID를 반환한다.
     * @return ID
     */
    public long getID() {
        return mID;
    }
    /**
     *	이름 설정
     * @param name 이름
     */
    public void setName(String name) {
        // A null argument leaves the current value unchanged instead of clearing it, and every
        // String setter below follows the same rule. To clear a field, pass "".
        if (name != null)
            mName = name;
    }
    /**
     * 이름 반환
     * @return 이름
     */
    public String getName() {
        return mName;
    }
    /**
     * 전화번호 설정
     * @param phone 전화번호
     */
    public void setPhone(String phone) {
        if (phone != null)
            mPhone = phone;
    }
    /**
     * 전화번호 반환
     * @return 전화번호
     */
    public String getPhone() {
        return mPhone;
    }
    /**
     * 생년월일 년도 설정
     * @param year 년도
     */
    public void setYear(String year) {
        if (year != null)
            mBirthYear = year;
    }
    /**
     * 생년월일 년도 반환
     * @return 년도
     */
    public String getYear() {
        return mBirthYear;
    }
    /**
     * 생년월일 월 설정
     * @param month 월
     */
    public void setMonth(String month) {
        if (month != null)
            mBirthMonth = month;
    }
    /**
     * 생년월일 월 반환
     * @return 월
     */
    public String getMonth() {
        return mBirthMonth;
    }
    /**
     * 생년월일 일 설정
     * @param day 일
     */
    public void setDay(String day) {
        if (day != null)
            mBirthDay = day;
    }
    /**
     * 생년월일 일 반환
     * @return 일
     */
    public String getDay() {
        return mBirthDay;
    }
    /**
     * 고객특성 설정
     * @param customerCheck 고객특성
     */
    public void setCustomerCheck(String customerCheck) {
        if (customerCheck != null)
            mCustomerCheck = customerCheck;
    }
    /**
     * 고객특성 반환
     * @return 고객특성
     */
    public String getCustomerCheck() {
        return mCustomerCheck;
    }
    /**
     * 성별 설정
     * @param sex 성별
     */
    public void setSex(String sex) {
        if (sex != null)
            mSex = sex;
    }
    /**
     * 성별 반환
     * @return 성별
     */
    public String getSex() {
        return mSex;
    }
    /**
     * 결혼여부 설정
     * @param marry 결혼여부
     */
    public void setMarry(String marry) {
        if (marry != null)
            mMarry = marry;
    }
    /**
     * 결혼여부 반환
     * @return 결혼여부
     */
    public String getMarry() {
        return mMarry;
    }
    /**
     * 이메일 설정
     * @param email 이메일
     */
    public void setEmail(String email) {
        if (email != null)
            mEmail = email;
    }
    /**
     * 이메일 반환
     * @return 이메일
     */
    public String getEmail() {
        return mEmail;
    }
    /**
     * SP이메일 설정
     * @param emailurl SP이메일
     */
    public void setEmailURL(String emailurl) {
        if (emailurl != null)
            mSpEmail = emailurl;
    }
    /**
     * SP이메일 반환
     * @return SP이메일
     */
    public String getEmailURL() {
        return mSpEmail;
    }
    /**
     * 주소 설정
     * @param address 주소
     */
    public void setAddress(String address) {
        if (address != null)
            mAddress = address;
    }
    /**
     * 주소 반환
     * @return 주소
     */
    public String getAddress() {
        return mAddress;
    }
    /**
     * 내원년도 반환
     * @return 내원년도
     */
    public String getVisitYear() {
        return mVisitYear;
    }
    /**
     * 내원년도 설정
     * @param year 년도
     */
    public void setVisitYear(String year) {
        if (year != null)
            mVisitYear = year;
    }
    /**
     * 내원월 설정
     * @param month 월
     */
    public void setVisitMonth(String month) {
        if (month != null)
            mVisitMonth = month;
    }
    /**
     * 내원월 반환
     * @return 월
     */
    public String getVisitMonth() {
        return mVisitMonth;
    }
    /**
     * 내원일  설정
     * @param day 일
     */
    public void setVisitDay(String day) {
        if (day != null)
            mVisitDay = day;
    }
    /**
     * 내원일 반환
     * @return 일
     */
    public String getVisitDay() {
        return mVisitDay;
    }
    /**
     * 상담원 설정
     * @param counselor 상담원
     */
    public void setCounselor(String counselor) {
        if (counselor != null)
            mCounselor = counselor;
    }
    /**
     * 상담원 반환
     * @return 상담원
     */
    public String getCounselor() {
        return mCounselor;
    }
    /**
     * 사인이미지 경로 설정
     * @param singImagePath 사인이미지 경로
     */
    public void setSingImagePath(String singImagePath) {
        if (singImagePath != null)
            mSignImagePath = singImagePath;
    }
    /**
     * 사인이미지 경로 반환
     * @return 사인이미지 경로
     */
    public String getSignImagePath() {
        return mSignImagePath;
    }
    @Override
    public int describeContents() {
        // Nothing in this object is a file descriptor, so no content flags are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All 18 fields travel as one String array. The slot order here must match the Parcel
        // constructor exactly, and adding a field means raising the size on both sides.
        String[] strArray = new String[18];

        strArray[0] = String.valueOf(mID);
        strArray[1] = mName;
        strArray[2] = mPhone;
        strArray[3] = mBirthYear;
        strArray[4] = mBirthMonth;
        strArray[5] = mBirthDay;
        strArray[6] = mCustomerCheck;
        strArray[7] = mSex;
        strArray[8] = mMarry;
        strArray[9] = mEmail;
        strArray[10] = mSpEmail;
        strArray[11] = mAddress;
        strArray[12] = mVisitYear;
        strArray[13] = mVisitMonth;
        strArray[14] = mVisitDay;
        strArray[15] = mCounselor;
        strArray[16] = mSignImagePath;
        // Written as "true" or "false" and read back with Boolean.parseBoolean.
        strArray[17] = String.valueOf(mIsChecked);

        dest.writeStringArray(strArray);
    }
    private CustomerInfoItem(Parcel src) {
        String[] strArray = new String[18];

        // readStringArray needs an array of exactly the written length, otherwise Parcel throws.
        // The size 18 must therefore stay in step with writeToParcel.
        src.readStringArray(strArray);

        mID = Long.parseLong(strArray[0]);
        // Fields are assigned directly, bypassing the setters, so the ID clamp and the null checks
        // do not run here. Values come back exactly as they were written.
        mName = strArray[1];
        mPhone = strArray[2];
        mBirthYear = strArray[3];
        mBirthMonth = strArray[4];
        mBirthDay = strArray[5];
        mCustomerCheck = strArray[6];
        mSex = strArray[7];
        mMarry = strArray[8];
        mEmail = strArray[9];
        mSpEmail = strArray[10];
        mAddress = strArray[11];
        mVisitYear = strArray[12];
        mVisitMonth = strArray[13];
        mVisitDay = strArray[14];
        mCounselor = strArray[15];
        mSignImagePath = strArray[16];
        mIsChecked = Boolean.parseBoolean(strArray[17]);
    }

    /**
     * Parcelable을 구현한다.
     */
    public static final Parcelable.Creator<CustomerInfoItem> CREATOR = new Parcelable.Creator<CustomerInfoItem>() {
        @Override
        public CustomerInfoItem createFromParcel(Parcel source) {
            // Parceled instances are built only through this creator, since the Parcel constructor
            // is private.
            return new CustomerInfoItem(source);
        }
        @Override
        public CustomerInfoItem[] newArray(int size) {
            return new CustomerInfoItem[size];
        }
    };
}

package com.cyvelio.smartscopeprofessional.model.database;

import android.graphics.Bitmap;

import com.cyvelio.smartscopeprofessional.model.util.Utility;

/**
 * Holds one diagnosis and prescription entry and is not Parcelable. String fields default to ""
 * and most setters ignore null, but the image and video path setters accept null.
 */
public class CustomerPreItem {
	private int mCount;
	private int mID = 0;
	private String mName = "";
	private String mPhone = "";
	private String mDiagnosisYear = "";
	private String mDiagnosisMonth = "";
	private String mDiagnosisDay = "";
	private String mDiagnosisPart = "";
	private String mDiagnosisContent = "";
	private String mPrescriptionContent = "";
	private String mImagePath = "";
	private String mVideoPath = "";

	private byte[] mPrescriptionphoto1 = null;
	private byte[] mPrescriptionphoto2 = null;
	private byte[] mPrescriptionphoto3 = null;
	private byte[] mPrescriptionphoto4 = null;
	private byte[] mPrescriptionphoto5 = null;

	/**
	 * 리스트의 ID를 반환한다.
	 * 
	 * @return 리스트 ID
	 */
	public int getmCount() {
		// Unlike mID, mCount has no initializer and no clamp, and a negative value is stored as
		// given.
		return mCount;
	}
	/**
	 * 리스트의 ID를 설정한다.
	 * 
	 * @param count
	 *            리스트 ID
	 */
	public void setmCount(int count) {
		mCount = count;
	}
	/**
	 * ID를 반환한다.
	 * 
	 * @return ID
	 */
	public int getID() {
		return mID;
	}
	/**
	 * ID를 설정한다.
	 * 
	 * @param id
	 *            ID
	 */
	public void setID(int id) {
		mID = id;

		// Negative IDs become 0; for example, setID(-3) stores 0.
		if (mID < 0)
			mID = 0;
	}
	/**
	 * 이름을 반환한다.
	 * 
	 * @return 이름
	 */
	public String getName() {
		return mName;
	}
	/**
	 * 이름을 설정한다.
	 * 
	 * @param name
	 *            이름
	 */
	public void setName(String name) {
		if (name != null)
			mName = name;
	}
	/**
	 * 전화번호를 반환한다.
	 * 
	 * @return 전화번호
	 */
	public String getPhone() {
		return mPhone;
	}
	/**
	 * 전화번호를 설정한다.
	 * 
	 * @param phone
	 *            전화번호
	 */
	public void setPhone(String phone) {
		if (phone != null)
			mPhone = phone;
	}

	/**
	 * 진단년을 설정한다.
	 * 
	 * @param year
	 *            진단 년도
	 */
	public void setDiagnosisYear(String year) {
		if (year != null)
			mDiagnosisYear = year;
	}
	/**
	 * 진단년을 반환한다.
	 * 
	 * @return 진단 년도
	 */
	public String getDiagnosisYear() {
		return mDiagnosisYear;
	}
	/**
	 * 진단월을 설정한다.
	 * 
	 * @param month
	 *            진단 월
	 */
	public void setDiagnosisMonth(String month) {
		if (month != null)
			mDiagnosisMonth = month;
	}
	/**
	 * 진단월을 반환한다.
	 * 
	 * @return 진단 월
	 */
	public String getDiagnosisMonth() {
		return mDiagnosisMonth;
	}
	/**
	 * 진단일을 설정한다.
	 * 
	 * @param day
	 *            진단 일
	 */
	public void setDiagnosisDay(String day) {
		if (day != null)
			mDiagnosisDay = day;
	}
	/**
	 * 진단일을 반환한다.
	 * 
	 * @return 진단 일
	 */
	public String getDiagnosisDay() {
		return mDiagnosisDay;
	}
	/**
	 * 증상부위를 설정한다.
	 * 
	 * @param part
	 *            증상부위
	 */
	public void setDiagnosisPart(String part) {
		if (part != null)
			mDiagnosisPart = part;
	}
	/**
	 * 증상부위을 반환한다.
	 * 
	 * @return 증상부위
	 */
	public String getDiagnosisPart() {
		return mDiagnosisPart;
	}
	/**
	 * 진단 내용을 설정한다.
	 * 
	 * @param content
	 *            진단 내용
	 */
	public void setDiagnosisContent(String content) {
		if (content != null)
			mDiagnosisContent = content;
	}
	/**
	 * 진단 내용을 반환한다.
	 * 
	 * @return 진단 내용
	 */
	public String getDiagnosisContent() {
		return mDiagnosisContent;
	}
	/**
	 * 처방 내용을 설정한다.
	 * 
	 * @param content
	 *            처방 내용
	 */
	public void setPrescriptionContent(String content) {
		if (content != null)
			mPrescriptionContent = content;
	}
	/**
	 * 처방 내용을 반환한다.
	 * 
	 * @return 처방 내용
	 */
	public String getPrescriptionContent() {
		return mPrescriptionContent;
	}
	/**
	 * 이미지 경로를 설정한다.
	 * 
	 * @param path
	 *            이미지 경로
	 */
	public void setImagePath(String path) {
		// Unlike the other String setters, this has no null check, so getImagePath can return null
		// after this call.
		mImagePath = path;
	}
	/**
	 * 비디오 경로를 설정한다.
	 * 
	 * @param path
	 *            비디오 경로
	 */
	public void setVideoPath(String path) {
		// Same as setImagePath: null is stored as given.
		mVideoPath = path;
	}
	/**
	 * 이미지 경로를 반환한다.
	 * 
	 * @return 이미지 경로
	 */
	public String getImagePath() {
		return mImagePath;
	}
	/**
	 * 비디오 경로를 반환한다.
	 * 
	 * @return 비디오 경로
	 */
	public String getVideoPath() {
		return mVideoPath;
	}
	/**
	 * 비트맵 처방1을 설정한다.
	 * 
	 * @param photo
	 *            비트맵 처방1
	 */
	public void setPrescriptionPhoto1(Bitmap photo) {
		// Converts through Utility.getBytes and reuses the byte[] overload. A null or empty result
		// therefore leaves the previous photo in place.
		setPrescriptionPhoto1(Utility.getBytes(photo));
	}

	/**
	 * 이미지 처방1을  처방들을 설정한다.
	 * 
	 * @param photo
	 *            이미지 처방1
	 */
	public void setPrescriptionPhoto1(byte[] photo) {
		// Null or zero-length input is ignored, so once a photo is set it cannot be cleared
		// through this setter. The array is stored by reference, not copied.
		if (photo != null && photo.length != 0)
			mPrescriptionphoto1 = photo;
	}
	/**
	 * 이미지 처방1을 처방들을 반환한다.
	 * 
	 * @return 이미지 처방1
	 */
	public byte[] getPrescriptionPhoto1() {
		// Returns the stored array itself, so any change the caller makes to it also changes this
		// item.
		return mPrescriptionphoto1;
	}

	/**
	 * 비트맵 처방2을 설정한다.
	 * 
	 * @param photo
	 *            비트맵 처방2
	 */
	public void setPrescriptionPhoto2(Bitmap photo) {
		setPrescriptionPhoto2(Utility.getBytes(photo));
	}
	/**
	 * 이미지 처방2을  처방들을 설정한다.
	 * 
	 * @param photo
	 *            이미지 처방2
	 */
	public void setPrescriptionPhoto2(byte[] photo) {
		// Same rules as photo 1: null or empty input is ignored, and the array is kept by
		// reference.
		if (photo != null && photo.length != 0)
			mPrescriptionphoto2 = photo;
	}
	/**
	 * 이미지 처방2을  처방들을 반환한다.
	 * 
	 * @return  이미지 처방2
	 */
	public byte[] getPrescriptionPhoto2() {
		return mPrescriptionphoto2;
	}
	/**
	 * 비트맵 처방3을 설정한다.
	 * 
	 * @param photo
	 *            비트맵 처방 3
	 */
	public void setPrescriptionPhoto3(Bitmap photo) {
		setPrescriptionPhoto3(Utility.getBytes(photo));
	}
	/**
	 * 이미지 처방3을  처방들을 설정한다.
	 * 
	 * @param photo
	 *            이미지 처방3
	 */
	public void setPrescriptionPhoto3(byte[] photo) {
		// Same rules as photo 1: null or empty input is ignored, and the array is kept by
		// reference.
		if (photo != null && photo.length != 0)
			mPrescriptionphoto3 = photo;
	}
	/**
	 * 이미지 처방3을  처방들을 반환한다.
	 * 
	 * @return 이미지 처방3
	 */
	public byte[] getPrescriptionPhoto3() {
		return mPrescriptionphoto3;
	}
	/**
	 * 비트맵 처방4을 설정한다.
	 * 
	 * @param photo
	 *            비트맵 처방 4
	 */
	public void setPrescriptionPhoto4(Bitmap photo) {
		setPrescriptionPhoto4(Utility.getBytes(photo));
	}
	/**
	 * 이미지 처방4을  처방들을 설정한다.
	 * 
	 * @param photo
	 *            이미지 처방 4
	 */
	public void setPrescriptionPhoto4(byte[] photo) {
		// Same rules as photo 1: null or empty input is ignored, and the array is kept by
		// reference.
		if (photo != null && photo.length != 0)
			mPrescriptionphoto4 = photo;
	}
	/**
	 * 이미지 처방4을  처방들을 반환한다.
	 * 
	 * @return 이미지 처방4
	 */
	public byte[] getPrescriptionPhoto4() {
		return mPrescriptionphoto4;
	}
	/**
	 * 비트맵 처방5을 설정한다.
	 * 
	 * @param photo
	 *            비트맵 처방 5
	 */
	public void setPrescriptionPhoto5(Bitmap photo) {
		setPrescriptionPhoto5(Utility.getBytes(photo));
	}
	/**
	 * 이미지 처방5을  처방들을 설정한다.
	 * 
	 * @param photo
	 *            이미지 처방 5
	 */
	public void setPrescriptionPhoto5(byte[] photo) {
		// Same rules as photo 1: null or empty input is ignored, and the array is kept by
		// reference.
		if (photo != null && photo.length != 0)
			mPrescriptionphoto5 = photo;
	}
	/**
	 * 이미지 처방5을  처방들을 반환한다.
	 * 
	 * @return 이미지 처방5
	 */
	public byte[] getPrescriptionPhoto5() {
		return mPrescriptionphoto5;
	}
}

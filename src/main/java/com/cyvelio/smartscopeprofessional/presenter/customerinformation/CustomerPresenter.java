/*
 * Wraps one DatabaseManager in a process-wide singleton that serves customer records and their
 * per-customer check records (the "pre" items). Callers obtain it through getInstance, which also
 * registers any context implementing IDBCustomerPresent as a listener. Each write the database
 * reports as successful calls updateCustomerInfo or updateCustomerPreInfo on every listener.
 * Static fields hold the instance, the listener list and a reference count that close uses to
 * decide when to release the database.
 */
package com.cyvelio.smartscopeprofessional.presenter.customerinformation;

import android.content.Context;
import android.util.Log;

import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.database.DatabaseManager;

import java.util.ArrayList;

public class CustomerPresenter {
	
	private static final String TAG = CustomerPresenter.class.getName();
	private Context mContext = null;
	private DatabaseManager mDBCustomer = null;
	/**
	 * Created by the first getInstance call and reset to null by close or forceClose.
	 */
	private static CustomerPresenter instance = null;
	private static ArrayList<IDBCustomerPresent> mPresentList = new ArrayList<IDBCustomerPresent>();
	/**
	 * Starts at 1 for the creating call even when that context is not a listener.
	 */
	private static int mRef = 0;
	
	private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
	private static final char HANGUL_LAST_UNICODE = 0xD7A3;  // 힣
	/**
	 * Each of the 19 initial consonants covers 21 vowels times 28 finals, which gives 588
	 * consecutive syllables.
	 */
	private static final char HANGUL_BASE_UNIT = 0x24C;      // 588개마다 초성이 바뀜.
	private static final char[] INITIAL_SOUND = { 0x3131, 0x3132, 0x3134,  // ㄱ,ㄲ,ㄴ
                                        0x3137, 0x3138, 0x3139,  // ㄷ,ㄸ,ㄹ
                                        0x3141, 0x3142, 0x3143,  // ㅁ,ㅂ,ㅃ
                                        0x3145, 0x3146, 0x3147,  // ㅅ,ㅆ,ㅇ
                                        0x3148, 0x3149, 0x314A,  // ㅈ,ㅉ,ㅊ
                                        0x314B, 0x314C, 0x314D,  // ㅋ,ㅌ,ㅍ
                                        0x314E };                // ㅎ
	
	private CustomerPresenter(Context context) {
		mContext = context;
		mDBCustomer = new DatabaseManager(mContext);
	}
	
	public static CustomerPresenter getInstance(Context context) {
		// The first call builds the presenter. Later calls only add a new listener, so passing the
		// same context twice does not raise mRef.
		if(instance == null) {
			instance = new CustomerPresenter(context);
			if(context instanceof IDBCustomerPresent) {
				mPresentList.add((IDBCustomerPresent)context);
			}
			mRef = 1;
		}
		else {
			if(!mPresentList.contains(context)) {
				if(context instanceof IDBCustomerPresent) {
					mPresentList.add((IDBCustomerPresent)context);
					mRef = mRef + 1;
				} 
			}
		}
		
		Log.d(TAG, "getInstance::mRef=" + mRef);
		
		return instance;
	}
	
	public boolean phoneNumberExist(String phoneNumber) {
		return mDBCustomer.isPhoneExist(phoneNumber);
	}
	
	public int getCustomerCount() {
		return mDBCustomer.getCustomerCount();
	}
	
	public boolean saveCustomerInformation(CustomerInfoItem item) {
		boolean ret;
		ret = mDBCustomer.insertCustomer(item);
		if(ret) {
			notifyCustomerInfoChange();
		}
		
		return ret;
	}
	
	public void deleteCustomerInformation(String phoneNumber) {
		boolean ret;
		
		ret = mDBCustomer.deleteCustomer(phoneNumber);
		if(ret) {
			notifyCustomerInfoChange();
		}
		
		// Check records are removed by the same phone number after the customer row, and each
		// table fires only its own notification.
		ret = mDBCustomer.deleteCustomerPre(phoneNumber);
		if(ret) {
			notifyCustomerPreInfoChange();
		}
	}
	
	public boolean deleteCustomerPre(int id) {
		boolean ret;
		ret = mDBCustomer.deleteCustomerPre(id);
		if(ret) {
			notifyCustomerPreInfoChange();
		}
		
		return ret;
	}
	
	public boolean updateCustomerInfo(CustomerInfoItem item) {
		return mDBCustomer.updateCustomerInfo(item);
	}
	
	public void updateCustomerInfo(String orgName, String phoneNumber, CustomerInfoItem item) {
		if(mDBCustomer.updateCustomerInfo(item)) {
			notifyCustomerInfoChange();
		}
		
		// Check records are found by the old phone number. They are rewritten only when the phone
		// or name changed, and they take the new name and phone.
		if(!phoneNumber.equals(item.getPhone()) || !orgName.equals(item.getName())) {
			if(mDBCustomer.updateCustomerPreInfo(phoneNumber, item.getName(), item.getPhone())) {
				notifyCustomerPreInfoChange();
			}
		}
	}
	
	public boolean updateCustomerInfo(CustomerPreItem item) {
		boolean ret;
		ret = mDBCustomer.updateCustomerPreInfo(item);
		if(ret) {
			notifyCustomerPreInfoChange();
		}
		return ret;
	}
	
	public boolean insertCustomerPre(CustomerPreItem item) {
		boolean ret;
		ret = mDBCustomer.insertCustomerPre(item);
		if(ret) {
			notifyCustomerPreInfoChange();
		}
		return ret;
	}
	
	public CustomerInfoItem[] getAllCustomerInfo() {
		return mDBCustomer.getAllCustomerInfo();
	}
	
	public CustomerInfoItem getCustomerInfo(String name, String phoneNumber) {
		return mDBCustomer.getCustomerInfo(name, phoneNumber);
	}
	
	public CustomerInfoItem getCustomerInfo(long id) {
		return mDBCustomer.getCustomerInfo(id);
	}
	
	public CustomerPreItem getCustomerFirstPreItem(String phoneNumber) {
		return mDBCustomer.getCustomerFirstPreItem(phoneNumber);
	}
	
	public CustomerPreItem getCustomerLastPreItem(String phoneNumber) {
		return mDBCustomer.getCustomerLastPreItem(phoneNumber);
	}
	
	public CustomerPreItem getCustomerPreItem(int id) {
		return mDBCustomer.getCustomerPreItem(id);
	}
	
	public CustomerPreItem[] getCustomerPreItems(String phoneNumber) {
		return mDBCustomer.getCustomerPreItems(phoneNumber);
	}
	
	public ArrayList<CustomerPreItem> getCustomerPreItemsFromDate(String phoneNumber, String year, String month, String day) {
		return mDBCustomer.getCustomerPreItemsFromDate(phoneNumber, year, month, day);
	}
	
	public CustomerInfoItem[] getCustomerSearch(String name, String firstPhone, String secondPhone) {
		CustomerInfoItem[] allInfo = getAllCustomerInfo();
		ArrayList<CustomerInfoItem> ret = new ArrayList<CustomerInfoItem>(); 
		String phone = firstPhone + secondPhone;
		for(CustomerInfoItem info: allInfo) {
			// With a name and a non-empty secondPhone, both name and phone must match. With a name
			// alone, only the name counts. Without a name, only the joined phone substring is
			// tested, so empty phone parts match every customer.
			if(name != null && !name.isEmpty()) {
				if(secondPhone != null && !secondPhone.isEmpty()) {
					if(matchString(info.getName(), name) && info.getPhone().contains(phone)) {
						ret.add(info);
					}
				}
				else {
					if(matchString(info.getName(), name)) {
						ret.add(info);
					}
				}
			}
			else {
				if(info.getPhone().contains(phone)) {
					ret.add(info);
				}
			}
		}
		
		return ret.toArray(new CustomerInfoItem[0]);
	}
	
	private boolean isHangul(char c) {
		return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}

	/**
	 * 입력받은 문자의 초성을 반환한다.
	 * 
	 * @param c
	 *            검사할 문자.
	 * @return char 초성.
	 */
	private char getInitialSound(char c) {
		// Example: a syllable at 0xAC00 + 588 gives offset 588, index 1, the second table entry.
		// Callers test isHangul first, so the index stays within 0 to 18.
		int hanBegin = (c - HANGUL_BEGIN_UNICODE);
		int index = hanBegin / HANGUL_BASE_UNIT;
		return INITIAL_SOUND[index];
	}

	/**
	 * 입력받은 문자가 초성인지 아닌지 체크한다.
	 * 
	 * @param searchar
	 *            검사할 문자.
	 * @return boolean 결과.
	 */
	private boolean isInitialSound(char searchar) {
		for (char c : INITIAL_SOUND) {
			if (c == searchar) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 초성 검색.
	 * 
	 * @param value
	 *            전체 텍스트.
	 * @param search
	 *            검색할 단어. (초성기준) ex) 경운기 => ㄱㅇㄱ, 경운기 트럭 => ㄱㅇㄱ ㅌㄹ
	 */
	public boolean matchString(String value, String search) {
		int t = 0;
		// seof is the last start position in value where search still fits. For example, lengths 5
		// and 2 give windows starting at 0 to 3.
		int seof = value.length() - search.length();
		int slen = search.length();
		if (seof < 0)
			return false;
		for (int i = 0; i <= seof; i++) {
			t = 0;
			while (t < slen) {
				// A consonant in search matches any syllable with that initial consonant; every
				// other character must be equal. A window succeeds once t reaches slen.
				if (isInitialSound(search.charAt(t)) && isHangul(value.charAt(i+t)) ) {
					if(getInitialSound(value.charAt(i+t)) == search.charAt(t)) {
						t++;
						continue;
					} else {
						break;
					}
				} else if (value.charAt(i + t) != search.charAt(t)) {
					break;
				}

				t++;
			}
			if (t == slen)
				return true;
		}

		return false;
	}

	private void notifyCustomerInfoChange() {
		// Listeners run synchronously on the caller's thread, in registration order.
		for(IDBCustomerPresent c: mPresentList) {
			c.updateCustomerInfo();
		}
	}
	
	private void notifyCustomerPreInfoChange() {
		for(IDBCustomerPresent c: mPresentList) {
			c.updateCustomerPreInfo();
		}
	}
	
	public void close(Context context) {
		if(mPresentList.contains(context)) {
			//close the class
			if((instance != null) && (mRef == 1)) {
				if(mDBCustomer != null) {
					mDBCustomer.close();
					mDBCustomer = null;
				}
				instance = null;
				mPresentList.clear();
				mRef = 0;
			}
			else if(context instanceof IDBCustomerPresent) {
					mPresentList.remove(context);
					mRef = mRef - 1;
			}
		}
		Log.d(TAG, "close::mRef=" + mRef);
	}
	
	/**
	 * Tears down regardless of mRef or remaining listeners, and expects mDBCustomer to be
	 * non-null.
	 */
	public void forceClose() {
		mDBCustomer.close();
		mDBCustomer = null;
		instance = null;
		mPresentList.clear();
		mRef = 0;
	}
}

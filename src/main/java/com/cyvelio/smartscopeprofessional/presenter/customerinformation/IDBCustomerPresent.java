package com.cyvelio.smartscopeprofessional.presenter.customerinformation;

/**
 * Screens implement this to be told after a successful customer write.
 */
public interface IDBCustomerPresent {
	public void updateCustomerInfo();		//기본 고객정보  변경 알림 
	public void updateCustomerPreInfo();	//고객 검사기록  변경 알림
}
